/* Stand-in for React Native's bridge (its real one needs native libraries and a JavaScript engine). */
package com.facebook.react.bridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Has no isBlockingSynchronousMethod element, unlike React Native's annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactMethod {
}
