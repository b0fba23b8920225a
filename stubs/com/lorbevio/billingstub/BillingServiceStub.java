// Stand-in for the Play Store's in-app billing service (IInAppBillingService, API 3): a binder that answers unpaid; only a test's addPaidPurchase makes an owned purchase.
package com.lorbevio.billingstub;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingServiceStub extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>(); // by purchase token
	private int seq;

	public BillingServiceStub(Context context) { this.context = context; }

	/** Tests only: makes the sku owned (paid, not consumed); returns its purchase JSON. */
	public synchronized String addPaidPurchase(String sku) throws JSONException {
		seq++;
		JSONObject o = new JSONObject().put("orderId", "GPA.STUB-" + seq).put("packageName", context.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", "stub-token-" + seq).put("developerPayload", "");
		owned.put("stub-token-" + seq, o);
		return o.toString();
	}

	private static Bundle code(int c) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", c);
		return b;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) { return 0; }

	/**
	 * Play's getSkuDetails also returns price fields for each SKU. This stub gives only productId,
	 * type and title.
	 */
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString());
		} catch (JSONException e) {
			return code(6);
		}
		Bundle b = code(0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent i = new Intent("com.lorbevio.billingstub.BUY").putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle b = code(0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
		for (JSONObject o : owned.values()) {
			skus.add(o.optString("productId"));
			data.add(o.toString());
			// Each purchase gets an empty signature here, whereas Play signs every purchase. The
			// continuationToken and type arguments are ignored.
			sigs.add("");
		}
		Bundle b = code(0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
		return b;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	public int stub(int apiVersion, String packageName, String type) { return 3; }

	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) { return code(3); }

	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) { return code(3); }

	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) { return code(3); }

	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) { return 3; }
}
