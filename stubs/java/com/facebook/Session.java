/* Stand-in for com.facebook.Session of the Facebook SDK 3.x (not in the repo). Facebook's sign-in service is not rebuilt:
 * opening a session or asking for more permissions starts the login activity (intent action LOGIN_ACTION, extras
 * "permissions", "audience", "login_behavior") for a result, and the result handed to onActivityResult decides:
 * RESULT_OK grants the permissions asked, less those named in the result's extra "declined" (comma-separated), and a
 * result extra "error" fails the login; any other result code cancels it. The token is kept in the preferences "com.facebook.Session". */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	private static Session activeSession;

	private final SharedPreferences cache;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();
	private final List<String> declinedPermissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private AuthorizationRequest pendingRequest;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
		cache = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
	}

	public static Session openActiveSessionFromCache(Context context) {
		Session session = new Session(context);
		if (session.cache.getString("token", null) == null) {
			return null;
		}
		session.accessToken = session.cache.getString("token", null);
		session.permissions.addAll(split(session.cache.getString("permissions", "")));
		session.declinedPermissions.addAll(split(session.cache.getString("declined", "")));
		session.state = SessionState.OPENED;
		setActiveSession(session);
		return session;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isPermissionGranted(String permission) {
		return isOpened() && permissions.contains(permission);
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public List<String> getDeclinedPermissions() {
		return declinedPermissions;
	}

	/** The stand-in's sign-in service keeps the permissions on the session itself: there is nothing newer to fetch. */
	public void refreshPermissions() {
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest openRequest) {
		if (openRequest.callback != null) {
			addCallback(openRequest.callback);
		}
		setState(SessionState.OPENING, null);
		authorize(openRequest);
	}

	public void open(AccessToken token, StatusCallback callback) {
		addCallback(callback);
		accessToken = token.token;
		permissions.addAll(token.permissions);
		setState(SessionState.OPENED, null);
	}

	public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
		authorize(newPermissionsRequest);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		authorize(newPermissionsRequest);
	}

	private void authorize(AuthorizationRequest request) {
		pendingRequest = request;
		Intent login = new Intent(LOGIN_ACTION);
		login.putExtra("permissions", TextUtils.join(",", request.permissions));
		login.putExtra("audience", String.valueOf(request.audience));
		login.putExtra("login_behavior", String.valueOf(request.loginBehavior));
		request.activity.startActivityForResult(login, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || pendingRequest == null) {
			return false;
		}
		List<String> asked = pendingRequest.permissions;
		pendingRequest = null;
		SessionState failed = isOpened() ? state : SessionState.CLOSED_LOGIN_FAILED;
		if (resultCode != Activity.RESULT_OK) {
			setState(failed, new FacebookOperationCanceledException("User canceled log in."));
		}
		else if (data != null && data.getStringExtra("error") != null) {
			setState(failed, new FacebookException(data.getStringExtra("error")));
		}
		else {
			List<String> declined = split(data == null ? null : data.getStringExtra("declined"));
			for (String permission : asked) {
				List<String> list = declined.contains(permission) ? declinedPermissions : permissions;
				if (!list.contains(permission)) {
					list.add(permission);
				}
			}
			declinedPermissions.removeAll(permissions);
			if (accessToken == null) {
				accessToken = UUID.randomUUID().toString();
			}
			cache.edit().putString("token", accessToken).putString("permissions", TextUtils.join(",", permissions))
					.putString("declined", TextUtils.join(",", declinedPermissions)).commit();
			setState(isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		cache.edit().clear().commit();
		accessToken = null;
		permissions.clear();
		declinedPermissions.clear();
		setState(SessionState.CLOSED, null);
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}

	private static List<String> split(String list) {
		return TextUtils.isEmpty(list) ? new ArrayList<String>() : Arrays.asList(list.split(","));
	}

	static class AuthorizationRequest {
		final Activity activity;
		List<String> permissions = new ArrayList<String>();
		SessionDefaultAudience audience;
		SessionLoginBehavior loginBehavior;

		AuthorizationRequest(Activity activity) {
			this.activity = activity;
		}

		public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
		}
	}

	public static final class OpenRequest extends AuthorizationRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
			super(activity);
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}

		public void setDefaultAudience(SessionDefaultAudience defaultAudience) {
			audience = defaultAudience;
		}

		public void setPermissions(List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static final class NewPermissionsRequest extends AuthorizationRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(activity);
			this.permissions = permissions;
		}
	}
}
