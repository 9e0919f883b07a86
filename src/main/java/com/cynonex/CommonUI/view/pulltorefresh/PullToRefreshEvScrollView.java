/*
 * Pull-to-refresh wrapper whose scrollable content is an EvScrollView. The base class obtains that
 * inner view from createRefreshableView.
 */
package com.cynonex.CommonUI.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.cynonex.CommonUI.view.EvScrollView;
import com.cynonex.common.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 以 EvScrollView 为内容的下拉刷新视图
 */
public class PullToRefreshEvScrollView extends PullToRefreshBase<EvScrollView> {
    public PullToRefreshEvScrollView(Context context) {
        super(context);
    }

    public PullToRefreshEvScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected EvScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // The wrapper's XML attributes are also passed to the inner scroll view.
        EvScrollView scrollView = new EvScrollView(context, attrs);
        scrollView.setId(R.id.scrollview);
        return scrollView;
    }
}
