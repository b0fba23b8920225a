/*
 * Shows a full-screen prompt asking the player to bind their account now or later. onCreate first
 * sets the window flags and inflates the layout, then adds this activity to PopApi's shared
 * activity list. It then sizes each view in dp converted by DensityUtil, picks text sizes from the
 * screen density and smallest width, swaps in Russian or Arabic strings, and applies the font from
 * FontAndLangSetUtil. "Bind now" opens BindAccountActivity and closes the prompt. "Later", the
 * back key and a touch outside the window only close it.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.lorbevio.sdk.util.DensityUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

public class NoticeBindActivity extends Activity {
	
	//上面UI的全部布局
	private RelativeLayout noteiceRrelativeLayout;
	private Button bindNow = null;
	private Button bindLater = null;
	
	private TextView title = null;
	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	/**
	 * These three views are touched only in the Arabic branch, where they are made visible; their
	 * default visibility comes from the layout.
	 */
	private TextView noteiceGantanhao1 = null;
	private TextView noteiceGantanhao2 = null;
	private TextView noteiceGantanhao3 = null;
	
	private RelativeLayout noteiceRelativelayout1;
	private RelativeLayout noteiceRelativelayout2;
	
	  
	  /**
	   * Finishes directly instead of calling super, so back closes the prompt the same way as the
	   * later button and starts no bind flow.
	   */
	  @Override  
	  public void onBackPressed()  
	  {  
	    Log.d("SDK", "onBackPressed");  
	    finish();
	    return ;  
	  }  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//不拦截窗口外的触摸，并接收窗口外的触摸事件
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);      
		// NOT_TOUCH_MODAL passes touches outside the window to whatever is behind it, and
		// WATCH_OUTSIDE_TOUCH makes the system send ACTION_OUTSIDE here; without the latter, the
		// outside-tap dismissal in onTouchEvent never fires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);      
		//加载布局
		setContentView(R.layout.pop_activity_noticebind);
		//加入到列表中
		PopApi.sharedInstance().getActivityList().add(this);
		
		// These lookups must follow setContentView, or every field stays null and the layout code
		// below throws.
		noteiceRrelativeLayout = (RelativeLayout) this.findViewById(R.id.noteice_relativeLayout);
		bindNow = (Button) findViewById(R.id.bindNowBtn);
		bindLater = (Button) findViewById(R.id.bindLaterBtn);
		
		title = (TextView) findViewById(R.id.noteice_title);
		text1 = (TextView) findViewById(R.id.notice_text1);
		text2 = (TextView) findViewById(R.id.notice_text2);
		text3 = (TextView) findViewById(R.id.notice_text3);
		noteiceGantanhao1 = (TextView) findViewById(R.id.noteice_gantanhao1);
		noteiceGantanhao2 = (TextView) findViewById(R.id.noteice_gantanhao2);
		noteiceGantanhao3 = (TextView) findViewById(R.id.noteice_gantanhao3);
		
		noteiceRelativelayout1 = (RelativeLayout) findViewById(R.id.notice_relativelayout1);
		noteiceRelativelayout2 = (RelativeLayout) findViewById(R.id.notice_relativelayout2);
		
		//设置背景动态大小
		LayoutParams relLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		// The fixed 50dp height replaces the WRAP_CONTENT passed to the constructor; only the top
		// and side margins are set, so the bottom is flush.
		relLayoutParams.height = DensityUtil.dip2px(this, 50);
		relLayoutParams.setMargins(DensityUtil.dip2px(this, 4), 
				                   DensityUtil.dip2px(this, 4), 
				                   DensityUtil.dip2px(this, 4),
				                   0 );
		noteiceRrelativeLayout.setLayoutParams(relLayoutParams);
		
		//标题
		android.widget.RelativeLayout.LayoutParams titleLayoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		titleLayoutParams.setMargins(DensityUtil.dip2px(this, 4), 0, 0, 0);
		title.setLayoutParams(titleLayoutParams);
		
		//内容第一行
		LayoutParams layoutparm1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		layoutparm1.height = DensityUtil.dip2px(this, 22);
		layoutparm1.setMargins(DensityUtil.dip2px(this, 18),
				               DensityUtil.dip2px(this, 15), 
				               DensityUtil.dip2px(this, 15), 
				               0 );
		noteiceRelativelayout1.setLayoutParams(layoutparm1);
		
		//内容第一行文字
		android.widget.RelativeLayout.LayoutParams layoutparamtext1 = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		// Replacing the layout params drops any positioning rules the XML gave text1, leaving
		// plain wrap-content sizing.
		text1.setLayoutParams(layoutparamtext1);
		
		//内容第二行文字
		LayoutParams layoutparm2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		layoutparm2.height = DensityUtil.dip2px(this, 22);
		layoutparm2.setMargins(0,
				               DensityUtil.dip2px(this, 8),
				               0, 
				               0 );
		text2.setLayoutParams(layoutparm2);
		
		//内容第二行
		LayoutParams layoutparm3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		layoutparm3.height = DensityUtil.dip2px(this, 22);
		layoutparm3.setMargins(DensityUtil.dip2px(this, 20),
				               DensityUtil.dip2px(this, 24),
				               DensityUtil.dip2px(this, 20), 
				               0 );
		noteiceRelativelayout2.setLayoutParams(layoutparm3);
		
		//按钮
		LayoutParams bindNowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		// Both buttons are 30dp tall with a 15dp top and 25dp bottom margin; only bindLater gets a
		// 15dp left margin, which spaces it from bindNow.
		bindNowParams.height = DensityUtil.dip2px(this, 30);
		bindNowParams.setMargins(0, 
				           DensityUtil.dip2px(this, 15), 
				           0, 
				           DensityUtil.dip2px(this, 25));
		bindNow.setLayoutParams(bindNowParams);
		bindNow.setPadding(DensityUtil.dip2px(this, 5), 
				           DensityUtil.dip2px(this, 5), 
				           DensityUtil.dip2px(this, 5), 
				           DensityUtil.dip2px(this, 5));
		
		//按钮
		LayoutParams bindLaterParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		bindLaterParams.height = DensityUtil.dip2px(this, 30);
		bindLaterParams.setMargins(DensityUtil.dip2px(this, 15), 
				           DensityUtil.dip2px(this, 15), 
				           0, 
				           DensityUtil.dip2px(this, 25));
		bindLater.setLayoutParams(bindLaterParams);
		bindLater.setPadding(DensityUtil.dip2px(this, 5), 
				           DensityUtil.dip2px(this, 5), 
				           DensityUtil.dip2px(this, 5), 
				           DensityUtil.dip2px(this, 5));

		//最小屏幕宽度
		int w = getResources().getConfiguration().smallestScreenWidthDp;  
		L.i("SDK", "smallest width : " + w);
	    //设备像素密度
	    int densityDPI = getResources().getDisplayMetrics().densityDpi;
	    Log.d("SDK", " densityDPI=" + densityDPI);
	    // Buckets are 120–160, 161–240, 241–320, 321–480, 481–640 and above 640. A density below
	    // 120 matches none of them, so the text sizes from the layout stay. Each size passes
	    // through dip2px, and the one-argument setTextSize reads the result as sp, so the numbers
	    // shrink as the density rises.
	    if ((densityDPI >= 120) && (densityDPI <= 160)){
	    	//文字大小
			title.setTextSize(DensityUtil.dip2px(this, 12));
			text1.setTextSize(DensityUtil.dip2px(this, 10));
			text2.setTextSize(DensityUtil.dip2px(this, 10));
			text3.setTextSize(DensityUtil.dip2px(this, 10));
			bindNow.setTextSize(DensityUtil.dip2px(this, 10));
			bindLater.setTextSize(DensityUtil.dip2px(this, 10));
		}else if ((densityDPI > 160) && (densityDPI <= 240)){
			//文字大小
			title.setTextSize(DensityUtil.dip2px(this, 9));
			text1.setTextSize(DensityUtil.dip2px(this, 8));
			text2.setTextSize(DensityUtil.dip2px(this, 8));
			text3.setTextSize(DensityUtil.dip2px(this, 8));
			bindNow.setTextSize(DensityUtil.dip2px(this, 9));
			bindLater.setTextSize(DensityUtil.dip2px(this, 9));
		}else if ((densityDPI > 240) && (densityDPI <= 320)){
			// The two conditions cover every width, so one of them always runs. For example, 320
			// dpi with a smallest width of 360 takes sizes 7/6, while 320 dpi with 600 takes 5/4.
			if (w  <= 540) {
				//文字大小
				title.setTextSize(DensityUtil.dip2px(this, 7));
				text1.setTextSize(DensityUtil.dip2px(this, 6));
				text2.setTextSize(DensityUtil.dip2px(this, 6));
				text3.setTextSize(DensityUtil.dip2px(this, 6));
				bindNow.setTextSize(DensityUtil.dip2px(this, 6));
				bindLater.setTextSize(DensityUtil.dip2px(this, 6));
			} else if (w > 540) {
				title.setTextSize(DensityUtil.dip2px(this, 5));
				text1.setTextSize(DensityUtil.dip2px(this, 4));
				text2.setTextSize(DensityUtil.dip2px(this, 4));
				text3.setTextSize(DensityUtil.dip2px(this, 4));
				bindNow.setTextSize(DensityUtil.dip2px(this, 4));
				bindLater.setTextSize(DensityUtil.dip2px(this, 4));
			}
		}else if ((densityDPI > 320) && (densityDPI <= 480)){
			// All three buckets above 320 dpi use the same value, 3, for every view.
			title.setTextSize(DensityUtil.dip2px(this, 3));
			text1.setTextSize(DensityUtil.dip2px(this, 3));
			text2.setTextSize(DensityUtil.dip2px(this, 3));
			text3.setTextSize(DensityUtil.dip2px(this, 3));
			bindNow.setTextSize(DensityUtil.dip2px(this, 3));
			bindLater.setTextSize(DensityUtil.dip2px(this, 3));
		}else if ((densityDPI > 480) && (densityDPI <= 640)){
			title.setTextSize(DensityUtil.dip2px(this, 3));
			text1.setTextSize(DensityUtil.dip2px(this, 3));
			text2.setTextSize(DensityUtil.dip2px(this, 3));
			text3.setTextSize(DensityUtil.dip2px(this, 3));
			bindNow.setTextSize(DensityUtil.dip2px(this, 3));
			bindLater.setTextSize(DensityUtil.dip2px(this, 3));
		}else if (densityDPI > 640){
			title.setTextSize(DensityUtil.dip2px(this, 3));
			text1.setTextSize(DensityUtil.dip2px(this, 3));
			text2.setTextSize(DensityUtil.dip2px(this, 3));
			text3.setTextSize(DensityUtil.dip2px(this, 3));
			bindNow.setTextSize(DensityUtil.dip2px(this, 3));
			bindLater.setTextSize(DensityUtil.dip2px(this, 3));
		}

		//国际化
		if ("ru".equals(PopApi.getPopLanguage())) {
			//国际化
			title.setText(R.string.notice_title_ru);	
			text1.setText(R.string.notice_text1_ru);
			text2.setText(R.string.notice_text2_ru);
			text3.setText(R.string.notice_text3_ru);
			bindNow.setText(R.string.notice_bind_now_ru);
			bindLater.setText(R.string.notice_bind_later_ru);
		} else if("ar".equals(PopApi.getPopLanguage())){
			title.setText(R.string.notice_title_ar);	
			text1.setText(R.string.notice_text1_ar);
			
			//内容第二行文字
			text2.setVisibility(View.GONE);
			noteiceGantanhao1.setVisibility(View.VISIBLE);
			noteiceGantanhao2.setVisibility(View.VISIBLE);
			noteiceGantanhao3.setVisibility(View.VISIBLE);
			
			text3.setText(R.string.notice_text3_ar);
			//位置设置
			noteiceRelativelayout1.setGravity(Gravity.LEFT);
			noteiceRelativelayout2.setGravity(Gravity.LEFT);
			
			//重设文字大小
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			
			bindNow.setText(R.string.notice_bind_now_ar);
			bindLater.setText(R.string.notice_bind_later_ar);
		}
		
		//设置字体
		Typeface typeFace =Typeface.createFromAsset(getAssets(),FontAndLangSetUtil.getFont());
				
		title.setTypeface(typeFace);
		text1.setTypeface(typeFace);
		text2.setTypeface(typeFace);
		text3.setTypeface(typeFace);
		bindNow.setTypeface(typeFace);
		bindLater.setTypeface(typeFace);
		
		// Starts the bind screen and then finishes, so the prompt is not left on the back stack
		// beneath BindAccountActivity.
		bindNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//需要进行一次绑定
				Intent i = new Intent(NoticeBindActivity.this, BindAccountActivity.class);
				NoticeBindActivity.this.startActivity(i);
				//销毁该页面
				finish();
			}
		});
		
		bindLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//销毁该页面
				finish();
			}
		});	
	}
	
	//关闭弹出窗
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE arrives only because of the WATCH_OUTSIDE_TOUCH flag set in onCreate.
		// Returning true consumes it; every other action goes to the default handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_OUTSIDE:
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
