/*
 * Two maps filled by IabHelper's queries and read by callers; the adders are package-private, so
 * only code in this package can fill them.
 */
package com.renlatia.maketones.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the verified purchases that an inventory query found, by sku.
 */
public class Inventory {
	/**
	 * Both maps are keyed by productId: a second entry with the same sku replaces the first, and a
	 * sku never added reads as null.
	 */
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}
}
