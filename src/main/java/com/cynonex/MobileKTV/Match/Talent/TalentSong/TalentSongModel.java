/*
 * Fetches pages of talent songs into the shared song list data. requestData reads the type id,
 * type code and search key from the TalentSongData it was built with, adds the set-top box company
 * code, and starts the shared song operation with a listener. That listener appends the returned
 * songs to mData.datas, sets the total and reports success or failure to the update listener the
 * view registered. The model must be built with a TalentSongData, because requestData casts mData
 * to that type.
 */
package com.cynonex.MobileKTV.Match.Talent.TalentSong;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.PickSong.CommonSongData;
import com.cynonex.MobileKTV.PickSong.CommonSongModel;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationObserver;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationParam;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationResult;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;

public class TalentSongModel extends CommonSongModel {
	private static final String TAG = TalentSongModel.class.getSimpleName();

	public TalentSongModel(CommonSongData data) {
		super(data);
	}

	@Override
	protected void requestData(int startPos,int requestNum) {
		// Stops the shared operation for this model's owner before a new request is started under
		// the same owner.
		CommonSongOperation.getInstance().stop(getOwner());
		
		CommonSongOperationParam param = new CommonSongOperationParam();
		
		AppData.RequestSongParam requestParam = new AppData.RequestSongParam();
		requestParam.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
		requestParam.typeId = ((TalentSongData)mData).getTypeId();
		requestParam.typeCode = ((TalentSongData)mData).getTypeCode();
		
		// The one search key fills both the search key and the song name fields; after the search
		// text is cleared the key is null, so both fields stay null.
		requestParam.searchKey = ((TalentSongData)mData).getSearchKey();
		requestParam.songName = ((TalentSongData)mData).getSearchKey();
		
		requestParam.startPos = startPos;
		requestParam.requestNum = requestNum;
		param.mRequestParam = requestParam;
		param.mType=CommonSongOperationParam.SongRequestType.SongRequestType_D544;
		
		CommonSongOperationObserver observer = new CommonSongOperationObserver();
		observer.setOwner(getOwner());
		observer.onFinishListener = m_onGetSongListFinishListener;
		
		CommonSongOperation.getInstance().start(param, observer);
		
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
	
	//监听获取歌曲数据的结果
	private final EvOperation.EvOperationEventListener m_onGetSongListFinishListener = new EvOperation.EvOperationEventListener() {
		@Override
		public void onEvent(EvOperation.EvOperationData data) {
			CommonSongOperationResult result = (CommonSongOperationResult)data.result;
			// A success with no song list is handled as a failure, so the view gets Result_Fail
			// with the operation's error message.
			if((result.resultType==EvOperation.EvOperationResult.EvOperationResultType.Success) && result.mSongInfos!=null){
				mGetDataEnable = false;
				EvLog.i(TAG, "size="+result.mSongInfos.size()+",total="+result.mTotalNum);
				ArrayList<SongInfo> tmpList = result.mSongInfos;
				for (int i=0;i<tmpList.size();i++){
					mData.datas.add(tmpList.get(i));
				}
				// A page shorter than DEFAULT_REQUEST_NUM (not the requestNum argument) is taken
				// as the last one, so the total becomes the rows now held; e.g. with a request
				// size of 20, holding 40 rows and receiving 7 gives a total of 47. A full page
				// keeps the server's total.
				if (result.mSongInfos.size()<DEFAULT_REQUEST_NUM){
					mData.total = mData.size();
				}else{
					mData.total = result.mTotalNum;
				}
				
				if (mUpdateFinishListener!=null){
					mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
				}
			}else{
				if (mUpdateFinishListener!=null){
					mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, result.mErrorMsg);
				}
			}
		}
	};

}
