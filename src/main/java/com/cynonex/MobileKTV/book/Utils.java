/*
 * Static helpers shared by the booking screens: dip-to-pixel conversion, date formatting and
 * parsing with patterns kept in string resources or passed in, cancelling an AsyncTask, reading an
 * order status string, and building StateListDrawables of flat colors for buttons. The methods
 * keep no state. Each formatter and drawable is made fresh per call, so no SimpleDateFormat is
 * shared between threads and no drawable is shared between views. The two order-status methods
 * agree: statuses 1 and 5 get the used color and forbid changes.
 */
package com.cynonex.MobileKTV.book;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cynonex.MobileKTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    
    /**
     * String forms of a disabled and an enabled flag; CityInfo's support check likewise treats
     * only "1" as on.
     */
    public static final String BOOK_DISABLE_STRING = "0";
    public static final String BOOK_ENABLE_STRING = "1";
    
    /**
     * Converts dip to pixels with the display's density and truncates toward zero. At density 1.5,
     * 10 dip gives 15, and 1.7 dip gives 2 (2.55 cut down); small values can reach 0.
     */
    public static int dipToPixelOffset(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
        return (int) fpixels;
    }
    
    /**
     * Same conversion and truncation as dipToPixelOffset, so both return the same value for the
     * same input.
     */
    public static int dipToPixelSize(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
        return (int) fpixels;
    }
    
    /**
     * Formats the calendar's instant with a pattern from a string resource. SimpleDateFormat uses
     * the default locale and time zone, so the Calendar's own time zone does not affect the text.
     */
    public static String getFormatTime(Context context, int formatStrResId, Calendar calendar) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                context.getResources().getString(formatStrResId));
        return formatter.format(calendar.getTime());
    }
    
    /**
     * Looks up the pattern resource and hands off to the String overload.
     */
    public static String getFormatTime(Context context, int formatStrResId, long time) {
        String formatStr = context.getString(formatStrResId);
        return getFormatTime(formatStr, time);
    }
    
    /**
     * time is milliseconds since the epoch. A fresh formatter is built on each call, since
     * SimpleDateFormat keeps mutable state and must not be shared across threads.
     */
    public static String getFormatTime(String formatStr, long time) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        Date date = new Date(time);
        return formatter.format(date);
    }
    
    /**
     * Formats the moment of the call, read once from System.currentTimeMillis.
     */
    public static String getFormatCurTime(Context context, int formatStrResId) {
        return getFormatTime(context, formatStrResId, System.currentTimeMillis());
    }
    
    /**
     * Formats the moment of the call with a pattern given as a string rather than a resource id.
     */
    public static String getFormatCurTime(Context context, String formatStr) {
        return getFormatTime(formatStr, System.currentTimeMillis());
    }
    
    /**
     * Parses timeStr with the resource pattern and returns a Calendar at that instant in the
     * default time zone. When the text does not match the pattern it returns null and only prints
     * the parse error, so callers must check for null. SimpleDateFormat is lenient by default, so
     * out-of-range fields such as a 13th month roll over rather than fail.
     */
    public static Calendar parseFormatTime(Context context, int formatStrResId, String timeStr) {
        Calendar cal = null;
        SimpleDateFormat formatter = new SimpleDateFormat(
                context.getResources().getString(formatStrResId));
        Date date = null;
        try {
            date = formatter.parse(timeStr);
            cal = Calendar.getInstance();
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }
    
    /**
     * Cancels a task that is pending or running, allowing its thread to be interrupted; null and
     * finished tasks are left alone.
     */
    public static void cancelAsyncTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
    }
    
    /**
     * Maps an order status string to a text color: 1 and 5 give the used color, and any other
     * number gives the unused color. Text that is not an integer, null included, also falls back
     * to the unused color, because the NumberFormatException is swallowed.
     */
    public static int getOrderStatusTextColor(Context context, String status) {
        int colorId = R.color.status_unused_textColor;
        try {
            int statu = Integer.valueOf(status);
            if (statu == 1 || statu == 5) {
                colorId = R.color.status_used_textColor;
            }
        } catch (NumberFormatException e) {
        }
        return context.getResources().getColor(colorId);
    }

    /**
     * Mirrors getOrderStatusTextColor: a status of 1 or 5 forbids changes, while any other number
     * or unparseable text allows them, so a garbled status defaults to modifiable.
     */
    public static boolean canModifyOrder(String status) {
        boolean canModify = true;
        try {
            int statu = Integer.valueOf(status);
            if (statu == 1 || statu == 5) {
                canModify = false;
            }
        } catch (NumberFormatException e) {
        }
        return canModify;
    }
    
    /**
     * Builds a four-state button background. A StateListDrawable picks the first added state set
     * that matches, and a minus sign means the state must be absent. Unchecked enabled views show
     * statNormal, or statPress while pressed; unchecked disabled views show statDisable; checked
     * enabled views show statPress. A checked but disabled view matches none of the sets.
     */
    public static StateListDrawable getStateListDrawableForDiange() {
        int statNormal = Color.rgb(247, 115, 87);
        int statPress = Color.rgb(227, 87, 58);
        int statDisable = Color.rgb(128, 128, 128);
        
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                -android.R.attr.state_pressed},
                new ColorDrawable(statNormal));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                android.R.attr.state_pressed},
                new ColorDrawable(statPress));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                -android.R.attr.state_enabled 
               },
               new ColorDrawable(statDisable));
        // Checked wins over pressed: a checked enabled view shows statPress whether or not it is
        // touched.
        sld.addState(new int[] { android.R.attr.state_checked, 
               android.R.attr.state_enabled },
               new ColorDrawable(statPress));
        return sld;
    }
    
    /**
     * Same four state sets and order as getStateListDrawableForDiange, with its own normal and
     * pressed colors.
     */
    public static StateListDrawable getStateListDrawableForLocation() {
        int statNormal = Color.rgb(255, 179, 62);
        int statPress = Color.rgb(230, 150, 28);
        int statDisable = Color.rgb(128, 128, 128);
        
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                -android.R.attr.state_pressed},
                new ColorDrawable(statNormal));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                android.R.attr.state_pressed},
                new ColorDrawable(statPress));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                -android.R.attr.state_enabled 
               },
               new ColorDrawable(statDisable));
        sld.addState(new int[] { android.R.attr.state_checked, 
               android.R.attr.state_enabled },
               new ColorDrawable(statPress));
        return sld;
    }
    
    /**
     * Same state sets and order as getStateListDrawableForDiange, with its own colors.
     */
    public static StateListDrawable getStateListDrawableForBook() {
        int statNormal = Color.rgb(101, 206, 165);
        int statPress = Color.rgb(34, 174, 120);
        int statDisable = Color.rgb(128, 128, 128);
        
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                -android.R.attr.state_pressed},
                new ColorDrawable(statNormal));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                android.R.attr.state_pressed},
                new ColorDrawable(statPress));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                -android.R.attr.state_enabled 
               },
               new ColorDrawable(statDisable));
        sld.addState(new int[] { android.R.attr.state_checked, 
               android.R.attr.state_enabled },
               new ColorDrawable(statPress));
        return sld;
    }
    
    public enum YouhuiColor {
        RED, BLUE,
    }
    
    /**
     * RED keeps the starting colors and BLUE replaces them. The default branch cannot be reached
     * with these two constants, and a null color throws NullPointerException at the switch. The
     * state sets match getStateListDrawableForDiange.
     */
    public static StateListDrawable getStateListDrawableForYouhui(YouhuiColor color) {
        int statNormal = Color.rgb(223, 74, 144);
        int statPress = Color.rgb(167, 45, 103);
        int statDisable = Color.rgb(128, 128, 128);
        
        switch (color) {
        case RED:
            break;
        case BLUE:
            statNormal = Color.rgb(59, 148, 217);
            statPress = Color.rgb(31, 102, 157);
            statDisable = Color.rgb(128, 128, 128);
            break;
        default:
            break;
        }

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                -android.R.attr.state_pressed},
                new ColorDrawable(statNormal));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                android.R.attr.state_pressed},
                new ColorDrawable(statPress));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                -android.R.attr.state_enabled 
               },
               new ColorDrawable(statDisable));
        sld.addState(new int[] { android.R.attr.state_checked, 
               android.R.attr.state_enabled },
               new ColorDrawable(statPress));
        return sld;
    }
    
    /**
     * Same state sets and order as getStateListDrawableForDiange, with its own colors.
     */
    public static StateListDrawable getStateListDrawableForAD() {
        int statNormal = Color.rgb(251, 79, 140);
        int statPress = Color.rgb(231, 42, 109);
        int statDisable = Color.rgb(128, 128, 128);
        
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                -android.R.attr.state_pressed},
                new ColorDrawable(statNormal));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                android.R.attr.state_enabled, 
                android.R.attr.state_pressed},
                new ColorDrawable(statPress));
        sld.addState(new int[] { -android.R.attr.state_checked, 
                -android.R.attr.state_enabled 
               },
               new ColorDrawable(statDisable));
        sld.addState(new int[] { android.R.attr.state_checked, 
               android.R.attr.state_enabled },
               new ColorDrawable(statPress));
        return sld;
    }
    
    /**
     * Here order alone decides: selected, focused or pressed views get statPress before the
     * enabled set is checked, so an enabled pressed view shows statPress and an enabled idle one
     * shows statNormal. A disabled view that is none of these matches nothing, since there is no
     * disabled color.
     */
    public static StateListDrawable getStateListDrawableForScanQrcodeBg() {
        int statNormal = Color.rgb(255, 85, 0);
        int statPress = Color.rgb(207, 69, 0);
        
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_selected },
                new ColorDrawable(statPress));
        sld.addState(new int[] { android.R.attr.state_focused },
                new ColorDrawable(statPress));
        sld.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(statPress));
        sld.addState(new int[] { android.R.attr.state_enabled },
                new ColorDrawable(statNormal));
        return sld;
    }
    
    /**
     * Same four sets and order as getStateListDrawableForScanQrcodeBg, differing only in the
     * pressed color.
     */
    public static StateListDrawable getStateListDrawableOrangeColor() {
        int statNormal = Color.rgb(255, 85, 0);
        int statPress = Color.rgb(219, 84, 2);
        
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_selected },
                new ColorDrawable(statPress));
        sld.addState(new int[] { android.R.attr.state_focused },
                new ColorDrawable(statPress));
        sld.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(statPress));
        sld.addState(new int[] { android.R.attr.state_enabled },
                new ColorDrawable(statNormal));
        return sld;
    }
    
}
