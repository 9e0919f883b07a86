/*
 * Answers a request for a page of selected songs from local data. onStart wraps the request param
 * in a background task, stores the task in operationData.tags under TAG and starts it. onStop
 * looks the task up by the same key and stops it. The task reads the selected song id list, clamps
 * the start position and looks each id up in the offline database. It then hands one Success
 * result to notifyFinish, unless it was stopped first.
 */
package com.cynonex.common.Operation.SongOperation.StbSong.MSTB;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.Operation.MSTBUtil.MSTBUtil;
import com.cynonex.common.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.os.AsyncTaskCompat;

import java.util.List;

/**
 * 已点歌曲列表的操作实现（MSTB架构），在后台从本地数据库读取已点歌曲。
 */
public class StbSongOperation_MSTB extends StbSongOperation {
    /**
     * 异步任务在operationData.tags中的键
     */
    private static final String TAG = StbSongOperation_MSTB.class.getSimpleName();

    public StbSongOperation_MSTB() {
        // Clears the inherited autoAddToCache flag for every instance of this implementation.
        autoAddToCache = false;
    }

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        _AsyncUpdate task = new _AsyncUpdate((StbSongOperationParam) operationData.param);
        operationData.tags.put(TAG, task);
        task.startUpdate();
    }

    @Override
    protected void onStop(EvOperationData operationData) {
        super.onStop(operationData);
        _AsyncUpdate task = (_AsyncUpdate) operationData.tags.get(TAG);
        if (task != null) {
            task.stopUpdate();
        }
    }

    /**
     * Background task for one operation. _param is set here and _result in doInBackground, and
     * both are read again in onPostExecute, so each instance serves a single request.
     */
    private class _AsyncUpdate extends AsyncTaskCompat<Object, Object, Object> {
        /**
         * Cleared by stopUpdate. It is checked before the work starts, on every loop step and
         * before notifying, so a stopped task delivers no result.
         */
        private boolean _running = true;

        private StbSongOperationParam _param = null;

        private StbSongOperationResult _result = null;

        public _AsyncUpdate(StbSongOperationParam param) {
            _param = param;
        }

        public void startUpdate() {
            _running = true;
            // Runs in parallel with other tasks rather than queuing behind them.
            this.executeParallely();
        }

        public void stopUpdate() {
            _running = false;
        }

        @Override
        protected Object doInBackground(Object... params) {
            if (_running) {
                List<Integer> selectedIdList = MSTBUtil.getSelectedSongIdList();
                int indexStart = _param.startPos;
                int maxSize = _param.requestNum;
                // 起始位置越界时，改为返回列表末尾的maxSize首
                if (indexStart >= selectedIdList.size()) {
                    // With a negative requestNum the start becomes 0, and the loop below adds
                    // nothing because i < maxSize fails at once.
                    if (maxSize < 0) {
                        indexStart = 0;
                    } else {
                        // Example: with 10 selected ids, startPos 12 and requestNum 5, the start
                        // becomes 5 and ids 5 to 9 are returned. With requestNum 20 the start goes
                        // negative and is reset to 0.
                        indexStart = selectedIdList.size() - maxSize;
                        if (indexStart < 0) {
                            indexStart = 0;
                        }
                    }
                }

                _result = (StbSongOperationResult) createResult();
                _result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                // Reports the possibly adjusted start, not the requested one, while mTotalNum is
                // the size of the whole selected list.
                _result.mStartPos = indexStart;
                _result.mTotalNum = selectedIdList.size();
                EvLog.i("MSTBsong", "request:start=" + _param.startPos + ",num=" + _param.requestNum);
                // Stops after requestNum items, at the end of the list, or as soon as the task is
                // stopped.
                for (int i = 0; _running && i < maxSize && (indexStart + i) < selectedIdList.size(); ++i) {
                    String songId = String.valueOf(selectedIdList.get(i + indexStart));
                    SongInfo songInfo = OfflineDBManager.getInstance().getSongInfoWithSongId(
                            songId);
                    // Ids with no row in the offline database are skipped, so the list can be
                    // shorter than requested.
                    if (songInfo != null) {
                        _result.mSongInfoList.add(songInfo);
                    }
                }
                EvLog.i("MSTBsong", "result :start=" + _result.mStartPos + ",num="
                        + _result.mSongInfoList.size());
            }
            // The result travels through the _result field, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (_running) {
                StbSongOperation_MSTB.this.notifyFinish(_param, _result);
            }
        }

    }
}
