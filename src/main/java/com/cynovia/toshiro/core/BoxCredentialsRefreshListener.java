/*
 * Passes refreshed OAuth data from the Box client to BoxStorage so the new credentials get saved.
 */
package com.cynovia.toshiro.core;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.IAuthData;

class BoxCredentialsRefreshListener implements OAuthRefreshListener {
    final BoxStorage boxStorage;

    BoxCredentialsRefreshListener(BoxStorage boxStorage) {
        this.boxStorage = boxStorage;
    }

    public void onRefresh(IAuthData newAuthData) {
        // Assumes Android OAuth data; any other IAuthData type throws ClassCastException.
        this.boxStorage.saveCredentials((BoxAndroidOAuthData) newAuthData);
    }
}
