/*
 * Activity that shows the like panel of the shared Facebook layout, with a header image loaded
 * from a preference URL. Tapping the claim button, while "facebookLikeSocailGet" is false, opens
 * the configured Facebook page through Facebook.openFacebook. In the same tap it reports social
 * type "3" to PopApi and switches the button to its claimed state. Nothing waits for or checks
 * whether the user actually liked the page.
 */
package com.lorbevio.sdk.facebook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

public class FacebookLikeActivity extends Activity {

	private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new FacebookTabActivity.AnimateFirstDisplayListener();
    private ImageView likeLayoutImageview;
    private LinearLayout facebookInviteShareLinearLayout;
    private LinearLayout facebookLikeLinearLayout;
    private Button likeClaim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		// A "gamesensor" value of 1 picks the portrait layout. Both layouts need the view ids
		// looked up below.
		if(PreferenceUtil.getInt(FacebookLikeActivity.this, "gamesensor") == 1){
			setContentView(R.layout.pop_fblike_dialog_portrait);
		}else{
			setContentView(R.layout.pop_fblike_dialog);
		}
		likeLayoutImageview = (ImageView) findViewById(R.id.like_share_invite_layout_imageview);
		facebookLikeLinearLayout = (LinearLayout) findViewById(R.id.facebook_like_linearLayout);
		facebookInviteShareLinearLayout = (LinearLayout) findViewById(R.id.facebook_invite_share_linearLayout);
		// This is the reverse of the invite and share screens: the like panel is shown and the
		// invite/share panel is hidden.
		facebookLikeLinearLayout.setVisibility(View.VISIBLE);
		facebookInviteShareLinearLayout.setVisibility(View.GONE);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.stub).showImageForEmptyUri(R.drawable.stub).showImageOnFail(R.drawable.stub)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(PreferenceUtil.getString(this,"fbRelativelikelogo"), likeLayoutImageview, options, animateFirstListener);
        likeClaim = (Button) findViewById(R.id.like_claim);
        likeClaim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This activity never writes the preference it checks here, so each tap while it
				// stays false opens the page and reports action "3" again.
				if(!PreferenceUtil.getBoolean(FacebookLikeActivity.this,"facebookLikeSocailGet")){
					Facebook.openFacebook(FacebookLikeActivity.this,PreferenceUtil.getString(FacebookLikeActivity.this,"fbRelativelikeurl"));
					PopApi.sharedInstance().facebookSocailSuccess(FacebookLikeActivity.this,PreferenceUtil.getString(FacebookLikeActivity.this,"userOnlineServerId"), "3", PreferenceUtil.getString(FacebookLikeActivity.this,"userOnlineRoleId"));
					    FontAndLangSetUtil.faceookLanguage(likeClaim, true,1);
				}
			}
		});
        Log.d("SDK","like-init"+"------RewardToReceiveSuccessFlag:"+PreferenceUtil.getBoolean(this,"facebookLikeSocailGet"));
        // Shows the claimed state at start when the reward was already taken; 1 is the code used
        // for every like-button call.
        if(PreferenceUtil.getBoolean(this,"facebookLikeSocailGet")){
        	FontAndLangSetUtil.faceookLanguage(likeClaim, true,1);
        }
	}

}
