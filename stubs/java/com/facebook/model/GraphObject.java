/* Stand-in for com.facebook.model.GraphObject of the Facebook SDK 3.x (not in the repo): a Graph object over its JSON. */
package com.facebook.model;

import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	public void setProperty(String propertyName, Object propertyValue) {
		try {
			json.put(propertyName, propertyValue);
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
