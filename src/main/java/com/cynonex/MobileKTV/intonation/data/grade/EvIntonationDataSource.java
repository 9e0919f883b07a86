/*
 * Native-backed reader for a song's reference pitch and lyric data, loaded from a byte buffer or a
 * file. The setTimeLineIndex, setPitchLineIndex and setLyricLineIndex methods position reading,
 * and the getNext methods step forward from there.
 */
package com.cynonex.MobileKTV.intonation.data.grade;

import java.util.ArrayList;

public class EvIntonationDataSource {
    /**
     * No Java code writes this private field; only the native side can set or read it.
     */
    private int mNativeEvIntonationDataSource;

    public static int EV_LINE_LYRIC_NUM_DEFALUT = 8;

    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("EvEvaluator");
        System.loadLibrary("EvIntonation");
        // native_init runs only after all five libraries are loaded, because a native method
        // cannot be bound before its library is loaded.
        native_init();
    }

    public EvIntonationDataSource() {
        native_setup();
    }

    private static final native void native_init();

    private final native void native_setup();

    public native void release();

    public native void setDataFromBuffer(byte[] buffer, int length);

    public native boolean setDataFromFile(String fileName);

    /**
     * @param Channel 是Pitch_Get_All， Pitch_Get_Male, Pitch_Get_Femal 男女声
     */
    public native int setChannel(int Channel);

    /** 设置起始时间，从这个时间开始读取歌词音准等信息 **/
    public native int setTimeLineIndex(int timeMillionsecond);
    public native long getStartTime();
    public native long getNextLyricTime();

    public native int getLineCount();
    public native EvPitchData getNextPitchData();

    public native int setPitchLineIndex(int line);

    public native EvLyricData getNextLyricData();
    public native ArrayList<EvLyricData> getNextLineLyricData();
    public native int setLyricLineIndex(int line);

}
