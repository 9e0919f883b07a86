/*
 * An information row: an optional icon, an optional label, the main text taking the remaining
 * width with automatic links, and an optional icon-only button on the right. init adds all four
 * children; only the text starts visible. Each setter shows its part for a non-null value and
 * hides it for null. In the XML constructor, each resource attribute that is present reveals its
 * part. The right button can be made visible only through its attribute; its click listener can be
 * set at any time.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.Utils;

public class KtvInfoItemView extends LinearLayout {
    /**
     * The icon is an 18-dip square with 5 dip of margin above it and to its right.
     */
    private static final float ICON_SIZE_DIP = 18;
    private static final float ICON_TOP_MARGIN_DIP = 5;
    private static final float ICON_RIGHT_MARGIN_DIP = 5;

    private ImageView mIcon;
    private TextView mLabel;
    private TextView mText;
    private Button mRightButton;

    public KtvInfoItemView(Context context) {
        super(context);
        init(context);
    }

    public KtvInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setCustomAttr(context, attrs);
    }

    public void setIcon(Drawable drawable) {
        if (drawable == null) {
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setImageDrawable(drawable);
            mIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * A null label only hides the view; its previous text is kept.
     */
    public void setLabel(String label) {
        if (label == null) {
            mLabel.setVisibility(GONE);
        } else {
            mLabel.setText(label);
            mLabel.setVisibility(VISIBLE);
        }
    }

    public void setText(String text) {
        if (text == null) {
            mText.setVisibility(GONE);
        } else {
            mText.setText(text);
            mText.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the text view's current content. After setText(null) this is still the earlier text,
     * because null only hides the view.
     */
    public String getText() {
        return mText.getText().toString();
    }

    /**
     * Takes effect only once the button has been made visible by the right-button attribute.
     */
    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Top gravity aligns every child to the top of the row, with the icon lowered by its 5-dip
        // top margin.
        setGravity(Gravity.TOP);

        int paddingSpace = context.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        int paddingSpace2 = context.getResources().getDimensionPixelOffset(R.dimen.spacing_small);
        // Medium spacing above and below, small spacing left and right.
        setPadding(paddingSpace2, paddingSpace, paddingSpace2, paddingSpace);

        mIcon = new ImageView(context);
        // Keeps the icon's aspect ratio inside its fixed 18-dip box.
        mIcon.setAdjustViewBounds(true);

        mLabel = new TextView(context);
        mLabel.setTextAppearance(context, R.style.ktv_info_item_view_textAppearance);

        mText = new TextView(context);
        mText.setTextAppearance(context, R.style.ktv_info_item_view_textAppearance);
        mText.setLinksClickable(true);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // text into tappable links.
        mText.setAutoLinkMask(Linkify.ALL);

        mRightButton = new Button(context);

        LayoutParams iconParams = new LayoutParams(
                Utils.dipToPixelSize(context, ICON_SIZE_DIP),
                Utils.dipToPixelSize(context, ICON_SIZE_DIP));
        iconParams.setMargins(
                0,
                Utils.dipToPixelOffset(context, ICON_TOP_MARGIN_DIP),
                Utils.dipToPixelOffset(context, ICON_RIGHT_MARGIN_DIP),
                0);
        addView(mIcon, iconParams);

        LayoutParams labelParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(mLabel, labelParams);

        // Width 0 with weight 1 lets the text take whatever width is left after the icon, label
        // and button.
        LayoutParams stateParams = new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1f);
        addView(mText, stateParams);

        LayoutParams rightButtonParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(mRightButton, rightButtonParams);

        // Initial state: only the main text is shown until a setter or attribute reveals the other
        // parts.
        mIcon.setVisibility(GONE);
        mLabel.setVisibility(GONE);
        mText.setVisibility(VISIBLE);
        mRightButton.setVisibility(GONE);
    }

    private void setCustomAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KtvInfoItemView);
        // Indices 0 to 3 are read as icon, label, text and right-button drawable, in the order of
        // the KtvInfoItemView styleable.
        int iconRes = typedArray.getResourceId(0, 0);
        int labelRes = typedArray.getResourceId(1, 0);
        int textRes = typedArray.getResourceId(2, 0);
        int rightButtonRes = typedArray.getResourceId(3, 0);
        typedArray.recycle();

        if (iconRes != 0) {
            mIcon.setImageResource(iconRes);
            mIcon.setVisibility(VISIBLE);
        }
        if (labelRes != 0) {
            mLabel.setText(labelRes);
            mLabel.setVisibility(VISIBLE);
        }
        if (textRes != 0) {
            mText.setText(textRes);
            mText.setVisibility(VISIBLE);
        }
        if (rightButtonRes != 0) {
            // The button is shown as a bare drawable: no padding, no background, and the resource
            // drawn as its right compound drawable.
            mRightButton.setPadding(0, 0, 0, 0);
            mRightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightButtonRes, 0);
            mRightButton.setBackgroundDrawable(null);
            mRightButton.setVisibility(VISIBLE);
        }
    }
}
