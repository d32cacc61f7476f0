/*
 * Drives BillingActivity against InAppBillingService, whose static owned set, response code and
 * connection count each test sets and the @After method resets. The tests cover the product row
 * and its purchase launch, a cancelled purchase, store errors and an owned product.
 */
package com.android.vending.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.toshiro.BillingActivity;
import com.cynovia.toshiro.R;
import com.cynovia.toshiro.TestScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Premium purchase against the store's stand-in, which a test here may set paid or failing. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {
	private static final String PREMIUM = "com.cynovia.toshiro.premium";

	@After
	public void resetStore() {
		InAppBillingService.owned.clear();
		// These fields are static and outlive a test, so each is put back to no owned items and an
		// OK response.
		InAppBillingService.response = InAppBillingService.RESULT_OK;
		InAppBillingService.connections = 0;
	}

	private static BillingActivity open(boolean buyNow) {
		// The premium extra asks the activity to start the purchase as soon as it opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class).putExtra(PREMIUM, buyNow);
		BillingActivity a = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
		TestScreens.idle();
		return a;
	}

	private static String row(BillingActivity a, int id) {
		ListView list = (ListView) a.findViewById(R.id.lvABproducts);
		// Builds row 0's view fresh from the adapter, so it can be read without the list being
		// laid out.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsProductAndLaunchesPurchase() throws Exception {
		BillingActivity a = open(false);
		ListView list = (ListView) a.findViewById(R.id.lvABproducts);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Unlock premium features", row(a, R.id.tvDPTitle));
		assertEquals("Notebooks with more than ten pages need the premium version.", row(a, R.id.tvDPDescription));
		assertEquals("$1.99", row(a, R.id.tvDPPrice));
		// Nothing is bought until the row is clicked.
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult buy = shadowOf(a).getNextStartedActivityForResult();
		// 10001 is the request code the purchase screen is started with.
		assertEquals(10001, buy.requestCode);
		assertEquals(PurchaseActivity.class.getName(), buy.intent.getComponent().getClassName());
		// A cancelled purchase leaves the price as it was and the screen open.
		shadowOf(a).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
		TestScreens.idle();
		assertEquals("$1.99", row(a, R.id.tvDPPrice));
		assertFalse(a.isFinishing());

		BillingActivity direct = open(true);
		assertEquals(10001, shadowOf(direct).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void storeFailures() throws Exception {
		BillingActivity a = open(false);
		// Set after the listing has loaded, so only the purchase request fails: no purchase screen
		// starts, an error dialog shows, and OK closes the activity.
		InAppBillingService.response = InAppBillingService.RESULT_ERROR;
		ListView list = (ListView) a.findViewById(R.id.lvABproducts);
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestScreens.idle();
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The store could not complete the request.", shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestScreens.idle();
		assertTrue(a.isFinishing());

		ShadowAlertDialog.reset();
		open(false);
		// With the error still set, opening the screen again shows the error dialog at once.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		ShadowAlertDialog.reset();
		InAppBillingService.response = InAppBillingService.RESULT_BILLING_UNAVAILABLE;
		BillingActivity b = open(false);
		// When billing is unavailable, the list gets no adapter and no dialog shows.
		assertNull(((ListView) b.findViewById(R.id.lvABproducts)).getAdapter());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ownedProductShowsPurchased() throws Exception {
		InAppBillingService.owned.add(PREMIUM);
		// An owned product shows Purchased in place of its price.
		assertEquals("Purchased", row(open(false), R.id.tvDPPrice));
	}
}
