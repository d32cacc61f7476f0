/*
 * Billing callbacks: onReady gets the manager after setup, even failed setup; onPremiumChecked
 * gets the answer.
 */
package com.cynovia.toshiro.core;

public interface BillingCallback{
	void onReady(BillingManager manager);
	void onPremiumChecked(boolean premium);
}
