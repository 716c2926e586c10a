/* Stand-in for com.amazon.device.iap.model.UserData of Amazon In-App Purchasing (not in the repo). */
package com.amazon.device.iap.model;

public final class UserData {
	private final String userId;

	public UserData(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
