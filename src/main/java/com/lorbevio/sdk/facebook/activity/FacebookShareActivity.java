/*
 * Activity that shows the share panel of the shared Facebook layout and posts a link through the
 * Facebook ShareDialog. When it starts, the button is set to its claimed or unclaimed state from
 * the "facebookShareSocailGet" preference. A tap builds a ShareLinkContent from the stored URL,
 * image, title and text, then shows the dialog. The dialog result comes back through
 * onActivityResult to callbackManager and then to the callback registered on shareDialog. On
 * success, that callback reports social type "2" to PopApi and marks the button claimed.
 */
package com.lorbevio.sdk.facebook.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

public class FacebookShareActivity extends Activity {

	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new FacebookTabActivity.AnimateFirstDisplayListener();
    private ImageView shareLayoutImageview;
    private LinearLayout facebookInviteShareLinearLayout;
    private LinearLayout facebookLikeLinearLayout;
    private Button facebookShareButton;

	/**
	 * callbackManager is created at construction so it exists before onCreate registers the share
	 * callback and before any result arrives.
	 */
	public FacebookShareActivity() {
		callbackManager = CallbackManager.Factory.create();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	Log.d("SDK", "FacebookShareActivity-onActivityResult-requestCode:"+requestCode+"----resultCode:"+resultCode+"-----data:"+data);
        // This hands the share dialog's result to the callback registered in onCreate; without
        // this forwarding, onSuccess, onCancel and onError would never run.
        if (callbackManager != null) {
        	boolean flag = callbackManager.onActivityResult(requestCode, resultCode, data);
        	Log.d("SDK", "FacebookShareActivity-onActivityResult-flag:"+flag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d("SDK", "FacebookShareActivity-onCreate");
        super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		// A "gamesensor" value of 1 selects the portrait layout. Both layouts must define the same
		// ids used below.
		if(PreferenceUtil.getInt(this, "gamesensor") == 1){
			setContentView(R.layout.pop_fblike_dialog_portrait);
		}else{
			setContentView(R.layout.pop_fblike_dialog);
		}
        shareLayoutImageview = (ImageView) findViewById(R.id.like_share_invite_layout_imageview);
        facebookShareButton = (Button) findViewById(R.id.facebook_invite_share_button);
        facebookLikeLinearLayout = (LinearLayout) findViewById(R.id.facebook_like_linearLayout);
        facebookInviteShareLinearLayout = (LinearLayout) findViewById(R.id.facebook_invite_share_linearLayout);
        facebookLikeLinearLayout.setVisibility(View.GONE);
        facebookInviteShareLinearLayout.setVisibility(View.VISIBLE);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.stub).showImageForEmptyUri(R.drawable.stub).showImageOnFail(R.drawable.stub)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
      	ImageLoader.getInstance().displayImage(PreferenceUtil.getString(this,"fbRelativeSharelogo"), shareLayoutImageview, options, animateFirstListener);
      	Log.d("SDK","invite-init"+"-RewardToReceiveSuccessFlag:"+PreferenceUtil.getBoolean(this,"facebookShareSocailGet"));
      	// Both branches use code 2: true shows the claimed state and false the unclaimed one.
      	if(PreferenceUtil.getBoolean(this,"facebookShareSocailGet")){
      		FontAndLangSetUtil.faceookLanguage(facebookShareButton, true, 2);
      	}else{
      		FontAndLangSetUtil.faceookLanguage(facebookShareButton, false, 2);
      	}
        // The dialog is tied to this activity, and show below uses this same instance, so its
        // results reach the callback registered next.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onCancel() {
				Log.d("SDK","FacebookShareActivity-onCancel");
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("SDK","FacebookShareActivity-onError-error:"+error.getMessage());
			}

        	@Override
        	public void onSuccess(Sharer.Result result) {
				Log.d("SDK","FacebookShareActivity-onSuccess-result:"+result.getPostId());
				    FontAndLangSetUtil.faceookLanguage(facebookShareButton, true, 2);
				if(FacebookShareActivity.this != null){
					PopApi.sharedInstance().facebookSocailSuccess(FacebookShareActivity.this,PreferenceUtil.getString(FacebookShareActivity.this,"userOnlineServerId"), "2", PreferenceUtil.getString(FacebookShareActivity.this,"userOnlineRoleId"));
					    FontAndLangSetUtil.faceookLanguage(facebookShareButton, true, 2);
				}

        	}
        });
        facebookShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("SDK","share"+ "------RewardToReceiveSuccessFlag:"+PreferenceUtil.getBoolean(FacebookShareActivity.this,"facebookShareSocailGet"));
				// Once the reward preference is true, taps do nothing.
				if(!PreferenceUtil.getBoolean(FacebookShareActivity.this,"facebookShareSocailGet")){
					// Nothing happens when the platform cannot show a link share.
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						Log.d("SDK","FacebookShareActivity-show:");
						String shareUrl = PreferenceUtil.getString(FacebookShareActivity.this,"fbRelativeShareurl");
						String imageUrl = PreferenceUtil.getString(FacebookShareActivity.this,"fbRelativeShareimage");
						String title = PreferenceUtil.getString(FacebookShareActivity.this,"fbRelativeSharetitle");
						String content = PreferenceUtil.getString(FacebookShareActivity.this,"fbRelativeSharecontent");
						// Both the image URL and the share URL must be non-null and non-empty,
						// otherwise no dialog opens and nothing is shown. Title and description
						// may be empty.
						if(imageUrl != null && !"".equals(imageUrl) && shareUrl != null && !"".equals(shareUrl)){
							ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(title)
									.setContentDescription(content)
									.setImageUrl(Uri.parse(imageUrl))
									.setContentUrl(Uri.parse(shareUrl))
									.build();
							shareDialog.show(linkContent);
						}
					}
				}
			}
		});
        
    }

}
