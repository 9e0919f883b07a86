/*
 * Plain holder for one singer. Every field is a String defaulting to null, including the type and
 * the hot rate, which stay as text.
 */
package com.cynonex.common.data;

/**
 * 歌手信息类
 */
public class SingerInfo
{
    // 歌手id
    public String singerId = null;
    
    //歌手名
    public String singerName = null;
    
    //歌手的日文
    public String singerNameJP = null;
    
    //歌手类别
    public String singerType = null;
    
    //歌手热度
    public String singerHotrate = null;
    
    public String mfId = null;
    
    public String bfId = null;
}
