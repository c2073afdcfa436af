/*
 * Lazily created singleton whose report writes the event name and level to the Android log under
 * the tag EventReporter; getInstance does not keep the Context.
 */
package com.tencent.authsdk.core;

import android.content.Context;
import android.util.Log;

/**
 * 事件上报: 记录用户在认证流程中的操作
 */
public class EventReporter {

    private static EventReporter instance;

    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public void report(String event, int level) {
        Log.i("EventReporter", event + " level=" + level);
    }
}
