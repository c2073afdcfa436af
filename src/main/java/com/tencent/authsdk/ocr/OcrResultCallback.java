/*
 * Turns a recognition reply into a call to the capture activity. On success it merges the fields
 * into the presenter's builder and passes the built card info with a side-specific message; on
 * failure it passes a readable reason.
 */
package com.tencent.authsdk.ocr;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.authsdk.core.api.ApiClient;
import com.tencent.authsdk.core.api.model.ApiResponse;
import com.tencent.authsdk.core.api.model.OcrResponse;
import com.tencent.authsdk.util.ResourceUtil;

class OcrResultCallback implements ApiClient.Callback {
    final CameraPresenter presenter;

    OcrResultCallback(CameraPresenter cameraPresenter) {
        this.presenter = cameraPresenter;
    }

    @Override
    public void onResult(boolean success, ApiResponse response) {
        Log.e("Test", "decodeOcrinfo =" + success);
        if (success) {
            String message = this.presenter.isFrontSide() ? "人像面识别成功" : "国徽面识别成功";
            this.presenter.fillCardInfo((OcrResponse) response);
            this.presenter.activity.onOcrResult(true, this.presenter.idCardInfoBuilder.build(), message);
            return;
        }
        // Codes from -1 down to -10099 show the network tip, and other codes show the server
        // message, or the generic failure tip when that is empty. For example, -1 gives the
        // network tip, while -10100 or 5 does not.
        String message = (response.code < 0 && response.code > -10100) ?
                this.presenter.activity.getResources().getString(ResourceUtil.getId(this.presenter.activity, "string", "sdk_network_error_tips")) :
                TextUtils.isEmpty(response.message) ? this.presenter.activity.getResources().getString(ResourceUtil.getId(this.presenter.activity, "string", "sdk_ocr_fail_reason")) : response.message;
        this.presenter.activity.onOcrResult(false, null, message);
    }
}
