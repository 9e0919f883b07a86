/*
 * Loads room member activity in pages of 20 through the RoomMemberOperation singleton and appends
 * the results to the RoomMemberData it was given. update chooses the start position,
 * requestRoomMemberDynamicList stops any running operation and starts a new one, and the listener
 * appends the returned entries, sets the finished flag and reports to the finish listener.
 * mLoading blocks a second update while a request is in flight. setFinishListener must be called
 * before any response arrives, because onEvent calls the listener directly.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.DynamicPage;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Operation.RoomMemberOperation.RoomMemberOperation;
import com.cynonex.common.utils.EvAppState;

public class RoomMemberModel
{
    private static final String TAG = "devtag";

    private RoomMemberData mData = null;

    /**
     * True until the first successful response; setFirstLoad sets it back to true.
     */
    private boolean mGetDataEnable = true;

    /**
     * Page size, and also the limit for the finished test: a reply shorter than this means there
     * are no more pages.
     */
    private static final int DEFAULT_REQUEST_NUM = 20;

    private boolean mLoading = false;

    private CustomListeners.IUpdateFinishListener mFinishListener = null;

    public RoomMemberModel(RoomMemberData data)
    {
        mData = data;
    }

    public boolean isFirstLoad()
    {
        return mGetDataEnable;
    }

    public void setFirstLoad()
    {
        mGetDataEnable = true;
    }

    public boolean isLoading()
    {
        return mLoading;
    }

    public void setFinishListener(CustomListeners.IUpdateFinishListener listener)
    {
        mFinishListener = listener;
    }

    public void stopAllOperation()
    {
        // Clearing the flag lets update start a new request. stopAll acts on the singleton, not
        // only on this model's request.
        mLoading = false;
        RoomMemberOperation.getInstance().stopAll();
    }

    private void requestRoomMemberDynamicList(int startPos, int requestNum)
    {
        // Stopping first leaves at most one request running.
        stopAllOperation();

        mLoading = true;
        RoomMemberOperation.RoomMemberParam param = new RoomMemberOperation.RoomMemberParam();
        param.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        param.bindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.startPos = startPos;
        param.requestNum = requestNum;

        EvOperation.EvOperationObserver observer = RoomMemberOperation.getInstance().createObserver();
        observer.setOwner(TAG);
        observer.onFinishListener = mRoomMemberDynamicListener;
        RoomMemberOperation.getInstance().start(param, observer);
    }

    private EvOperation.EvOperationEventListener mRoomMemberDynamicListener = new EvOperation.EvOperationEventListener()
    {
        @Override
        public void onEvent(EvOperation.EvOperationData operationData)
        {
            // Cleared before either branch, so the next update is accepted whether the request
            // succeeded or failed.
            mLoading = false;

            EvLog.w(TAG, "onEvent:" + (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success));
            // 请求数据失败
            if (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success)
            {
                mFinishListener
                        .onFinish(CustomListeners.ModelResultType.Result_Fail, null);
            }
            else
            {
                RoomMemberOperation.RoomMemberResult resp = (RoomMemberOperation.RoomMemberResult) operationData.result;
                int len = resp.roomMemberInfos.size();
                EvLog.w(TAG, "RoomMemberResult>len:" + len);
                // With 20 entries returned the list may continue (not finished); with 7 it is
                // marked finished.
                if (len < DEFAULT_REQUEST_NUM)
                {
                    mData.setIsFinished(true);
                }
                else
                {
                    mData.setIsFinished(false);
                }
                for (int i = 0; i < len; i++)
                {
                    mData.mRoomMemberInfos.add(resp.roomMemberInfos.get(i));
                }

                // 不是第一次
                mGetDataEnable = false;
                mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);

            }

        }
    };

    public boolean update(CustomListeners.ModelUpdateType updateType)
    {
        int requestNum = DEFAULT_REQUEST_NUM;
        // Positions are 1-based: with 40 entries loaded, Update_NextPage asks for entries from 41.
        int startPos = 1;

        boolean result = true;
        if (mLoading)
        {
            // While a request is running nothing is started and the caller gets false.
            result = false;
        }
        else
        {
            switch (updateType)
            {
                // Both types restart at position 1, but mData is not cleared here, so the new
                // entries are added after whatever the list already holds.
                case Update_FirstPageNewest:
                case Update_FirstRequest:
                {
                    startPos = 1;
                    requestRoomMemberDynamicList(startPos, requestNum);
                    break;
                }
                case Update_NextPage:
                {
                    // 请求下一页
                    startPos = mData.size() + 1;
                    requestRoomMemberDynamicList(startPos, requestNum);
                    break;
                }
                // Any other type starts nothing, yet update still returns true.
                default:
                {
                    break;
                }
            }
        }
        return result;
    }

}
