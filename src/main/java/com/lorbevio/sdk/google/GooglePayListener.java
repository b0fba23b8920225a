/*
 * Gets the SKU detail strings fetched at billing setup, or a failure code and message.
 */
package com.lorbevio.sdk.google;

import java.util.ArrayList;

public interface GooglePayListener {
	public abstract void onSuccess(ArrayList<String> skuDetailList);
	public abstract void onFailed(int code, String failMsg);
}
