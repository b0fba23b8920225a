package com.lorbevio.sdk.localPush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keeps each alarm type's scheduled alarm in its own static field.
 */
public class LocalPush extends Activity{

    private static PendingIntent alarmIntent;
    private static PendingIntent onlineIntent;
    private static AlarmManager alarmMgr;
    //用于地址传递
    private static Activity context;
    //用于判断是否在游戏中
    private static Activity onlineContext;

    //可选 初始化
    public static void init(Activity context, Class className,int icon){
        LocalPush.context = context;
        LocalPushReceiver.init(className,icon);
    }
    //在线时长初始化
    public static void onlineInit(Activity activity){
        onlineContext = activity;
    }

    /**
     * @param _title
     * @param _msg
     * @param _min
     * @param _type 0定时广播,1.在线时长
     */
    public static void pull(String _title,String _msg,int _min,int _type){
        Log.d("SDK", "LocalPush-PULL");
        // Type 0 uses the activity from init and type 1 uses the one from onlineInit. The matching
        // setup must have run first, or the null context fails here.
        if(_type == 0){
            //定时点
            Intent intent = new Intent(context, LocalPushReceiver.class);
            intent.putExtra("pushTitle", _title);
            intent.putExtra("msg", _msg);
            intent.putExtra("flag", "0");

            // Each type has its own request code; a later pull of the same type replaces its extras.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // _min is in minutes and the product is computed as int, e.g. 30 gives 1,800,000 ms.
            // It stays in range only up to 35,791 minutes.
            long triggerTime = System.currentTimeMillis() + 60 * 1000 * _min;
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        }else if (_type == 1){
            //开启重复提醒
            Intent intent = new Intent(onlineContext, LocalPushReceiver.class);
            intent.putExtra("flag", "1");

            onlineIntent = PendingIntent.getBroadcast(onlineContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long currentTime = System.currentTimeMillis();
            // Here _min is in seconds, e.g. 10 gives 10,000 ms. That value is both the first delay
            // and the repeat interval.
            long triggerTime = _min * 1000;//s
            alarmMgr = (AlarmManager) onlineContext.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, currentTime+triggerTime,
                                triggerTime, onlineIntent);
            }
        }

        //取消发送广播
        public static void cancelAlarm(){
            // alarmMgr stays null until pull runs. Each type's alarm is cancelled once it was pulled.
            if(alarmMgr != null) {
                Log.d("SDK", "LocalPush-cancelAlarm");
                if (alarmIntent != null) alarmMgr.cancel(alarmIntent);
                if (onlineIntent != null) alarmMgr.cancel(onlineIntent);
            }
        }

        //取消在线时长广播 Cancels only the online (type 1) repeating alarm; a timed notification stays set.
        // It finds the alarm through the given context, so it works in a process where pull never ran.
        public static void cancelOnlineAlarm(Context context){
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .cancel(PendingIntent.getBroadcast(context, 1, new Intent(context, LocalPushReceiver.class), 0));
        }

}
