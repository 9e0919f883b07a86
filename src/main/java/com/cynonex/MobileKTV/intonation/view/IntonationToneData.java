/*
 * Holds the display data for one tone: its level, its virtual offset and length, its index, and
 * whether it is the last word.
 */
package com.cynonex.MobileKTV.intonation.view;

/**
 * 音阶
 */
public class IntonationToneData {
	public static enum ToneFlag {
		None,
		LastWord;
	}
	
	public int level = 0;
	public long virtualOffset = 0;
	public long virtualLength = 0;
	public int index = 0;
	public ToneFlag flag = ToneFlag.None;
}
