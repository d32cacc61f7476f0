/*
 * Keeps product details and purchases in two maps keyed by SKU, so adding an entry with an
 * existing key replaces the earlier one.
 */
package com.cynovia.toshiro.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory 
{
	Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> purchaseMap = new HashMap<String,Purchase>();
	
	Inventory()
	{}
	
	public SkuDetails getSkuDetails(String sku)
	{ return skuDetailsMap.get(sku);  }
	
	void addPurchase(Purchase p)
	{ purchaseMap.put(p.getSku(), p); }
	
	void addSkuDetails(SkuDetails d)
	{ skuDetailsMap.put(d.getProductId(), d); }
	
	public boolean hasPurchase(String sku)
	{ return purchaseMap.containsKey(sku);  }
	
	/**
	 * Scans every purchase and keeps those whose item type matches; order follows HashMap
	 * iteration, and no match gives an empty list.
	 */
	List<String> getOwnedSkus(String itemType)
	{
		List<String> result = new ArrayList<String>();
		for(Purchase p : purchaseMap.values())
			if (p.getItemType().equals(itemType)) result.add(p.getSku());

		return result;
	}
	
	
}
