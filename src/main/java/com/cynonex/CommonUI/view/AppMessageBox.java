/*
 * Message box whose width fits the screen minus a density-scaled margin, and whose title is always
 * the fixed text set in the constructor, whatever setTitleText is passed.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Rect;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;

/**
 * AppMessageBox
 */
public class AppMessageBox extends EvMessageBox
{

    private static final int MARGIN_H = 40;

    public AppMessageBox(Context context)
    {
        this(context, true);
    }

    public AppMessageBox(Context context, boolean isVertical)
    {
        super(context);
        int screenWidth = -1;
        int screenHeight = -1;
        Rect rect = EvUIKit.getScreenBounds();
        if (rect != null)
        {
            screenWidth = rect.right - rect.left;
            screenHeight = rect.bottom - rect.top;
        }

        // Example: at density 2.0 the 40-unit margin becomes 80 pixels, so a 720-pixel-wide screen
        // gives a dialog width of 640.
        int margin = (int) (MARGIN_H * EvUIKit.getScreenDensity());

        int dialogWidth = screenWidth - margin;
        if (!isVertical)
        {
            // With isVertical false, the screen height rather than the width is the basis.
            dialogWidth = screenHeight - margin;
        }

        // If the screen bounds were unavailable, the width is -1 minus the margin, which is
        // negative, so the base width is left unchanged.
        if (dialogWidth > 0)
        {
            setDialogWidth(dialogWidth);
        }

        setTitleText("提示");

    }

    /**
     * 标题固定为“提示”，忽略传入的文字
     */
    @Override
    public void setTitleText(String text)
    {
        super.setTitleText("提示");
    }

}
