/*
 * Resolves a resource id from its type and name within the running app's package; getIdentifier
 * returns 0 when nothing matches.
 */
package com.tencent.authsdk.util;

import android.content.Context;

/**
 * 按名字查找资源 id, sdk 不直接引用宿主应用的 R
 */
public class ResourceUtil {

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
