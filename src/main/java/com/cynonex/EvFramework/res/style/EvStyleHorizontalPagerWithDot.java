/*
 * Holds the settings for a dot indicator: normal and highlighted dot drawables, alignment, margin
 * and spacing, with one lazily built default instance. The margin and spacing defaults come from
 * EvStyleCommon's default widgetSpace, so constructing this style also creates that default if it
 * does not exist yet. Dot drawables are stored as separate instances, and the getters return a new
 * drawable on each call.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

public class EvStyleHorizontalPagerWithDot extends EvStyle {
	private static EvStyleHorizontalPagerWithDot _defaultStyle = null;

	/**
	 * 获取默认的风格实例
	 * @return 默认的风格实例
	 */
	public static EvStyleHorizontalPagerWithDot defaultStyle() {
		if (_defaultStyle == null) {
			_defaultStyle = new EvStyleHorizontalPagerWithDot(EvAppContext.getAppContext());
		}
		return _defaultStyle;
	}
	
	private Drawable _dotImageNormal = null;
	private Drawable _dotImageHighlight = null;
	private int	_dotAlign = EvAlign.BottomInner;
	/**
	 * These field initializers run after the EvStyle constructor and before the constructor body
	 * below. At density 2 widgetSpace is 12, which gives a margin value of 24 and a dot space of
	 * 12.
	 */
	private EvMargin _dotMargin = new EvMargin(EvStyleCommon.defaultStyle().widgetSpace*2);
	private int	_dotSpace = EvStyleCommon.defaultStyle().widgetSpace;
	
	
	public EvStyleHorizontalPagerWithDot(Context context) {
		super(context);
		
		setDotImageNormal(R.drawable.ev_style_horizontalpagerwithdot_dot_normal);
		setDotImageHighlight(R.drawable.ev_style_horizontalpagerwithdot_dot_highlight);
	}
	
	/**
	 * 设置默认的点
	 * @param dotNormal 点图片资源ID
	 */
	public void setDotImageNormal(int dotNormal) {
		_dotImageNormal = getDrawable(dotNormal);
	}
	
	public void setDotImageNormal(Drawable dotNormal) {
		_dotImageNormal = getDrawable(dotNormal);
	}
	
	public Drawable dotImageNormal() {
		return getDrawable(_dotImageNormal);
	}
	
	public void setDotImageHighlight(int dotHighlight) {
		_dotImageHighlight = getDrawable(dotHighlight);
	}
	
	public void setDotImageHighlight(Drawable dotHighlight) {
		_dotImageHighlight = getDrawable(dotHighlight);
	}
	
	public Drawable dotImageHighlight() {
		return getDrawable(_dotImageHighlight);
	}
	
	public void setDotAlign(int dotAlign) {
		this._dotAlign = dotAlign;
	}
	
	public int dotAlign() {
		return this._dotAlign;
	}
	
	public void setDotMargin(EvMargin dotMargin) {
		// Stored as given with no null check, so dotMargin() returns null after
		// setDotMargin(null).
		this._dotMargin = dotMargin;
	}
	
	public EvMargin dotMargin() {
		return this._dotMargin;
	}
	
	public void setDotSpace(int dotSpace) {
		this._dotSpace = dotSpace;
	}
	
	public int dotSpace() {
		return this._dotSpace;
	}
	
	@Override
	public void copyFrom(EvStyle ref) {
		super.copyFrom(ref);
		
		if (ref instanceof EvStyleHorizontalPagerWithDot) {
			EvStyleHorizontalPagerWithDot refStyle = (EvStyleHorizontalPagerWithDot)ref;
			
			setDotImageNormal(refStyle.dotImageNormal());
			setDotImageHighlight(refStyle.dotImageHighlight());
			setDotAlign(refStyle.dotAlign());
			// The margin object is shared with the reference, while the dot images are rebuilt
			// through the getter and setter.
			setDotMargin(refStyle.dotMargin());
			setDotSpace(refStyle.dotSpace());
		}
	}
}
