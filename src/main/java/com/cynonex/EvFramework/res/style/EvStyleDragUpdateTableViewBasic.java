/*
 * Holds header and footer arrow drawables and five status texts for each side, with one lazily
 * built default instance. The constructor loads both arrows from resources and fills in Chinese
 * default texts for the drag, release, loading, finished and failed stages. Texts are public
 * fields that callers read and write directly. The arrows go through setters that keep a separate
 * drawable instance, and the getters return a new drawable on each call. copyFrom copies all the
 * texts and takes fresh arrow drawables from the reference.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

public class EvStyleDragUpdateTableViewBasic extends EvStyle {
	private static EvStyleDragUpdateTableViewBasic _defaultStyle = null;
	/**
	 * 获取默认的风格实例
	 * @return 默认的风格实例
	 */
	public static EvStyleDragUpdateTableViewBasic defaultStyle() {
		if (_defaultStyle == null) {
			_defaultStyle = new EvStyleDragUpdateTableViewBasic(EvAppContext.getAppContext());
		}
		return _defaultStyle;
	}
	
	/**
	 * 下拉更新箭头，方向：向下
	 */
	private Drawable _dragHeaderArrowImage = null;
	/**
	 * 下拉更新文字
	 */
	public String dragHeaderTextDragToLoad = null;
	public String dragHeaderTextReleaseToLoad = null;
	public String dragHeaderTextLoading = null;
	public String dragHeaderTextLoadFinished = null;
	public String dragHeaderTextLoadFailed = null;
	
	/**
	 * 上拉更新箭头，方向：向上
	 */
	private Drawable _dragFooterArrowImage = null;
	/**
	 * 上拉更新文字
	 */
	public String dragFooterTextDragToLoad = null;
	public String dragFooterTextReleaseToLoad = null;
	public String dragFooterTextLoading = null;
	public String dragFooterTextLoadFinished = null;
	public String dragFooterTextLoadFailed = null;
	
	public EvStyleDragUpdateTableViewBasic(Context context) {
		super(context);
		
		setDragHeaderArrowImage(R.drawable.ev_style_dragupdatetableviewbasic_header_arrow_image);
		// Header and footer use the same strings for several stages, but each is its own field, so
		// changing one side later leaves the other side as set here.
		dragHeaderTextDragToLoad = "下拉更新";
		dragHeaderTextReleaseToLoad = "松开更新";
		dragHeaderTextLoading = "正在更新";
		dragHeaderTextLoadFinished = "没有更多内容了";
		dragHeaderTextLoadFailed = "更新失败";
		
		setDragFooterArrowImage(R.drawable.ev_style_dragupdatetableviewbasic_footer_arrow_image);
		dragFooterTextDragToLoad = "上拉更新";
		dragFooterTextReleaseToLoad = "松开更新";
		dragFooterTextLoading = "正在更新";
		dragFooterTextLoadFinished = "没有更多内容了";
		dragFooterTextLoadFailed = "更新失败";
	}
	
	/**
	 * 设置下拉更新箭头
	 * @param dragHeaderArrowImage 箭头图片，资源ID或图片对象
	 */
	public void setDragHeaderArrowImage(int dragHeaderArrowImage) {
		// Resource id 0 stores null, which also makes dragHeaderArrowImage() return null.
		this._dragHeaderArrowImage = getDrawable(dragHeaderArrowImage);
	}
	/**
	 * 设置下拉更新箭头
	 * @param dragHeaderArrowImage 箭头图片，资源ID或图片对象
	 */
	public void setDragHeaderArrowImage(Drawable dragHeaderArrowImage) {
		this._dragHeaderArrowImage = getDrawable(dragHeaderArrowImage);
	}
	/**
	 * 获得下拉更新箭头
	 * @return 下拉更新箭头
	 */
	public Drawable dragHeaderArrowImage() {
		// Two calls return different objects that share the same constant state.
		return getDrawable(_dragHeaderArrowImage);
	}
	
	/**
	 * 设置上拉更新箭头
	 * @param dragFooterArrowImage 箭头图片，资源ID或图片对象
	 */
	public void setDragFooterArrowImage(int dragFooterArrowImage) {
		this._dragFooterArrowImage = getDrawable(dragFooterArrowImage);
	}
	/**
	 * 设置上拉更新箭头
	 * @param dragFooterArrowImage 箭头图片，资源ID或图片对象
	 */
	public void setDragFooterArrowImage(Drawable dragFooterArrowImage) {
		// Passing null clears the footer arrow, and dragFooterArrowImage() then returns null.
		this._dragFooterArrowImage = getDrawable(dragFooterArrowImage);
	}
	/**
	 * 获得上拉更新箭头
	 * @return 上拉更新箭头
	 */
	public Drawable dragFooterArrowImage() {
		return getDrawable(_dragFooterArrowImage);
	}
	
	@Override
	public void copyFrom(EvStyle ref) {
		super.copyFrom(ref);
		
		if (ref instanceof EvStyleDragUpdateTableViewBasic) {
			EvStyleDragUpdateTableViewBasic refStyle = (EvStyleDragUpdateTableViewBasic)ref;
			
			// The arrow goes through both the getter and the setter, and each of them makes a new
			// drawable. As a result this style holds its own instance rather than the reference's.
			setDragHeaderArrowImage(refStyle.dragHeaderArrowImage());
			dragHeaderTextDragToLoad = refStyle.dragHeaderTextDragToLoad;
			dragHeaderTextReleaseToLoad = refStyle.dragHeaderTextReleaseToLoad;
			dragHeaderTextLoading = refStyle.dragHeaderTextLoading;
			dragHeaderTextLoadFinished = refStyle.dragHeaderTextLoadFinished;
			dragHeaderTextLoadFailed = refStyle.dragHeaderTextLoadFailed;
			
			setDragFooterArrowImage(refStyle.dragFooterArrowImage());
			dragFooterTextDragToLoad = refStyle.dragFooterTextDragToLoad;
			dragFooterTextReleaseToLoad = refStyle.dragFooterTextReleaseToLoad;
			dragFooterTextLoading = refStyle.dragFooterTextLoading;
			dragFooterTextLoadFinished = refStyle.dragFooterTextLoadFinished;
			dragFooterTextLoadFailed = refStyle.dragFooterTextLoadFailed;
		}
	}
}
