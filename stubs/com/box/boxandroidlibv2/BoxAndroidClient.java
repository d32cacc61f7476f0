// Stand-in for the Box Android SDK client (not the real library): holds the OAuth data and hands out the
// folder and file managers, which work on a local folder (see LocalBoxManager).
package com.box.boxandroidlibv2;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxandroidlibv2.resourcemanagers.BoxFilesManager;
import com.box.boxandroidlibv2.resourcemanagers.BoxFoldersManager;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;

public class BoxAndroidClient {
	private final BoxFoldersManager foldersManager = new BoxFoldersManager();
	private final BoxFilesManager filesManager = new BoxFilesManager();
	private BoxAndroidOAuthData authData;

	/** The stand-in needs none of the arguments. */
	public BoxAndroidClient(String clientId, String clientSecret, Object resourceHub, Object parser, Object config) {
	}

	public void authenticate(BoxAndroidOAuthData authData) {
		this.authData = authData;
	}

	public boolean isAuthenticated() {
		return authData != null;
	}

	/** Stand-in tokens never expire, so the listener is never told of a refresh. */
	public void addOAuthRefreshListener(OAuthRefreshListener listener) {
	}

	public BoxFoldersManager getFoldersManager() {
		return foldersManager;
	}

	public BoxFilesManager getFilesManager() {
		return filesManager;
	}
}
