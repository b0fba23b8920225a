/*
 * Tests utility classes of the SDK. MD5AndSHAUtil is checked through the line its main prints and
 * one MD5 call. For PayMakeUpUtil, the test checks how the init row (type 0) and pay row (type 1)
 * are updated and deleted, and that PopApi init reports a waiting pay row to the server. It also
 * checks the HttpConnection GET callback and the language cases of
 * FontAndLangSetUtil.errorNetWork.
 */
package com.lorbevio.sdk;

import com.lorbevio.sdk.ui.MD5AndSHAUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.HttpConnection;
import com.lorbevio.sdk.util.PayMakeUpUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UtilTest extends SdkTestBase {

	@Test
	public void md5AndShaMain() throws Exception {
		String sample = "cpOrderId=9384acb8-d74a-4ca1-ac9a-8f05cdd8&game_account=POPC0000000000000000&game_id=23&pay_id=9"
				+ "&productId=com.finalclash.lorbevio.mygame.06&roleId=409448&time=1486982430111YOUR_APP_KEY";
		// %040x pads the hex to all 40 digits, since BigInteger drops leading zeros.
		String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(sample.getBytes("UTF-8"))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// The finally block restores System.out, so a throwing main cannot leave output redirected
		// for later tests.
		System.setOut(new PrintStream(out, true));
		try {
			MD5AndSHAUtil.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// main must print exactly one line: "===s:" followed by the SHA-1 of this sample.
		assertEquals("===s:" + sha1, out.toString().trim());
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5AndSHAUtil.getMD5(""));
	}

	@Test
	public void payMakeUpKeepsWaitingOrderAndInitReportsIt() throws Exception {
		PayMakeUpUtil.insertInitAndPay(app, 9, 23, "s1", "G1", "gems_60", "r1", "cp1", "1", "sig", 0, "", "");
		// Gives the init row of cp1 the order id O1.
		PayMakeUpUtil.updateInitAndPay(app, "cp1", "O1", 0);
		PayMakeUpUtil.insertInitAndPay(app, 9, 23, "", "G1", "gems_60", "", "cp1", "2", "sig", 1, "data", "O1");
		PayMakeUpUtil.updateInitAndPay(app, "cp1", "", 3);
		// After two updates by 3 the pay row's timeNum reads 6, and the init row still has orderId
		// O1.
		PayMakeUpUtil.updateInitAndPay(app, "cp1", "", 3);
		assertEquals("O1", PayMakeUpUtil.queryInitAndPay(app, "cp1", 0).get("orderId"));
		assertEquals("6", PayMakeUpUtil.queryInitAndPay(app, "cp1", 1).get("timeNum"));
		// Deleting type 1 removes only the pay row; the init row and its productId remain.
		PayMakeUpUtil.deleteInitAndPay(app, "cp1", 1);
		assertNull(PayMakeUpUtil.queryInitAndPay(app, "cp1", 1));
		assertEquals("gems_60", PayMakeUpUtil.queryInitAndPay(app, "cp1", 0).get("productId"));

		// A new pay row for O1 with data and signature. With order O1 present on the server, init
		// must report it.
		PayMakeUpUtil.insertInitAndPay(app, 9, 23, "", "G1", "gems_60", "", "cp1", "2", "sig", 1, "data", "O1");
		final Map<String, String> order = new HashMap<String, String>();
		order.put("productId", "gems_60");
		server.orders.put("O1", order);
		PopApi.sharedInstance().init(activity, "23", 1, "en");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The report is complete once the server marks the order paid and both rows of cp1
				// are gone.
				return "1".equals(order.get("paid")) && PayMakeUpUtil.queryInitAndPay(app, "cp1", 0) == null
						&& PayMakeUpUtil.queryInitAndPay(app, "cp1", 1) == null;
			}
		});
		// The server stored the row's data as extra and its signature as paySign.
		assertEquals("data", order.get("extra"));
		assertEquals("sig", order.get("paySign"));
	}

	@Test
	public void getRequestHandsTheAnswerToTheListener() throws Exception {
		final String[] answer = new String[1];
		// The listener receives the raw response body of the news request.
		new HttpConnection().create(app, HttpConnection.GET, app.getString(R.string.lorbevio_server_url), "news?gameId=23",
				null, data -> answer[0] = data);
		waitFor(() -> answer[0] != null);
		assertEquals("FAQ", new JSONObject(answer[0]).getJSONArray("data").getJSONObject(0).getString("content"));
	}

	/**
	 * Sets the SDK language through init, then asks for error text 1 with the given flag.
	 */
	private String networkError(String language, boolean zhCN) {
		PopApi.sharedInstance().init(activity, "23", 1, language);
		return FontAndLangSetUtil.errorNetWork(1, zhCN);
	}

	@Test
	public void errorNetWorkLanguageBranches() {
		// ru gives Russian with the flag false. ar and zh_CN give their own text only with the
		// flag true and English otherwise. de gives English, and code 10 has no text.
		assertEquals("ошибка сети", networkError("ru", false));
		assertEquals("خطأ في الشبكة", networkError("ar", true));
		assertEquals("network anomaly", networkError("ar", false));
		assertEquals("网络异常", networkError("zh_CN", true));
		assertEquals("network anomaly", networkError("zh_CN", false));
		assertEquals("network anomaly", networkError("de", true));
		assertNull(FontAndLangSetUtil.errorNetWork(10, true));
	}
}
