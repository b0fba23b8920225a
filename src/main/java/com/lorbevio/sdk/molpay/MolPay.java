/*
 * Runs a MOLPayment purchase in two steps. onBuyPressed chooses test or live credentials from
 * PopApi.isTestflag and stores them in static fields with the currency, description and product
 * id. It then asks PopApi.initPayOrder to create the order. showMolPay reads those statics to
 * build the payment request on the UI thread, so it relies on onBuyPressed having run first. A
 * later onBuyPressed overwrites the values of a purchase still waiting. A successful payment
 * callback logs the purchase to Facebook and Kochava and shows a toast. If the account is unbound,
 * it also opens the bind screen.
 */
package com.lorbevio.sdk.molpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.lorbevio.sdk.NoticeBindActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

import java.math.BigDecimal;

public class MolPay {

    /**
     * These fields are null until onBuyPressed runs. After that they hold the values of the most
     * recent purchase.
     */
    private static String secret_key;
    private static String application_code;
    private static String description;
    private static String currencyCode;
    private static String productId;

    public static void onBuyPressed(Activity activity,String tsecret_key, String tapplication_code,
                                    String lsecret_key, String lapplication_code,
                                    String orderId, String cpOrderId,
                                    String cpPrice, String cpCurrencyCode, String cpDescription,
                                    String roleId, String product_id,
                                    String currency, Float otherCurrencyPrice) {

        Log.d("SDK", "MolPay-onBuyPressed-price:" + cpPrice + "-----productId:" + product_id + "-----roleId:" + roleId);

        if (PopApi.isTestflag()){
            secret_key = tsecret_key;
            application_code = tapplication_code;
        }else{
            secret_key = lsecret_key;
            application_code = lapplication_code;
        }
        currencyCode = cpCurrencyCode;
        description = cpDescription;
        productId = product_id;

        PopApi.sharedInstance().initPayOrder(activity,
                16,//molpay
                orderId,
                product_id,
                cpPrice,
                roleId,
                cpOrderId,
                0,
                currency,
                otherCurrencyPrice);
    }

    public static void showMolPay(final Activity _context, final String orderId, final String cpOrderId, final Float productPrice, String roleId, final String otherCurrency, final Float otherCurrrencyPrice) {

        _context.runOnUiThread(new Runnable() {
            public void run() {
                // Uses the credentials chosen by the most recent onBuyPressed.
                MOLPayment applicationRef = new MOLPayment(_context, secret_key, application_code);
                // bundle contains required parameters for initiating payment
                Bundle bundle = new Bundle();
                bundle.putString("referenceId", orderId); // The reference/transaction id for the payment transaction
                BigDecimal bigDecimalValue;

                // A null or empty otherCurrency charges productPrice in the currency stored by
                // onBuyPressed. Otherwise the alternate price and currency are used. Going through
                // Float.toString keeps the decimal as printed: 4.99f becomes 4.99, not the float's
                // longer binary value.
                if(otherCurrency == null || "".equals(otherCurrency)) {
                    bigDecimalValue = new BigDecimal(Float.toString(productPrice)); // Transaction Amount
                    bundle.putString("currencyCode", currencyCode);
                }else{
                    bigDecimalValue = new BigDecimal(Float.toString(otherCurrrencyPrice)); // Transaction Amount
                    bundle.putString("currencyCode", otherCurrency);
                }

                // Converts to minor units and truncates. For example, 4.99 × 100 = 499.00 gives
                // 499. 1.005 × 100 = 100.5 gives 100, so any fraction of a minor unit is dropped.
                long amount = (int)bigDecimalValue.multiply(new BigDecimal(Float.toString(100f))).floatValue();
                bundle.putLong("amount", amount);

                bundle.putString("customerId", PopApi.getNowLoginUser()); // Customer Passport Id or Id

                // Puts the order id into the text shown to the payer, for example
                // "Gems(Ref.ID:123)".
                bundle.putString("description", description + "(Ref.ID:" + orderId +")");

                try {

                    // An exception while starting the payment is logged and shown as a failed request.
                    applicationRef.pay(_context, bundle, new PaymentListener() {
                        @Override
                        public void onBack(int arg0, Bundle b) {

                            // Bundle.getLong returns 0 when the key is missing, so iamount is
                            // never null.
                            Long iamount = b.getLong("amount");
                            String iNarrative = b.getString("result");
                            String iCurrency = b.getString("currencyCode");
                            String iCustomerId = b.getString("customerId");
                            String ipaymentId = b.getString("paymentId");
                            String ireferenceId = b.getString("referenceId");
                            String iRes = b.getString("resultInfo");//response failure
                            Log.d("SDK", "mol-amount:" + iamount + "---result:" + iNarrative + "-----currencyCode:" + iCurrency + "-----customerId:" + iCustomerId + "------paymentId:" + ipaymentId + "-----referenceId:" + ireferenceId + "-----resultInfo:" + iRes);

                            // Only a result equal to this code takes the success path. Any other
                            // result, including one with failure details in resultInfo, is just
                            // logged.
                            if ("A10000".equals(iNarrative)) {
                                Log.d("SDK", "MOLPAY-SUCCESS");
                                // The original productPrice is reported here and below, even when
                                // the charge used the other currency.
                                FacebookLog.showPurchased(productId, String.valueOf(productPrice), "1", "molpay");
                                Log.d("SDK", "mol KOCHAVA");
                                // The game's order id, not the payment reference id, is the order
                                // id sent to Kochava.
                                Kochava.purchase("molpay purchase", productPrice, cpOrderId);

                                UiUtil.showToast(_context, FontAndLangSetUtil.errorNetWork(4, true));
                                // The bind screen opens only when PopApi reports that the account
                                // is not bound yet.
                                if (!PopApi.sharedInstance().isBindStatus()) {
                                    Intent intent = new Intent(_context, NoticeBindActivity.class);
                                    _context.startActivity(intent);
                                }

                                // Only for game id 2134, an extra custom event is named after the
                                // price string, for example "4.99".
                                if (2134 == PopApi.getGameId()) {
                                    Kochava.CustomEvents(String.valueOf(productPrice),"");
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    Log.d("SDK", "onShowMolPay-Exception:", e);
                    UiUtil.showToast(_context, FontAndLangSetUtil.errorNetWork(5, true));
                }
            }
        });
    }
}
