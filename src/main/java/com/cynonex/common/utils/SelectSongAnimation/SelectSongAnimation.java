/*
 * Flies a picture from a source rectangle on screen to a target rectangle along a parabola, with
 * the Y motion eased out, over one second. The two-argument start builds a default target in the
 * top-right corner of the UI bounds and passes it to the three-argument start, which does the
 * work. That overload sizes the picture, centres it on the source rectangle and runs the move
 * through an EvFloatingAnimation tied to the activity.
 */
package com.cynonex.common.utils.SelectSongAnimation;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import com.cynonex.EvFramework.EvUIKit.EvAlign;

import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.animation.EvAniParabola;
import com.cynonex.EvFramework.util.animation.EvFloatingAnimation;
import com.cynonex.common.R;

public class SelectSongAnimation
{
    public static void start(Activity activity, Rect frompRectInScreen)
    {
        Rect selectSongWindowRect = EvUIKit.getUIBounds(activity);
        // 44 density-independent units converted to pixels; at density 2.0 this gives 88 px, and
        // the margin on the next line gives the same value.
        int seletSongSize = (int) (44 * EvUIKit.getScreenDensity());
        int marin = (int) (44 * EvUIKit.getScreenDensity());
        
        // Target box sits in the top-right corner: with a UI width of 1920 and density 2.0 it is
        // (1832, 0, 1920, 88), whose centre (1876, 44) becomes the end point of the flight.
        Rect toRectInScreen = new Rect(selectSongWindowRect.width() - marin, 0,
            selectSongWindowRect.width(),
            seletSongSize);
        
        start(activity, frompRectInScreen,
            toRectInScreen);
    }
    
    public static void start(Activity activity, Rect frompRectInScreen,
        Rect toRectInScreen)
    {
        // 利用动画显示效果
        EvFloatingAnimation mainAni = new EvFloatingAnimation();
        mainAni.setUserInteractionEnabled(true);
        mainAni.setOwnerActivity(activity);
        
        ImageView animateView = new ImageView(activity);
        mainAni.setViewToAnimate(animateView);
        
        // 选中动画效果
        animateView.setImageResource(R.drawable.selectsonganimation);
        // Measuring with UNSPECIFIED on both axes makes the ImageView report the drawable's own
        // size, which the next step needs to centre it.
        animateView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        // The picture starts centred on the source rectangle, so its centre matches the parabola's
        // start point set below.
        mainAni.setUsingRect(EvUIKit.calcAlign(EvAlign.Center, frompRectInScreen,
            new EvSize(animateView.getMeasuredWidth(), animateView.getMeasuredHeight())));
        mainAni.setUseViewToAnimateDirectly(true);
        
        // 抛物线移动动画
        EvAniParabola ani = new EvAniParabola();
        mainAni.setUsingAnimation(ani);
        ani.setParabolaYCurve(EvAnimation.EvAnimationCurve.EaseOut);
        // The path runs from centre to centre of the two rectangles, whatever their sizes.
        ani.setParabolaFrom(frompRectInScreen.centerX(), frompRectInScreen.centerY());
        ani.setParabolaTo(toRectInScreen.centerX(), toRectInScreen.centerY());
        
        // Duration is in milliseconds and is set before the animation starts.
        mainAni.setDuration(1000);
        mainAni.startAnimation();
    }
}
