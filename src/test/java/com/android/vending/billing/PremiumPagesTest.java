/*
 * Checks the premium gate on pages: paging a new book ten times reaches the eleventh page only
 * when InAppBillingService reports premium owned. Without it, the book stays at ten pages and a
 * dialog offers the purchase; its positive button starts BillingActivity with the premium extra
 * set to true. The connection count must be back at zero after paging, and the owned set is
 * cleared after each test.
 */
package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cynovia.toshiro.BillingActivity;
import com.cynovia.toshiro.DrawingActivity;
import com.cynovia.toshiro.TestScreens;
import com.cynovia.toshiro.core.NotebookController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Pages from the eleventh on need premium, which the store tells when a book opens; the check
 * releases its store connection.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPagesTest {

	@After
	public void unpaid() {
		// The owned set is static, so premium bought in one test would otherwise carry into the
		// next.
		InAppBillingService.owned.clear();
	}

	/**
	 * Opens a new book and goes on page by page to the eleventh, as the next page action does.
	 */
	private DrawingActivity pageToEleven() {
		// The count is static; it is reset so that only this test's connections are counted.
		InAppBillingService.connections = 0;
		NotebookController controller = (NotebookController) RuntimeEnvironment.getApplication();
		controller.createNotebook("Long notes", 0, 0, 1, false);
		DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class).setup().get();
		TestScreens.idle();
		// goToPage takes indices from 0, so the last call, to 10, asks for the eleventh page.
		for (int page = 1; page <= 10; page++)
			controller.goToPage(page, false);
		assertEquals(0, InAppBillingService.connections);
		return activity;
	}

	@Test
	public void withoutPremiumPageElevenAsksToBuy() {
		DrawingActivity activity = pageToEleven();
		NotebookController controller = (NotebookController) activity.getApplication();
		// The step to the eleventh page was refused, which leaves ten pages with the tenth shown.
		assertEquals(10, controller.getPageNumber());
		assertEquals(10, controller.getBook().getPageCount());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestScreens.idle();
		Intent billing = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
		assertTrue(billing.getBooleanExtra("com.cynovia.toshiro.premium", false));
	}

	@Test
	public void withPremiumPageElevenOpens() {
		InAppBillingService.owned.add("com.cynovia.toshiro.premium");
		NotebookController controller = (NotebookController) pageToEleven().getApplication();
		assertEquals(11, controller.getPageNumber());
		assertEquals(11, controller.getBook().getPageCount());
	}
}
