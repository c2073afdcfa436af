/*
 * Reads the status code and message through the base class, then copies five ID-card fields from
 * the same JSON; optString leaves an empty string for any missing key.
 */
package com.tencent.authsdk.core.api.model;

import org.json.JSONObject;

/**
 * ocr 识别结果: 人像面有号码, 姓名, 地址; 国徽面有签发机关, 有效期限
 */
public class OcrResponse extends ApiResponse {

    public String idNumber;

    public String name;

    public String address;

    public String authority;

    public String validDate;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        idNumber = json.optString("idcard");
        name = json.optString("name");
        address = json.optString("address");
        authority = json.optString("authority");
        validDate = json.optString("valid_date");
    }
}
