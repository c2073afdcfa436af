/*
 * Keeps the SDK's state in static fields, so the separate activities of one flow read the same
 * config, mode, token, callback and result handler. Each setter overwrites the previous value. A
 * failure counter is kept in the private "Authsdk" preferences under "failCount", so unlike the
 * static fields it survives restarts.
 */
package com.tencent.authsdk.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.ResultHandler;
import com.tencent.authsdk.SdkConfig;
import com.tencent.authsdk.callback.IdentityCallback;

import java.lang.reflect.Field;

/**
 * sdk的数据保存类，用于保持跳转activity时候跨页面的数据
 */
public class AuthStore {

    private static Context context;

    private static SdkConfig sdkConfig;

    private static AuthConfig config;

    private static IdentityCallback callback;

    private static int mode;

    private static ResultHandler resultHandler;

    private static String token;

    public static void setSdkConfig(SdkConfig sdkConfig) {
        AuthStore.sdkConfig = sdkConfig;
    }

    public static void setContext(Context context) {
        AuthStore.context = context;
    }

    public static void setConfig(AuthConfig config) {
        AuthStore.config = config;
    }

    public static void setCallback(IdentityCallback callback) {
        AuthStore.callback = callback;
    }

    public static void setMode(int mode) {
        AuthStore.mode = mode;
    }

    public static void setResultHandler(ResultHandler mResultHandler) {
        AuthStore.resultHandler = mResultHandler;
    }

    public static void setToken(String token) {
        AuthStore.token = token;
    }

    /**
     * Sets a declared AuthConfig field by name through reflection, even a private one. A missing
     * name, a value of the wrong type or an unset config ends in the catch and returns false.
     */
    public static boolean setConfigField(String field, Object value) {
        try {
            Field f = AuthConfig.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(config, value);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void incrementFailCount(Context context) {
        // Goes through getSdkConfig(), so the default config applies when none was set.
        if(getSdkConfig().recordFailCount) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("Authsdk", Context.MODE_PRIVATE);
            // Read, add one, write back; commit writes before returning.
            int failCount = sharedPreferences.getInt("failCount", 0);
            failCount++;
            sharedPreferences.edit().putInt("failCount", failCount).commit();
        }
    }

    public static void resetFailCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Authsdk", Context.MODE_PRIVATE);
        // Resets whether or not recording is turned on in the config.
        sharedPreferences.edit().putInt("failCount", 0).commit();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Builds a default config on first access when none was set, so callers never get null here; a
     * later setSdkConfig replaces it.
     */
    public static SdkConfig getSdkConfig() {
        if(sdkConfig == null) {
            sdkConfig = new SdkConfig.Builder().build();
        }
        return sdkConfig;
    }

    public static IdentityCallback getCallback() {
        return callback;
    }

    public static AuthConfig getConfig() {
        return config;
    }

    /**
     * Returns 0 until setMode is called.
     */
    public static int getMode() {
        return mode;
    }

    public static String getToken() {
        return token;
    }

    /**
     * @return 记录的失败次数
     */
    public static int getFailCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Authsdk", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been recorded yet.
        return sharedPreferences.getInt("failCount", 0);
    }

    public static ResultHandler getResultHandler() {
        return resultHandler;
    }
}
