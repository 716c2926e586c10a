/* Stand-in for com.facebook.FacebookOperationCanceledException of the Facebook SDK 3.x (not in the repo): the user canceled. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
