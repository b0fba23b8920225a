/*
 * Receives the broadcasts that LocalPush schedules and dispatches on the "flag" extra. A flag of
 * "0" posts a notification built from the title and message extras. A flag of "1" starts
 * MyIntentService, which calls isBackground to decide whether the player is still in the game. The
 * static activity class and icon come from init. They apply only in the process where init ran, so
 * a notification can open a different screen depending on whether the app was alive.
 */
package com.lorbevio.sdk.localPush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class LocalPushReceiver extends BroadcastReceiver{
    /**
     * These statics are set only by init and live only as long as the process. An alarm firing in
     * a fresh process sees null and 0, and the app's launch screen and icon are used instead.
     */
    private static Class className;
    private static int icon;
    public LocalPushReceiver(){}

    public static void init(Class className,int icon){
        LocalPushReceiver.className = className;
        LocalPushReceiver.icon = icon;
    }

    /**
     * Returns true unless this package is found in the foreground. Above KITKAT it looks for any
     * running process with IMPORTANCE_FOREGROUND whose package list holds this package name. On
     * KITKAT and below it compares only against the package of the top activity in the most recent
     * task.
     */
    public static boolean isBackground(Context context) {
        boolean isBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            if (tasks != null && !"".equals(tasks)) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : tasks) {
                    if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : runningAppProcessInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isBackground = false;
                                Log.d("SDK","前台");
                            }
                        }
                    }
                }
            }
        } else {
            // Asking for one task limits the check to the task the user sees now.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo != null && taskInfo.size() > 0 && taskInfo.get(0) != null) {
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isBackground = false;
                    Log.d("SDK","前台");
                }
            }
        }

        return isBackground;
    }

    /**
     * Every notification is posted with id 1, so a new one replaces any earlier notification from
     * this receiver that is still shown. Tapping it opens the init activity, or the app's launch
     * intent if init never ran.
     */
    private void showNotification(Context context,String _title,String _info){

        Log.i("SDK", "接受定时广播，发送通知");
        if (context == null) {
            Log.d("SDK", "通知失败，Cocos2dxActivity为空..");
        } else  {
            // 1.获取NotificationManger的引用
            NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            Notification.Builder builder = new Notification.Builder(context);
            // 2.设定Notification属性
            // 设定状态栏上的Icon
            builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon);
            //setContentTitle
            builder.setContentTitle(_title);
            // 设定下拉菜单中的标题
            builder.setContentText(_info);
            // 设定下拉菜单中的内容
            builder.setWhen(System.currentTimeMillis());
            // 设定时间戳。
            builder.setDefaults(Notification.DEFAULT_ALL);
            //震动、灯光、声音
            builder.setAutoCancel(true);
            // 设定操作可清除
            Intent i = className != null ? new Intent(context, className)
                    : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // 设定通知发送过来后打开的Activity
            PendingIntent pend = PendingIntent.getActivity(context, 0, i, 0);
            builder.setContentIntent(pend);
            // 设定打开意图
            Notification nt = builder.build();
            // 3.发送Notification
            manager.notify(1, nt);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Type "1" intents carry only the flag, so msg and title are null for them. The log line
        // then prints "null".
        String msg = intent.getStringExtra("msg");
        String _title = intent.getStringExtra("pushTitle");
        String _type = intent.getStringExtra("flag");


        Log.i("SDK",msg+"         ------type------------flag:"+_type);

        // A missing or unknown flag does nothing.
        if("0".equals(_type)){
            showNotification(context,_title,msg);
        }else if("1".equals(_type)){
            context.startService(new Intent(context,MyIntentService.class));

        }

    }

}
