package com.cynonex.MobileKTV.PickSong.Singer.SingerType;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 热门歌手翻页，放在歌手分类列表的表头里；按下后不让外层列表拦截横向拖动。
 */
public class HotSingerViewPager extends ViewPager {

	public HotSingerViewPager(Context context) {
		super(context);
	}

	public HotSingerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
