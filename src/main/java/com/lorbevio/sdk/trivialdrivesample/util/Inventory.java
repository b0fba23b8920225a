package com.lorbevio.sdk.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases owned and not yet consumed, by sku. */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
