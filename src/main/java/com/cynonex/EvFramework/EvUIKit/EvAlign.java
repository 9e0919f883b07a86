/*
 * Defines alignment as bit flags and turns them into RelativeLayout rules: the plain flags place a
 * box outside an edge of a reference, the Inner flags place it inside, and no flag on an axis
 * means centred on that axis.
 */
package com.cynonex.EvFramework.EvUIKit;

import android.widget.RelativeLayout;

public class EvAlign
{
    public static final int Center      = 0x0000;

	public static final int Left        = 0x0001;
    public static final int LeftInner   = 0x0002;
    public static final int Top         = 0x0004;
    public static final int TopInner    = 0x0008;
    public static final int Right       = 0x0010;
    public static final int RightInner  = 0x0020;
    public static final int Bottom      = 0x0040;
    public static final int BottomInner = 0x0080;

    /**
     * True only when none of the four outer bits is set, so Center (0) or any mix of Inner flags
     * counts as inner.
     */
    public static boolean isAlignInner(int align) 
    {
    	return (((align & EvAlign.Left) == 0) && ((align & EvAlign.Top) == 0) && ((align & EvAlign.Right) == 0) && ((align & EvAlign.Bottom) == 0));
    }
    
    /**
     * Each axis gets exactly one rule: Inner flags win over outer ones, and left/top win over
     * right/bottom, so LeftInner|Right yields ALIGN_PARENT_LEFT.
     */
    public static void setupRelativeLayoutParam(int align, RelativeLayout.LayoutParams param) {
        if ((align & EvAlign.LeftInner) != 0) {
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ((align & EvAlign.RightInner) != 0) {
        	param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if ((align & EvAlign.Left) != 0) {
        	param.addRule(RelativeLayout.LEFT_OF);
        } else if ((align & EvAlign.Right) != 0) {
        	param.addRule(RelativeLayout.RIGHT_OF);
        } else {
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        if ((align & EvAlign.TopInner) != 0) {
        	param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if ((align & EvAlign.BottomInner) != 0) {
        	param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if ((align & EvAlign.Top) != 0) {
        	param.addRule(RelativeLayout.ABOVE);
        } else if ((align & EvAlign.Bottom) != 0) {
        	param.addRule(RelativeLayout.BELOW);
        } else {
            param.addRule(RelativeLayout.CENTER_VERTICAL);
        }
    }
}
