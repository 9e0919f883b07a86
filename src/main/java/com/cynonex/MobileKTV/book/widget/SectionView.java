/*
 * Section header: a LinearLayout with bottom padding that holds a single wrap-content TextView.
 * The label has a black background, and its padding and text appearance come from resources. Its
 * text comes from the first attribute of the SectionView styleable or from setText.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;

/**
 * section header showing a single text label
 * 
 */
public class SectionView extends LinearLayout {

    private TextView mTextView;

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SectionView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.spacing_small));
        mTextView = new TextView(getContext());
        addView(mTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mTextView.setBackgroundColor(Color.BLACK);
        mTextView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.section_view_paddingLeft),
                context.getResources().getDimensionPixelOffset(R.dimen.section_view_paddingTop),
                context.getResources().getDimensionPixelOffset(R.dimen.section_view_paddingRight),
                context.getResources().getDimensionPixelOffset(R.dimen.section_view_paddingBottom));
        mTextView.setTextAppearance(context, R.style.section_view_textAppearance);

        // Only the XML constructor passes attrs, so the plain constructor starts with empty text.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionView);
            TypedValue tv = new TypedValue();
            // getValue returns false when the attribute is absent, which leaves the label empty.
            // Values that are neither a string nor a reference are ignored.
            if (a.getValue(0, tv)) {
                // the text may be a literal string or a reference to a string resource
                if (tv.type == TypedValue.TYPE_STRING) {
                    mTextView.setText(tv.string);
                } else if (tv.type == TypedValue.TYPE_REFERENCE) {
                    // The int overload of setText resolves the string resource id.
                    mTextView.setText(tv.resourceId);
                }
            }
            a.recycle();
        }

    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setText(int resid) {
        // An id that matches no string makes getString throw Resources.NotFoundException.
        String text = getContext().getResources().getString(resid);
        setText(text);
    }
}
