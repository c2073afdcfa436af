/* Stand-in for React Native's device event emitter; the JavaScript side registers the emitter. */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
