/*
 * A ListView with no divider, a transparent cache hint and a transparent selector. It does not
 * intercept touches that land on header rows or outside any row, and it offers a helper that
 * builds blank bottom-spacing views for list sections.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cynonex.MobileKTV.R;

/**
 * 设置ListView的属性
 */
public class KtvListView extends ListView {


    public KtvListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KtvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KtvListView(Context context) {
        super(context);
        init(context);
    }


    /**
     * Returns a new spacer on each call, with bottom padding of spacing_medium. It is marked
     * clickable, so it takes touches on itself.
     */
    public View getSectionPaddingView() {
        FrameLayout paddingView = new FrameLayout(getContext());
        int paddingBottom = getContext().getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        paddingView.setPadding(0, 0, 0, paddingBottom);
        paddingView.setClickable(true);
        return paddingView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // pointToPosition returns -1 when no row is under the point. For example, with 2 headers,
        // positions -1, 0 and 1 all return false, and the list never intercepts there; with no
        // headers, only -1 does.
        int touchPos = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (touchPos < getHeaderViewsCount()) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    private void init(Context context) {
        // A zero cache hint, no divider and a zero-colour selector drawable, so rows are drawn
        // without separators or a highlight.
        setCacheColorHint(0x00000000);
        setDivider(null);
        setSelector(new ColorDrawable(0));
    }
}
