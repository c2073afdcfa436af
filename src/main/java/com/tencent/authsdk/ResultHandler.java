package com.tencent.authsdk;

/**
 * 认证结果的处理者, 由调用方交给 AuthStore 保存
 */
public class ResultHandler {
}
