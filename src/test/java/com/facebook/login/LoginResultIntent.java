/*
 * Takes the login request from the intent that started FacebookActivity and returns an intent
 * carrying a token result for that request, with token text built from the user id and only
 * public_profile granted.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

import java.util.Collections;

/** Builds the result FacebookActivity returns for the login request it was started with. */
public class LoginResultIntent {
	public static Intent success(Intent started, String userId) {
		LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
		AccessToken token = new AccessToken("token-" + userId, request.getApplicationId(), userId, Collections.singleton("public_profile"), null, null, null, null, null);
		return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
	}
}
