/*
 * A checked exception for failed API requests; the two-argument form keeps the underlying IO or
 * JSON error as its cause.
 */
package com.renlatia.maketones.android.api;

public class APIException extends Exception {
	private static final long serialVersionUID = 1L;

	public APIException(String message) {
		super(message);
	}

	public APIException(String message, Throwable cause) {
		super(message, cause);
	}
}
