// Stand-in for the Dropbox SDK class com.dropbox.client2.c.h (not the real library): an app key pair,
// which the stand-in sign-in does not need.
package com.dropbox.client2.c;

public class h {
	public h(String key, String secret) {
	}
}
