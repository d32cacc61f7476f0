// Stand-in for the Box SDK exception (not the real library): JSON could not be written or parsed.
package com.box.boxjavalibv2.exceptions;

public class BoxJSONException extends Exception {
	public BoxJSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
