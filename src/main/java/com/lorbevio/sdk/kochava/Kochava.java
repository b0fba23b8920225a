package com.lorbevio.sdk.kochava;

import android.content.Context;
import android.util.Log;

import com.kochava.base.Tracker;

/**
 * Static wrapper around the Kochava Tracker. All state is static, so init must run before any
 * event is sent.
 */
public class Kochava {
    //currency
    private static String currency = "usd";
    //userId
    private static String userId;

    /**
     * config
     *
     * @param _context
     */
    public static void init(Context _context, String guid, String _currency) {
        // Every later event carries this currency. Until init runs it stays "usd".
        currency = _currency;
        Tracker.configure(new Tracker.Configuration(_context)
                .setAppGuid(guid)
                .setLogLevel(5)
        );
    }

    /***
     * set UserId or GameId
     *
     * @param _userId
     */
    public static void setUserId(String _userId) {
        Log.d("SDK", "Kochava-setUserId:" + _userId);
        userId = _userId;
    }


    /***
     * GP purchasement call back
     *
     * @param _price
     * @param _receipt
     * @param _signature
     */
    public static void onGooglePlayPurchaseResult(float _price, String _receipt, String _signature) {
        Log.d("SDK", "Kochava-onGooglePlayPurchaseResult");
        // Unlike purchase, this event sets no user id; only the receipt, signature, price and
        // currency go out.
        Tracker.sendEvent(new Tracker.Event(6)
                .setGooglePlayReceipt(_receipt, _signature)
                .setPrice(_price)
                .setCurrency(currency)
                .setName("in app purchase")
        );
    }


    public static void openDeug(boolean opendebug, boolean ip) {
        Tracker.setLogLevel(opendebug ? 5 : 0);
    }

    /***
     * checkoutStart
     *
     * @param _contentType ： EVENT_NAME_CHECKOUT_START（without space, underline…）
     * @param _contentId ： PRODUCT_ID（ex：VEGE）
     */
    public static void checkoutStart(String _contentType, String _contentId, String _name) {
        Log.d("SDK", "Kochava-checkoutStart");
        Tracker.sendEvent(new Tracker.Event(2)
                .setName(_contentType)
                .setUserId(userId)
                .setCurrency(currency)
                .setContentId(_contentId)
                .setContentType(_name)
        );
    }

    /***
     * @param _contentId： EVENT_NAME_PURCHASE.
     * @param _revenue：  total amounts
     * @param _orderId: keep the same type with checkoutStart
     */
    public static void purchase(String _contentId, float _revenue, String _orderId) {
        Log.d("SDK", "Kochava-purchase");
        Tracker.sendEvent(new Tracker.Event(6)
                .setName(_contentId)
                .setUserId(userId)
                .setCurrency(currency)
                .setPrice(_revenue)
                .setOrderId(_orderId)
        );
    }

    /**
     * @param _contentType  EVENT_NAME_REGISTRATION_COMPLETE.
     * @param _contentId method（“facebook”, “googleplus” etc.）
     */
    public static void registrationComplete(String _contentType, String _contentId) {
        Log.d("SDK", "Kochava-registrationComplete");
        Tracker.sendEvent(new Tracker.Event(8)
                .setName(_contentType)
                .setUserId(userId)
                .setRegistrationMethod(_contentId)
        );
    }

    /**
     * @param _contentId	EVENT_NAME_VIEW.
     */
    public static void view(String _contentId) {
        Log.d("SDK", "Kochava-view()");
        Tracker.sendEvent(new Tracker.Event(11)
                .setName(_contentId)
                .setUserId(userId)
        );
    }

    /**
     * @param _contentId	custom event, such as UI related or server returned value．(without space, underline…)
     */
    public static void CustomEvents(String _contentId, String value) {
        Log.d("SDK", "Kochava-CustomEvents:" + _contentId);

        // The same string is both the event name and the custom key; value becomes that key's
        // value.
        Tracker.sendEvent(new Tracker.Event(_contentId).addCustom(_contentId, value).setName(_contentId));
    }
}
