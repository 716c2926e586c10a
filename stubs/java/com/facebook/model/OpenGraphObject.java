/* Stand-in for com.facebook.model.OpenGraphObject of the Facebook SDK 3.x (not in the repo): an Open Graph object to post. */
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class OpenGraphObject extends GraphObject {
	private final GraphObject data = new GraphObject(new JSONObject());

	private OpenGraphObject(String type) {
		super(new JSONObject());
		setProperty("type", type);
		setProperty("data", data.getInnerJSONObject());
	}

	public void setTitle(String title) {
		setProperty("title", title);
	}

	public void setDescription(String description) {
		setProperty("description", description);
	}

	public void setImageUrls(List<String> urls) {
		setProperty("image", new JSONArray(urls));
	}

	public GraphObject getData() {
		return data;
	}

	public static final class Factory {
		public static OpenGraphObject createForPost(String type) {
			return new OpenGraphObject(type);
		}
	}
}
