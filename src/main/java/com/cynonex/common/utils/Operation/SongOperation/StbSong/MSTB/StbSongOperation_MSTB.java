/*
 * Serves the selected-song list locally instead of over the network. onStart launches an AsyncTask
 * that reads the selected song IDs from MSTBUtil, looks each one up in the offline database and
 * fills mSongInfoList. The task is stored as the operation tag under TAG so onStop can find it.
 * Clearing its running flag there ends the loop early and suppresses notifyFinish.
 */
package com.cynonex.common.utils.Operation.SongOperation.StbSong.MSTB;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.utils.Operation.MSTBUtil.MSTBUtil;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.StbSongOperation;

import java.util.List;

public class StbSongOperation_MSTB extends StbSongOperation {
	public StbSongOperation_MSTB(){
		autoAddToCache = false;
	}
	
	private static final String TAG = StbSongOperation_MSTB.class.getSimpleName();
	
	@Override
	protected void onStart(EvOperationParam param, EvOperationObserver observer,
			boolean isDuplicatedOperation) {
		super.onStart(param, observer, isDuplicatedOperation);
		
		_AsyncUpdate task = new _AsyncUpdate((StbSongOperationParam)param);
		setOperationTag(task, TAG);
		task.startUpdate();
	}
	
	@Override
	protected void onStop(EvOperationParam param, EvOperationResult result,
			EvOperationObserver observer, boolean isDuplicatedOperation) {
		super.onStop(param, result, observer, isDuplicatedOperation);
		
		_AsyncUpdate task = (_AsyncUpdate)getOperationTag(TAG);
		// Stopping only clears the flag: a database lookup already in progress still finishes, but
		// onPostExecute then skips notifyFinish.
		task.stopUpdate();
		setOperationTag(null, null);
	}
	
	private class _AsyncUpdate extends AsyncTask<Object, Object, Object>{
		private boolean _running = true;
		private StbSongOperationParam _param = null;
		private StbSongOperationResult _result = null;
		
		public _AsyncUpdate(StbSongOperationParam param){
			_param = param;
		}
		
		public void startUpdate(){
			_running = true;
			execute();
		}
		
		public void stopUpdate(){
			_running = false;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			if(_running){
				List<Integer> selectedIdList = MSTBUtil.getSelectedSongIdList();
				
				// processPosition
				int indexStart = _param.startPos;
				int maxSize = _param.requestNum;
				// A start past the end of the list is pulled back to show the last page. With 10
				// IDs, startPos 12 and requestNum 4, the page starts at 6; a negative requestNum,
				// or one larger than the list, starts at 0.
				if(indexStart >= selectedIdList.size()){
					if(maxSize < 0){
						indexStart = 0;
					}else{
						indexStart = selectedIdList.size() - maxSize;
						if(indexStart < 0){
							indexStart = 0;
						}
					}
				}
				
				_result = (StbSongOperationResult) onCreateResult();
				_result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
				_result.mStartPos = indexStart;
				_result.mTotalNum = selectedIdList.size();
				EvLog.i("MSTBsong","request:start=" + _param.startPos + ",num=" + _param.requestNum );
				// The loop stops at requestNum entries, at the end of the list, or as soon as
				// stopUpdate is called; with startPos 6, requestNum 4 and 10 IDs it reads indices
				// 6 to 9.
				for(int i=0; _running&&i<maxSize&&(indexStart+i)<selectedIdList.size(); i++){
					String songId = String.valueOf(selectedIdList.get(i + indexStart));
					AppData.SongInfo songInfo = OfflineDBManager.getInstance().getSongInfoWithSongId(songId);
					_result.mSongInfoList.add(songInfo);
				}
				EvLog.i("MSTBsong","result :start=" + _result.mStartPos + ",num=" + _result.mSongInfoList.size() );
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// _running is checked again on the UI thread, so an operation stopped while the query
			// ran never receives a result.
			if(_running){
				notifyFinish(_param, _result);
			}
		}
		
	}
}
