/*
 * Robolectric tests of the customer service screen opened as page 2 of sdkOpenSDKSocail: its four
 * rows, the FAQ list and search, the chat entry and its unread icon, the link rows, layout by
 * sensor and language, and the close when nothing loads. openService opens the screen and keeps it
 * in service; press taps a row's icon and returns the intent that screen started, and build checks
 * and creates the target activity.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.lorbevio.sdk.customservice.CustomServiceActivity;
import com.lorbevio.sdk.customservice.CustomServiceMainActivity;
import com.lorbevio.sdk.customservice.ShowFAQActivity;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomServiceTest extends SdkTestBase {

	private Activity service;

	/**
	 * Each call consumes the game activity's next started intent and replaces service, so press
	 * acts on the latest screen.
	 */
	private ListView openService() {
		PopSDKApi.sdkOpenSDKSocail(activity, 2);
		service = Robolectric.buildActivity(CustomServiceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		return (ListView) service.findViewById(R.id.pop_service_customer_listView);
	}

	/**
	 * Reads laid-out child views only, so after a filter change the list needs populateItems
	 * before its titles are current.
	 */
	private static List<String> titles(ListView list, int textId) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return titles;
	}

	private Intent press(ListView list, int row) {
		list.getChildAt(row).findViewById(R.id.cs_icon_button).performClick();
		return shadowOf(service).getNextStartedActivity();
	}

	private static <T extends Activity> T build(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void pageTwoListsNewsAndOpensFaq() throws Exception {
		ListView list = openService();
		assertEquals(Arrays.asList("FAQ", "Chat with us", "Fan page", "News"), titles(list, R.id.service_dialog_textview));
		// The FAQ screen lists the articles saved in preferences, which arrive in the background,
		// so the test waits before pressing the FAQ row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(PreferenceUtil.getString(app, "faq_cumstomer_service_articles"));
			}
		});
		CustomServiceMainActivity faq = build(CustomServiceMainActivity.class, press(list, 0));
		ListView articles = (ListView) faq.findViewById(R.id.api_list_view);
		assertEquals(3, titles(articles, R.id.tv).size());
		((EditText) faq.findViewById(R.id.search_faq_center_text)).setText("PURCHASE");
		// PURCHASE matches one of the three titles regardless of case; populateItems lays out the
		// filtered rows so titles can read them.
		shadowOf(articles).populateItems();
		assertEquals(Arrays.asList("My purchase did not arrive"), titles(articles, R.id.tv));
		shadowOf(articles).performItemClick(0);
		ShowFAQActivity article = build(ShowFAQActivity.class, shadowOf(faq).getNextStartedActivity());
		assertEquals("My purchase did not arrive", ((TextView) article.findViewById(R.id.faq_title)).getText().toString());
	}

	@Test
	public void chatRowAndKefuReachChatAndClearUnread() throws Exception {
		login(1);
		PopSDKApi.sdkGetServerAndRoleIdInit(activity, "s1", "r1", "Hero");
		CustomServiceActivity.setKefuPrompt(activity, true);
		ListView list = openService();
		View chat = list.getChildAt(1).findViewById(R.id.cs_icon_button);
		// With the kefu prompt set the chat icon is cs_icon_7; once chat clears huanxinprompt, a
		// re-populated list shows cs_icon_2.
		assertEquals(R.drawable.cs_icon_7, shadowOf(chat.getBackground()).getCreatedFromResId());
		for (int i = 0; i < 2; i++) {
			// Clearing the chat SDK's fields each round proves both the chat row and
			// sdkOpenSDKKefu set role name, user and server again.
			ELvaChatServiceSdk.userName = ELvaChatServiceSdk.userId = ELvaChatServiceSdk.serverId = null;
			if (i == 0) {
				chat.performClick();
			} else {
				CustomServiceActivity.setKefuPrompt(activity, true);
				PopSDKApi.sdkOpenSDKKefu(activity);
			}
			assertEquals(Arrays.asList("Hero", PopApi.getNowLoginUser(), "s1"),
					Arrays.asList(ELvaChatServiceSdk.userName, ELvaChatServiceSdk.userId, ELvaChatServiceSdk.serverId));
			assertFalse(PreferenceUtil.getBoolean(app, "huanxinprompt"));
		}
		shadowOf(list).populateItems();
		assertEquals(R.drawable.cs_icon_2, shadowOf(list.getChildAt(1).findViewById(R.id.cs_icon_button).getBackground()).getCreatedFromResId());
	}

	@Test
	public void linkRowsOpenFacebookOrBrowser() {
		ListView list = openService();
		Intent fan = press(list, 2);
		assertEquals(Intent.ACTION_VIEW, fan.getAction());
		assertEquals("https://www.facebook.com/example.game", fan.getDataString());
		assertEquals("https://example.org/news", press(list, 3).getDataString());
		// With activity checking on, startActivity throws for the browser intent, so the news row
		// falls back to the no-browser toast.
		shadowOf(app).checkActivities(true);
		press(list, 3);
		assertEquals("No suitable browser installed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowLayoutsFollowSensorAndLanguage() {
		// Row height is compared before and after gamesensor is set to 1, which must give taller
		// rows.
		int landscape = openService().getChildAt(0).getLayoutParams().height;
		PreferenceUtil.pubInt(app, "gamesensor", 1);
		assertTrue(openService().getChildAt(0).getLayoutParams().height > landscape);
		PopApi.sharedInstance().init(activity, "23", 1, "ar");
		// With language ar the same titles are shown in the _ar text view.
		assertEquals(Arrays.asList("FAQ", "Chat with us", "Fan page", "News"), titles(openService(), R.id.service_dialog_textview_ar));
	}

	@Test
	public void faqSearchWithNoSavedArticlesListsNothing() {
		PreferenceUtil.remove(app, "faq_cumstomer_service_articles");
		CustomServiceMainActivity faq = Robolectric.buildActivity(CustomServiceMainActivity.class).setup().get();
		((EditText) faq.findViewById(R.id.search_faq_center_text)).setText("purchase");
		// With no saved articles the search leaves the list adapter empty.
		assertEquals(0, ((ListView) faq.findViewById(R.id.api_list_view)).getAdapter().getCount());
	}

	@Test
	public void noRowsShowsNetworkErrorAndCloses() {
		// With no cached news and the server stopped the screen has nothing to list, so it toasts
		// request fail! and finishes.
		PreferenceUtil.remove(app, "pop_cumstomer_service_news");
		server.stop();
		openService();
		assertTrue(ShadowToast.showedToast("request fail!"));
		assertTrue(service.isFinishing());
	}
}
