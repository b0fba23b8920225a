/*
 * Tests the Facebook social screens that sdkOpenSDKSocail opens, and the like and share reward
 * claims recorded on the platform server. Each test takes the tab activity's intent from the
 * started-activity queue and builds it. It then builds a tab's screen from that tab spec's intent.
 * enterServer writes a claim preference to the opposite of the expected value before entering the
 * server. The wait therefore passes only after the SDK itself stores the claim state.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;

import com.lorbevio.sdk.facebook.activity.FacebookInviteActivity;
import com.lorbevio.sdk.facebook.activity.FacebookLikeActivity;
import com.lorbevio.sdk.facebook.activity.FacebookShareActivity;
import com.lorbevio.sdk.facebook.activity.FacebookTabActivity;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialTest extends SdkTestBase {

	// Robolectric's TabHost only records the tab specs, so each tab's screen is built from its intent.
	private TabHost openTabs(int page) {
		PopSDKApi.sdkOpenSDKSocail(activity, page);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookTabActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FacebookTabActivity.class, intent).setup().get().getTabHost();
	}

	/**
	 * Returns null when the tab host has no tab with that tag, which is how page 4 shows the share
	 * tab left out.
	 */
	private Intent tab(TabHost tabs, String tag) {
		TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
		return spec == null ? null : shadowOf(spec).getContentAsIntent();
	}

	private Activity likeScreen() {
		return Robolectric.buildActivity(FacebookLikeActivity.class, tab(openTabs(1), "like")).setup().get();
	}

	/**
	 * Reads the link from the Facebook dialog arguments of the next started activity. A null
	 * result means no dialog was started, and calling it consumes that start.
	 */
	private String shareLink() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link");
	}

	private void enterServer(final String key, final boolean claimed) throws Exception {
		// Seeds the opposite value, so the wait below proves the SDK wrote the claim state after
		// entering the server.
		PreferenceUtil.pubBoolean(app, key, !claimed);
		PopSDKApi.sdkGetServerAndRoleIdInit(activity, "s1", "r1", "Hero");
		// Runs the main looper tasks posted within the next 3 seconds, including delayed ones from
		// the server entry.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceUtil.getBoolean(app, key) == claimed;
			}
		});
	}

	@Test
	public void pagesOneAndFourOpenTabsWithServersSettings() {
		TabHost tabs = openTabs(1);
		assertEquals(FacebookLikeActivity.class.getName(), tab(tabs, "like").getComponent().getClassName());
		assertEquals(FacebookShareActivity.class.getName(), tab(tabs, "share").getComponent().getClassName());
		assertEquals(FacebookInviteActivity.class.getName(), tab(tabs, "invite").getComponent().getClassName());
		Activity like = Robolectric.buildActivity(FacebookLikeActivity.class, tab(tabs, "like")).setup().get();
		String logo = ImageLoader.getInstance().getLoadingUriForView((ImageView) like.findViewById(R.id.like_share_invite_layout_imageview));
		// The like tab's image is loaded from the server's img/like.png.
		assertTrue(logo, logo.startsWith(app.getString(R.string.lorbevio_server_url) + "img/like.png"));

		tabs = openTabs(4);
		// With page 4 the stored fbsharetype is -1 and there is no share tab, while like and
		// invite remain.
		assertEquals(-1, PreferenceUtil.getInt(app, "fbsharetype"));
		assertNull(tab(tabs, "share"));
		assertTrue(tab(tabs, "like") != null && tab(tabs, "invite") != null);
	}

	@Test
	public void likeClaimsTheRewardOnce() throws Exception {
		enterServer("facebookLikeSocailGet", false);
		Activity like = likeScreen();
		Button button = (Button) like.findViewById(R.id.like_claim);
		button.performClick();
		// Clicking an unclaimed like opens the game's Facebook page.
		assertEquals("https://www.facebook.com/example.game", shadowOf(like).getNextStartedActivity().getDataString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceUtil.getBoolean(app, "facebookLikeSocailGet");
			}
		});
		// The server records the like claim under s1:r1:3. The share test seeds s1:r1:2 for the
		// share reward.
		assertTrue(server.claimed.contains("s1:r1:3"));
		assertEquals(R.drawable.liked, shadowOf(button.getBackground()).getCreatedFromResId());
		// Once claimed, the button shows the liked drawable, and a second click starts nothing.
		button.performClick();
		assertNull(shadowOf(like).getNextStartedActivity());
	}

	@Test
	public void shareDialogOnlyWhileTheShareRewardIsUnclaimed() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("00")};
		// An explicit link passes straight into the share dialog.
		PopSDKApi.sdkFacebookShare(activity, "https://example.org/other");
		assertEquals("https://example.org/other", shareLink());
		// Page 3 opens the share dialog directly with the server's share link while the share
		// reward is unclaimed.
		PopSDKApi.sdkOpenSDKSocail(activity, 3);
		assertEquals("https://example.org/share", shareLink());

		// With the share reward claimed on the server and stored by the SDK, page 3 opens no
		// dialog.
		server.claimed.add("s1:r1:2");
		enterServer("facebookShareSocailGet", true);
		PopSDKApi.sdkOpenSDKSocail(activity, 3);
		assertNull(shareLink());
	}
}
