/*
 * Holds one lyric unit with its time span, index and a position flag taken from the FLAG_
 * constants.
 */
package com.cynonex.MobileKTV.intonation.data.grade;

public class EvLyricData {

    public static final int FLAG_FIRST = 0; // 第一个
    public static final int FLAG_INTER = 1; // 中间
    public static int FLAG_LAST = 2; // 最后一个
    public static int FLAG_LAST_PITCH = 4;

    public long startTime;
    public long endTime;
    public String lyric;
    public int index;
    public int flag;

}
