// Stand-in for the Box Android SDK client (not the real library): holds the OAuth data and hands out the
// folder and file managers, which work on a local folder (see LocalBoxManager).
package com.box.boxandroidlibv2;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxandroidlibv2.resourcemanagers.BoxFilesManager;
import com.box.boxandroidlibv2.resourcemanagers.BoxFoldersManager;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoxAndroidClient {
	private final BoxFoldersManager foldersManager = new BoxFoldersManager(this);
	private final BoxFilesManager filesManager = new BoxFilesManager(this);
	/** Kept for the refresh contract; stand-in tokens never expire, so they are never called. */
	private final List<OAuthRefreshListener> refreshListeners = new CopyOnWriteArrayList<>();
	private volatile BoxAndroidOAuthData authData;

	/** The stand-in needs none of the arguments. */
	public BoxAndroidClient(String clientId, String clientSecret, Object resourceHub, Object parser, Object config) {
	}

	public void authenticate(BoxAndroidOAuthData authData) {
		this.authData = authData;
	}

	/** True when OAuth data with an access token is held. */
	public boolean isAuthenticated() {
		BoxAndroidOAuthData data = authData;
		return data != null && data.getAccessToken() != null;
	}

	public void addOAuthRefreshListener(OAuthRefreshListener listener) {
		refreshListeners.add(listener);
	}

	public BoxFoldersManager getFoldersManager() {
		return foldersManager;
	}

	public BoxFilesManager getFilesManager() {
		return filesManager;
	}
}
