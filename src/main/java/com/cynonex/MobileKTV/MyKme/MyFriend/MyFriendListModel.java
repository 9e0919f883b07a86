/*
 * Loads the current user's friend list page by page into a shared MyFriendListData and reports
 * progress through an IUpdateFinishListener. update picks the start position, requestFriendList
 * asks UserIdOperation for a page of ids, and its handler appends one UserExInfo per id and starts
 * a UserInfoUpdateOperation for each. A first request also starts NewAddFriendCountOperation,
 * which stores the new-friend count in the same data object. setFinishListener must be called
 * before update, because every handler calls the listener directly.
 */
package com.cynonex.MobileKTV.MyKme.MyFriend;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.MobileKTV.utils.CustomListeners.IUpdateFinishListener;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelResultType;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelUpdateType;
import com.cynonex.common.Operation.UserInfoOperation.NewAddFriendCountOperation;
import com.cynonex.common.Operation.UserInfoOperation.NewAddFriendCountOperation.NewAddFriendCountParam;
import com.cynonex.common.Operation.UserInfoOperation.NewAddFriendCountOperation.NewAddFriendCountResult;
import com.cynonex.common.Operation.UserInfoOperation.UserExInfo;
import com.cynonex.common.Operation.UserInfoOperation.UserIdOperation;
import com.cynonex.common.Operation.UserInfoOperation.UserIdOperation.UserIdParam;
import com.cynonex.common.Operation.UserInfoOperation.UserIdOperation.UserIdResult;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation.UserInfoUpdateOperationParam;

public class MyFriendListModel 
{
    private static final String TAG = "FriendListModel";
    /**
     * Page size for each id request, and also the threshold the result handler uses to decide
     * whether more pages remain.
     */
    private static final int DEFAULT_REQUEST_NUM = 30;
    private MyFriendListData    mData = null;
    /**
     * True until the first successful user-info update arrives. isFirstLoad exposes it and
     * setFirstLoad sets it back to true.
     */
    private boolean mGetDataEnable = true;
    public String mCustomId = null;
    
    private IUpdateFinishListener mFinishListener = null;
    /**
     * Passed as isCache on both kinds of request. Nothing in this class changes it, so it stays
     * true.
     */
    private boolean isCache = true;
    
    public MyFriendListModel(MyFriendListData data)
    {
        mData = data;
    }
    
    public void setCustomId(String customId) {
        this.mCustomId = customId;
    }
    
    public boolean isFirstLoad()
    {
        return mGetDataEnable;
    }
    public void setFirstLoad()
    {
        mGetDataEnable = true;
    }
    
    /**
     * Required before update runs, since every result handler calls mFinishListener without a null
     * check.
     */
    public void setFinishListener(IUpdateFinishListener listener)
    {
        mFinishListener = listener;
    }
    
    /**
     * Calls stopAll on each of the three operation singletons this model starts requests on.
     */
    public void stopAllOperation()
    {
        UserIdOperation.getInstance().stopAll();
        UserInfoUpdateOperation.instance().stopAll();
        NewAddFriendCountOperation.getInstance().stopAll();
    }
    
    /**
     * Shared by every per-user info request, so onFinish fires once for each completed user rather
     * than once per page. Each success clears the first-load flag.
     */
    private EvOperationEventListener mUserInfoFinishListener = new EvOperationEventListener()
    {
        @Override
        public void onEvent(EvOperationData operationData) 
        {
            EvLog.w(TAG, "onEvent:" +(operationData.result.resultType != EvOperationResultType.Success));
            if(operationData.result.resultType != EvOperationResultType.Success)
            {
                mFinishListener.onFinish(ModelResultType.Result_Fail,null);
            }
            else
            {
                mGetDataEnable = false;
                mFinishListener.onFinish(ModelResultType.Result_Success,null);
            }
        }
    };
    
    /**
     * Handles the count request started by a first request. On success it stores result.total in
     * the data object, and it passes 0 rather than null as the second onFinish argument.
     */
    private EvOperationEventListener mNewAddFriendCountListener = new EvOperationEventListener()
    {
        @Override
        public void onEvent(EvOperationData operationData) 
        {
            EvLog.w(TAG, "onEvent:" +(operationData.result.resultType != EvOperationResultType.Success));
            if(operationData.result.resultType != EvOperationResultType.Success)
            {
                mFinishListener.onFinish(ModelResultType.Result_Fail,0);
            }
            else
            {
                NewAddFriendCountResult result = (NewAddFriendCountResult) operationData.result;
                mData.setNewAddFriendCount(result.total);
                mFinishListener.onFinish(ModelResultType.Result_Success,0);
            }
        }
    };
    
    /**
     * Fetches one page of friend ids, appends a UserExInfo holding only userId for each id, then
     * starts one UserInfoUpdateOperation per id to fill in the rest.
     */
    private void requestFriendList(int startPos, int requestNum, boolean hasNewMsg)
    {
        UserIdParam param = new UserIdParam();
        param.startPos = startPos;
        param.requestNum = requestNum;
        param.customId = mCustomId;
        param.hasNewMsg = hasNewMsg;
        param.isCache = isCache;
        EvLog.w("FriendListView", "hasNewMsg:" + hasNewMsg);
        
        EvOperationObserver observer = UserIdOperation.getInstance().createObserver();
        observer.setOwner(TAG);
        observer.onFinishListener = new EvOperationEventListener()
        {
            @Override
            public void onEvent(EvOperationData operationData) 
            {
                EvLog.w(TAG, "onEvent:" +(operationData.result.resultType != EvOperationResultType.Success));
                if (operationData.result.resultType != EvOperationResultType.Success) {
                    mFinishListener.onFinish(ModelResultType.Result_Fail, null);
                }else {
                    UserIdResult idsResult = (UserIdResult) operationData.result;
                    int len = idsResult.resultDatas.size();
                    EvLog.w(TAG, "idsResult:" + len);
                    
                    // A short page means the list is exhausted. For example, 12 ids returned out
                    // of 30 marks it finished, while exactly 30 leaves it open for another
                    // Update_NextPage.
                    if(len < DEFAULT_REQUEST_NUM) {
                        mData.setIsFinished(true);
                    }
                    else {
                        mData.setIsFinished(false);
                    }
                    // With no ids, no user-info request starts, so success has to be reported here
                    // or the caller would get no callback at all. The first-load flag stays set in
                    // this case.
                    if(len == 0) {
                        mFinishListener.onFinish(ModelResultType.Result_Success, null);
                    }
                    // Entries are appended before their info arrives, so mDatas keeps the order in
                    // which the ids were returned.
                    for(int i=0; i<len; i++) {
                        UserExInfo exinfo = new UserExInfo();
                        exinfo.userId = idsResult.resultDatas.get(i);
                        mData.mDatas.add(exinfo);
                        
                        UserInfoUpdateOperationParam userInfoParam = new UserInfoUpdateOperationParam();
                        userInfoParam.userId = idsResult.resultDatas.get(i);
                        EvOperationObserver userObserver = UserInfoUpdateOperation.instance().createObserver();
                        userObserver.setOwner(TAG);
                        userObserver.onFinishListener = mUserInfoFinishListener;
                        UserInfoUpdateOperation.instance().start(userInfoParam, userObserver);
                    }
                }
            }
        };
        UserIdOperation.getInstance().start(param, observer);
    }
    
    private void requestNewAddFriendCount(boolean hasNewMsg) {
        NewAddFriendCountParam param = new NewAddFriendCountParam();
        param.customId = mCustomId;
        param.hasNewMsg = hasNewMsg;
        param.isCache = isCache;
        
        EvOperationObserver observer = NewAddFriendCountOperation.getInstance().createObserver();
        observer.setOwner(TAG);
        observer.onFinishListener = mNewAddFriendCountListener;
        NewAddFriendCountOperation.getInstance().start(param, observer);
    }
    
    /**
     * Returns true for every type. Types other than the two handled cases start nothing.
     */
    public boolean update(ModelUpdateType type, boolean hasNewMsg)
    {
        int startPos = 1;
        int requestNum = DEFAULT_REQUEST_NUM;
        
        switch (type) 
        {
            case Update_NextPage:
                // Positions are 1-based: with 30 entries already held, the next page starts at 31.
                startPos = mData.size()+1;
                requestFriendList(startPos, requestNum, hasNewMsg);
                break;
            case Update_FirstRequest:
                startPos = 1;
                // Emptying the list first means the appended results and later next-page offsets
                // count from an empty list.
                mData.clear();
                requestFriendList(startPos, requestNum, hasNewMsg);
                // The count request runs alongside the id request, so their onFinish calls can
                // arrive in either order.
                requestNewAddFriendCount(hasNewMsg);
                break;
            default:
                break;
        }
        
        return true;
    }
}
