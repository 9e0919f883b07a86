/*
 * Loads singer records for a request from the local SingerManager on a background thread and hands
 * them back through the operation framework. onStart runs the base start logic, casts the
 * parameter to SingerOperationParam and launches an AsyncTask. doInBackground fills the task's
 * list field, and onPostExecute, on the main thread, wraps that list in a SingerOperationResult
 * and calls notifyFinish.
 */
package com.cynonex.common.utils.Operation.SingerOperation.SingerOnlineDB;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.DB.SingerManager;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationResult;

import java.util.List;

public class SingerOnlineOperation extends SingerOperation{
	
	private final static String TAG = SingerOnlineOperation.class.getSimpleName();
	
	@Override
	protected void onStart(EvOperationParam param,EvOperationObserver observer, boolean bIsDistinct) {
		super.onStart(param, observer, bIsDistinct);
		
		SingerOperationParam appParam = (SingerOperationParam)param;
		// The untyped param is passed on, not appParam, so notifyFinish later receives the same
		// object the caller started with.
		getDataFromDBInBackground(param, appParam.mRequestParam);
	}

	private void getDataFromDBInBackground(final EvOperationParam param, final AppData.RequestSingerParam requestParams)
	{
		new AsyncTask<Object, Object, Object>()
		{

			// Written in doInBackground and read in onPostExecute; stays null if SingerManager is
			// unavailable.
			List<AppData.SingerInfo> list = null;
			
			@Override
			protected Object doInBackground(Object... params)
			{
				SingerManager smInstance = SingerManager.getInstance();
				if (null == smInstance)
				{
					EvLog.w(TAG, "SingerManager init fail, instance is null!!!");
				}
				else
				{
					list = smInstance.getSingerInfos(requestParams);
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
				
				res.mErrorCode = 0;
				res.mErrorMsg = "";
				// A null list still finishes as Success with error code 0 and total 0, so callers
				// get an empty result rather than a failure.
				res.mTotalNum = (list != null) ? list.size() : 0;
				res.mSingerInfoList = list;
				res.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
				
				notifyFinish(param, res);
				
				super.onPostExecute(result);
			}
		}.execute();
	}
}
