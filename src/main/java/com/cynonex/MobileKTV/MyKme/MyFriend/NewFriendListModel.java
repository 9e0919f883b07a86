/*
 * Loads the list of newly added friends page by page into a shared NewFriendListData and reports
 * progress through an IUpdateFinishListener. update picks a start position and calls
 * requestFriendList, which starts NewAddFriendListOperation. Its handler appends the returned
 * UserExInfo entries and starts a UserInfoUpdateOperation for each one. The model also carries a
 * friend-changed flag that is only set from outside and that the page reads when it closes.
 * setFinishListener must be called before update.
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
import com.cynonex.common.Operation.UserInfoOperation.NewAddFriendListOperation;
import com.cynonex.common.Operation.UserInfoOperation.NewAddFriendListOperation.NewAddFriendListParam;
import com.cynonex.common.Operation.UserInfoOperation.NewAddFriendListOperation.NewAddFriendListResult;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation.UserInfoUpdateOperationParam;

public class NewFriendListModel 
{
    private static final String TAG = "NewFriendListModel";
    private static final int DEFAULT_REQUEST_NUM = 30;
    private NewFriendListData   mData = null;
    /**
     * True until the first successful user-info update. isFirstLoad exposes it and setFirstLoad
     * sets it back to true.
     */
    private boolean mGetDataEnable = true;
    
    /**
     * Nothing in this class sets it except setmIsFriendChange. NewFriendListPage passes it back to
     * its caller when the page finishes.
     */
    private boolean mIsFriendChange = false;
	private String  mCustomId = null;
    
    private IUpdateFinishListener mFinishListener = null;
    
    public NewFriendListModel(NewFriendListData data)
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
    
    public boolean ismIsFriendChange() {
        return mIsFriendChange;
    }

    public void setmIsFriendChange(boolean mIsFriendChange) {
        this.mIsFriendChange = mIsFriendChange;
    }

    public void setFinishListener(IUpdateFinishListener listener)
    {
        mFinishListener = listener;
    }
    
    /**
     * Calls stopAll on both operation singletons this model uses.
     */
    public void stopAllOperation()
    {
        NewAddFriendListOperation.getInstance().stopAll();
        UserInfoUpdateOperation.instance().stopAll();
    }
    
    /**
     * Result handler for the list request. The returned entries are stored as-is, and each one's
     * userId starts a separate info request.
     */
    private EvOperationEventListener mUserExInfoFinishListener = new EvOperationEventListener()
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
                NewAddFriendListResult result = (NewAddFriendListResult) operationData.result;
                int len = result.results.size();
                EvLog.w(TAG, "userExInfo>size:" + len);
                
                // A short page ends the list. For example, 7 entries out of 30 sets load-finish,
                // while exactly 30 leaves it open for a next page.
                if(len < DEFAULT_REQUEST_NUM) {
                    mData.setIsLoadFinish(true);
                }
                else {
                    mData.setIsLoadFinish(false);
                }
                // An empty page starts no info request, so success is reported here or no callback
                // would follow.
                if(len == 0) {
                    mFinishListener.onFinish(ModelResultType.Result_Success, null);
                }
                for(int i=0;i<len;i++) {
                    mData.mDatas.add(result.results.get(i));
                    UserInfoUpdateOperationParam userInfoParam = new UserInfoUpdateOperationParam();
                    userInfoParam.userId = result.results.get(i).userId;
                    EvOperationObserver userObserver = UserInfoUpdateOperation.instance().createObserver();
                    userObserver.setOwner(TAG);
                    userObserver.onFinishListener = mUserInfoFinishListener;
                    UserInfoUpdateOperation.instance().start(userInfoParam, userObserver);
                }
            }
        }
    };
    
    /**
     * Shared by every per-user info request, so onFinish fires once for each completed entry. Each
     * success clears the first-load flag.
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
     * Sends only the position, count and member id. Unlike the friend-list model, it passes no
     * cache or new-message settings.
     */
    private void requestFriendList(int startPos, int requestNum)
    {
        NewAddFriendListParam param = new NewAddFriendListParam();
        param.startPos = startPos;
        param.requestNum = requestNum;
        param.customId = mCustomId;
        EvOperationObserver observer = NewAddFriendListOperation.getInstance().createObserver();
        observer.setOwner(TAG);
        observer.onFinishListener = mUserExInfoFinishListener;
        NewAddFriendListOperation.getInstance().start(param, observer);
    }
    
    /**
     * Returns true for every type. Types other than the two handled cases start nothing.
     */
    public boolean update(ModelUpdateType type)
    {
        int startPos = 1;
        int requestNum = DEFAULT_REQUEST_NUM;
        
        switch (type) 
        {
            case Update_NextPage:
                // Positions are 1-based: 30 entries held means the next page starts at 31.
                startPos = mData.size()+1;
                requestFriendList(startPos, requestNum);
                break;
            case Update_FirstRequest:
                startPos = 1;
                // Emptying the list first means the appended results and later next-page offsets
                // count from an empty list.
                mData.clear();
                requestFriendList(startPos, requestNum);
                break;
            default:
                break;
        }
        
        return true;
    }
}
