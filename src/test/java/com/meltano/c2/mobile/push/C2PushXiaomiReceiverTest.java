/*
 * Robolectric tests for the push receiver. setUp starts MainActivity and registers, in place of
 * the JavaScript device event emitter, a lambda that records each emitted event as its name plus a
 * short text, so tests assert on the events list. Foreground and background are faked by giving
 * the shadow ActivityManager a single process entry for the app, with foreground or cached
 * importance. The tests cover notification clicks in both states, register results, pass-through
 * messages and arrivals.
 */
package com.meltano.c2.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.meltano.c2.mobile.MainActivity;
import com.meltano.c2.mobile.push.manager.C2PushManager;
import com.meltano.c2.mobile.push.receiver.C2PushXiaomiReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class C2PushXiaomiReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final C2PushXiaomiReceiver receiver = new C2PushXiaomiReceiver();
    private final List<String> events = new ArrayList<>();
    /**
     * One extra entry that the messages carry; describe prints its orderId.
     */
    private final Map<String, String> extra = Map.of("orderId", "7");

    @Before
    public void setUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each emit call becomes one string in events, in emit order.
        main.getReactContext().registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(name + " " + describe((ReadableMap) data)));
    }

    private static String describe(ReadableMap data) {
        // Register events carry registerId and the others content; an extra map appends its
        // orderId, as in "hi orderId=7".
        String text = data.hasKey("registerId") ? data.getString("registerId") : data.getString("content");
        return data.hasKey("extra") ? text + " orderId=" + data.getMap("extra").getString("orderId") : text;
    }

    private void setForeground(boolean foreground) {
        // Replaces the whole process list with one entry named after the package, so any lookup of
        // running processes finds only this app, at the chosen importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    @Test
    public void clickInFrontOnlyReachesJavaScript() {
        // In the foreground the click is only emitted to JavaScript, and no activity is started.
        setForeground(true);
        receiver.onNotificationMessageClicked(app, new MiPushMessage("hi", extra));
        assertEquals(List.of("C2PushNotificationClicked hi orderId=7"), events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clickInBackgroundKeepsExtrasAndStartsMainActivity() {
        // In the background the extras are kept on the shared C2PushManager and MainActivity is
        // started; one event is still emitted.
        setForeground(false);
        receiver.onNotificationMessageClicked(app, new MiPushMessage("hi", extra));
        assertEquals(extra, C2PushManager.shareManager().getOpenNotificationExtra());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masking leaves only the NEW_TASK bit, which starting an activity from the application
        // context needs, so other flags on the intent don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(1, events.size());
    }

    @Test
    public void registerResultKeepsTheIdOnlyOnSuccess() {
        // Result code 0 keeps regid-1; the call with a non-zero code neither replaces it nor emits
        // an event.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", List.of("regid-1"), 0));
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", List.of("regid-2"), 70000001));
        assertEquals("regid-1", C2PushManager.shareManager().getRegisterId());
        assertEquals(List.of("C2PushRegisterResult regid-1"), events);
    }

    @Test
    public void passThroughAndArrivalReachJavaScript() {
        // A pass-through with null extras yields only its content, and an arrival with extras adds
        // orderId; both are recorded in call order.
        receiver.onReceivePassThroughMessage(app, new MiPushMessage("hello", null));
        receiver.onNotificationMessageArrived(app, new MiPushMessage("news", extra));
        assertEquals(List.of("C2PushPassThroughMessage hello", "C2PushNotificationArrived news orderId=7"), events);
    }
}
