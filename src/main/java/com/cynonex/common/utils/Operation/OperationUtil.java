/*
 * Null-safe equality helpers for strings and string maps, used by operation params, plus a filler
 * that copies a song query into a request map. In both equality helpers two nulls count as equal
 * and a single null as unequal.
 */
package com.cynonex.common.utils.Operation;

import com.cynonex.common.DB.AppData;

import java.util.Map;
import java.util.Set;

public class OperationUtil {
    /**
     * Maps are equal when they have the same size and every key of value1 maps to an equal
     * non-null value in value2; equal sizes make this cover value2's keys as well.
     */
    public static boolean isEqual(Map<String, String> value1, Map<String, String> value2) {
        if (value1 == null && value2 == null) {
            return true;
        }
        else if (value1 == null && value2 != null) {
            return false;
        }
        else if (value1 != null && value2 == null) {
            return false;
        }

        if (value1.size() != value2.size()) {
            return false;
        }

        Set<String> keys = value1.keySet();

        for (String key : keys) {
            String leftValue = value1.get(key);
            String rightValue = value2.get(key);

            // A null value counts as a mismatch even when both maps hold it: {a=null} against
            // {a=null} returns false.
            if (rightValue == null || !rightValue.equals(leftValue)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isEqual(String value1, String value2) {
        if (value1 == null && value2 == null) {
            return true;
        }
        else if (value1 == null && value2 != null) {
            return false;
        }
        else if (value1 != null && value2 == null) {
            return false;
        }

        // value1 is non-null here, so equals is called on it directly.
        return value1.equals(value2);
    }

    /**
     * Does nothing if either argument is null. Otherwise it writes every key, even when the field
     * is null, and startPos becomes one-based: 0 is sent as "1".
     */
    public static void setRequestSongParamMap(Map<String, String> requestMap, AppData.RequestSongParam requestSongParam) {
        if (requestMap != null && requestSongParam != null) {
            // 相关歌曲需要的参数
            requestMap.put("songid",requestSongParam.songId);

            // 条件查询需要的参数
            requestMap.put("songname", requestSongParam.songName);
            requestMap.put("songpy",requestSongParam.songPY);
            requestMap.put("songsterid", requestSongParam.singerId);
            requestMap.put("languagetypeid", requestSongParam.langId);
            requestMap.put("songtypeid", requestSongParam.typeId);
            requestMap.put("searchkey", requestSongParam.searchKey);

            // 公司码
            requestMap.put("companycode", requestSongParam.companyCode);
            //起始位置
            requestMap.put("startpos",String.valueOf(requestSongParam.startPos+1));
            //查询条数
            requestMap.put("requestnum", String.valueOf(requestSongParam.requestNum));
        }
    }
}
