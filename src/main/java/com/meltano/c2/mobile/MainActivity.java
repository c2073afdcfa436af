/*
 * Starts the app. onCreate builds a React Native application context, registers the image picker
 * native module on it, and hands the context to the push manager singleton so that push events can
 * reach JS. Resume and activity-result callbacks are then forwarded to that context. Permission
 * results go to C2PermissionManager, which matches them to its saved callbacks.
 */
package com.meltano.c2.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.meltano.c2.mobile.base.permissionHelper.C2PermissionManager;
import com.meltano.c2.mobile.modules.imagePicker.module.C2ImagePickerModule;
import com.meltano.c2.mobile.push.manager.C2PushManager;

/**
 * APP 入口: 创建 React Native 上下文和原生模块, 并把 Activity 的结果和权限回调交给它们
 */
public class MainActivity extends Activity {

    /**
     * Set in onCreate. onResume, onActivityResult and getReactContext all assume it is already
     * non-null.
     */
    private ReactApplicationContext reactContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactContext = new ReactApplicationContext(getApplicationContext());
        reactContext.addNativeModule(new C2ImagePickerModule(reactContext));
        C2PushManager.shareManager().setReactContext(reactContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.onHostResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reactContext.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        C2PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }
}
