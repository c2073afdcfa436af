/*
 * Base for the screens of the card recognition flow. It holds the hosting activity and offers
 * helpers that subclasses call in turn: check a name and ID number, compare them with the
 * configured identity, send a verification request, and show or hide a loading dialog and the soft
 * keyboard. The lifecycle hooks are empty, so subclasses override only the ones they need.
 */
package com.tencent.authsdk.ocr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tencent.authsdk.activity.BaseActivity;
import com.tencent.authsdk.core.api.ApiClient;
import com.tencent.authsdk.state.AuthStore;
import com.tencent.authsdk.util.ResourceUtil;
import com.tencent.authsdk.util.ValidateUtil;

/**
 * ocr识别流程的presenter
 */
public class BasePresenter {

    protected BaseActivity activity;

    /**
     * One callback instance is reused for every verification request this presenter sends.
     */
    private ApiClient.Callback nextCallback = new VerifyCallback(this);
    protected Dialog loadingDialog;

    public BasePresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResult(boolean success) {
    }

    private void showIdFormatError() {
        int idFormatErrorId = ResourceUtil.getId(activity.getApplicationContext(), "string",
                "sdk_id_format_error_tips");
        Toast.makeText(activity, activity.getString(idFormatErrorId), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Null or empty input returns false without a toast, while a non-empty malformed number shows
     * the format tip and also returns false.
     */
    protected boolean isValidIdNumber(String idNumber) {
        if (!TextUtils.isEmpty(idNumber)) {
            if (!ValidateUtil.isIdNumber(idNumber)) {
                showIdFormatError();
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the configured name and ID card are both non-empty and equal the given values
     * exactly; a config must have been set first.
     */
    protected boolean matchesIdentity(String name, String idNumber) {
        if (!TextUtils.isEmpty(AuthStore.getConfig().name) && AuthStore.getConfig().name.equals(name)
                && !TextUtils.isEmpty(AuthStore.getConfig().idcard) && AuthStore.getConfig().idcard.equals(idNumber)) {
            return true;
        }
        return false;
    }

    public void onPause() {

    }

    protected void showLoading() {
        loadingDialog = new AlertDialog.Builder(activity).create();
        loadingDialog.show();
        // The layout is set after show() because the dialog builds its own content when first
        // shown, and that would replace a layout set earlier.
        loadingDialog.setContentView(ResourceUtil.getId(activity, "layout", "sdk_view_loading_dialog"));
    }

    /**
     * Same rules as the ID number check, and a malformed name shows the same format tip.
     */
    protected boolean isValidName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!ValidateUtil.isName(name)) {
                showIdFormatError();
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    protected boolean startVerify(String name, String idNumber) {
        // In mode 4 no request is sent and false is returned, so the caller must handle that path
        // itself.
        if (AuthStore.getMode() != 4) {
            ApiClient.getInstance().verify(name, idNumber, null, nextCallback);
            return true;
        }
        return false;
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the field keeps a second call from dismissing again and lets showLoading
            // start fresh.
            loadingDialog = null;
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            //隐藏软键盘
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
