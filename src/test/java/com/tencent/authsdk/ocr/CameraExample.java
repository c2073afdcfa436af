/*
 * Runs the card-capture flow through IdcardOcrTest's helpers and prints each screen's text instead
 * of asserting it. It prints the camera tip and shutter toast for both sides, then the authority
 * and valid date on the result screen.
 */
package com.tencent.authsdk.ocr;

import android.content.Intent;
import android.widget.EditText;

import com.tencent.authsdk.activity.CameraActivity;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import identity.IdentityServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example: AuthStore pointed at the identity-server stand-in, CameraActivity opened, both sides of
 * a card shot, and what the screens show printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdcardOcrTest.CardCamera.class)
public class CameraExample {

    @Test
    public void run() throws Exception {
        IdentityServer server = IdcardOcrTest.startServer();
        System.out.println("serverUrl: " + server.getUrl());
        CameraActivity camera = IdcardOcrTest.openCamera();
        // There are two passes, front side then back. The tip is read before each shot because a
        // successful shot moves it on.
        for (int side = 0; side < 2; side++) {
            System.out.println("CameraActivity shows: " + IdcardOcrTest.tip(camera));
            System.out.println("shutter -> " + IdcardOcrTest.shoot(camera));
        }
        // The intent CameraActivity started after the second side carries the OCR result into the
        // result screen.
        Intent next = shadowOf(camera).getNextStartedActivity();
        IdcardOcrResultActivity result = Robolectric.buildActivity(IdcardOcrResultActivity.class, next).setup().get();
        for (String field : new String[]{"authority", "valid_date"}) {
            // Views are found by resource name through ResourceUtil.
            EditText text = result.findViewById(ResourceUtil.getId(result, "id", "sdk_activity_idcard_result_" + field));
            System.out.println("IdcardOcrResultActivity " + field + ": " + text.getText());
        }
        server.stop();
    }
}
