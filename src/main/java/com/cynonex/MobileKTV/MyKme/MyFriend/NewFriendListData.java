/*
 * Holds the loaded new-friend entries as a public list, together with a flag recording whether the
 * last page came back short of a full request.
 */
package com.cynonex.MobileKTV.MyKme.MyFriend;

import com.cynonex.common.Operation.UserInfoOperation.UserExInfo;

import java.util.ArrayList;

public class NewFriendListData 
{
    public ArrayList<UserExInfo> mDatas = null;
    
    /**
     * Written by NewFriendListModel after each page: true once a page returns fewer entries than
     * requested.
     */
    private boolean mLoadFinish = false;
    
    public NewFriendListData()
    {
        mDatas = new ArrayList<UserExInfo>();
    }

    public int size() 
    {
        return mDatas.size();
    }
    
    public void clear() 
    {
        mDatas.clear();
    }

    public void setIsLoadFinish(boolean b) 
    {
        mLoadFinish = b;
    }

    public boolean isLoadFinish() 
    {
        return mLoadFinish;
    }

}
