package com.cynonex.MobileKTV.intonation.data.grade;

/**
 * Holds one pitch segment with its time span, pitch value, index, lyric flag and lyric index.
 */
public class EvPitchData {
    public long startTime;
    public long endTime;
    public float pitch;
    public int pitchIndex;
    public int lyricDataFlag;
    public int  lyricIndex;
}
