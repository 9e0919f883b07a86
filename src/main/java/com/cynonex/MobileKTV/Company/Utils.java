/*
 * Static helpers for the booking screens: dp-to-pixel conversion through the display metrics, date
 * formatting and parsing with SimpleDateFormat patterns, a null-tolerant cancel for
 * AsyncTaskCompat tasks, an order-status check, and builders for colored StateListDrawable button
 * backgrounds. The time helpers chain downward. The resource-id overloads look up the pattern and
 * pass it to the String-pattern overload, and the current-time variants supply
 * System.currentTimeMillis(). Every formatter and drawable is created fresh on each call, so
 * callers never share an instance.
 */
package com.cynonex.MobileKTV.Company;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cynonex.common.os.AsyncTaskCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 本地工具接口.
 * 
 */
public class Utils {

    /**
     * Booking flags in their transmitted string form; "1" is also the only value
     * CityInfo.CheckBookSupported accepts as bookable.
     */
    public static final String BOOK_ENABLE_STRING = "1";
    public static final String BOOK_DISABLE_STRING = "0";

    /**
     * Selects the palette for getStateListDrawableForYouhui; RED is also what any unlisted case
     * falls back to.
     */
    public enum YouhuiColor {
        RED,
        BLUE
    }

    /**
     * 
     * 将dp转为px距离.
     * 
     * @param context
     *            上下文
     * @param dip
     *            dp
     * @return 返回px距离
     */
    public static int dipToPixelOffset(Context context, float dip) {
        // The density comes from the context's resources, so the same dp value gives different
        // pixels on different screens.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
        // The float is truncated toward zero, not rounded. For example, 10dp at density 1.5 gives
        // 15.0, which becomes 15, while 3dp gives 4.5, which becomes 4.
        return (int) pxValue;
    }

    /**
     * 
     * 将dp转为px大小.
     * 
     * @param context
     *            上下文
     * @param dip
     *            dp
     * @return 返回px大小
     */
    public static int dipToPixelSize(Context context, float dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
        // Same conversion and truncation as dipToPixelOffset. For example, 1dp at density 0.75
        // gives 0.75, which becomes 0, so very small sizes can collapse to zero pixels.
        return (int) pxValue;
    }

    /**
     * 
     * 将时间格式化.
     * 
     * @param context
     *            数据上下文
     * @param formatResId
     *            格式资源id
     * @param calendar
     *            需要格式化的时间
     * @return 返回时间
     */
    public static String getFormatTime(Context context, int formatResId, Calendar calendar) {
        String formatStr = context.getResources().getString(formatResId);
        // The formatter uses the default locale and default time zone. The Calendar's own zone is
        // lost when getTime() turns it into a Date, so a Calendar set to another zone prints in
        // local time.
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        return formatter.format(calendar.getTime());
    }

    /**
     * 
     * 将时间转为字符串.
     * 
     * @param context
     *            数据上下文
     * @param formatResId
     *            格式资源id
     * @param timeInMillis
     *            Unix 时间戳 (毫秒)
     * @return 返回字符串时间
     */
    public static String getFormatTime(Context context, int formatResId, long timeInMillis) {
        // Looks up the pattern and hands off to the String-pattern overload, so every
        // millisecond-based format goes through one place.
        String formatStr = context.getString(formatResId);
        return getFormatTime(formatStr, timeInMillis);
    }

    /**
     * 
     * 将时间转为字符串.
     * 
     * @param formatStr
     *            格式字符串
     * @param timeInMillis
     *            Unix 时间戳 (毫秒)
     * @return 返回字符串时间
     */
    public static String getFormatTime(String formatStr, long timeInMillis) {
        // A new SimpleDateFormat is built each call because the class keeps mutable state and is
        // not thread-safe. The output is in the default time zone: pattern "HH:mm" with 0 millis
        // prints "08:00" on a device at UTC+8.
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        return formatter.format(new Date(timeInMillis));
    }

    /**
     * 
     * 将当前时间转为字符串.
     * 
     * @param context
     *            数据上下文
     * @param formatResId
     *            格式资源id
     * @return 返回字符串时间
     */
    public static String getFormatCurTime(Context context, int formatResId) {
        // Reads the clock once and formats it with the resource pattern.
        return getFormatTime(context, formatResId, System.currentTimeMillis());
    }

    /**
     * 
     * 将当前时间转为字符串.
     * 
     * @param context
     *            数据上下文
     * @param formatStr
     *            格式字符串
     * @return 返回字符串时间
     */
    public static String getFormatCurTime(Context context, String formatStr) {
        // Formats the current clock reading with formatStr directly, with no resource lookup.
        return getFormatTime(formatStr, System.currentTimeMillis());
    }

    /**
     * 
     * 将字符串解析转为日历.
     * 
     * @param context
     *            数据上下文
     * @param formatResId
     *            格式资源id
     * @param formatTime
     *            字符串日期
     * @return 返回日历对象，解析失败时返回null
     */
    public static Calendar parseFormatTime(Context context, int formatResId, String formatTime) {
        String formatStr = context.getResources().getString(formatResId);
        // The parser is lenient by default, so out-of-range fields roll over instead of failing; a
        // month of 13 moves into the next year. parse may also stop before the end of the text, in
        // which case trailing characters are ignored.
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        // Stays null unless parsing succeeds, and that null is how callers detect a bad string.
        Calendar calendar = null;

        try {
            Date date = formatter.parse(formatTime);
            // Calendar.getInstance uses the same default zone that the formatter parsed in, so the
            // fields read back as written.
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } catch (ParseException e) {
            // Parse errors are only printed, so the method returns null rather than throwing.
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * 
     * 带null检查的取消异步任务的方法.
     * 
     * @param task
     *            异步任务
     */
    public static void cancelAsyncTask(AsyncTaskCompat task) {
        // A null task is ignored, so callers can pass a field that was never assigned.
        if (task != null) {
            // Finished tasks are left untouched; pending or running ones get cancel(true).
            if (task.getStatus() != AsyncTaskCompat.Status.FINISHED) {
                task.cancel(true);
            }
        }
    }

    /**
     * 
     * 获取订单状态的文字颜色.
     * 
     * @param context
     *            数据上下文
     * @param code
     *            状态码
     * @return 返回颜色
     */
    public static int getOrderStatusTextColor(Context context, String code) {
        return Color.BLACK;
    }

    /**
     * 
     * 状态码判断是否可以修改订单.
     * 
     * @param code
     *            状态码
     * @return 返回是否可以修改
     */
    public static boolean canModifyOrder(String code) {
        // Defaults to true, so only codes whose numeric value is exactly 1 or 5 block
        // modification.
        boolean can = true;
        try {
            // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text
            // such as "abc" or " 5" with a space; that exception is swallowed and the result stays
            // true. "05" parses to 5 and gives false, and "2" gives true.
            int intCode = Integer.valueOf(code);
            if (intCode == 1 || intCode == 5) {
                can = false;
            }
        } catch (NumberFormatException e) {
        }
        return can;
    }

    /**
     * 
     * 点歌按钮的背景图选择器.
     * 
     * @return 返回图片选择器
     */
    public static StateListDrawable getStateListDrawableForDiange() {
        int normalColor = Color.rgb(247, 115, 87);
        int pressColor = Color.rgb(227, 87, 58);
        int unableColor = Color.rgb(128, 128, 128);
        // Entries are matched in the order they are added, and the first whose attributes all fit
        // wins; a negative attribute id means that state must be absent. An unchecked, enabled
        // view splits on pressed, unchecked and disabled is grey, and checked and enabled shows
        // the pressed color. A view that is checked and disabled matches no entry and draws
        // nothing.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled,
                    -android.R.attr.state_pressed
                }, new ColorDrawable(normalColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled,
                    android.R.attr.state_pressed
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    -android.R.attr.state_enabled
                }, new ColorDrawable(unableColor));
        sld.addState(new int[] {
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                }, new ColorDrawable(pressColor));
        return sld;
    }

    /**
     * 
     * 定位按钮的背景图选择器.
     * 
     * @return 返回图片选择器
     */
    public static StateListDrawable getStateListDrawableForLocation() {
        int normalColor = Color.rgb(255, 179, 62);
        int pressColor = Color.rgb(230, 150, 28);
        int unableColor = Color.rgb(128, 128, 128);

        // Same four-entry state layout as getStateListDrawableForDiange, in orange tones.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled,
                    -android.R.attr.state_pressed
                }, new ColorDrawable(normalColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled,
                    android.R.attr.state_pressed
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    -android.R.attr.state_enabled
                }, new ColorDrawable(unableColor));
        sld.addState(new int[] {
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                }, new ColorDrawable(pressColor));
        return sld;
    }

    /**
     * 
     * 预订按钮的背景图选择器.
     * 
     * @return 返回图片选择器
     */
    public static StateListDrawable getStateListDrawableForBook() {
        int normalColor = Color.rgb(101, 206, 165);
        int pressColor = Color.rgb(34, 174, 120);
        int unableColor = Color.rgb(128, 128, 128);
        // Same four-entry state layout as getStateListDrawableForDiange, in green tones.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled,
                    -android.R.attr.state_pressed
                }, new ColorDrawable(normalColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled,
                    android.R.attr.state_pressed
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    -android.R.attr.state_enabled
                }, new ColorDrawable(unableColor));
        sld.addState(new int[] {
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                }, new ColorDrawable(pressColor));
        return sld;
    }

    /**
     * 
     * 优惠按钮的背景图选择器.
     * 
     * @param color
     *            颜色枚举
     * @return 返回图片选择器
     */
    public static StateListDrawable getStateListDrawableForYouhui(YouhuiColor color) {
        int normalColorRed = Color.rgb(223, 74, 144);
        int pressColorRed = Color.rgb(167, 45, 103);
        int unableColorRed = Color.rgb(128, 128, 128);
        int normalColor = normalColorRed;
        int pressColor = pressColorRed;
        int unableColor = unableColorRed;

        // A null color throws NullPointerException at this switch. BLUE replaces all three colors,
        // while RED and default keep the red set; the disabled grey is the same in both.
        switch (color) {
            case BLUE:
                int normalColorBlue = Color.rgb(59, 148, 217);
                int pressColorBlue = Color.rgb(31, 102, 157);
                int unableColorBlue = Color.rgb(128, 128, 128);
                normalColor = normalColorBlue;
                pressColor = pressColorBlue;
                unableColor = unableColorBlue;
                break;

            case RED:
            default:
                break;
        }

        // Same four-entry state layout as the other button selectors, using the palette chosen
        // above.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled,
                    -android.R.attr.state_pressed
                }, new ColorDrawable(normalColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled,
                    android.R.attr.state_pressed
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    -android.R.attr.state_enabled
                }, new ColorDrawable(unableColor));
        sld.addState(new int[] {
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                }, new ColorDrawable(pressColor));
        return sld;
    }

    /**
     * 广告按钮的背景图选择器.
     * 
     * @return 返回图片选择器
     */
    public static StateListDrawable getStateListDrawableForAD() {
        int normalColor = Color.rgb(251, 79, 140);
        int pressColor = Color.rgb(231, 42, 109);
        int unableColor = Color.rgb(128, 128, 128);
        // Same four-entry state layout as getStateListDrawableForDiange, in pink tones.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled, -android.R.attr.state_pressed
                }, new ColorDrawable(normalColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    android.R.attr.state_enabled, android.R.attr.state_pressed
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    -android.R.attr.state_checked,
                    -android.R.attr.state_enabled
                }, new ColorDrawable(unableColor));
        sld.addState(new int[] {
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                }, new ColorDrawable(pressColor));
        return sld;
    }

    /**
     * 扫描二维码按钮的背景图选择器.
     * 
     * @return 返回图片选择器
     */
    public static StateListDrawable getStateListDrawableForScanQrcodeBg() {
        int normalColor = Color.rgb(245, 20, 80);
        int pressColor = Color.rgb(170, 25, 70);
        // Unlike the four-entry selectors, each entry here tests a single state. Selected, focused
        // or pressed each show the pressed color, and because they come before the enabled entry,
        // an enabled view that is pressed still gets the pressed color. A disabled view in none of
        // those states matches nothing and draws no color.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
                    android.R.attr.state_selected
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    android.R.attr.state_focused
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    android.R.attr.state_pressed
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    android.R.attr.state_enabled
                }, new ColorDrawable(normalColor));
        return sld;
    }

    /**
     * 橙色按钮的背景图选择器.
     * 
     * @return 返回图片选择器
     */
    public static StateListDrawable getStateListDrawableOrangeColor() {
        int normalColor = Color.rgb(255, 85, 0);
        int pressColor = Color.rgb(219, 84, 2);
        // Same single-state layout as getStateListDrawableForScanQrcodeBg, in orange.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
                    android.R.attr.state_selected
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    android.R.attr.state_focused
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    android.R.attr.state_pressed
                }, new ColorDrawable(pressColor));
        sld.addState(new int[] {
                    android.R.attr.state_enabled
                }, new ColorDrawable(normalColor));
        return sld;
    }
}
