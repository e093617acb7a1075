/*
 * Stand-in for the old Facebook Android SDK's error (com.facebook.android.FacebookError), a
 * sign-in service. Written for this project.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public FacebookError(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
