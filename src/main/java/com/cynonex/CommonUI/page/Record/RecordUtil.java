/*
 * Formats record timestamps and durations for display, and defines shared record constants and
 * data holders. formatRecordTime parses a timestamp in either of two patterns, asks CalcDateGap
 * for a gap code and amount, and turns that into an absolute date or a relative phrase.
 * CalcDateGap gets whole days from getGapDays, which sums per-year day counts from count_day and
 * leap. formatTodayTime separately trims a string dated today down to its time.
 */
package com.cynonex.CommonUI.page.Record;

import android.text.format.DateFormat;

import com.cynonex.common.Interfaces.IOnEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordUtil
{
    public static final String LOCAL_RECORD_SOURCE_NAME = "K米手机端";

    // 记录详细信息类型：本地，在线，本地和在线
    public static final int STATUS_LOCAL_ONLY = 0x01;
    public static final int STATUS_ONLINE_ONLY = 0x02;
    /**
     * The combined status is the bitwise OR of the two single flags: 0x01 | 0x02 = 0x03.
     */
    public static final int STATUS_LOCAL_ONLINE = 0x03;

    // 列表中头部通知栏的文字尺寸
    public static final int NOTICE_TEXT_SIZE = 16;

    // ---------------------- 用于时间转换的常量 -------------------//

    private static final int GAP_MORE_THAN_3_DAYS = 1;
    /**
     * Codes returned in ret[0] by CalcDateGap and matched in formatRecordTime; only their
     * distinctness matters.
     */
    private static final int GAP_IN_1_TO_3_DAYS = 2;
    private static final int GAP_IN_1_HOUR_TO_1_DAY = 3;
    private static final int GAP_IN_1_HOUR = 4;
    private static final int GAP_IN_1_MINUTE = 5;

    // 作品时间的格式
    // 格式1: 2014-08-12 12:00:00
    // 格式2: 2014.08.12 12:00:00
    private static final String RECORD_TIME_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
    private static final String RECORD_TIME_FORMAT2 = "yyyy.MM.dd HH:mm:ss";

    // -------------------------------------------------------//

    // 三种类型的作品：本地，云端，K歌
    public static final int TYPE_LOCAL_RECORD = 1;
    public static final int TYPE_CLOUD_RECORD = 2;
    public static final int TYPE_KGE_RECORD = 3;

    // 作品下载/上传时所传入的参数类型
    public static final int RECORD_DOWNLOAD_WITH_RECORDID = 1;
    public static final int RECORD_DOWNLOAD_WITH_SHARECODE = 2;
    public static final int RECORD_UPLOAD_WITH_RESID = 3;

    public static class RecordLoadParam
    {
        public int type = 0;
        public String key = null;
        public String title = null;
        public String recordType = null;
        public MixData recordDetailData = null;
        public IOnEventListener listener = null;
    }

    /**
     * One record entry that can be local, online or both; status holds a STATUS_ flag and defaults
     * to local only.
     */
    public static class MixData
    {
        public String recordType = null;
        public boolean isLocal = false;
        public int resId = -1;
        public String key = null;
        public String resName = null;
        public String songName = null;
        public String singerName = null;
        public String songId = null;
        public boolean hasMixRecord = false;

        // K歌作品相关的字段
        public String shareCode = null;
        public String companyCode = null;
        public String recordSource = null;
        
        public String shareCodeId = null;

        public String recordTime = null;
        public float score = 0;
        public int duration = 0;

        // 作品的状态：本地，在线，本地和在线
        public int status = STATUS_LOCAL_ONLY;
    }

    /**
     * Returns "" for null. If the string begins with today's date in yyyy.MM.dd or yyyy-MM-dd
     * form, only its last eight characters are kept, so the input must end in the HH:mm:ss time;
     * any other string comes back unchanged.
     */
    public static String formatTodayTime(String date)
    {
        if (date == null)
        {
            date = "";
            return date;
        }

        String format1 = "yyyy.MM.dd";
        String format2 = "yyyy-MM-dd";

        long curTime = System.currentTimeMillis();

        String formatCurTime1 = DateFormat.format(format1, curTime).toString();
        String formatCurTime2 = DateFormat.format(format2, curTime).toString();

        // 判断是否为当天的时间，若是只显示时间，形如12:20:04；
        if (date.startsWith(formatCurTime1) || date.startsWith(formatCurTime2))
        {
            int timeLen = date.length();

            // "hh:mm:ss" serves only for its length of 8; its pattern letters have no effect.
            date = date.substring(timeLen - "hh:mm:ss".length(), timeLen);
        }

        return date;
    }

    /**
     * For example 45 gives "45秒" and 130 gives "2分10秒".
     */
    public static String formatSeconds(int second)
    {
        if (second < 60)
            return second + "秒";
        else
            return second / 60 + "分" + second % 60 + "秒";
    }

    /**
     * Both null counts as a match; exactly one null does not.
     */
    public static boolean matchString(String str1, String str2)
    {
        if ((str1 == null && str2 == null) || (str1 != null && str2 != null && str1.equals(str2)))
            return true;
        return false;
    }

    /**
     * 描述：如果当前日期距离记录时间大于三天，则显示为日期；如果当前日期距离记录时间大于一天小于三天，则显示为昨天、前天或***天前；
     * 如果大于1小时小于一天，则显示为***小时前 ；其他情况显示为***分钟前或者***秒前
     * 
     * @param dataSrc 作品时间字符串
     * @return 转换后的时间文字，无法解析时返回原字符串
     */
    public static String formatRecordTime(String dataSrc)
    {
        // 说明：recordTime的格式为2014-08-12 12:00:00 或 2014.08.12 12:00:00

        SimpleDateFormat recordFormat1 = new SimpleDateFormat(RECORD_TIME_FORMAT1);
        SimpleDateFormat recordFormat2 = new SimpleDateFormat(RECORD_TIME_FORMAT2);
        Date curDate = new Date(System.currentTimeMillis());
        Date recordDate = null;

        // Tries the dash pattern first, then the dot pattern; if neither parses, recordDate stays
        // null and the input string is returned unchanged.
        try
        {
            recordDate = recordFormat1.parse(dataSrc);
        }
        catch (ParseException pe)
        {
            recordDate = null;
        }

        if (recordDate == null)
        {
            try
            {
                recordDate = recordFormat2.parse(dataSrc);
            }
            catch (ParseException pe)
            {
                recordDate = null;
            }
        }

        if (recordDate != null)
        {
            // ret[0] holds a GAP_ code and ret[1] the amount for it in days, hours, minutes or
            // seconds; the more-than-3-days code leaves ret[1] at 0, since that branch prints the
            // date itself.
            int ret[] = CalcDateGap(recordDate, curDate);

            if (ret[0] == GAP_MORE_THAN_3_DAYS)
            {
                // Date.getYear counts years since 1900 and getMonth is zero-based, hence the +1900
                // and +1; %2d pads a single-digit month or day with a space, not a zero.
                dataSrc = String.format("%4d年%2d月%2d日", recordDate.getYear() + 1900, recordDate.getMonth() + 1,
                        recordDate.getDate());
            }
            else if (ret[0] == GAP_IN_1_TO_3_DAYS)
            {
                if (ret[1] == 1)
                    dataSrc = "昨天";
                else if (ret[1] == 2)
                    dataSrc = "前天";
                else
                    dataSrc = String.format("%d天前", ret[1]);
            }
            else if (ret[0] == GAP_IN_1_HOUR_TO_1_DAY)
            {
                dataSrc = String.format("%d小时前", ret[1]);
            }
            else if (ret[0] == GAP_IN_1_HOUR)
            {
                dataSrc = String.format("%d分钟前", ret[1]);
            }
            else if (ret[0] == GAP_IN_1_MINUTE)
            {
                dataSrc = String.format("%d秒前", ret[1]);
            }
        }

        return dataSrc;
    }

    /**
     * Takes the first matching bucket in order: whole calendar days, then differences of the hour,
     * minute and second fields. A record at 09:30:00 read at 12:45:10 the same day has dayCount 0
     * and hourDiff 3, so it yields GAP_IN_1_HOUR_TO_1_DAY with 3.
     */
    private static int[] CalcDateGap(Date src, Date dest)
    {
        int ret[] = new int[2];

        // These compare clock-field readings rather than elapsed time, and are consulted only when
        // dayCount is below 1.
        int hourDiff = dest.getHours() - src.getHours();
        int minuteDiff = dest.getMinutes() - src.getMinutes();
        int secondDiff = dest.getSeconds() - src.getSeconds();

        int dayCount = getGapDays(src, dest);

        if (dayCount >= 3)
        {
            ret[0] = GAP_MORE_THAN_3_DAYS;
        }
        else if (dayCount >= 1)
        {
            ret[0] = GAP_IN_1_TO_3_DAYS;
            ret[1] = dayCount;
        }
        else if (hourDiff >= 1)
        {
            ret[0] = GAP_IN_1_HOUR_TO_1_DAY;
            ret[1] = hourDiff;
        }
        else if (minuteDiff >= 1)
        {
            ret[0] = GAP_IN_1_HOUR;
            ret[1] = minuteDiff;
        }
        else
        {
            ret[0] = GAP_IN_1_MINUTE;
            ret[1] = secondDiff;
        }

        return ret;
    }

    /**
     * Across years it adds the days left in src's year, 365 or 366 for each full year between, and
     * the days elapsed in dest's year: from the second-to-last day of one year to the second day
     * of the next gives 1 + 0 + 2 = 3. Within one year it subtracts day-of-year numbers; a src in
     * a later year than dest yields 0.
     */
    private static int getGapDays(Date src, Date dest)
    {
        int days = 0;

        if (src.getYear() < dest.getYear())
        {
            days = count_day(src.getYear(), src.getMonth() + 1, src.getDate(), false);

            for (int i = src.getYear() + 1; i < dest.getYear(); i++)
            {
                days = days + 365;

                if (leap(i))
                    days = days + 1;
            }

            days = days + count_day(dest.getYear(), dest.getMonth() + 1, dest.getDate(), true);

            return days;
        }
        else if (src.getYear() == dest.getYear())
        {
            int srcDays = count_day(src.getYear(), src.getMonth() + 1, src.getDate(), true);
            int destDays = count_day(dest.getYear(), dest.getMonth() + 1, dest.getDate(), true);
            return destDays - srcDays;
        }

        return days;
    }

    // 月份m取1-12；cz为true时返回当年已过的天数，否则返回当年剩余的天数
    private static int count_day(int y, int m, int d, boolean cz)
    {
        int s = 0;
        int leap = 0;
        int now = 1;

        // Row 0 holds common-year month lengths and row 1 leap-year ones, indexed by the leap
        // flag.
        int[][] day_tab = { { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 },
                { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 } };

        if (leap(y))
            leap = 1;
        else
            leap = 0;

        // For day 5 of month 3 in a common year, elapsed is 5 + 31 + 28 = 64 and remaining is 26
        // plus April through December (275), or 301; the two always sum to the year's length.
        if (cz)
        {
            s = d;

            while (now < m)
            {
                s = s + day_tab[leap][now - 1];
                now++;
            }
        }
        else
        {
            s = day_tab[leap][m - 1] - d;
            now = m + 1;

            while (now <= 12)
            {
                s = s + day_tab[leap][now - 1];
                now++;
            }
        }

        return s;
    }

    private static boolean leap(int y)
    {
        // && binds tighter than ||, giving divisible by 4 but not by 100, or divisible by 400.
        if ((y % 4 == 0) && (y % 100 != 0) || (y % 400 == 0))
            return true;
        else
            return false;
    }

}
