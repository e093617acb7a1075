/*
 * Reads a product's id and price from one DETAILS_LIST entry of a details query.
 */
package com.renlatia.maketones.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it, read from its JSON.
 */
public class SkuDetails {
	private final String sku;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// A missing productId throws; a missing price reads as an empty string.
		sku = o.getString("productId");
		price = o.optString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
