/*
 * Fetches one page of match songs from the server and appends it to the shared data object.
 * requestData stops any song operation still running for this owner and builds a D702 request from
 * the match ID and search text. It then starts the request with an observer whose finish listener
 * receives the result. That listener appends the songs, recomputes the total and reports success
 * or failure to the update listener the view registered. The model never clears the list; the view
 * empties it before a new search.
 */
package com.cynonex.MobileKTV.Match.MatchOnline.MatchSong;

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

/**
 * 比赛曲库Model层
 */
public class MatchSongModel extends CommonSongModel {

    private static final String TAG = MatchSongModel.class.getSimpleName();

    public MatchSongModel(CommonSongData data) {
        super(data);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void requestData(int startNum, int reqNum) {
        // The older request is stopped first so that a page still loading for a previous search
        // key is not appended to the results of the new one.
        CommonSongOperation.getInstance().stop(this.getOwner());
        CommonSongOperationParam opParam = new CommonSongOperationParam();
        AppData.RequestSongParam param = new AppData.RequestSongParam();
        param.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        param.matchId = ((MatchSongData) mData).getMatchId();
        // The same search text fills both searchKey and songName; when the box has been cleared
        // both are null.
        param.searchKey = ((MatchSongData) mData).getSearchKey();
        param.songName = ((MatchSongData) mData).getSearchKey();
        param.startPos = startNum;
        param.requestNum = reqNum;
        opParam.mRequestParam = param;
        opParam.mType = CommonSongOperationParam.SongRequestType.SongRequestType_D702;

        CommonSongOperationObserver observer = new CommonSongOperationObserver();
        observer.setOwner(this.getOwner());
        observer.onFinishListener = m_onGetSongListFinishListener;
        CommonSongOperation.getInstance().start(opParam, observer);

    }

    private final EvOperation.EvOperationEventListener m_onGetSongListFinishListener =
            new EvOperation.EvOperationEventListener() {
                @Override
                public void onEvent(EvOperation.EvOperationData operationData) {
                    CommonSongOperationResult result = (CommonSongOperationResult) operationData.result;
                    if (result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success
                            && result.mSongInfos != null) {
                        mGetDataEnable = false;
                        EvLog.i(TAG, "size=" + result.mSongInfos.size() + ",total="
                                + result.mTotalNum);

                        // 加入数据
                        ArrayList<SongInfo> tmpList = result.mSongInfos;
                        for (int i = 0; i < tmpList.size(); i++) {
                            mData.datas.add(tmpList.get(i));
                        }
                        // 小于20首的时候，以实际数量作为总数
                        if (result.mSongInfos.size() < DEFAULT_REQUEST_NUM) {
                            mData.total = mData.size();
                        }
                        // 否则使用服务器返回的总数
                        else {
                            mData.total = result.mTotalNum;
                        }

                        if (mUpdateFinishListener != null) {
                            mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
                        }
                    } else {
                        if (mUpdateFinishListener != null) {
                            CommonSongModel.SongModelResultData data = new CommonSongModel.SongModelResultData();
                            data.errorCode = result.mErrorCode;
                            data.errorMsg = result.mErrorMsg;
                            mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, data);
                        }
                    }

                }
            };
}
