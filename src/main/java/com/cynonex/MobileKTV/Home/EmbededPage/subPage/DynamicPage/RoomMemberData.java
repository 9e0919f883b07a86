/*
 * Holds the room member list that RoomMemberModel appends each page into, plus a flag marking that
 * the last page came back shorter than a full page. The list is a public field, so every holder of
 * this object shares the same list.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.DynamicPage;

import com.cynonex.common.Operation.RoomMemberOperation.RoomMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomMemberData
{
    /**
     * 房间成员列表
     */
    public List<RoomMemberInfo> mRoomMemberInfos = null;

    /**
     * 数据是否全部加载完成
     */
    private boolean mLoadFinish = false;

    public RoomMemberData()
    {
        // The list is created once and only emptied in place by clear(), so any reference to
        // mRoomMemberInfos stays valid.
        mRoomMemberInfos = new ArrayList<RoomMemberInfo>();
    }

    /**
     * 获取房间成员动态列表长度
     */
    public int size()
    {
        return mRoomMemberInfos.size();
    }

    /**
     * 清除房间成员动态列表内容
     */
    public void clear()
    {
        mRoomMemberInfos.clear();
    }

    /**
     * 设置加载完成标记
     */
    public void setIsFinished(boolean flag)
    {
        // Stays false until the model sets it after each successful response.
        mLoadFinish = flag;
    }

    /**
     * 获取加载完成标记
     */
    public boolean isFinished()
    {
        return mLoadFinish;
    }

}
