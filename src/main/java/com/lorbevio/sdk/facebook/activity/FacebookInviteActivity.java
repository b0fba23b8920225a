/*
 * Activity that shows the invite panel of a layout shared with the like and share screens, and
 * opens a Facebook app-invite dialog when the user taps the button. A boolean preference,
 * "facebookInviteSocailGet", decides both whether a tap does anything and whether the button
 * starts in its claimed state; this class only reads that preference. onActivityResult passes each
 * result to callbackManager, and the appInviteDialog callback is registered on it. When that
 * callback gets a completed invite, it reports social type "1" to PopApi, switches the button to
 * the claimed state and sets a static flag that other code can read or reset.
 */
package com.lorbevio.sdk.facebook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

public class FacebookInviteActivity extends Activity {
	
	/**
	 * Created in the field initializer, so it already exists when onCreate registers the dialog
	 * callback and when onActivityResult uses it.
	 */
	private CallbackManager callbackManager = CallbackManager.Factory.create();
	private AppInviteDialog appInviteDialog;
	private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new FacebookTabActivity.AnimateFirstDisplayListener();
    private ImageView inviteLayoutImageview;
    private LinearLayout facebookInviteShareLinearLayout;
    private LinearLayout facebookLikeLinearLayout;
    private Button facebookInviteButton;
    
    /**
     * Static, so one value is shared by all instances and lasts for the whole process. Only a
     * completed invite in onSuccess sets it to true, and only the setter below clears it.
     */
    private static boolean RewardToReceiveSuccessFlag;

    /** 
	 * 应用邀请调用
	 * 
	 * @param appLinkUrl即将邀请用户的应用链接
	 * @param previewImageUrl 邀请卡图片预览链接*/
    
   
    private void fbInvite(String appLinkUrl,String previewImageUrl) {
    	Log.d("SDK", "FacebookInviteActivity-fbInvite");
		// When the dialog cannot be shown, the method does nothing and the user gets no feedback.
		if (AppInviteDialog.canShow()) {
			Log.d("SDK", "fbInvite2");
			AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl)
					.setPreviewImageUrl(previewImageUrl).build();
			AppInviteDialog.show(this, content);
		}
	
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("SDK", "FacebookInviteActivity-onActivityResult-requestCode:"+requestCode+"----resultCode:"+resultCode+"-----data:"+data);
        if (callbackManager != null) {
        	// The result tells whether the callback manager handled this request code; it is only
        	// logged.
        	boolean flag = callbackManager.onActivityResult(requestCode, resultCode, data);
        	Log.d("SDK", "FacebookInviteActivity-onActivityResult-flag:"+flag);
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("SDK", "FacebookInviteActivity");
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		// A "gamesensor" value of 1 selects the portrait layout and anything else the default one.
		// Both layouts must define the same view ids used below.
		if(PreferenceUtil.getInt(this, "gamesensor") == 1){
			setContentView(R.layout.pop_fblike_dialog_portrait);
		}else{
			setContentView(R.layout.pop_fblike_dialog);
		}
		inviteLayoutImageview = (ImageView) findViewById(R.id.like_share_invite_layout_imageview);
		facebookInviteButton = (Button) findViewById(R.id.facebook_invite_share_button);
		facebookLikeLinearLayout = (LinearLayout) findViewById(R.id.facebook_like_linearLayout);
		facebookInviteShareLinearLayout = (LinearLayout) findViewById(R.id.facebook_invite_share_linearLayout);
		// The layout holds both a like panel and an invite/share panel; this screen hides the
		// first and shows the second.
		facebookLikeLinearLayout.setVisibility(View.GONE);
		facebookInviteShareLinearLayout.setVisibility(View.VISIBLE);
		
		// The stub drawable is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, and a corner radius of 0 leaves them unrounded.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.stub)
				.showImageForEmptyUri(R.drawable.stub).showImageOnFail(R.drawable.stub).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		ImageLoader.getInstance().displayImage(PreferenceUtil.getString(this,"fbRelativeInvitelogo"), inviteLayoutImageview, options, animateFirstListener);
		// Every call in this activity passes 3 as the last argument. The boolean is false for the
		// unclaimed state and true for the claimed one.
		FontAndLangSetUtil.faceookLanguage(facebookInviteButton, false, 3);
        facebookInviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap opens the invite only while the stored reward flag is false, using the
				// invite URL and preview image saved in preferences.
				if(!PreferenceUtil.getBoolean(FacebookInviteActivity.this,"facebookInviteSocailGet") && FacebookInviteActivity.this != null){
					fbInvite(PreferenceUtil.getString(FacebookInviteActivity.this,"fbRelativeInviteurl"),PreferenceUtil.getString(FacebookInviteActivity.this,"fbRelativeInviteimage"));
				}
			}

        	
        	
		});
        appInviteDialog = new AppInviteDialog(this);
        appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {

			@Override
			public void onCancel() {
				Log.d("SDK", "facebookInvite-onCancel");
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("SDK", "facebookInvite-onError-error:"+error.getMessage());
			}

			@Override
			public void onSuccess(AppInviteDialog.Result result) {
				Log.d("SDK",  "facebookInvite-onSuccess-result:"+result.getData());
				// The count comes from the "didComplete" entry of the result bundle. A value of
				// "2" passes the check, while "0" does nothing. A missing key or a non-integer
				// value throws.
				if(result.getData() != null && !"".equals(result.getData())){
					String didCompleteNumber = result.getData().get("didComplete").toString();
					Log.d("SDK","facebookInvite-onSuccess-result-didCompleteNumber:"+didCompleteNumber);
					if(Integer.parseInt(didCompleteNumber) >= 1){
						// Reports the invite as social action "1"; the share screen uses "2" and
						// the like screen "3". The server and role ids are read from preferences.
						PopApi.sharedInstance().facebookSocailSuccess(FacebookInviteActivity.this,PreferenceUtil.getString(FacebookInviteActivity.this,"userOnlineServerId"), "1", PreferenceUtil.getString(FacebookInviteActivity.this,"userOnlineRoleId"));
						FontAndLangSetUtil.faceookLanguage(facebookInviteButton, true, 3);
						RewardToReceiveSuccessFlag = true;
					}
				}
			}
        });
        Log.d("SDK","invite-init-RewardToReceiveSuccessFlag:"+PreferenceUtil.getBoolean(this,"facebookInviteSocailGet"));
        // If the reward was already claimed, the button starts in its claimed state.
        if(PreferenceUtil.getBoolean(this,"facebookInviteSocailGet")){
        	FontAndLangSetUtil.faceookLanguage(facebookInviteButton, true, 3);
        }
	}
	
	/**
	 * Lets other code check whether an invite completed in this process, and reset that flag.
	 */
	public static boolean isRewardToReceiveSuccessFlag() {
		return RewardToReceiveSuccessFlag;
	}

	public static void setRewardToReceiveSuccessFlag(
			boolean rewardToReceiveSuccessFlag) {
		RewardToReceiveSuccessFlag = rewardToReceiveSuccessFlag;
	}
	
}
