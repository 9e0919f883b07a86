/*
 * Wraps the platform ProgressBar so that every instance, from either constructor, is switched to
 * indeterminate mode.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 应用的加载进度圈（不确定进度）
 */
public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
