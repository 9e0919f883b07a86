/*
 * Replay-side implementation of EvIIntonation in which every interface method is native and the
 * constructor only calls native_setup. Its one Java method adds a time-only form of getCurScore.
 * That form lets callers ask for the score at a given point without supplying PCM data. The
 * libraries are loaded in the same order as in EvIntonationGrade, and native_init is called once
 * per class load.
 */
package com.cynonex.MobileKTV.intonation.data.grade;

public class EvIntonationReplay implements EvIIntonation {
    private int mNativeEvIntonationReplay;

    // Load the native libraries and initialize the JNI side
    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("EvEvaluator");
        System.loadLibrary("EvIntonation");
        native_init();
    }

    private static final native void native_init();

    private final native void native_setup();

    public EvIntonationReplay() {
        native_setup();
    }

    @Override
    public native void setDataFromBuffer(byte[] buffer, int pcmByteLength);
    @Override
    public native void setDataFromEvInfo(int pEvInfo);
    @Override
    public native boolean setDataFromFile(String eurPath);
    @Override
    public native void release();
    @Override
    public native void setLevel(int levelIdx);
    @Override
    public native void setRecordAttr(int recordSampleRate, int soundCardDelay,
                                     float MicDb);
    @Override
    public native boolean setEurFilePath(String strEurPath);
    @Override
    public native int start(int startTime);
    @Override
    public native int stop();

    @Override
    public native EvCurScore getCurScore(byte[] pcmData, int length,
                                         long startTime, long lTimeLen);
    @Override
    public native EvReport getReport();
    @Override
    public native String getComment(EvReport report);
    @Override
    public native float filterPitch(float pitch);

    /**
     * Passes a null buffer, zero length and zero duration, so pcmTimeOn is the only input that
     * reaches the native getCurScore.
     */
    public EvCurScore getCurScore(long pcmTimeOn) {
        return getCurScore(null, 0, pcmTimeOn, 0);
    }
}
