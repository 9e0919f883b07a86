/*
 * Callback given the old and new index after a WheelView's selection changes.
 */
package com.cynonex.CommonUI.view.wheel;

/**
 * WheelView 监听：选中项改变
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
