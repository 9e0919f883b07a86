/*
 * Draws a horizontal progress bar. The background drawable fills the whole view, and the
 * foreground drawable spans from the left edge to width × progress. Progress is clamped to [0,1].
 * setProgress calls invalidate only when the foreground's pixel width changes, tracked in
 * _lastProgressPos, which onDraw also refreshes. Both drawables come from the default style unless
 * the view is in edit mode.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.EvFramework.res.style.EvStyleProgressView;

/**
 * 进度视图
 * 
 */
public class EvProgressView extends View 
{
	private Drawable _progressBg = null;			/**< 进度条背景 */
	private Drawable _progressFg = null;			/**< 进度条前景 */
	private float _progress = 0;					/**< 进度值 */
	/**
	 * Starts at -1. width × progress is never negative, so the first setProgress always
	 * invalidates.
	 */
	private int _lastProgressPos = -1;				/**< 上次进度绘制位置 */
	
	public EvProgressView(Context context) {
		super(context);
		
		init(context);
	}
	
	public EvProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	public EvProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	/** 设置进度条背景 */
	public void setProgressBg(Drawable progressBg) {
		_progressBg = progressBg;
	}
	
	/** 获取进度条背景 */
	public Drawable getProgressBg() {
		return _progressBg;
	}
	
	/** 设置进度条前景 */
	public void setProgressFg(Drawable progressFg) {
		_progressFg = progressFg;
	}
	
	/** 获取进度条前景 */
	public Drawable getProgressFg() {
		return _progressFg;
	}
	
	/** 设置进度条当前值 */
	public void setProgress(float progress) {
		// Clamps the value, for example 1.5 becomes 1 and -0.2 becomes 0.
		if (progress < 0) {
			_progress = 0;
		} else if (progress > 1.0f) {
			_progress = 1;
		} else {
			_progress = progress;
		}

		
		// Example: width 200 with 0.333 gives 66, and then 0.334 also gives 66, so no redraw is
		// requested. Before layout the width is 0, so the position is 0.
		int newPos = (int)(getWidth() * _progress);
		
		if (newPos != _lastProgressPos) {
			_lastProgressPos = newPos;
			invalidate();	
		}
		
		
	}
	
	/** 获取进度条当前值 */
	public float getProgress() {
		return _progress;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Recomputed because the width may have changed since the last setProgress, for example
		// from 0 before layout.
		_lastProgressPos = (int)(getWidth() * _progress);;
		

		

		if (_progressBg != null) {
			_progressBg.setBounds(0, 0, getWidth(), getHeight());
			_progressBg.draw(canvas);
		}

		if (_progressFg != null){
			// The foreground's bounds end at the progress pixel, so it covers only that left part.
			// With progress 0 its bounds have zero width.
			_progressFg.setBounds(0, 0, _lastProgressPos , getHeight());
			_progressFg.draw(canvas);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		// Width: UNSPECIFIED takes the larger of the current width and the drawables' intrinsic
		// widths. AT_MOST and EXACTLY both take the full given size.
		switch (MeasureSpec.getMode(widthMeasureSpec)) {
		case MeasureSpec.UNSPECIFIED:
			width = getWidth();
			if(_progressBg != null)
				width = Math.max(width, _progressBg.getIntrinsicWidth());
			if(_progressFg != null)
				width = Math.max(width, _progressFg.getIntrinsicWidth());
			break;
		case MeasureSpec.AT_MOST:
			width = MeasureSpec.getSize(widthMeasureSpec);
			break;
		case MeasureSpec.EXACTLY:
			width = MeasureSpec.getSize(widthMeasureSpec);
			break;
		default:
			break;
		}

		switch (MeasureSpec.getMode(heightMeasureSpec)) {
		// AT_MOST takes the smaller of the limit and the tallest intrinsic height, for example
		// limit 100 and intrinsic 12 give 12. If no drawable reports a positive height, heightTmp
		// stays 0 and the full limit is used.
		case MeasureSpec.AT_MOST:
		{
			height = MeasureSpec.getSize(heightMeasureSpec);
			
			int heightTmp = 0;
			if(_progressBg != null)
				heightTmp = Math.max(heightTmp, _progressBg.getIntrinsicHeight());
			if(_progressFg != null)
				heightTmp = Math.max(heightTmp, _progressFg.getIntrinsicHeight());
			if (heightTmp != 0) 
			{
				height = Math.min(height, heightTmp);
			}
		}
		break;
		// UNSPECIFIED uses the tallest intrinsic height, or 0 when neither drawable is set.
		case MeasureSpec.UNSPECIFIED:
			if(_progressBg != null)
				height = Math.max(height, _progressBg.getIntrinsicHeight());
			if(_progressFg != null)
				height = Math.max(height, _progressFg.getIntrinsicHeight());
			break;
		case MeasureSpec.EXACTLY:
			height = MeasureSpec.getSize(heightMeasureSpec);
			break;
		default:
			break;
		}
		
		setMeasuredDimension(width, height);
	}
	
	
	private void init(Context context) {
		// In edit mode no style drawables are loaded, so the view draws nothing.
		if (isInEditMode()) {
			return;
		}
		setProgressBg(EvStyleProgressView.defaultStyle().progressBg());
		setProgressFg(EvStyleProgressView.defaultStyle().progressFg());
	}
	
}
