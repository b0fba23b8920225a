// Stand-in for the MOL payment SDK's com.mol.payment.MOLPayment (not served here): a billing service, so every payment answers not paid ("A40001") unless a test calls setTestResult.
package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class MOLPayment {
	public static String secretKey, applicationCode;
	public static Bundle lastBundle;
	private static String testResult;

	public MOLPayment(Context context, String secretKey, String applicationCode) {
		MOLPayment.secretKey = secretKey;
		MOLPayment.applicationCode = applicationCode;
	}

	/** Tests only: the result code the next payments answer, e.g. "A10000" (paid); null for not paid. */
	public static void setTestResult(String result) { testResult = result; }

	public void pay(Activity activity, Bundle bundle, PaymentListener listener) {
		lastBundle = bundle;
		Log.d("SDK", "MOLPayment-pay:" + bundle);
		Bundle b = new Bundle();
		b.putLong("amount", bundle.getLong("amount"));
		b.putString("currencyCode", bundle.getString("currencyCode"));
		b.putString("customerId", bundle.getString("customerId"));
		b.putString("referenceId", bundle.getString("referenceId"));
		b.putString("paymentId", "MOL-" + bundle.getString("referenceId"));
		b.putString("result", testResult != null ? testResult : "A40001");
		b.putString("resultInfo", testResult != null ? "test result" : "not paid (stand-in)");
		listener.onBack(0, b);
	}
}
