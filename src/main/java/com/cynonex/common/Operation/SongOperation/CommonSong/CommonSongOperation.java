/*
 * Keeps one shared song-list operation: getInstance builds the online subclass on its first call,
 * and setInstance swaps in any other subclass.
 */
package com.cynonex.common.Operation.SongOperation.CommonSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SongOperation.CommonSong.online.CommonSongOnlineOperation;

/**
 * <p/>
 * 通用歌曲列表查询，操作类
 * <p/>
 */
public class CommonSongOperation extends EvOperation{
    public static final boolean ENABLE_PK_MATCH = true;
    private static CommonSongOperation mInstance = null;

    public static CommonSongOperation getInstance()
    {
        // Lazy creation without locking; after setInstance(null), the next call builds a new
        // online instance.
        if (null == mInstance)
        {
            mInstance = new CommonSongOnlineOperation();
        }

        return mInstance;
    }

    public static void setInstance(CommonSongOperation operation)
    {
        mInstance = operation;
    }
}
