// Stand-in for the Dropbox SDK class com.dropbox.client2.a.a (not the real library): the SDK's checked exception.
package com.dropbox.client2.a;

public class a extends Exception {
	public a(String message) {
		super(message);
	}
}
