/*
 * Answers a singer query from the local offline database instead of the network. onStart takes the
 * request parameters from the SingerOperationParam and hands them to a background task. The task
 * reads the singer list, and its post-execute step builds a SingerOperationResult and reports it
 * through notifyFinish with the original param. The result is always marked Success with error
 * code 0, even when the database instance is unavailable.
 */
package com.cynonex.common.Operation.SingerOperation.SingerOfflineDB;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.Operation.SingerOperation.SingerOperationResult;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SingerInfo;
import com.cynonex.common.os.AsyncTaskCompat;

import java.util.ArrayList;

public class SingerOfflineOperation extends SingerOperation
{
	private static final String TAG = SingerOfflineOperation.class.getSimpleName();

	@Override
	protected void onStart(EvOperationData operationData)
	{
		super.onStart(operationData);
		final SingerOperationParam appParam = (SingerOperationParam) operationData.param;
		final AppData.RequestSingerParam requestParams = appParam.mRequestParam;
		getDataFromDBInBackground(appParam, requestParams);
	}

	private void getDataFromDBInBackground(final EvOperationParam param, final AppData.RequestSingerParam requestParams)
	{
		new AsyncTaskCompat<Object, Object, Object>() {
			// Filled by doInBackground and read in onPostExecute. It stays null when
			// OfflineDBManager.getInstance returns null.
			ArrayList<SingerInfo> list = null;
			@Override
			protected Object doInBackground(Object... params) {
				OfflineDBManager offlineInstance = OfflineDBManager.getInstance();
				if(offlineInstance == null){
					EvLog.w(TAG, "OfflineDBManager init fail, instance is null!!!");
				} else {
					list = offlineInstance.getSingerInfos(requestParams);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (list != null) {
					EvLog.v(TAG, "list.size=" + list.size());
				}
				SingerOperationResult res = (SingerOperationResult) createResult();
				res.mErrorCode = 0;
				res.mErrorMsg = "";
				// A null list gives a total of 0 and a null mSingerInfoList. For a list of 12
				// singers, the total is 12.
				res.mTotalNum = (list != null) ? list.size() : 0;
				res.mSingerInfoList = list;
				res.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
				notifyFinish(param, res);

				super.onPostExecute(result);
			}
		}.executeParallely();
	}
}
