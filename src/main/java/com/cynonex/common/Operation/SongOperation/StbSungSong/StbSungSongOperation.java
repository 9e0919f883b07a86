/*
 * Defines the request and result types for the list of sung songs, and holds a replaceable shared
 * instance of the operation. getInstance creates the online implementation whenever no instance is
 * set.
 */
package com.cynonex.common.Operation.SongOperation.StbSungSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SongOperation.StbSungSong.online.StbSungSongOnlineOperation;
import com.cynonex.common.data.SongInfo;

import java.util.ArrayList;

public class StbSungSongOperation extends EvOperation {

    /**
     * Shared by all callers. setInstance replaces it, and getInstance creates one only while it is
     * null.
     */
    private static StbSungSongOperation mInstance = null;

    /**
     * 返回操作句柄，未设置时创建在线版实现。
     *
     * @return 操作句柄对象
     */
    public static StbSungSongOperation getInstance() {
        if (null == mInstance) {
            mInstance = new StbSungSongOnlineOperation();
        }

        return mInstance;
    }

    /**
     * 设置操作句柄对象。
     *
     * @param instance 操作句柄对象
     */
    public static void setInstance(StbSungSongOperation instance) {
        // Passing null makes the next getInstance call create a fresh online implementation.
        mInstance = instance;
    }

    public static class StbSungSongOperationParam extends EvOperation.EvOperationParam {
        public String roomBindCode = null; // 绑定码
        public String timeStamp = null; // 上次请求的结果时间戳
        public int startPos = 0;
        public int requestNum = 0;
    }

    public static class StbSungSongOperationResult extends EvOperationResult {
        public String mCmdId = null;
        /**
         * Stays -1 until a reply's code is copied in.
         */
        public int mErrorCode = -1;
        public String mErrorMsg = null;
        public int mStartPos = 0;
        public int mTotalNum = 0;
        public String mTimeStamp = null;
        public boolean mDownloadEnable = false; // 是否可下载标志位

        /**
         * Final, so the list object itself is never replaced; results are only added to it.
         */
        public final ArrayList<SongInfo> mSongInfoList = new ArrayList<SongInfo>();

        @Override
        public String toString() {
            StringBuilder sBuilder = new StringBuilder();

            // Example: two songs give "num: 2, content: <a> <b> ", where a and b are each song's
            // own toString output.
            sBuilder.append("num: ").append(mSongInfoList.size()).append(", content: ");
            for (int i = 0; i < mSongInfoList.size(); i++) {
                sBuilder.append("<").append(mSongInfoList.get(i).toString()).append("> ");
            }

            return sBuilder.toString();
        }

    }

}
