/* Stand-in for React Native's bridge (its real one needs native libraries and a JavaScript engine). */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
