/*
 * Shows a message as a short toast in the given context.
 */
package com.lorbevio.sdk.ui;

import android.content.Context;
import android.widget.Toast;

public class UiUtil {
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
