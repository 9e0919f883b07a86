/*
 * Builds a full-size overlay with a centered box that holds a spinning progress bar above a line
 * of white text. The overlay starts hidden. show sets the text and then makes the overlay visible,
 * hide removes it from layout, and isShow reports whether it is visible. setText changes the text
 * without touching visibility, so it can update the message while the overlay is already shown.
 */
package com.cynonex.MobileKTV.qrcode;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.R;

/**
 * 界面上提示文字和旋转的进度图标
 */
public class ProcessView extends FrameLayout {

    /**
     * Default-style ProgressBar, which is indeterminate, so it animates whenever the overlay is
     * visible without being started or stopped here.
     */
    private ProgressBar _progressBar = null;
    private TextView _textView = null;

    public ProcessView(Context context) {
        super(context);

        // 捕获touch事件避免背后get到
        setClickable(true);

        FrameLayout mainContainer = new FrameLayout(context);
        // The box is centered in the overlay, and its bottom margin of itemSizeHintSmall lifts it
        // above the exact center by that amount, because FrameLayout subtracts the bottom margin
        // when centering vertically.
        addView(mainContainer, new android.widget.FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((FrameLayout.LayoutParams) mainContainer.getLayoutParams()).gravity = Gravity.CENTER;
        ((FrameLayout.LayoutParams) mainContainer.getLayoutParams()).setMargins(0, 0, 0,
                EvStyleCommon.defaultStyle().itemSizeHintSmall);
        mainContainer.setBackgroundResource(R.drawable.ev_style_processing_hint_view_bg);
        int widgetSpace = EvStyleCommon.defaultStyle().widgetSpace;
        mainContainer.setPadding(widgetSpace, widgetSpace, widgetSpace, widgetSpace);

        LinearLayout containerLayout = new LinearLayout(context);
        mainContainer.addView(containerLayout, new android.widget.FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((FrameLayout.LayoutParams) containerLayout.getLayoutParams()).gravity = Gravity.CENTER;
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        // The minimum size keeps the box at least itemSizeHintBig in each direction even when the
        // text is short or empty.
        containerLayout.setMinimumWidth(EvStyleCommon.defaultStyle().itemSizeHintBig);
        containerLayout.setMinimumHeight(EvStyleCommon.defaultStyle().itemSizeHintBig);

        _progressBar = new ProgressBar(context);
        containerLayout.addView(_progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) _progressBar.getLayoutParams()).gravity = Gravity.CENTER;

        _textView = new TextView(context);
        containerLayout.addView(_textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) _textView.getLayoutParams()).topMargin = EvStyleCommon.defaultStyle().widgetSpace;
        ((LinearLayout.LayoutParams) _textView.getLayoutParams()).gravity = Gravity.CENTER;
        _textView.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
        _textView.setTextColor(Color.WHITE);
        _textView.setGravity(Gravity.CENTER);

        // Starts GONE so the overlay takes no space and catches no touches until show is called.
        setVisibility(View.GONE);
    }

    public void setText(String text) {
        _textView.setText(text);
    }

    public void show(String text) {
        setText(text);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Compares against VISIBLE only, so a view set INVISIBLE from outside also reports false.
     */
    public boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }
}
