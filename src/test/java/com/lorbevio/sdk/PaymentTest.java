/*
 * Tests each payment path of the SDK against the host that SdkTestBase starts. Each pay call runs
 * after login and entry with server s1 and role r1. The new order is found by comparing the
 * platform server's order ids before and after the call. The provider's result is then fed back
 * through PopSDKApi.onActivityResult. Success is checked three ways: through the fields the server
 * stored on the order, through the events in Tracker.sentEvents, and through the PayMakeUpUtil row
 * that holds a purchase whose report is still pending. The orderId field carries the id of the
 * latest order into the MOL test's wait condition.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.kochava.base.Tracker;
import com.lorbevio.sdk.util.PayMakeUpUtil;
import com.lorbevio.sdk.webversionpayment.WebVersionPayActivity;
import com.mol.payment.MOLPayment;
import com.paypal.android.sdk.payments.ApprovedConfirmation;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import platform.PlatformServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends SdkTestBase {

	/**
	 * Set by every enterAndGetOrder call to the id of the order it found. The MOL loop reads it so
	 * that it waits for the bundle of its own order.
	 */
	private String orderId;

	/**
	 * Logs in with type 1 and enters server s1 and role r1 before running pay. It returns the
	 * server's map for the one order id that did not exist before. That order must carry the
	 * entered server and role and the guest name the server keeps for device id test-device, which
	 * SdkTestBase sets as ANDROID_ID. Callers keep reading the returned map for fields the server
	 * fills in later, such as paid.
	 */
	private Map<String, String> enterAndGetOrder(Runnable pay) throws Exception {
		login(1);
		PopSDKApi.sdkGetServerAndRoleIdInit(activity, "s1", "r1", "fb-1");
		// Copied into a new set because keySet is a view of the live map. Without the copy,
		// before.size() would grow with the new order and the wait below would never end.
		Set<String> before = new HashSet<String>(server.orders.keySet());
		pay.run();
		waitFor(() -> server.orders.size() > before.size());
		// get() cannot fail here, since the wait above ensured at least one id outside the
		// snapshot.
		orderId = server.orders.keySet().stream().filter(id -> !before.contains(id)).findFirst().get();
		Map<String, String> order = server.orders.get(orderId);
		assertEquals("s1", order.get("serverId"));
		assertEquals("r1", order.get("roleId"));
		assertEquals(server.guests.get("test-device"), order.get("userName"));
		return order;
	}

	/** Buys gems_60 for 4.99 through Google Play; returns the server's order once the buy intent is launched. */
	private Map<String, String> buyGems() throws Exception {
		// Taken before paying so the wait below needs a new buy intent. The cancel test calls
		// buyGems twice, and the first request would otherwise satisfy the second wait at once.
		ShadowActivity.IntentSenderRequest last = shadowOf(activity).getLastIntentSenderRequest();
		Map<String, String> order = enterAndGetOrder(() -> PopSDKApi.sdkGooglePay(activity, "USD", "4.99", "gems_60", "s1", "r1"));
		// The server stores Google Play orders with payId 9; the PayPal and MOL tests expect 2 and
		// 16.
		assertEquals("9", order.get("payId"));
		assertEquals("gems_60", order.get("productId"));
		assertEquals("4.99", order.get("price"));
		waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != last);
		// Reading the started activity also takes it off Robolectric's queue. That is why later
		// checks of getNextStartedActivity see only what comes after the buy screen.
		assertEquals("gems_60", shadowOf(activity).getNextStartedActivity().getStringExtra("sku"));
		return order;
	}

	/**
	 * Returns a Play purchase to the SDK with request code 10001, RESULT_OK, response code 0, the
	 * purchase JSON and a fixed signature.
	 */
	private void paid(String json) {
		PopSDKApi.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "signature"));
	}

	/**
	 * Returns the first sent event with that name, or null. It holds the Tracker class lock, which
	 * the static synchronized Tracker.sendEvent also takes, so SDK threads cannot append to the
	 * list while it is read.
	 */
	private static Tracker.Event sent(String name) {
		synchronized (Tracker.class) {
			for (Tracker.Event e : Tracker.sentEvents) {
				if (name.equals(e.name)) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * Looks up the make-up table's type-1 row with an empty cpOrderId; UtilTest fills type-1 rows
	 * with purchase data and signature. These tests read a non-null result as a paid purchase
	 * whose report has not yet reached the server.
	 */
	private static Map<String, String> payRow() {
		return PayMakeUpUtil.queryInitAndPay(RuntimeEnvironment.getApplication(), "", 1);
	}

	/** Stops the server, reports a paid purchase and waits until the failed report is left in the order database. */
	private void payWhileServerIsDown() throws Exception {
		// With the server stopped, the SDK's report of the paid purchase fails, so the pending row
		// must stay in the table.
		server.stop();
		paid(billing.addPaidPurchase("gems_60"));
		waitFor(() -> payRow() != null);
	}

	/**
	 * Starts a new server at the same URL and carries over the old order maps themselves, not
	 * copies. A map a test still holds, such as order in the cancel test, therefore sees the paid
	 * flag the retry sets.
	 */
	private void restartServer() throws Exception {
		PlatformServer old = server;
		server = PlatformServer.start(app.getString(R.string.lorbevio_server_url));
		server.orders.putAll(old.orders);
	}

	/**
	 * After a successful purchase the SDK starts NoticeBindActivity; this checks that it is the
	 * next queued start.
	 */
	private void assertNoticeBindStarted() {
		assertEquals(NoticeBindActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void googlePayBuysConsumesAndReportsThePurchase() throws Exception {
		Map<String, String> order = buyGems();
		// The purchase must be owned in BillingServiceStub, so the SDK can consume it by its
		// token.
		String json = billing.addPaidPurchase("gems_60");
		paid(json);
		// The SDK sends an event named after the price; its arrival marks the end of the purchase
		// flow.
		waitFor(() -> sent("4.99") != null);
		assertEquals("1", order.get("paid"));
		assertEquals(json, order.get("extra"));
		assertEquals(json, sent("in app purchase").receipt);
		assertEquals("gems_60", sent("CheckoutStart").contentId);
		assertEquals(4.99f, sent("in app purchase").price, 0.001);
		// An empty purchase list proves the SDK consumed the token.
		assertTrue(billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		assertNull(payRow());
		assertNoticeBindStarted();
	}

	@Test
	public void cancelReportsNothingAndAFailedReportIsRetriedOnceTheServerIsBack() throws Exception {
		Map<String, String> cancelled = buyGems();
		// A cancelled Google Play result; the second buyGems then creates a fresh order.
		PopSDKApi.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
		Map<String, String> order = buyGems();
		assertNull(cancelled.get("paid"));
		assertNull(payRow());
		// Both buy screens were already taken off the queue by buyGems, and no NoticeBindActivity
		// was started for the cancel.
		assertNull(shadowOf(activity).getNextStartedActivity());
		payWhileServerIsDown();
		// Waits until the pending row's timeNum reads 7 while the server is down, before
		// restarting it.
		waitFor(() -> "7".equals(payRow().get("timeNum")));
		restartServer();
		waitFor(() -> sent("4.99") != null);
		assertEquals("1", order.get("paid"));
		assertNull(payRow());
	}

	@Test
	public void payPalPaysTheOrderAndReportsTheApprovedPayment() throws Exception {
		Map<String, String> order = enterAndGetOrder(() -> PopSDKApi.sdkPayPalPay(activity, "r1", "s1", "gems_60", "pp_60", "USD",
				"http://cancel", "http://return", "60 gems", "4.99"));
		// PayPal orders are stored with payId 2.
		assertEquals("2", order.get("payId"));
		assertEquals("4.99", order.get("price"));
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Drops the same start from the plain started-activity queue, so assertNoticeBindStarted
		// below reads the start that follows it.
		shadowOf(activity).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
		PayPalPayment payment = started.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		JSONObject json = payment.toJSONObject();
		assertEquals("4.99", json.getString("amount"));
		assertEquals("USD", json.getString("currency_code"));
		assertEquals("60 gems", json.getString("short_description"));
		// Builds the PayPalService the SDK started from its last start intent. It then registers
		// the service's binder, so PaymentActivity's bind to PayPalService reaches this instance.
		List<Intent> services = shadowOf(app).getAllStartedServices();
		Intent serviceIntent = services.get(services.size() - 1);
		PayPalService service = Robolectric.buildService(PayPalService.class, serviceIntent).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PayPalService.class),
				new ComponentName(app, PayPalService.class), service.onBind(serviceIntent));
		PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The PayPal screen is still open after the looper has run, so it accepted the payment and
		// the bound service.
		assertFalse(screen.isFinishing());
		// The approved confirmation comes back with the same request code the SDK used, and it
		// carries the PayPal id PAY-123.
		PopSDKApi.onActivityResult(started.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, ApprovedConfirmation.of(payment, "PAY-123")));
		waitFor(() -> "1".equals(order.get("paid")));
		assertEquals("PAY-123", order.get("paypalId"));
		assertNoticeBindStarted();
	}

	@Test
	public void molPaysInMinorUnitsAndOnlyA10000CountsAsPaid() throws Exception {
		// First run: the MOL payment reports no result (null). Second run: it reports A10000. Only
		// the second run may send the molpay purchase event.
		for (String result : new String[] {null, "A10000"}) {
			MOLPayment.setTestResult(result);
			Map<String, String> order = enterAndGetOrder(() -> PopSDKApi.sdkMOLPay(activity, "merchant-1", "verify-key", "cp-1", "60 gems",
					"MYR", "http://return", "http://notify", "name", "mail", "phone", "bank", "extra", "4.99"));
			assertEquals("16", order.get("payId"));
			assertEquals("cp-1", order.get("cpOrderId"));
			// The first run's bundle is still in lastBundle during the second run. Matching
			// referenceId to this run's orderId makes sure the wait sees the new call.
			waitFor(() -> MOLPayment.lastBundle != null && orderId.equals(MOLPayment.lastBundle.getString("referenceId")));
			Bundle bundle = MOLPayment.lastBundle;
			// A price of 4.99 reaches MOL as 499 in minor units.
			assertEquals(499L, bundle.getLong("amount"));
			assertEquals("MYR", bundle.getString("currencyCode"));
			assertEquals("60 gems(Ref.ID:" + orderId + ")", bundle.getString("description"));
			assertEquals("verify-key", MOLPayment.secretKey);
			assertEquals("merchant-1", MOLPayment.applicationCode);
			// Events are not cleared between runs, so this check also proves the null result sent
			// nothing.
			assertEquals(result != null, sent("molpay purchase") != null);
		}
		// Only the A10000 payment starts NoticeBindActivity, and nothing is started after it.
		assertNoticeBindStarted();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void webPayShowsTheServersPayPage() throws Exception {
		login(1);
		PopSDKApi.sdkWebPay(activity, "s1", "r1", "gems_60", "7");
		// Builds the pay screen from the intent the SDK started, then reads the URL its WebView
		// loaded.
		WebVersionPayActivity page = Robolectric.buildActivity(WebVersionPayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webversion_pay_webview)).getLastLoadedUrl();
		Uri uri = Uri.parse(url);
		assertTrue(url.startsWith(app.getString(R.string.lorbevio_server_url) + "pay/web?"));
		assertEquals("7", uri.getQueryParameter("payId"));
		assertEquals("s1", uri.getQueryParameter("serverId"));
		assertEquals("r1", uri.getQueryParameter("roleId"));
		assertEquals("gems_60", uri.getQueryParameter("productId"));
		// Fetches that URL from the platform server, reading the whole body with the \A delimiter,
		// to check that the page carries the product.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertTrue(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"productId\":\"gems_60\""));
	}
}
