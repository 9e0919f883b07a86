/*
 * Plays a fly-away effect for a tapped emoticon. A copy of its image is placed in a full-screen
 * floating window over the tapped view, pulses, passes a dummy stage, then moves up by the
 * activity's height. A single shared instance is kept. getInstance stores the latest context
 * weakly and builds the window and animation group on first use; init casts that context to
 * Activity, so it must be one. Callers run initAnimationView with the tapped view and image path,
 * then startAnimation. The stop listener hides the window, makes the tapped view clickable again
 * and recycles the bitmap. finish clears the instance so the next getInstance rebuilds it.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvAnimationGroup;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.lang.ref.WeakReference;

public class EmoticonSendAnimation
{
    private static final String TAG = EmoticonSendAnimation.class.getSimpleName();
    private static EmoticonSendAnimation mInstance = null;
    /**
     * Replaced on every getInstance call. init reads it, so a rebuild uses the latest context.
     */
    private static WeakReference<Context> mContextReference = null;
    private EvAnimationGroup group = new EvAnimationGroup();
    private EvFloatingView floatingView = null;
    /**
     * Decoded from the path given to initAnimationView and owned here. It is recycled by the next
     * initAnimationView, when the animation stops, and in finish.
     */
    private Bitmap bitmap = null;
    /**
     * Overlay image inside the floating window that is placed and animated; distinct from the
     * tapped view passed to initAnimationView.
     */
    private EvImageView button = null;
    /**
     * Tapped view, made non-clickable during the animation and clickable again when it stops.
     */
    private View originalView = null;
    private ImageView imageView = null;
    /**
     * Cleared when showing the window throws BadTokenException; startAnimation then rebuilds the
     * window and group before retrying.
     */
    private boolean isRunning = true;

    private EmoticonSendAnimation() {
        // 非外部提供用单例的调用方式
        init();
    }

    public static EmoticonSendAnimation getInstance(Context c)
    {
        if (c == null)
        {
            // Returns null for a null context, so chained calls on the result need a non-null
            // context.
            return null;
        }
        mContextReference = new WeakReference<Context>(c);
        if (mInstance == null)
        {
            mInstance = new EmoticonSendAnimation();
        }

        return mInstance;
    }

    public static void finish()
    {
        if (mInstance != null)
        {
            mInstance.group.stopAnimation();
            if (mInstance.floatingView.isShow())
            {
                mInstance.floatingView.hide();
            }

            if (mInstance.bitmap != null)
            {
                mInstance.bitmap.recycle();
            }
            // With the instance cleared, the next getInstance builds a new window and animation
            // group.
            mInstance = null;
        }
    }

    /**
     * 初始化动画控件
     */
    private void init()
    {
        EvLog.i(TAG, "init floatintView");

        button = new EvImageView(mContextReference.get());
        button.setBackgroundDrawable(null);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        // The click, touch and long-click handlers all consume input, so taps on the flying image
        // have no effect.
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        button.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        button.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {

                return true;
            }
        });

        floatingView = new EvFloatingView(mContextReference.get());
        floatingView._getRootView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        // The root view consumes every touch; together with hide-on-outside-touch turned off,
        // touching does not close the window early.
        floatingView._getRootView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        floatingView.setContentView(button);
        floatingView.setAniShow(null); // 去掉加载动画
        floatingView.setAniHide(null); // 去掉消失动画

        floatingView.setHideWhenTouchOutside(false);
        // The window fills the screen so margins can place the overlay anywhere in it.
        floatingView.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        floatingView.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        // First stage: fades to half opacity and grows to 1.2x, reversing on each of 3 repeats,
        // with each pass taking half the default duration.
        EvBasicAnimation fadeAnimation = new EvBasicAnimation();
        fadeAnimation.alphaTo = 0.5F;
        fadeAnimation.scaleXTo = 1.2F;
        fadeAnimation.scaleYTo = 1.2F;
        fadeAnimation.setRepeatMode(EvAnimation.RepeatMode.Reverse);
        fadeAnimation.setRepeatCount(3);
        fadeAnimation.setCurve(EvAnimation.EvAnimationCurve.EaseOut);
        fadeAnimation.setDuration(EvBasicAnimation.DefaultDuration / 2);
        fadeAnimation.setViewToAnimate(button);

        // Dummy stage of half the default duration that sits between the pulse and the move.
        EvBasicAnimation dummyAnimation = new EvBasicAnimation();
        dummyAnimation.setDummyAnimation(true);
        dummyAnimation.setDuration(EvBasicAnimation.DefaultDuration / 2);
        dummyAnimation.setViewToAnimate(button);

        EvBasicAnimation basicAnimation = new EvBasicAnimation();
        // Final stage moves the overlay up by the activity's height, e.g. a 1920 px tall activity
        // gives -1920, taking the image past the top of the screen.
        basicAnimation.translatePixelYTo = 0 - EvUIKit.getUIBounds((Activity)mContextReference.get()).height();
        EvLog.i(TAG, "Activity height = " + EvUIKit.getUIBounds((Activity)mContextReference.get()).height());
        basicAnimation.setCurve(EvAnimation.EvAnimationCurve.EaseIn);
        basicAnimation.setDuration(EvBasicAnimation.DefaultDuration);
        basicAnimation.setViewToAnimate(button);

        group.setAutoUpdateChildAnimationDuration(false);
        group.setAutoUpdateChildAnimationCurve(false);
        group.addAnimation(fadeAnimation);
        group.addAnimation(dummyAnimation);
        group.addAnimation(basicAnimation);

        // Runs once the group stops: hides the window, restores the tapped view's clickability and
        // recycles the bitmap.
        group.addOnStopListener(new EvAnimation.OnAnimationStopListener()
        {
            @Override
            public void onAnimationStop(EvAnimation animation)
            {
                EvLog.i(TAG, "------ hide floatingView-------");
                floatingView.hide();

                if (originalView != null)
                {
                    originalView.setClickable(true);
                }
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
            }
        });
    }

    public EmoticonSendAnimation initAnimationView(View button, String path)
    {
        // Any bitmap from the previous call is recycled before the new file is decoded.
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }

        EvLog.i(TAG, "initAnimationView --- filePath = " + path);
        // decodeFile returns null for an unreadable file, which leaves the overlay blank.
        bitmap = BitmapFactory.decodeFile(path);
        this.button.setImageBitmap(bitmap);

        // Here button is the tapped view and this.button is the overlay, which is sized and placed
        // to cover the tapped view exactly.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.button.getLayoutParams();
        int[] location = new int[2];
        button.getLocationInWindow(location);
        layoutParams.width = button.getWidth();
        layoutParams.height = button.getHeight();
        layoutParams.leftMargin = location[0];
        // 向上位移5dip再减去status_bar_height这个距离
        layoutParams.topMargin = location[1] - EvUIKit.getUIBounds((Activity)button.getContext()).top
                - (int)(5 * EvUIKit.getScreenDensity());
        // Stays unclickable until the stop listener restores it, which blocks repeated sends while
        // the image flies.
        button.setClickable(false);

        originalView = button;

        // Returns the shared instance so startAnimation can be chained.
        return mInstance;
    }

    public void startAnimation()
    {
        // After a failed show, init rebuilds the window and group from the current context. The
        // overlay's bitmap and layout params are carried over, so the earlier initAnimationView
        // setup is kept.
        if (!isRunning)
        {
            ViewGroup.LayoutParams oldParams = button.getLayoutParams();
            group = new EvAnimationGroup();
            init();
            button.setImageBitmap(bitmap);
            if (oldParams != null)
            {
                button.setLayoutParams(oldParams);
            }
            isRunning = true;
        }
        if (group == null || floatingView == null)
        {
            return;
        }

        try
        {
            EvLog.i(TAG, "floatingView is showing , animation is running");
            // A BadTokenException when showing the window marks the instance for rebuild on the
            // next call instead of crashing.
            floatingView.show();
            group.startAnimation();
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            EvLog.w(TAG, e.getMessage());
            isRunning = false;
        }
    }

    public boolean isShow()
    {
        if (floatingView != null && floatingView.isShow())
        {
            EvLog.i(TAG, "floatView is showing");
            return true;
        }
        else
        {
            EvLog.i(TAG, "floatView is hided");
            return false;
        }
    }

    public void hide()
    {
        // Hides an open window only; the bitmap is kept, and the next initAnimationView recycles
        // it.
        if (isShow())
        {
            EvLog.i(TAG, "hide() --- floatingView is showing");
            floatingView.hide();
        }
        else
        {
            EvLog.i(TAG, "hide() --- floatingView is hided");
        }
    }
}
