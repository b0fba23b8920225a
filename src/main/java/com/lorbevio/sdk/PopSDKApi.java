package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.lorbevio.sdk.aihelp.AIHelp;
import com.lorbevio.sdk.customservice.CustomServiceActivity;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.facebook.activity.FacebookTabActivity;
import com.lorbevio.sdk.google.GoogleLoginActivityApi;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.google.GooglePayListener;
import com.lorbevio.sdk.gpush.Gpush;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.webversionpayment.WebVersionPayActivity;

import java.util.ArrayList;

/**
 * Static entry points for the game. Each method forwards to the login, payment, social, push or
 * analytics module.
 */
public class PopSDKApi {
	
	//google获取的值
	private static ArrayList<String> googleSkuDetailList = null;
	
	/**
	 * Returns null until setGoogleSkuDetailList has been called.
	 */
	public static ArrayList<String> getGoogleSkuDetailList() {
		return googleSkuDetailList;
	}

	public static void setGoogleSkuDetailList(ArrayList<String> googleSkuDetailList) {
		PopSDKApi.googleSkuDetailList = googleSkuDetailList;
	}

	public static void setCloseListener(CloseListener closeListener) {
		PopApi.setCloseListener(closeListener);
	}
		
	/**
	 * start every sdk
	 * @param activity
	 * @param devGameId
	 * @param testFlag
	 * @param language 
	 * @param googleKey
	 * @param googleSkuSet
	 * @param gpListener
	 */
	public static void sdkInit(Context activity, String devGameId, int testFlag, String language, String googleKey, String[] googleSkuSet, String sdkFontName, String kochavaID, String analysisKey, String fbAppPack, int gameSensor, String aihelpAppId, String aihelpAppDomain, String aihelpAppKey, GooglePayListener gpListener) {
		//save gamesensor
		PreferenceUtil.pubInt(activity, "gamesensor", gameSensor);
		
		//start initSDK
		Log.d("SDK", "popapi initSDK");
		// `activity` must really be an Activity, because AIHelp.init casts it further down. The
		// font name stored here is later read by NoticeBindActivity, so this call has to come
		// before that popup can be shown.
		PopApi.sharedInstance().init(activity, devGameId,testFlag,language);
		
		//google init data
		GooglePayApi.init(activity,"com.android.vending", googleKey, googleSkuSet, gpListener);
		//set font
		FontAndLangSetUtil.setFont(sdkFontName);
		//google login init
		GoogleLoginActivityApi.init(activity);
		
		//init for Gpush
		Gpush.init(activity);
		
		//init for kochava
		Kochava.init(activity, kochavaID, analysisKey);
		//init for facebook
		Facebook.init(activity, devGameId);
		//init for facebook analysis
		FacebookLog.initParams(fbAppPack, analysisKey);
		
		//init for aihelp
		AIHelp.init((Activity) activity,aihelpAppId,aihelpAppKey,aihelpAppDomain);
		
		//set aihelp language
		if ("".equals(language)) {
			// An empty language falls back to "en". A null language is not caught and is passed on
			// as is.
			ELvaChatServiceSdk.setSDKLanguage("en");
		} else {
			ELvaChatServiceSdk.setSDKLanguage(language);
		}
		
		//start app_open notice
		// Each event goes to Kochava only when isNotice returns true for its preference key.
		if (PopApi.sharedInstance().isNotice(activity, "AppOpenlastNotice", false)) {
			Log.d("SDK", "App_Open");
			Kochava.CustomEvents("App_Open", "");
		}
		
		//start openThrice notice
		if (PopApi.sharedInstance().isNotice(activity, "openThreeTimesNotice", true)) {
			Log.d("SDK", "Three_Times_App_Open");
			Kochava.CustomEvents("Three_Times_App_Open", "");
		}
	}
	
	/**
	 * login from unity
	 * @param activity
	 * @param loginType 1:init login; otherwise auto login
	 * @param loginListener
	 */
	public static void sdkLogin(Context activity, int loginType, PopApi.LoginListener loginListener){
		// Only 1 selects initLogin. Every other value goes to autoLogin as its third argument,
		// with 1 as the second.
		if (loginType == 1) {
			//direct login
			PopApi.sharedInstance().initLogin(activity, loginListener);
		} else {
			//user operation login
			PopApi.sharedInstance().autoLogin(activity, 1,loginType, loginListener);
		}
	}
	
	/**
	 * chat from unity
	 * 
	 * @param activity
	 */
	public static void sdkOpenSDKKefu(Activity activity){
        CustomServiceActivity.openKefu(activity);
	}
	
	/**
	 * call webversion payment
	 * 
	 * @param context
	 * @param ServerId
	 * @param roldeId
	 * @param productId
	 * @param payId
	 */
	public static void sdkWebPay(Context context, String ServerId,  String roldeId, String productId, String payId){
		// The bundle keys must match what WebVersionPayActivity reads. No FLAG_ACTIVITY_NEW_TASK
		// is added, so starting from a non-Activity context fails; pass an Activity.
		Intent intent=new Intent(context,WebVersionPayActivity.class);
		Bundle b=new Bundle();
		// 传递 payId 字段
		b.putString("payId", payId);
		b.putString("serverId", ServerId);
		b.putString("roleId", roldeId);
		b.putString("productId", productId);
		intent.putExtras(b);
		context.startActivity(intent);
	}
	/**
	 * openSDKSocail
	 * @param activity
	 * @param socailPage
	 */
	public static void sdkOpenSDKSocail(Activity activity, int socailPage){
		// Pages 1 and 4 open the same Facebook tab screen, and page 4 first stores -1 under
		// "fbsharetype". Page 2 opens customer service and page 3 shares directly. Any other value
		// does nothing.
		if (socailPage == 1) {
			//open facebook tab page
			activity.startActivity(new Intent(activity, FacebookTabActivity.class));
		} else if (socailPage == 2) {
			//open custom service page
			activity.startActivity(new Intent(activity, CustomServiceActivity.class));
		}else if (socailPage == 3) {
			//for facebook share 
			Facebook.init(activity, PopApi.getFbAppPack());
			//for facebook share get reward
			boolean sharedSocailGetFlag=PreferenceUtil.getBoolean(activity, "facebookShareSocailGet");
			Log.d("SDK", "sdkOpenSDKSocail-3-facebookShareSocailGet:" + sharedSocailGetFlag);
			// The share dialog is shown only while the "facebookShareSocailGet" flag is not set.
			if (!sharedSocailGetFlag) {
				String faceBookshareUrl=PreferenceUtil.getString(activity, "fbRelativeShareurl");
				Log.d("SDK", "sdkOpenSDKSocail-3-show:" + faceBookshareUrl);
				//fb socail share
				Facebook.fbShare(activity, faceBookshareUrl, null);
			}
		} else if (socailPage == 4) {
			PreferenceUtil.pubInt(activity, "fbsharetype", -1);
			activity.startActivity(new Intent(activity, FacebookTabActivity.class));	
		} 
	}
	/**
	 * openSDKGoogle for afterpay
	 */
	public static void sdkGooglePay(Context activity,String currency, String price, String Productname, String serverId, String playerId){
		GooglePayApi.showGameCoin(activity, Productname, price, "", "", "");
	}
	
	/**
	 * openSDKBindAccount for bind account
	 */
	public static void sdkBindAccount(Context context, BindListener bindListener){
		// The listener is registered before initBind, so it is already in place when the bind flow
		// reports back.
		BindAccountActivity.setBindListener(bindListener);
		PopApi.sharedInstance().initBind(context);
	}
	
	/**
	 * sdkBindAccountListener for bind account
	 */
	public static void sdkBindAccountListener(BindListener bindListener){
		BindAccountActivity.setBindListener(bindListener);
	}
	/**
	 * set test environment and kochava debug
	 */
	public static void sdkEnvironment(boolean environmentFlag){
		Log.d("SDK", "popapi sdkEnvironment:" + environmentFlag);
		PopApi.setTestflag(environmentFlag);
		// One flag drives the test environment and both Kochava debug switches.
		Kochava.openDeug(environmentFlag, environmentFlag);
	}
	/**
	 * analysis logic
	 */
	public static void sdkDataAnalysisLevelComplete(String levelNum){
		//kochava
        Kochava.CustomEvents("level " + levelNum, "");
      
      //facebook record
      FacebookLog.showAchievedLevel(levelNum);
	}
	/**
	 * analysis logic
	 */
	public static void sdkDataAnalysisCustomEvents(String purchase, String content){
		//kochava
        Kochava.CustomEvents(purchase, content);
	}
	/**
	 * analysis logic
	 */
	public static void sdkDataAnalysisView(String content){
		//kochava
         Kochava.view(content);
        
      //facebook record
      FacebookLog.showViewedContent();
	}
	/**
	 * analysis logic
	 */
	public static void sdkGetServerAndRoleIdInit(Context context, String ServerId, String roleId, String facebookId){
		Facebook.facebookSocailInit(context,ServerId, roleId, facebookId);
		
		//facebook record
		FacebookLog.showRegistration("createcharacter");
      
      //kochava
        Kochava.registrationComplete(facebookId, "createcharacter");
	}
	/**
	 * release payment and local push
	 */
	public static void onDestroy(){
		// Meant to be called from the host activity's onDestroy. It releases PayPal and Google
		// billing and cancels both local push alarms.
		PayPal.destroy();
		GooglePayApi.onDestroy();
		//LocalPush -- cancel localpush notice before exit
        LocalPush.cancelAlarm();
	}	
	/**
	 * analysis logic
	 */
	public static void onResume(Activity activity){
		//facebook record
		FacebookLog.onResume(activity);
	}
	
	/**
	 * analysis logic
	 */
	public static void onPause(Activity activity){
		//facebook record
		FacebookLog.onPause(activity);
	}
	
	/**
	 * PayPal Pay 
	 */
	public static void sdkPayPalPay(Context context,  String playerId, String serverId, String productId, String payId, String currency, String cancelUrl, String returnUrl, String productName, String total_amount){
		// `context` must be an Activity; otherwise the cast throws ClassCastException.
		PayPal.onBuyPressed((Activity)context,context.getString(R.string.paypal_client_id_sandbox), context.getString(R.string.paypal_client_id), 0,total_amount, playerId,total_amount, currency, productName, productId, payId);
	}
	
	/**
	 * activity result callback
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d("SDK", "onActivityResult..>" + requestCode +"," + resultCode + "," + data);
		Log.d("SDK", "GooglePayApi.getIabHelper():" + GooglePayApi.isGooglePayFlag());
		Log.d("SDK", "PayPal.isPaypalFlag():" + PayPal.isPaypalFlag());
		
		//facebook login callback function
        Facebook.onActivityResult(requestCode, resultCode, data);
        //paypal callback function
		if (PayPal.isPaypalFlag()) {
			// Facebook always receives the result. PayPal receives it only while its flag is set.
			PayPal.onActivityResult(requestCode, resultCode, data);
		}	
		if (GooglePayApi.isGooglePayFlag()) {
			GooglePayApi.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * facebook share
	 * @param activity
	 * @param faceBookshareUrl
	 */
	public static void sdkFacebookShare(Activity activity,String faceBookshareUrl){
		//for facebook share 
		Facebook.init(activity, PopApi.getFbAppPack());
		//facebook share logic
		Facebook.fbShare(activity, faceBookshareUrl, null);
	}
	
	/**
	 * call MolPay SDK
	 * 
	 * @param context
	 * @param merchantId
	 * @param verifykey
	 * @param orderId
	 * @param orderDesc
	 * @param amount
	 */
	public static void sdkMOLPay(Context context, String merchantId, String verifykey, String orderId, String orderDesc, String currencyCode, 
			                       String returnUrl, String notifyUrl, String name, String email, String phoneNumber, String bankId, String extraData, String amount ) {
		//call SDK
		MolPay.onBuyPressed((Activity) context, verifykey, merchantId, verifykey, merchantId, orderId, "",
					amount, currencyCode, orderDesc, "", "", "", 0f);
	}
}
