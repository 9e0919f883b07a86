/*
 * Builds one horizontal, white-backed row of equal-sized FlowView cells for the waterfall list,
 * sizing each cell from the screen width and the column count.
 */
package com.cynonex.MobileKTV.page;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

class WaterFallRaw extends LinearLayout {
    private int mColumn = 1;
    private int mItemWidth = 0;
    private int mItemHeight = 0;

    public WaterFallRaw(Context context, int column) {
        super(context);
        mColumn = column;
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // column must be at least 1. For example, a 1080-pixel-wide screen with 3 columns gives
        // 1080 / 3 - 4 = 356 px wide, and the 0.9 ratio gives (int)(356 × 0.9) = 320 px tall.
        mItemWidth = getContext().getResources().getDisplayMetrics().widthPixels / mColumn - 4;
        float ratio = 0.75f;
        if (mColumn >= 3) {
            ratio = 0.9f;
        }
        mItemHeight = (int) (mItemWidth * ratio);
        for (int i = 0; i < mColumn; i++) {
            FlowView view = new FlowView(getContext(), mItemWidth);
            LinearLayout.LayoutParams llp = new LayoutParams(mItemWidth, mItemHeight);
            // The margin is 2 dp on every side, for example 6 px at density 3.
            int margin = (int) (2 * getContext().getResources().getDisplayMetrics().density);
            llp.leftMargin = margin;
            llp.topMargin = margin;
            llp.rightMargin = margin;
            llp.bottomMargin = margin;
            addView(view, llp);
        }
    }

    public int getColumn() {
        return mColumn;
    }

    public int getItemWidth() {
        return mItemWidth;
    }
    
    public void recycle() {
        for (int i = 0; i < mColumn; i++) {
            getChildAt(i).recycle();
        }
    }

    /**
     * The constructor adds only FlowView children, so this cast holds for every index below the
     * column count.
     */
    @Override
    public FlowView getChildAt(int index) {
        return (FlowView) super.getChildAt(index);
    }

}
