/* Stand-in for React Native's bridge (its real one needs native libraries and a JavaScript engine). */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/**
 * Declares no onNewIntent, unlike React Native's interface.
 */
public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
