// Stand-in for the MOL payment SDK's com.mol.payment.PaymentListener (not served here).
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
	void onBack(int requestCode, Bundle result);
}
