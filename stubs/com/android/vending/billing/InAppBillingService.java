/*
 * Stand-in for Google Play's billing service, not the real one. It lets the app's billing code
 * run where the store cannot be had, and it answers unpaid: no purchases are owned, and a
 * purchase attempt never completes.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A connection to the stand-in store, taken with bind and released with unbind. Every call
 * answers at once on the calling thread.
 */
public class InAppBillingService
{
	/** Store response codes. */
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ERROR = 6;

	/** Extras of a purchase screen's result: the response code and the purchase's JSON record. */
	public static final String EXTRA_RESPONSE = "com.android.vending.billing.RESPONSE";
	public static final String EXTRA_PURCHASE = "com.android.vending.billing.PURCHASE";

	/** The only item type the store sells. */
	private static final String INAPP = "inapp";

	/** The store's listing: the app's one product, as JSON records keyed by product id. */
	private static final Map<String, String> catalog = new LinkedHashMap<String, String>();
	static
	{
		list("com.cynovia.toshiro.premium", "$1.99", "Premium",
				"Unlocks the premium features");
	}

	/** Skus the user owns. Nothing outside same-package tests adds to it. */
	static final Set<String> owned = new HashSet<String>();

	/** The code every call answers; a same-package test may set RESULT_ERROR. */
	static int response = RESULT_OK;

	/** Live connections, so a test can check that they were released. */
	static int connections;

	private final Context context;
	private boolean bound = true;

	private InAppBillingService(Context context)
	{ this.context = context; }

	public static InAppBillingService bind(Context context)
	{
		connections++;
		return new InAppBillingService(context);
	}

	/** Releases the connection; later calls on it throw. */
	public void unbind()
	{
		if (!bound) return;
		bound = false;
		connections--;
	}

	public int isBillingSupported(String itemType)
	{
		checkBound();
		if (response != RESULT_OK) return response;
		return INAPP.equals(itemType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/** JSON records of the listed products among skus. */
	public Answer getSkuDetails(String itemType, List<String> skus)
	{
		checkBound();
		if (response != RESULT_OK) return new Answer(response, null, null);
		List<String> records = new ArrayList<String>();
		if (INAPP.equals(itemType))
		{
			for (String sku : skus)
				if (catalog.containsKey(sku)) records.add(catalog.get(sku));
		}
		return new Answer(RESULT_OK, records, null);
	}

	/** JSON records of the owned purchases. */
	public Answer getPurchases(String itemType)
	{
		checkBound();
		if (response != RESULT_OK) return new Answer(response, null, null);
		List<String> records = new ArrayList<String>();
		if (INAPP.equals(itemType))
		{
			for (String sku : owned)
			{
				Map<String, String> r = new LinkedHashMap<String, String>();
				r.put("productId", sku);
				r.put("purchaseToken", "stand-in." + sku);
				records.add(new JSONObject(r).toString());
			}
		}
		return new Answer(RESULT_OK, records, null);
	}

	/**
	 * An intent for the purchase screen of a listed sku. The payload is ignored: the stand-in
	 * never completes a purchase to record it in.
	 */
	public Answer getBuyIntent(String itemType, String sku, String payload)
	{
		checkBound();
		if (response != RESULT_OK) return new Answer(response, null, null);
		if (!INAPP.equals(itemType) || !catalog.containsKey(sku))
			return new Answer(RESULT_ERROR, null, null);
		return new Answer(RESULT_OK, null, new Intent(context, PurchaseActivity.class));
	}

	private void checkBound()
	{
		if (!bound) throw new IllegalStateException("billing service connection was released");
	}

	private static void list(String sku, String price, String title, String description)
	{
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("productId", sku);
		r.put("type", INAPP);
		r.put("price", price);
		r.put("title", title);
		r.put("description", description);
		catalog.put(sku, new JSONObject(r).toString());
	}

	/**
	 * One answer of the store: a response code and, when it is RESULT_OK, the JSON records or the
	 * buy intent asked for.
	 */
	public static final class Answer
	{
		public final int response;
		public final List<String> records;
		public final Intent intent;

		Answer(int response, List<String> records, Intent intent)
		{
			this.response = response;
			this.records = records == null ? Collections.<String>emptyList() : records;
			this.intent = intent;
		}
	}
}
