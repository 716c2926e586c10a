/* Stand-in for com.facebook.SessionState of the Facebook SDK 3.x (not in the repo). */
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
