/*
 * Fetches one singer's songs page by page through the shared song operation and appends them to
 * the shared data. requestData cancels any pending request for this owner, then starts a cached
 * request keyed by company code and the singer id held in the data, with
 * m_onGetSongListFinishListener as its callback. That callback appends the songs, sets the total
 * and the graded-song flag, and reports success or failure to the update listener installed by the
 * view.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerSong;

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

public class SingerSongModel extends CommonSongModel
{
    private final static String TAG = SingerSongModel.class.getSimpleName();

    /**
     * Runs when a song request ends; mData and mUpdateFinishListener belong to the base model, so
     * results land in the same data object the view reads.
     */
    private final EvOperation.EvOperationEventListener m_onGetSongListFinishListener = new EvOperation.EvOperationEventListener()
    {
        @Override
        public void onEvent(EvOperation.EvOperationData data)
        {
            CommonSongOperationResult result = (CommonSongOperationResult) data.result;

            if (data.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success
                    && result.mSongInfos != null)
            {
                mData.pkMatchUrlHead = result.mPKMatchUrlHead;
                mGetDataEnable = false;
                EvLog.i(TAG, "size=" + result.mSongInfos.size() + ",total=" + result.mTotalNum);
                ArrayList<SongInfo> tmpList = result.mSongInfos;

                for (int i = 0; i < tmpList.size(); i++)
                {
                    // The graded flag latches: once any appended song has a non-empty kp other
                    // than "0" it stays true, and later songs are not checked.
                    if (!mData.isGradedSongExist && !EvStringUtil.isEmpty(tmpList.get(i).kp)
                            && !EvStringUtil.isEqual("0", tmpList.get(i).kp, false))
                    {
                        mData.isGradedSongExist = true;
                    }
                    mData.datas.add(tmpList.get(i));
                }

                // A page shorter than DEFAULT_REQUEST_NUM is taken as the last one, so total
                // becomes the count now held rather than the server figure; for example 40 songs
                // held plus a short page of 12 gives 52.
                if (result.mSongInfos.size() < DEFAULT_REQUEST_NUM)
                {
                    mData.total = mData.size();
                }
                else
                {
                    mData.total = result.mTotalNum;
                }

                if (mUpdateFinishListener != null)
                    mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
            }
            else
            {
                // A failed request or a null song list lands here; the data is left unchanged and
                // only the error message is passed on.
                if (mUpdateFinishListener != null)
                    mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, result.mErrorMsg);
            }
        }
    };

    public SingerSongModel(CommonSongData data)
    {
        super(data);
    }

    @Override
    protected void requestData(int start, int num)
    {
        // 先取消操作，防止上次未完成的操作还未回调
        CommonSongOperation.getInstance().stop(getOwner());

        AppData.RequestSongParam requestParam = new AppData.RequestSongParam();
        requestParam.enableCacheData = true;
        requestParam.cacheDuration = 24 * 60 * 60;
        requestParam.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        // The singer id is read from the data at request time, so the page must set it before the
        // first request.
        requestParam.singerId = mData.getRequestSingerId();
        requestParam.startPos = start;
        requestParam.requestNum = num;

        CommonSongOperationParam param = new CommonSongOperationParam();
        param.mType = CommonSongOperationParam.SongRequestType.SongRequestType_D544;
        param.mRequestParam = requestParam;

        // The observer carries the same owner that stop uses above, which is what lets the next
        // request cancel this one.
        CommonSongOperationObserver observer = new CommonSongOperationObserver();
        observer.setOwner(getOwner());
        observer.onFinishListener = m_onGetSongListFinishListener;

        CommonSongOperation.getInstance().start(param, observer);
    }

    // 获取Model对象的Tag
    @Override
    protected String getTag()
    {
        return TAG;
    };
}
