// Stand-in for the Dropbox SDK class com.dropbox.client2.android.a (not the real library): the Android
// auth session. Holds the OAuth2 token; sign-in is simulated and succeeds at once with a fresh random token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.c.h;

import java.util.UUID;

public class a {
	private String token;
	private String pendingToken;

	public a(h appKeys) {
	}

	/** Sets the OAuth2 token. */
	public void a(String token) {
		this.token = token;
	}

	/** The OAuth2 token, or null when none is held. */
	public String e() {
		return token;
	}

	/** True when linked (a token is held). */
	public boolean h() {
		return token != null;
	}

	/** Starts sign-in. Stand-in: the authentication comes back successful at once with a new token. */
	public void a(Context context) {
		pendingToken = "stub-" + UUID.randomUUID();
	}

	/** True when an authentication came back successful and b() has not finished it yet. */
	public boolean a() {
		return pendingToken != null;
	}

	/** Finishes the successful authentication: its token becomes the session's token. */
	public void b() {
		token = pendingToken;
		pendingToken = null;
	}

	/** Unlinks: drops the token (and any unfinished authentication). */
	public void c() {
		token = null;
		pendingToken = null;
	}
}
