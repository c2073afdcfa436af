package com.meltano.c2.mobile;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: MainActivity launches, the JavaScript side calls
 * C2ImagePicker.show() with a few photos in the photo store, and the album screen's rows print.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        C2ImagePickerModuleTest.fillPhotoStore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity started; JavaScript calls C2ImagePicker.show({tintColor: '#E53935'})");
        WritableMap options = Arguments.createMap();
        // tintColor is passed as in the printed JavaScript call.
        options.putString("tintColor", "#E53935");
        // The callback ignores its answer, since nothing is picked; each row prints as name and
        // count.
        for (String row : C2ImagePickerModuleTest.rows(C2ImagePickerModuleTest.openAlbums(main, options, args -> { }))) {
            System.out.println("album screen row: " + row);
        }
    }
}
