// Stand-in for the Dropbox SDK class com.dropbox.client2.android.a (not the real library): the Android
// auth session. Holds the OAuth2 token; sign-in is simulated and succeeds at once with a fresh random token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.c.h;

import java.util.UUID;

public class a {
	private final h appKeys;
	private String token;
	private String pendingToken;

	public a(h appKeys) {
		this.appKeys = appKeys;
	}

	/** Sets the OAuth2 token. */
	public synchronized void a(String token) {
		this.token = token;
	}

	/** The OAuth2 token, or null when none is held. */
	public synchronized String e() {
		return token;
	}

	/** True when linked (a token is held). */
	public synchronized boolean h() {
		return token != null;
	}

	/** Starts sign-in. Stand-in: the authentication comes back successful at once with a new token. */
	public synchronized void a(Context context) {
		pendingToken = "stub-" + UUID.randomUUID();
	}

	/** True when an authentication came back successful and b() has not finished it yet. */
	public synchronized boolean a() {
		return pendingToken != null;
	}

	/** Finishes a successful authentication: its token becomes the session's token. */
	public synchronized void b() {
		if (pendingToken == null) {
			throw new IllegalStateException("no successful authentication to finish");
		}
		token = pendingToken;
		pendingToken = null;
	}

	/** Unlinks: drops the token (and any unfinished authentication). */
	public synchronized void c() {
		token = null;
		pendingToken = null;
	}
}
