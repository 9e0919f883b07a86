/*
 * Provides static native helpers to cancel vocals from an MP3 into a WAV file with progress
 * callbacks, read an MP3's channel count, and convert lyric files. native_init runs once the four
 * libraries have been loaded.
 */
package com.cynonex.MobileKTV.intonation.utils;

public class MusicUtils {
	public static final int RESULT_SUCCESS = 0;

	static {
		System.loadLibrary("stlport_shared");
		System.loadLibrary("iconv");
		System.loadLibrary("mp3lame");
		System.loadLibrary("MusicUtils");
		native_init();
	}

	/**
	 * @param mp3FilePath
	 *            mp3文件路径
	 * @param outWavFilePath
	 *            文件产生后wave格式文件路径
	 * @param listener
	 *            进度监听
	 * @return 声道消除比例。如果返回值小于0，表明声音过于原唱
	 */
	public static final native double volCancel(String mp3FilePath, String outWavFilePath,	VolCancelProgressListener listener);

	public static final native int getMp3Channel(String mp3FilePath);

	public static final native int convertLrcToErcu(String lrcSourcePath,
			String outErcuPath);

	/**
	 * Sets a running flag inside the native code that volCancel runs in.
	 */
	public static final native void setVolCancelRunning(boolean isRunning);

	private static final native void native_init();
}
