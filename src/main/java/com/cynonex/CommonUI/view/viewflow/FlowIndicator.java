package com.cynonex.CommonUI.view.viewflow;

/**
 * ViewFlow 的滚动指示接口
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * @param viewFlow
     */
	public void setViewFlow(ViewFlow viewFlow);

    /**
     * Is invoked when the ViewFlow scrolls
     * @param h
     * @param v
     * @param oldh
     * @param oldv
     */
	public void onScrolled(int h, int v, int oldh, int oldv);

    /**
     * 数据集（内容）发生改变(增加、删除
     */
    public void onDataSetChanged();
}
