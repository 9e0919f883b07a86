/*
 * Holds one list of friend entries, a new-friend count kept as text and a flag for whether loading
 * has finished; size and clear act only on the list, so clear leaves the count and the flag as
 * they were.
 */
package com.cynonex.MobileKTV.MyKme.MyFriend;

import com.cynonex.common.Operation.UserInfoOperation.UserExInfo;

import java.util.ArrayList;

public class MyFriendListData {
    public ArrayList<UserExInfo> mDatas = null;
    
    /**
     * Kept as a string that starts at "0" and is returned as set, with no numeric check.
     */
    private String mNewAddFriendCount = "0";
    
    private boolean mLoadFinish = false;
    
    public MyFriendListData() {
        mDatas = new ArrayList<UserExInfo>();
    }
    
    public int size() {
        return mDatas.size();
    }
    
    public void clear() {
        mDatas.clear();
    }
    
    public void setNewAddFriendCount(String count) {
        mNewAddFriendCount = count;
    }
    
    public String getNewAddFriendCount() {
        return mNewAddFriendCount;
    }
    
    public void setIsFinished(boolean bool) {
        mLoadFinish = bool;
    }
    
    public boolean isFinished() {
        return mLoadFinish;
    }
}
