/*
 * Robolectric tests of the ID-card capture flow: CameraActivity shoots each side, CameraPresenter
 * picks the sides by mode, IdcardOcrResultActivity shows and returns the result, and BasePresenter
 * checks and verifies identities. CardCamera makes every shot hand a fixed JPEG to the jpeg
 * callback, and startServer() points AuthStore at a local IdentityServer holding one card. shoot()
 * presses the shutter and pumps the main looper through waitFor() until a toast appears, so
 * outcomes are read as toast text. results collects each intent returned through AuthStore's
 * callback.
 */
package com.tencent.authsdk.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.SdkConfig;
import com.tencent.authsdk.activity.BaseActivity;
import com.tencent.authsdk.activity.CameraActivity;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.state.AuthStore;
import com.tencent.authsdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import identity.IdentityServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdcardOcrTest.CardCamera.class)
public class IdcardOcrTest {

    /** The back camera with a card in front of it: each picture is a 1280x960 JPEG of the card. */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        /**
         * Only the jpeg callback is called, at once and with a null Camera. The bytes are one flat
         * colour, so any difference in the OCR answers for them comes from the server side.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap card = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
            card.eraseColor(Color.rgb(200, 220, 240));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    public static final String NAME = "张三";
    public static final String ID_NUMBER = "440304199003074510";
    private IdentityServer server;
    /**
     * JUnit builds a new instance, and so a new list, for each test, so results.get(0) is the
     * first intent that test got back.
     */
    private final List<Intent> results = new ArrayList<>();

    /** The identity-server stand-in with one card, and the SDK pointed at it in mode 0. */
    public static IdentityServer startServer() throws Exception {
        IdentityServer server = new IdentityServer(null);
        // The authority and valid date here are what the result screen must show after both sides
        // are shot.
        server.addCard(new IdentityServer.Card(ID_NUMBER, NAME, "深圳市福田区", "深圳市公安局福田分局", "2015.03.07-2035.03.07"));
        AuthConfig config = new AuthConfig();
        config.name = NAME;
        config.idcard = ID_NUMBER;
        config.serverUrl = server.getUrl();
        AuthStore.setConfig(config);
        AuthStore.setMode(0);
        // AuthStore is reached through static calls, so this clears any SdkConfig an earlier test
        // built.
        AuthStore.setSdkConfig(null);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        // Registers camera 0 with the default back facing, mounted at 90 degrees, for
        // CameraActivity to open.
        ShadowCamera.addCameraInfo(0, back);
        return server;
    }

    /** Opens the camera screen; the device then creates its preview surface. */
    public static CameraActivity openCamera() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(ResourceUtil.getId(activity, "id", "sdk_camera_preview"));
        // The fake holder does not call surfaceCreated by itself, so each callback the activity
        // registered is told here. Without this, whatever the activity starts in surfaceCreated
        // never runs.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return activity;
    }

    /** Presses the shutter and waits for the OCR answer's toast. */
    public static String shoot(CameraActivity activity) {
        // Clears old toasts so an earlier shot's text cannot satisfy the wait below.
        ShadowToast.reset();
        activity.findViewById(ResourceUtil.getId(activity, "id", "sdk_camera_btn_shutter")).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls the condition for up to 10 seconds, running the main looper's queued tasks on each
     * pass so that results posted back from background work get delivered. It returns quietly on
     * timeout and leaves the caller's assertion to fail.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    public static String tip(CameraActivity activity) {
        return ((TextView) activity.findViewById(ResourceUtil.getId(activity, "id", "sdk_camera_tip"))).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
        AuthStore.setToken("token-1");
        AuthStore.setCallback(results::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bothSidesThenTheResultScreenThenNext() {
        CameraActivity camera = openCamera();
        assertEquals("请将身份证人像面放入框内", tip(camera));
        assertEquals("人像面识别成功", shoot(camera));
        // A successful front-side shot moves the tip to the back side.
        assertEquals("请将身份证国徽面放入框内", tip(camera));
        assertEquals("国徽面识别成功", shoot(camera));
        // The second success finishes the camera screen and starts the result screen read below.
        assertTrue(camera.isFinishing());

        Intent next = shadowOf(camera).getNextStartedActivity();
        IdcardOcrResultActivity result = Robolectric.buildActivity(IdcardOcrResultActivity.class, next).setup().get();
        EditText authority = result.findViewById(ResourceUtil.getId(result, "id", "sdk_activity_idcard_result_authority"));
        EditText validDate = result.findViewById(ResourceUtil.getId(result, "id", "sdk_activity_idcard_result_valid_date"));
        assertEquals("深圳市公安局福田分局", authority.getText().toString());
        assertEquals("2015.03.07-2035.03.07", validDate.getText().toString());
        assertTrue(authority.isEnabled());

        // A user edit replaces the server's valid date, and Next must return the edited value.
        validDate.setText("2015.03.07-长期");
        result.findViewById(ResourceUtil.getId(result, "id", "sdk_activity_idcard_result_btn_next")).performClick();
        assertEquals("2015.03.07-长期", results.get(0).<IDCardInfo>getParcelableExtra("extra_idcard_info").getValid_date());
        assertEquals("token-1", results.get(0).getStringExtra("extra_token"));
        assertTrue(results.get(0).getBooleanExtra("extra_identity_status", false));
        assertEquals("深圳市公安局福田分局", results.get(0).<IDCardInfo>getParcelableExtra("extra_idcard_info").getAuthority());
        assertTrue(result.isFinishing());
    }

    @Test
    public void resultScreenIsReadOnlyWhenConfigured() {
        // ocrResultEditable(false) disables the fields and greys their text to #999999.
        AuthStore.setSdkConfig(new SdkConfig.Builder().ocrResultEditable(false).build());
        Intent intent = new Intent().putExtra("idcard_info", new IDCardInfo.Builder().authority("A").build());
        IdcardOcrResultActivity result = Robolectric.buildActivity(IdcardOcrResultActivity.class, intent).setup().get();
        EditText authority = result.findViewById(ResourceUtil.getId(result, "id", "sdk_activity_idcard_result_authority"));
        assertFalse(authority.isEnabled());
        assertEquals(Color.parseColor("#999999"), authority.getCurrentTextColor());

        // Opened without idcard_info, this screen still returns a result on Next, only without
        // card info. It is results.get(0) because the first screen's Next was never pressed.
        result = Robolectric.buildActivity(IdcardOcrResultActivity.class, new Intent().putExtra("other", 1)).setup().get();
        result.findViewById(ResourceUtil.getId(result, "id", "sdk_activity_idcard_result_btn_next")).performClick();
        assertFalse(results.get(0).hasExtra("extra_idcard_info"));
    }

    @Test
    public void failuresShowTheirTexts() throws Exception {
        CameraActivity camera = openCamera();
        // An unknown path on the live server gives the first failure text.
        AuthStore.setConfigField("serverUrl", server.getUrl() + "missing/");
        assertEquals("识别失败，请重新拍摄", shoot(camera));
        server.stop();
        // A server with no cards gives the unrecognised-picture text for the same image.
        server = new IdentityServer(null);
        AuthStore.setConfigField("serverUrl", server.getUrl());
        assertEquals("图片无法识别，请重新拍摄", shoot(camera));
        server.stop();
        // With no server at all, the shot ends in the network text.
        assertEquals("网络异常，请检查网络后重试", shoot(camera));
        // Three failed shots leave the camera on the front side.
        assertEquals("请将身份证人像面放入框内", tip(camera));
    }

    @Test
    public void captureSidesFollowTheMode() {
        CameraActivity camera = openCamera();
        SurfaceView preview = new SurfaceView(camera);
        // Each row is a mode followed by the first and second values clearSideFlag returns. Mode 0
        // gives 1 then 0, modes 2 and 3 give 0 twice, and only mode 4 starts on the back side.
        int[][] sidesByMode = {{0, 1, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}};
        for (int[] expected : sidesByMode) {
            AuthStore.setMode(expected[0]);
            CameraPresenter presenter = new CameraPresenter(camera, preview);
            assertEquals(expected[0] != 4, presenter.isFrontSide());
            assertEquals(expected[1], presenter.clearSideFlag());
            assertEquals(expected[2], presenter.clearSideFlag());
        }
        AuthStore.setSdkConfig(new SdkConfig.Builder().ocrSideMode(1).build());
        AuthStore.setMode(2);
        assertEquals(1, new CameraPresenter(camera, preview).clearSideFlag());
    }

    @Test
    public void basePresenterChecksAndVerifies() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        BasePresenter presenter = new BasePresenter(activity) {
            @Override
            public void onResult(boolean success) {
                answers.add(success);
            }
        };
        assertTrue(presenter.isValidIdNumber(ID_NUMBER));
        assertTrue(presenter.isValidName(NAME));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Changing the number's last digit fails the check and raises the format toast.
        assertFalse(presenter.isValidIdNumber("440304199003074511"));
        assertEquals("姓名或身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(presenter.matchesIdentity(NAME, ID_NUMBER));
        assertFalse(presenter.matchesIdentity(NAME, "11010519491231002X"));

        presenter.showLoading();
        assertTrue(presenter.startVerify(NAME, ID_NUMBER));
        waitFor(() -> answers.size() == 1);
        // After the answer, loadingDialog reads null, though showLoading() ran first.
        assertNull(presenter.loadingDialog);
        // Another name with the same number still starts a request, whose answer is false.
        assertTrue(presenter.startVerify("李四", ID_NUMBER));
        waitFor(() -> answers.size() == 2);
        assertEquals(List.of(true, false), answers);

        AuthStore.setMode(4);
        // In mode 4, startVerify refuses to start and returns false.
        assertFalse(presenter.startVerify(NAME, ID_NUMBER));
    }
}
