/*
 * Live grader that implements EvIIntonation as native methods. It is constructed with the source
 * sample rate and buffer size, which go straight to native_setup. All loading, configuration and
 * scoring then happen in the native library.
 */
package com.cynonex.MobileKTV.intonation.data.grade;

public class EvIntonationGrade implements EvIIntonation{

    /**
     * The SAMPLE_RATE and CHANNLE_NUMBER constants give a mono 8000 Hz format.
     */
    public final static int  SAMPLE_RATE = 8000;
    public final static int CHANNLE_NUMBER = 1;

    /**
     * Equals EV_GRADE_TIME_UNIT. At SAMPLE_RATE and one channel, one 70 ms slice spans 8000 × 0.07
     * = 560 samples.
     */
    public final static long DATE_LENGTH_IN_TIME = 70;

    private int mNativeEvIntonationGrade;

    // Load the native libraries and initialize the JNI side
    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("EvEvaluator");
        System.loadLibrary("EvIntonation");
        native_init();
    }


    /**
     * Java keeps no copy of either argument, and native_setup receives them unchanged.
     */
    public EvIntonationGrade(int sourceSampleRate,int bufSize)
    {
        native_setup(sourceSampleRate,bufSize);
    }

    private static final native void native_init();
    private final native void native_setup(int sourceSampleRate,int bufSize);

    public native void setDataFromBuffer(byte[] buffer,int pcmByteLength);
    public native void setDataFromEvInfo(int pEvInfo);
    public native boolean setDataFromFile(String pathName);
    public native void release();
    public native void setLevel(int levelIdx);
    public native void setRecordAttr(int recordSampleRate,
                                     int soundCardDelay, float MicDb);
    public native boolean setEurFilePath(String strEurPath);
    public native int start(int startTime);
    public native int stop();
    public native float filterPitch(float nPitch);
    public native EvCurScore getCurScore(byte[] pcmData, int length,long startTime, long lTimeLen);
    public native EvReport getReport();
    public native String getComment(EvReport report);
}
