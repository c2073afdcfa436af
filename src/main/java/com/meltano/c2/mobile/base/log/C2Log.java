/*
 * Static wrappers that pass tag and message straight to android.util.Log at info and warn level.
 */
package com.meltano.c2.mobile.base.log;

import android.util.Log;

/**
 * 日志工具
 */
public class C2Log {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
