/*
 * Centered text button with 16sp text and horizontal padding of 12dp converted to pixels, for
 * example 36 pixels at density 3.
 */
package com.meltano.c2.mobile.modules.navigationBar.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 导航栏上的文字按钮
 */
public class C2NavigationBarItem extends TextView {

    public C2NavigationBarItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }
}
