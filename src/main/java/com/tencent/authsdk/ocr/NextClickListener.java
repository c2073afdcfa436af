/*
 * Handles the next button on the result screen: it logs the tap, reports success with the current
 * card details, then finishes the auth flow.
 */
package com.tencent.authsdk.ocr;

import android.view.View;

import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.core.EventReporter;

class NextClickListener implements View.OnClickListener {
    final IdcardOcrResultPresenter presenter;

    NextClickListener(IdcardOcrResultPresenter idcardOcrResultPresenter) {
        this.presenter = idcardOcrResultPresenter;
    }

    public void onClick(View view) {
        EventReporter.getInstance(this.presenter.activity).report("ocrresults.next", 4);
        // sendResult reads the input fields, so it runs before finishAuth.
        this.presenter.sendResult(true);
        ((IdcardOcrResultActivity) this.presenter.activity).finishAuth();
    }
}
