/*
 * Pairs a response code with a message that is fixed at construction and carries the code.
 */
package com.renlatia.maketones.android.utils;

/**
 * The outcome of an in-app billing operation: the store's response code (0 is success; 1 user
 * canceled, 3 billing unavailable, 4 item unavailable, 5 developer error, 6 error, 7 item already
 * owned) or one of IabHelper's own negative codes, and a message.
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// The code is folded into the text, e.g. (-1003, "Signature verification failed") gives
		// "Signature verification failed (response: -1003)".
		this.message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		// Only 0 counts as success, so every negative IabHelper code is a failure.
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
