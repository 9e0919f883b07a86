package com.cynonex.MobileKTV.intonation.utils;

/**
 * Receives volCancel progress. The stage argument takes the values 0, 1 and 2, in the order MP3 to
 * WAV, vocal cancelling, then WAV to MP3.
 */
public interface VolCancelProgressListener {
	public static final int STAGE_MP3_TO_WAV = 0; // MP3转WAV
	public static final int STAGE_CANCEL_WAV_VOL = 1; // 消除WAV声道
	public static final int STAGE_WAV_TO_MP3 = 2; // WAV转MP3
	public void onVolCancelProgress(int stage, int progress);
}
