/*
 * Shows the account-binding screen and registers itself in PopApi's activity list. Its Facebook
 * button starts a Facebook login with a bind listener. Its close button and back both finish every
 * activity in that list, clear the list, finish this screen and then call the CloseListener if one
 * is set.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lorbevio.sdk.facebook.Facebook;

/**
 * The bind screen. Its Facebook button binds that account to the logged-in user; its close button
 * and back finish every listed SDK screen and tell the CloseListener.
 */
public class BindAccountActivity extends Activity {

	/**
	 * The field is static, so it must be set before the button is tapped. It is shared by every
	 * instance, and if unset, null is passed on.
	 */
	private static BindListener bindListener;

	public static void setBindListener(BindListener bindListener) {
		BindAccountActivity.bindListener = bindListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_activity_bindaccount);
		// Registering here lets close, here or elsewhere, finish this screen together with the
		// other listed SDK screens.
		PopApi.sharedInstance().getActivityList().add(this);
		findViewById(R.id.bind_facebook_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike autoLogin's Facebook.login(context, 0, 0, loginListener, null), this
				// passes 1, 1 and a bind listener in place of the login listener.
				Facebook.login(BindAccountActivity.this, 1, 1, null, bindListener);
			}
		});
		findViewById(R.id.bind_close_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		for (Activity activity : PopApi.sharedInstance().getActivityList()) {
			activity.finish();
		}
		// The list is emptied after the loop, so the finished activities are not kept or finished
		// again on the next close.
		PopApi.sharedInstance().getActivityList().clear();
		finish();
		if (PopApi.getCloseListener() != null) {
			PopApi.getCloseListener().onClose();
		}
	}
}
