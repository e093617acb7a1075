/*
 * Parses the store's purchase JSON once in the constructor and keeps both the text and its
 * signature unchanged for later use.
 */
package com.renlatia.maketones.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store signed it: the original JSON and its signature.
 */
public class Purchase {
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(originalJson);
		orderId = o.optString("orderId");
		// productId is required and its absence throws JSONException; orderId and developerPayload
		// read as empty strings when absent.
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
		// Kept verbatim, since the signature covers these exact characters and any reformatted
		// copy would no longer verify.
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
