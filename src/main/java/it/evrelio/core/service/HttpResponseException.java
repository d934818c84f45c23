package it.evrelio.core.service;

import java.io.IOException;

/**
 * An HTTP answer whose status is not a success.
 */
public class HttpResponseException extends IOException {

	private static final long serialVersionUID = -6263706745245911427L;

	/**
	 * Kept apart from the message so callers can branch on the status. As an IOException it goes
	 * through the usual I/O error handling.
	 */
	private final int statusCode;

	public HttpResponseException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
