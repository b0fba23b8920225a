/*
 * Robolectric tests of SDK init, guest, Google and Facebook login, server entry and the
 * environment switch. login(channel) gives an AccountSession or a "failed code" string, and the
 * tests check it against the test server's recorded guests, accounts, claims and reports and
 * against Tracker.sentEvents.
 */
package com.lorbevio.sdk;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.kochava.base.Tracker;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.lorbevio.example.ExampleGameActivity;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.google.GoogleLoginActivityApi;
import com.lorbevio.sdk.google.GooglePayListener;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InitLoginTest extends SdkTestBase {

	@Test
	public void guestLoginBringsTheServersAccount() throws Exception {
		AccountSession session = (AccountSession) login(1);
		assertEquals(server.guests.get("test-device"), session.getUserName());
		assertEquals("plat", session.getUserChan());
		assertEquals(session.getUserName(), PopApi.getNowLoginUser());
	}

	private static List<String> eventNames() {
		List<String> names = new ArrayList<String>();
		for (Tracker.Event e : Tracker.sentEvents) {
			names.add(e.name);
		}
		return names;
	}

	@Test
	public void initStoresSettingsDeliversSkusAndCountsOpens() throws Exception {
		List<String> skus = new ArrayList<String>();
		// Each delivered sku detail is a JSON object whose productId names the sku.
		for (String detail : PopSDKApi.getGoogleSkuDetailList()) {
			skus.add(new JSONObject(detail).getString("productId"));
		}
		// The setup's init delivered the two configured skus, set the AIHelp key and domain and
		// sent one App_Open event.
		assertEquals(Arrays.asList("gems_60", "gems_300"), skus);
		assertEquals("example-aihelp-key", ELvaChatServiceSdk.appKey);
		assertEquals("example.aihelp.domain", ELvaChatServiceSdk.domain);
		assertEquals(Collections.singletonList("App_Open"), eventNames());

		Tracker.sentEvents.clear();
		final List<String> delivered = new ArrayList<String>();
		// A second sdkInit with other settings overwrites game id, test flag, language and font
		// and asks for gold_1 details only, sending no open event.
		PopSDKApi.sdkInit(activity, "24", 0, "ru", "key", new String[]{"gold_1"}, "fonts/other.otf", "guid", "EUR",
				app.getPackageName(), 0, "id", "domain", "key", new GooglePayListener() {
					public void onSuccess(ArrayList<String> skuDetailList) {
						delivered.addAll(skuDetailList);
					}

					public void onFailed(int code, String failMsg) {
					}
				});
		assertEquals(24, PreferenceUtil.getInt(app, "gameId"));
		assertEquals(false, PopApi.isTestflag());
		assertEquals("ru", PopApi.getPopLanguage());
		assertEquals("fonts/other.otf", FontAndLangSetUtil.getFont());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return delivered.size() == 1 && delivered.get(0).contains("gold_1");
			}
		});
		assertEquals(Collections.emptyList(), eventNames());

		// Starting the example game runs init again, restoring game id 23 and test mode, and sends
		// Three_Times_App_Open; a further start sends no event.
		Robolectric.setupActivity(ExampleGameActivity.class);
		assertEquals(Collections.singletonList("Three_Times_App_Open"), eventNames());
		assertEquals(23, PreferenceUtil.getInt(app, "gameId"));
		assertTrue(PopApi.isTestflag());
		Tracker.sentEvents.clear();
		Robolectric.setupActivity(ExampleGameActivity.class);
		assertEquals(Collections.emptyList(), eventNames());
	}

	@Test
	public void googleLoginWithStoredGgidUsesTheServersAccount() throws Exception {
		// Each stored ggid logs in to its own server account under the google channel, so a new
		// ggid gives a different user name.
		AccountSession first = googleLogin("g-1");
		assertEquals(server.accounts.get("2:g-1"), first.getUserName());
		assertEquals("google", first.getUserChan());
		assertEquals(first.getUserName(), PopApi.getNowLoginUser());
		AccountSession second = googleLogin("g-2");
		assertEquals(server.accounts.get("2:g-2"), second.getUserName());
		assertNotEquals(first.getUserName(), second.getUserName());
	}

	/**
	 * Stores the Google id, logs in on channel 2 and builds the GoogleLoginActivityApi screen it
	 * starts; the listener answers asynchronously, so the method waits. A failure text makes the
	 * final cast throw ClassCastException.
	 */
	private AccountSession googleLogin(String ggid) throws Exception {
		PreferenceUtil.pubString(app, "ggid", ggid);
		final Object[] result = new Object[1];
		PopSDKApi.sdkLogin(activity, 2, new PopApi.LoginListener() {
			public void onSuccess(AccountSession session) {
				result[0] = session;
			}

			public void onFailed(int code, String failMsg) {
				result[0] = "failed " + code;
			}
		});
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoogleLoginActivityApi.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(GoogleLoginActivityApi.class, started).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		return (AccountSession) result[0];
	}

	@Test
	public void facebookLoginWithTokenThenLastChannel() throws Exception {
		// A current Facebook token lets channel 3 log in as that Facebook id; the finally clears
		// it so later tests start without one.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", app.getString(R.string.facebook_app_id), "fb-77",
				null, null, AccessTokenSource.CLIENT_TOKEN, null, null, null));
		try {
			AccountSession session = (AccountSession) login(3);
			assertEquals(server.accounts.get("1:fb-77"), session.getUserName());
			assertEquals("facebook", session.getUserChan());
			// Channel 4 reuses the channel last used, here facebook, and gets the same account.
			AccountSession again = (AccountSession) login(4);
			assertEquals(session.getUserName(), again.getUserName());
			assertEquals("facebook", again.getUserChan());
		} finally {
			AccessToken.setCurrentAccessToken(null);
		}
	}

	@Test
	public void unreachableServerFailsLogin() throws Exception {
		// With the server stopped, guest login fails with code 1 and a network anomaly toast.
		server.stop();
		assertEquals("failed 1", login(1));
		assertEquals("network anomaly", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enterServerStoresRoleReportsAreaReadsRewardsAndSetsAlarm() throws Exception {
		final AccountSession session = (AccountSession) login(1);
		// With two claims recorded for this server and role, entry has to set both
		// facebookLikeSocailGet and facebookShareSocailGet.
		server.claimed.add("s7:r9:3");
		server.claimed.add("s7:r9:2");
		Tracker.sentEvents.clear();
		PopSDKApi.sdkGetServerAndRoleIdInit(activity, "s7", "r9", "Hero");
		assertEquals("s7", PreferenceUtil.getString(app, "userOnlineServerId"));
		assertEquals("r9", PreferenceUtil.getString(app, "userOnlineRoleId"));
		assertEquals("Hero", PreferenceUtil.getString(app, "userOnlineRoleName"));
		// Advancing the main looper three seconds lets the delayed work after entry run before the
		// wait.
		shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceUtil.getBoolean(app, "facebookLikeSocailGet") && PreferenceUtil.getBoolean(app, "facebookShareSocailGet")
						&& server.reports.size() == 1;
			}
		});
		Map<String, String> report = server.reports.get(0);
		assertEquals("/area/enter", report.get("path"));
		assertEquals("s7", report.get("serverId"));
		assertEquals(session.getUserName(), report.get("userName"));
		// Entry schedules the online alarm: flag 1, repeating every 600000 ms.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(600000, alarm.interval);
		assertEquals("1", shadowOf(alarm.operation).getSavedIntent().getStringExtra("flag"));
		// Entry also sends a registration event of type 8, method createcharacter, for the
		// logged-in user.
		Tracker.Event registration = Tracker.sentEvents.get(0);
		assertEquals(8, registration.type);
		assertEquals("createcharacter", registration.registrationMethod);
		assertEquals(session.getUserName(), registration.userId);
	}

	@Test
	public void environmentSetsTestFlagAndKochavaLogLevel() {
		// sdkEnvironment(false) turns test mode off and sets Kochava's log level to 0; true turns
		// test mode on with level 5.
		PopSDKApi.sdkEnvironment(false);
		assertEquals(false, PopApi.isTestflag());
		assertEquals(0, Tracker.logLevel);
		PopSDKApi.sdkEnvironment(true);
		assertTrue(PopApi.isTestflag());
		assertEquals(5, Tracker.logLevel);
	}
}
