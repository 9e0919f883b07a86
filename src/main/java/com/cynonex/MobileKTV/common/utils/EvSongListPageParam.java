/*
 * Parameters a song-list page is opened with: search type, list style, title and button argument,
 * plus a return message and menu-button visibility for pages opened from outside. Fields are
 * public and set after construction.
 */
package com.cynonex.MobileKTV.common.utils;

import com.cynonex.CommonUI.view.AppPage;

public class EvSongListPageParam extends AppPage.AppPageParam {

    public static final int TYPE_GLOBAL = 1;
    public int type = 0; // 搜索类型(checkin)
    public int pageType = 0; // 列表样式
    public String mTitleString = null; // 标题
    public String mSubIDString = null; // 按钮下传参数
    public String mExMsg = null; // 外部跳转传递返回消息
    public boolean mMenuKeyEnable = false; // 外部跳转要控制menu按钮是否可见

    /**
     * 创建一个EvSongListPageParam实例，设置相应页面参数
     * 
     * @param pageID 页面所在标签索引
     */
    public EvSongListPageParam(int pageID) {
        super(pageID);
    }

}
