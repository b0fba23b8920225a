/*
 * Displays one FAQ article as HTML in a WebView under its title. Content and title arrive through
 * static fields that init must fill before the activity starts, since onCreate reads them once.
 * The default zoom is picked from the screen density, and the WebView is destroyed with the
 * activity.
 */
package com.lorbevio.sdk.customservice;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorbevio.sdk.R;

public class ShowFAQActivity extends Activity {
	private ImageButton onShowFaqBackBtn;
	/**
	 * Static, so every later instance shows the values from the most recent init call until init
	 * is called again.
	 */
	private static String htmlContent = "";
	private static String htmlTitle = "";
	private TextView faq_title;
    public static void init(String showhtmlContent,String faqTitle) {
    	htmlContent = showhtmlContent;
    	htmlTitle = faqTitle;
    }
    /**
     * Clears the window's view tree before finishing so the WebView is detached from the screen
     * first.
     */
    public void finish() {
        ((ViewGroup) ShowFAQActivity.this.getWindow().getDecorView())
                .removeAllViews();
        super.finish();
    }
	private WebView webView ;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_custom_show_faq);
		
		onShowFaqBackBtn = (ImageButton) findViewById(R.id.onshow_faq_back_btn);
		onShowFaqBackBtn.setBackgroundColor(Color.TRANSPARENT);
		faq_title = (TextView) findViewById(R.id.faq_title);
		faq_title.setTextColor(Color.WHITE);
		faq_title.setText(htmlTitle);
		onShowFaqBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.show_faq);

		WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
     Log.d("maomao", "densityDpi = " + density);
     // Maps density to a zoom: 120 dpi gets CLOSE, 160 gets MEDIUM, 213, 240 and 320 get FAR, and
     // any other value, e.g. 480, falls back to MEDIUM.
     if(density == 240){
    	settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
     }else if(density ==160){
    	settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
     }else if(density == 120){
    	 settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
    }else if(density == 320){
   	 settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
   }else if(density == 213){
   	 settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
   }else{
	   settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
   }

        settings.setDefaultFontSize(25);
        // Loads the stored HTML as a UTF-8 text/html document instead of fetching a URL.
        webView.loadDataWithBaseURL("",htmlContent, "text/html", "utf-8", "");
	}
	@Override
	protected void onDestroy() {
	    // Frees the WebView found in onCreate so it does not outlive the activity.
	    webView.removeAllViews();
	    webView.destroy();
	    super.onDestroy();
	}	
}
