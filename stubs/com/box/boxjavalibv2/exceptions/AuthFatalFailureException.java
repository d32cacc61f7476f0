// Stand-in for the Box SDK exception (not the real library): the client is not authenticated.
package com.box.boxjavalibv2.exceptions;

public class AuthFatalFailureException extends Exception {
	public AuthFatalFailureException(String message) {
		super(message);
	}
}
