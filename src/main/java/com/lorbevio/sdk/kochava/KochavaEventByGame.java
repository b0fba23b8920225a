/*
 * Sends one analytics custom event per purchase. Four known product ids map to fixed event names,
 * each with an empty value, through Kochava.CustomEvents.
 */
package com.lorbevio.sdk.kochava;

public class KochavaEventByGame {
    public static void bwPrice(String _productId, String _callbackToGame) {

        if ("com.bladewings.lorbevio.01".equals(_productId)) {//半年卡
            Kochava.CustomEvents("Halfyearcard", "");
        } else if ("com.bladewings.lorbevio.02".equals(_productId)) {//季卡
            Kochava.CustomEvents("Quartercard", "");
        } else if ("com.bladewings.lorbevio.03".equals(_productId)) {//月卡
            Kochava.CustomEvents("Monthlycard", "");
        } else if ("com.bladewings.lorbevio.05".equals(_productId)) {//成长基金
            Kochava.CustomEvents("INFund", "");
        } else {
            // Any other id, including null, uses the name the game passed in instead.
            Kochava.CustomEvents(_callbackToGame, "");
        }
    }

}
