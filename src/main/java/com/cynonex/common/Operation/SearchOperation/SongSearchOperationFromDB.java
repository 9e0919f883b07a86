/*
 * Searches the offline song database on a background task. onStart creates an _AsyncDBSearch for
 * the param, stores it in the operation's tags under TAG and starts it. onStop uses the stored
 * task to halt a canceled search by clearing its running flag. That flag makes the task skip the
 * query or drop its result. On completion the task passes its list and total to notifyFinish, or a
 * failed result when the database manager was unavailable.
 */
package com.cynonex.common.Operation.SearchOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.os.AsyncTaskCompat;

import java.util.ArrayList;

public class SongSearchOperationFromDB extends SongSearchOperation{
	
	private static final String TAG = SongSearchOperationFromDB.class.getSimpleName();
	
	public SongSearchOperationFromDB(){
		// Unlike the network variant, results here are added to the cache automatically.
		autoAddToCache = true;
		maxCacheSize = 20;
		cacheExpireTime = 3600;
		duplicateTaskAction = DuplicateTaskAction.ActionMerge;
	}
	
	@Override
	protected void onStart(final EvOperationData operationData) {
		super.onStart(operationData);
		
        _AsyncDBSearch dbSearch = new _AsyncDBSearch((SongSearchOperationParam)operationData.param);
        // Stored under TAG so onStop can find this task when the operation is canceled.
        operationData.tags.put(TAG, dbSearch);
        dbSearch.searchStart();
	}
	
	@Override
	protected void onStop(final EvOperationData operationData) {
		// Only a canceled stop halts the task; other stops leave it to finish.
		if(operationData.result.resultType == EvOperationResult.EvOperationResultType.Canceled){
			_AsyncDBSearch dbSearch = (_AsyncDBSearch)operationData.tags.get(TAG);
			if( null != dbSearch ){
				dbSearch.searchStop();
			}
		}
		super.onStop(operationData);
	}
	
	private class _AsyncDBSearch extends AsyncTaskCompat<Object, Object, Object>{
		
		private boolean _running = true;
		private SongSearchOperationParam _param = null;
		private ArrayList<SongInfo> _resultList = null;
		int totalNum = 0;
		
		public _AsyncDBSearch(SongSearchOperationParam param){
			this._param = param;
		}
		
		public void searchStart(){
			executeParallely();
		}
		
		public void searchStop(){
			_running = false;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The flag is checked only before the query; a stop that arrives during the query
			// takes effect in onPostExecute, which then discards the results.
			if(_running){
				OfflineDBManager offlineInstance = OfflineDBManager.getInstance();
		        if(offlineInstance == null) 
		        {
		        	EvLog.w(TAG, "OfflineDBManager init fail, instance is null!!!");
		        }
		        else
		        {
		    		AppData.RequestSongParam requestParams = new AppData.RequestSongParam();
		    		requestParams.songName = _param.searchKeyword;
		    		requestParams.searchKey = _param.searchKeyword;
		    		// The start index is passed as it is, zero-based, with no one added as in the
		    		// network search.
		    		requestParams.startPos = _param.searchStartIndex;
		    		requestParams.requestNum = _param.searchMaxSize;
		    		
			        _resultList = new ArrayList<SongInfo>();
			        // getSongInfos fills the list and returns the total count stored for the
			        // result.
			        totalNum = offlineInstance.getSongInfos(requestParams, _resultList);
		        }
			}
			return null;
		}
		
        @Override
        protected void onPostExecute(Object arg0) {
            super.onPostExecute(arg0);
            if(_running){
            	// The list is still null when the database manager instance was null, which yields
            	// a failed result.
            	if(_resultList == null){
            		notifyFinish(_param, failedResult());
            	}else{
            		SongSearchOperationResult result = new SongSearchOperationResult();
            		result.resultType = EvOperationResult.EvOperationResultType.Success;
            		result.searchResult = _resultList;
            		result.searchTotalNum = _resultList == null ? 0 : totalNum;
            		
            		notifyFinish(_param, result);
            	}
            }
        }
	}
	
}
