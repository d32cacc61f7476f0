// Stand-in for the Box Android SDK sign-in screen (not the real library): signs in at once, returning
// RESULT_OK with extra "boxAndroidClient_oauth" holding OAuth data with a fresh random token.
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;

import java.util.UUID;

public class OAuthActivity extends Activity {
	public static final String EXTRA_OAUTH = "boxAndroidClient_oauth";

	public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret, boolean allowShowRedirect, String redirectUrl) {
		return new Intent(context, OAuthActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra(EXTRA_OAUTH, new BoxAndroidOAuthData("stub-" + UUID.randomUUID()));
		setResult(RESULT_OK, result);
		finish();
	}
}
