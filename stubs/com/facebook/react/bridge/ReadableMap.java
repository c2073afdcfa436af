/* Stand-in for React Native's bridge: a map from JavaScript, on a plain Java map. */
package com.facebook.react.bridge;

import java.util.HashMap;

public class ReadableMap {
    protected final HashMap<String, Object> values = new HashMap<>();

    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    /**
     * A missing key throws NullPointerException here; React Native throws NoSuchKeyException.
     */
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }
}
