/*
 * A LinearLayout with only the constructor used for XML inflation, giving LoadBackgroundImagesTask
 * a distinct type to target.
 */
package com.nortalio.lawboardandroid.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 转盘页面的根布局，背景图由 LoadBackgroundImagesTask 设置
 */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
