/*
 * Groups the parameter holders for song type, singer and song list requests, the singer category
 * codes, and a record for an ordered song. The request classes are mutable bags that callers fill
 * in field by field, with numbers defaulting to 0 and strings to null. Only RequestSongParam
 * defines equality by content, through EvReflect.objectIsEqual. OrderedSongData starts every field
 * at a sentinel so that unset fields can be told apart from real data. Its copy constructor
 * duplicates every field of another instance.
 */
package com.cynonex.common.data;

import com.cynonex.EvFramework.util.EvReflect;
import com.cynonex.common.DB.EvDataConstants;

public class AppData
{

    /**
     * Singer category codes kept as strings, numbered from 1 for Chinese male singers up to 5 for
     * all singers.
     */
    public static final String TYPE_SINGER_ALL = "5";
    
    public static final String TYPE_SINGER_FOREIGN = "4";
    
    public static final String TYPE_SINGER_CHINESE_GROUP = "3";
    
    public static final String TYPE_SINGER_CHINESE_FEMALE = "2";
    
    public static final String TYPE_SINGER_CHINESE_MALE = "1";

    /**
     * 请求歌曲类型列表参数
     */
    public static class RequestSongTypeParam
    {
        /** 公司编码 */
        public String companyCode = null;

        /** 请求起始索引 */
        public int startPos = 0;

        /** 请求个数 */
        public int requestNum = 0;
    }

    /**
     * 请求歌手列表参数
     */
    public static class RequestSingerParam
    {
        /** 歌手类型Id */
        public String typeId = null;
        /** 搜索关键字 */
        public String searchKey = null;
        /** 热门程度 */
        public String hotRate = null;
        /** 保留字段 */
        public Object exObject = null;

        /** 字母索引 */
        public String letterIndex = null;

        /**
         * 歌手id
         */
        public String singerId = null;

        /**
         * Singer name, one of several alternative keys alongside singerId, singerPY and
         * letterIndex.
         */
        public String singerName = null;
        /** 歌手拼音 */
        public String singerPY = null;

        /** 请求起始索引 */
        public int startPos = 0;

        /** 请求个数 */
        public int requestNum = 0;

        /** 缓存有效期 */
        public long cacheDuration = 0;

        /**
         * Defaults to false, and cacheDuration defaults to 0, so a caller must set both to ask for
         * cached data.
         */
        public boolean enableCacheData = false;
    }

    /**
     * 请求歌曲列表参数
     */
    public static class RequestSongParam
    {
        /** 歌曲id */
        public String songId = null;

        /** 歌曲名 */
        public String songName = null;
        
        /** 歌曲拼音 **/
        public String songPY  = null;

        /** 歌手id */
        public String singerId = null;

        /** 语言 */
        public String langId = null;

        /** 类型id */
        public String typeId = null;

        /** 歌曲类型的编号 */
        public String typeCode = null;

        /** 搜索包关键字 */
        public String searchKey = null;

        /** 号段编号 */
        public String companyCode = null;

        /** 指令的 ID */
        public String cmdId = null;

        /** 榜单id */
        public String tid = null;
        
        /** 主题id **/
        public String topicId = null;
        
        /** groupId **/
        public String groupId = null;
        
        /** 比赛id **/
        public String matchId = null;

        /** 请求起始索引 */
        public int startPos = 0;

        /** 请求个数 */
        public int requestNum = 0;

        /** 缓存有效期 */
        public long cacheDuration = 0;

        public boolean enableCacheData = false;

        /**
         * Two separately built requests with the same field values compare equal, so a new request
         * can be compared with an earlier one by content rather than identity.
         */
        @Override
        public boolean equals(Object o)
        {
            return EvReflect.objectIsEqual(this, o);
        }
    }

    /**
     * Snapshot of one song in an ordered list: ids, names, company details, type codes and a
     * modification time.
     */
    public static class OrderedSongData
    {
        /**
         * -5 marks an unset value in each numeric field, as EvDataConstants.STRING_NOT_INIT does
         * for the string fields.
         */
        public int m_id = -5;

        public String m_songId = EvDataConstants.STRING_NOT_INIT;

        public String m_songName = EvDataConstants.STRING_NOT_INIT;

        public String m_singerId = EvDataConstants.STRING_NOT_INIT;

        public String m_singerName = EvDataConstants.STRING_NOT_INIT;

        public String m_companyId = EvDataConstants.STRING_NOT_INIT;

        public int m_companyType = -5;

        public int m_songType = -5;

        public long m_modifyTime = -5;

        public OrderedSongData()
        {
        }

        /**
         * Copy constructor. A null argument leaves every field at its sentinel instead of
         * throwing.
         */
        public OrderedSongData(OrderedSongData songData)
        {

            if (null != songData)
            {

                // Copies field by field. A field added to the class must also be added here, or
                // copies keep its sentinel.
                this.m_id = songData.m_id;
                this.m_songId = songData.m_songId;
                this.m_songName = songData.m_songName;
                this.m_singerId = songData.m_singerId;
                this.m_singerName = songData.m_singerName;
                this.m_companyId = songData.m_companyId;
                this.m_companyType = songData.m_companyType;
                this.m_songType = songData.m_songType;
                this.m_modifyTime = songData.m_modifyTime;
            }
        }
    }

}
