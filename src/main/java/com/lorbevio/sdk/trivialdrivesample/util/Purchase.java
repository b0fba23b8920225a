/*
 * Parses one purchase's JSON once, keeping the raw text and the signature unchanged beside the sku
 * and token read from it.
 */
package com.lorbevio.sdk.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it: its JSON and signature, unverified. */
public class Purchase {
	private final String mItemType, mSku, mToken, mOriginalJson, mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// A missing productId or purchaseToken gives optString's default instead of an exception;
		// only text that is not a JSON object makes the constructor throw.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
	public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
