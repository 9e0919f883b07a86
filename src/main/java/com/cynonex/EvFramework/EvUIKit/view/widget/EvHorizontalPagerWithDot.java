/*
 * Adds a page indicator on top of EvHorizontalPager. The indicator comes from an overridable
 * factory, gets its images, spacing, align and margin from the default style, and is placed on
 * every layout with EvUIKit.calcAlign inside this view's bounds. A change in page count rebuilds
 * the dots and highlights the first page. A visible-page change moves the highlight.
 * DefaultDotView keeps one ImageView per page and tracks which one is highlighted.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleHorizontalPagerWithDot;

public class EvHorizontalPagerWithDot extends EvHorizontalPager {
    private int _dotViewAlign = EvAlign.BottomInner;
    private EvMargin _dotViewMargin = new EvMargin();
    private DotViewProtocol _dotView = null;

    public EvHorizontalPagerWithDot(Context context) {
        super(context);
        init(context);
    }

    public EvHorizontalPagerWithDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvHorizontalPagerWithDot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called during construction, before the fields of any further subclass are initialized. The
     * result must be a View, because it is cast to View when added and laid out.
     */
    protected DotViewProtocol onCreateDotView(Context context) {
        return new DefaultDotView(context);
    }

    /**
     * Hidden means GONE, so the indicator takes no space.
     */
    public void setDotViewVisible(boolean visible) {
        ((View) _dotView).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isDotViewVisible() {
        return ((View) _dotView).getVisibility() == View.VISIBLE;
    }

    /**
     * Align and margin are read only in onLayout, so a change shows at the next layout.
     */
    public void setDotViewAlign(int dotViewAlign) {
        _dotViewAlign = dotViewAlign;
    }

    public int getDotViewAlign() {
        return _dotViewAlign;
    }

    public void setDotViewMargin(EvMargin dotViewMargin) {
        _dotViewMargin = new EvMargin(dotViewMargin);
    }

    public EvMargin getDotViewMargin() {
        return _dotViewMargin;
    }

    private void init(Context context) {
        // The base constructor has already added the pager, so the indicator is added after it and
        // draws on top.
        _dotView = onCreateDotView(context);
        addView((View) _dotView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        _dotView.setDotImageNormal(EvStyleHorizontalPagerWithDot.defaultStyle().dotImageNormal());
        _dotView.setDotImageHighlight(EvStyleHorizontalPagerWithDot.defaultStyle()
                .dotImageHighlight());
        _dotView.setDotSpace(EvStyleHorizontalPagerWithDot.defaultStyle().dotSpace());
        setDotViewAlign(EvStyleHorizontalPagerWithDot.defaultStyle().dotAlign());
        setDotViewMargin(EvStyleHorizontalPagerWithDot.defaultStyle().dotMargin());
    }

    @Override
    protected void onItemCountChanged(int itemCount) {
        super.onItemCountChanged(itemCount);
        _dotView.setPageCount(itemCount);
        // After any count change, the highlight is reset to the first dot; with zero pages,
        // setPage(0) falls out of range and leaves nothing highlighted.
        _dotView.setPage(0);
    }

    @Override
    protected void onVisibleItemChanged(int index) {
        super.onVisibleItemChanged(index);
        _dotView.setPage(index);
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);

        // Runs on every layout, not only when isChanged, and uses this view's local coordinates.
        View dotView = (View) _dotView;
        Rect rect = EvUIKit.calcAlign(_dotViewAlign, new Rect(0, 0, right - left, bottom - top),
                new EvSize(dotView.getMeasuredWidth(), dotView.getMeasuredHeight()),
                _dotViewMargin);
        dotView.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    protected static interface DotViewProtocol {
        public void setPageCount(int pageCount);

        public void setPage(int pageIndex);

        public void setDotImageNormal(final Drawable drawable);

        public void setDotImageHighlight(final Drawable drawable);

        public void setDotSpace(int space);
    }

    protected static class DefaultDotView extends LinearLayout implements DotViewProtocol {
        /**
         * -1 means no dot is highlighted; otherwise it is the child index of the highlighted dot.
         */
        private int _index = -1;
        private Drawable _dotImageNormal = null;
        private Drawable _dotImageHighlight = null;
        private int _dotSpace = 0;

        public DefaultDotView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setClickable(false);
        }

        @Override
        public void setPageCount(int count) {
            // A negative count is treated as zero. If the highlighted dot will be removed, the
            // highlight is cleared first: for example with 5 dots, index 4 and count 3, _index
            // becomes -1 and children 3 and 4 are removed.
            if (count < 0)
                count = 0;
            if (_index >= count)
                _index = -1;
            // New dots use the current normal image and spacing. Existing dots keep whatever image
            // they already have.
            for (int i = getChildCount(); i < count; ++i) {
                final ImageView iv = new ImageView(getContext());
                iv.setBackgroundDrawable(_dotImageNormal);
                final LinearLayout.LayoutParams lp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(_dotSpace, 0, _dotSpace, 0);
                lp.gravity = Gravity.CENTER;
                addView(iv, lp);
            }
            // Extra dots are removed from the end, so the surviving dots keep their indices.
            if (getChildCount() > count) {
                removeViews(count, getChildCount() - count);
            }
        }

        @Override
        public void setPage(int pageIndex) {
            // Repeating the current index changes nothing.
            if (pageIndex == _index)
                return;
            // The old dot is set back to normal before the range check, so an out-of-range index
            // clears the highlight entirely.
            if (_index != -1) {
                ImageView iv = (ImageView) (getChildAt(_index));
                iv.setBackgroundDrawable(_dotImageNormal);
            }
            if (pageIndex < 0 || pageIndex >= getChildCount()) {
                _index = -1;
                return;
            }

            _index = pageIndex;
            ImageView iv = (ImageView) (getChildAt(_index));
            iv.setBackgroundDrawable(_dotImageHighlight);
        }

        @Override
        public void setDotImageNormal(Drawable drawable) {
            // Affects only dots created later, or dots reset by setPage; dots already shown keep
            // their drawable.
            _dotImageNormal = drawable;
        }

        @Override
        public void setDotImageHighlight(Drawable drawable) {
            _dotImageHighlight = drawable;
        }

        @Override
        public void setDotSpace(int space) {
            _dotSpace = space;
            // Writes the new spacing into each existing dot's layout params as left and right
            // margins, so the gap between two dots is twice the space.
            for (int i = 0; i < getChildCount(); ++i) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildAt(i)
                        .getLayoutParams();
                lp.setMargins(_dotSpace, 0, _dotSpace, 0);
            }
        }
    }
}
