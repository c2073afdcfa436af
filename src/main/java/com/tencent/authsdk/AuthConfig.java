package com.tencent.authsdk;

/**
 * 认证配置: 用户的姓名和身份证号, 服务器地址 (以 / 结尾) 和应用签名
 */
public class AuthConfig {

    /**
     * Plain public fields with no checks; any of them may be null.
     */
    public String name;

    public String idcard;

    public String serverUrl;

    public String signature;
}
