/*
 * Loads ranking song pages from the server into the shared song data. requestData stops this
 * owner's earlier operation, fills a cached D544 request with the rank's type id and code plus the
 * paging window, and starts it. The finish listener appends the returned songs to mData, updates
 * total and the graded-song flag, and reports success or failure through mUpdateFinishListener,
 * which the view registers.
 */
package com.cynonex.MobileKTV.PickSong.Rank.RankSong;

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
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;

public class RankSongModel extends CommonSongModel{
	
	private static final String TAG = RankSongModel.class.getSimpleName();

    public RankSongModel(CommonSongData data) {
        super(data);
    }
    
    @Override
    protected void requestData(int startPos,int requestNum){
    	// Stops whatever operation this owner already has running before a new page is requested.
    	CommonSongOperation.getInstance().stop(this.getOwner());
        CommonSongOperationParam param = new CommonSongOperationParam();
        final AppData.RequestSongParam requestParam = new AppData.RequestSongParam();
        requestParam.enableCacheData = true;
        // Cache lifetime of 24*60*60 = 86400, the number of seconds in a day.
        requestParam.cacheDuration = 24*60*60;
        requestParam.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        // These casts require the model to be built with a RankSongData, as RankSongPage does; any
        // other CommonSongData subclass throws ClassCastException here.
        requestParam.typeId = ((RankSongData)mData).getTypeId();
        requestParam.typeCode = ((RankSongData)mData).getTypeCode();
        requestParam.startPos = startPos;
        requestParam.requestNum = requestNum;
        param.mRequestParam = requestParam;
        param.mType = CommonSongOperationParam.SongRequestType.SongRequestType_D544;
        CommonSongOperationObserver observer = new CommonSongOperationObserver();
        observer.setOwner(this.getOwner());
        observer.onFinishListener = m_onGetSongListFinishListener;
        	param.mUsingCacheEnable = true;
        CommonSongOperation.getInstance().start(param, observer);
    }
    
    private final EvOperation.EvOperationEventListener m_onGetSongListFinishListener = new EvOperation.EvOperationEventListener(){
    	
    	@Override
		public void onEvent(EvOperation.EvOperationData operationData) {

			CommonSongOperationResult res = (CommonSongOperationResult) operationData.result;

			if (operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success
					&& res.mSongInfos != null) {
			
				mData.pkMatchUrlHead=res.mPKMatchUrlHead;
				mGetDataEnable = false;
				EvLog.i(TAG, "size=" + res.mSongInfos.size()+ ",total=" + res.mTotalNum);
				ArrayList<SongInfo> tmpList= res.mSongInfos;
				for(int i=0;i<tmpList.size();i++){
					// Once one song with a non-empty kp other than "0" has been seen, the flag
					// stays true and later songs skip the check.
					if (false == mData.isGradedSongExist) {
						if (!EvStringUtil.isEmpty(tmpList.get(i).kp)
								&& !EvStringUtil.isEqual("0",tmpList.get(i).kp, false)) {
							mData.isGradedSongExist = true;
						}
					}
					mData.datas.add(tmpList.get(i));
				}
				// A page shorter than DEFAULT_REQUEST_NUM means the list has ended, so total
				// becomes the count already loaded; otherwise the server's total is used. For
				// example, a short final page leaves total equal to mData.size().
				if(res.mSongInfos.size()<DEFAULT_REQUEST_NUM){
					mData.total=mData.size();
				}else{
					mData.total=res.mTotalNum;
				}

				if (mUpdateFinishListener != null) {
					mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success,null);
				}

			} else {
				// A failure, or a success that carries no song list, passes the operation's error
				// message to the listener.
				if (mUpdateFinishListener != null) {
					mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail,res.mErrorMsg);
				}
			}
		}
    };
    @Override
	protected String getTag() {
		return TAG;
	}
}
