// Stand-in for the Kochava SDK's com.kochava.base.Tracker (not served here): keeps its configuration and every event it is sent, for tests, and logs them.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public static Configuration configuration;
	public static int logLevel;
	public static final List<Event> sentEvents = new ArrayList<Event>();

	public static void configure(Configuration c) {
		configuration = c;
		logLevel = c.logLevel;
		Log.d("SDK", "Tracker-configure:appGuid=" + c.appGuid + ",logLevel=" + c.logLevel);
	}

	public static void setLogLevel(int level) {
		logLevel = level;
		Log.d("SDK", "Tracker-setLogLevel:" + level);
	}

	/**
	 * The Kochava SDK sends events on to Kochava's servers. This stub only appends them to
	 * sentEvents and logs them, holding the class lock that PaymentTest's sent() also takes.
	 */
	public static synchronized void sendEvent(Event e) {
		sentEvents.add(e);
		Log.d("SDK", "Tracker-sendEvent:" + e);
	}

	public static class Configuration {
		public final Context context;
		public String appGuid;
		public int logLevel;

		public Configuration(Context context) { this.context = context; }
		public Configuration setAppGuid(String g) { appGuid = g; return this; }
		public Configuration setLogLevel(int l) { logLevel = l; return this; }
	}

	public static class Event {
		public final int type; // 0 for a custom event
		public String name, userId, currency, contentId, contentType, orderId, registrationMethod, receipt, receiptSignature;
		public double price;
		public final Map<String, String> custom = new LinkedHashMap<String, String>();

		public Event(int type) { this.type = type; }
		public Event(String customName) { this(0); name = customName; }
		public Event setName(String s) { name = s; return this; }
		public Event setUserId(String s) { userId = s; return this; }
		public Event setCurrency(String s) { currency = s; return this; }
		public Event setPrice(double d) { price = d; return this; }
		public Event setContentId(String s) { contentId = s; return this; }
		public Event setContentType(String s) { contentType = s; return this; }
		public Event setOrderId(String s) { orderId = s; return this; }
		public Event setRegistrationMethod(String s) { registrationMethod = s; return this; }
		public Event setGooglePlayReceipt(String data, String signature) { receipt = data; receiptSignature = signature; return this; }
		public Event addCustom(String key, String value) { custom.put(key, value); return this; }

		public String toString() {
			return "type=" + type + ",name=" + name + ",userId=" + userId + ",currency=" + currency + ",price=" + price
					+ ",contentId=" + contentId + ",contentType=" + contentType + ",orderId=" + orderId
					+ ",registrationMethod=" + registrationMethod + ",receipt=" + receipt + ",signature=" + receiptSignature + ",custom=" + custom;
		}
	}
}
