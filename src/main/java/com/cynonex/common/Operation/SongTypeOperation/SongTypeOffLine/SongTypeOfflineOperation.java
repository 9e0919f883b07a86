/*
 * Loads the song type list from the local offline database instead of the network. The query runs
 * on a background task, and the finished result is delivered on post-execute through notifyFinish.
 * The operation always reports success. An unavailable database or an empty query gives an empty
 * total rather than an error.
 */
package com.cynonex.common.Operation.SongTypeOperation.SongTypeOffLine;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperation;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperationParam;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperationResult;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongTypeInfo;
import com.cynonex.common.os.AsyncTaskCompat;

import java.util.ArrayList;

public class SongTypeOfflineOperation extends SongTypeOperation
{
    private static final String TAG = SongTypeOperation.class.getSimpleName();

    @Override
    protected void onStart(EvOperationData operationData)
    {
        super.onStart(operationData);
        SongTypeOperationParam appParam = (SongTypeOperationParam)operationData.param;
        getDataFromDB(appParam,appParam.mRequestParam);
    }

    /**
     * The param passed here is the one handed to notifyFinish, so it must be the operation's own
     * param.
     */
    private void getDataFromDB(final EvOperationParam param,final AppData.RequestSongTypeParam requestParams)
    {
        new AsyncTaskCompat<Object, Object, Object>() {
            // The query result is stored in this field so onPostExecute can read it; the return
            // value of doInBackground is always null.
            ArrayList<SongTypeInfo> list = null;
            @Override
            protected Object doInBackground(Object... params) {
                OfflineDBManager offlineInstance = OfflineDBManager.getInstance();
                // When no database instance exists, list stays null and the operation still
                // finishes.
                if(offlineInstance == null)
                {
                    EvLog.w(TAG,"OfflineDBManager init fail, instance is null!!!");
                }
                else
                {
                    list = offlineInstance.getSongTypeInfoList(requestParams);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The result is Success with error code 0 in every case; for example, a null list
                // gives mTotalNum 0 and a null mSongTypeInfos.
                SongTypeOperationResult res = (SongTypeOperationResult)createResult();
                res.mErrorCode = 0;
                res.mErrorMsg = "";
                res.mTotalNum = list == null?0:list.size();
                res.mSongTypeInfos = list;
                EvLog.i(TAG,"list:"+(list !=null?list.size():0));
                res.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                notifyFinish(param, res);
                super.onPostExecute(result);
            }
        }.executeParallely();
    }
}
