/*
 * Runs song searches against the offline database on an AsyncTask. It queries a page of song
 * records and the total match count in the background, then reports them through notifyFinish on
 * the main thread. The task is stored as the operation's tag under TAG so that onStop can find it.
 * Cancelling a non-duplicate operation clears the task's running flag, and after that the task
 * reports nothing. Caching and duplicate settings match the network search.
 */
package com.cynonex.common.utils.Operation.SearchOperation;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.DB.OfflineDBManager;

import java.util.List;
import java.util.Map;

public class SongSearchOperationFromDB extends SongSearchOperation{
    private static final String TAG = SongSearchOperationFromDB.class.getSimpleName();

    public SongSearchOperationFromDB() {
        autoAddToCache = true;
        maxCacheSize = 20;
        cacheExpireTime = 60*60;
        allowDuplicateOperation = false;
    }

    @Override
    protected void onStart(final EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);
        _AsyncDBSearch dbSearchTask = new _AsyncDBSearch((SongSearchOperationParam) param);
        // Stored under TAG so that onStop can retrieve this task and stop it.
        setOperationTag(dbSearchTask, TAG);
        dbSearchTask.searchStart();
    }

    @Override
    protected void onStop(EvOperationParam param, EvOperationResult result, EvOperationObserver observer, boolean isDuplicatedOperation) {
        // Only a cancellation of the operation itself stops the task, so duplicate operations and
        // other results leave it running.
        if(!isDuplicatedOperation && result.resultType == EvOperationResultType.Canceled){
            _AsyncDBSearch dbSearchTask = (_AsyncDBSearch) getOperationTag(TAG);
            if(dbSearchTask != null){
                dbSearchTask.searchStop();
            }
        }

        super.onStop(param, result, observer, isDuplicatedOperation);
    }

    /**
     * Worker for a single search. _running is checked before the query and again before reporting,
     * so a stop at either point means notifyFinish is never called.
     */
    private class _AsyncDBSearch extends AsyncTask<Object, Object, Object> {
        private boolean _running = true;
        private SongSearchOperationParam _param = null;
        private List<Map<String, String>> _resultList = null;
        /**
         * Written in the background and read in onPostExecute.
         */
        int totalNum = 0;

        public _AsyncDBSearch(SongSearchOperationParam param) {
            _param = param;
        }

        public void searchStart() {
            // AsyncTask runs doInBackground off the main thread and then onPostExecute on the main
            // thread.
            execute();
        }

        public void searchStop() {
            _running = false;
        }

        @Override
        protected Object doInBackground(Object... params) {
            if (_running) {
                OfflineDBManager offlineInstance = OfflineDBManager.getInstance();
                // With no database manager, the task returns with _resultList still null, which
                // onPostExecute reports as a failure.
                if(offlineInstance == null) {
                    EvLog.w(TAG, "OfflineDBManager init fail, instance is null!!!");
                    return null;
                }
                AppData.RequestSongParam requestParams = new AppData.RequestSongParam();
                // The keyword fills both the name and the search-key fields, and startPos takes
                // the zero-based offset unchanged, with no +1.
                requestParams.songName = _param.searchKeyword;
                requestParams.searchKey = _param.searchKeyword;
                requestParams.startPos = _param.searchStartIndex;
                requestParams.requestNum = _param.searchMaxSize;

                // The list and the count are separate queries built from the same params.
                _resultList = offlineInstance.getSongInfosMapList(requestParams);
                totalNum = offlineInstance.getSongInfosCount(requestParams);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object arg0) {
            super.onPostExecute(arg0);
            if (_running) {
                // A null list covers both a missing manager and a query that returned null.
                if(_resultList == null) {
                    notifyFinish(_param, failedResult());
                } else {
                    SongSearchOperationResult result = new SongSearchOperationResult();
                    result.resultType = EvOperationResultType.Success;
                    result.searchResult = _resultList;
                    // searchResult is non-null on this branch, so the total here is always
                    // totalNum.
                    result.searchTotalNum = (result.searchResult == null? 0:totalNum);
                    notifyFinish(_param, result);
                }
            }
        }
    }
}
