package com.lorbevio.sdk.facebook.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.customservice.CustomServiceActivity;
import com.lorbevio.sdk.util.PreferenceUtil;

/**
 * Tab screen holding the like, share and invite screens. A tab is shown while the platform
 * server's type for it is on: fbliketype 0, fbsharetype 1, fbinvitetype 2.
 */
public class FacebookTabActivity extends TabActivity {

	/**
	 * Fades an image in on its first display, as on the customer service screen.
	 */
	public static class AnimateFirstDisplayListener extends CustomServiceActivity.AnimateFirstDisplayListener {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_facebook_tab);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		TabHost tabHost = getTabHost();
		if (PreferenceUtil.getInt(this, "fbliketype") == 0) {
			tabHost.addTab(tabHost.newTabSpec("like").setIndicator("Like")
					.setContent(new Intent(this, FacebookLikeActivity.class)));
		}
		if (PreferenceUtil.getInt(this, "fbsharetype") == 1) {
			tabHost.addTab(tabHost.newTabSpec("share").setIndicator("Share")
					.setContent(new Intent(this, FacebookShareActivity.class)));
		}
		if (PreferenceUtil.getInt(this, "fbinvitetype") == 2) {
			tabHost.addTab(tabHost.newTabSpec("invite").setIndicator("Invite")
					.setContent(new Intent(this, FacebookInviteActivity.class)));
		}
		findViewById(R.id.fb_tab_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
