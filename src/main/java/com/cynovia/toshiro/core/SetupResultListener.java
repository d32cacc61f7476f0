/*
 * Records setup success in the manager's premium flag, then tells the optional callback the
 * manager is ready; checkPremium queries inventory only while that flag is true.
 */
package com.cynovia.toshiro.core;

import com.cynovia.toshiro.a.BillingResult;
import com.cynovia.toshiro.a.ResultCallback;

class SetupResultListener implements ResultCallback {
	final BillingManager manager;
	private final BillingCallback callback;

	SetupResultListener(BillingManager manager, BillingCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onResult(BillingResult info) {
		if (info.isSuccess()) {
			manager.premium = true;
		} else {
			manager.premium = false;
		}
		if (callback != null) {
			callback.onReady(manager);
		}
	}
}
