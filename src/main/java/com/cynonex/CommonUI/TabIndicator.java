/*
 * Draws a bar one tab wide, that is the view's width divided by the page count, at the ViewPager's
 * scroll position. setViewPager registers this view through setOnPageChangeListener and takes the
 * pager's current page. After that, onPageScrolled updates the position and offset and triggers a
 * redraw. Page selection and the end of scrolling are passed on to the listener, if one is set.
 */
package com.cynonex.CommonUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Tab 下方的指示条：随 ViewPager 滑动移动，选中某页时报告 onTabSelected，滑动停下后报告 onTabSelectedComplete
 */
public class TabIndicator extends View implements ViewPager.OnPageChangeListener {

    public interface OnTabItemIndicatorChangeListener {
        void onTabSelected(int position);

        void onTabSelectedComplete(int position);
    }

    private ViewPager mViewPager;
    private OnTabItemIndicatorChangeListener mListener;
    private final Paint mPaint = new Paint();
    private int mPosition = 0;
    private float mPositionOffset = 0;

    public TabIndicator(Context context) {
        super(context);
        mPaint.setColor(0xFFF51450);
        // Minimum height of 3 dp, for example 6 px at density 2.
        setMinimumHeight((int) (3 * context.getResources().getDisplayMetrics().density));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // A later call to setOnPageChangeListener on the same pager would replace this view as the
        // listener.
        viewPager.setOnPageChangeListener(this);
        mPosition = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnTabItemIndicatorChangeListener(OnTabItemIndicatorChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        // Offset runs from 0 to 1 toward the next page. Together with position, it lets the bar
        // sit between two tabs.
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (mListener != null) {
            mListener.onTabSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && mListener != null && mViewPager != null) {
            // Fires whenever scrolling stops, even if no new page was selected.
            mListener.onTabSelectedComplete(mViewPager.getCurrentItem());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager, no adapter or no pages, nothing is drawn.
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / count;
        // For example, 3 pages on 300 px with position 1 and offset 0.5 put the bar at 150..250.
        float left = (mPosition + mPositionOffset) * tabWidth;
        canvas.drawRect(left, 0, left + tabWidth, getHeight(), mPaint);
    }
}
