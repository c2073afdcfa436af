/*
 * Immutable sdk settings built through Builder. The builder starts from defaults of 3 retries,
 * fail counting on, portrait-side-only OCR and editable results. Each setter returns the builder
 * for chaining, and build copies the current values into public final fields.
 */
package com.tencent.authsdk;

/**
 * sdk 的行为配置
 */
public class SdkConfig {

    /**
     * 活体检测允许的重试次数
     */
    public final int maxRetryCount;

    /**
     * 是否记录失败次数
     */
    public final boolean recordFailCount;

    /**
     * 模式 2 下识别的证件面: 0 只识别人像面, 1 人像面和国徽面
     */
    public final int ocrSideMode;

    /**
     * ocr 结果是否可以修改
     */
    public final boolean ocrResultEditable;

    private SdkConfig(Builder builder) {
        maxRetryCount = builder.maxRetryCount;
        recordFailCount = builder.recordFailCount;
        ocrSideMode = builder.ocrSideMode;
        ocrResultEditable = builder.ocrResultEditable;
    }

    public static class Builder {
        private int maxRetryCount = 3;
        private boolean recordFailCount = true;
        private int ocrSideMode = 0;
        private boolean ocrResultEditable = true;

        public Builder maxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        public Builder recordFailCount(boolean recordFailCount) {
            this.recordFailCount = recordFailCount;
            return this;
        }

        /**
         * There is no range check; values other than 0 and 1 are stored as given.
         */
        public Builder ocrSideMode(int ocrSideMode) {
            this.ocrSideMode = ocrSideMode;
            return this;
        }

        public Builder ocrResultEditable(boolean ocrResultEditable) {
            this.ocrResultEditable = ocrResultEditable;
            return this;
        }

        /**
         * Each build takes a snapshot, so later setter calls on the same builder do not change
         * configs already built.
         */
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
