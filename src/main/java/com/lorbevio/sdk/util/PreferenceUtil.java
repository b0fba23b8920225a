/*
 * Reads and writes single values in the private SharedPreferences file popuserinfo, opening it
 * again on each call.
 */
package com.lorbevio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtil {

	public static Boolean getBoolean(Context conext, String key){
		SharedPreferences sprefer = conext.getSharedPreferences("popuserinfo",Activity.MODE_PRIVATE);
		// A missing key yields false, just as getInt gives -1 and getString an empty string in the
		// same case.
		if (sprefer != null)
			return sprefer.getBoolean(key, false);
		return false;
	}

	public static int getInt(Context conext, String key){
		SharedPreferences sprefer = conext.getSharedPreferences("popuserinfo",Activity.MODE_PRIVATE);
		// A returned -1 cannot be told apart from a stored -1.
		if (sprefer != null)
			return sprefer.getInt(key, -1);
		return -1;
	}

	public static String getString(Context conext, String key){
		SharedPreferences sprefer = conext.getSharedPreferences("popuserinfo",Activity.MODE_PRIVATE);
		if (sprefer != null)
			return sprefer.getString(key, "");
		return "";
	}

	public static void pubString(Context context, String key, String value){
		SharedPreferences sharedPreferences = context.getSharedPreferences("popuserinfo", Activity.MODE_PRIVATE);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// following get already sees the new value.
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static void pubInt(Context context, String key, int value){
		SharedPreferences sharedPreferences = context.getSharedPreferences("popuserinfo", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static void pubBoolean(Context context, String key, boolean value){
		SharedPreferences sharedPreferences = context.getSharedPreferences("popuserinfo", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	public static void remove(Context context, String key){
		SharedPreferences sharedPreferences = context.getSharedPreferences("popuserinfo", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// After removal, the getters return their defaults for this key.
		editor.remove(key);
		editor.apply();
	}
}
