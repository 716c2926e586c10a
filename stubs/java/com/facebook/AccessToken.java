/* Stand-in for com.facebook.AccessToken of the Facebook SDK 3.x (not in the repo): an access token with its permissions. */
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessToken {
	final String token;
	final List<String> permissions;

	private AccessToken(String token, List<String> permissions) {
		this.token = token;
		this.permissions = permissions == null ? new ArrayList<String>() : permissions;
	}

	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
			AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, permissions);
	}
}
