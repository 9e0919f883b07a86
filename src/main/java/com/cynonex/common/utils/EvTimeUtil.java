/*
 * Formats epoch-millisecond times as strings, turns a "yyyy-MM-dd HH:mm:ss" or "yyyy.MM.dd
 * HH:mm:ss" string into a Chinese relative label such as 昨天 or 5分钟前, and compares two such
 * strings. The relative label and the boolean comparison both parse the text with SimpleDateFormat
 * and pass two Dates to CalcDateGap, which returns a two-slot array holding a GAP_* category code
 * and a count in that category's unit. CalcDateGap takes the calendar-day difference from
 * getGapDays, which builds it from count_day and leap, and looks at same-day hour, minute and
 * second differences only when that day difference is 0. Every method is static and no state is
 * kept between calls.
 */
package com.cynonex.common.utils;

import android.annotation.SuppressLint;

import com.cynonex.EvFramework.util.EvLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * There are no fields beyond constants; each method creates its own SimpleDateFormat, using the
 * default locale and time zone, so calls share no formatter.
 */
public class EvTimeUtil
{
    // 默认的字符时间格式串1
    public static final String TIME_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
    // 默认的字符时间格式串2
    public static final String TIME_FORMAT2 = "yyyy.MM.dd HH:mm:ss";

    /**
     * 与当前时间的时间差分类
     */
    private static final int GAP_MORE_THAN_3_DAYS = 1;
    /**
     * These codes are written to gapInfo[0] by CalcDateGap; gapInfo[1] then holds a count in days,
     * hours, minutes or seconds for codes 2 to 5, and stays 0 for GAP_MORE_THAN_3_DAYS.
     */
    private static final int GAP_IN_1_TO_3_DAYS = 2;
    private static final int GAP_IN_1_HOUR_TO_1_DAY = 3;
    private static final int GAP_IN_1_HOUR = 4;
    private static final int GAP_IN_1_MINUTE = 5;

    /**
     * 格式化当前时间
     * 
     * @return 当前时间
     */
    public static String getFormatCurrentTime()
    {
        long currentTimeMillis = System.currentTimeMillis();
        // Returns null only if the clock reports 0 or less, because formatTime(long) rejects such
        // values.
        return formatTime(currentTimeMillis);
    }

    /**
     * 格式化指定时间
     * 
     * @param time 待格式化的时间校验时间不能为负数
     * @return 格式化后的时间
     */
    public static String formatTime(long time)
    {
        // 校驗时间，不能为负数
        if (time <= 0)
        {
            // Zero is rejected too, so the epoch itself never formats; callers must handle a null
            // result.
            return null;
        }
        String timeStamp = formatTime(time, TIME_FORMAT1);
        return timeStamp;
    }

    /**
     * 格式化当前时间
     * 
     * @param formatString 输入的格式
     * @return 当前时间
     */
    public static String getFormatCurrentTime(String formatString)
    {
        long currentTimeMillis = System.currentTimeMillis();
        // A null or empty pattern falls back to TIME_FORMAT1 inside formatTime(long, String).
        return formatTime(currentTimeMillis, formatString);
    }

    /**
     * 根据时间和格式，确定要返回的时间
     * 
     * @param time 时间
     * @param formatString 返回的格式
     * @return type 时间的格式
     */
    public static String formatTime(long time, String formatString)
    {
        // 校驗时间，不能为负数
        if (time <= 0)
        {
            return null;
        }

        String formatStr = formatString;
        // 默认的时间格式
        if (EvStringUtil.isEmpty(formatString))
        {
            // Only an empty pattern is replaced; a non-empty pattern that SimpleDateFormat rejects
            // throws IllegalArgumentException from the constructor below, which is not caught.
            formatStr = TIME_FORMAT1;
        }
        SimpleDateFormat simpledateformat = new SimpleDateFormat(formatStr);
        // The long is accepted because DateFormat.format treats a Number as milliseconds since the
        // epoch.
        String timeStamp = simpledateformat.format(time);
        return timeStamp;
    }

    /**
     * 根據与当前的时间差计算出完整达到目的
     * 
     * @param time [in] 可以为"yyyy-MM-dd HH:mm:ss"或"yyyy.MM.dd
     *        HH:mm:ss" 为以后的时间无效
     * @return 结果
     */
    public static String formatToGapTime(String time)
    {
        // Day-level labels get no " HH:mm" suffix in this variant.
        return formatToGapTimeWithHour(time, false);
    }

    @SuppressLint("DefaultLocale")
    public static String formatToGapTimeWithHour(String time, boolean bWithHour)
    {
        // Returned unchanged when the text parses in neither pattern, so unrecognised strings pass
        // straight through.
        String timeRet = time;

        if (timeRet == null)
        {
            return null;
        }

        // 解析时间格式的对像
        SimpleDateFormat dateFormat1 = new SimpleDateFormat(TIME_FORMAT1);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(TIME_FORMAT2);
        Date nowDate = new Date(System.currentTimeMillis());

        Date dateToParse = null;
        try
        {
            // TIME_FORMAT1 is tried first; parse reads from the start of the string and may ignore
            // trailing text, and SimpleDateFormat is lenient by default, so out-of-range fields
            // roll over instead of failing.
            dateToParse = dateFormat1.parse(timeRet);
        }
        catch (ParseException e)
        {
            dateToParse = null;
        }

        if (dateToParse == null)
        {
            try
            {
                dateToParse = dateFormat2.parse(timeRet);
            }
            catch (ParseException e)
            {
                dateToParse = null;
            }
        }

        if (dateToParse != null)
        {
            // Built from the parsed hour and minute, e.g. 9:05 gives " 09:05"; only the day-level
            // branches append it, and only when bWithHour is true.
            String timeSuffix = String.format(" %02d:%02d", dateToParse.getHours(), dateToParse.getMinutes());

            // 计算与当前时间的时间差
            int[] gapInfo = CalcDateGap(dateToParse, nowDate);

            // CalcDateGap gets the parsed time first and now second, so past times give
            // non-negative counts; a time on a later calendar day than now comes back as
            // GAP_IN_1_MINUTE with -1 and ends up as 刚刚.
            if (gapInfo[0] == GAP_MORE_THAN_3_DAYS)
            {
                // More than three calendar days back shows the date alone, rebuilt from
                // getYear()+1900 and the 0-based getMonth()+1.
                timeRet = String.format("%04d-%02d-%02d", dateToParse.getYear() + 1900, dateToParse.getMonth() + 1, dateToParse.getDate()) + (bWithHour ? timeSuffix : "");
            }
            else if (gapInfo[0] == GAP_IN_1_TO_3_DAYS)
            {
                // The count is the calendar-day difference regardless of clock time, so 23:59 on
                // the previous day against now 00:01 already gives 1 and 昨天.
                if (gapInfo[1] == 1)
                {
                    timeRet = "昨天" + (bWithHour ? timeSuffix : "");
                }
                else if (gapInfo[1] == 2)
                {
                    timeRet = "前天" + (bWithHour ? timeSuffix : "");
                }
                else
                {
                    // Only a count of 3 reaches here, giving "3天前".
                    timeRet = String.format("%d天前", gapInfo[1]) + (bWithHour ? timeSuffix : "");
                }
            }
            else if (gapInfo[0] == GAP_IN_1_HOUR_TO_1_DAY)
            {
                // Same calendar day and at least one full hour back; hour, minute and second
                // labels never take the suffix.
                timeRet = String.format("%d小时前", gapInfo[1]);
            }
            else if (gapInfo[0] == GAP_IN_1_HOUR)
            {
                timeRet = String.format("%d分钟前", gapInfo[1]);
            }
            else if (gapInfo[0] == GAP_IN_1_MINUTE)
            {
                // Thirty seconds or fewer, including negative values such as -1 for later days,
                // read as 刚刚; e.g. 10:05:10 parsed against now 10:05:45 gives 35 and "35秒前".
                if (gapInfo[1] <= 30)
                {
                    timeRet = "刚刚";
                }
                else
                {
                    timeRet = String.format("%d秒前", gapInfo[1]);
                }
            }

        }

        return timeRet;
    }

    /**
     * 比较时间的大小
     * 
     * @param timeString1 时间1
     * @param timeString2 时间2
     * @return timeString1较大返回true，相等、timeString2较大或无法解析返回false
     */
    @SuppressLint("SimpleDateFormat")
	public static boolean compareTime(String timeString1, String timeString2)
    {
        boolean ret = false;

        // 两个时间任一为空，返回false
        if (EvStringUtil.isEmpty(timeString1) || EvStringUtil.isEmpty(timeString2))
        {
            return ret;
        }

        // 比较的日期相同，返回false
        if (EvStringUtil.isEqual(timeString1, timeString2, false))
        {
            // Identical strings return false before any parsing, so even two equal unparseable
            // strings never reach the parse path.
            return ret;
        }

        // 不相同时，再计算相减值大小
        SimpleDateFormat dateFormat1 = new SimpleDateFormat(TIME_FORMAT1);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(TIME_FORMAT2);

        Date date1 = null;
        try
        {
            // Unlike formatToGapTimeWithHour, the dotted TIME_FORMAT2 is tried first and
            // TIME_FORMAT1 second; a string failing both makes the result false.
            date1 = dateFormat2.parse(timeString1);
        }
        catch (ParseException e)
        {
            date1 = null;
        }

        if (date1 == null)
        {
            try
            {
                date1 = dateFormat1.parse(timeString1);
            }
            catch (ParseException e)
            {
                date1 = null;
            }
        }

        if (date1 == null)
        {
            return ret;
        }

        Date date2 = null;
        try
        {
            date2 = dateFormat2.parse(timeString2);
        }
        catch (ParseException e)
        {
            date2 = null;
        }

        if (date2 == null)
        {
            try
            {
                date2 = dateFormat1.parse(timeString2);
            }
            catch (ParseException e)
            {
                date2 = null;
            }
        }

        if (date2 == null)
        {
            return ret;
        }

        // date1 is passed as the first argument, so a negative count means date1 lies after date2.
        int[] gapInfo = CalcDateGap(date1, date2);
        if (gapInfo[0] == GAP_MORE_THAN_3_DAYS || gapInfo[0] == GAP_IN_1_TO_3_DAYS || gapInfo[0] == GAP_IN_1_HOUR_TO_1_DAY || gapInfo[0] == GAP_IN_1_HOUR)
        {
            // Day, hour and minute categories all map to false.
            return false;
        }
        else if (gapInfo[0] == GAP_IN_1_MINUTE)
        {
            // A negative count occurs when date1 is on a later calendar day (count -1), or on the
            // same day with an hour gap of 0 or less, a minute gap below 1 and a negative seconds
            // gap, e.g. date1 10:05:40 against date2 10:05:10 gives -30 and true.
            if (gapInfo[1] < 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * 比较两个时间
     * 
     * @param timeString1 时间1
     * @param timeString2 时间2
     * @return Date.compareTo的结果，为空或无法解析时返回Integer.MIN_VALUE
     */
    @SuppressLint("SimpleDateFormat")
	public static int compareTime2(String timeString1, String timeString2)
    {
        // 两个时间任一为空，返回Integer.MIN_VALUE
        if (EvStringUtil.isEmpty(timeString1) || EvStringUtil.isEmpty(timeString2))
        {
            // Integer.MIN_VALUE marks empty or unparseable input, so callers must test for it
            // before reading the sign.
            return Integer.MIN_VALUE;
        }

        // 比较的日期相同，返回0
        if (EvStringUtil.isEqual(timeString1, timeString2, false))
        {
            // Equal strings give 0 without parsing.
            return 0;
        }

        // 不相同时，再计算相减值大小
        SimpleDateFormat dateFormat1 = new SimpleDateFormat(TIME_FORMAT1);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(TIME_FORMAT2);

        Date date1 = null;
        try
        {
            date1 = dateFormat2.parse(timeString1);
        }
        catch (ParseException e)
        {
            date1 = null;
        }

        if (date1 == null)
        {
            try
            {
                date1 = dateFormat1.parse(timeString1);
            }
            catch (ParseException e)
            {
                date1 = null;
            }
        }

        if (date1 == null)
        {
            return Integer.MIN_VALUE;
        }

        Date date2 = null;
        try
        {
            date2 = dateFormat2.parse(timeString2);
        }
        catch (ParseException e)
        {
            date2 = null;
        }

        if (date2 == null)
        {
            try
            {
                date2 = dateFormat1.parse(timeString2);
            }
            catch (ParseException e)
            {
                date2 = null;
            }
        }

        if (date2 == null)
        {
            return Integer.MIN_VALUE;
        }

        // Compares full millisecond values, unlike compareTime, so the sign reflects any
        // difference between the two instants.
        return date1.compareTo(date2);
    }

    /**
     * Logs the CalcDateGap category for two TIME_FORMAT2 strings only; if either fails to parse it
     * returns without logging.
     */
    public static void testTimeGapCalc(String timeStr1, String timeStr2)
    {
        // 解析时间格式的对像
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(TIME_FORMAT2);
        Date time1 = null;
        Date time2 = null;

        try
        {
            time1 = dateFormat2.parse(timeStr1);
            time2 = dateFormat2.parse(timeStr2);
        }
        catch (ParseException e1)
        {
            return;
        }

        int[] gapInfo = CalcDateGap(time1, time2);

        if (gapInfo[0] == GAP_MORE_THAN_3_DAYS)
        {
            EvLog.i("TimeUtil", "GAP_MORE_THAN_3_DAYS");
        }
        else if (gapInfo[0] == GAP_IN_1_TO_3_DAYS)
        {
            EvLog.i("TimeUtil", "GAP_IN_1_TO_3_DAYS" + gapInfo[1]);
        }
        else if (gapInfo[0] == GAP_IN_1_HOUR_TO_1_DAY)
        {
            EvLog.i("TimeUtil", "GAP_IN_1_HOUR_TO_1_DAY" + gapInfo[1]);
        }
        else if (gapInfo[0] == GAP_IN_1_HOUR)
        {
            EvLog.i("TimeUtil", "GAP_IN_1_HOUR" + gapInfo[1]);
        }
        else if (gapInfo[0] == GAP_IN_1_MINUTE)
        {
            EvLog.i("TimeUtil", "GAP_IN_1_MINUTE" + gapInfo[1]);
            if (gapInfo[1] < 0)
            {
            }
        }
    }

    /**
     * Returns {category, count} for time2 relative to time1; the calendar-day difference from
     * getGapDays decides first, and only on the same day are the raw hour, minute and second field
     * differences used, with a borrow only between hours and minutes.
     */
    private static int[] CalcDateGap(Date time1, Date time2)
    {
        int[] timeGapInfo = new int[2];

        // 计算检测的日期，小时，分钟秒的差
        int daysgap = time2.getDate() - time1.getDate();
        int hoursgap = time2.getHours() - time1.getHours();
        int minutesgap = time2.getMinutes() - time1.getMinutes();
        int secondsgap = time2.getSeconds() - time1.getSeconds();

        // The calendar-day difference ignores clock time and is negative when time1 falls on a
        // later day.
        int days = getGapDays(time1, time2);
        EvLog.i("TimeUtil", "days=" + days);

        if (days < 0)
        {
            // time1晚于time2的日期
            timeGapInfo[0] = GAP_IN_1_MINUTE;
            // -1 is a flag, not a seconds count; callers read any negative count here as time1
            // being later.
            timeGapInfo[1] = -1;
        }
        else if (days > 3)
        {
            timeGapInfo[0] = GAP_MORE_THAN_3_DAYS;
        }
        else if (days >= 1)
        {
            // 超过天(day)部分
            timeGapInfo[0] = GAP_IN_1_TO_3_DAYS;
            timeGapInfo[1] = days;
        }
        else if (hoursgap > 1)
        {
            // 超过时部分
            timeGapInfo[0] = GAP_IN_1_HOUR_TO_1_DAY;
            // Borrow an hour when the minutes have not caught up, e.g. 08:50 to 11:20 gives
            // hoursgap 3 and minutesgap -30, so 2 hours.
            if (minutesgap < 0)
            {
                timeGapInfo[1] = hoursgap - 1;
            }
            else
            {
                timeGapInfo[1] = hoursgap;
            }
        }
        else if (hoursgap == 1)
        {
            if (minutesgap >= 0)
            {
                // 超过时部分
                timeGapInfo[0] = GAP_IN_1_HOUR_TO_1_DAY;
                timeGapInfo[1] = hoursgap;
            }
            else
            {
                // 超分部分
                timeGapInfo[0] = GAP_IN_1_HOUR;
                // One hour apart on the clock but under 60 minutes, e.g. 09:50 to 10:20 gives -30
                // + 60 = 30 minutes.
                timeGapInfo[1] = minutesgap + 60;
            }
        }
        else if (minutesgap >= 1)
        {
            // 超过分部分
            timeGapInfo[0] = GAP_IN_1_HOUR;
            // Reached with an hour gap of 0 or below; seconds are not borrowed, so 10:00:50 to
            // 10:01:10 counts as 1 minute.
            timeGapInfo[1] = minutesgap;
        }
        else
        {
            // 超过秒
            timeGapInfo[0] = GAP_IN_1_MINUTE;
            // Minute gap is 0 or below here; the seconds gap is negative when time1's seconds
            // exceed time2's.
            timeGapInfo[1] = secondsgap;
        }

        return timeGapInfo;
    }

    /**
     * 计算两个日期之间相差的天数
     * 
     * @param dateA 起始日期
     * @param dateB 结束日期
     * @return 数值(相差的天数)
     */
    private static int getGapDays(Date dateA, Date dateB)
    {
        int days = 0;
        // 通过年来计算相差的天数
        if (dateA.getYear() < dateB.getYear())
        {// 年不同
            // Days left in dateA's year after its day, plus 365 or 366 for each whole year
            // between, plus dateB's day of year; e.g. December 31 to January 1 of the next year
            // gives 0 + 1 = 1.
            days = count_day(dateA.getYear() + 1900, dateA.getMonth(), dateA.getDate(), false);
            for (int i = dateA.getYear() + 1901; i < dateB.getYear() + 1900; i++)
            {
                days += 365;
                if (leap(i) == true)
                {
                    days += 1;
                }
            }
            days += count_day(dateB.getYear() + 1900, dateB.getMonth(), dateB.getDate(), true);
        }
        else if (dateA.getYear() == dateB.getYear())
        {// 年相同
            // Same year: the result is the difference of the two day-of-year values.
            int year = count_day(dateA.getYear() + 1900, dateA.getMonth(), dateA.getDate(), true);
            int year2 = count_day(dateB.getYear() + 1900, dateB.getMonth(), dateB.getDate(), true);
            days = year2 - year;
        }
        else
        {
            // dateA is in a later year, so swap and negate; the result is negative exactly when
            // dateA's calendar day is later.
            return -getGapDays(dateB, dateA);
        }

        return days;
    }

    /**
     * 计算日期是该年的第几天
     * 
     * @param year 用1900+i的形式传入年
     * @param month 月份
     * @param day 日
     * @param begin 当进定位至该天时传入true，当定位至该天以后时传入false
     * @return 天数
     */
    private static int count_day(int year, int month, int day, boolean begin)
    {
        // Row 0 holds non-leap month lengths and row 1 leap ones; month is 0-based as from
        // Date.getMonth().
        int[][] day_tab = { { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 }, { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 } };
        int i, sum;
        int leap;

        leap = leap(year) == true ? 1 : 0;
        if (begin == true)
        {
            // Day of year counting from 1, e.g. month 2 (March), day 5 in a non-leap year gives 5
            // + 31 + 28 = 64.
            sum = day;
            for (i = 0; i < month; i++)
            {
                sum += day_tab[leap][i];
            }
        }
        else
        {
            // Days after the given day up to year end, e.g. month 1 (February), day 10 in a
            // non-leap year gives 18 + 306 = 324.
            sum = day_tab[leap][month] - day;
            for (i = month + 1; i < 12; i++)
            {
                sum += day_tab[leap][i];
            }
        }

        return sum;
    }

    /**
     * 判断是否是闰年
     * 
     * @param year 用1900+i的形式传入年
     * @return 是否是闰年
     */
    private static boolean leap(int year)
    {
        // Gregorian rule: every fourth year is leap, except century years not divisible by 400.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 获取当前系统时间，单位ms
     * 
     * @return 当前系统时间
     */
    public static long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }
}
