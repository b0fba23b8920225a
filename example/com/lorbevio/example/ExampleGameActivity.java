/*
 * Initialises the SDK once in onCreate and passes the activity's lifecycle events and activity
 * results on to PopSDKApi. The billing listener given at start-up only logs the SKU detail strings
 * or the failure code and message.
 */
package com.lorbevio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.google.GooglePayListener;

import java.util.ArrayList;

/**
 * Example host: the game's Activity, doing the host's part for the SDK and no more.
 */
public class ExampleGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any other SDK call. It gives PopApi its game id and language, and
		// gives billing its SKU ids and result listener.
		PopSDKApi.sdkInit(this, "23", 1, "en", "example-google-key", new String[]{"gems_60", "gems_300"},
				"fonts/ITCAVANTGARDESTD-DEMI.OTF", "example-kochava-guid", "USD", getPackageName(), 0,
				"example-aihelp-id", "example.aihelp.domain", "example-aihelp-key", new GooglePayListener() {
					public void onSuccess(ArrayList<String> skuDetailList) {
						Log.d("Example", "SKU details: " + skuDetailList);
					}

					public void onFailed(int code, String failMsg) {
						Log.d("Example", "billing failed: " + code + " " + failMsg);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		PopSDKApi.onResume(this);
	}

	@Override
	protected void onPause() {
		// The SDK is told of the pause before super.onPause. On resume, the SDK is told only after
		// super.onResume.
		PopSDKApi.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		PopSDKApi.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding every result is how purchase screens started by the SDK report back.
		PopSDKApi.onActivityResult(requestCode, resultCode, data);
	}
}
