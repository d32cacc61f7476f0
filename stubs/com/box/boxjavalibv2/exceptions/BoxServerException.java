// Stand-in for the Box SDK exception (not the real library): the server refused a request with an HTTP status.
package com.box.boxjavalibv2.exceptions;

public class BoxServerException extends Exception {
	private final int statusCode;

	public BoxServerException(String message, int statusCode) {
		super(statusCode + ": " + message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
