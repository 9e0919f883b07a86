/*
 * Base type for the set-top song list operations, with their param and result holders. getInstance
 * creates a StbSongOnlineOperation the first time it is called, and setInstance can replace it.
 * The param carries the sung or unsung type, room binding code, timestamp, data type and paging
 * values. The result carries error details, paging values, a server timestamp, a download flag and
 * a list of SongInfo entries. This class sends no request itself.
 */
package com.cynonex.common.Operation.SongOperation.StbSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SongOperation.StbSong.online.StbSongOnlineOperation;
import com.cynonex.common.data.SongInfo;

import java.util.ArrayList;

public class StbSongOperation extends EvOperation {
    
    /**
     * This matches the "1" value documented for StbSongOperationParam.dataType.
     */
    public static final String STB_SONG_ONLINE_DATATYPE_MINE = "1";
    
    private static StbSongOperation mInstance = null;

    public static StbSongOperation getInstance() {
        if (mInstance == null) {
            mInstance = new StbSongOnlineOperation();
        }

        return mInstance;
    }

    /**
     * Later getInstance calls return this instance instead of creating a StbSongOnlineOperation.
     */
    public static void setInstance(StbSongOperation instance) {
        mInstance = instance;
    }

    public enum StbSongType {
        StbSongType_Unsung, // 未唱
        StbSongType_Sung, // 已唱
        /**
         * This is the default type in StbSongOperationParam until the caller picks sung or unsung.
         */
        StbSongType_None // 无
    }

    public static class StbSongOperationResult extends EvOperationResult {
        public String mCmdId = null; // 点歌指令
        public int mErrorCode = -1; // 错误码
        public String mErrorMsg = null; // 错误消息
        public int mStartPos = 0; // 起始位置
        public int mTotalNum = 0; // 总个数
        public String mTimeStamp = null; // 服务器记录时间戳
        public boolean mDownloadEnable = false; // 是否可以下载
        /**
         * The list is final, so it is filled in place rather than replaced.
         */
        public final ArrayList<SongInfo> mSongInfoList = new ArrayList<SongInfo>(); // 结果列表
        
        public static final int ERROR_CODE_SAME_TIMESTAMP = 3; // 与上次请求数据的时间戳相同
        
        /**
         * With two songs the output is "num: 2, content: <a> <b> ", with a trailing space, where a
         * and b are each SongInfo's own toString.
         */
        @Override
        public String toString() {
            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("num: ").append(mSongInfoList.size()).append(
                    ", content: ");
            for (int i = 0; i < mSongInfoList.size(); ++i) {
                sBuilder.append("<").append(mSongInfoList.get(i).toString()).append("> ");
            }
            
            return sBuilder.toString();
        }
    }

    public static class StbSongOperationParam extends EvOperationParam {
        public StbSongType type = StbSongType.StbSongType_None;
        public String roomBindCode = null;
        public String timeStamp = null;
        public String dataType = null; // 留歌数据类别, "1"：我的留歌
        public Object exMsg = null;
        public int startPos = 0;
        public int requestNum = 0;
    }
}
