/*
 * Stand-in for Google Play's billing service, not the real one: its purchase screen, which takes
 * no payment.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes at once with RESULT_CANCELED, so a purchase never completes.
 */
public class PurchaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
