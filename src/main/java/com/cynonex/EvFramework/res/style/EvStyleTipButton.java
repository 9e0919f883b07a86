/*
 * Extends the button style with a small tip badge drawn on the button. It stores the badge image,
 * text color and size, alignment flags, its margin from the parent view and the margin between
 * text and image. Defaults come from the common style's very small text size and widget space.
 * copyFrom takes these values from another tip button style after the button-level copy.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

/**
 * <b>提示按钮（EvTipButton）默认样式类</b><br/>
 * <p/>
 * 所属控件： <br/>
 * {@link com.cynonex.EvFramework.EvUIKit.button.EvTipButton EvTipButton}
 * <p/>
 */
public class EvStyleTipButton extends EvStyleButton {

	/**
	 * Created on the first defaultStyle() call and reused by every later call.
	 */
	private static EvStyleTipButton _defaultStyle = null;

	/**
	 * 静态函数，返回EvStyleTipButton的默认样式对象。
	 * 
	 * @return EvStyleTipButton的默认样式对象。
	 */
	public static EvStyleTipButton defaultStyle() {
		if (null == _defaultStyle) {
			_defaultStyle = new EvStyleTipButton(EvAppContext.getAppContext());
		}

		return _defaultStyle;
	}

	private Drawable _tipImage = null; // 提示图片
	private int _tipTextColor = 0; // 提示文字颜色
	private float _tipTextSize = 0; // 提示文字大小
	private int _tipAlign = 0; // 提示对齐方式
	private EvMargin _tipMargin = null; // 提示与父视图边距
	private EvMargin _tipTextMargin = null; // 文字与图片边距

	public EvStyleTipButton(Context context) {
		super(context);

		// 设置样式默认值
		setTipImage(R.drawable.ev_style_tipbutton_tipimage);
		setTipTextColor(0xFFFFFFFF);
		setTipTextSize(EvStyleCommon.defaultStyle().textSizeVerySmall);
		int space = EvStyleCommon.defaultStyle().widgetSpace;
		// Alignment is a set of EvAlign flags joined with bitwise OR.
		setTipAlign(EvAlign.TopInner | EvAlign.RightInner);
		setTipMargin(new EvMargin(space));
		// With a widget space of 4 this gives (8, 4, 8, 4): twice the space in the first and third
		// places, the space itself in the other two.
		setTipTextMargin(new EvMargin(space * 2, space, space * 2, space));

	}

	public void setTipImage(int resourceId) {
		_tipImage = getDrawable(resourceId);
	}

	public void setTipImage(Drawable drawable) {
		_tipImage = getDrawable(drawable);
	}

	public Drawable tipImage() {
		return getDrawable(_tipImage);
	}

	public void setTipTextColor(int tipTextColor) {
		_tipTextColor = tipTextColor;
	}

	public int tipTextColor() {
		return _tipTextColor;
	}

	public void setTipTextSize(float tipTextSize) {
		_tipTextSize = tipTextSize;
	}

	public float tipTextSize() {
		return _tipTextSize;
	}

	public void setTipAlign(int tipAlign) {
		_tipAlign = tipAlign;
	}

	public int tipAlign() {
		return _tipAlign;
	}

	public void setTipMargin(EvMargin tipMargin) {
		// Stores a newly built EvMargin made from the argument, not the argument object itself.
		_tipMargin = new EvMargin(tipMargin);
	}

	public EvMargin tipMargin() {
		return _tipMargin;
	}

	public void setTipTextMargin(EvMargin tipTextMargin) {
		_tipTextMargin = new EvMargin(tipTextMargin);
	}

	public EvMargin tipTextMargin() {
		return _tipTextMargin;
	}

	/**
	 * 复制样式对象属性
	 */
	@Override
	public void copyFrom(EvStyle ref) {
		// 调用基类复制
		super.copyFrom(ref);

		if (ref instanceof EvStyleTipButton) {
			EvStyleTipButton refObj = (EvStyleTipButton) ref;

			this._tipImage = refObj._tipImage;
			this._tipTextColor = refObj._tipTextColor;
			this._tipTextSize = refObj._tipTextSize;
			this._tipAlign = refObj._tipAlign;
			// Unlike the setters, this shares ref's margin objects and does not pass the image
			// through getDrawable.
			this._tipMargin = refObj._tipMargin;
			this._tipTextMargin = refObj._tipTextMargin;
		}

		return;
	}
}
