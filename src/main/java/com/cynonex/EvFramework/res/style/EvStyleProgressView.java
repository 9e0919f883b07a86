package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

/**
 * 
 * <b>进度栏资源类</b><br>
 * <p>
 * 主要用于ProgressView控件。
 * </p>
 */
public class EvStyleProgressView extends EvStyle {

	/**
	 * One shared instance, created on the first call to defaultStyle().
	 */
	private static EvStyleProgressView _defaultStyle = null;

	/**
	 * 静态函数，返回EvStyleProgressView的默认样式对象。
	 * 
	 * @return EvStyleProgressView的默认样式对象。
	 */
	public static EvStyleProgressView defaultStyle() {
		if (null == _defaultStyle) {
			_defaultStyle = new EvStyleProgressView(EvAppContext.getAppContext());
		}

		return _defaultStyle;
	}

	// Public Attributes
	private Drawable _progressBg = null; // 进度栏背景
	private Drawable _progressFg = null; // 进度栏前景

	/**
	 * Both the background and the foreground image get default resources, so a new instance has
	 * neither one unset.
	 */
	public EvStyleProgressView(Context context) {
		super(context);

		// 设置样式默认值
		this.setProgressBg(R.drawable.ev_style_progressview_bg); // 进度栏背景图片
		this.setProgressFg(R.drawable.ev_style_progressview_fg); // 进度栏前景图片
	}

	/**
	 * 设置进度栏背景图片.
	 * 
	 * @param resourceId
	 *            Resource ID
	 */
	public void setProgressBg(int resourceId) {
		_progressBg = getDrawable(resourceId);
		return;
	}

	/**
	 * 设置进度栏背景图片.
	 * 
	 * @param bmp
	 *            Drawable
	 */

	public void setProgressBg(Drawable bmp) {
		_progressBg = getDrawable(bmp);
		return;
	}

	/**
	 * 进度栏背景图片.
	 * 
	 * @return 改返回的Drawable不应该直接使用，否则可能会引起异常。
	 */
	public Drawable progressBg() {
		// Returns the result of getDrawable rather than the field itself. Per the return note, the
		// result is not meant to be used as is.
		return getDrawable(_progressBg);
	}

	/**
	 * 设置进度栏前景图片.
	 * 
	 * @param resourceId
	 *            Resource ID
	 */
	public void setProgressFg(int resourceId) {
		_progressFg = getDrawable(resourceId);
		return;
	}

	/**
	 * 设置进度栏前景图片.
	 * 
	 * @param bmp
	 *            Drawable
	 */
	public void setProgressFg(Drawable bmp) {
		_progressFg = getDrawable(bmp);
		return;
	}

	/**
	 * 进度栏前景图片.
	 * 
	 * @return 改返回的Drawable不应该直接使用，否则可能会引起异常。
	 */
	public Drawable progressFg() {
		return getDrawable(_progressFg);
	}

	/**
	 * @see EvStyle#copyFrom(EvStyle)
	 */
	@Override
	public void copyFrom(EvStyle ref) {
		// 调用基类复制
		super.copyFrom(ref);

		// 只复制相同的子类
		if (ref instanceof EvStyleProgressView) {
			EvStyleProgressView refObj = (EvStyleProgressView) ref;
			// Copies the field references directly, without going through getDrawable as the
			// setters and getters do.
			this._progressBg = refObj._progressBg;
			this._progressFg = refObj._progressFg;
		}
	}
}
