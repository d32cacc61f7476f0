// Stand-in for the Dropbox SDK class com.dropbox.client2.c.h (not the real library): an app key pair.
package com.dropbox.client2.c;

public class h {
	public final String key;
	public final String secret;

	public h(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
