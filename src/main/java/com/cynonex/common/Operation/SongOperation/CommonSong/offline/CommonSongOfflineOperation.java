/*
 * Answers song-list queries from the offline database rather than the network. onStart casts the
 * param to CommonSongOperationParam and passes its request fields to getDataFromDB. That method
 * reads the database in a background task, then builds a result in onPostExecute and reports it
 * through notifyFinish. The list and count pass between the two task phases in the task's own
 * fields.
 */
package com.cynonex.common.Operation.SongOperation.CommonSong.offline;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationParam;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationResult;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.os.AsyncTaskCompat;

import java.util.ArrayList;

/**
 * <p/>
 * 通用歌曲列表查询，离线操作类
 * <p/>
 */
public class CommonSongOfflineOperation extends CommonSongOperation {
    private static final String TAG = CommonSongOfflineOperation.class.getSimpleName();

    @Override
    protected void onStart(EvOperation.EvOperationData operationData) {
        super.onStart(operationData);

        // The cast assumes callers pass a CommonSongOperationParam; any other param type throws
        // ClassCastException here.
        CommonSongOperationParam appParam = (CommonSongOperationParam) operationData.param;
        getDataFromDB(appParam, appParam.mRequestParam);
    }


    /**
     * <p>从离线数据库获取数据<p/>
     *
     * @param param 操作参数
     * @param requestParams 歌曲请求参数
     */
    private void getDataFromDB(final EvOperation.EvOperationParam param, AppData.RequestSongParam requestParams) {
        AsyncTaskCompat<Object, Object, Object> task = new AsyncTaskCompat<Object, Object, Object>() {
            // Stays null if the database manager is missing, which onPostExecute reports as zero
            // songs.
            ArrayList<SongInfo> list = null;
            int totalNum = 0;
            @Override
            protected Object doInBackground(Object... params) {
                OfflineDBManager offlineInstance = OfflineDBManager.getInstance();
                if (null == offlineInstance) {
                    EvLog.w(TAG, "OfflineDBManager init fail, instance is null!!!");
                } else {
                    list = new ArrayList<SongInfo>();
                    // The returned count, not list.size(), becomes mTotalNum.
                    totalNum = offlineInstance.getSongInfos(requestParams, list);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                CommonSongOperationResult res = (CommonSongOperationResult) createResult();
                res.mErrorCode = 0;
                res.mErrorMsg = "";
                // If the database manager is missing, the result is still Success, with a null
                // mSongInfos and mTotalNum forced to 0.
                res.mTotalNum = list != null ? totalNum : 0;
                res.mSongInfos = list;
                res.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                notifyFinish(param, res);
                super.onPostExecute(result);
            }
        };

        task.executeParallely();
    }

}
