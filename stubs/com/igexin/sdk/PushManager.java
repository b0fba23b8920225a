// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served here): records the initialisation, for tests, and logs it.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final PushManager instance = new PushManager();
	public Context context; // the context of the last initialize, null until then

	public static PushManager getInstance() { return instance; }

	public void initialize(Context context, Class<?> userServiceClass) {
		this.context = context;
		Log.d("SDK", "PushManager-initialize:" + context + "," + userServiceClass);
	}
}
