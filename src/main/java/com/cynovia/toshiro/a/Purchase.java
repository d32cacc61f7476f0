package com.cynovia.toshiro.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store records it: the item type and the JSON record it answered.
 */
public class Purchase
{
	private final String itemType;
	private final String sku;

	/**
	 * Throws when the record is malformed or has no product id.
	 */
	public Purchase(String itemType, String json) throws JSONException
	{
		this.itemType = itemType;
		sku = new JSONObject(json).getString("productId");
	}

	public String getSku()
	{ return sku; }

	public String getItemType()
	{ return itemType; }
}
