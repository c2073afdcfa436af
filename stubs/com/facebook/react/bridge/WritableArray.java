/* Stand-in for React Native's bridge: an array for JavaScript, on a plain Java list. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableArray {
    private final List<ReadableMap> maps = new ArrayList<>();

    public void pushMap(ReadableMap map) {
        maps.add(map);
    }

    public int size() {
        return maps.size();
    }

    public ReadableMap getMap(int index) {
        return maps.get(index);
    }
}
