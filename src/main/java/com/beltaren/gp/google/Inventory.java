/*
 * Keeps owned purchases keyed by sku; adding a second purchase with the same sku replaces the
 * first.
 */
package com.beltaren.gp.google;

import java.util.HashMap;
import java.util.Map;

/**
 * 已拥有(未消耗)的商品, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/** The owned purchase of this sku, or null. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
