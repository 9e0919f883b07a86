/*
 * A FrameLayout that wraps a HorizontalPager whose children are the pages. Each page add or remove
 * call delegates to the pager and then passes the new child count to the onItemCountChanged hook.
 * Screen-switch events from the pager reach onVisibleItemChanged, which notifies the listener.
 * Subclasses override these hooks to follow paging. Measuring forces the pager to exactly this
 * view's size.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPagerPackage.HorizontalPager;

public class EvHorizontalPager extends FrameLayout
{
	public interface OnVisibleItemChangedListener
	{
		public void onVisibleItemChanged(int index);
	}
	
	private OnVisibleItemChangedListener _onVisibleItemChangedListener = null;
	protected HorizontalPager _pager = null;
	
	public EvHorizontalPager(Context context)
	{
		super(context);
		init(context);
	}
	
	public EvHorizontalPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public EvHorizontalPager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Always scrolls smoothly, and unlike the two-argument overload it does not skip the call when
	 * index is already current.
	 */
	public void setCurrentPage(int index)
	{
		_pager.setCurrentScreen(index, true);
	}
	
	public void setCurrentPage(int index, boolean smooth)
	{
		//当index相同的时候不做处理
		if (index == _pager.getCurrentScreen())
		{
			return;
		}
		_pager.setCurrentScreen(index, smooth);
	}
	
	public int getCurrentPage()
	{
		return _pager.getCurrentScreen();
	}
	
	public void addPage(View view)
	{
	    _pager.addView(view);
		// The hook receives the count after the change, which here is the pager's child count.
		onItemCountChanged(_pager.getChildCount());
	}
	
	public void addPage(View view, ViewGroup.LayoutParams params)
	{
	    _pager.addView(view, params);
		onItemCountChanged(_pager.getChildCount());
	}
	
	public int getPageCount()
	{
		return _pager.getChildCount();
	}
	
	public View getPage(int index)
	{
	    return _pager.getChildAt(index);
	}
	
	public void removePage(int index)
	{
		_pager.removeViewAt(index);
		onItemCountChanged(_pager.getChildCount());
	}
	
	public void removePage(View view)
	{
		_pager.removeView(view);
		onItemCountChanged(_pager.getChildCount());
	}
	
	public void removeAllPage()
	{
		_pager.removeAllViews();
		onItemCountChanged(_pager.getChildCount());
	}
	
	public void setOnVisibleItemChangedListener(OnVisibleItemChangedListener listener)
	{
		_onVisibleItemChangedListener = listener;
	}
	
	public OnVisibleItemChangedListener getOnVisibleItemChangedListener()
	{
		return _onVisibleItemChangedListener;
	}
	
	/**
	 * Empty by default; subclasses override it and are called after every add or remove.
	 */
	protected void onItemCountChanged(int itemCount)
	{
	}
	
	protected void onVisibleItemChanged(int index)
	{
		if (_onVisibleItemChangedListener != null)
		{
			_onVisibleItemChangedListener.onVisibleItemChanged(index);
		}
	}
	
	private void init(Context context)
	{
		_pager = new HorizontalPager(context);
		// The zero size is a placeholder; onMeasure gives the pager an exact size.
		addView(_pager, new LayoutParams(0, 0));
		_pager.setOnScreenSwitchListener(_pagerOnScreenSwitchListener);
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// super.onMeasure also measures the other children, such as an indicator added by a
		// subclass. The pager is then re-measured at exactly the spec size, and this view reports
		// the spec size whatever the mode.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		_pager.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
		        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}
	
	@Override protected void onLayout(boolean isChanged, int left, int top, int right, int bottom)
	{
		super.onLayout(isChanged, left, top, right, bottom);
		
		//如果尺寸与测量结果不一致，再次进行测量
		if ((right - left != getMeasuredWidth()) || bottom - top != getMeasuredHeight())
		{
			measure(
			        MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
			        MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY)
			);
		}
		
		if (isChanged)
		{
			// The pager is centered. Since it is measured to the full size, the offsets are
			// normally zero: for example (1080 − 1080) / 2 = 0. It is repositioned only when
			// isChanged is true.
			int pagerLeft = (right - left - _pager.getMeasuredWidth()) / 2;
			int pagerTop = (bottom - top - _pager.getMeasuredHeight()) / 2;
			_pager.layout(pagerLeft, pagerTop, pagerLeft + _pager.getMeasuredWidth(), pagerTop
			        + _pager.getMeasuredHeight());
		}
		
	}
	
	private HorizontalPager.OnScreenSwitchListener _pagerOnScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener()
	{
		@Override public void onScreenSwitched(int index)
		{
			// Switch events for indices at or beyond the current page count are dropped.
			if(index < _pager.getChildCount())
			{
				onVisibleItemChanged(index);
			}
		}
	};

	//添加滚动监听
	public void setIOnScrollListener(HorizontalPager.IOnScrollListener onScrollListener)
	{
		if(_pager != null)
		{
			_pager.setIOnScrollListener(onScrollListener);
		}
	}
	
}
