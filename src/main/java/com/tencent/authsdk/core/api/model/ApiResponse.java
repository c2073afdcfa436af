package com.tencent.authsdk.core.api.model;

import org.json.JSONObject;

/**
 * 服务器的应答: code 为 0 表示成功, 网络失败时为 HttpRequester 的负数错误码
 */
public class ApiResponse {

    public int code;

    public String message;

    public void parse(JSONObject json) {
        // A missing errorcode becomes -1, so it never reads as success.
        code = json.optInt("errorcode", -1);
        message = json.optString("errormsg");
    }
}
