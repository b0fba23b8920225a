/*
 * Runs Google sign-in in its own activity and turns the resulting account id into an SDK login
 * through PopApi.otherLoginPlat with platform 2. The static init must run before the activity
 * starts, because onCreate and the result handling read the shared context and sign-in client it
 * stores. setLoginListener_ and setLoginFlag set static state that is read later: the listener is
 * passed to every login call, and the flag decides what a failed sign-in does. Once an id is
 * cached under "ggid", later launches log in with it directly and skip the Google sign-in screen.
 */
package com.lorbevio.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

public class GoogleLoginActivityApi extends Activity
{
	/**
	 * Context stored by init; it is used for preferences, login calls and toasts even though the
	 * activity itself is a Context.
	 */
	private static Context context;
	private static GoogleSignInClient mGoogleSignInClient;
	private static PopApi.LoginListener loginListener_;// 监听接口
	/**
	 * A value of 0 sends a failed sign-in back to initLogin; any other value only shows a toast
	 * with the error code.
	 */
	private static int loginFlag;//是否第一次登录

	public static void setLoginFlag(int loginFlag) {
		GoogleLoginActivityApi.loginFlag = loginFlag;
	}

	public static void setLoginListener_(PopApi.LoginListener loginListener_) {
		GoogleLoginActivityApi.loginListener_ = loginListener_;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		Log.d("SDK", "GoogleLoginApi-onActivityResult" );
		// 1000 matches the request code passed to startActivityForResult in onCreate; results with
		// any other code are ignored.
		if ( requestCode == 1000)
		{
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			Log.d("SDK", "GoogleLoginApi-task:"+task.isSuccessful()+"" );
			handleSignInResult(task);
		}
	}

	private void handleSignInResult(Task<GoogleSignInAccount> task)
	{
		try
		{
			// getResult throws ApiException when sign-in failed or was cancelled, which moves
			// control to the catch block.
			GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);

			Log.d("SDK", "GoogleLoginApi-account:"+googleSignInAccount.getId()+"loginListener_:"+loginListener_);
			// Caching the id is what lets onCreate skip the sign-in screen on the next launch.
			PreferenceUtil.pubString(GoogleLoginActivityApi.context,"ggid",googleSignInAccount.getId());
			// 2: Google 登录平台, 0: 默认登录方式
			PopApi.sharedInstance().otherLoginPlat(context,String.valueOf(googleSignInAccount.getId()),
					2, 0, loginListener_ , null);
			finish();//销毁不退出
		}
		catch (ApiException e)
		{
			Log.d("SDK", "GoogleLoginApi-signInResult:failed code="+e.getStatusCode()+"--message:"+e.toString());
			if (loginFlag==0){
				PopApi.sharedInstance().initLogin(context , loginListener_);
				finish();//销毁不退出
			}else{
				UiUtil.showToast(context , "failed code="+e.getStatusCode()+"--message:"+e.toString());
				finish();//销毁不退出
			}
		}
	}

	public static void init( Context context)
	{
		GoogleLoginActivityApi.context = context;
		Log.d("SDK", "GoogleLoginApi-init" );
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestEmail()
			.build();
		mGoogleSignInClient = GoogleSignIn.getClient( context, gso);
	}

	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState);
		// A stored id such as "12345" logs in at once and finishes; a null or empty value starts
		// the Google sign-in intent instead.
		String ggid = PreferenceUtil.getString(GoogleLoginActivityApi.context,"ggid");
		if(ggid!=null&&!"".equals(ggid)){
			Log.d("SDK", "GoogleLoginApi-XXXXX:"+ggid);
			PopApi.sharedInstance().otherLoginPlat(context,ggid,
					2, 0, loginListener_ , null);
			finish();//销毁不退出
		}else{
			Log.d("SDK", "GoogleLoginApi-login");
			startActivityForResult( mGoogleSignInClient.getSignInIntent(), 1000);
		}
	}

	@Override
	public void onBackPressed() {

		// Backing out goes to the initLogin screen instead of closing without any login result.
		PopApi.sharedInstance().initLogin(this , loginListener_);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("SDK", " GoogleLoginActivityApi-event.getAction():" + event.getAction());
		// A touch outside the activity's window is handled the same way as a back press.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()){
			PopApi.sharedInstance().initLogin(this , loginListener_);
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
