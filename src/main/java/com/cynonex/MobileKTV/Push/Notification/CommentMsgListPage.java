/*
 * Supplies the settings for the list page that shows comment messages, by overriding the hooks of
 * MemberMsgListPage: request type "1", title, page name and the text shown when the list is empty.
 */
package com.cynonex.MobileKTV.Push.Notification;

import com.cynonex.MobileKTV.R;

public class CommentMsgListPage extends MemberMsgListPage
{

    @Override
    protected String getRequestType()
    {
        return "1";
    }

    @Override
    protected int getReuseId()
    {
        // Returns this page's hashCode, so each page instance gets its own reuse id.
        return hashCode();
    }

    @Override
    protected String getTitleText()
    {
        return "评论";
    }

    @Override
    protected String getPageName()
    {
        return "评论消息列表";
    }

    
    @Override
    protected String getNoticeString()
    {
        return m_context.getResources().getString(R.string.em_notification_none_comment_msg);
    }
    
}
