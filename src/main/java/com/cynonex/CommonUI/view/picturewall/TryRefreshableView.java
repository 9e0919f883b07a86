/*
 * Vertical container that shows a text header above a ListView kept in the public field lv, which
 * callers must assign. Touch interception takes over a downward drag only while the list is at its
 * top and no refresh is running. onTouchEvent then grows the header with the drag and, on release
 * past a density-based threshold, starts a refresh that lasts until finishRefresh is called. A
 * separate scroll listener on lv reports when scrolling stops with the last row visible.
 */
package com.cynonex.CommonUI.view.picturewall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.common.R;

/**
 * 包住一个 ListView（lv）的下拉刷新容器：列表在顶端时下拉并松开调用 onDownRefresh，
 * 列表滚到底部时调用 onBottom，finishRefresh 收起刷新提示。
 */
public class TryRefreshableView extends LinearLayout {

    public interface RefreshListener {
        void onDownRefresh();
    }

    public interface OnBottomListener {
        void onBottom();
    }

    public ListView lv;
    private final TextView mHeaderView;
    private RefreshListener mRefreshListener;
    private OnBottomListener mOnBottomListener;
    private boolean mRefreshing = false;
    private float mDownY = -1;

    public TryRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText(R.string.try_pull_to_refresh_pull_label);
        mHeaderView.setVisibility(View.GONE);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnBottomListener(OnBottomListener listener) {
        mOnBottomListener = listener;
        // Replaces any scroll listener already set on lv, so lv must be assigned before this is
        // called.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling has stopped, when there is at least one row and the
                // last row is on screen.
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1 && mOnBottomListener != null) {
                    mOnBottomListener.onBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** 显示刷新中并调用刷新监听 */
    public void performDownRefresh() {
        mRefreshing = true;
        mHeaderView.setVisibility(View.VISIBLE);
        // Removes the padding added while dragging, so the header shows at its natural height
        // during the refresh.
        mHeaderView.setPadding(0, 0, 0, 0);
        mHeaderView.setText(R.string.try_pull_to_refresh_refreshing_label);
        if (mRefreshListener != null) {
            mRefreshListener.onDownRefresh();
        }
    }

    public void finishRefresh() {
        mRefreshing = false;
        mHeaderView.setVisibility(View.GONE);
        mHeaderView.setText(R.string.try_pull_to_refresh_pull_label);
    }

    private boolean listAtTop() {
        // A null or empty list counts as being at the top. Otherwise row 0 must be the first
        // visible row, and it must not be scrolled above the list's top padding.
        return lv == null || lv.getChildCount() == 0
                || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    private int threshold() {
        // 60 dp converted to pixels, for example 120 at density 2.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records where the press began. A later move is taken from the list only when it is more
        // than 10px below that point, which leaves small jitters and upward drags to the list.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && listAtTop()
                && ev.getY() - mDownY > 10) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pull is measured from the ACTION_DOWN position saved in onInterceptTouchEvent.
        int pull = (int) (ev.getY() - mDownY);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mHeaderView.setVisibility(pull > 0 ? View.VISIBLE : View.GONE);
            // Half the pull goes above the text and half below, so the header grows by the whole
            // pull: a 100px drag adds 50px on each side.
            mHeaderView.setPadding(0, Math.max(pull, 0) / 2, 0, Math.max(pull, 0) / 2);
            mHeaderView.setText(pull > threshold() ? R.string.try_pull_to_refresh_release_label
                    : R.string.try_pull_to_refresh_pull_label);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Releasing or cancelling past the threshold keeps the header and starts the refresh.
            // Otherwise the header is hidden again.
            if (pull > threshold()) {
                performDownRefresh();
            } else {
                finishRefresh();
            }
        }
        return true;
    }
}
