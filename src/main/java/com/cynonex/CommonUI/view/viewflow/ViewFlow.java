/*
 * Horizontal scroller that lays out one view per adapter item side by side in a LinearLayout, each
 * as wide as the ViewFlow itself. populate builds all item views up front; it runs on setAdapter
 * and on every adapter change notice. On release the scroll snaps to the nearest page, and the
 * attached indicator is told about scrolls, page switches and data changes. mCurrentScreen is the
 * snapped page, kept within 0..count-1, and is 0 when the adapter is empty.
 */
package com.cynonex.CommonUI.view.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向翻页视图：每页一个适配器视图、宽度与本视图相同，松手后对齐到最近的一页。
 * 滚动时通知 FlowIndicator.onScrolled，换页时通知 onSwitched，数据改变时通知 onDataSetChanged。
 */
public class ViewFlow extends HorizontalScrollView {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private final LinearLayout mContainer;
    private Adapter mAdapter;
    private FlowIndicator mIndicator;
    private int mCurrentScreen = 0;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        // Detaching from the old adapter stops its changes from rebuilding this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mCurrentScreen = 0;
        scrollTo(0, 0);
        populate();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * indicator must not be null, and it is handed this view in return.
     */
    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        indicator.setViewFlow(this);
    }

    public int getViewsCount() {
        return mContainer.getChildCount();
    }

    public View getSelectedView() {
        return mCurrentScreen < getViewsCount() ? mContainer.getChildAt(mCurrentScreen) : null;
    }

    private void populate() {
        mContainer.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Before the first layout getWidth() is 0, so pages get width 1 until onSizeChanged
            // sets the real width.
            mContainer.addView(mAdapter.getView(i, null, mContainer),
                    new LinearLayout.LayoutParams(Math.max(getWidth(), 1), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the current page valid after the item count shrinks. An empty adapter gives 0.
        mCurrentScreen = Math.min(mCurrentScreen, Math.max(count - 1, 0));
        if (mIndicator != null) {
            mIndicator.onDataSetChanged();
        }
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            mContainer.getChildAt(i).getLayoutParams().width = w;
        }
        mContainer.requestLayout();
        // Posted so the scroll happens after the container is laid out at the new page widths,
        // which keeps the same page in view.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(mCurrentScreen * getWidth(), 0);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mIndicator != null) {
            mIndicator.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
            // Snaps to the nearest page: with width 480 and scrollX 300, 0.625 rounds to page 1
            // and the view scrolls to 480. The clamp gives 0 when there are no views.
            int screen = Math.round((float) getScrollX() / getWidth());
            screen = Math.max(0, Math.min(getViewsCount() - 1, screen));
            smoothScrollTo(screen * getWidth(), 0);
            // The indicator is told only when the snapped page differs from the previous one.
            if (screen != mCurrentScreen) {
                mCurrentScreen = screen;
                if (mIndicator != null) {
                    mIndicator.onSwitched(getSelectedView(), screen);
                }
            }
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        // 不做惯性滚动，松手后只对齐到一页
    }
}
