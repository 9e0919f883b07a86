/*
 * Shows a busy hint: a floating view centred on screen holding a styled box, with a progress bar
 * stacked above a text label. init builds the whole view tree once. show swaps in a new progress
 * bar at the same slot and then shows the floating view; hide only hides it.
 * setEnableUserInteraction switches the floating view between sizing to the box and filling its
 * parent. Touching outside never hides it.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.res.style.EvStyleProcessingHintView;

/**
 * 显示处理中的提示信息
 * 
 */
public class EvProcessingHintView {

    /**
     * Kept so that show can create a new ProgressBar on each call.
     */
    private Context m_context = null;

    private EvFloatingView _floatingView = null;
    private FrameLayout _layoutBackground = null;
    private LinearLayout _layoutContainer = null;
    private ProgressBar _processBar = null;
    private TextView _textView = null;

    public EvProcessingHintView(Context context) {
        init(context);
    }

    /**
     * true sets the floating view to wrap content around the box; false makes it match its parent.
     * init starts with true.
     */
    public void setEnableUserInteraction(boolean bEnable) {
        if (bEnable) {
            _floatingView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            _floatingView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            _floatingView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            _floatingView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setText(String text) {
        _textView.setText(text);
    }

    public void show() {
        // Hides first, so the bar is replaced while the hint is not on screen.
        hide();

        // If the old bar is not a child (-1), the new one goes to slot 0, which still keeps it
        // above the text view.
        int index = _layoutContainer.indexOfChild(_processBar);

        if (index >= 0) {
            _layoutContainer.removeViewAt(index);
        } else {
            index = 0;
        }

        // A new bar instance is created on each show. It gets the same centred WRAP_CONTENT params
        // as the one built in init.
        _processBar = new ProgressBar(m_context);

        LinearLayout.LayoutParams layoutParamsProcessBar = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsProcessBar.gravity = Gravity.CENTER;
        _processBar.setLayoutParams(layoutParamsProcessBar);

        _layoutContainer.addView(_processBar, index);

        _floatingView.show();
    }

    public boolean isShow() {
        return _floatingView.isShow();
    }

    public void hide() {
        _floatingView.hide();
    }

    private void init(Context context) {
        m_context = context;

        _floatingView = new EvFloatingView(context);
        _layoutBackground = new FrameLayout(context);
        // The view tree is: floating view, then the full-size background frame, then the styled
        // box, then the vertical container holding the bar and the text.
        _floatingView.setContentView(_layoutBackground);
        _floatingView.setAlign(EvAlign.Center);
        _floatingView.setHideWhenTouchOutside(false);
        _floatingView.setFocusable(false);

        FrameLayout backgroundImageContainer = new FrameLayout(context);
        _layoutBackground.addView(backgroundImageContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The styled drawable sits on the wrap-content box, not on the background frame. The box
        // therefore grows with the bar, the text and the container margins, and stays centred in
        // the frame.
        backgroundImageContainer.setBackgroundDrawable(EvStyleProcessingHintView.defaultStyle()
                .backgroundImage());
        ((FrameLayout.LayoutParams) backgroundImageContainer.getLayoutParams()).gravity = Gravity.CENTER;

        _layoutContainer = new LinearLayout(context);
        backgroundImageContainer.addView(_layoutContainer, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // widgetSpace is used twice: as the inset of the container inside the box, and as the gap
        // above the text.
        int paddingContainer = EvStyleCommon.defaultStyle().widgetSpace;
        ((FrameLayout.LayoutParams) _layoutContainer.getLayoutParams()).gravity = Gravity.CENTER;
        ((FrameLayout.LayoutParams) _layoutContainer.getLayoutParams()).setMargins(
                paddingContainer, paddingContainer, paddingContainer, paddingContainer);
        _layoutContainer.setOrientation(LinearLayout.VERTICAL);

        _processBar = new ProgressBar(m_context);

        LinearLayout.LayoutParams layoutParamsProcessBar = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsProcessBar.gravity = Gravity.CENTER;

        _layoutContainer.addView(_processBar, layoutParamsProcessBar);

        _textView = new TextView(context);

        LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTextView.gravity = Gravity.CENTER;
        layoutParamsTextView.topMargin = EvStyleCommon.defaultStyle().widgetSpace;

        _layoutContainer.addView(_textView, layoutParamsTextView);

        _textView.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);

        // Starts sized to the box (wrap content) rather than filling the parent.
        setEnableUserInteraction(true);
    }

}
