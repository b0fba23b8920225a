/*
 * Runs Google Play in-app purchases through IabHelper and reports each consumed purchase to
 * PopApi.lorbevioPaySuccess with platform 9. init sets up the helper with the configured SKUs; on
 * success it sets iap_is_ok and queries inventory, and any owned configured SKU is consumed.
 * showGameCoin stores the context, product and price and asks PopApi.initPayOrder for an order,
 * while payGameCoin takes the order ids, consumes any pending purchase of the same product and
 * launches the purchase flow. A finished purchase is not reported directly: it triggers another
 * inventory query, whose consume step does the reporting. All state is static and shared, so only
 * one payment can be tracked at a time.
 */
package com.lorbevio.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorbevio.sdk.NoticeBindActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.trivialdrivesample.util.IabHelper;
import com.lorbevio.sdk.trivialdrivesample.util.IabResult;
import com.lorbevio.sdk.trivialdrivesample.util.Inventory;
import com.lorbevio.sdk.trivialdrivesample.util.Purchase;
import com.lorbevio.sdk.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class GooglePayApi
{
	public static final int REQUEST_CODE_SIGN_IN = 1; ///< 登录的标签
	public static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2; ///< 更新google play的标签

	private static final int RC_REQUEST = 10001; // Request code for purchase
	/**
	 * orderId and cpOrderId are set by payGameCoin, and productId and productPrice by
	 * showGameCoin; onPaySuccessed reads whichever values were stored last.
	 */
	private static String orderId = "";//PopAce 内购订单号
	private static String cpOrderId = "";//CP 订单号
	private static Context context;
	private static String productId = "";
	/**
	 * Parsed with Float.parseFloat when a purchase is reported, so "0.99" becomes 0.99f; a
	 * non-numeric value throws inside the try in onPaySuccessed and the report is skipped.
	 */
	private static String productPrice = "";
	private static IabHelper mHelper;// google 支付辅助工具
	/**
	 * Set to true only when setup succeeds; while it is false, payGameCoin shows a toast instead
	 * of paying.
	 */
	private static boolean iap_is_ok = false;
	/**
	 * Set by payGameCoin and exposed through isGooglePayFlag and setGooglePayFlag so callers can
	 * test and clear it.
	 */
	private static boolean googlePayFlag = false;


	public static IabHelper getIabHelper() {
		return mHelper;
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Stays false if the helper throws MyIllegalStateException; callers should forward their
		// onActivityResult here so purchase results reach the helper.
		boolean result = false;
		try {
			result = getIabHelper().handleActivityResult(requestCode, resultCode, data);
		} catch (MyIllegalStateException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 初始化google
	 *
	 * @param context
	 * @param base64EncodedPublicKey
	 */
	public static void init(Context context, final String popKey, String base64EncodedPublicKey, String[] google_skus, final GooglePayListener listener)
	{
		GooglePayApi.google_skus = google_skus;
		mHelper = new IabHelper(context, base64EncodedPublicKey);
		//关闭 iabHelper的 debug LOG
		try {
			mHelper.enableDebugLogging(false);
			List<String> skuList=new ArrayList<String>();
			for (int i=0;i<google_skus.length;i++){
				skuList.add(google_skus[i]);
			}
			Log.d("SDK", "gg-skuList:"+skuList.toString() );
			Bundle querySkus = new Bundle();
			// With no SKUs configured, the bundle is sent without ITEM_ID_LIST.
			if(skuList.size()>0){
				querySkus.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) skuList);
			}
			mHelper.startSetup(popKey,querySkus ,listener, new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d("SDK", "Setup finished.");
					if (!result.isSuccess()) {//如果无法使用 billlingClient 客户端，
						Log.d("SDK", "Error Problem setting up in-app billing: " + result);
						return;
					}
					iap_is_ok = true;
					Log.d("SDK", "Setup successful. Querying inventory.");
					try {
						// The first inventory query consumes purchases left unconsumed from
						// earlier sessions.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (MyIllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (MyIllegalStateException e) {
			e.printStackTrace();
		}
	}

	private static String[] google_skus;

	// Listener that's called when we finish querying the items and subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("SDK", "Query inventory finished-result"+result );

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}
			Log.d("SDK", "Query inventory was successful." );

			//开始查询我们之前没有消耗掉的订单；
			//调用Google消耗掉我们的订单，以便用户可以重新购买；
			if(google_skus!=null && google_skus.length>0){
				for (String sku : google_skus) {
					if (inventory.hasPurchase(sku)) {
						Log.d("SDK", "\u67e5\u8be2\u5230\u6709\u672a\u5b8c\u6210\u8ba2\u5355\uff0c\u5546\u54c1sku\uff1a " + sku );
						try {
							// Each owned SKU gets its own asynchronous consume, and a successful
							// consume is reported through mConsumeFinishedListener.
							mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
						} catch (MyIllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			}
			Log.d("SDK", "\u67e5\u8be2\u5b8c\u6210; \u63a5\u4e0b\u6765\u53ef\u4ee5\u64cd\u4f5cUI\u7ebf\u7a0b\u4e86.." );
		}
	};

	/** Called when consumption is complete */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("SDK", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				Log.d("SDK", "\u652f\u4ed8\u6210\u529f" );
				// Passing true makes onPaySuccessed query inventory again, so the
				// consume-and-report cycle repeats until no configured SKU remains owned.
				onPaySuccessed(context,purchase,true);
			} else {
				Log.d("SDK", "Error while consuming: " + result);
			}
		}
	};

	/**
	 * 发起支付，传入商品id，PopAce 订单号，CP 订单号
	 */
	public static void payGameCoin(final Activity activity,final String productid,String payload,String orderId,String cpOrderId) {
		// The flag and order ids are stored before the UI-thread work runs, so they are already
		// set when the purchase is reported.
		googlePayFlag=true;
		GooglePayApi.orderId = orderId;//PopAce 内购订单号
		GooglePayApi.cpOrderId = cpOrderId;//CP 订单号
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("SDK", "showGameCoin-productID="+productid);
				if (iap_is_ok) {
					Log.d("SDK", "showGameCoin-iap_is_ok");
					// 每次支付之前先查询一下当前的购买信息, 未消耗的订单先消耗掉
					try {
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inv) {//查询订单相关信息
								Log.d("SDK", "result:"+result.getMessage());
								// If the inventory query fails, the purchase flow is launched
								// without consuming anything first.
								if (result.isFailure()) {//失败情况处理
									try {
										mHelper.launchPurchaseFlow(activity, productid, RC_REQUEST,
												mPurchaseFinishedListener);//拉起支付
									} catch (MyIllegalStateException e) {
										e.printStackTrace();
									}

								} else {
									// An unconsumed purchase of the same product would block
									// buying it again, so it is consumed first. It is reported
									// with flag false, so no new inventory query starts, and the
									// purchase flow is launched whether or not the consume
									// succeeded.
									if (inv.hasPurchase(productid)) {//查询当前的购买是否存在,这个会触发consume请求
										Log.d("SDK", "\u67e5\u8be2\u5230\u6709\u672a\u5b8c\u6210\u8ba2\u5355\uff0c\u5546\u54c1sku\uff1a " + inv);
										try {
											mHelper.consumeAsync(inv.getPurchase(productid), new IabHelper.OnConsumeFinishedListener() {
												@Override
												public void onConsumeFinished(Purchase purchase, IabResult result) {
													if (result.isSuccess()) {
														Log.d("SDK", "\u652f\u4ed8\u6210\u529f" );
														onPaySuccessed(activity,purchase,false);
													} else {
														Log.d("SDK", "Error while consuming: " + result);
													}
													try {
														mHelper.launchPurchaseFlow(activity, productid, RC_REQUEST,
																mPurchaseFinishedListener);//拉起支付
													} catch (MyIllegalStateException e) {
														e.printStackTrace();
													}
												}
											});
										} catch (MyIllegalStateException e) {
											e.printStackTrace();
										}

									} else {
										try {
											mHelper.launchPurchaseFlow(activity, productid, RC_REQUEST,
													mPurchaseFinishedListener);//拉起支付
										} catch (MyIllegalStateException e) {
											e.printStackTrace();
										}

										// A checkout event with status "0" is logged only on this
										// branch and when billing is not ready.
										FacebookLog.showInitiatedCheckout(productid,"0");
									}
								}
							}
						});
					} catch (MyIllegalStateException e) {
						e.printStackTrace();
					}
				} else {
					Log.d("SDK", "showGameCoin-else:Google Play\u521d\u59cb\u5316\u5931\u8d25,\u5f53\u524d\u65e0\u6cd5\u8fdb\u884c\u652f\u4ed8\uff0c\u8bf7\u786e\u5b9a\u60a8\u6240\u5728\u5730\u533a\u652f\u6301Google Play\u652f\u4ed8\u6216\u91cd\u542f\u6e38\u620f\u518d\u8bd5");
					UiUtil.showToast(activity, "Google Play failed to initialize and is currently unable to pay. Please make sure your region supports Google Play payments or restart the game.");
					FacebookLog.showInitiatedCheckout(productid,"0");
				}
			}
		});
	}

	// Google支付结果监听器
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("SDK", "Purchase finished: " + result + ", purchase: " + purchase );
			if (result.isFailure()) {
				Log.d("SDK", "Error purchasing: " + result );
				return;
			}
			// 购买成功
			Log.d("SDK", "Purchase successful!!!." );
			// Logs status "1" using the productId stored by showGameCoin.
			FacebookLog.showInitiatedCheckout(productId,"1");
			try {
				// The new purchase is reported only after this query finds it and
				// mConsumeFinishedListener consumes it.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (MyIllegalStateException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 支付成功、提交订单到服务器
	 *
	 * @param purchase
	 */
	private static void onPaySuccessed(Context context, Purchase purchase, boolean flag) {
		Log.d("SDK", "onPaySuccessed" );
		String json = purchase.getOriginalJson();
		String sign = purchase.getSignature();
		try {
			// 9: Google 支付平台
			PopApi.sharedInstance().lorbevioPaySuccess(
				context, 9, productId, "", json, sign, Float.parseFloat(productPrice), cpOrderId, orderId,0);
			// If the account is not bound, NoticeBindActivity is opened after the purchase is
			// reported.
			if (!PopApi.sharedInstance().isBindStatus()) {
				Intent intent = new Intent(context, NoticeBindActivity.class);
				context.startActivity(intent);
			}
			if (flag) mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * PopAce sdk 支付接口
	 *
	 * @param context  上下文
	 * @param productId 产品id
	 * @param productPrice  产品价格
	 * @param cpOrderId cp订单号
	 * @param callbackUrl 自定义callbackUrl或者为空
	 * @param args 回调参数
	 */
	public static void showGameCoin(Context context, String productId, String productPrice, String cpOrderId, String callbackUrl,String args) {

		// This check runs before any state is stored, so an ongoing operation keeps its product
		// and price.
		if(mHelper.ismAsyncInProgress()){
			Log.d("SDK", "showGameCoin-ismAsyncInProgress:"+mHelper.ismAsyncInProgress());
			UiUtil.showToast(context, "Operate too frequently, please try later");
			return ;
		}
		GooglePayApi.context = context;
		GooglePayApi.productId = productId;
		GooglePayApi.productPrice = productPrice;
		//拿订单
		Log.d("SDK", "showGameCoin2");
		// Requests an order for platform 9; the context, productId and productPrice stored above
		// are read again when the purchase is reported.
		PopApi.sharedInstance().initPayOrder(
				context, 9,
				cpOrderId, productId, productPrice, callbackUrl, args, 0, "", 0f
		);
	}

	public static boolean isGooglePayFlag() {
		return googlePayFlag;
	}

	public static void setGooglePayFlag(boolean googlePayFlag) {
		GooglePayApi.googlePayFlag = googlePayFlag;
	}

	/**
	 * 当Activity被销毁的时候，在其相应的方法中调用
	 */
	public static void onDestroy()
	{
		// The null check covers onDestroy being called before init.
		if (mHelper != null) mHelper.dispose();
	}
}
