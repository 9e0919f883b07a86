/*
 * Holds the single background image for a processing hint view, with a lazily built shared default
 * instance. The image passes through the base class getDrawable when stored and again when read.
 * copyFrom takes the image from another style of the same class.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

/**
 * <b>请求处理提示界面样式类 </b> <p/>
 * 所属控件(s)： <br/>
 * {@link com.cynonex.EvFramework.EvUIKit.view.helper.EvProcessingHintView EvProcessingHintView}
 * <p/>
 */

public class EvStyleProcessingHintView extends EvStyle {

	/**
	 * Built on the first defaultStyle() call and reused by every later call.
	 */
	private static EvStyleProcessingHintView _defaultStyle = null;

	/**
	 * 静态函数，返回EvStyleProcessingHintView的默认样式对象。
	 * 
	 * @return EvStyleProcessingHintView的默认样式对象。
	 */
	public static EvStyleProcessingHintView defaultStyle() {
		if (null == _defaultStyle) {
			_defaultStyle = new EvStyleProcessingHintView(EvAppContext.getAppContext());
		}

		return _defaultStyle;
	}

	// Public Attributes
	private Drawable _backgroundImage = null; // 背景图片

	public EvStyleProcessingHintView(Context context) {
		super(context);

		// 设置样式默认值
		this.setBackgroundImage(getDrawable(R.drawable.ev_style_processing_hint_view_bg)); // 背景图片
	}

	public void setBackgroundImage(int resourceId) {
		_backgroundImage = getDrawable(resourceId);
	}

	public void setBackgroundImage(Drawable drawable) {
		_backgroundImage = getDrawable(drawable);
	}

	public Drawable backgroundImage() {
		return getDrawable(_backgroundImage);
	}

	/**
	 * @see EvStyle#copyFrom(EvStyle)
	 */
	@Override
	public void copyFrom(EvStyle ref) {
		// 调用基类复制
		super.copyFrom(ref);

		// 只复制相同的子类
		if (ref instanceof EvStyleProcessingHintView) {
			EvStyleProcessingHintView refObj = (EvStyleProcessingHintView) ref;
			// Copies through the getter and the setter, so the image passes through getDrawable
			// twice instead of being assigned to the field directly.
			this.setBackgroundImage(refObj.backgroundImage());
		}
	}

}
