/*
 * Draws a vertical index of strings, one per equal-height row, and turns touches into row
 * selections. dispatchTouchEvent maps the touch Y to a row, reports a changed row through
 * onTouchingLetterChanged and stores it in choose, which onDraw highlights. Other touch events,
 * including the release, are forwarded through onTouchEventChanged. While a touch is down a
 * translucent background is drawn, and each draw without it passes null to onTouchEventChanged.
 */
package com.cynonex.MobileKTV.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;

/**
 * 右侧字母
 * 
 */
public class RightCharacterListView extends View {

	/**
	 * 数据源
	 */
	private String[] m_dataSrc = null;

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * Index of the highlighted row, or -1 when none; it is reset on ACTION_UP.
	 */
	private int choose = -1; // 选中

	private Paint paint = new Paint();

	/**
	 * True from ACTION_DOWN until ACTION_UP.
	 */
	private boolean showBkg = false;

	private static final int TXT_SIZE = 12;

	private static final String BG_COLOR_HL = "#40000000";

	private static final String TXT_COLOR_HL = "#3399ff";

	// 字体大小按屏幕密度换算，以适配不同分辨率
	/**
	 * 设置 hl 颜色的字体大小
	 */
	private void initTextSize() {
		if (paint != null) {
			float density = EvUIKit.getScreenDensity();
			// With density 3, the size of 12 becomes 36 px.
			paint.setTextSize(density * TXT_SIZE);
		}
	}

	public RightCharacterListView(Context context) {
		super(context);
	}

	public RightCharacterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightCharacterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDataSrc(String[] data) {
		this.m_dataSrc = data;
		// Redraws so the new entries replace the old rows at once; choose keeps its value.
		this.invalidate();
	}

	// 画出右侧的字母列表
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor(BG_COLOR_HL));
		} else if (onTouchingLetterChangedListener != null) {
			// 通知列表可以滚动
			onTouchingLetterChangedListener.onTouchEventChanged(null);
		}

		int height = getHeight();
		int width = getWidth();
		if (m_dataSrc == null || m_dataSrc.length == 0) {
			return;
		}

		// 单行高度
		int singleHeight = height / m_dataSrc.length;

		for (int i = 0; i < m_dataSrc.length; i++) {

			// Set again on each pass because paint.reset at the end of the loop clears size,
			// color, typeface and bold.
			initTextSize();
			paint.setColor(Color.DKGRAY);
			paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
			paint.setAntiAlias(true); // 设置抗锯齿 true, 反之 false

			if (i == choose) { // 当前选中项
				paint.setColor(Color.parseColor(TXT_COLOR_HL));
				paint.setFakeBoldText(true); // 设置是否为粗体文字
			}

			// 字符x轴坐标
			// 控件宽度 / 2 - 字符宽度 / 2f
			float xPos = width / 2 - paint.measureText(m_dataSrc[i]) / 2;
			// 字符y轴坐标
			float yPos = singleHeight * i + paint.getTextSize();
			// The baseline sits one text size below the row's top: with 20 px rows and 24 px text,
			// row 3 is drawn at y 84.
			canvas.drawText(m_dataSrc[i], xPos, yPos, paint);

			paint.reset();// 重置画笔
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标

		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

		// 字母序号顺序
		final int len = m_dataSrc == null ? 0 : m_dataSrc.length;
		// Truncates the touch's share of the height to a row: y 55 on a 260 px view with 26
		// entries gives 5. A Y far enough outside the view yields an index that the range checks
		// reject.
		final int c = (int) (y / getHeight() * len);

		switch (action) {
		case MotionEvent.ACTION_UP:
			showBkg = false;
			choose = -1;
			invalidate();
			break;

		case MotionEvent.ACTION_DOWN:
			showBkg = true;

			// A new valid row is reported, highlighted and returned early without reaching
			// onTouchEventChanged; the same row or an out-of-range row falls through to it.
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < len) {
					listener.onTouchingLetterChanged(m_dataSrc[c]);
					choose = c;
					invalidate();
					return true;
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < len) {
					listener.onTouchingLetterChanged(m_dataSrc[c]);
					choose = c;
					invalidate();
					return true;
				}
			}
			break;
		}

		// Reached for ACTION_UP, for unchanged or out-of-range rows and for any other action.
		if (listener != null) {
			listener.onTouchEventChanged(event);
		}

		// Every event is reported as handled, even when no listener is set.
		return true;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 向外公开的方法
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 接口
	 */
	public interface OnTouchingLetterChangedListener {
		/**
		 * 选中的字母改变
		 * 
		 * @param s
		 */
		public void onTouchingLetterChanged(String s);

		/**
		 * 点击/触屏 事件
		 * 
		 * @param event
		 */
		public void onTouchEventChanged(MotionEvent event);
	}

}
