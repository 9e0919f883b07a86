/*
 * Holds a ranking list's type id and type code on top of the common song data, so the rank model
 * can send both with each song request.
 */
package com.cynonex.MobileKTV.PickSong.Rank.RankSong;

import com.cynonex.MobileKTV.PickSong.CommonSongData;

public class RankSongData extends CommonSongData {
    private String typeId = null;
    private String typeCode = null;

    public void setTypeId(String id) {
        typeId = id;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeCode(String code) {
        typeCode = code;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
