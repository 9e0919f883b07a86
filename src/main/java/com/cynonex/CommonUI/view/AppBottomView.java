/*
 * Empty LinearLayout subclass that defines only the context constructor and keeps LinearLayout's
 * default layout.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 底部视图：AppPageController 所有页面共用的底栏，Tab 逻辑由子类实现
 */
public class AppBottomView extends LinearLayout {
    public AppBottomView(Context context) {
        super(context);
    }
}
