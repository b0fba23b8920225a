package com.paypal.android.sdk.payments;

/** The confirmation PaymentActivity returns for an approved payment with the given PayPal id. */
public class ApprovedConfirmation {
	public static PaymentConfirmation of(PayPalPayment payment, String payPalId) {
		return new PaymentConfirmation("sandbox", payment, new ProofOfPayment("approved", payPalId, "2024-01-01T00:00:00Z", "sale", null));
	}
}
