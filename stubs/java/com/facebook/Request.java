/* Stand-in for com.facebook.Request of the Facebook SDK 3.x (not in the repo). Facebook's Graph API server is not rebuilt:
 * the objects it serves are those a test puts in `graph` (path or id -> JSON object). With an open session, GET answers the
 * object at the path (only the "fields" asked, if any), POST stores its parameters as a new object and answers its id,
 * DELETE removes the object and answers success; an unknown path or a session that is not open answers an error. */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Request {
	public static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();
	private static int lastId = 0;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newUploadStagingResourceWithImageRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("file", image);
		return new Request(session, "me/staging_resources", parameters, HttpMethod.POST, callback);
	}

	public static Request newPostOpenGraphObjectRequest(Session session, OpenGraphObject openGraphObject, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("object", openGraphObject.getInnerJSONObject().toString());
		return new Request(session, "me/objects/" + openGraphObject.getInnerJSONObject().optString("type"), parameters,
				HttpMethod.POST, callback);
	}

	public void executeAsync() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Response response = executeAndWait();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	public Response executeAndWait() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(2500, 0, "OAuthException", "An active access token must be used."));
		}
		try {
			JSONObject answer = new JSONObject();
			if (httpMethod == HttpMethod.POST) {
				String id;
				do {
					id = String.valueOf(++lastId);
				} while (graph.containsKey(id));
				JSONObject object = new JSONObject().put("id", id);
				for (String key : parameters.keySet()) {
					object.put(key, String.valueOf(parameters.get(key)));
				}
				graph.put(id, object);
				return new Response(new GraphObject(answer.put("id", id)), null);
			}
			JSONObject object = graph.get(graphPath);
			if (object == null) {
				return new Response(null, new FacebookRequestError(100, 0, "GraphMethodException", "Unsupported " + httpMethod
						+ " request: " + graphPath));
			}
			if (httpMethod == HttpMethod.DELETE) {
				graph.remove(graphPath);
				answer.put("success", true);
			}
			else if (parameters.getString("fields") == null) {
				answer = object;
			}
			else {
				for (String field : parameters.getString("fields").split(",")) {
					answer.putOpt(field.trim(), object.opt(field.trim()));
				}
			}
			return new Response(new GraphObject(answer), null);
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(100, 0, "GraphMethodException", e.getMessage()));
		}
	}
}
