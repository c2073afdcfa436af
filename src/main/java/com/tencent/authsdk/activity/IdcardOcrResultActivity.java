/*
 * Inflates a layout found by its resource name and hands the rest of the page's setup to
 * IdcardOcrResultPresenter, which gets this activity and the saved state.
 */
package com.tencent.authsdk.activity;

import android.os.Bundle;

import com.tencent.authsdk.ocr.IdcardOcrResultPresenter;
import com.tencent.authsdk.util.ResourceUtil;

/**
 * ocr 结果页: 显示签发机关和有效期限, 下一步返回认证结果
 */
public class IdcardOcrResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getId(this, "layout", "sdk_activity_idcard_result"));
        new IdcardOcrResultPresenter(this).onCreate(savedInstanceState);
    }

    /**
     * Public so code holding this activity can end the page; it only calls finish().
     */
    public void finishAuth() {
        finish();
    }
}
