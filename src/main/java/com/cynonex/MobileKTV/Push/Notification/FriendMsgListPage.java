package com.cynonex.MobileKTV.Push.Notification;

import com.cynonex.MobileKTV.R;

public class FriendMsgListPage extends MemberMsgListPage
{

    @Override
    protected String getRequestType()
    {
        return "0";
    }

    @Override
    protected int getReuseId()
    {
        return hashCode();
    }

    @Override
    protected String getTitleText()
    {
        return "好友";
    }

    @Override
    protected String getPageName()
    {
        return "好友消息列表";
    }

    @Override
    protected String getNoticeString()
    {
        return m_context.getResources().getString(R.string.em_notification_none_friend_msg);
    }

}
