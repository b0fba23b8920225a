/*
 * A popup Activity that shows either a fail panel or a success panel, chosen by the "bindFailFlag"
 * string extra of the Intent that launched it. onCreate loads the layout and adds this Activity to
 * PopApi's activity list. It then sizes every view with dp amounts passed through
 * DensityUtil.dip2px, picks text sizes by screen density, and fills the texts for the language
 * PopApi reports ("ru", "ar", or any other). onCreate also sets the static flag, which the OK
 * button and the back key read later: when it is true, both start BindAccountActivity with the
 * same Intent before finishing. A touch outside the window closes the popup.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.lorbevio.sdk.util.DensityUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

public class UpdateFailActivity extends Activity {
	
	/**
	 * Outer dialog container; onCreate gives it a fixed 180dp height and 15dp side margins.
	 */
	private LinearLayout updateTipDialogLayout=null;
	
	/**
	 * Success panel, made visible only when bindFailFlag is neither "1" nor "2".
	 */
	private LinearLayout updateSuccessLayout=null;
	private ImageView updateSuccessImageView1=null;
	private ImageView updateSuccessImageView=null;
	
	/**
	 * Fail panel, made visible only for bindFailFlag "1" or "2".
	 */
	private LinearLayout updateFailLayout=null;
	private ImageView sorryImageView1=null;
	private LinearLayout updateFailLayout2=null;
	private TextView text1=null;
	private TextView text2=null;
	private TextView text3=null;

	private Button ok=null;
	
	/**
	 * Arabic counterparts of text1..text3; they get text only when the language is "ar", where
	 * updateFailLayout2ar takes the place of updateFailLayout2.
	 */
	private TextView text1ar=null;
	private TextView text2ar=null;
	private TextView text3ar=null;
	
	private LinearLayout updateFailLayout2ar;
	/**
	 * Punctuation views for the Arabic block; each fail case decides which of the two is shown.
	 */
	private TextView upatefailDian=null;
	private TextView upatefailGantanhao=null;
	
	
	/**
	 * Static, so every instance of this class shares it and the latest onCreate overwrites it.
	 * Each branch of onCreate sets it, and both onBackPressed and the OK click read it to decide
	 * whether to relaunch BindAccountActivity.
	 */
	private static boolean flag;

	// 退出键的回调方法
	@Override
	public void onBackPressed() {
		// Mirrors the OK click: the launching Intent, extras included, is reused to start
		// BindAccountActivity. CLEAR_TOP means an existing BindAccountActivity in the task is
		// brought back, and the activities above it are dropped. finish() runs whether or not flag
		// is set.
		Log.d("SDK", "onBackPressed");
		if(flag){
			Intent intent = getIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, BindAccountActivity.class);
		    startActivity(intent);
		}
		finish();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each setFlags call masks only its own bit, so the three flags add up. NOT_TOUCH_MODAL
		// lets touches outside the window reach windows behind it. WATCH_OUTSIDE_TOUCH makes those
		// touches arrive as ACTION_OUTSIDE in onTouchEvent.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
		        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
		        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	
		setContentView(R.layout.pop_updatefail_dialog);
		PopApi.sharedInstance().getActivityList().add(this);
		
		updateTipDialogLayout=(LinearLayout)findViewById(R.id.update_tip_dialog_layout);
		
		updateSuccessImageView1 = (ImageView)findViewById(R.id.update_success_imageView1);
		updateSuccessImageView = (ImageView)findViewById(R.id.update_success_imageview);
		updateSuccessLayout=(LinearLayout)findViewById(R.id.update_success_layout);
		
		updateFailLayout=(LinearLayout)findViewById(R.id.update_fail_layout);
		sorryImageView1 = (ImageView)findViewById(R.id.sorry_imageView1);
		text1=(TextView)findViewById(R.id.upatefail_text1);
		text2=(TextView)findViewById(R.id.upatefail_text2);
		text3=(TextView)findViewById(R.id.upatefail_text3);

		ok = (Button) findViewById(R.id.updatesucok);
		
		text1ar=(TextView)findViewById(R.id.upatefail_text1_ar);
		text2ar=(TextView)findViewById(R.id.upatefail_text2_ar);
		text3ar=(TextView)findViewById(R.id.upatefail_text3_ar);
		
		Typeface typeface=Typeface.createFromAsset(getAssets(), FontAndLangSetUtil.getFont());
		Log.d("SDK", "得到字体"+typeface);
		
		// Precondition: the launching Intent must carry extras; if getExtras() returns null, the
		// next line throws a NullPointerException. A missing "bindFailFlag" key gives null, which
		// selects the success branch below.
		Bundle bundle = getIntent().getExtras();
		String bindFailFlag = bundle.getString("bindFailFlag");
		//阿语
		/**
		 * “!”和“。”替换
		 */
		updateFailLayout2=(LinearLayout)findViewById(R.id.update_fail_layout2);
		updateFailLayout2ar=(LinearLayout)findViewById(R.id.update_fail_layout2_ar);
		upatefailDian=(TextView)findViewById(R.id.upatefail_dian_ar);
		upatefailGantanhao=(TextView)findViewById(R.id.upatefail_gantanhao_ar);
		
	//布局容器1
		FrameLayout.LayoutParams updateTipDialogLayout_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
				);
		// Fixed height with WRAP_CONTENT width; the margins here are 15dp left and right and 8dp
		// on top.
		updateTipDialogLayout_params.height = DensityUtil.dip2px(this, 180);
		updateTipDialogLayout_params.setMargins(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 15), 0);
		
		updateTipDialogLayout.setLayoutParams(updateTipDialogLayout_params);
		
	//布局图片请求成功图片容器
		LinearLayout.LayoutParams updateSuccessImageView1_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		updateSuccessImageView1_params.width = DensityUtil.dip2px(this, 100);
		updateSuccessImageView1_params.height = DensityUtil.dip2px(this, 100);
		updateSuccessImageView1_params.setMargins(0, DensityUtil.dip2px(this, 4), 0, 0);
		
		updateSuccessImageView1.setLayoutParams(updateSuccessImageView1_params);
		
	//内部更新成功图片容器
		LinearLayout.LayoutParams updateSuccessImageView_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		updateSuccessImageView_params.width = DensityUtil.dip2px(this, 184);
		updateSuccessImageView_params.height = DensityUtil.dip2px(this, 27);
		updateSuccessImageView_params.setMargins(0,  DensityUtil.dip2px(this, 4), 0, 0);
		
		updateSuccessImageView.setLayoutParams(updateSuccessImageView_params);
	
	//容器
		LinearLayout.LayoutParams updateFailLayout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		updateFailLayout_params.width = DensityUtil.dip2px(this, 320);
		updateFailLayout_params.height = DensityUtil.dip2px(this, 100);
		updateFailLayout_params.setMargins(0,  DensityUtil.dip2px(this, 2), 0, 0);
		
		updateFailLayout.setLayoutParams(updateFailLayout_params);
		
	//抱歉图片
		LinearLayout.LayoutParams sorryImageView1_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sorryImageView1_params.width = DensityUtil.dip2px(this, 53);
		sorryImageView1_params.height = DensityUtil.dip2px(this, 54);
		sorryImageView1_params.setMargins(0,  DensityUtil.dip2px(this, 10), 0, 0);
		
		sorryImageView1.setLayoutParams(sorryImageView1_params);
		
	//描述信息容器
		LinearLayout.LayoutParams updateFailLayout2_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the height is fixed, so the width still follows the content. Left gravity and 5dp
		// padding keep the left-to-right text block aligned to the start.
		updateFailLayout2_params.height = DensityUtil.dip2px(this, 100);
		updateFailLayout2_params.setMargins(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 15), 0, 0);
		
		updateFailLayout2.setGravity(Gravity.LEFT);
		updateFailLayout2.setLayoutParams(updateFailLayout2_params);
		updateFailLayout2.setPadding(DensityUtil.dip2px(this, 5),  DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5));
		
	//描述信息text1
		LinearLayout.LayoutParams text1_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		text1_params.height = DensityUtil.dip2px(this, 25);
		text1_params.setMargins(0, 0, DensityUtil.dip2px(this, 15), 0);
		
		text1.setLayoutParams(text1_params);
		text1.setGravity(Gravity.LEFT);
	//描述信息text2
		LinearLayout.LayoutParams text2_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		text2_params.height = DensityUtil.dip2px(this, 25);
		text2_params.setMargins(0, 0, DensityUtil.dip2px(this, 15), 0);
		
		text2.setLayoutParams(text2_params);
		text2.setGravity(Gravity.LEFT);
	//描述信息text3
		LinearLayout.LayoutParams text3_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		text3_params.height = DensityUtil.dip2px(this, 25);
		text3_params.setMargins(0, 0, DensityUtil.dip2px(this, 15), 0);
		
		text3.setLayoutParams(text3_params);
		text3.setGravity(Gravity.LEFT);
		
	//按钮
		LinearLayout.LayoutParams ok_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ok_params.width = DensityUtil.dip2px(this, 125);
		ok_params.height = DensityUtil.dip2px(this, 35);
		ok_params.setMargins(0, DensityUtil.dip2px(this, 12), 0, 0);
		
		ok.setLayoutParams(ok_params);
	
		//dp 尺寸，即 smallest width
		int smallestWidth = this.getResources().getConfiguration().smallestScreenWidthDp;//smallest screen width in dp units
		
		L.i("SDK", "smallest width : " + smallestWidth);
		int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		Log.d("SDK", " densityDPI="+densityDpi);
		// Text sizes are chosen by density band. Example: densityDpi 320 with smallestWidth 360
		// lands in the third band and the first inner case, so the texts get dip2px(6) and OK gets
		// dip2px(9). At 420 dpi the texts get dip2px(3) and OK dip2px(6). Below 120 dpi no branch
		// matches, and the sizes from the layout remain.
		if(densityDpi>=120&&densityDpi<=160){
				text1.setTextSize(DensityUtil.dip2px(this, 10));
				text2.setTextSize(DensityUtil.dip2px(this, 10));
				text3.setTextSize(DensityUtil.dip2px(this, 10));
				
				ok.setTextSize(DensityUtil.dip2px(this, 12));
		}else if(densityDpi>160&&densityDpi<=240){
			
				text1.setTextSize(DensityUtil.dip2px(this, 8));
				text2.setTextSize(DensityUtil.dip2px(this, 8));
				text3.setTextSize(DensityUtil.dip2px(this, 8));
				
				ok.setTextSize(DensityUtil.dip2px(this, 12));
			
		}else if(densityDpi>240&&densityDpi<=320){
			if (smallestWidth<=540) {
				
					text1.setTextSize(DensityUtil.dip2px(this, 6));
					text2.setTextSize(DensityUtil.dip2px(this, 6));
					text3.setTextSize(DensityUtil.dip2px(this, 6));
					
					ok.setTextSize(DensityUtil.dip2px(this, 9));
				
			}else if(smallestWidth>540){
					text1.setTextSize(DensityUtil.dip2px(this, 4));
					text2.setTextSize(DensityUtil.dip2px(this, 4));
					text3.setTextSize(DensityUtil.dip2px(this, 4));
					
					ok.setTextSize(DensityUtil.dip2px(this, 7));
				
			}
		}else if(densityDpi>320&&densityDpi<=480){
						text1.setTextSize(DensityUtil.dip2px(this, 3));
						text2.setTextSize(DensityUtil.dip2px(this, 3));
						text3.setTextSize(DensityUtil.dip2px(this, 3));
						
						ok.setTextSize(DensityUtil.dip2px(this, 6));
						
					}else if(densityDpi>480&&densityDpi<=640){
						text1.setTextSize(DensityUtil.dip2px(this, 3));
						text2.setTextSize(DensityUtil.dip2px(this, 3));
						text3.setTextSize(DensityUtil.dip2px(this, 3));
						
						ok.setTextSize(DensityUtil.dip2px(this, 6));
						
					}else if(densityDpi>640){
						text1.setTextSize(DensityUtil.dip2px(this, 3));
						text2.setTextSize(DensityUtil.dip2px(this, 3));
						text3.setTextSize(DensityUtil.dip2px(this, 3));
						
						ok.setTextSize(DensityUtil.dip2px(this, 6));
						
					}
		
		// Comparing with the constant first means a null bindFailFlag cannot throw here and simply
		// falls through to the success branch.
		if ("1".equals(bindFailFlag)) {
			
			updateSuccessLayout.setVisibility(View.GONE);
			updateFailLayout.setVisibility(View.VISIBLE);
			
			// PopApi.getPopLanguage() is read again in each test; the language chooses which
			// string resources fill the panel.
			if ("ru".equals(PopApi.getPopLanguage())) {//俄语
				
				text1.setText(R.string.upatefail_bind_text1_ru);
				text2.setText(R.string.upatefail_bind_text2_ru);
				text3.setText(R.string.upatefail_bind_text3_ru);
				ok.setText("ok");
			} else if("ar".equals(PopApi.getPopLanguage())) {//阿语
				
				// Arabic case "1" hides the left-to-right text block and shows the Arabic block
				// with both punctuation views.
				upatefailGantanhao.setVisibility(View.VISIBLE);
				upatefailDian.setVisibility(View.VISIBLE);
				
				updateFailLayout2.setVisibility(View.GONE);
				updateFailLayout2ar.setVisibility(View.VISIBLE);
				
				text1ar.setText(R.string.upatefail_bind_text1_ar);
				text2ar.setText(R.string.upatefail_bind_text2_ar);
				text3ar.setText(R.string.upatefail_bind_text3_ar);
				ok.setText(R.string.ok_ar);
			}else {
				text1.setText(R.string.upatefail_bind_text1);
				text2.setText(R.string.upatefail_bind_text2);
				text3.setText(R.string.upatefail_bind_text3);
				ok.setText("ok");
				
			}
			flag=true;
		} else if ("2".equals(bindFailFlag)) {
			
			updateSuccessLayout.setVisibility(View.GONE);
			updateFailLayout.setVisibility(View.VISIBLE);
			
			if ("ru".equals(PopApi.getPopLanguage())) {//俄语
				text1.setText(R.string.upatefailyjbd_bind_text1_ru);
				text2.setText(R.string.upatefailyjbd_bind_text2_ru);
				text3.setText(R.string.upatefailyjbd_bind_text3_ru);
				ok.setText("ok");
			} else if("ar".equals(PopApi.getPopLanguage())) {//阿语
				
				// Arabic case "2" shows only the exclamation view. text2ar is hidden, yet still
				// receives its string two lines below.
				updateFailLayout2.setVisibility(View.GONE);
				updateFailLayout2ar.setVisibility(View.VISIBLE);
				
				upatefailGantanhao.setVisibility(View.VISIBLE);
				upatefailDian.setVisibility(View.GONE);
				
				text2ar.setVisibility(View.GONE);
				
				text1ar.setText(R.string.upatefailyjbd_bind_text1_ar);
				text2ar.setText(R.string.upatefailyjbd_bind_text2_ar);
				text3ar.setText(R.string.upatefailyjbd_bind_text3_ar);
				ok.setText(R.string.ok_ar);
			}else {
				text1.setText(R.string.upatefailyjbd_bind_text1);
				text2.setText(R.string.upatefailyjbd_bind_text2);
				text3.setText(R.string.upatefailyjbd_bind_text3);
				ok.setText("ok");
			}
			// Both fail cases set flag, so OK and back will relaunch BindAccountActivity.
			flag=true;
		} else {
			// Any other value, null included, shows the success image for the language and clears
			// flag, so OK, back and an outside touch all just finish.
			flag=false;
			updateSuccessLayout.setVisibility(View.VISIBLE);
			updateFailLayout.setVisibility(View.GONE);
			
			if ("ru".equals(PopApi.getPopLanguage())) {//俄语
				updateSuccessImageView.setBackgroundResource(R.drawable.suc_fonts_ru);
				ok.setText("ok");
			} else if("ar".equals(PopApi.getPopLanguage())) {//阿语
				updateSuccessImageView.setBackgroundResource(R.drawable.suc_fonts_ar);
				ok.setText(R.string.ok_ar);
			}else {
				updateSuccessImageView.setBackgroundResource(R.drawable.suc_fonts);
				ok.setText("ok");
			}
		}
		
		
		// The typeface is applied to every text view whatever the branch, including views that
		// stay hidden, so a later visibility change keeps the font.
		ok.setTypeface(typeface);
		
		text1.setTypeface(typeface);
		text2.setTypeface(typeface);
		text3.setTypeface(typeface);
		text1ar.setTypeface(typeface);
		text2ar.setTypeface(typeface);
		text3ar.setTypeface(typeface);
		
		upatefailDian.setTypeface(typeface);
		upatefailGantanhao.setTypeface(typeface);	
		
		ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				
				// flag is read when the button is clicked, not when the listener is created. An
				// instance therefore sees whatever the most recent onCreate of this class stored.
				if(flag){
					Intent intent = getIntent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(UpdateFailActivity.this, BindAccountActivity.class);
				    startActivity(intent);
				}
				finish();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE reaches this method only because of the WATCH_OUTSIDE_TOUCH window flag.
		// Here the popup finishes without relaunching BindAccountActivity, whatever flag holds,
		// and returning true consumes the event.
		if (MotionEvent.ACTION_OUTSIDE==event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
