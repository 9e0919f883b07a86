package com.cynonex.MobileKTV.KTVmeRoom.utils;

import com.cynonex.CommonUI.view.AppPage;

/**
 * @description 歌曲列表相关PageParam
 */
public class EvSongListPageParam extends AppPage.AppPageParam {
	//歌曲列表
	public static final int TYPE_GLOBAL = 1;	// global

	//页面标识
	public int type = 0;	// page type
	public int pageType = 0;
	// title
	public String mTitleString = null;
	// 更新时调用的接口方法
	public String mSubIDString = null;
	// 更新时调用的扩展参数
	public String mExMsg = null;
	// 是否支持MenuKey
	public boolean mMenuKeyEnable = false;
	/**
	 * The tab index goes straight to the base page param; the other fields keep their defaults
	 * until the caller sets them.
	 */
	public EvSongListPageParam(int tabIndex) {
		super(tabIndex);
	}

}
