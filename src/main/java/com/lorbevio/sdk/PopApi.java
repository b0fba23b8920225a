/*
 * Holds the SDK's login state in static fields plus one shared instance, and wraps each
 * platform-server call. Every request goes through post, which adds gameId and the current
 * userName. Most answers go through answer, which hides the progress dialog and turns any non-JSON
 * text into null after a toast. init must come first: it sets the game id, test flag, language and
 * package, re-reports a stored unconfirmed payment, and asks for the news. A successful login sets
 * the user name later requests carry. Payments are written to PayMakeUpUtil's store before they
 * are sent, and are deleted once the report gets an answer other than "fail".
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.google.GoogleLoginActivityApi;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.kochava.KochavaEventByGame;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.ui.MD5AndSHAUtil;
import com.lorbevio.sdk.ui.ProcessDialogUi;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.HttpConnection;
import com.lorbevio.sdk.util.PayMakeUpUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub of the SDK: keeps the session and talks to the platform server (POST form fields, JSON
 * answers, the text "fail" on any error). The server's base address is the string resource
 * lorbevio_server_url.
 */
public class PopApi {

	/**
	 * Created on the first sharedInstance call and then kept in this static field.
	 */
	private static PopApi instance;
	/**
	 * init sets this from devGameId. Until then it is 0, and post sends it with every request.
	 */
	private static int gameId;
	private static boolean testflag;
	private static String popLanguage = "";
	private static String fbAppPack = "";
	/**
	 * This stays empty until a login succeeds, so requests sent before that carry an empty
	 * userName.
	 */
	private static String nowLoginUser = "";
	private static CloseListener closeListener;
	/**
	 * This becomes true after a login answering isBound 1, or after a successful bind.
	 */
	private boolean bindStatus;
	/**
	 * SDK screens add themselves here, so that one close can finish them all at once.
	 */
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Told the AccountSession the server answered a login with.
	 */
	public interface LoginListener {
		public abstract void onSuccess(AccountSession session);
		public abstract void onFailed(int code, String failMsg);
	}

	public static PopApi sharedInstance() {
		if (instance == null) {
			instance = new PopApi();
		}
		return instance;
	}

	public static int getGameId() {
		return gameId;
	}

	public static boolean isTestflag() {
		return testflag;
	}

	public static void setTestflag(boolean testflag) {
		PopApi.testflag = testflag;
	}

	public static String getPopLanguage() {
		return popLanguage;
	}

	public static String getFbAppPack() {
		return fbAppPack;
	}

	public static String getNowLoginUser() {
		return nowLoginUser;
	}

	public static CloseListener getCloseListener() {
		return closeListener;
	}

	public static void setCloseListener(CloseListener closeListener) {
		PopApi.closeListener = closeListener;
	}

	public boolean isBindStatus() {
		return bindStatus;
	}

	public ArrayList<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * Posts the form to the platform server; the listener gets the answer or "fail".
	 */
	private static void post(Context context, String uri, Map<String, Object> data, HttpConnection.CallbackListener listener) {
		// These are written into the caller's map, overwriting any entries with the same keys.
		data.put("gameId", gameId);
		data.put("userName", nowLoginUser);
		new HttpConnection().create(context, HttpConnection.POST, context.getString(R.string.lorbevio_server_url), uri, data, listener);
	}

	/**
	 * The answer as JSON, or null after the network-error toast when it is "fail" or no JSON.
	 */
	private static JSONObject answer(Context context, String data) {
		// The dialog is hidden first, on every answer, because showProcess may have opened it
		// before the request. For example, the text "fail" is not JSON, so it leads to the toast
		// and a null return.
		ProcessDialogUi.hide();
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			Log.d("SDK", "PopApi-answer:" + data);
			UiUtil.showToast(context, FontAndLangSetUtil.errorNetWork(1, true));
			return null;
		}
	}

	private static void showProcess(Context context) {
		// The dialog is only shown for an Activity context, since a dialog needs an activity
		// window.
		if (context instanceof Activity) {
			ProcessDialogUi.show(context);
		}
	}

	public void init(Context context, String devGameId, int testFlag, String language) {
		// "23" becomes 23; a non-numeric id throws NumberFormatException here.
		gameId = Integer.parseInt(devGameId);
		PreferenceUtil.pubInt(context, "gameId", gameId);
		// Only the value 1 turns test mode on.
		testflag = testFlag == 1;
		popLanguage = language;
		fbAppPack = context.getPackageName();
		PayMakeUpUtil.create(context);
		// re-report the payments the server has not confirmed yet
		Map<String, String> pay = PayMakeUpUtil.queryInitAndPay(context, null, 1);
		if (pay != null) {
			// This finds the order's init row (type 0) to recover its productId, using "" when
			// there is none. Flag 1 makes lorbevioPaySuccess send the report without inserting the
			// row a second time.
			Map<String, String> initpay = PayMakeUpUtil.queryInitAndPay(context, pay.get("cpOrderId"), 0);
			lorbevioPaySuccess(context, Integer.parseInt(pay.get("payId")), initpay == null ? "" : initpay.get("productId"), "",
					pay.get("extra"), pay.get("sign"), 0, pay.get("cpOrderId"), pay.get("orderId"), 1);
		}
		FacebookSdk.sdkInitialize(context);
		// These casts make init throw ClassCastException for any context that is not an Activity.
		FacebookLog.init((Activity) context);
		LocalPush.onlineInit((Activity) context);
		// The news request comes last, after gameId and popLanguage are set, because post and the
		// request read them.
		searchLorbevioNews(context);
	}

	/**
	 * threeTimes false: true on the first call of each day for the key; true: true on the key's
	 * third call, once.
	 */
	public boolean isNotice(Context context, String key, boolean threeTimes) {
		if (threeTimes) {
			// With threeTimes on, a negative stored count is treated as 0. Calls 1 and 2 store 1
			// and 2 and return false, and call 3 stores 3 and returns true. From then on, times is
			// 4 or more, so it returns false without storing anything.
			int times = Math.max(PreferenceUtil.getInt(context, key), 0) + 1;
			if (times > 3) {
				return false;
			}
			PreferenceUtil.pubInt(context, key, times);
			return times == 3;
		}
		// Locale.US keeps the yyyyMMdd string in ASCII digits. A key stored on an earlier day
		// differs, so today's string is stored and true is returned; a second call on the same day
		// matches and returns false.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (today.equals(PreferenceUtil.getString(context, key))) {
			return false;
		}
		PreferenceUtil.pubString(context, key, today);
		return true;
	}

	/**
	 * Guest login with the device id.
	 */
	public void initLogin(final Context context, final LoginListener loginListener) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		data.put("language", popLanguage);
		showProcess(context);
		post(context, "user/guest", data, new HttpConnection.CallbackListener() {
			public void callBack(String result) {
				loginAnswer(context, result, AccountSession.USER_CHAN.PLAT, loginListener);
			}
		});
	}

	private void loginAnswer(Context context, String result, AccountSession.USER_CHAN chan, LoginListener loginListener) {
		JSONObject json = answer(context, result);
		// Anything that is not JSON, or has a status other than 1, fails with code 1 and the raw
		// answer as the message, for example "fail".
		if (json == null || json.optInt("status") != 1) {
			if (loginListener != null) {
				loginListener.onFailed(1, result);
			}
			return;
		}
		AccountSession session = new AccountSession();
		session.setStatus(1);
		session.setUserName(json.optString("userName"));
		session.setIsBound(json.optInt("isBound"));
		session.setUserChan(chan.getName());
		session.setArea(json.optString("area"));
		session.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		// The user name is set before the listener runs, so requests made from onSuccess already
		// carry it.
		nowLoginUser = session.getUserName();
		bindStatus = session.getIsBound() == 1;
		// The channel id is saved so that autoLogin with loginType 4 can try the same channel next
		// time.
		PreferenceUtil.pubInt(context, "lastLoginChan", chan.getId());
		Log.d("SDK", "PopApi-login:" + session);
		if (loginListener != null) {
			loginListener.onSuccess(session);
		}
	}

	/**
	 * loginType 2 Google, 3 Facebook, 4 the channel used last, otherwise guest.
	 */
	public void autoLogin(Context context, int flag, int loginType, LoginListener loginListener) {
		if (loginType == 4) {
			// If the saved id is neither 2 nor 3, or none was saved, the guest login path runs.
			loginType = PreferenceUtil.getInt(context, "lastLoginChan");
		}
		if (loginType == 2) {
			GoogleLoginActivityApi.setLoginFlag(flag);
			GoogleLoginActivityApi.setLoginListener_(loginListener);
			context.startActivity(new Intent(context, GoogleLoginActivityApi.class));
		} else if (loginType == 3) {
			Facebook.login(context, 0, 0, loginListener, null);
		} else {
			initLogin(context, loginListener);
		}
	}

	/**
	 * plat 1 Facebook, 2 Google; type 0 logs that account in, type 1 binds it to the logged-in user
	 * and shows the outcome on UpdateFailActivity.
	 */
	public void otherLoginPlat(final Context context, String uid, final int plat, final int type,
			final LoginListener loginListener, final BindListener bindListener) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", uid);
		data.put("plat", plat);
		data.put("type", type);
		data.put("language", popLanguage);
		showProcess(context);
		post(context, "user/other", data, new HttpConnection.CallbackListener() {
			public void callBack(String result) {
				// Only type 0 is a login; any other type takes the bind path below.
				if (type == 0) {
					loginAnswer(context, result, plat == 1 ? AccountSession.USER_CHAN.FACEBOOK : AccountSession.USER_CHAN.GOOGLE, loginListener);
					return;
				}
				JSONObject json = answer(context, result);
				// The status is 0 when the answer is not JSON. Status 1 is success, and 2 gives
				// bindFailFlag "2"; any other value gives "1". For example, status 3 sets flag "1"
				// and calls onFailed(1, result).
				int status = json == null ? 0 : json.optInt("status");
				Bundle bundle = new Bundle();
				if (status == 1) {
					bindStatus = true;
				} else {
					bundle.putString("bindFailFlag", status == 2 ? "2" : "1");
				}
				// UpdateFailActivity opens for every bind outcome, even with no bindListener. On
				// success its bundle is empty.
				context.startActivity(new Intent(context, UpdateFailActivity.class).putExtras(bundle));
				if (bindListener == null) {
					return;
				}
				if (status == 1) {
					bindListener.onSuccess(plat);
				} else {
					bindListener.onFailed(status == 2 ? 2 : 1, result);
				}
			}
		});
	}

	public void initBind(Context context) {
		context.startActivity(new Intent(context, BindAccountActivity.class));
	}

	/**
	 * Stores the order, asks the server for an order id, then hands on by payId: 9 Google Play,
	 * 2 PayPal, 16 MOL.
	 */
	public void initPayOrder(final Context context, final int payId, final String cpOrderId, final String productId,
			final String price, String callbackUrl, String args, int flag, final String otherCurrency, final Float otherCurrencyPrice) {
		final String serverId = PreferenceUtil.getString(context, "userOnlineServerId");
		final String roleId = PreferenceUtil.getString(context, "userOnlineRoleId");
		String time = String.valueOf(System.currentTimeMillis());
		// The sign is an MD5 over the fields, with their keys in alphabetical order. The same time
		// string goes into both the stored row and the request.
		String sign = MD5AndSHAUtil.getMD5("cpOrderId=" + cpOrderId + "&game_account=" + nowLoginUser + "&game_id=" + gameId
				+ "&pay_id=" + payId + "&productId=" + productId + "&roleId=" + roleId + "&time=" + time);
		// The order is stored as its type 0 row before the request is sent. This is the row that
		// init reads the productId from when it re-reports.
		PayMakeUpUtil.insertInitAndPay(context, payId, gameId, serverId, nowLoginUser, productId, roleId, cpOrderId, time, sign, 0, "", "");
		Kochava.checkoutStart("CheckoutStart", productId, cpOrderId);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("payId", payId);
		data.put("serverId", serverId);
		data.put("roleId", roleId);
		data.put("productId", productId);
		data.put("cpOrderId", cpOrderId);
		data.put("price", price);
		data.put("callbackUrl", callbackUrl);
		data.put("args", args);
		data.put("flag", flag);
		data.put("otherCurrency", otherCurrency);
		data.put("otherCurrencyPrice", otherCurrencyPrice);
		data.put("time", time);
		data.put("sign", sign);
		showProcess(context);
		post(context, "order/create", data, new HttpConnection.CallbackListener() {
			public void callBack(String result) {
				JSONObject json = answer(context, result);
				// If the answer is not JSON, no payment channel is opened and the stored row keeps
				// an empty orderId.
				if (json == null) {
					return;
				}
				String orderId = json.optString("orderId");
				// The server's orderId is written into the init row before the payment channel
				// opens.
				PayMakeUpUtil.updateInitAndPay(context, cpOrderId, orderId, 0);
				// Any other payId stops after the orderId is stored.
				if (payId == 9) {
					GooglePayApi.payGameCoin((Activity) context, productId, "", orderId, cpOrderId);
				} else if (payId == 2) {
					PayPal.payGameCoin((Activity) context, cpOrderId, orderId, price, roleId);
				} else if (payId == 16) {
					// Float.parseFloat throws if price is not numeric.
					MolPay.showMolPay((Activity) context, orderId, cpOrderId, Float.parseFloat(price), roleId, otherCurrency, otherCurrencyPrice);
				}
			}
		});
	}

	/**
	 * Reports a payment. flag 0 stores the report first; the server's yes deletes the order's rows,
	 * "fail" leaves them for PayMakeUpUtil.payOrder to retry while their timeNum lasts.
	 */
	public void lorbevioPaySuccess(final Context context, final int payId, final String productId, final String paypalId,
			final String extra, final String sign, final float price, final String cpOrderId, final String orderId, int flag) {
		if (flag == 0) {
			// The report row is type 1, and paypalId and extra are stored joined together.
			// Re-reports pass flag 1 so the row is not inserted twice.
			PayMakeUpUtil.insertInitAndPay(context, payId, gameId, "", nowLoginUser, productId, "", cpOrderId,
					String.valueOf(System.currentTimeMillis()), sign, 1, paypalId + extra, orderId);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("payId", payId);
		data.put("productId", productId);
		data.put("paypalId", paypalId);
		data.put("extra", extra);
		data.put("sign", sign);
		data.put("price", price);
		data.put("cpOrderId", cpOrderId);
		data.put("orderId", orderId);
		post(context, "pay/report", data, new HttpConnection.CallbackListener() {
			public void callBack(String result) {
				// Only the exact text "fail" counts as a failure. Any other answer, including JSON
				// with an error status, deletes both rows below.
				if ("fail".equals(result)) {
					Map<String, String> pay = PayMakeUpUtil.queryInitAndPay(context, cpOrderId, 1);
					// A retry is only made while the stored row still has a positive timeNum.
					if (pay != null && Integer.parseInt(pay.get("timeNum")) > 0) {
						PayMakeUpUtil.payOrder(context, payId, orderId, paypalId, extra, sign, price, cpOrderId, productId);
					}
					return;
				}
				PayMakeUpUtil.deleteInitAndPay(context, cpOrderId, 0);
				PayMakeUpUtil.deleteInitAndPay(context, cpOrderId, 1);
				// Only Google Play purchases (payId 9) also send the extra and sign to Kochava.
				if (payId == 9) {
					Kochava.onGooglePlayPurchaseResult(price, extra, sign);
				}
				KochavaEventByGame.bwPrice(productId, String.valueOf(price));
			}
		});
	}

	private static String socailKey(String type) {
		// "1" maps to the invite key and "2" to the share key. Anything else, including "3", maps
		// to the like key.
		return "1".equals(type) ? "facebookInviteSocailGet" : "2".equals(type) ? "facebookShareSocailGet" : "facebookLikeSocailGet";
	}

	/**
	 * Reads whether the role has claimed the reward of type 1 invite, 2 share or 3 like.
	 */
	public void facebookSocailGet(final Context context, String serverId, final String type, String roleId) {
		socail(context, "socail/get", serverId, type, roleId);
	}

	/**
	 * Claims the reward of type 1 invite, 2 share or 3 like for the role.
	 */
	public void facebookSocailSuccess(final Context context, String serverId, final String type, String roleId) {
		socail(context, "socail/claim", serverId, type, roleId);
	}

	private void socail(final Context context, String uri, String serverId, final String type, String roleId) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("serverId", serverId);
		data.put("type", type);
		data.put("roleId", roleId);
		post(context, uri, data, new HttpConnection.CallbackListener() {
			public void callBack(String result) {
				JSONObject json = answer(context, result);
				if (json != null) {
					// Both the get and claim paths write the same key: true only when received is
					// 1, otherwise false.
					PreferenceUtil.pubBoolean(context, socailKey(type), json.optInt("received") == 1);
				}
			}
		});
	}

	/**
	 * Used for requests whose answer is only logged, with no dialog, toast or parsing.
	 */
	private static HttpConnection.CallbackListener logListener(final String uri) {
		return new HttpConnection.CallbackListener() {
			public void callBack(String result) {
				Log.d("SDK", "PopApi-" + uri + ":" + result);
			}
		};
	}

	public void intoTheAreaService(Context context, String serverId) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("serverId", serverId);
		post(context, "area/enter", data, logListener("area/enter"));
	}

	public void gameUserOnline(Context context, String serverId, String roleId) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("serverId", serverId);
		data.put("roleId", roleId);
		post(context, "user/online", data, logListener("user/online"));
	}

	/**
	 * Stores the customer service news and the Facebook settings the screens read.
	 */
	public void searchLorbevioNews(final Context context) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("language", popLanguage);
		post(context, "news", data, new HttpConnection.CallbackListener() {
			public void callBack(String result) {
				JSONObject json = answer(context, result);
				if (json == null) {
					return;
				}
				// The raw answer text is stored, not the parsed object.
				PreferenceUtil.pubString(context, "pop_cumstomer_service_news", result);
				JSONObject facebook = json.optJSONObject("facebook");
				if (facebook == null) {
					return;
				}
				for (Iterator<String> keys = facebook.keys(); keys.hasNext(); ) {
					String key = keys.next();
					Object value = facebook.opt(key);
					// Integers are stored as ints, and every other value is stored as text through
					// String.valueOf. For example, {"fbliketype":0} is stored as int 0, which is
					// what FacebookTabActivity reads.
					if (value instanceof Integer) {
						PreferenceUtil.pubInt(context, key, (Integer) value);
					} else {
						PreferenceUtil.pubString(context, key, String.valueOf(value));
					}
				}
			}
		});
	}

	/**
	 * Stores the FAQ articles.
	 */
	public static void searchfaq(final Context context) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("language", popLanguage);
		post(context, "faq", data, new HttpConnection.CallbackListener() {
			public void callBack(String result) {
				// This runs without a progress dialog; the answer is stored only when it parses as
				// JSON.
				if (answer(context, result) != null) {
					PreferenceUtil.pubString(context, "faq_cumstomer_service_articles", result);
				}
			}
		});
	}
}
