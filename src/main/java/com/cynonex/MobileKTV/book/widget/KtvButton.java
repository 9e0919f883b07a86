/*
 * A clickable settings-style row built entirely in code: a left label, right-aligned value text
 * that fills the remaining width, and a right arrow icon. Both constructors build the children in
 * init; the XML constructor then applies custom attributes over them. When the enable-click
 * attribute is false, the row switches to a non-clickable look with no arrow, and a background
 * attribute, if given, is applied last over either background.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.Utils;

public class KtvButton extends LinearLayout {
    /**
     * Padding in dip, converted to pixels for the current display in init and in setCustomAttrs.
     */
    private static final float PADDING_HOR_DIP = 8f;
    private static final float PADDING_VER_DIP = 12f;

    private LinearLayout mRightContainer;
    private TextView mLeftMainText;
    private TextView mRightText;
    private ImageView mRightIcon;

    public KtvButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * init must run before setCustomAttrs, because the attributes write into the child views init
     * creates.
     */
    public KtvButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setCustomAttrs(context, attrs);
    }

    public void setLeftMainText(String text) {
        mLeftMainText.setText(text);
    }

    public void setLeftMainText(int resId) {
        mLeftMainText.setText(resId);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public void setRightText(int resId) {
        mRightText.setText(resId);
    }

    /**
     * The hint is what the right text view shows while its text is empty.
     */
    public void setRightHint(String text) {
        mRightText.setHint(text);
    }

    public void setRightHint(int resId) {
        mRightText.setHint(resId);
    }

    private void init(Context context) {
        setClickable(true);

        // The background is set before the padding, so the dip padding below is what remains in
        // effect.
        setBackgroundResource(R.drawable.section_cell_bg_single);

        setPadding(
                Utils.dipToPixelOffset(context, PADDING_HOR_DIP),
                Utils.dipToPixelOffset(context, PADDING_VER_DIP),
                Utils.dipToPixelOffset(context, PADDING_HOR_DIP),
                Utils.dipToPixelOffset(context, PADDING_VER_DIP));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mLeftMainText = new TextView(context);
        mLeftMainText.setTextAppearance(context, R.style.ktv_button_left_main_textAppearance);
        LayoutParams leftNameParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(mLeftMainText, leftNameParams);

        mRightContainer = new LinearLayout(context);
        mRightContainer.setOrientation(HORIZONTAL);
        // Width 0 with weight 1 gives the right container all the width left after the label and
        // the arrow. This pushes the value text against the arrow.
        LayoutParams rightTextContainerParams = new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1f);
        addView(mRightContainer, rightTextContainerParams);

        mRightText = new TextView(context);
        // Right gravity aligns the value text to the arrow side of its full-width slot.
        mRightText.setGravity(Gravity.RIGHT);
        mRightText.setTextAppearance(context, R.style.ktv_button_right_textAppearance);
        mRightText.setHintTextColor(context.getResources().getColor(R.color.ktv_button_right_hint_textColor));
        LayoutParams rightTextParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mRightContainer.addView(mRightText, rightTextParams);

        mRightIcon = new ImageView(context);
        mRightIcon.setImageResource(R.drawable.arrow_right_darkgray);
        LayoutParams rightJumpIconParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(mRightIcon, rightJumpIconParams);

    }

    private void setCustomAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by index 0 to 4 as left text, right text, hint, background and
        // enable-click. This assumes that order in the KtvButton styleable declaration.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KtvButton);
        int leftMainTextResId = array.getResourceId(0, 0);
        int rightTextResId = array.getResourceId(1, 0);
        int rightHintResId = array.getResourceId(2, 0);
        int backgroundResId = array.getResourceId(3, 0);
        boolean enableClick = array.getBoolean(4, true);
        // Every value is copied out before recycle, so the array is not used afterwards.
        array.recycle();

        // Disabled look: not clickable, dimmer text styles, the highlighted background and no
        // arrow. Padding is set again because changing the background can replace it with the
        // drawable's own.
        if (!enableClick) {
            setClickable(false);
            mLeftMainText.setTextAppearance(context, R.style.ktv_button_left_main_disable_click_textAppearance);
            mRightText.setTextAppearance(context, R.style.ktv_button_right_disable_click_textAppearance);
            setBackgroundResource(R.drawable.section_cell_bg_single_hl);
            mRightIcon.setVisibility(GONE);
            setPadding(
                    Utils.dipToPixelOffset(context, PADDING_HOR_DIP),
                    Utils.dipToPixelOffset(context, PADDING_VER_DIP),
                    Utils.dipToPixelOffset(context, PADDING_HOR_DIP),
                    Utils.dipToPixelOffset(context, PADDING_VER_DIP));
        }

        // A resource id of 0 means the attribute was absent, and the matching text is left as it
        // is.
        if (leftMainTextResId != 0) {
            mLeftMainText.setText(leftMainTextResId);
        }
        if (rightTextResId != 0) {
            mRightText.setText(rightTextResId);
        }
        if (rightHintResId != 0) {
            mRightText.setHint(rightHintResId);
        }
        // Applied last, so it overrides both the default background and the disabled background.
        if (backgroundResId != 0) {
            setBackgroundResource(backgroundResId);
        }
    }

}
