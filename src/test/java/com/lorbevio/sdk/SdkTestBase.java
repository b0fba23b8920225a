/*
 * Sets up the host every SDK test runs in under Robolectric. The setup starts the platform server
 * at the URL in the resources, answers Play billing binds with BillingServiceStub, fixes the
 * device id and resets static state. It then launches ExampleGameActivity and waits until the SDK
 * has loaded SKU details and customer-service news. waitFor and login are the helpers subclasses
 * use to wait for the SDK's background work.
 */
package com.lorbevio.sdk;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.kochava.base.Tracker;
import com.lorbevio.billingstub.BillingServiceStub;
import com.lorbevio.example.ExampleGameActivity;
import com.lorbevio.sdk.bean.AccountSession;
import com.mol.payment.MOLPayment;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs the example host: platform-server stand-in, billing stand-in, the game activity
 * after sdkInit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Application app;
	/**
	 * Subclasses may replace this server, as PaymentTest does when restarting it. stopHost stops
	 * whichever instance is current.
	 */
	protected PlatformServer server;
	protected BillingServiceStub billing;
	protected ExampleGameActivity activity;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		server = PlatformServer.start(app.getString(R.string.lorbevio_server_url));
		billing = new BillingServiceStub(app);
		// Any bind to this action and package gets the billing stub's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), billing);
		// A fixed ANDROID_ID ties the server's guest account to test-device, which PaymentTest
		// compares against server.guests.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
		// These statics would otherwise carry events and results from one test into the next.
		Tracker.sentEvents.clear();
		MOLPayment.setTestResult(null);
		PopSDKApi.setGoogleSkuDetailList(null);
		activity = Robolectric.setupActivity(ExampleGameActivity.class);
		// Setup is done only once the SKU list is loaded and the news preference is non-empty.
		// Tests therefore do not race the SDK's start-up requests.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PopSDKApi.getGoogleSkuDetailList() != null
						&& !"".equals(com.lorbevio.sdk.util.PreferenceUtil.getString(app, "pop_cumstomer_service_news"));
			}
		});
	}

	@After
	public void stopHost() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 400 rounds of 25 ms, about 10 s. Each round idles the main looper, so callbacks
		// that background threads post to it get to run.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more, so one that became true in the last round still
		// passes.
		assertTrue("condition not met in time", condition.call());
	}

	/** Logs in through sdkLogin with the given type and returns the session or the failure text. */
	protected Object login(int loginType) throws Exception {
		// A one-element array, because the anonymous listener cannot assign a local variable;
		// whichever callback fires fills it.
		final Object[] result = new Object[1];
		PopSDKApi.sdkLogin(activity, loginType, new PopApi.LoginListener() {
			public void onSuccess(AccountSession session) {
				result[0] = session;
			}

			public void onFailed(int code, String failMsg) {
				// A failure is stored as text so the wait ends on failure too. The caller tells
				// the two results apart by type.
				result[0] = "failed " + code;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}
}
