/*
 * Shows a searchable list of FAQ titles read from a JSON string cached in preferences, and opens
 * the chosen article in ShowFAQActivity. getDataList parses the cache into faqList once, and
 * mApiArray holds the titles currently shown. The search watcher rebuilds mApiArray from faqList
 * on each keystroke, while the click handler maps a clicked title back to its entry in faqList. A
 * static flag set before launch decides whether the contact button appears, and that button passes
 * the stored role and server values to AIHelp before closing.
 */
package com.lorbevio.sdk.customservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.aihelp.AIHelp;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomServiceMainActivity extends Activity {
	private EditText searchFaqCentertext;
	private ListView mApiListView;
	private ArrayList<String> mApiArray;
	private ImageButton onbackBtn;
	/**
	 * Static so it can be set through setContactusFlag before the activity exists; onCreate reads
	 * it once, so changing it later does not affect a screen already open.
	 */
	private static boolean contactusFlag;
	private Button faqContactusBtn;
	/**
	 * Parsed FAQ entries, each read through its "title" and "content" keys; stays null when
	 * parsing fails or yields nothing, and every reader checks for that.
	 */
	private List<Map<String, Object>> faqList;
	private String articles;
	private String state;
	private TextView showFaqTitle;
	private TextView helpTitle;

	/**
	 * Must run after mApiArray is created, since the adapter wraps that same list and titles added
	 * later only show after notifyDataSetChanged.
	 */
	private void getDataList() {
		Adapter adapter = new Adapter(this, mApiArray);
		mApiListView.setAdapter(adapter);

		articles = PreferenceUtil.getString(this,
				"faq_cumstomer_service_articles");
		Log.d("SDK", "searchfaq-map:" + articles);

		try {
			// If the stored value is not valid JSON, the exception skips everything below, so no
			// titles are listed and no click listener is attached.
			JSONObject json = new JSONObject(articles);
			String articlesStr = json.optString("articles");
			faqList = StringUtil.stringToMap(articlesStr);
			if (faqList != null) {
				Log.d("SDK", "searchfaq-list" + faqList.size());
				for (int i = 0; i < faqList.size(); i++) {
					Log.d("SDK",
							"searchfaq-list" + i + ":"
									+ faqList.get(i).get("title"));
					// Titles are added in stored order, so list positions follow faqList positions
					// until the first search.
					mApiArray.add(faqList.get(i).get("title").toString());

				}

			}
				mApiListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Log.d("SDK", "showFAQ-string:" + position);
								if (faqList != null && faqList.size() > 0) {
									for (int i = 0; i < faqList.size(); i++) {
										// Matching by title rather than by position keeps clicks
										// correct after a search has filtered the list, where row
										// 0 may be faqList entry 5; with duplicate titles the
										// first matching entry opens.
										if (faqList.get(i).get("title").equals(parent.getItemAtPosition(position))) {
											// The static init must come before startActivity,
											// because ShowFAQActivity reads the content and title
											// in its own onCreate.
											ShowFAQActivity.init(faqList.get(i).get("content")
													.toString(),
													faqList.get(i).get("title")
															.toString());
											Intent intent = new Intent(
													CustomServiceMainActivity.this,
													ShowFAQActivity.class);
											startActivity(intent);
											
											break;
										}
									}

								}

							}
						});
				adapter.notifyDataSetChanged();


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void setContactusFlag(boolean contactusFlag) {
		CustomServiceMainActivity.contactusFlag = contactusFlag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_custom_service_activity_main);
		showFaqTitle = (TextView) findViewById(R.id.show_faq_title);
		searchFaqCentertext = (EditText) findViewById(R.id.search_faq_center_text);
		helpTitle = (TextView) findViewById(R.id.help_title);
		faqContactusBtn = (Button) findViewById(R.id.faqContactusBtn);
		// Only these three language codes swap in localized texts; any other value keeps the texts
		// from the layout.
		if ("zh_CN".equals(PopApi.getPopLanguage())) {
			showFaqTitle.setText(R.string.show_faq_cn);
			searchFaqCentertext.setHint(R.string.search_question_cn);
			helpTitle.setText(R.string.center_help_cn);
			faqContactusBtn.setText(R.string.contact_us_cn);
		} else if ("ru".equals(PopApi.getPopLanguage())) {
			showFaqTitle.setText(R.string.show_faq_ru);
			searchFaqCentertext.setHint(R.string.search_question_ru);
			helpTitle.setText(R.string.center_help_ru);
			faqContactusBtn.setText(R.string.contact_us_ru);
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			showFaqTitle.setText(R.string.show_faq_ar);
			searchFaqCentertext.setHint(R.string.search_question_ar);
			helpTitle.setText(R.string.center_help_ar);
			faqContactusBtn.setText(R.string.contact_us_ar);
		}
		// Captured after localization so the focus and text listeners restore the localized hint
		// rather than the layout default.
		final CharSequence searchHint = searchFaqCentertext.getHint();

		onbackBtn = (ImageButton) findViewById(R.id.onbackBtn);
		onbackBtn.setBackgroundColor(Color.TRANSPARENT);
		onbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mApiListView =  (ListView) findViewById(R.id.api_list_view);
		mApiArray = new ArrayList<String>();
		getDataList();
	
		searchFaqCentertext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchFaqCentertext.setHint(searchHint);
			}

		});

		searchFaqCentertext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (searchFaqCentertext.getText().toString() != null) {			
					searchFaqCentertext.setHint("");
					Log.d("SDK", "18");
					// Lowercasing both the query and each title makes the match case-insensitive,
					// e.g. "PAY" finds "Payment issues"; clearing the box lists every title again.
					state = searchFaqCentertext.getText().toString().toLowerCase();
					mApiArray.clear();			
					for (int i = 0; faqList != null && i < faqList.size(); i++) {
						if (faqList.get(i).get("title").toString().toLowerCase().contains(state)) {
							Log.d("SDK", "searchfaq-list" + i + ":"
									+ faqList.get(i).get("title"));	
							mApiArray.add(faqList.get(i).get("title").toString());
						}
					}
					// A new adapter is set instead of notifying the old one; both wrap the same
					// mApiArray.
					mApiListView.setAdapter(new Adapter(CustomServiceMainActivity.this, mApiArray));
				} else{
					searchFaqCentertext.setHint(searchHint);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Replaces the back listener set above, so pressing back logs before finishing.
		onbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("SDK", "close kefu back");
				finish();
			}
		});
		if (contactusFlag) {
			faqContactusBtn.setVisibility(View.VISIBLE);
		} else {
			faqContactusBtn.setVisibility(View.GONE);
		}
		faqContactusBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Role name and server ID come from preferences written by
				// Facebook.facebookSocailInit; this screen closes after handing off to AIHelp.
				AIHelp.clickShow(PreferenceUtil.getString(
						CustomServiceMainActivity.this, "userOnlineRoleName"),
						PopApi.getNowLoginUser(), PreferenceUtil.getString(
								CustomServiceMainActivity.this,
								"userOnlineServerId"));
				finish();
			}

		});
	}
}
