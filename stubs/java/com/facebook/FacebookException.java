/* Stand-in for com.facebook.FacebookException of the Facebook SDK 3.x (not in the repo). */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
