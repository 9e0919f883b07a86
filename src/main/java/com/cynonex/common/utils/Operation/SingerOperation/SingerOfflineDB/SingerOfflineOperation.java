/*
 * Answers singer list requests from the offline database instead of the network. onStart hands the
 * request to an AsyncTask that queries OfflineDBManager off the main thread. onPostExecute then
 * builds a SingerOperationResult from the rows and calls notifyFinish.
 */
package com.cynonex.common.utils.Operation.SingerOperation.SingerOfflineDB;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationResult;

import java.util.List;

public class SingerOfflineOperation extends SingerOperation
{
    private static final String TAG = SingerOfflineOperation.class.getSimpleName();
    
    /**
     * @brief 获取歌手列表，包括点击率排序、笔画数排序、分类排序和搜索歌手。
     * 
     * @param param 歌手业务参数
     * @param observer 业务回调对象
     */
    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer,
            boolean isDuplicatedOperation)
    {
        super.onStart(param, observer, isDuplicatedOperation);
        
        SingerOperationParam appParam = (SingerOperationParam)param;
        // param must be a SingerOperationParam; its mRequestParam, even if null, goes to the
        // database query unchanged.
        getDataFromDBInBackground(param, appParam.mRequestParam);
    }
    
    private void getDataFromDBInBackground(final EvOperationParam param,
            final AppData.RequestSingerParam requestParams)
    {
        new AsyncTask<Object, Object, Object>()
        {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs these in that
            // order, so the result step sees the query's list.
            List<AppData.SingerInfo> list = null;
            
            @Override
            protected Object doInBackground(Object... params)
            {
                OfflineDBManager offlineInstance = OfflineDBManager.getInstance();
                // A missing manager is only logged; list stays null and the operation still
                // finishes.
                if (offlineInstance == null)
                {
                    EvLog.w(TAG, "OfflineDBManager init fail, instance is null!!!");
                }
                else
                {
                    list = offlineInstance.getSingerInfos(requestParams);
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Object result)
            {
                if (list != null)
                {
                    EvLog.v(TAG, "list.size=" + list.size());
                }
                SingerOperationResult res = (SingerOperationResult)onCreateResult();
                // The result always reports Success with code 0, even when list is null; then
                // mTotalNum is 0 and mSingerInfoList is null.
                res.mErrorCode = 0;
                res.mErrorMsg = "";
                // mTotalNum is the number of rows returned, for example 20 rows gives 20.
                res.mTotalNum = list != null ? list.size() : 0;
                res.mSingerInfoList = list;
                res.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                notifyFinish(param, res);
                
                super.onPostExecute(result);
            }
            
        }.execute();
    }
    
}
