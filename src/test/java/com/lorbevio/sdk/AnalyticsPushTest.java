/*
 * Robolectric tests of the SDK's analytics calls, its local-push and online-report alarms, and its
 * teardown. Events are read from Tracker.sentEvents and from the FacebookSDK.AppEvents log tag.
 * Robolectric never fires alarms itself, so the alarm tests drive them by hand: fire delivers
 * scheduled intents by their flag extra, and tick sets the running processes, delivers the
 * earliest alarm and runs the MyIntentService it starts. Each alarm test ends with onDestroy and
 * expects no alarm left.
 */
package com.lorbevio.sdk;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.igexin.sdk.PushManager;
import com.kochava.base.Tracker;
import com.lorbevio.example.ExampleGameActivity;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.kochava.KochavaEventByGame;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.localPush.LocalPushReceiver;
import com.lorbevio.sdk.localPush.MyIntentService;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsPushTest extends SdkTestBase {

	@Test
	public void analyticsEventsCarryTheGivenValues() throws Exception {
		// The login is needed so the view event below can carry the logged-in user name.
		AccountSession session = (AccountSession) login(1);
		// Events sent earlier, such as during init, are cleared so the list holds exactly the five
		// sent below.
		Tracker.sentEvents.clear();
		// Facebook logs app events only with this behaviour added and debug enabled; the test
		// reads them back from the log.
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		FacebookSdk.setIsDebugEnabled(true);
		PopSDKApi.sdkDataAnalysisLevelComplete("7");
		PopSDKApi.sdkDataAnalysisCustomEvents("Tutorial_Done", "step3");
		PopSDKApi.sdkDataAnalysisView("shop");
		// As the expected list shows, the first sku is sent as Quartercard whatever name is
		// passed, while gems_60 keeps the name Gems60.
		KochavaEventByGame.bwPrice("com.bladewings.lorbevio.02", "Gems");
		KochavaEventByGame.bwPrice("gems_60", "Gems60");
		List<String> names = new ArrayList<String>();
		for (Tracker.Event e : Tracker.sentEvents) {
			names.add(e.name);
		}
		assertEquals(Arrays.asList("level 7", "Tutorial_Done", "shop", "Quartercard", "Gems60"), names);
		assertEquals("step3", Tracker.sentEvents.get(1).custom.get("Tutorial_Done"));
		// The third event, from sdkDataAnalysisView, must have type 11 and the session's user name
		// as its user id.
		assertEquals(11, Tracker.sentEvents.get(2).type);
		assertEquals(session.getUserName(), Tracker.sentEvents.get(2).userId);
		String facebookEvents = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
			facebookEvents += item.msg;
		}
		// The level travels as fb_level inside a fb_mobile_level_achieved event; for the view only
		// the event name is checked.
		assertTrue(facebookEvents.contains("\"fb_mobile_level_achieved\"") && facebookEvents.contains("\"fb_level\":\"7\""));
		assertTrue(facebookEvents.contains("\"fb_mobile_content_view\""));
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/** Fires the scheduled alarm whose intent carries the given flag. */
	private void fire(String flag) {
		// Every alarm whose flag matches is delivered, each to a new LocalPushReceiver on the test
		// thread.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (flag.equals(intent.getStringExtra("flag"))) {
				new LocalPushReceiver().onReceive(app, intent);
			}
		}
	}

	/**
	 * Runs the same checks with pull before and after entering the server, so neither alarm
	 * replaces the other: two alarms, the next one repeating every 600000 ms, the flag 0 alarm
	 * posting notification 1 with that round's texts, and a foreground tick sending /user/online.
	 */
	@Test
	public void timedPushAndOnlineReportKeepTheirOwnAlarms() throws Exception {
		login(1);
		LocalPush.init(activity, ExampleGameActivity.class, android.R.drawable.ic_dialog_info);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[][] texts = {{"Energy full", "Your energy is full again"}, {"Chest ready", "Your daily chest is waiting"}};
		for (int order = 0; order < 2; order++) {
			if (order == 0) {
				PopSDKApi.sdkGetServerAndRoleIdInit(activity, "srv-21", "role-8841", "Ayla");
				LocalPush.pull(texts[0][0], texts[0][1], 30, 0);
			} else {
				LocalPush.pull(texts[1][0], texts[1][1], 45, 0);
				PopSDKApi.sdkGetServerAndRoleIdInit(activity, "srv-21", "role-8841", "Ayla");
			}
			assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
			assertEquals(600000, shadowOf(alarms()).peekNextScheduledAlarm().interval);
			fire("0");
			// Round two posts under the same id 1, so its title must now be round two's.
			Notification n = shadowOf(notifications).getNotification(1);
			assertEquals(texts[order][0], shadowOf(n).getContentTitle());
			assertEquals(texts[order][1], shadowOf(n).getContentText());
			assertEquals(ExampleGameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
			// Reports from earlier steps are dropped so the wait sees only the report this tick
			// causes.
			server.reports.clear();
			tick(front());
			waitFor(() -> server.reports.stream().anyMatch(r -> "/user/online".equals(r.get("path"))));
		}
		PopSDKApi.onDestroy();
		assertEquals(Collections.emptyList(), shadowOf(alarms()).getScheduledAlarms());
	}

	/**
	 * Builds a running-process entry for the app's own package at IMPORTANCE_FOREGROUND, so a tick
	 * sees the game in front.
	 */
	private ActivityManager.RunningAppProcessInfo front() {
		ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1,
				new String[]{app.getPackageName()});
		front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return front;
	}

	/**
	 * With no arguments the process list is empty and the game counts as not running. Started
	 * services are cleared first so getNextStartedService returns the one this delivery started;
	 * startCommand runs it with flags 0 and start id 1.
	 */
	private void tick(ActivityManager.RunningAppProcessInfo... processes) {
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
		shadowOf(app).clearStartedServices();
		new LocalPushReceiver().onReceive(app, shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).getSavedIntent());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(MyIntentService.class, service).create().startCommand(0, 1);
	}

	/**
	 * After entry and a push, one foreground tick sends a second report, /user/online, with the
	 * server and role ids given at entry, after the /area/enter report entry itself sends.
	 */
	@Test
	public void onlineAlarmReportsInFrontAndStopsAfterTwoBackgroundTicks() throws Exception {
		login(1);
		PopSDKApi.sdkGetServerAndRoleIdInit(activity, "s7", "r9", "Hero");
		LocalPush.init(activity, ExampleGameActivity.class, android.R.drawable.ic_dialog_info);
		LocalPush.pull("Energy full", "Your energy is full again", 30, 0);
		tick(front());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.reports.size() == 2;
			}
		});
		Map<String, String> online = server.reports.get(1);
		assertEquals("/user/online", online.get("path"));
		assertEquals("s7", online.get("serverId"));
		assertEquals("r9", online.get("roleId"));
		// A tick with no processes sends no report; the wait expects LPRGameUserOnline to reach 1.
		tick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceUtil.getInt(app, "LPRGameUserOnline") == 1;
			}
		});
		// The second tick and the notification run in a fresh process, where pull and init never ran.
		Object alarmMgr = ReflectionHelpers.getStaticField(LocalPush.class, "alarmMgr");
		// With alarmMgr null the third background tick still has to cancel the online alarm,
		// leaving only the push alarm, which fire("0") uses below; the saved value is restored
		// afterwards.
		ReflectionHelpers.setStaticField(LocalPush.class, "alarmMgr", null);
		tick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(alarms()).getScheduledAlarms().size() == 1;
			}
		});
		ReflectionHelpers.setStaticField(LocalPush.class, "alarmMgr", alarmMgr);
		// Neither background tick added a report.
		assertEquals(2, server.reports.size());
		// With the receiver given null and 0, the notification's target has to come from the
		// package's launcher activity, which the next lines register as ExampleGameActivity.
		LocalPushReceiver.init(null, 0);
		ComponentName game = new ComponentName(app, ExampleGameActivity.class);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		fire("0");
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Energy full", shadowOf(n).getContentTitle());
		assertEquals(game, shadowOf(n.contentIntent).getSavedIntent().getComponent());
		PopSDKApi.onDestroy();
		assertEquals(Collections.emptyList(), shadowOf(alarms()).getScheduledAlarms());
	}

	@Test
	public void getuiInitialisedAndOnDestroyReleases() throws Exception {
		assertSame(activity, PushManager.getInstance().context);
		// A push alarm and a PayPal payment give onDestroy something to release: it must stop
		// PayPalService, unbind one more service connection and cancel the alarm.
		LocalPush.pull("", "", 600, 1);
		PayPal.payGameCoin(activity, "cp1", "O1", "1.99", "r9");
		int unbound = shadowOf(app).getUnboundServiceConnections().size();
		PopSDKApi.onDestroy();
		PayPal.setPaypalFlag(false);
		assertEquals(PayPalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(Collections.emptyList(), shadowOf(alarms()).getScheduledAlarms());
		// A second onDestroy stops no further service.
		PopSDKApi.onDestroy();
		assertNull(shadowOf(app).getNextStoppedService());
	}
}
