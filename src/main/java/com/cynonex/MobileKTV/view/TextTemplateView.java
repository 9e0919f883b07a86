/*
 * A LinearLayout subclass with just the two constructors needed for creation from code and from
 * XML, adding no behavior of its own.
 */
package com.cynonex.MobileKTV.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TextTemplateView extends LinearLayout
{

    public TextTemplateView(Context context)
    {
        super(context);
    }

    public TextTemplateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

}
