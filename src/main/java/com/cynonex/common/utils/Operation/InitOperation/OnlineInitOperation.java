/*
 * Switches the shared box song, box song control, common song, song type, singer, interaction and
 * search operations to their online or network implementations, replacing the set-top box ones
 * that MSTBOperationManager installs. initOnlineOperation makes all seven setInstance calls
 * synchronously, then reports to the listener; finiOnlineOperation simply reruns it without a
 * listener.
 */
package com.cynonex.common.utils.Operation.InitOperation;

import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation_KME;
import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperation;
import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperationByNet;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOnlineDB.SingerOnlineOperation;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.online.CommonSongOnlineOperation;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.online.StbSongOnlineOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.Online.StbSongOptOnlineOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOnLine.SongTypeOnlineOperation;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOperation;

public class OnlineInitOperation {
    public interface OnInitOnlineResultListener {
        public void onInitResult(boolean success);
    }

    /**
     * Has no failure path: it always reports true, on the calling thread, after every setInstance
     * call has run.
     */
    public static void initOnlineOperation(OnInitOnlineResultListener listener) {
        StbSongOperation.setInstance(new StbSongOnlineOperation());

        StbSongOptOperation.setInstance(new StbSongOptOnlineOperation());

        CommonSongOperation.setInstance(new CommonSongOnlineOperation());

        SongTypeOperation.setInstance(new SongTypeOnlineOperation());

        SingerOperation.setInstance(new SingerOnlineOperation());

        InteractionOperation.setInstance(new InteractionOperation_KME());

        SongSearchOperation.setInstance(new SongSearchOperationByNet());

        // A null listener is allowed and just skips the report.
        if (listener != null) {
            listener.onInitResult(true);
        }
    }

    public static void finiOnlineOperation() {
        // 恢复为kme方式
        initOnlineOperation(null);
    }
}
