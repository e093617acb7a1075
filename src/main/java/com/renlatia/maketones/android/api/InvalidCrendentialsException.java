/*
 * A subclass of APIException, so a caller can catch a 401 on its own or let a general APIException
 * handler take it.
 */
package com.renlatia.maketones.android.api;

/**
 * The server answered 401 to the API user and password.
 */
public class InvalidCrendentialsException extends APIException {
	private static final long serialVersionUID = 1L;

	public InvalidCrendentialsException(String message) {
		super(message);
	}
}
