/*
 * Builds a settings-style row in code from a left label, a weighted container holding
 * right-aligned text, and a trailing arrow icon. init creates and adds these children in that
 * order. The XML constructor then applies custom attributes that can set the texts, a hint or a
 * background, or switch the row to a non-clickable look. The public setters only write into the
 * two text views that init creates.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.R;

/**
 * 实现点击反馈的按钮
 *
 */
public class KtvButton extends LinearLayout {
    /** 右侧控件组件 */
    private LinearLayout mRightContainer;
    /** 左侧主要文本控件 */
    private TextView     mLeftMainText;
    /** 右侧文本控件 */
    private TextView     mRightText;
    /** 右侧图标控件 */
    private ImageView    mRightIcon;

    /**
     * Vertical padding in dip, converted to pixels through Utils.dipToPixelOffset each time it is
     * used.
     */
    private static final float PADDING_VER_DIP = 16;
    /**
     * Horizontal padding in dip; also used as the gap to the left of the arrow icon.
     */
    private static final float PADDING_HOR_DIP = 8;

    public KtvButton(Context context) {
        super(context);
        init(context);
    }

    public KtvButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run first because setCustomAttrs writes into the child views that init
        // creates.
        init(context);
        setCustomAttrs(context, attrs);
    }

    /**
     * 设置左侧主要文本
     * @param text
     */
    public void setLeftMainText(String text) {
        mLeftMainText.setText(text);
    }

    /**
     * 设置左侧主要文本
     * @param resId
     */
    public void setLeftMainText(int resId) {
        mLeftMainText.setText(resId);
    }

    /**
     * 设置右侧文本
     * @param text
     */
    public void setRightText(String text) {
        mRightText.setText(text);
    }

    /**
     * 设置右侧文本
     * @param resId
     */
    public void setRightText(int resId) {
        mRightText.setText(resId);
    }

    /**
     * 设置右侧提示文本
     * @param text
     */
    public void setRightHint(String text) {
        mRightText.setHint(text);
    }

    /**
     * 设置右侧提示文本
     * @param resId
     */
    public void setRightHint(int resId) {
        mRightText.setHint(resId);
    }

    private void init(Context context) {
        setClickable(true);
        // The background is set before the padding because setting a background drawable can
        // replace the view's padding with the drawable's own padding.
        setBackgroundResource(R.drawable.section_cell_bg_single);
        setPadding(Utils.dipToPixelOffset(context, PADDING_HOR_DIP), Utils.dipToPixelOffset(context, PADDING_VER_DIP),
                Utils.dipToPixelOffset(context, PADDING_HOR_DIP), Utils.dipToPixelOffset(context, PADDING_VER_DIP));

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mLeftMainText = new TextView(context);
        mLeftMainText.setTextAppearance(context, R.style.ktv_button_left_main_textAppearance);
        LayoutParams lLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mLeftMainText, lLayoutParams);

        mRightContainer = new LinearLayout(context);
        mRightContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 makes the container take all the space left between the label
        // and the arrow. With right gravity on its text, the right text then ends next to the
        // arrow.
        lLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        addView(mRightContainer, lLayoutParams);

        mRightText = new TextView(context);
        mRightText.setGravity(Gravity.RIGHT);
        mRightText.setTextAppearance(context, R.style.ktv_button_right_textAppearance);
        mRightText.setHintTextColor(context.getResources().getColor(R.color.ktv_button_right_hint_textColor));
        LayoutParams weightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRightContainer.addView(mRightText, weightParams);

        mRightIcon = new ImageView(context);
        mRightIcon.setPadding(Utils.dipToPixelOffset(getContext(), PADDING_HOR_DIP), 0, 0,
                0);
        mRightIcon.setImageResource(R.drawable.arrow_right_darkgray);
        lLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mRightIcon, lLayoutParams);
    }

    private void setCustomAttrs(Context context, AttributeSet attrs) {
        // 加载自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KtvButton);
        // Indices 0 to 4 follow the attribute order of the KtvButton styleable, so reordering
        // those attributes changes what each read returns. A result of 0 means the attribute was
        // absent, because no valid resource id is 0.
        int leftMainTextResId = typedArray.getResourceId(0, 0);
        int rightTextResId = typedArray.getResourceId(1, 0);
        int rightHintResId = typedArray.getResourceId(2, 0);
        int backgourdResId = typedArray.getResourceId(3, 0);
        // Defaults to true, so only an explicit false switches the row to the disabled look.
        boolean enableClick = typedArray.getBoolean(4, true);
        typedArray.recycle();

        // Disabling swaps both text appearances, uses the highlighted background and hides the
        // arrow. The padding is set again because the new background may have reset it. This block
        // runs before the background check below, so an explicit background attribute still wins.
        if (!enableClick) {
            setClickable(false);
            mLeftMainText.setTextAppearance(context, R.style.ktv_button_left_main_disable_click_textAppearance);
            mRightText.setTextAppearance(context, R.style.ktv_button_right_disable_click_textAppearance);
            setBackgroundResource(R.drawable.section_cell_bg_single_hl);
            mRightIcon.setVisibility(View.GONE);
            setPadding(Utils.dipToPixelOffset(context, PADDING_HOR_DIP), Utils.dipToPixelOffset(context, PADDING_VER_DIP),
                    Utils.dipToPixelOffset(context, PADDING_HOR_DIP), Utils.dipToPixelOffset(context, PADDING_VER_DIP));
        }

        if (leftMainTextResId != 0) {
            mLeftMainText.setText(leftMainTextResId);
        }

        if (rightTextResId != 0) {
            mRightText.setText(rightTextResId);
        }

        if (rightHintResId != 0) {
            mRightText.setHint(rightHintResId);
        }

        if (backgourdResId != 0) {
            setBackgroundResource(backgourdResId);
        }
    }
}
