/*
 * Turns push callbacks into React Native device events. Each handler packs its arguments into a
 * map and emits it under one of four fixed event names. emit looks up the React context from the
 * owning C2PushManager on every call, so events raised while no context is set are dropped, not
 * queued.
 */
package com.meltano.c2.mobile.push.manager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

/**
 * 推送消息分发: 把每个推送事件作为 React Native 的设备事件发给 JS
 */
public class C2PushMessageDistribute {

    /**
     * JS receives events under exactly these names.
     */
    public static final String EVENT_PASS_THROUGH_MESSAGE = "C2PushPassThroughMessage";
    public static final String EVENT_NOTIFICATION_ARRIVED = "C2PushNotificationArrived";
    public static final String EVENT_NOTIFICATION_CLICKED = "C2PushNotificationClicked";
    public static final String EVENT_REGISTER_RESULT = "C2PushRegisterResult";

    private final C2PushManager pushManager;

    C2PushMessageDistribute(C2PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public void onReceivePassThroughMessage(String content) {
        WritableMap params = Arguments.createMap();
        params.putString("content", content);
        emit(EVENT_PASS_THROUGH_MESSAGE, params);
    }

    public void onNotificationMessageArrived(String content, Map<String, String> extra) {
        emit(EVENT_NOTIFICATION_ARRIVED, notificationParams(content, extra));
    }

    public void onNotificationMessageClicked(String content, Map<String, String> extra) {
        emit(EVENT_NOTIFICATION_CLICKED, notificationParams(content, extra));
    }

    /**
     * Emits the id as given; storing it on the manager is done separately through setRegisterId.
     */
    public void onReceiveRegisterResult(String registerId) {
        WritableMap params = Arguments.createMap();
        params.putString("registerId", registerId);
        emit(EVENT_REGISTER_RESULT, params);
    }

    /**
     * A null extra becomes an empty map, so JS always gets an extra object. For example, content
     * "hi" with extra {id="7"} gives {content: "hi", extra: {id: "7"}}.
     */
    private WritableMap notificationParams(String content, Map<String, String> extra) {
        WritableMap extraMap = Arguments.createMap();
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                extraMap.putString(entry.getKey(), entry.getValue());
            }
        }
        WritableMap params = Arguments.createMap();
        params.putString("content", content);
        params.putMap("extra", extraMap);
        return params;
    }

    /**
     * APP 未启动时没有 JS 上下文, 事件不发送; 点击通知的参数已由 C2PushManager 保存
     */
    private void emit(String eventName, WritableMap params) {
        ReactApplicationContext reactContext = pushManager.getReactContext();
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }
}
