/*
 * Draws one image per page of a ViewPager in a single centred row, using the active image for the
 * current page and the inactive one for the rest. setViewPager makes the indicator the pager's
 * page listener, so onPageSelected keeps mCurrentPage up to date and repaints, and all three page
 * callbacks are passed on to the listener given to setOnPageChangeListener. The page count is read
 * from the pager's adapter on each measure and draw, so notifyDataSetChanged must be called after
 * the count changes.
 */
package com.cynonex.CommonUI.view.pagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.common.R;

/**
 * 以图片为点的页面指示器：每页一个点，当前页用 activeImage，其余用 inactiveImage，点间距 imageSpacing
 */
public class ImagePageIndicator extends View implements PageIndicator {
    private Drawable mActiveImage;
    private Drawable mInactiveImage;
    private float mSpacing = 0;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage = 0;

    public ImagePageIndicator(Context context) {
        super(context);
    }

    public ImagePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes missing from XML leave the images null and the spacing 0. Without an inactive
        // image nothing is drawn and the measured size is the padding only.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImagePageIndicator);
        mActiveImage = a.getDrawable(R.styleable.ImagePageIndicator_activeImage);
        mInactiveImage = a.getDrawable(R.styleable.ImagePageIndicator_inactiveImage);
        mSpacing = a.getDimension(R.styleable.ImagePageIndicator_imageSpacing, 0);
        a.recycle();
    }

    public void setActiveImageRes(int resId) {
        mActiveImage = getResources().getDrawable(resId);
        requestLayout();
        invalidate();
    }

    public void setInActiveImageRes(int resId) {
        mInactiveImage = getResources().getDrawable(resId);
        requestLayout();
        invalidate();
    }

    public void setSpacing(float spacing) {
        mSpacing = spacing;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // Zero when no pager is attached or the pager has no adapter, so onMeasure returns padding
        // only and onDraw draws nothing.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Takes the pager's single page-change slot, and view must not be null.
        view.setOnPageChangeListener(this);
        // With no adapter the indicator starts at page 0 instead of reading the pager's current
        // item.
        mCurrentPage = view.getAdapter() == null ? 0 : view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item, smoothScroll);
        }
        // The highlighted image moves at once, even when no pager is attached.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Both dimensions come from the inactive image alone, so the active image is drawn into the
     * same box.
     */
    private int imageWidth() {
        return mInactiveImage == null ? 0 : mInactiveImage.getIntrinsicWidth();
    }

    private int imageHeight() {
        return mInactiveImage == null ? 0 : mInactiveImage.getIntrinsicHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The row is count images plus count - 1 gaps. For example, 3 images 10px wide with
        // spacing 4 give 30 + 8 = 38 plus padding, and resolveSize then fits this to the parent's
        // spec.
        int width = getPaddingLeft() + getPaddingRight()
                + (count == 0 ? 0 : (int) (count * imageWidth() + (count - 1) * mSpacing));
        int height = getPaddingTop() + getPaddingBottom() + imageHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0 || mInactiveImage == null) {
            return;
        }
        int w = imageWidth();
        int h = imageHeight();
        float total = count * w + (count - 1) * mSpacing;
        // Centres the row in the space inside the padding: a 100px view with no padding and a 38px
        // row starts at 31.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
        for (int i = 0; i < count; i++) {
            // When no active image is set, the current page falls back to the inactive image. An
            // mCurrentPage outside 0..count-1 highlights nothing.
            Drawable d = (i == mCurrentPage && mActiveImage != null) ? mActiveImage : mInactiveImage;
            int x = (int) (left + i * (w + mSpacing));
            d.setBounds(x, top, x + w, top + h);
            d.draw(canvas);
        }
    }
}
