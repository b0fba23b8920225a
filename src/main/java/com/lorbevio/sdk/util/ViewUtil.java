package com.lorbevio.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lorbevio.sdk.ui.UiUtil;

public class ViewUtil {
	/** Opens the url in a browser; with none installed, a toast says so. */
	public static void OpenUrl(Activity activity, String url) {
		Log.d("SDK", "OpenUrl:" + url);
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			UiUtil.showToast(activity, FontAndLangSetUtil.errorNetWork(6, true));
		}
	}
}
