/*
 * Holds the Chinese message texts shown to users for network results, empty lists, login and
 * bind-code errors, as string constants.
 */
package com.cynonex.common.data;

/**
 * Several names share the same text, for example the song, pre-selected and set-top-box lists all
 * read "暂无歌曲", so a message cannot be mapped back to one constant by its text.
 */
public class ErrorMsg {
    /** 网络发送成功 **/
    public static final String EM_NETWORK_SEND_SUCC = "网络发送成功";
    /** 网络通信失败 **/
    public static final String EM_NETWORK_FAILED = "网络通信出错";
    /** 暂无任何通知. **/
    public static final String EM_NOTIFICATION_NONE = "暂无任何通知.";
    /** 暂无会员卡. **/
    public static final String EM_CARD_NONE = "暂无会员卡.";
    /**
     * 暂无任何数据 **/
    public static final String EM_RESULT_NONE = "暂无数据";
    /**
     * 此类歌星数据为空 **/
    public static final String EM_RESULT_NONE_SINGER = "没有此类歌星数据哦！";
    /**
     * 此类歌曲数据为空 **/
    public static final String EM_RESULT_NONE_SONG = "暂无歌曲";
    /** 达人榜数据为空 **/
    public static final String EM_RESULT_NONE_TALENT = "暂无达人榜数据";
    /** 已预选数据为空 **/
    public static final String EM_RESULT_NONE_PRE_SELECTED = "暂无歌曲";
    /** 歌曲搜索数据为空 **/
    public static final String EM_RESULT_NONE_SONG_SEARCH = "抱歉，没有您找的歌曲哦！";
    /** 歌手搜索数据为空 **/
    public static final String EM_RESULT_NONE_SINGER_SEARCH = "抱歉，没有您找的歌星哦！";
    /** 机顶盒已点数据为空 **/
    public static final String EM_RESULT_NONE_STB_SELECTED = "暂无歌曲";
    /** 收藏歌曲数据为空 **/
    public static final String EM_RESULT_NONE_SONG_COLLECT = "您还没有收藏歌曲哦！";
    /** 暂无录音. **/
    public static final String EM_RESULT_NONE_RECORD = "暂无录音";
    /** 暂无最近点歌记录. **/
    public static final String EM_ORDERED_HISTORY_NONE = "暂无最近点歌记录.";
    /** 抱歉，您还没有登录！ */
    public static final String EM_NO_LOGIN = "抱歉，您还没有登录！";

    /** 搜索结果为空 **/
    public static final String EM_SEARCH_RESULT_NONE = "抱歉，没有相应搜索结果！";

    /** 网络通信超时 **/
    public static final String EM_NETWORK_TIMEOUT = "网络通信超时";

    /**
     * Means "error while loading"; its name differs from EM_NETWORK_FAILED by only two letters, so
     * check which text is meant.
     */
    public static final String EM_NETWORK_FAIL = "加载时出错";
    
    /** 绑定码错误 */
    public static final String EM_ERROR_BIND_CODE = "绑定码错误！";
    /** 暂无KTV商家 **/
    public static final String EM_COMPANY_NONE = "暂无KTV商家";
}
