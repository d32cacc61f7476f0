package com.cynovia.toshiro.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store for the app's in-app products. Store calls run on the calling thread, and
 * every result reaches its callback later, posted to the main thread. Only item type "inapp" is
 * used.
 */
public class BillingHelper
{
	private static final String INAPP = "inapp";

	private final Context context;
	/** The app's public key, kept as given; nothing is verified with it. */
	private final String key;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Null before setup and after dispose. */
	private InAppBillingService service;
	private boolean setupDone;

	/** The purchase waiting for its activity result, if any. */
	private PurchaseCallback purchaseCallback;
	private int purchaseRequestCode;

	public BillingHelper(Context context, String key)
	{
		this.context = context;
		this.key = key;
	}

	/**
	 * Connects to the store and checks that it supports in-app billing.
	 */
	public void startSetup(final ResultCallback callback)
	{
		if (service == null) service = InAppBillingService.bind(context);
		int response = service.isBillingSupported(INAPP);
		setupDone = response == BillingResult.OK;
		final BillingResult result = setupDone
				? new BillingResult(response, "Setup successful.")
				: new BillingResult(response, "In-app billing is not supported (response " + response + ").");
		post(new Runnable()
		{
			@Override
			public void run()
			{ callback.onResult(result); }
		});
	}

	/** Queries owned purchases only. */
	public void queryInventoryAsync(InventoryCallback callback)
	{ queryInventoryAsync(false, null, callback); }

	/**
	 * Queries owned purchases and, with querySkuDetails, the store details of the owned skus and
	 * of moreSkus. The callback gets the inventory on success and null on failure.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final InventoryCallback callback)
	{
		Inventory inv = new Inventory();
		BillingResult r;
		if (!isSetUp())
			r = notSetUp();
		else
		{
			try
			{ r = fillInventory(inv, querySkuDetails, moreSkus); }
			catch (JSONException e)
			{ r = new BillingResult(BillingResult.BAD_ANSWER, "Could not read the store's answer: " + e.getMessage()); }
		}
		final BillingResult result = r;
		final Inventory inventory = r.isSuccess() ? inv : null;
		post(new Runnable()
		{
			@Override
			public void run()
			{ callback.onInventoryResult(result, inventory); }
		});
	}

	private BillingResult fillInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) throws JSONException
	{
		InAppBillingService.Answer a = service.getPurchases(INAPP);
		if (a.response != BillingResult.OK)
			return new BillingResult(a.response, "Could not query purchases (response " + a.response + ").");
		for (String json : a.records)
			inv.addPurchase(new Purchase(INAPP, json));

		if (querySkuDetails)
		{
			List<String> skus = new ArrayList<String>(inv.getOwnedSkus(INAPP));
			if (moreSkus != null)
			{
				for (String sku : moreSkus)
					if (!skus.contains(sku)) skus.add(sku);
			}
			if (!skus.isEmpty())
			{
				a = service.getSkuDetails(INAPP, skus);
				if (a.response != BillingResult.OK)
					return new BillingResult(a.response, "Could not query product details (response " + a.response + ").");
				for (String json : a.records)
					inv.addSkuDetails(new SkuDetails(INAPP, json));
			}
		}
		return new BillingResult(BillingResult.OK, "Inventory refreshed.");
	}

	/**
	 * Starts the store's purchase screen for sku. Its result must be handed to
	 * handleActivityResult, which reports to the callback. A new launch replaces a purchase still
	 * waiting, whose callback is then never called.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseCallback callback, String payload)
	{
		BillingResult failure = null;
		if (!isSetUp())
			failure = notSetUp();
		else
		{
			InAppBillingService.Answer a = service.getBuyIntent(INAPP, sku, payload);
			if (a.response != BillingResult.OK)
				failure = new BillingResult(a.response, "Could not start the purchase of " + sku + " (response " + a.response + ").");
			else if (a.intent == null)
				failure = new BillingResult(BillingResult.BAD_ANSWER, "The store gave no purchase screen for " + sku + ".");
			else
			{
				purchaseCallback = callback;
				purchaseRequestCode = requestCode;
				activity.startActivityForResult(a.intent, requestCode);
				return;
			}
		}
		final BillingResult result = failure;
		post(new Runnable()
		{
			@Override
			public void run()
			{ callback.onPurchaseResult(result, null); }
		});
	}

	/**
	 * Returns false when requestCode is not the waiting purchase's. Otherwise reports the
	 * purchase, or the failure with a null purchase, and returns true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (purchaseCallback == null || requestCode != purchaseRequestCode) return false;
		final PurchaseCallback callback = purchaseCallback;
		purchaseCallback = null;

		BillingResult r;
		Purchase p = null;
		int response = data == null ? BillingResult.BAD_ANSWER
				: data.getIntExtra(InAppBillingService.EXTRA_RESPONSE, BillingResult.BAD_ANSWER);
		String json = data == null ? null : data.getStringExtra(InAppBillingService.EXTRA_PURCHASE);
		if (resultCode == Activity.RESULT_CANCELED)
			r = new BillingResult(BillingResult.USER_CANCELLED, "The purchase was cancelled.");
		else if (resultCode != Activity.RESULT_OK || response == BillingResult.BAD_ANSWER)
			r = new BillingResult(BillingResult.BAD_ANSWER, "The store gave no purchase answer.");
		else if (response != BillingResult.OK)
			r = new BillingResult(response, "The purchase failed (response " + response + ").");
		else if (json == null)
			r = new BillingResult(BillingResult.BAD_ANSWER, "The store's answer holds no purchase.");
		else
		{
			try
			{
				p = new Purchase(INAPP, json);
				r = new BillingResult(BillingResult.OK, "Purchase successful.");
			}
			catch (JSONException e)
			{ r = new BillingResult(BillingResult.BAD_ANSWER, "Could not read the purchase: " + e.getMessage()); }
		}

		final BillingResult result = r;
		final Purchase purchase = p;
		post(new Runnable()
		{
			@Override
			public void run()
			{ callback.onPurchaseResult(result, purchase); }
		});
		return true;
	}

	/**
	 * Releases the store connection and drops results not yet delivered. The helper cannot be
	 * used afterwards.
	 */
	public void dispose()
	{
		mainHandler.removeCallbacksAndMessages(null);
		purchaseCallback = null;
		setupDone = false;
		if (service != null) service.unbind();
		service = null;
	}

	private boolean isSetUp()
	{ return service != null && setupDone; }

	private static BillingResult notSetUp()
	{ return new BillingResult(BillingResult.NOT_SET_UP, "Billing is not set up."); }

	private void post(Runnable r)
	{ mainHandler.post(r); }
}
