/*
 * Wraps the Facebook SDK for login, link sharing and opening pages, with all state kept in static
 * fields. init must run first with an Activity: it creates the CallbackManager, registers the
 * login and share callbacks on it and builds the ShareDialog. The host activity then forwards
 * results through onActivityResult so those callbacks fire. login stores the listeners that the
 * login callback later reads, and fbShare stores the listener used on share cancel or error. A
 * successful share reports to PopApi with the server and role IDs saved by facebookSocailInit, and
 * facebookSocailGet spaces its server queries three seconds apart.
 */
package com.lorbevio.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.LoginAuthorizationType;
import com.facebook.internal.Utility;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorbevio.sdk.BindListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.ViewUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public class Facebook {
    /**
     * Created in init; onActivityResult only forwards results once it exists.
     */
    private static  CallbackManager callbackManager;
    private static  LoginManager loginManager;
    /**
     * Set on every login call and read by the login success callback; when both listeners are
     * non-null the login listener wins and the bind listener is ignored.
     */
    private static  PopApi.LoginListener loginListener;
    private static  BindListener bindListener;
    private static FacebookListener facebookListener;
    private static ShareDialog shareDialog;

    /**
     * Caches the LoginManager singleton on first use, the same instance init registers its login
     * callback on.
     */
    static LoginManager getLoginManager(){
        if(loginManager==null){
            loginManager=LoginManager.getInstance();
        }
        return loginManager;
    }

    /**
     * Holds the audience, behavior and permission settings that login applies before opening the
     * dialog; read and publish permissions exclude each other, so whichever setter runs first
     * locks the type until clearPermissions resets it.
     */
    static class LoginButtonProperties {
        private static LoginAuthorizationType authorizationType;
        private static LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
        private static DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
        private static List<String> permissions = Collections.emptyList();
        public static void clearPermissions() {
            permissions = null;
            authorizationType = null;
        }
        public static DefaultAudience getDefaultAudience() {
            return defaultAudience;
        }
        public static LoginBehavior getLoginBehavior() {
            return loginBehavior;
        }
        static List<String> getPermissions() {
            return permissions;
        }
        public static void setDefaultAudience(DefaultAudience defaultAudience) {
            LoginButtonProperties.defaultAudience = defaultAudience;
        }
        public static void setLoginBehavior(LoginBehavior loginBehavior) {
            LoginButtonProperties.loginBehavior = loginBehavior;
        }
        /**
         * Unlike setReadPermissions, this rejects a null or empty list.
         */
        public static void setPublishPermissions(List<String> permissions) {
            if (LoginAuthorizationType.READ.equals(authorizationType)) {
                throw new UnsupportedOperationException(
                        "Cannot call setPublishPermissions after setReadPermissions has been called.");
            }

            if (Utility.isNullOrEmpty(permissions)) {
                throw new IllegalArgumentException("Permissions for publish actions cannot" +
                        " be null or empty.");
            }

            LoginButtonProperties.permissions = permissions;
            authorizationType = LoginAuthorizationType.PUBLISH;
        }
        public static void setReadPermissions(List<String> permissions) {
            if (LoginAuthorizationType.PUBLISH.equals(authorizationType)) {
                throw new UnsupportedOperationException(
                        "Cannot call setReadPermissions after setPublishPermissions " +
                                "has been called.");
            }
            LoginButtonProperties.permissions = permissions;
            authorizationType = LoginAuthorizationType.READ;
        }
    }

    private static boolean mPicking = false;

    /**
     * Must be given an Activity, because the share dialog is built from it by a cast, and must run
     * before login results or fbShare are handled.
     */
    public static void init(final Context context, String packageName){
        Log.d("SDK","Facebook");
        FacebookSdk.sdkInitialize(context);
        try {
            // The signing key hash is only logged here; a missing package or algorithm is logged
            // and setup continues.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {

                // Each signature gets its own digest, so an app signed with several certificates
                // logs several hashes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("SDK", "Facebook" + "-KeyHash:" + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        callbackManager=CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                      // Only the user ID from the token is passed on; PopApi completes the login
                      // or bind with it.
                      String uid=loginResult.getAccessToken().getUserId();
                      Log.d("SDK","onSuccess-uid:"+uid);
                      if(loginListener!=null){
                      	// The fourth argument separates a login (0, with loginListener) from a
                      	// bind (1, with bindListener); if neither listener is set the result is
                      	// dropped.
                      	PopApi.sharedInstance().otherLoginPlat(context,uid,1, 0, loginListener, null);
                      }else if(bindListener!=null){
                    	  PopApi.sharedInstance().otherLoginPlat(context,uid,1, 1, null, bindListener);
                      }

                    }
                    @Override
                    public void onCancel() {
                        Log.d("SDK","facebookLogin-onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("SDK","facebookLogin-onError-exception:"+exception);
                        UiUtil.showToast(context, "facebook login fail:"+exception);

                    }
                });

        //分享
        shareDialog = new ShareDialog((Activity)context);
        // Share results reach this callback through the same CallbackManager as login results, so
        // one onActivityResult call serves both.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d("SDK","facebookShare-onSuccess-result:"+result.getPostId());
                        if (context != null) {
                            // A successful share does not call facebookListener; it reports to
                            // PopApi using the server and role IDs saved by facebookSocailInit.
                            PopApi.sharedInstance().facebookSocailSuccess(context,PreferenceUtil.getString(context, "userOnlineServerId"),"2",PreferenceUtil.getString(context,"userOnlineRoleId"));
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d("SDK","facebookShare-onCancel");
                        if(facebookListener!=null){
                            // Cancel and error both report code 1; only the message tells them
                            // apart.
                            facebookListener.onFailed(1,"facebook share cancel");
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("SDK","facebookShare-onError-error:"+error.getMessage());
                        if(facebookListener!=null){
                            facebookListener.onFailed(1,error.getMessage());
                        }
                    }
                });
    }

    /**
     * Call once a role enters a server: it queues the social queries, notifies PopApi, and saves
     * the role and server values that share reporting and the FAQ contact button read later.
     */
    public static void facebookSocailInit(final Context context, final String serverId, final String roleId, String roleName){
        Log.d("SDK","facebookSocailInit-serverId:"+serverId+"----roleId:"+roleId);
        facebookSocailGet(context, serverId, roleId);
        PopApi.sharedInstance().intoTheAreaService(context,serverId);
        PreferenceUtil.pubString(context, "userOnlineRoleId", roleId);
        PreferenceUtil.pubString(context, "userOnlineServerId", serverId);
        PreferenceUtil.pubString(context, "userOnlineRoleName", roleName);
        LocalPush.pull("", "", 600, 1);//离线推送设定
    }

    /**
     * Each enabled query waits three seconds times the number queued before it; with all three
     * enabled the like query runs at once, share after 3000 ms and invite after 6000 ms, and if
     * the like query is skipped share is posted at 0 ms and invite at 3000 ms.
     */
    public static void facebookSocailGet(final Context context, final String serverId, final String roleId){
        Log.d("SDK","facebookSocailGet");
        int i=0;
        if(PreferenceUtil.getInt(context, "fbliketype")==0){
            PopApi.sharedInstance().facebookSocailGet(context,serverId,"3",roleId);
            i++;
        }
        if(1==PreferenceUtil.getInt(context, "fbsharetype")){
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //执行延时操作
                    Log.d("SDK","fbshare");
                    PopApi.sharedInstance().facebookSocailGet(context,serverId,"2",roleId);
                }
            }, (i * 3) * 1000);
            i++;
        }
        if(2==PreferenceUtil.getInt(context, "fbinvitetype")){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //执行延时操作
                    Log.d("SDK","invite");
                    PopApi.sharedInstance().facebookSocailGet(context,serverId,"1",roleId);
                }
            }, (i * 3) * 1000);
        }

    }

    //fbShare
    public static void fbShare(final Activity context,final String contentUrl,FacebookListener listener){
        Log.d("SDK","fbShare-----contentUrl:"+contentUrl);
        facebookListener=listener;
        // Posts to the UI thread to show the dialog; if the dialog cannot show link content
        // nothing happens and the listener is not called.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if(ShareDialog.canShow(ShareLinkContent.class)) {
                        Log.d("SDK", "fbShare-show:");
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(contentUrl)).build();
                        // Relies on the dialog created in init, so init must have run first.
                        shareDialog.show(shareLinkContent);
                    }
            }
        });

    }

    public static void login(Context context, int clearSession, int loginType, PopApi.LoginListener loginListener_, BindListener bindListener_){
        Log.d("SDK" ,"FaceBook-login-LoginListener:"+loginListener_+"----bindListener_:"+bindListener_);
        loginListener=loginListener_;
        bindListener=bindListener_;
        // Passing 1 drops the cached token and profile, forcing the Facebook dialog even for a
        // user already signed in.
        if(clearSession==1) {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
        AccessToken accessToken= AccessToken.getCurrentAccessToken();
        Log.d("SDK" ,"FaceBook-login-accessToken:"+accessToken);
        // With no token the Facebook dialog opens and the result arrives later through
        // onActivityResult and the callback from init; with a token the stored user ID goes to
        // PopApi at once with loginType.
        if (accessToken == null) {
            Log.d("SDK","accessToken == null");
            LoginManager loginManager=getLoginManager();
            loginManager.setDefaultAudience(LoginButtonProperties.getDefaultAudience());
            loginManager.setLoginBehavior(LoginButtonProperties.getLoginBehavior());
            // Publish permissions are used only after setPublishPermissions; otherwise the read
            // list, empty by default, is requested.
            if (LoginAuthorizationType.PUBLISH.equals(LoginButtonProperties.authorizationType)) {
                Log.d("SDK","aLoginAuthorizationType.PUBLISH.equals(LoginButtonProperties.authorizationType)");

                if(context != null) {
                    loginManager.logInWithPublishPermissions((Activity) context, LoginButtonProperties.permissions);
                }
            } else {
                loginManager.logInWithReadPermissions((Activity) context, LoginButtonProperties.permissions);
            }
        } else {
            String uid=accessToken.getUserId();
            Log.d("SDK","uid:"+uid);
            PopApi.sharedInstance().otherLoginPlat(context,uid,1, loginType, loginListener, bindListener);
        }
    }

    /**
     * Must be called from the host activity's onActivityResult, since the login and share
     * callbacks only fire once the CallbackManager sees the result; before init it does nothing.
     */
    public static void onActivityResult(int requestCode,int resultCode,Intent data){
        Log.d("SDK","FaceBook-onActivityResult-requestCode:"+requestCode+"----resultCode:"+resultCode+"-----data:"+data);
        if(callbackManager!=null) {
            callbackManager.onActivityResult(requestCode, resultCode,data);

        }
    }

    public static void openFacebook(Activity activity,String url){
        // A null launch intent means the Facebook app is not installed, so the page opens through
        // ViewUtil instead.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        if(launchIntent == null) {
            Log.d("SDK" , "openFacebook-web:"+url);
            ViewUtil.OpenUrl(activity, url);
        }else{
            try {
                Log.d("SDK" , "openFacebook-app:"+url);
                // The facewebmodal scheme opens the web URL inside the Facebook app; if starting
                // it throws, the page falls back to ViewUtil.OpenUrl.
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.d("SDK" , "openFacebook-web:"+url);
                ViewUtil.OpenUrl(activity, url);
            }
        }
    }
}
