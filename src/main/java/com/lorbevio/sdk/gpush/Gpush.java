/*
 * Starts the push service through PushManager with the given context and null as the second
 * argument.
 */
package com.lorbevio.sdk.gpush;

import android.content.Context;
import android.os.Handler;

import com.igexin.sdk.PushManager;

public class Gpush extends Handler {

    /**
     * 初始化个推推送服务
     * @param _context
     */
    public static void init(Context _context){
        PushManager.getInstance().initialize(_context, null);
    }
}
