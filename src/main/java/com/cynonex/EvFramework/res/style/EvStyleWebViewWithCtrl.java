/*
 * Holds the images for a web view with navigation controls: a background plus back, forward,
 * refresh and stop button images. Each image has a resource-id setter and a Drawable setter, and
 * both store the result of the base class getDrawable. Its getter passes the stored value through
 * getDrawable again. A lazily built shared default carries the packaged images, and copyFrom takes
 * all five images from another style of the same class.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

/**
 * <b> EvWebViewWithCtrl控件样式类 </b> <p/>
 * 所属控件： <br/>
 * {@link com.cynonex.EvFramework.EvUIKit.EvWebViewWithCtrl EvWebViewWithCtrl}
 * <p/>
 * 
 */
public class EvStyleWebViewWithCtrl extends EvStyle {

	/**
	 * Built on the first defaultStyle() call; later calls return the same object, so edits to it
	 * reach every user of the default.
	 */
	private static EvStyleWebViewWithCtrl _defaultStyle = null;

	/**
	 * 静态函数，返回EvStyleWebViewWithCtrl的默认样式对象。
	 * 
	 * @return EvStyleWebViewWithCtrl的默认样式对象。
	 */
	public static EvStyleWebViewWithCtrl defaultStyle() {
		if (null == _defaultStyle) {
			_defaultStyle = new EvStyleWebViewWithCtrl(EvAppContext.getAppContext());
		}

		return _defaultStyle;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Public Attributes
	private Drawable _backgroundImage = null; // 背景图片
	private Drawable _backButtonImage = null; // 后退按钮图片
	private Drawable _forwardButtonImage = null; // 前进按钮图片
	private Drawable _refreshButtonImage = null; // 刷新按钮图片
	private Drawable _stopButtonImage = null; // 停止按钮图片

	public EvStyleWebViewWithCtrl(Context context) {
		super(context);

		// 设置样式默认值
		setBackgroundImage(R.drawable.ev_style_webviewwithctrl_bg); // 背景图片
		setBackButtonImage(R.drawable.ev_style_webviewwithctrl_backbutton); // 后退按钮图片
		setForwardButtonImage(R.drawable.ev_style_webviewwithctrl_forwardbutton); // 前进按钮图片
		setRefreshButtonImage(R.drawable.ev_style_webviewwithctrl_refreshbutton); // 刷新按钮图片
		setStopButtonImage(R.drawable.ev_style_webviewwithctrl_stopbutton); // 停止按钮图片

	}

	/**
	 * The resource id is resolved through getDrawable when it is set, not when it is read.
	 */
	public void setBackgroundImage(int resourceId) {
		_backgroundImage = getDrawable(resourceId);
	}

	public void setBackgroundImage(Drawable drawable) {
		_backgroundImage = getDrawable(drawable);
	}

	public Drawable backgroundImage() {
		// Passes the stored image through getDrawable rather than returning the field directly.
		return getDrawable(_backgroundImage);
	}

	public void setBackButtonImage(int resourceId) {
		_backButtonImage = getDrawable(resourceId);
	}

	public void setBackButtonImage(Drawable drawable) {
		_backButtonImage = getDrawable(drawable);
	}

	public Drawable backButtonImage() {
		return getDrawable(_backButtonImage);
	}

	public void setForwardButtonImage(int resourceId) {
		_forwardButtonImage = getDrawable(resourceId);
	}

	public void setForwardButtonImage(Drawable drawable) {
		_forwardButtonImage = getDrawable(drawable);
	}

	public Drawable forwardButtonImage() {
		return getDrawable(_forwardButtonImage);
	}

	public void setRefreshButtonImage(int resourceId) {
		_refreshButtonImage = getDrawable(resourceId);
	}

	public void setRefreshButtonImage(Drawable drawable) {
		_refreshButtonImage = getDrawable(drawable);
	}

	public Drawable refreshButtonImage() {
		return getDrawable(_refreshButtonImage);
	}

	public void setStopButtonImage(int resourceId) {
		_stopButtonImage = getDrawable(resourceId);
	}

	public void setStopButtonImage(Drawable drawable) {
		_stopButtonImage = getDrawable(drawable);
	}

	public Drawable stopButtonImage() {
		return getDrawable(_stopButtonImage);
	}

	/**
	 * 复制样式对象属性
	 */
	@Override
	public void copyFrom(EvStyle ref) {
		// 调用基类复制
		super.copyFrom(ref);

		// When ref is some other style, only the base values are copied and these five images stay
		// unchanged.
		if (ref instanceof EvStyleWebViewWithCtrl) {
			EvStyleWebViewWithCtrl refObj = (EvStyleWebViewWithCtrl) ref;

			// References are copied straight from ref's fields, so both styles hold the same
			// Drawable objects and getDrawable is not applied here.
			this._backgroundImage = refObj._backgroundImage;
			this._backButtonImage = refObj._backButtonImage;
			this._forwardButtonImage = refObj._forwardButtonImage;
			this._refreshButtonImage = refObj._refreshButtonImage;
			this._stopButtonImage = refObj._stopButtonImage;
		}

		return;
	}
}
