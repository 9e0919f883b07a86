/*
 * Lays out an info row in code from an optional small icon, an optional label, a text that fills
 * the remaining width and turns links into clickable spans, and an optional right button. After
 * init only the text is visible. Each setter shows its child for a non-null value and hides it for
 * null, and XML attributes can pre-fill the icon, label, text and button image. Only the XML
 * attribute makes the right button visible, so a listener set through
 * setRightButtonOnClickListener can only be reached on rows declared with that attribute.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.R;

public class KtvInfoItemView extends LinearLayout {
    /**
     * The icon is 16 by 16 dip, converted with Utils.dipToPixelSize, while the margins use
     * dipToPixelOffset.
     */
    private static final float ICON_SIZE_DIP     = 16;
    /** 图标右边距 */
    private static final float ICON_RIGHT_MARGIN_DIP = 8;
    /** 图标顶部边距 */
    private static final float ICON_TOP_MARGIN_DIP = 5;
    /** 右侧按钮左边距 */
    private static final float RIGHT_BUTTON_MARGIN_LEFT = 16;

    // 控件
    /** 图标控件 */
    private EvImageView mIcon;
    /** 标签控件 */
    private TextView    mLabel;
    /** 文本控件 */
    private TextView    mText;
    /** 右侧按钮 */
    private Button      mRightButton;

    public KtvInfoItemView(Context context) {
        super(context);
        init(context);
    }

    public KtvInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init creates the children before setCustomAttr fills them, so this order is required.
        init(context);
        setCustomAttr(context, attrs);
    }

    /**
     * 设置图标
     * 
     * @param drawable
     *            指定图标
     */
    public void setIcon(Drawable drawable) {
        // A null drawable hides the icon so the label and text move left; a non-null drawable
        // makes it visible again.
        if (drawable == null) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setImageDrawable(drawable);
            mIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标签
     * 
     * @param label
     *            指定标签
     */
    public void setLabel(String label) {
        if (label == null) {
            mLabel.setVisibility(View.GONE);
        } else {
            mLabel.setText(label);
            mLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置文本内容
     * 
     * @param text
     *            指定文本
     */
    public void setText(String text) {
        // Null hides the text view entirely, whereas an empty string keeps it visible but blank.
        if (text == null) {
            mText.setVisibility(View.GONE);
        } else {
            mText.setText(text);
            mText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取文本
     * 
     * @return
     */
    public String getText() {
        // Returns the current text even after setText(null) has hidden the view, because hiding
        // leaves the earlier text in place.
        return mText.getText().toString();
    }

    /**
     * 设置右侧按钮点击回调
     * 
     * @param listener
     */
    public void setRightButtonOnClickListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * 构造控件
     * 
     * @param context
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Top gravity keeps the children aligned to the top when the text wraps onto several
        // lines. The icon's top margin then moves it down by 5 dip.
        setGravity(Gravity.TOP);
        
        int verticalPadding = context.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        int horizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.spacing_small);
        // Padding comes from dimension resources rather than dip constants: spacing_medium above
        // and below, spacing_small at the sides.
        setPadding(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);
        
        mIcon = new EvImageView(context);
        mIcon.setAdjustViewBounds(true);

        mLabel = new TextView(context);
        mLabel.setTextAppearance(context, R.style.ktv_info_item_view_textAppearance);

        mText = new TextView(context);
        mText.setTextAppearance(context, R.style.ktv_info_item_view_textAppearance);
        mText.setLinksClickable(true);
        // With Linkify.ALL, web addresses, email addresses, phone numbers and map addresses in the
        // text become clickable.
        mText.setAutoLinkMask(Linkify.ALL);

        mRightButton = new Button(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dipToPixelSize(context, ICON_SIZE_DIP),
                Utils.dipToPixelSize(context, ICON_SIZE_DIP));
        params.setMargins(0, Utils.dipToPixelOffset(context, ICON_TOP_MARGIN_DIP), Utils.dipToPixelOffset(context,
                ICON_RIGHT_MARGIN_DIP), 0);
        addView(mIcon, params);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mLabel, params);

        // Zero width with weight 1 lets the text take all the width left over by the icon, label
        // and button, so long text wraps instead of pushing the button off the row.
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(mText, params);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dipToPixelOffset(context, RIGHT_BUTTON_MARGIN_LEFT), 0, 0, 0);
        addView(mRightButton, params);

        // Starting state: only the text is shown until a setter or XML attribute reveals the other
        // children.
        mIcon.setVisibility(View.GONE);
        mLabel.setVisibility(View.GONE);
        mText.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.GONE);
    }

    /**
     * 设置自定义属性
     * 
     * @param context
     * @param attrs
     */
    private void setCustomAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KtvInfoItemView);
        // Indices 0 to 3 follow the attribute order of the KtvInfoItemView styleable. A result of
        // 0 means the attribute is absent.
        int iconResId = typedArray.getResourceId(0, 0);
        int labelResId = typedArray.getResourceId(1, 0);
        int textResId = typedArray.getResourceId(2, 0);
        int rightButtonBgResId = typedArray.getResourceId(3, 0);
        typedArray.recycle();

        if (iconResId != 0) {
            mIcon.setImageResource(iconResId);
            mIcon.setVisibility(View.VISIBLE);
        }

        if (labelResId != 0) {
            mLabel.setText(labelResId);
            mLabel.setVisibility(View.VISIBLE);
        }

        if (textResId != 0) {
            mText.setText(textResId);
            mText.setVisibility(View.VISIBLE);
        }

        // The resource is drawn as the button's right compound drawable with padding and
        // background cleared, so the button shows just that image. This is the only place the
        // button becomes visible.
        if (rightButtonBgResId != 0) {
            mRightButton.setPadding(0, 0, 0, 0);
            mRightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightButtonBgResId, 0);

            mRightButton.setBackgroundResource(0);
            mRightButton.setVisibility(View.VISIBLE);
        }
    }
}
