/*
 * Robolectric tests of binding to Facebook: the bind screen's Facebook button starts
 * FacebookActivity, bindWithFacebook answers it with LoginResultIntent through
 * PopSDKApi.onActivityResult, and the SDK then shows UpdateFailActivity. Its bindFailFlag extra is
 * absent on success, 1 on failure and 2 for an already bound Facebook id, and its second text
 * follows the flag. The shared listener appends each callback to heard, so tests compare whole
 * call sequences.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginResultIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BindTest extends SdkTestBase {
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Records callbacks as "ok code" or "failed code", in call order.
	 */
	private final BindListener listener = new BindListener() {
		public void onSuccess(int code) {
			heard.add("ok " + code);
		}

		public void onFailed(int code, String failMsg) {
			heard.add("failed " + code);
		}
	};

	/**
	 * Consumes the next activity started from the given one, checks it is BindAccountActivity and
	 * builds it with that intent.
	 */
	private static BindAccountActivity openBind(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(BindAccountActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BindAccountActivity.class, intent).setup().get();
	}

	/** Taps the Facebook button, answers the login as Facebook user uid; returns the result screen's intent. */
	private Intent bindWithFacebook(BindAccountActivity bind, String uid) throws Exception {
		bind.findViewById(R.id.bind_facebook_btn).performClick();
		// The request code and intent of the login start are needed to answer it; the second read
		// only checks that FacebookActivity was the one started.
		ShadowActivity.IntentForResult login = shadowOf(bind).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		PopSDKApi.onActivityResult(login.requestCode, Activity.RESULT_OK, LoginResultIntent.success(login.intent, uid));
		// The result screen is started later from the game activity, not from the bind screen,
		// hence the wait.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateFailActivity.class.getName(), result.getComponent().getClassName());
		return result;
	}

	private String text2(Intent result) {
		UpdateFailActivity screen = Robolectric.buildActivity(UpdateFailActivity.class, result).setup().get();
		return ((TextView) screen.findViewById(R.id.upatefail_text2)).getText().toString();
	}

	@Test
	public void bindAccountShowsSuccessAndTellsListener() throws Exception {
		login(1);
		PopSDKApi.sdkBindAccount(activity, listener);
		Intent result = bindWithFacebook(openBind(activity), "fb-1");
		assertNull(result.getStringExtra("bindFailFlag"));
		assertTrue(PopApi.sharedInstance().isBindStatus());
		assertEquals(Arrays.asList("ok 1"), heard);
		// The Facebook id now maps to the same server account as this device's guest.
		assertEquals(server.guests.get("test-device"), server.accounts.get("1:fb-1"));
	}

	@Test
	public void failedAndAlreadyBoundShowTheirTextsAndOkReturnsToBinding() throws Exception {
		// Without a login first, binding fails: flag 1, the bind failure text and "failed 1".
		PopSDKApi.sdkBindAccount(activity, listener);
		Intent failed = bindWithFacebook(openBind(activity), "fb-1");
		assertEquals("1", failed.getStringExtra("bindFailFlag"));
		assertEquals(app.getString(R.string.upatefail_bind_text2), text2(failed));
		login(1);
		PopSDKApi.sdkBindAccount(activity, listener);
		bindWithFacebook(openBind(activity), "fb-1");
		// Logging in from a second device id and binding the Facebook id already bound above
		// yields flag 2, a false bind status and the already-bound text.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "second-device");
		login(1);
		PopSDKApi.sdkBindAccount(activity, listener);
		Intent already = bindWithFacebook(openBind(activity), "fb-1");
		assertEquals("2", already.getStringExtra("bindFailFlag"));
		assertFalse(PopApi.sharedInstance().isBindStatus());
		assertEquals(Arrays.asList("failed 1", "ok 1", "failed 2"), heard);
		UpdateFailActivity screen = Robolectric.buildActivity(UpdateFailActivity.class, already).setup().get();
		assertEquals(app.getString(R.string.upatefailyjbd_bind_text2), ((TextView) screen.findViewById(R.id.upatefail_text2)).getText().toString());
		// OK finishes the result screen and starts the bind screen again, which openBind checks.
		screen.findViewById(R.id.updatesucok).performClick();
		assertTrue(screen.isFinishing());
		openBind(screen);
	}

	@Test
	public void bindNowOpensTheBindScreenForTheGamesListener() throws Exception {
		login(1);
		// The listener is registered up front because the notice screen's bind-now path reports to
		// it without being given one.
		PopSDKApi.sdkBindAccountListener(listener);
		NoticeBindActivity notice = Robolectric.buildActivity(NoticeBindActivity.class).setup().get();
		notice.findViewById(R.id.bindNowBtn).performClick();
		assertTrue(notice.isFinishing());
		bindWithFacebook(openBind(notice), "fb-2");
		assertEquals(Arrays.asList("ok 1"), heard);
	}

	@Test
	public void closingTheBindScreenFinishesSdkScreensAndTellsTheGame() {
		// The close listener has to fire once per close, for the close button and for Back alike.
		final int[] closed = {0};
		PopSDKApi.setCloseListener(() -> closed[0]++);
		NoticeBindActivity notice = Robolectric.buildActivity(NoticeBindActivity.class).setup().get();
		BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
		bind.findViewById(R.id.bind_close_btn).performClick();
		// Closing the bind screen also finishes the notice screen opened before it.
		assertTrue(notice.isFinishing() && bind.isFinishing());
		assertEquals(1, closed[0]);
		bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
		bind.onBackPressed();
		assertTrue(bind.isFinishing());
		assertEquals(2, closed[0]);
	}
}
