/*
 * Runs a PayPal payment through static state in three steps: onBuyPressed picks the sandbox or
 * production environment and client id from PopApi.isTestflag() and stores amount, currency,
 * description and packageId; payGameCoin starts PayPalService and launches PaymentActivity with
 * those values; onActivityResult, called with that activity's result, stops the service and
 * reports an approved payment to PopApi. Two int flags armed by payGameCoin make destroy and the
 * result handling act only once per launch. All fields are static, so only one payment can be
 * tracked at a time.
 */
package com.lorbevio.sdk.paypal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.lorbevio.sdk.NoticeBindActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPal {

    /**
     * - Set to PayPalConfiguration.ENVIRONMENT_PRODUCTION to move real money.
     * - Set to PayPalConfiguration.ENVIRONMENT_SANDBOX to use your test
     * credentials from https://developer.paypal.com
     * - Set to PayPalConfiguration.ENVIRONMENT_NO_NETWORK to kick the tires
     * without communicating to PayPal's servers.
     */
    private static String configEnvironment = PayPalConfiguration.ENVIRONMENT_NO_NETWORK;

    // note that these credentials will differ between live & sandbox
    // environments.
    private static String configClientId = "credentials from developer.paypal.com";

    /**
     * Set by onBuyPressed; onActivityResult parses it with Float.parseFloat on approval, so it
     * must hold a numeric string such as "4.99" by then.
     */
    private static String amount = "";
    private static String currency;
    private static String description;
    private static String packageId = "";
    private static String orderId;
    private static String cpOrderId;
    private static boolean paypalFlag = false;
    /**
     * The Activity passed to payGameCoin, reused by destroy and onActivityResult to stop the
     * service, show toasts and start activities.
     */
    private static Activity activity;
    private static PayPalConfiguration config;
    /**
     * Both flags are 1 only between payGameCoin and the callback that clears them, so repeated
     * calls to destroy or onActivityResult do nothing once a launch has been handled.
     */
    private static int onActivityResultFlag;
    private static int ondestroyFlag;

    public PayPal() {

    }

    /**
     * Stops PayPalService only if payGameCoin started it and it has not been stopped since;
     * calling this before any payment or twice in a row has no effect.
     */
    public static void destroy() {

        Log.d("SDK", "PayPalActivity--destroy");

        if (ondestroyFlag == 1) {
            // Stop service when done
            activity.stopService(new Intent(activity, PayPalService.class));
            ondestroyFlag = 0;
        }
    }

    public static boolean isPaypalFlag() {
        return paypalFlag;
    }

    /**
     * Whether a result is handled depends only on onActivityResultFlag; requestCode is logged but
     * not compared.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("SDK", "PayPalActivity--onActivityResult-requestCode:" + requestCode + "---resultCode:" + resultCode
                + " data:" + data);

        // The service is stopped first, whatever the result code or flag state.
        destroy();

        if (onActivityResultFlag == 1) {

            if (resultCode == Activity.RESULT_OK) {

                FacebookLog.showInitiatedCheckout(packageId, "1");
                Log.d("SDK", "PayPalActivity-onActivityResult-Activity.RESULT_OK");
                // On RESULT_OK, data must be non-null here, because getParcelableExtra is called
                // on it directly.
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                Log.d("SDK", "PayPalActivity-onActivityResult-confirm:" + confirm);
                if (confirm != null) {
                    Log.d("SDK", "PayPalActivity-onActivityResult-confirm:" + confirm);
                    try {
                        Log.i("SDK", "PayPalActivity-onActivityResult1:" + confirm.toJSONObject().toString(4));

                        Log.i("SDK", "PayPalActivity-onActivityResult2:"
                                + confirm.getPayment().toJSONObject().toString(4));

                        // The confirmation JSON is re-parsed from its text, and its "response"
                        // member is read back as JSON text and parsed again to reach state and id.
                        JSONObject resul = new JSONObject(confirm.toJSONObject().toString(4));

                        String response = resul.optString("response");
                        Log.d("SDK", "PayPal-response:" + response);

                        // If "response" is missing, optString returns "", and parsing "" throws
                        // JSONException, which goes to the catch below and shows the failure
                        // toast.
                        JSONObject res = new JSONObject(response);
                        String state = res.optString("state");
                        Log.d("SDK", "PayPal-state:" + state);

                        // A confirmation in any other state is ignored without a toast or report.
                        if ("approved".equals(state)) {

                            String payId = res.optString("id");
                            Log.d("SDK", "PayPal-payId:" + payId);
                            // The payment id, the stored amount and the order ids recorded by
                            // payGameCoin are passed to PopApi; a non-numeric amount makes
                            // Float.parseFloat throw NumberFormatException, which this catch does
                            // not handle.
                            PopApi.sharedInstance().lorbevioPaySuccess(activity, 2, packageId, payId, "", "",
                                    Float.parseFloat(amount), cpOrderId, orderId, 0);
                            UiUtil.showToast(activity, FontAndLangSetUtil.errorNetWork(4, true));

                            // After a successful payment, NoticeBindActivity is opened when PopApi
                            // reports the account as not bound.
                            if (!PopApi.sharedInstance().isBindStatus()) {
                                Intent i = new Intent(activity, NoticeBindActivity.class);
                                activity.startActivity(i);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("SDK",
                                "PayPalActivity-onActivityResult:" + "an extremely unlikely failure occurred: ",
                                e);
                        UiUtil.showToast(activity, FontAndLangSetUtil.errorNetWork(5, false));
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancel and invalid-extras results both log the same pair of FacebookLog events;
                // only the invalid-extras result also shows the failure toast.
                Log.i("SDK", "PayPalActivity-onActivityResult:" + "The user canceled.");
                FacebookLog.showInitiatedCheckout(amount, "0");
                FacebookLog.showPurchased(String.valueOf(packageId), amount, "0", "1");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("SDK",
                        "PayPalActivity-onActivityResult:"
                                + "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                FacebookLog.showInitiatedCheckout(amount, "0");
                FacebookLog.showPurchased(String.valueOf(packageId), amount, "0", "1");
                UiUtil.showToast(activity, FontAndLangSetUtil.errorNetWork(5, false));
            }
            // Cleared only inside the armed branch, so later results are ignored until payGameCoin
            // arms it again.
            onActivityResultFlag = 0;
        }

    }

    /**
     * Holds the chosen environment, client id and order values in static fields for payGameCoin;
     * it does not start PayPal itself, but passes price, amount and the ids on to
     * PopApi.initPayOrder.
     */
    public static void onBuyPressed(Activity activity, String configPaypalCliendIdTest, String configPaypalCliendId,
                                    int configPaypalType, String price, String roleId, final String amount, String currency, final String description,
                                    String productId, String packageId) {

        // The test flag chooses both environment and client id, so the two ids passed in must
        // belong to the matching PayPal environment.
        if (PopApi.isTestflag()) {
            configEnvironment = PayPalConfiguration.ENVIRONMENT_SANDBOX;
            configClientId = configPaypalCliendIdTest;
        } else {
            configEnvironment = PayPalConfiguration.ENVIRONMENT_PRODUCTION;
            configClientId = configPaypalCliendId;
        }

        PayPal.amount = amount;
        PayPal.currency = currency;
        PayPal.description = description;
        PayPal.packageId = packageId;
        PopApi.sharedInstance().initPayOrder(activity, 2, price, packageId, amount, productId, roleId, 0, "", 0f);

    }

    /**
     * Reads configEnvironment, configClientId, currency and description left by onBuyPressed, so
     * that method must run first or the defaults are used.
     */
    public static void payGameCoin(Activity activityPram, final String cpOrderId, final String orderId, String price,
                                   String roleId) {
        paypalFlag = true;
        activity = activityPram;
        Log.d("SDK", "PayPalActivity--init-initConfigEnvironment:" + configEnvironment + "---initConfigClientId:"
                + configClientId + "---packageId:" + packageId + "----roleId:" + roleId);

        // The same config goes to both the service and the payment activity.
        config = new PayPalConfiguration().environment(configEnvironment).clientId(configClientId);

        // Start the PayPalService
        Intent intent = new Intent(activity, PayPalService.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        activity.startService(intent);

        Log.d("SDK", "PayPalActivity--onBuyPressed-price:" + price + "-----currency:" + currency + "-----description:"
                + description);
        // price must be a plain decimal string for BigDecimal, e.g. "4.99"; otherwise
        // NumberFormatException is thrown after the service has started and before PaymentActivity
        // opens.
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(price), currency, description, "sale");
        Intent intentpayment = new Intent(activity, PaymentActivity.class);
        // send the same configuration for restart resiliency
        intentpayment.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

        intentpayment.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

        // Request code 0 is used; the result comes back later through onActivityResult, which
        // reads the ids and flags set below.
        activity.startActivityForResult(intentpayment, 0);
        PayPal.orderId = orderId;
        PayPal.cpOrderId = cpOrderId;
        onActivityResultFlag = 1;
        ondestroyFlag = 1;
    }

    /**
     * paypalFlag is set true by payGameCoin and cleared only through this setter.
     */
    public static void setPaypalFlag(boolean paypalFlag) {
        PayPal.paypalFlag = paypalFlag;
    }

}
