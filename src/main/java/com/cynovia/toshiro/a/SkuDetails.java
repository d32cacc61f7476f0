/*
 * Parses product details from a JSON string. Missing keys do not throw; only malformed JSON makes
 * the constructor throw JSONException. The raw JSON is kept for toString, and the caller's
 * itemType is stored apart from the JSON's own type field.
 */
package com.cynovia.toshiro.a;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String productId;
    String title;
    String price;
    String description;
    String type;
    String json;
    String itemType;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException 
    {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }
    
    public String getProductId() {
		return productId;
	}
    
    public String getPrice() {
		return price;
	}

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
