// Stand-in for the Box SDK interface (not the real library): authentication data holding an access token.
package com.box.boxjavalibv2.dao;

public interface IAuthData extends com.box.boxjavalibv2.interfaces.IAuthData {
	String getAccessToken();
}
