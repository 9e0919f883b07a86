/*
 * Contract for a view that follows a ViewPager as its page listener and passes page events on to
 * one other listener.
 */
package com.cynonex.CommonUI.view.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * ViewPager 的页面指示器：作为 ViewPager 的页面监听，页面监听须通过指示器设置
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setCurrentItem(int item, boolean smoothScroll);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /** 页数改变后调用 */
    void notifyDataSetChanged();
}
