/*
 * Adapts ApiClient.Callback to a BasePresenter: on each result it first dismisses the loading
 * indicator, then passes on only the success flag and drops the response's code and message.
 */
package com.tencent.authsdk.ocr;

import com.tencent.authsdk.core.api.ApiClient;
import com.tencent.authsdk.core.api.model.ApiResponse;

/**
 * startVerify 的结果: 关闭加载框, 交给 presenter
 */
class VerifyCallback implements ApiClient.Callback {
    final BasePresenter presenter;

    VerifyCallback(BasePresenter basePresenter) {
        this.presenter = basePresenter;
    }

    @Override
    public void onResult(boolean success, ApiResponse response) {
        this.presenter.dismissLoading();
        this.presenter.onResult(success);
    }
}
