/*
 * Holds one page's song-type list along with its picture and topic strings; the list starts empty,
 * and size() gives the model its next paging offset.
 */
package com.cynonex.MobileKTV.PickSong.CommonSongType;

import com.cynonex.common.data.SongTypeInfo;

import java.util.ArrayList;

public class CommonSongTypeData {
    public ArrayList<SongTypeInfo> datas = null;
    public String picUrlHead = null;
    public String topicPicId = null;
    public String topicId = null;

    public CommonSongTypeData() {
        this.datas = new ArrayList<SongTypeInfo>();
    }

    public int size() {
        return this.datas.size();
    }

}
