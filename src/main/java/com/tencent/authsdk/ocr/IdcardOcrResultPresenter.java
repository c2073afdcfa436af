/*
 * Runs the screen that shows the back-side results. On create it inflates the back-side form and
 * fills the authority and validity date from the "idcard_info" extra. It makes those fields
 * editable or read-only according to config and wires the next button. A tap goes through
 * NextClickListener to sendResult, which hands the token, status and card details to the
 * registered identity callback.
 */
package com.tencent.authsdk.ocr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.callback.IdentityCallback;
import com.tencent.authsdk.core.EventReporter;
import com.tencent.authsdk.state.AuthStore;
import com.tencent.authsdk.util.ResourceUtil;

public class IdcardOcrResultPresenter extends BasePresenter {

    private Button nextButton;
    private EditText authorityInput, validDateInput;

    /**
     * A single listener instance ties the next button back to this presenter.
     */
    private View.OnClickListener nextListener = new NextClickListener(this);

    public IdcardOcrResultPresenter(IdcardOcrResultActivity activity) {
        super(activity);
    }

    /**
     * 向调用者返回结果，附带证件ocr结果
     *
     * @param success 是否认证成功
     */
    void sendResult(boolean success) {

        // Without a registered callback nothing is sent and the method simply returns.
        IdentityCallback callback = AuthStore.getCallback();

        if (callback != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_token", AuthStore.getToken());
            intent.putExtra("extra_identity_status", success);
            // The returned card info holds the address and the authority and validity date as
            // they stand in the input fields. Without a card info entry, none is returned.
            Bundle bundle = activity.getIntent().getExtras();
            IDCardInfo idCardInfo = bundle == null ? null : bundle.getParcelable("idcard_info");
            if (idCardInfo != null) {
                intent.putExtra("extra_idcard_info",
                        new IDCardInfo.Builder()
                                .authority(authorityInput.getText().toString())
                                .valid_date(validDateInput.getText().toString())
                                .IDcard_address(idCardInfo.getIDcard_address())
                                .build());
            }
            callback.onIdentityResult(intent);
        }
    }

    private void initViews() {
        ViewStub stub = (ViewStub) activity.findViewById(ResourceUtil.getId(activity.getApplicationContext(), "id",
                "sdk_activity_idcard_result_back"));
        // The stub must be inflated before the lookups below, because the inputs live in its
        // layout and would not be found otherwise.
        stub.inflate();

        authorityInput = (EditText) activity.findViewById(ResourceUtil.getId(activity.getApplicationContext(), "id",
                "sdk_activity_idcard_result_authority"));
        validDateInput = (EditText) activity.findViewById(ResourceUtil.getId(activity.getApplicationContext(), "id",
                "sdk_activity_idcard_result_valid_date"));
        nextButton = (Button) activity.findViewById(ResourceUtil.getId(activity.getApplicationContext(), "id",
                "sdk_activity_idcard_result_btn_next"));
        nextButton.setOnClickListener(nextListener);

        // Missing extras throw here and are caught, leaving both fields empty; a null card info
        // also leaves them empty.
        try {
            if (activity.getIntent().getExtras().containsKey("idcard_info")) {
                IDCardInfo idCardInfo = activity.getIntent().getExtras().getParcelable("idcard_info");
                if (idCardInfo != null) {
                    validDateInput.setText(idCardInfo.getValid_date());
                    authorityInput.setText(idCardInfo.getAuthority());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the fields are filled, so the editability and text color apply to the shown
        // values.
        refreshViewState();
        EventReporter.getInstance(activity).report("ocrresults", 3);
    }

    private void refreshViewState() {
        // One config flag drives enabled state, touch focus and text color; read-only fields use
        // the tip color so they look apart from editable ones.
        authorityInput.setEnabled(AuthStore.getSdkConfig().ocrResultEditable);
        authorityInput.setFocusableInTouchMode(AuthStore.getSdkConfig().ocrResultEditable);
        validDateInput.setEnabled(AuthStore.getSdkConfig().ocrResultEditable);
        validDateInput.setFocusableInTouchMode(AuthStore.getSdkConfig().ocrResultEditable);
        int color;
        if (AuthStore.getSdkConfig().ocrResultEditable) {
            color = activity.getResources().getColor(ResourceUtil.getId(activity, "color", "sdk_ocr_result_txt_color"));
        } else {
            color = activity.getResources().getColor(ResourceUtil.getId(activity, "color", "sdk_ocr_result_tip_txt_color"));
        }
        authorityInput.setTextColor(color);
        validDateInput.setTextColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initViews();
    }

}
