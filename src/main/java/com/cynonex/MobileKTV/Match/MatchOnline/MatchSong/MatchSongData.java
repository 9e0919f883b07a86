/*
 * Holds the match ID and the current search text next to the song list inherited from
 * CommonSongData. The page sets the ID, the view writes the search text, and the model reads both
 * when building each request.
 */
package com.cynonex.MobileKTV.Match.MatchOnline.MatchSong;

import com.cynonex.MobileKTV.PickSong.CommonSongData;

/**
 * 比赛曲库数据保存类
 */
public class MatchSongData extends CommonSongData {
    private String matchId = null; // 比赛ID
    private String searchKey = null; // 输入框内容

    /**
     * 设置比赛ID
     */
    @Override
    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    /**
     * 获取比赛ID
     */
    @Override
    public String getMatchId() {
        return this.matchId;
    }

    /**
     * 设置要搜索的内容
     */
    public void setSearchKey(String key) {
        this.searchKey = key;
    }

    /**
     * 读取要搜索的内容
     */
    public String getSearchKey() {
        return this.searchKey;
    }
}
