/*
 * Scoring contract implemented by EvIntonationGrade and EvIntonationReplay, both of which forward
 * every method to native code. Callers hold either one through this type, and getComment takes
 * back the EvReport returned by getReport.
 */
package com.cynonex.MobileKTV.intonation.data.grade;

public interface EvIIntonation {

    /**
     * Interface fields are implicitly public, static and final, so this threshold is a constant
     * even without the final keyword.
     */
    public static float EV_PITCH_FILTER_THRESHOLD = 0.50f;
    public static final int EV_PITCH_CACHE_NUM = 2;
    public static final long EV_GRADE_TIME_UNIT = 70; // 70ms

    public void setDataFromBuffer(byte[] buffer, int pcmByteLength) ;

    public void setDataFromEvInfo(int pEvInfo);

    public boolean setDataFromFile(String eurPath);

    public void release();
    public void setLevel(int levelIdx);
    public void setRecordAttr(int recordSampleRate, int soundCardDelay,
                              float MicDb);

    public boolean setEurFilePath(String strEurPath);
    public int start(int startTime);
    public int stop();
    public EvCurScore getCurScore(byte[] pcmData, int length,
                                                long startTime, long lTimeLen);
    public EvReport getReport();
    public String getComment(EvReport report);
    public float filterPitch(float pitch);


}
