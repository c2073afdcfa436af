/*
 * One-method listener that is handed the verification outcome as an Intent.
 */
package com.tencent.authsdk.callback;

import android.content.Intent;

/**
 * 认证结果回调: extra_token, extra_identity_status, extra_idcard_info
 */
public interface IdentityCallback {

    void onIdentityResult(Intent data);
}
