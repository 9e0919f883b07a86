/*
 * A ListView with a text header that grows as the user drags down from the top, and a text footer
 * that asks for more data. Touch handling tracks the drag distance; on release past the threshold
 * it enters the refreshing state and calls onRefresh. Reaching the end of the list, or tapping the
 * footer, calls onLoadMore once until stopLoadMore runs. The refreshing and loading flags block
 * repeat callbacks, so the caller has to call stopRefresh and stopLoadMore when its work ends.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.common.R;

/**
 * 可下拉刷新、到底加载更多的列表：在顶端下拉并松开时调用 onRefresh，
 * 滚到底部或点击底部提示时调用 onLoadMore，stopRefresh/stopLoadMore 结束加载状态。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private TextView mHeaderView;
    private TextView mFooterView;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private boolean mFooterAdded = false;
    /**
     * Raw Y of the previous event in the current gesture, or -1 between gestures so that moves
     * with no recorded down are ignored.
     */
    private float mLastY = -1;
    /**
     * Downward drag accumulated in pixels, never below zero.
     */
    private int mPullDistance = 0;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setPadding(0, 0, 0, 0);
        mHeaderView.setText(R.string.xlistview_header_hint_normal);
        mHeaderView.setVisibility(View.GONE);
        addHeaderView(mHeaderView, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list listens to its own scrolling so that onScroll can start loading more; a later
        // setOnScrollListener call would replace this listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部提示最后加入，保证位于所有数据之后
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
        mFooterView.setVisibility(mPullLoadEnable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            mHeaderView.setVisibility(View.GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            // Clearing the flag lets loading start again as soon as the footer is re-enabled.
            mLoading = false;
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderView.setVisibility(View.GONE);
        mHeaderView.setText(R.string.xlistview_header_hint_normal);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
    }

    private void startLoadMore() {
        // This guard fires each load request only once, until stopLoadMore or
        // setPullLoadEnable(false) clears mLoading.
        if (mPullLoadEnable && !mLoading && mListener != null) {
            mLoading = true;
            mFooterView.setText(R.string.xlistview_header_hint_loading);
            mListener.onLoadMore();
        }
    }

    private int pullThreshold() {
        // 60 dp in pixels, for example 120 on a screen with density 2.0.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPullRefreshEnable && !mRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getRawY();
                    mPullDistance = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only drags made while adapter position 0 (the header row) is visible add to
                    // the pull. The raw Y is still recorded otherwise, so a pull that starts later
                    // begins from the finger's current position.
                    if (mLastY >= 0 && getFirstVisiblePosition() == 0) {
                        mPullDistance = Math.max(0, mPullDistance + (int) (ev.getRawY() - mLastY));
                        mHeaderView.setVisibility(mPullDistance > 0 ? View.VISIBLE : View.GONE);
                        // Half the pull goes above the text and half below it, so the header grows
                        // by the full pull distance.
                        mHeaderView.setPadding(0, mPullDistance / 2, 0, mPullDistance / 2);
                        mHeaderView.setText(mPullDistance > pullThreshold() ? R.string.xlistview_header_hint_ready
                                : R.string.xlistview_header_hint_normal);
                    }
                    mLastY = ev.getRawY();
                    break;
                // Up, cancel and any other action end the gesture. A pull past the threshold with
                // a listener set starts refreshing and keeps the header shown until stopRefresh;
                // any other release hides it.
                default:
                    mLastY = -1;
                    if (mPullDistance > pullThreshold() && mListener != null) {
                        mRefreshing = true;
                        mHeaderView.setText(R.string.xlistview_header_hint_loading);
                        mListener.onRefresh();
                    } else {
                        mHeaderView.setVisibility(View.GONE);
                    }
                    mHeaderView.setPadding(0, 0, 0, 0);
                    mPullDistance = 0;
                    break;
            }
        }
        // Pull tracking never consumes events, so the list still scrolls normally.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚到底部提示可见时自动加载更多
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
