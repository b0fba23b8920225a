/*
 * Builds the pay page URL from the server URL resource, the intent's four ids, the logged-in user
 * and the game id, then loads it in a JavaScript-enabled WebView; the close button only finishes
 * the activity.
 */
package com.lorbevio.sdk.webversionpayment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;

/**
 * Shows the platform server's pay page for the payId, serverId, roleId and productId it is given.
 */
public class WebVersionPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_webversion_pay);
		// The starting intent must carry extras; appendQueryParameter percent-encodes each value,
		// so an id holding spaces or ampersands stays one parameter.
		Bundle b = getIntent().getExtras();
		String url = Uri.parse(getString(R.string.lorbevio_server_url) + "pay/web").buildUpon()
				.appendQueryParameter("payId", b.getString("payId"))
				.appendQueryParameter("serverId", b.getString("serverId"))
				.appendQueryParameter("roleId", b.getString("roleId"))
				.appendQueryParameter("productId", b.getString("productId"))
				.appendQueryParameter("userName", PopApi.getNowLoginUser())
				.appendQueryParameter("gameId", String.valueOf(PopApi.getGameId()))
				.build().toString();
		WebView webView = (WebView) findViewById(R.id.webversion_pay_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		findViewById(R.id.webversion_pay_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
