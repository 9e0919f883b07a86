/*
 * Reads a song list and its total count from the local offline database and reports them as a
 * successful operation result. onStart hands the request to an AsyncTask: the database queries run
 * in doInBackground, and the result is built and delivered through notifyFinish in onPostExecute,
 * which Android runs on the main thread. No network is used.
 */
package com.cynonex.common.utils.Operation.SongOperation.CommonSong.offline;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperationParam;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperationResult;

import java.util.List;
import java.util.Map;

/**
 * 通用歌曲列表操作类（离线，读取本地数据库）
 * **/
public class CommonSongOfflineOperation extends CommonSongOperation {
    private final static String TAG = CommonSongOfflineOperation.class.getSimpleName();

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);

        CommonSongOperationParam appParam = (CommonSongOperationParam) param;

        // The original operation param is carried through so the result can be delivered to the
        // same operation once the background work ends.
        getDataFromDB(param, appParam.mRequestParam);
    }

    /**
     * 异步从本地数据库读取数据
     *
     * @param param
     * @param requestParams
     */
    private void getDataFromDB(final EvOperationParam param, final AppData.RequestSongParam requestParams) {

        new AsyncTask<Object, Object, Object>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask orders these, so no
            // extra locking is used for the two fields.
            List<Map<String, String>> list = null;
            int totalNum = 0;

            @Override
            protected Object doInBackground(Object... params) {
                OfflineDBManager offlineInstance = OfflineDBManager.getInstance();
                // With no manager instance, list stays null and totalNum stays 0, and a result is
                // still posted below.
                if (offlineInstance == null) {
                    EvLog.w(TAG, "OfflineDBManager init fail, instance is null!!!");
                } else {
                    list = offlineInstance.getSongInfosMapList(requestParams);
                    // The count comes from a separate query with the same request parameters as
                    // the list query.
                    totalNum = offlineInstance.getSongInfosCount(requestParams);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                CommonSongOperationResult res = (CommonSongOperationResult) onCreateResult();
                // Error code 0 and Success are set on every path, including when the manager was
                // null.
                res.mErrorCode = 0;
                res.mErrorMsg = "";
                // The total is reported only when a list was read; for example, a null list gives
                // 0 whatever totalNum holds.
                res.mTotalNum = list != null ? totalNum : 0;
                res.mResultList = list;
                res.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                notifyFinish(param, res);
                super.onPostExecute(result);
            }
        }.execute();

    }
}
