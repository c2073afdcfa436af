/*
 * Turns the picker options from JS into fixed settings and fills each missing key with the default
 * given below. Album id and name are the only mutable parts; they are set separately, and the
 * photo screen reads them.
 */
package com.meltano.c2.mobile.modules.imagePicker.bean;

import android.graphics.Color;

import com.facebook.react.bridge.ReadableMap;
import com.meltano.c2.mobile.modules.imagePicker.module.C2ImagePickerModule;

/**
 * 图片选择器的设置, 由 JS 传入的 options 生成:
 * mode, tintColor, backgroundColor, navigationBar {barTintColor, itemTintColor}
 */
public class C2ImagePickerBean {

    private final String mode;
    private final int tintColor;
    private final int backgroundColor;
    private final NavigationBarBean navigationBarBean;
    private String albumsId;
    private String albumsName;

    public C2ImagePickerBean(ReadableMap options) {
        // A missing mode falls back to image-only. An unrecognized string is kept as it is, and
        // the query code treats it as image-only.
        mode = options.hasKey("mode") ? options.getString("mode") : C2ImagePickerModule.C2MobileImagePickerImageOnlyMode;
        tintColor = color(options, "tintColor", "#1E88E5");
        backgroundColor = color(options, "backgroundColor", "#FFFFFF");
        // Passing null when there is no navigationBar key lets the nested bean use its own
        // defaults, since color() checks for a null map.
        navigationBarBean = new NavigationBarBean(options.hasKey("navigationBar") ? options.getMap("navigationBar") : null);
    }

    private static int color(ReadableMap map, String key, String defaultColor) {
        // Color.parseColor accepts forms such as #RRGGBB. It throws IllegalArgumentException on a
        // value it cannot parse, such as "not-a-color", so a bad option makes construction fail.
        return Color.parseColor(map != null && map.hasKey(key) ? map.getString(key) : defaultColor);
    }

    public String getMode() {
        return mode;
    }

    public int getTintColor() {
        return tintColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public NavigationBarBean getNavigationBarBean() {
        return navigationBarBean;
    }

    public String getAlbumsId() {
        return albumsId;
    }

    public void setAlbumsId(String albumsId) {
        this.albumsId = albumsId;
    }

    public String getAlbumsName() {
        return albumsName;
    }

    public void setAlbumsName(String albumsName) {
        this.albumsName = albumsName;
    }

    public static class NavigationBarBean {

        private final int barTintColor;
        private final int itemTintColor;

        NavigationBarBean(ReadableMap navigationBar) {
            barTintColor = color(navigationBar, "barTintColor", "#1E88E5");
            itemTintColor = color(navigationBar, "itemTintColor", "#FFFFFF");
        }

        public int getBarTintColor() {
            return barTintColor;
        }

        public int getItemTintColor() {
            return itemTintColor;
        }
    }
}
