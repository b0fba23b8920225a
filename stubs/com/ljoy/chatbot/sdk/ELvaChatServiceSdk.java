// Stand-in for the AIHelp chat SDK's com.ljoy.chatbot.sdk.ELvaChatServiceSdk (not served here): keeps what it is given, for tests, and logs it.
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

public class ELvaChatServiceSdk {
	public static Activity activity;
	public static String appId, appKey, domain, language, userName, userId, serverId;

	public static void init(Activity a, String id, String key, String d) {
		activity = a;
		appId = id;
		appKey = key;
		domain = d;
		Log.d("SDK", "ELvaChatServiceSdk-init:appId=" + id + ",appKey=" + key + ",domain=" + d);
	}

	public static void setSDKLanguage(String l) {
		language = l;
		Log.d("SDK", "ELvaChatServiceSdk-setSDKLanguage:" + l);
	}

	public static void setUserName(String n) {
		userName = n;
		Log.d("SDK", "ELvaChatServiceSdk-setUserName:" + n);
	}

	public static void showConversation(String uid, String sid) {
		userId = uid;
		serverId = sid;
		Log.d("SDK", "ELvaChatServiceSdk-showConversation:userId=" + uid + ",serverId=" + sid);
	}
}
