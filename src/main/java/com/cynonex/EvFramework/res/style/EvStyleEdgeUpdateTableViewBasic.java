/*
 * Holds the loading, failed and no-more-data texts for the header and footer edges as public
 * String fields, with one lazily built default instance; copyFrom copies all six as a group.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;

import com.cynonex.EvFramework.util.EvAppContext;

public class EvStyleEdgeUpdateTableViewBasic extends EvStyle {
	private static EvStyleEdgeUpdateTableViewBasic _defaultStyle = null;
	/**
	 * 获取默认的风格实例
	 * @return 默认的风格实例
	 */
	public static EvStyleEdgeUpdateTableViewBasic defaultStyle() {
		if (_defaultStyle == null) {
			_defaultStyle = new EvStyleEdgeUpdateTableViewBasic(EvAppContext.getAppContext());
		}
		return _defaultStyle;
	}
	
	/**
	 * 顶部边缘更新文字
	 */
	public String edgeHeaderTextLoading = null;
	public String edgeHeaderTextLoadFailed = null;
	public String edgeHeaderTextLoadNoMoreData = null;
	/**
	 * 底部边缘更新文字
	 */
	public String edgeFooterTextLoading = null;
	public String edgeFooterTextLoadFailed = null;
	public String edgeFooterTextLoadNoMoreData = null;
	
	public EvStyleEdgeUpdateTableViewBasic(Context context) {
		super(context);
		
		edgeHeaderTextLoading = "正在加载...";
		edgeHeaderTextLoadFailed = "点击重新载入";
		edgeHeaderTextLoadNoMoreData = "没有更多啦";
		
		// Footer texts start as the same strings as the header texts. Reassigning a header field
		// later does not change the footer, because each field holds its own reference.
		edgeFooterTextLoading = edgeHeaderTextLoading;
		edgeFooterTextLoadFailed = edgeHeaderTextLoadFailed;
		edgeFooterTextLoadNoMoreData = edgeHeaderTextLoadNoMoreData;
	}
	
	@Override
	public void copyFrom(EvStyle ref) {
		super.copyFrom(ref);
		
		if (ref instanceof EvStyleEdgeUpdateTableViewBasic) {
			EvStyleEdgeUpdateTableViewBasic refStyle = (EvStyleEdgeUpdateTableViewBasic)ref;
			
			// Only another EvStyleEdgeUpdateTableViewBasic is copied from; any other style leaves
			// these texts unchanged.
			edgeHeaderTextLoading = refStyle.edgeHeaderTextLoading;
			edgeHeaderTextLoadFailed = refStyle.edgeHeaderTextLoadFailed;
			edgeHeaderTextLoadNoMoreData = refStyle.edgeHeaderTextLoadNoMoreData;
			
			edgeFooterTextLoading = refStyle.edgeFooterTextLoading;
			edgeFooterTextLoadFailed = refStyle.edgeFooterTextLoadFailed;
			edgeFooterTextLoadNoMoreData = refStyle.edgeFooterTextLoadNoMoreData;
		}
	}
}
