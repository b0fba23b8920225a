/*
 * Static helper that turns game events (level reached, app activation, checkout started, purchase,
 * registration, achievement, store opened) into Facebook app events through one shared
 * AppEventsLogger. init must run with an Activity before any show method sends anything, because
 * each show method returns silently while the logger is null. initParams stores the currency
 * values that the checkout and purchase events read when they are sent. onPause and onResume
 * forward the activity lifecycle to the SDK, and they do so even when init was never called.
 */
package com.lorbevio.sdk.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

public class FacebookLog {

	/**
	 * Stays null until init runs, and every event method checks it before logging.
	 */
	private static AppEventsLogger logger;
	private static String currencyType;
	private static String gameCurrencyName;

	public static void init(Activity activity) {
		logger = AppEventsLogger.newLogger(activity);
	}

	/**
	 * 设置订单参数
	 *
	 * @param  gameCurrencyName 游戏币名称
	 * 		   currencyType     货币币种
	 */
	public static void initParams(String gameCurrencyName, String currencyType) {
		// The values are read each time an event is sent, so a later call changes only the events
		// that follow it; until this runs, both are null and are put into the bundles as null.
		FacebookLog.gameCurrencyName = gameCurrencyName;
		FacebookLog.currencyType = currencyType;
	}

	public static void onPause(Activity cocos2dxActivity) {
		AppEventsLogger.deactivateApp(cocos2dxActivity);
	}

	public static void onResume(Activity cocos2dxActivity) {
		AppEventsLogger.activateApp(cocos2dxActivity);
	}

	/**
	 * 开启用户等级
	 *
	 * @param  level 用户等级
	 */
	public static void showAchievedLevel(final String level) {
		if(logger == null)
			return;
		Log.d("SDK","showAchievedLevel-Fackebook-level:"+level);
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_LEVEL,
				level);
		logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,
				params);
	}
	
	/**
	 * 激活应用
	 */
	public static void showActivatedApp() {
		if(logger == null)
			return;
		Log.d("SDK","showActivatedApp");
		logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
	}
	
	
	
	/**
	 * 点击购买按钮
	 *
	 * @param  productId 产品Id
	 * 		   paymentInfoAvailable     支付信息是否可用
	 */
	public static void showInitiatedCheckout(final String productId,
			final String paymentInfoAvailable) {
		if(logger == null)
			return;
		Log.d("SDK","showInitiatedCheckout-Fackebook");
		Bundle params = new Bundle();
		// Each checkout counts as one item: the game currency name is the content type and
		// productId is the content id.
		params.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS,"1");
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, gameCurrencyName);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyType);
		params.putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvailable);
		logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, params);
	}
	

	/**
	 * 媒体购买成功统计
	 *
	 * @param  orderId 订单Id
	 * 		   revenue     收益
	 * 		   tag      状态  True False
	 */
	public static void showPurchased(final String orderId, final String revenue,
			final String tag,final String purchased) {
		if(logger == null)
			return;
		Log.d("SDK","showPurchased-facebook"+"-amount:"+orderId+"   price:"+revenue+"  flag:"+tag + " googleFlag:"+purchased);
		// The purchase event is sent only when tag is exactly "1". revenue is parsed as a double,
		// for example "4.99" gives 4.99. A null or non-numeric revenue throws here, and then
		// neither later event in this method is sent.
		if("1".equals(tag)){
			Log.d("SDK","showPurchased-facebook-1");
			Bundle params = new Bundle();
			params.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS,"1");
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, orderId);
			params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyType);
			logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, Double.parseDouble(revenue), params);
		}
		// This event is independent of tag and fires only when purchased equals "google". It uses
		// a raw event-name string and carries no currency or amount.
		if("google".equals(purchased)){
			Log.d("SDK","showPurchased-facebook-google");
			Bundle params = new Bundle();
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, orderId);
			logger.logEvent("fb_mobile_spent_credits",params);	
		}
		// This event is sent on every call that gets this far, whatever the branches above did,
		// and it records tag as the success value (for example "0" for a failed order).
		Bundle bundle = new Bundle();
		bundle.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, tag);
		logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, bundle);
	}
	

	
	/**
	 * 注册用户
	 *
	 * @param  method 动词短语 facebook/google/sina/qq/twitter/tencent/email
	 */
	public static void showRegistration(final String method) {
		if(logger == null)
			return;
		Log.d("SDK","showRegistration-method:"+method);
		Bundle bundle = new Bundle();
	    bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
	    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
	}
	
	/** 
     * 成就入口打开
     *
     * @param   description 成就名称或描述
     */
	public static void showUnlockedAchievement(final String description) {
		if(logger == null)
			return;
		Log.d("SDK","showUnlockedAchievement-method:"+description);
		Bundle bundle = new Bundle();
	    bundle.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
		logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, bundle);    
	} 
	
	/**
	 * 进入商城
	 */
	public static void showViewedContent() {
		if(logger == null)
			return;
		Log.d("SDK","showViewedContent-Fackebook");
		// The store-view event is sent with an empty bundle, so it carries no parameters.
		Bundle bundle = new Bundle();	
	    logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, bundle);
	}
	
}
