/*
 * Stores two values in the "EvRoomTimeStamp" preferences file: a ten-digit room timestamp and the
 * save time in epoch seconds. It later tells whether that save time is less than thirty days old.
 * setRoomTimeStamp writes both values, while checkRoomTimeStampValidate reads only the epoch
 * seconds.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynonex.EvFramework.util.EvLog;

import java.util.Calendar;

/**
 * 这个类用于计算一些与时间相关的东西<br>
 * 
 */
public class EvTimeStamp
{

    static private final String PATH_ROOM_TIMESTAMP = "EvRoomTimeStamp";

    static private final String KEY_ROOM_TIMESTAMP = "TimeStamp";

    static private final String KEY_STORE_DATETIME = "DateTime";

    /**
     * 30 × 24 × 3600 = 2,592,000 seconds.
     */
    static private final long EXPIRES_IN = 30L * 24 * 3600;

    /**
     * 保存包厢时间戳及当前时间
     */
    static public void setRoomTimeStamp(Context context)
    {
        SharedPreferences info = context.getSharedPreferences(PATH_ROOM_TIMESTAMP,
                0);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(KEY_ROOM_TIMESTAMP, getTimeStamp());
        editor.putString(KEY_STORE_DATETIME, getCurTime());
        // commit writes synchronously before returning.
        editor.commit();

    }

    static public String getRoomTimeStamp(Context context)
    {
        SharedPreferences info = context.getSharedPreferences(PATH_ROOM_TIMESTAMP,
                0);
        // Null when nothing has been saved yet.
        String timestamp = info.getString(KEY_ROOM_TIMESTAMP, null);
        return timestamp;
        
    }
    
    public static String getTimeStamp()
    {
        Calendar cal = Calendar.getInstance();

        String timestamp = getStringAsXX(cal.get(Calendar.YEAR) % 100);

        // Calendar months count from 0, hence the +1. Each field is in local time, zero-padded to
        // two digits, with the year reduced modulo 100.
        timestamp += getStringAsXX(cal.get(Calendar.MONTH) + 1);
        timestamp += getStringAsXX(cal.get(Calendar.DAY_OF_MONTH));
        timestamp += getStringAsXX(cal.get(Calendar.HOUR_OF_DAY));
        timestamp += getStringAsXX(cal.get(Calendar.MINUTE));

        EvLog.v("EvTimeStamp", "timestamp=" + timestamp 
                + "," + cal.get(Calendar.MONTH)
                + "," + cal.get(Calendar.DAY_OF_MONTH)
                + "," + cal.get(Calendar.HOUR_OF_DAY)
                + "," + cal.get(Calendar.MINUTE));

        return timestamp;
    }

    public static String getCurTime()
    {
        // Whole seconds since the epoch; the millisecond part is dropped.
        return String.valueOf(System.currentTimeMillis()/1000);
    }

    private static String getStringAsXX(int num)
    {
        return String.format("%02d", num);
    }

    private static boolean checkTimeStampValidate(String old) {
        long oldTime = Long.valueOf(old);
        long newTime = System.currentTimeMillis()/1000;
        EvLog.v("EvTimeStamp", "old="+oldTime + ",new="+newTime + ",expiresin="+EXPIRES_IN);
        // A save time in the future gives a negative age, which also counts as valid. A stored
        // value that is not a number makes Long.valueOf throw.
        return (newTime - oldTime) < EXPIRES_IN;
    }
    
    public static boolean checkRoomTimeStampValidate(Context context) 
    {
        SharedPreferences info = context.getSharedPreferences(PATH_ROOM_TIMESTAMP, 0);
        String old = info.getString(KEY_STORE_DATETIME, null);
        if(old != null)
        {
            return checkTimeStampValidate(old);
        }
        // A missing save time means not valid.
        return false;
    }
    
}
