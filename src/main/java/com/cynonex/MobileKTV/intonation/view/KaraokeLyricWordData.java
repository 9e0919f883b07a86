/*
 * Plain data for one lyric word: text, virtual start and length, index, and a last-word flag.
 */
package com.cynonex.MobileKTV.intonation.view;

public class KaraokeLyricWordData
{
    public static enum WordFlag
    {
        None,
        LastWord,
    };
    public String lyric = null;
    public long virtualOffset = 0;
    public long virtualLength = 0;
    public int index = 0;
    public WordFlag flag = WordFlag.None;
}
