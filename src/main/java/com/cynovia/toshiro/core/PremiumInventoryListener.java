/*
 * Answers a premium check from an inventory query: a failed query reports false, otherwise whether
 * the inventory holds a purchase of the fixed premium product id.
 */
package com.cynovia.toshiro.core;

import com.cynovia.toshiro.a.BillingResult;
import com.cynovia.toshiro.a.Inventory;
import com.cynovia.toshiro.a.InventoryCallback;

class PremiumInventoryListener implements InventoryCallback{
	final BillingManager manager;
	private final BillingCallback callback;

	PremiumInventoryListener(BillingManager manager, BillingCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onInventoryResult(BillingResult result, Inventory inv) {
		if (result.isFailure()) {
			callback.onPremiumChecked(false);
		} else {
			callback.onPremiumChecked(inv.hasPurchase("com.cynovia.toshiro.premium"));
		}
	}
}
