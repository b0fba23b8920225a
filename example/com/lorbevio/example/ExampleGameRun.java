/*
 * Runs the example host end to end under Robolectric. A local PlatformServer answers at the same
 * server-url resource that PopApi posts to. A billing stub is bound where the Play Store service
 * would be, and the device id is fixed. The activity is then created, which initialises the SDK,
 * and a guest login is started. The test pumps the main looper until the login listener writes a
 * result, prints it with the SKU details, and always stops the server.
 */
package com.lorbevio.example;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.bean.AccountSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example host under Robolectric: the platform-server stand-in, the Play Store billing
 * stand-in, the game's activity, then a guest login, and prints what came back.
 * Run: mvn -q test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlatformServer server = PlatformServer.start(app.getString(R.string.lorbevio_server_url));
		try {
			// Any bindService with this action and package now reaches BillingServiceStub, so
			// billing setup can succeed with no Play Store installed.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "BillingService"), new com.lorbevio.billingstub.BillingServiceStub(app));
			// initLogin sends ANDROID_ID as the deviceId, so this gives the guest login a known
			// value.
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
			ExampleGameActivity activity = Robolectric.setupActivity(ExampleGameActivity.class);
			// This is a one-slot array because the anonymous listener can only write through a
			// final reference.
			final Object[] result = new Object[1];
			PopSDKApi.sdkLogin(activity, 1, new PopApi.LoginListener() {
				public void onSuccess(AccountSession session) {
					result[0] = session;
				}

				public void onFailed(int code, String failMsg) {
					result[0] = "login failed: " + code + " " + failMsg;
				}
			});
			// The loop polls at most 200 times, 50 ms apart, so it waits about 10 seconds. Each
			// idle runs the callbacks posted to the main looper, and the loop stops as soon as
			// either listener method has set the slot.
			for (int i = 0; i < 200 && result[0] == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Guest login: " + result[0]);
			System.out.println("SKU details: " + PopSDKApi.getGoogleSkuDetailList());
		} finally {
			// The server is stopped even when setup or login throws.
			server.stop();
		}
	}
}
