/*
 * Reports whether this app's process is in the foreground. It finds the running process whose name
 * equals the package name and checks that process's importance. A null process list, or no
 * matching process, gives false.
 */
package com.meltano.c2.mobile.base.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class C2APPUtil {

    /**
     * 判断APP是否在前台: 本应用的进程是前台进程
     */
    public static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
