/*
 * Singleton holding push state: the registration id, the extras of the notification that opened
 * the app, and the React context. Its own C2PushMessageDistribute uses that context to emit
 * events. MainActivity sets the context in onCreate, and until then the distributor drops events.
 */
package com.meltano.c2.mobile.push.manager;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Map;

/**
 * 推送管理: 保存注册 id 和启动 APP 的通知参数, 持有把推送事件转给 JS 的分发器
 */
public class C2PushManager {

    private static C2PushManager manager;

    /**
     * Given this manager so that emit can read the current React context at send time.
     */
    private final C2PushMessageDistribute messageDistribute = new C2PushMessageDistribute(this);
    private ReactApplicationContext reactContext;
    private String registerId;
    private Map<String, String> openNotificationExtra;

    public static synchronized C2PushManager shareManager() {
        if (manager == null) {
            manager = new C2PushManager();
        }
        return manager;
    }

    public C2PushMessageDistribute getMessageDistribute() {
        return messageDistribute;
    }

    public void setReactContext(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getRegisterId() {
        return registerId;
    }

    /**
     * 点击通知启动 APP 时的参数, APP 启动后读取
     */
    public void setOpenNotificationExtra(Map<String, String> openNotificationExtra) {
        this.openNotificationExtra = openNotificationExtra;
    }

    public Map<String, String> getOpenNotificationExtra() {
        return openNotificationExtra;
    }
}
