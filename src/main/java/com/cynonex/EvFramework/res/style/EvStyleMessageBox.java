/*
 * Holds the look of a message box: title and content text colors and sizes, plus three nested
 * button styles for normal, important and cancel buttons, on top of the dialog style it extends. A
 * lazily built shared default instance serves callers that don't supply their own style. copyFrom
 * takes values from another style and goes into the three button styles as well.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.Color;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

/**
 * <b> 消息框默认样式资源类 </b> <p/>
 * 所属控件(s)： <br/>
 * {@link com.cynonex.EvFramework.EvUIKit.messagebox.EvMessageBox EvMessageBox}
 * <p/>
 */
public class EvStyleMessageBox extends EvStyleDialog {

	/**
	 * Shared default, created on the first defaultStyle() call and returned by every later call,
	 * so changing it changes the look for every caller that uses the default.
	 */
	private static EvStyleMessageBox _defaultStyle = null;

	/**
	 * 静态函数，返回EvStyleMessageBox的默认样式对象。
	 * 
	 * @return EvStyleMessageBox的默认样式对象。
	 */
	public static EvStyleMessageBox defaultStyle() {
		if (null == _defaultStyle) {
			_defaultStyle = new EvStyleMessageBox(EvAppContext.getAppContext());
		}

		return _defaultStyle;
	}

	// Public Attributes
	private int _titleTextColor = Color.BLACK;
	/**
	 * Zero is only a starting value; the constructor replaces it with the common big text size,
	 * and the content size below is replaced the same way.
	 */
	private float _titleTextSize = 0;
	private int _contentTextColor = Color.BLACK;
	private float _contentTextSize = 0;
	private EvStyleButton _buttonStyleNormal = null;
	private EvStyleButton _buttonStyleImportant = null;
	private EvStyleButton _buttonStyleCancel = null;

	public EvStyleMessageBox(Context context) {
		super(context);

		// The three button styles must exist before the background image calls below, since those
		// go through the accessors and would fail on a null reference.
		_buttonStyleNormal = new EvStyleButton(context); // 普通按钮
		_buttonStyleImportant = new EvStyleButton(context);// 重要按钮
		_buttonStyleCancel = new EvStyleButton(context); // 取消按钮

		// 设置样式默认值
		this.setBackgroundImage(R.drawable.ev_style_messagebox_bg); // 背景图片
		this.setTitleTextColor(Color.rgb(245, 20, 80));
		this.setTitleTextSize(EvStyleCommon.defaultStyle().textSizeBig);
		this.setContentTextColor(Color.rgb(60, 60, 60));
		this.setContentTextSize(EvStyleCommon.defaultStyle().textSizeNormal);

		this.buttonStyleNormal().setBackgroundImage(R.drawable.ev_style_messagebox_button_bg_normal);
		this.buttonStyleImportant().setBackgroundImage(
				R.drawable.ev_style_messagebox_button_bg_important);
		this.buttonStyleCancel().setBackgroundImage(R.drawable.ev_style_messagebox_button_bg_cancel);

		// The margin is 40 scaled by screen density; at a density of 2.0 that is (int) 80.0 = 80.
		this.setDialogMargin(new EvMargin(
				(int) (40.0F * EvUIKit.getScreenDensity())));
	}

	/**
	 * 设置标题文字颜色
	 * 
	 * @param color
	 *            文字颜色
	 */
	public void setTitleTextColor(int color) {
		_titleTextColor = color;
		return;
	}

	/**
	 * 标题文字颜色
	 */
	public int titleTextColor() {
		return _titleTextColor;
	}

	/**
	 * 设置标题文字大小
	 * 
	 * @param size
	 *            文字大小
	 */
	public void setTitleTextSize(float size) {
		_titleTextSize = size;
		return;
	}

	/**
	 * 标题文字大小
	 */
	public float titleTextSize() {
		return _titleTextSize;
	}

	/**
	 * 设置内容文字颜色
	 * 
	 * @param color
	 *            文字颜色
	 */
	public void setContentTextColor(int color) {
		_contentTextColor = color;
		return;
	}

	/**
	 * 内容文字颜色
	 */
	public int contentTextColor() {
		return _contentTextColor;
	}

	/**
	 * 设置内容文字大小
	 * 
	 * @param size
	 *            文字大小
	 */
	public void setContentTextSize(float size) {
		_contentTextSize = size;
		return;
	}

	/**
	 * 内容文字大小
	 */
	public float contentTextSize() {
		return _contentTextSize;
	}

	/**
	 * 普通按钮样式
	 */
	public EvStyleButton buttonStyleNormal() {
		return _buttonStyleNormal;
	}

	/**
	 * 重要按钮样式
	 */
	public EvStyleButton buttonStyleImportant() {
		return _buttonStyleImportant;
	}

	/**
	 * 取消按钮样式
	 */
	public EvStyleButton buttonStyleCancel() {
		return _buttonStyleCancel;
	}

	/**
	 * 复制样式对象属性
	 */
	@Override
	public void copyFrom(EvStyle ref) {
		// 调用基类复制
		super.copyFrom(ref);

		// When ref is another kind of style, only the dialog-level values copied by super are
		// taken, and the message box fields keep their own values.
		if (ref instanceof EvStyleMessageBox) {
			EvStyleMessageBox refObj = (EvStyleMessageBox) ref;

			_titleTextColor = refObj._titleTextColor;
			_titleTextSize = refObj._titleTextSize;
			_contentTextColor = refObj._contentTextColor;
			_contentTextSize = refObj._contentTextSize;

			// Button values are copied into this object's own button style instances, so this
			// message box keeps its own button style objects rather than pointing at ref's.
			_buttonStyleNormal.copyFrom(refObj._buttonStyleNormal);
			_buttonStyleImportant.copyFrom(refObj._buttonStyleImportant);
			_buttonStyleCancel.copyFrom(refObj._buttonStyleCancel);
		}

		return;
	}

}
