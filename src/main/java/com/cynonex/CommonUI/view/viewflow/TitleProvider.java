package com.cynonex.CommonUI.view.viewflow;

/**
 * Here your ViewSwitchListeners can get the titles of your views,
 */
public interface TitleProvider {

    /**
     * 得到 指定位置 的视图标题，实现由主页面数据提供类实现
     * @param position
     * @return
     */
	public String getTitle(int position);

}
