/*
 * Loads song type records from the local offline database and delivers them through the same
 * result type the online variant uses. onStart casts the parameter and starts an AsyncTask. The
 * query runs in doInBackground, and the result is built and passed to notifyFinish in
 * onPostExecute, so callers are notified later and not from inside onStart. Offline results always
 * report Success with error code 0.
 */
package com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOffLine;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOperation;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOperationParam;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOperationResult;

import java.util.List;
import java.util.Map;

/**
 * 离线查询歌曲类型的接口类
 * 
 */
public class SongTypeOfflineOperation extends SongTypeOperation
{

    /**
     * Log entries are tagged with the base class's simple name, so they share a tag with the other
     * song type operations.
     */
    private static final String TAG = SongTypeOperation.class.getSimpleName();

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer,
            boolean bIsDuplicateOperation)
    {
        super.onStart(param, observer, bIsDuplicateOperation);

        SongTypeOperationParam appParam = (SongTypeOperationParam) param;

        // Only mRequestParam is used here; the parameter's mIsSync and mExMsg have no effect on
        // the offline path.
        getDataFromDB(param, appParam.mRequestParam);

    }

    private void getDataFromDB(final EvOperationParam param,
            final AppData.RequestSongTypeParam requestParams)
    {
        new AsyncTask<Object, Object, Object>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute
            // after the background step completes, so the read sees the query's list.
            List<Map<String, String>> list = null;

            @Override
            protected Object doInBackground(Object... params)
            {
                // 离线查询类型
                OfflineDBManager offlineInstance = OfflineDBManager.getInstance();
                // A missing database instance is only logged: list stays null, and onPostExecute
                // still reports Success with a total of 0 and a null result list.
                if (offlineInstance == null)
                {
                    EvLog.w(TAG, "OfflineDBManager init fail, instance is null!!!");
                }
                else
                {
                    list = offlineInstance.getSongTypeInfos(requestParams);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result)
            {
                // 生成离线结果对象
                SongTypeOperationResult res = (SongTypeOperationResult) onCreateResult();
                res.mErrorCode = 0;
                res.mErrorMsg = "";
                res.mTotalNum = (list == null ? 0 : list.size());
                res.mResultList = list;
                EvLog.i(TAG, "list:" + (list != null ? list.size() : 0));
                res.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                notifyFinish(param, res);
                super.onPostExecute(result);
            }

        }.execute();

    }
}
