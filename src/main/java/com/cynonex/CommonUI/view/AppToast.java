/*
 * Static helpers that show short messages as Toasts: plain text at a chosen gravity, text with an
 * image placed before it, or a caller-supplied view. Each helper builds a fresh Toast and shows it
 * at once. In the variants with a separate duration, a gravity of 0 or less leaves the default
 * position.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 提示框
 */
public class AppToast extends Toast {
    public AppToast(Context context) {
        super(context);
    }

    /**
     * Applies the gravity whatever its value and always uses the short duration.
     */
    public static void show(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Only a positive gravity is applied; otherwise the toast keeps its default position.
     */
    public static void show(Context context, String msg, int gravity, int duration) {
        Toast toast = makeText(context, msg, duration);
        if (gravity > 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    public static void showWithPic(Context context, String msg, int pic_resId) {
        showWithPic(context, msg, pic_resId, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showWithPic(Context context, String msg, int pic_resId, int gravity) {
        showWithPic(context, msg, pic_resId, gravity, Toast.LENGTH_SHORT);
    }

    /**
     * A resource id of 0 falls back to a text-only toast with the same gravity and duration.
     */
    public static void showWithPic(Context context, String msg, int pic_resId, int gravity, int duration) {
        if (pic_resId == 0) {
            show(context, msg, gravity, duration);
        } else {
            Toast toast = Toast.makeText(context, msg, duration);
            if (gravity > 0) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            // When the default toast view is a LinearLayout, the image is inserted at
            // index 0, so it sits before the text. Otherwise only the text is shown.
            View toastView = toast.getView();
            if (toastView instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout)toastView;
                ImageView ivGlag = new ImageView(context);
                ivGlag.setImageResource(pic_resId);
                ll.addView(ivGlag , 0);
            }
            toast.show();
        }
    }

    public static void showWithCustomView(Context context, View view) {
        showWithCustomView(context, view, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    /**
     * With a null view nothing is shown; if setView throws, the stack trace is printed and the
     * toast is not shown.
     */
    public static void showWithCustomView(Context context, View view, int gravity, int duration) {
        if (view != null) {
            Toast toast = new Toast(context);
            if (gravity > 0) {
                toast.setGravity(gravity, 0, 0);
            }
            toast.setDuration(Toast.LENGTH_LONG);
            try{
                toast.setView(view);
            } catch(Exception e){
                e.printStackTrace();
                return;
            }
            toast.show();
        }
    }
}
