package com.cynonex.MobileKTV.MyKme.Dynamic;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 尺寸变化时通知监听器，页面据此判断软键盘弹出或收起。
 */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener = null;

	public ResizeLayout(Context context) {
		super(context);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
