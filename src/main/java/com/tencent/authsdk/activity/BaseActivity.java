package com.tencent.authsdk.activity;

import android.app.Activity;

/**
 * sdk 页面的基类, presenter 通过它访问页面
 */
public class BaseActivity extends Activity {
}
