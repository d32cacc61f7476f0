// Stand-in for the Box SDK interface (not the real library): told when the client's OAuth data is refreshed.
package com.box.boxjavalibv2.authorization;

import com.box.boxjavalibv2.dao.IAuthData;

public interface OAuthRefreshListener {
	void onRefresh(IAuthData newAuthData);
}
