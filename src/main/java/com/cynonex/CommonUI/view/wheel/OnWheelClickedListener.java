/*
 * Callback given the index of the WheelView item that was tapped.
 */
package com.cynonex.CommonUI.view.wheel;

/**
 * WheelView 监听：点击某一项
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
