/* Stand-in for com.facebook.FacebookRequestError of the Facebook SDK 3.x (not in the repo): the error a Graph request answered. */
package com.facebook;

public class FacebookRequestError {
	private final int errorCode;
	private final int subErrorCode;
	private final String errorType;
	private final String errorMessage;

	FacebookRequestError(int errorCode, int subErrorCode, String errorType, String errorMessage) {
		this.errorCode = errorCode;
		this.subErrorCode = subErrorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getSubErrorCode() {
		return subErrorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	@Override
	public String toString() {
		return errorType + " " + errorCode + ": " + errorMessage;
	}
}
