/*
 * Collects helpers shared by the operations: null-aware equality for string maps and strings,
 * copying a song request into protocol field names, and choosing which implementation each
 * operation singleton uses. initOperation installs one implementation per operation through the
 * setInstance methods. One group of four depends on online support and another group of three
 * depends on the platform. Each call replaces whatever instances were set before.
 */
package com.cynonex.common.Operation;

import com.cynonex.common.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation_KME;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation_MSTB;
import com.cynonex.common.Operation.SearchOperation.SongSearchOperation;
import com.cynonex.common.Operation.SearchOperation.SongSearchOperationByNet;
import com.cynonex.common.Operation.SearchOperation.SongSearchOperationFromDB;
import com.cynonex.common.Operation.SingerOperation.SingerOfflineDB.SingerOfflineOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOnlineDB.SingerOnlineOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.Operation.SongOperation.CommonSong.offline.CommonSongOfflineOperation;
import com.cynonex.common.Operation.SongOperation.CommonSong.online.CommonSongOnlineOperation;
import com.cynonex.common.Operation.SongOperation.StbSong.MSTB.StbSongOperation_MSTB;
import com.cynonex.common.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.Operation.SongOperation.StbSong.online.StbSongOnlineOperation;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.MSTB.StbSongOptOperation_MSTB;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.Online.StbSongOptOnlineOperation;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOffLine.SongTypeOfflineOperation;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOnLine.SongTypeOnlineOperation;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperation;
import com.cynonex.common.data.AppData;
import com.cynonex.common.utils.EvStringUtil;

import java.util.Map;

public class OperationUtil {
    /**
     * Two null maps are equal and one null map is unequal; e.g. {a=1} and {a=1} are equal, but
     * {a=null} and {a=null} are not, because a null value in map2 fails the check.
     */
    public static boolean isEqual(Map<String, String> map1, Map<String, String> map2) {
        boolean result = true;

        if (map1 == null && map2 == null) {
            // 两个都为null
            result = true;
        } else if (map1 == null && map2 != null || map1 != null && map2 == null) {
            // 一个不为null 一个为null
            result = false;
        } else {
            // 两个都不为null
            int size1 = map1.size();
            int size2 = map2.size();
            // Equal sizes plus every map1 key having a non-null value in map2 means both key sets
            // are identical, so one pass over map1 is enough.
            if (size1 != size2) {
                // 大小不相等 肯定不一样
                result = false;
            } else {
                // 大小一样 需要继续比较

                for (String key : map1.keySet()) {
                    String value1 = map1.get(key);
                    String value2 = map2.get(key);
                    // If value1 is null while value2 is not, equals returns false, so a null value
                    // never matches.
                    if (value2 == null || (!value2.equals(value1))) {
                        // 不一样
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isEqual(String str1, String str2) {
        // Uses the same comparison that DaRenOperationParam applies to city ids.
        return EvStringUtil.isEqual(str1, str2, true);
    }

    public static void setRequestSongParamMap(Map<String, String> songParamMap,
            AppData.RequestSongParam requestSongParam) {
        // Does nothing if either argument is null; fields are copied as they are, including nulls,
        // and a startPos of 0 is sent as "1".
        if (songParamMap != null && requestSongParam != null) {
            songParamMap.put("songid", requestSongParam.songId);
            songParamMap.put("songname", requestSongParam.songName);
            songParamMap.put("songpy", requestSongParam.songPY);
            songParamMap.put("songsterid", requestSongParam.singerId);
            songParamMap.put("languagetypeid", requestSongParam.langId);
            songParamMap.put("songtypeid", requestSongParam.typeId);
            songParamMap.put("searchkey", requestSongParam.searchKey);
            songParamMap.put("companycode", requestSongParam.companyCode);

            /*
             * 服务器的 startpos 是从1开始的
             */
            songParamMap.put("startpos", String.valueOf(requestSongParam.startPos + 1));
            songParamMap.put("requestnum", String.valueOf(requestSongParam.requestNum));
        }
    }

    public static void initOperation(boolean isSupportOnline, boolean isKMEPlatform) {
        // Without online support, the offline variants of search, singer, common-song and
        // song-type operations are installed; otherwise the network variants of the same four are
        // installed.
        if (!isSupportOnline) {
            // 不支持在线
            SongSearchOperation.setInstance(new SongSearchOperationFromDB());
            SingerOperation.setInstance(new SingerOfflineOperation());
            CommonSongOperation.setInstance(new CommonSongOfflineOperation());
            SongTypeOperation.setInstance(new SongTypeOfflineOperation());
        } else {
            CommonSongOperation.setInstance(new CommonSongOnlineOperation());
            SongTypeOperation.setInstance(new SongTypeOnlineOperation());
            SingerOperation.setInstance(new SingerOnlineOperation());
            SongSearchOperation.setInstance(new SongSearchOperationByNet());
        }

        // This choice does not depend on online support, so on KME the online StbSong and
        // StbSongOpt implementations are installed even when isSupportOnline is false.
        if (isKMEPlatform) {
            InteractionOperation.setInstance(new InteractionOperation_KME());
            StbSongOperation.setInstance(new StbSongOnlineOperation());
            StbSongOptOperation.setInstance(new StbSongOptOnlineOperation());
        } else {
            StbSongOperation.setInstance(new StbSongOperation_MSTB());
            StbSongOptOperation.setInstance(new StbSongOptOperation_MSTB());
            InteractionOperation.setInstance(new InteractionOperation_MSTB());
        }
    }
}
