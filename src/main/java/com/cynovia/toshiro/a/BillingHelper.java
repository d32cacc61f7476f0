package com.cynovia.toshiro.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to the store for the app's in-app products. Store calls run on the calling thread, and
 * every result reaches its callback later, posted to the main thread. Only item type "inapp" is
 * used. Callers query and buy only after a successful setup and not after dispose.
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
		service = InAppBillingService.bind(context);
		final BillingResult result = new BillingResult(service.isBillingSupported(INAPP));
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
		final Inventory inv = new Inventory();
		int response;
		try
		{ response = fillInventory(inv, querySkuDetails, moreSkus); }
		catch (JSONException e)
		{ response = BillingResult.FAILED; }
		final BillingResult result = new BillingResult(response);
		post(new Runnable()
		{
			@Override
			public void run()
			{ callback.onInventoryResult(result, result.isSuccess() ? inv : null); }
		});
	}

	private int fillInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) throws JSONException
	{
		InAppBillingService.Answer a = service.getPurchases(INAPP);
		if (a.response != BillingResult.OK) return a.response;
		for (String json : a.records)
			inv.addPurchase(new Purchase(INAPP, json));
		if (!querySkuDetails) return BillingResult.OK;

		List<String> skus = inv.getOwnedSkus(INAPP);
		if (moreSkus != null) skus.addAll(moreSkus);
		a = service.getSkuDetails(INAPP, skus);
		for (String json : a.records)
			inv.addSkuDetails(new SkuDetails(INAPP, json));
		return a.response;
	}

	/**
	 * Starts the store's purchase screen for sku. Its result must be handed to
	 * handleActivityResult, which reports to the callback.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseCallback callback, String payload)
	{
		InAppBillingService.Answer a = service.getBuyIntent(INAPP, sku, payload);
		if (a.response == BillingResult.OK)
		{
			purchaseCallback = callback;
			purchaseRequestCode = requestCode;
			activity.startActivityForResult(a.intent, requestCode);
			return;
		}
		final BillingResult result = new BillingResult(a.response);
		post(new Runnable()
		{
			@Override
			public void run()
			{ callback.onPurchaseResult(result, null); }
		});
	}

	/**
	 * Returns false when requestCode is not the waiting purchase's. Otherwise reports the
	 * purchase, or the failure with a null purchase, and returns true. A purchase screen left
	 * without buying is a failure of code FAILED.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (purchaseCallback == null || requestCode != purchaseRequestCode) return false;
		final PurchaseCallback callback = purchaseCallback;
		purchaseCallback = null;

		int response = data == null ? BillingResult.FAILED
				: data.getIntExtra(InAppBillingService.EXTRA_RESPONSE, BillingResult.FAILED);
		String json = data == null ? null : data.getStringExtra(InAppBillingService.EXTRA_PURCHASE);
		Purchase p = null;
		if (resultCode == Activity.RESULT_OK && response == BillingResult.OK && json != null)
		{
			try
			{ p = new Purchase(INAPP, json); }
			catch (JSONException e)
			{}
		}
		final BillingResult result = new BillingResult(p == null && response == BillingResult.OK ? BillingResult.FAILED : response);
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
	 * Releases the store connection and drops results not yet delivered, so no callback reaches a
	 * caller that has let go of the helper.
	 */
	public void dispose()
	{
		mainHandler.removeCallbacksAndMessages(null);
		purchaseCallback = null;
		if (service != null) service.unbind();
		service = null;
	}

	private void post(Runnable r)
	{ mainHandler.post(r); }
}
