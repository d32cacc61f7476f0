/*
 * Shows the single premium product for sale and drives its purchase through BillingHelper. onStart
 * builds the helper and starts setup, and a successful setup queries inventory, which fills the
 * list with one row that is priced from store details or marked as purchased. Clicking the row
 * launches the purchase flow. onActivityResult hands results to the helper first, and a successful
 * premium purchase re-queries inventory. Failures with response 6 show a dialog that closes the
 * activity; other failures are dropped silently.
 */
package com.cynovia.toshiro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynovia.toshiro.a.BillingHelper;
import com.cynovia.toshiro.a.BillingResult;
import com.cynovia.toshiro.a.Inventory;
import com.cynovia.toshiro.a.InventoryCallback;
import com.cynovia.toshiro.a.Product;
import com.cynovia.toshiro.a.ProductAdapter;
import com.cynovia.toshiro.a.Purchase;
import com.cynovia.toshiro.a.PurchaseCallback;
import com.cynovia.toshiro.a.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Set in initBilling, then disposed and set to null in onDestroy.
	 */
	private BillingHelper billingHelper;
	ListView productList;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) billingHelper.dispose();
		billingHelper = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		productList = (ListView) findViewById(R.id.lvABproducts);
		productList.setOnItemClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Setup runs on every start, and inventory is queried only from its success callback, so
		// the list stays empty until setup succeeds.
		initBilling(this);
	}

	/**
	 * Called when the activity starts
	 * @param ctx
	 */
	private void initBilling(Context ctx) {
		this.billingHelper = new BillingHelper(this, buildPublicKey());
		this.billingHelper.startSetup(new ResultCallback() {
			@Override
			public void onResult(BillingResult result) {
				if (!result.isSuccess()) {
					// Only response code 6 produces an error dialog; any other setup failure
					// returns silently and leaves the list empty.
					if (result.getResponse() == 6) {
						showPurchaseError(result.getMessage());
					}
					return;
				}
				queryInventory();
			}
		});
	}

	/**
	 * Queries purchased and sellable items.
	 */
	final void queryInventory() {
		// The same product id string is used for the ownership check, the price lookup, the row's
		// id, the intent extra key and the purchase listener's match, so all of them must change
		// together.
		List<String> mproductIds = new ArrayList<String>(1);
		mproductIds.add("com.cynovia.toshiro.premium");

		billingHelper.queryInventoryAsync(true, mproductIds, new InventoryCallback() {

			@Override
			public void onInventoryResult(BillingResult result, Inventory inv) {
				if (result.isFailure()) {
					if (result.getResponse() == 6) {
						showPurchaseError(result.getMessage());
					}
					return;
				}
				
				List<Product> products = new ArrayList<Product>();
				String name = getResources().getString(R.string.unlock_premium_features);
				String description = getResources().getString(R.string.unlock_premium_features_description);
				String price;
				// A product that is already owned shows the purchased label in place of a price;
				// otherwise the store's formatted price from getSkuDetails is shown.
				if (inv.hasPurchase("com.cynovia.toshiro.premium")) price = getResources().getString(R.string.purchased);
				else price = inv.getSkuDetails("com.cynovia.toshiro.premium").getPrice();
				
				products.add(new Product(name, description, price, "com.cynovia.toshiro.premium"));
				
				ProductAdapter pa = new ProductAdapter(BillingActivity.this, products);
				productList.setAdapter(pa);
				
				// When the launching intent sets this extra to true, the first row is clicked in
				// code, which runs onItemClick and starts the purchase straight away.
				if (getIntent().getBooleanExtra("com.cynovia.toshiro.premium", false)) {
					productList.performItemClick(productList.getChildAt(0), 0, 0);
				}
			}
		});
	}

	/**
	 * Receives the purchase result.
	 */
	private PurchaseCallback purchaseListener = new PurchaseCallback() {

		@Override
		public void onPurchaseResult(BillingResult result, Purchase info) {

			// Failure handling mirrors setup, with a dialog only for response 6. A successful
			// premium purchase re-runs queryInventory so the row switches to the purchased label.
			if (result.isFailure()) {
				if (result.getResponse() == 6) {
					showPurchaseError(result.getMessage());
				}
				return;
			}
			if (info.getSku().equals("com.cynovia.toshiro.premium")) {
				queryInventory();
			}
		}
	};


	/**
	 * Shows a fixed title and warning text; pressing OK finishes the activity, so any purchase
	 * error ends the billing screen.
	 */
	private void showPurchaseError(String cause) {
		new AlertDialog.Builder(BillingActivity.this)
				.setTitle(getResources().getString(R.string.purchase_error_title))
				.setMessage(getResources().getString(R.string.purchase_error_warning))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();

	}

	/**
	 * Concatenates the four parts in list order into the key handed to BillingHelper, so the order
	 * of the parts matters.
	 */
	private String buildPublicKey() {
		List<String> s = new ArrayList<String>(4);
		s.add("YOUR_LICENSE_KEY_PART_1");
		s.add("YOUR_LICENSE_KEY_PART_2");
		s.add("YOUR_LICENSE_KEY_PART_3");
		s.add("YOUR_LICENSE_KEY_PART_4");
		StringBuilder pk = new StringBuilder();
		for (int i =0; i<s.size();i++) pk.append(s.get(i));
		return pk.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Product p = (Product) parent.getItemAtPosition(position);
		String id2buy = p.getProductId();
		
		// Only clicks from the product list launch a purchase, using request code 10001 and
		// purchaseListener for the outcome.
		switch (parent.getId()) {
		case R.id.lvABproducts:
			billingHelper.launchPurchaseFlow(this, id2buy, 10001, purchaseListener, "");
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for Up; other items return whatever the superclass reports.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes this activity.
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
