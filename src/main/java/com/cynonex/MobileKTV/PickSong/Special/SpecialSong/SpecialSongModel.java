/*
 * Loads pages of songs for one special song list and appends them to the shared SpecialSongData.
 * requestData stops this owner's running song operation and builds a request whose type and keys
 * depend on isSubType. It then starts CommonSongOperation with the finish listener. That listener
 * appends the songs, updates total, the graded flag and the picture fields, and then reports
 * success or failure through mUpdateFinishListener.
 */
package com.cynonex.MobileKTV.PickSong.Special.SpecialSong;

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

public class SpecialSongModel extends CommonSongModel
{
    private final static String TAG=SpecialSongModel.class.getSimpleName();

    public SpecialSongModel(CommonSongData data)
    {
        super(data);
    }

    @Override
    protected void requestData(int startPos, int requestNum)
    {
        // Cancels this owner's earlier song operation before a new one is started, so one page
        // request per owner is in flight.
        CommonSongOperation.getInstance().stop(getOwner());

        CommonSongOperationParam songParam = new CommonSongOperationParam();
        AppData.RequestSongParam requestParam=new AppData.RequestSongParam();
        requestParam.enableCacheData = true;
        // 24 * 60 * 60 = 86400, the number of seconds in one day.
        requestParam.cacheDuration = 24 * 60 * 60;
        requestParam.companyCode= EvAppState.getInstance().getStbState().getCompanyCode();

        // Sub-type lists use request type D336 keyed by topic id and group id. All other lists use
        // D332 keyed by tid alone.
        if(((SpecialSongData)mData).isSubType())
        {
            songParam.mType = CommonSongOperationParam.SongRequestType.SongRequestType_D336;
            requestParam.topicId=((SpecialSongData)mData).getTopicId();
            requestParam.groupId=((SpecialSongData)mData).getGroupId();
        }
        else
        {
            songParam.mType = CommonSongOperationParam.SongRequestType.SongRequestType_D332;
            requestParam.tid = ((SpecialSongData)mData).getTId();
        }
        // Paging values pass through unchanged; the caller decides which slice is fetched.
        requestParam.startPos=startPos;
        requestParam.requestNum=requestNum;

        songParam.mRequestParam=requestParam;
        songParam.mUsingCacheEnable = true;

        CommonSongOperationObserver observer = new CommonSongOperationObserver();
        observer.setOwner(getOwner());
        observer.onFinishListener = m_onGetSongListFinishListener;
        CommonSongOperation.getInstance().start(songParam, observer);
    }

    /**
     * Kept in a field so that every request started by requestData reuses the same callback.
     */
    private final EvOperation.EvOperationEventListener m_onGetSongListFinishListener = new EvOperation.EvOperationEventListener()
    {
        @Override
        public void onEvent(EvOperation.EvOperationData operationData)
        {
            CommonSongOperationResult res = (CommonSongOperationResult) operationData.result;

            // Only a success result that also has a non-null song list counts as success; anything
            // else goes to the failure branch.
            if(operationData.result.resultType== EvOperation.EvOperationResult.EvOperationResultType.Success && res.mSongInfos!=null)
            {
                mData.pkMatchUrlHead= res.mPKMatchUrlHead;
                // Cleared only on success, so a failed load leaves the flag as it was.
                mGetDataEnable = false;

                EvLog.i(TAG, "size=" + res.mSongInfos.size() + ",total=" + res.mTotalNum);

                ArrayList<SongInfo> tmpList = res.mSongInfos;
                for (int i = 0; i < tmpList.size(); i++)
                {
                    // A song counts as graded when kp is neither empty nor "0". Once one is found,
                    // the flag stays true and later songs skip the test.
                    if (!mData.isGradedSongExist && !EvStringUtil.isEmpty(tmpList.get(i).kp)
                            && !EvStringUtil.isEqual("0",tmpList.get(i).kp,false))
                    {
                        mData.isGradedSongExist = true;
                    }
                    // Songs are appended, not replaced, so each page extends the list that is
                    // already loaded.
                    mData.datas.add(tmpList.get(i));
                }

                // fewer than a full page means this was the last one
                if(res.mSongInfos.size()<DEFAULT_REQUEST_NUM)
                    mData.total=mData.size();
                else
                    mData.total = res.mTotalNum;

                ((SpecialSongData)mData).setPicId(res.mPicId);
                ((SpecialSongData)mData).setPicUrlHead(res.mPicUrlHead);

                // Listeners run only after datas, total and both picture fields are set, so the
                // view sees the complete update.
                if (mUpdateFinishListener != null)
                    mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
            }
            else
            {
                // On failure nothing in mData changes, and the result argument is null.
                if (mUpdateFinishListener != null)
                    mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, null);
            }
        }
    };

    @Override
    protected String getTag()
    {
        return TAG;
    }
}
