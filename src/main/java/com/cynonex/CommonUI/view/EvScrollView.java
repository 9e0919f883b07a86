/*
 * A ScrollView subclass that adds no behaviour of its own; both constructors only forward to the
 * platform ScrollView.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 应用的滚动视图，可作为下拉刷新的内容视图
 */
public class EvScrollView extends ScrollView {
    public EvScrollView(Context context) {
        super(context);
    }

    public EvScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
