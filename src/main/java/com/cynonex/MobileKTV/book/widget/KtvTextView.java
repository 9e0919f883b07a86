package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;

public class KtvTextView extends TextView {

    public KtvTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public KtvTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KtvTextView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textSize_medium));
        setTextColor(Color.BLACK);

        int pad_left = context.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        // Vertical padding is 13 dp turned into pixels, e.g. 26 px at density 2.0.
        int pad_top = (int) (13 * context.getResources().getDisplayMetrics().density);
        setPadding(pad_left, pad_top, pad_left, pad_top);

        // The gap to compound drawables reuses the horizontal padding.
        setCompoundDrawablePadding(pad_left);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /***
     * Don't call this method in power of youself, when UI style is changed (for subclass of KtvTextView). Several view attributes will be reset
     * according to the specified style, including textSize, textColor, paddingTop, paddingBottom, paddingLeft, paddingRight and
     * gravity(Gravity.CENTER_VERTICAL).
     */
    public void applyDefaultSetting() {
        // Re-runs the constructor setup, overwriting any text size, color, padding or gravity set
        // since.
        initView(getContext());
    }
}
