/*
 * Holds a list of SongInfo entries and a total count, plus list-wide flags and ids (match,
 * isDarenbang, match id, main type, collection type, singer id) that apply to every song in it.
 * The index accessors check bounds first. Out of range they return null, or false for
 * isPKMatchSong, so callers can pass any position. getPingfenFlagOnSTB and getHistorySongType
 * combine a song's kp string with those flags to pick a numeric code.
 */
package com.cynonex.MobileKTV.PickSong;

import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.data.SongInfo;

import java.util.ArrayList;

public class CommonSongData {
    public static final int SONG_MAIN_TYPE_RANK = 1;
    public static final int SONG_MAIN_TYPE_SPECIAL_SUBJECT = 2;
    public ArrayList<SongInfo> datas = null; // 歌曲数据
    /**
     * Compared with size() in isFinished. The list counts as complete once the loaded count
     * reaches this value.
     */
    public int total = 0; // 歌曲总数
    public boolean isGradedSongExist = false;

    private boolean isMatchSong = false;
    private boolean isDarenbang = false;
    private String matchId = null;
    /**
     * Defaults to 0, which matches neither SONG_MAIN_TYPE constant until setMainType is called.
     */
    private int songMainType = 0;
    private String collectionTypeId = null;
    private String requestSingerId = null;

    public boolean isPKMatchSong = false;
    public String pkMatchUrlHead = null;

    public CommonSongData() {
        datas = new ArrayList<>();
    }

    /**
     * True when the loaded entries reach total, e.g. 20 loaded of a total of 50 gives false. With
     * total left at 0, it is true even for an empty list.
     */
    public boolean isFinished() {
        // 判断是否结束
        if (this.size() >= total) {
            return true;
        }

        return false;
    }

    public void setMatchSongEnable(boolean en) {
        isMatchSong = en;
    }

    public boolean isMatchSong() {
        return isMatchSong;
    }

    public void setDarenbangEnable(boolean en) {
        isDarenbang = en;
    }

    public boolean isDarenbang() {
        return isDarenbang;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getMatchId() {
        return this.matchId;
    }

    public void setMainType(int type) {
        this.songMainType = type;
    }

    public int getMainType() {
        return this.songMainType;
    }

    public void setCollectTypeId(String collectTypeId) {
        this.collectionTypeId = collectTypeId;
    }

    public String getCollectTypeId() {
        return this.collectionTypeId;
    }

    public void setRequestSingerId(String requestSingerId) {
        this.requestSingerId = requestSingerId;
    }

    public String getRequestSingerId() {
        return this.requestSingerId;
    }

    public String getSongId(int index) {
        if (index < 0 || index >= datas.size()) {
            return null;
        }

        return datas.get(index).songId;
    }

    public String getSongName(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }

        return datas.get(index).songName;
    }

    public String getSingerId(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }

        return datas.get(index).singerId;
    }

    public String getSingerName(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }

        return datas.get(index).singerName;
    }

    public String getPKText(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }

        return datas.get(index).pkText;
    }

    public boolean isExist(int index) {
        // An index outside datas returns true here.
        if (index < 0 || index >= size()) {
            return true;
        }

        return datas.get(index).isExist;
    }

    public int size() {
        return datas.size();
    }

    public boolean isPingfenSong(int index) {
        // An out of range index gives a null kp, which is passed to DCMsgConst.isGradedOnDc
        // unchanged.
        String kpstr = getKP(index);
        return DCMsgConst.isGradedOnDc(kpstr);
    }

    public boolean isPKMatchSong(int index) {
        if (index < 0 || index >= size()) {
            return false;
        }

        return datas.get(index).isPKMatchSong;
    }

    public String getKP(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }

        return datas.get(index).kp;
    }

    public String getPingfenFlagOnSTB(int index) {
        String flag = "0"; // 普通歌曲

        String kpstr = getKP(index);

        // Checks run in order and the first match wins. A kp of "13" or "14" is returned as is.
        // Otherwise the list-wide isDarenbang flag, then isMatchSong, are checked before the
        // per-song graded check. E.g. kp "5" with only the match flag set gives "11", even for a
        // graded song.
        if ("13".equals(kpstr)) {
            flag = "13";
        } else if ("14".equals(kpstr)) {
            flag = "14";
        } else {
            if (isDarenbang() == true) {
                flag = "10"; // 达人榜歌曲
            } else if (isMatchSong() == true) {
                flag = "11"; // 比赛歌曲
            } else if (isPingfenSong(index) == true) {
                flag = "8"; // 普通评分歌曲
            } else {
                flag = "0";
            }
        }

        return flag;
    }

    public int getHistorySongType(int index) {
        return getHistorySongType(index, false);
    }

    public int getHistorySongType(int index, boolean isNormalEnable) {
        int type = 0; // 普通

        // Uses the same precedence as getPingfenFlagOnSTB for kp "13" (giving 2) and "14" (giving
        // 3). isNormalEnable forces 0 before the graded check, so a graded song gives 1 only when
        // isNormalEnable is false.
        if ("13".equals(getKP(index))) {
            type = 2;
        } else if ("14".equals(getKP(index))) {
            type = 3;
        } else if (isNormalEnable) {
            type = 0; // 不计入评分，填0
        } else if (isPingfenSong(index)) {
            type = 1; // 评分
        } else {
            type = 0;
        }

        return type;
    }

    public static class SongData {
        public String songId = null;
        public String songName = null;
        public String singerId = null;
        public String singerName = null;
        public String kp = null;
    }
}
