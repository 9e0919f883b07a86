/*
 * Bottom-anchored modal dialog that spans the full width, sizes its height to its content and
 * animates in and out along Y. Views passed to setContentView are added into an internal
 * FrameLayout with a translucent black background instead of replacing it, so successive calls
 * stack views.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

public class PopupMenu extends EvDialog
{
    private ViewGroup mContentLayout;
    
    public PopupMenu(Context context)
    {
        super(context);
        
        setDialogAlign(EvAlign.BottomInner);
        setDialogMargin(EvMargin.Zero);
        
        //设置show动画
        EvBasicAnimation ani = new EvBasicAnimation();
        setAniShow(ani);
        // The show animation starts from translateY 1 and the hide animation ends there, so the
        // menu enters and leaves the same way.
        ani.translateYFrom = 1;
        
        //设置Hide动画
        EvBasicAnimation hide = new EvBasicAnimation();
        setAniHide(hide);
        hide.translateYTo = 1;
        
        setDialogContentMargin(EvMargin.Zero);
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setDialogBackgroundDrawable(null);
        setHideWhenTouchOutside(false);
        setAutoHideWhenClickBack(true);
        setDimBackground(true);
        
        //设置背景色
        mContentLayout = new FrameLayout(context);
        // ARGB value: black with alpha 0x88, about half opaque.
        mContentLayout.setBackgroundColor(0x88000000);
        
        // Calls the parent's setContentView directly, because the override below would add the
        // frame into itself.
        super.setContentView(mContentLayout);
    }
    
    @Override
    public void setContentView(View view)
    {
        // Each view is layered over earlier ones in the frame, at full width and wrap-content
        // height.
        mContentLayout.addView(view,
                               ViewGroup.LayoutParams.MATCH_PARENT,
                               ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
