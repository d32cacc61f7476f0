package com.cynovia.toshiro.core;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.IAuthData;

/**
 * Saves refreshed OAuth credentials through the owning BoxStorage.
 */
class BoxStorage$1 implements OAuthRefreshListener {
    final BoxStorage boxStorage;

    BoxStorage$1(BoxStorage paramBoxStorage) {
        this.boxStorage = paramBoxStorage;
    }

    public void onRefresh(IAuthData paramIAuthData) {
        this.boxStorage.saveCredentials((BoxAndroidOAuthData) paramIAuthData);
    }
}
