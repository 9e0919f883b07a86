/*
 * Groups plain data holders for the song catalog: singer type codes, records for songs, singers
 * and song categories, and request parameters for category, singer and song queries. Every field
 * is public and mutable, defaulting to null, -1 or 0, so callers fill in only what they need.
 */
package com.cynonex.common.DB;

public class AppData
{
    /**
     * Type codes are strings, so they must be compared as text, e.g. "5" with equals.
     */
    public static final String TYPE_SINGER_CHINESE_MALE = "1"; // 大陆男歌手
    public static final String TYPE_SINGER_CHINESE_FEMALE = "2"; // 港台女歌手
    public static final String TYPE_SINGER_CHINESE_GROUP = "3"; // 港台组合
    public static final String TYPE_SINGER_FOREIGN = "4";
    public static final String TYPE_SINGER_ALL = "5";
    
    /**
     * 获取歌曲信息
     */
    public static class SongInfo
    {
        public String songId = null;
        public String songName = null;
        public String songJP = null;
        /**
         * Up to four singer IDs fit in one song record; -1 remains in any slot that was not
         * filled.
         */
        public int singerId0 = -1;
        public int singerId1 = -1;
        public int singerId2 = -1;
        public int singerId3 = -1;
        public String singerName = null;
        public int hotrate = -1;
        public int pftype = -1;
        
        /**
         * The text covers only songId, songName and songJP, leaving out the singer and rating
         * fields.
         */
        public String toString()
        {
            return "songId: " + songId + ", songName: " + songName + ", songJP: " + songJP;
        }
    }

    /**
     * 获取歌手信息
     */
    public static class SingerInfo
    {
        /**
         * 歌手ID
         */
        public String singerId = null;

        /**
         * 歌手名称
         */
        public String singerName = null;
        
        public String singerNameJP = null;
        
        /**
         * 歌手类型，参见数据部提供的歌手接口文档
         */
        public String singerType = null;
        
        /**
         * 歌手热度，参见数据部提供的歌手接口文档
         */
        public String singerHotrate = null;
        
    }

    /**
     * 点歌分类信息，
     */
    public static class SongTypeInfo
    {
        public String typeId = null; // 点歌分类ID
        public String typeName = null; // 分类名称
        public String searchFlag = null; // 搜索标志
        public String pfFlag = null; // 平台标志
    }
    
    public static class RequestSongTypeParam
    {
        public String companyCode = null;
        public int startPos = 0;     // 起始位置
        public int requestNum = 0;   // 请求个数
    }
    
    /**
     * Singer query filters; any string field left unset stays null.
     */
    public static class RequestSingerParam
    {
        public String typeId = null;
        public String searchKey = null;
        public String hotRate = null;
        public int startPos = 0;
        public int requestNum = 0;
    }

    /**
     * Song query filters; each field defaults to null or 0, so callers set only the criteria they
     * need, along with the paging range.
     */
    public static class RequestSongParam
    {
        public String songId = null;
        public String songName = null;
        public String songPY = null;
        public String singerId = null;
        public String langId = null;
        public String typeId = null;
        public String typeCode = null;
        public String searchKey = null;
        public String companyCode = null;
        public String cmdId = null;
        public int startPos = 0;     // 起始位置
        public int requestNum = 0;   // 请求个数
    }
}
