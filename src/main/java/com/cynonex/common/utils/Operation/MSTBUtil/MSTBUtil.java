/*
 * Reads the selected-song serial numbers from the selected-song content provider in cursor order,
 * and finds where a given id sits in that list. Each lookup queries the provider again, so results
 * always reflect the table at call time.
 */
package com.cynonex.common.utils.Operation.MSTBUtil;

import android.content.ContentResolver;
import android.database.Cursor;

import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.common.mstb.net.protocol.SelectedSongTable;

import java.util.ArrayList;
import java.util.List;

/**
 * MSTB工具类
 */
public class MSTBUtil {

    /**
     * 获取MSTB中的已选歌曲id列表（有序）
     *
     * @return 已选歌曲id列表
     */
    public static List<Integer> getSelectedSongIdList() {

        List<Integer> ret = new ArrayList<>();

        ContentResolver cr = EvResourceManager.getContext().getContentResolver();
        Cursor cursor = cr.query(SelectedSongTable.CONTENT_URI, new String[]{"songSerialNum"}, null, null, null);
        if (cursor != null) {
            // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 0 is songSerialNum, the only column in the projection.
                ret.add(cursor.getInt(0));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return ret;
    }

    /**
     * 查找指定songId在已选歌曲id列表中的index
     *
     * @param songId songId
     * @return 失败返回-1
     */
    public static int findSelectedSongIndex(int songId) {

        int ret = -1;

        List<Integer> list = getSelectedSongIdList();
        for (int i = 0; i < list.size(); i++) {
            // Compares after unboxing and stops at the first match, so a duplicate id reports its
            // earliest index.
            if (songId == list.get(i)) {
                ret = i;
                break;
            }
        }

        return ret;
    }

}
