/*
 * Runs once for each tick of LocalPush's repeating online alarm and tracks the stored
 * LPRGameUserOnline counter. In the foreground it sets the counter to 0 and reports the user
 * online through PopApi. That report uses the server id and role id stored in preferences.
 */
package com.lorbevio.sdk.localPush;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.util.PreferenceUtil;

public class MyIntentService extends IntentService{
    public MyIntentService(){
        super("MyIntentService");
        Log.i("SDK","MyIntentService");

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

            if(!LocalPushReceiver.isBackground(this)){

                Log.i("SDK", "MyIntentService-LocalPush-qiantai");
                // Resetting here means the alarm is cancelled only after two background ticks in a
                // row.
                PreferenceUtil.pubInt(this,"LPRGameUserOnline",0);
                PopApi.sharedInstance().gameUserOnline(this,
                        PreferenceUtil.getString(this,"userOnlineServerId"),
                        PreferenceUtil.getString(this,"userOnlineRoleId"));
            }else{
                // In the background the first tick moves 0 to 1. A second consecutive background
                // tick, or a stored -1, resets it to 0 and cancels the repeating online alarm only.
                int i = PreferenceUtil.getInt(this,"LPRGameUserOnline");

                Log.i("SDK", "MyIntentService-LocalPush-i="+i);

                // Any other stored value falls through both branches, so it is left unchanged and
                // the alarm keeps repeating.
                if(i == 0){
                    PreferenceUtil.pubInt(this,"LPRGameUserOnline",1);
                }else if(i == 1 || i== -1){
                    PreferenceUtil.pubInt(this,"LPRGameUserOnline",0);
                    LocalPush.cancelOnlineAlarm(this);
                }
                }

    }
}
