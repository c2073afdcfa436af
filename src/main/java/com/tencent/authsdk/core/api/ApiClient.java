/*
 * Sends form-encoded requests to the verification server. recognize and verify build a URL-encoded
 * parameter string, and post runs HttpRequester on a new thread, fills the response object it was
 * given from the returned JSON, and hands that object to the callback on the main looper. Images
 * are sent as JPEG at quality 90, Base64-encoded without line breaks, then URL-encoded. The
 * callback's success flag is true only when response.code is 0.
 */
package com.tencent.authsdk.core.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.authsdk.core.api.model.ApiResponse;
import com.tencent.authsdk.core.api.model.OcrResponse;
import com.tencent.authsdk.network.HttpRequester;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 认证服务器的接口, 请求在后台线程发送, 结果回到主线程
 */
public class ApiClient {

    private static final String USER_AGENT = "authsdk";

    private static ApiClient instance;

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread started the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResult(boolean success, ApiResponse response);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 证件 ocr 识别
     *
     * @param side 0 人像面, 1 国徽面
     */
    public void recognize(Bitmap image, int side, Callback callback) {
        // The OcrResponse created here is the object the callback receives, so callers can read
        // the recognized fields from it.
        post("ocr", "side=" + side + "&image=" + encode(image), new OcrResponse(), callback);
    }

    /**
     * 校验姓名和身份证号码, 有人脸照片时一并上传
     */
    public void verify(String name, String idNumber, Bitmap face, Callback callback) {
        // Each value is URL-encoded so that an & or = inside a name or number stays part of that
        // value.
        String params = "name=" + urlEncode(name) + "&idcard=" + urlEncode(idNumber);
        // face is optional; without it only name and idcard are sent.
        if (face != null) {
            params += "&face=" + encode(face);
        }
        post("verify", params, new ApiResponse(), callback);
    }

    private void post(final String stype, final String params, final ApiResponse response, final Callback callback) {
        // Each request gets its own thread with no queue, so responses of overlapping requests can
        // arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequester requester = HttpRequester.getInstance();
                // serverUrl 可能在创建 HttpRequester 后才设置或修改
                requester.detectProtocol();
                // The passed-in response is filled in place and handed to the callback, so each
                // request needs a fresh instance; both public methods create one.
                response.parse(requester.sendPost(params, stype, USER_AGENT));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code == 0, response);
                    }
                });
            }
        }).start();
    }

    private static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return urlEncode(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
