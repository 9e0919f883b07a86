/*
 * Callbacks marking the start and the end of a WheelView scroll.
 */
package com.cynonex.CommonUI.view.wheel;

/**
 * WheelView 监听：开始滚动与滚动停止（停在某一项上）
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
