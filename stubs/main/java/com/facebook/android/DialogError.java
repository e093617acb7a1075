/*
 * Stand-in for the old Facebook Android SDK's dialog error (com.facebook.android.DialogError), a
 * sign-in service. Written for this project.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * The SDK's constructor also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
