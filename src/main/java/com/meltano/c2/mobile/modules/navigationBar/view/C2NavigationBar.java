/*
 * A bar that appends text buttons, colored with the tint that is current when each button is
 * added.
 */
package com.meltano.c2.mobile.modules.navigationBar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 导航栏: 右侧放按钮, 按钮文字使用 tintColor
 */
public class C2NavigationBar extends LinearLayout {

    private int tintColor;

    public C2NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    /**
     * The color is copied at add time, so a later setTintColor leaves existing buttons unchanged.
     */
    public void addRightButton(C2NavigationBarItem item) {
        item.setTextColor(tintColor);
        addView(item);
    }
}
