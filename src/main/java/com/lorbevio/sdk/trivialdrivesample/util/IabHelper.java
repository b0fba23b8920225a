/*
 * Wraps the Play Store in-app billing service for one context. startSetup binds to it, checks for
 * API 3 support and fetches any requested SKU details. The query, consume and purchase calls all
 * throw until setup has succeeded. Only one async operation may run at a time: mAsyncInProgress
 * guards this, and each operation clears the flag when it ends. Inventory and consume run on a new
 * thread and post their listener call to the main looper through deliver. A purchase ends in
 * handleActivityResult, which must be given the activity result. After dispose, queued results are
 * dropped.
 */
package com.lorbevio.sdk.trivialdrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.google.GooglePayListener;
import com.lorbevio.sdk.google.MyIllegalStateException;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing (API 3) over the Play Store's IInAppBillingService. No signature check: the
 * server gets the purchase JSON and signature. Out-of-order calls throw MyIllegalStateException.
 */
public class IabHelper {
	/**
	 * Every call uses the in-app product type; subscriptions are never queried.
	 */
	private static final String INAPP = "inapp";
	// Helper's own failure codes (negative, as in Google's sample)
	private static final int REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, SEND_INTENT_FAILED = -1004, USER_CANCELLED = -1005;

	private final Context mContext;
	/**
	 * Results from the worker threads are posted through this handler, so listeners run on the
	 * main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog, mSetupDone, mDisposed;
	/**
	 * The flag is volatile because worker threads clear it in deliver while the main thread checks
	 * it in flagStartAsync.
	 */
	private volatile boolean mAsyncInProgress;
	private String mAsyncOperation = "";
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * This holds the request code of the purchase flow last started, and handleActivityResult
	 * matches against it.
	 */
	private int mRequestCode = -1;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d("SDK", "IabHelper: " + msg);
	}

	/**
	 * Binds to the billing service of package pkg; once billing is supported, hands the details of
	 * querySkus' ITEM_ID_LIST (if any) to PopSDKApi and listener, then tells setupListener.
	 */
	public void startSetup(String pkg, final Bundle querySkus, final GooglePayListener listener, final OnIabSetupFinishedListener setupListener) throws MyIllegalStateException {
		// Setup runs once per helper, and a disposed helper cannot be set up again.
		if (mDisposed || mSetupDone) throw new MyIllegalStateException("IAB helper is disposed or already set up.");
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					setupListener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
					return;
				}
				String packageName = mContext.getPackageName();
				try {
					int response = mService.isBillingSupported(3, packageName, INAPP);
					if (response != 0) {
						setupListener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					// SKU details are fetched only when the bundle has ITEM_ID_LIST. Failing to
					// get them calls listener.onFailed, but setup still finishes as successful.
					if (querySkus.containsKey("ITEM_ID_LIST")) {
						Bundle details = mService.getSkuDetails(3, packageName, INAPP, querySkus);
						int code = details.getInt("RESPONSE_CODE");
						ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
						logDebug("getSkuDetails: " + code + " " + list);
						if (code == 0 && list != null) {
							// The list is stored in PopSDKApi before the listener runs, so
							// getGoogleSkuDetailList returns it from then on.
							PopSDKApi.setGoogleSkuDetailList(list);
							if (listener != null) listener.onSuccess(list);
						} else if (listener != null) {
							listener.onFailed(code, "getSkuDetails failed, response: " + code);
						}
					}
				} catch (RemoteException e) {
					setupListener.onIabSetupFinished(new IabResult(REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				// The flag is set before the success callback, so that callback can start queries
				// straight away.
				mSetupDone = true;
				setupListener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(pkg);
		// If bindService returns false, no service matched. The connection is dropped so that
		// dispose does not unbind it.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			setupListener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	public boolean ismAsyncInProgress() {
		return mAsyncInProgress;
	}

	private void checkSetupDone(String operation) throws MyIllegalStateException {
		if (!mSetupDone) throw new MyIllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private void flagStartAsync(String operation) throws MyIllegalStateException {
		// A second operation started while one is running throws; it is not queued.
		if (mAsyncInProgress) throw new MyIllegalStateException("Can't start async operation (" + operation
				+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	/** Ends the async operation and runs r on the main looper, unless disposed meanwhile. */
	private void deliver(Runnable r) {
		// The flag is cleared on the worker thread before posting, and stays cleared even when
		// dispose causes the result to be dropped.
		mAsyncInProgress = false;
		if (!mDisposed) mHandler.post(r);
	}

	/** Queries the owned, unconsumed purchases on a worker thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws MyIllegalStateException {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult r;
				try {
					Bundle b = mService.getPurchases(3, mContext.getPackageName(), INAPP, null);
					int code = b.getInt("RESPONSE_CODE");
					if (code == 0) {
						ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Purchase data and signatures are paired by index in their two lists.
						for (int i = 0; i < data.size(); i++) inv.addPurchase(new Purchase(INAPP, data.get(i), sigs.get(i)));
						r = new IabResult(0, "Inventory refresh successful.");
					} else {
						r = new IabResult(code, "Error refreshing inventory (querying owned items).");
					}
				} catch (Exception e) {
					r = new IabResult(BAD_RESPONSE, "Error refreshing inventory: " + e);
				}
				final IabResult result = r;
				deliver(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	/** Consumes the purchase on a worker thread, so that its sku can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws MyIllegalStateException {
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult r;
				try {
					int code = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					// A response code of 0 means the purchase was consumed, so its sku can be
					// bought again.
					r = new IabResult(code, code == 0 ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (Exception e) {
					r = new IabResult(REMOTE_EXCEPTION, "Remote exception while consuming: " + e);
				}
				final IabResult result = r;
				deliver(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/** Starts the Play Store's buy screen for sku; its result comes through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws MyIllegalStateException {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);
		try {
			Bundle b = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, "");
			int code = b.getInt("RESPONSE_CODE");
			if (code != 0) {
				// This failure path clears the flag itself, since no activity result will follow.
				// The listener is called at once, on the caller's thread.
				mAsyncInProgress = false;
				listener.onIabPurchaseFinished(new IabResult(code, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = b.getParcelable("BUY_INTENT");
			// The request code and listener are kept so that handleActivityResult can match the
			// result and report it.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			mAsyncInProgress = false;
			listener.onIabPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to start purchase flow: " + e), null);
		}
	}

	/** Returns false for another request code; else tells the purchase listener the result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws MyIllegalStateException {
		// The code is compared before the setup check, so a result meant for someone else returns
		// false without throwing.
		if (requestCode != mRequestCode) return false;
		checkSetupDone("handleActivityResult");
		mAsyncInProgress = false;
		IabResult r;
		Purchase p = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			r = new IabResult(USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			r = new IabResult(BAD_RESPONSE, "Null data in IAB result");
		} else {
			// A missing RESPONSE_CODE counts as 0. RESULT_OK with code 0 and purchase JSON gives a
			// parsed Purchase and result 0. The same case without JSON gives BAD_RESPONSE, and a
			// code of 7 gives result 7.
			int code = data.getIntExtra("RESPONSE_CODE", 0);
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			logDebug("Purchase result: " + resultCode + " " + code + " " + json);
			r = new IabResult(code != 0 ? code : BAD_RESPONSE, "Problem purchasing item.");
			if (resultCode == Activity.RESULT_OK && code == 0 && json != null) {
				try {
					p = new Purchase(INAPP, json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
					r = new IabResult(0, "Success");
				} catch (JSONException e) {
					r = new IabResult(BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		// The Purchase is null unless parsing succeeded.
		if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(r, p);
		return true;
	}

	/** Unbinds from the billing service; no listener is called afterwards. */
	public void dispose() {
		// With setup cleared, any later operation throws. A pending inventory or consume result is
		// dropped because deliver sees mDisposed.
		mSetupDone = false;
		mDisposed = true;
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}
}
