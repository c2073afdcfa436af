/*
 * Process-wide singleton shared by the picker screens. It holds the current picker settings and
 * the cabinet, an ordered list of selected items. Screens toggle items and test membership.
 * getC2ImageItemBeanCabinet converts the selection to a JS array in selection order, and
 * removeAllC2ImageItemBeanCabinet empties it for the next pick.
 */
package com.meltano.c2.mobile.modules.imagePicker.manager;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImageItemBean;
import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImagePickerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器共享的设置, 以及已选中照片的集合 (cabinet)
 */
public class C2ImagePickerManager {

    private static C2ImagePickerManager manager;

    private Context context;
    private C2ImagePickerBean imagePickerBean;
    private final List<C2ImageItemBean> cabinet = new ArrayList<>();

    /**
     * Created lazily. The method is synchronized, so concurrent first calls cannot create two
     * instances.
     */
    public static synchronized C2ImagePickerManager sharedManager() {
        if (manager == null) {
            manager = new C2ImagePickerManager();
        }
        return manager;
    }

    public C2ImagePickerManager setContext(Context context) {
        this.context = context;
        return this;
    }

    public C2ImagePickerBean getImagePickerBean() {
        return imagePickerBean;
    }

    public void setImagePickerBean(C2ImagePickerBean imagePickerBean) {
        this.imagePickerBean = imagePickerBean;
    }

    /**
     * 选中或取消选中一项
     */
    public void toggleC2ImageItemBean(C2ImageItemBean item) {
        // remove compares by equals, that is, by content URI. If the item was absent, nothing is
        // removed and the item is appended instead, so each URI appears at most once.
        if (!cabinet.remove(item)) {
            cabinet.add(item);
        }
    }

    public boolean isInC2ImageItemBeanCabinet(C2ImageItemBean item) {
        return cabinet.contains(item);
    }

    public WritableArray getC2ImageItemBeanCabinet() {
        WritableArray array = Arguments.createArray();
        for (C2ImageItemBean item : cabinet) {
            array.pushMap(item.getWritableMap());
        }
        return array;
    }

    public void removeAllC2ImageItemBeanCabinet() {
        cabinet.clear();
    }
}
