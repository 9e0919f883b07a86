/*
 * Holds the data shared by the model, view and page. It keeps the singer categories as maps read
 * by "name" and "id" keys, the hot-singer list, the picture URL prefix and a total count. Helper
 * methods arrange categories into sections of three.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerType;

import com.cynonex.common.data.SingerInfo;

import java.util.ArrayList;
import java.util.Map;

/** 显示歌手分类的数据类 */
public class SingerTypeData {
    /**
     * 歌手分类
     */
    public ArrayList<Map<String, String>> mData = null;

    /**
     * 热门歌手
     */
    public ArrayList<SingerInfo> singerInfos = null;

    /**
     * 热门歌手图片的头URL
     */
    public String picUrlHead = null;

    /**
     * 热门歌手的总数
     */
    public int total = 0;

    public SingerTypeData() {
        mData = new ArrayList<Map<String, String>>();
        singerInfos = new ArrayList<SingerInfo>();
    }

    public int getDataCount() {
        return mData == null ? 0 : mData.size();
    }

    public int getSingerCount() {
        // Relies on singerInfos staying non-null, as the constructor sets it.
        return singerInfos.size();
    }

    public int getSection() {
        int len = getDataCount();
        // Rounds up: seven categories give 7/3 + 1 = 3 sections.
        return len % 3 != 0 ? len / 3 + 1 : len / 3;
    }

    public int getRow(int section) {
        int size = getDataCount();
        int cellSize = (section + 1) * 3;
        // Full sections hold three entries, and the last holds the remainder. With seven entries,
        // section 0 gives 7 > 3, so 3. Section 2 gives 7 > 9 false, so 7 - 6 = 1.
        return size > cellSize ? 3 : size - section * 3;
    }

    public int getIndex(int section, int row) {
        return section * 3 + row;
    }

    public Map<String, String> getMap(int index) {
        // An out-of-range index yields null, so getTypeName and getTypeID also return null.
        return index >= 0 && index < mData.size() ? mData.get(index) : null;
    }

    public String getTypeName(int index) {
        Map<String, String> map = getMap(index);
        return map == null ? null : map.get("name");
    }

    public String getTypeID(int index) {
        Map<String, String> map = getMap(index);
        return map == null ? null : map.get("id");
    }
}
