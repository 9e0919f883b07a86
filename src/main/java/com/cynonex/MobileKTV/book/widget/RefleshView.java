/*
 * Lays out a retry button above a message label in a centered vertical column. Callers attach the
 * button's click listener and set the message text and color. Until then the label shows the
 * load-failure string in black.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;

public class RefleshView extends LinearLayout {

    private Button mRefleshBtn;
    private TextView mMsgText;

    public RefleshView(Context context) {
        super(context);
        initView(context);
    }

    public void setRefleshBtnOnClickListener(OnClickListener onClickListener) {
        mRefleshBtn.setOnClickListener(onClickListener);
    }

    public void setMsgText(String msg) {
        mMsgText.setText(msg);
    }

    public void setMsgTextColor(int color) {
        mMsgText.setTextColor(color);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        mRefleshBtn = new Button(context);
        mRefleshBtn.setBackgroundResource(R.drawable.refresh_list);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The bottom margin separates the button from the label below it.
        params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        addView(mRefleshBtn, params);

        mMsgText = new TextView(context);
        mMsgText.setTextColor(Color.BLACK);
        // getDimension already returns pixels, and COMPLEX_UNIT_PX keeps that value from being
        // scaled again.
        mMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.textSize_large));
        mMsgText.setText(R.string.load_failure);
        addView(mMsgText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
