/*
 * Shows a single shared loading dialog and closes it on the back key, on hide(), or automatically
 * after a countdown thread has slept ten times threadTime. State is static, so each show()
 * replaces the dialog that hide() and the countdown act on. When PopApi.getGameId() is 2131, show
 * and hide do nothing and isShowing returns flag instead of asking a dialog.
 */
package com.lorbevio.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.util.PreferenceUtil;

public class ProcessDialogUi {

	private static Dialog mDialog;
	/**
	 * Set false by show and true by hide; the handler auto-hides only while it is false, so a
	 * dialog already hidden is not hidden again.
	 */
	private static boolean flag = false;
	private static Context mcontext;

	/**
	 * Milliseconds slept per countdown step, 1000 by default; a running countdown rereads it on
	 * each step.
	 */
	private static int threadTime = 1000;

	public static void hide() {
		if (!(2131 == PopApi.getGameId())) {
			try {
				if (mDialog != null) {
					flag = true;
					mDialog.hide();
					mDialog.dismiss();
					mDialog = null;
				}
			} catch (Exception e) {
				Log.e("SDK", "dialog hide error:" + e.getMessage());
			} finally{
				// Runs even if dismiss throws, so the reference is always dropped and flag set.
				flag = true;
				mDialog = null;
			}
		}

	}

	public static boolean isShowing() {
		boolean ret = false;
		if (!(2131 == PopApi.getGameId())) {
			if (mDialog != null) {
				ret = mDialog.isShowing();
			}
		} else {
			ret= flag;
		}
		return ret;
	}

	public static void setThreadTime (int time) {
		threadTime = time;
	}

	public static void show(Context context) {
		// context must be an Activity, or the cast throws ClassCastException; nothing is shown
		// while it is finishing.
		if (!((Activity) context).isFinishing()) {
			if (!(2131 == PopApi.getGameId())) {
				mcontext = context;
				mDialog = new AlertDialog.Builder(context).create();
				mDialog.setCancelable(true);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							Log.d("SDK","0");
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								Log.d("SDK","1");
								hide();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
								Log.d("SDK","2");
								return true;
							} else {
								Log.d("SDK","3");
								return false;
							}
						}

					});
				
				mDialog.show();
				// The layout is set after show().
				mDialog.setContentView(R.layout.pop_loading_process_dialog_anim);
				
				// Counts down and asks the handler to close this dialog once the count reaches zero
				final Dialog dialog = mDialog;
			    new Thread(new Runnable() {
				
					@Override
					public void run() {
						// Eleven sleeps and eleven messages with what 9 down to -1; with
						// threadTime 1000, what reaches 0 after about 10 seconds and the handler
						// hides the dialog.
						int i = 10;
						while(i>=0){
							try {
								Log.d("SDK","M-"+i);
								Thread.sleep(ProcessDialogUi.threadTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							i--;
							Message m = new Message();
							m.what = i;
							m.obj = dialog;
							handler.sendMessage(m);
							
						}
						
					}
				}).start();

				flag = false;
				
			} 
		}
	}
	/**
	 * Built with the no-argument Handler constructor, so the class must first be loaded on a
	 * thread with a Looper, usually the main thread, where messages are then handled.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what <= 0) {
				// Auto-hide is skipped when the "gameId" preference equals 2121.
				if (mcontext != null && !(2121 ==PreferenceUtil.getInt(mcontext ,"gameId") )) {
					// Comparing msg.obj with mDialog stops a countdown from an earlier show() from
					// closing a newer dialog; the final message with what -1 finds mDialog already
					// null.
					if (!flag && msg.obj == mDialog) {
						hide();
					}
				}

			}
		}
	};

}
