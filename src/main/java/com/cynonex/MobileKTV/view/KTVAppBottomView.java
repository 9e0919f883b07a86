/*
 * Bottom tab bar made of EvTipButtons built from TabStyle values. Each button goes into an
 * EvTabButtonGroup with a TabData that carries the caller's tab index. The group works with
 * positions, so lookups, check changes and clicks turn positions into tab indices. addTab lays
 * buttons out in a centred row inside mBtnContainer and records them in mViewMap and
 * mVisibleTabViewList, which the visibility and tip methods use. addTab1 puts each button in its
 * own wrapper added directly to this view and records it only in the group.
 */
package com.cynonex.MobileKTV.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynonex.CommonUI.view.AppBottomView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvButtonGroup;
import com.cynonex.EvFramework.EvUIKit.view.EvTabButtonGroup;
import com.cynonex.EvFramework.EvUIKit.view.EvTipButton;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.StatisticLog.StatisticLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端底部按钮视图
 */
public class KTVAppBottomView extends AppBottomView {
	/** 默认tab数量 */
	private static final int DEFAULT_NUM_OF_TAB = 5;
	/** 默认底按钮背景颜色R值 */
	private static final int DEFAULT_BG_COLOR_R = Color.red(0x252525);
	/** 默认底按钮背景颜色G值 */
	private static final int DEFAULT_BG_COLOR_G = Color.green(0x252525);
	/** 默认底按钮背景颜色B值 */
	private static final int DEFAULT_BG_COLOR_B = Color.blue(0x252525);
	/** 底按钮视图默认背景图片 */
	private static final int DEFAULT_BG_RESID = R.drawable.bottom_view_bg;
	/** 底按钮默认提示文字大小 */
	private static final int DEFAULT_TAB_TIP_TEXT_SIZE = 10;

	/**
	 * Set by init, which the constructor calls last. addTab and addTab1 build their views with it.
	 */
	private Context mContext = null;
	/**
	 * Keys are caller tab indices, not group positions. Only addTab adds entries, so tabs from
	 * addTab1 are invisible to the hide/show and tip methods.
	 */
	private Map<Integer, View> mViewMap = null;//保存tab索引对应的view

	/**
	 * Buttons from addTab that are not hidden. getTabView returns only views listed here.
	 */
	private List<View> mVisibleTabViewList = null;//用于保存当前显示的view

	/**
	 * 定义Tab切换选项事件监听器
	 */
	public static interface OnTabChangedListener {

		/**
		 * 当前被选中项改变时的监听事件
		 * @param newTabIndex  当前选中项
		 * @param oldTabIndex  选中之前的选中项
		 */
		public void onTabChanged(int newTabIndex, int oldTabIndex);
	}

	/**
	 * 定义点击当前选中项事件监听器
	 */
	public static interface OnCheckedTabClickListener {

		/**
		 * 当点击当前选中项事件的监听事件
		 * @param tabIndex
		 */
		public void onCheckedTabClick(int tabIndex);
	}

	private OnTabChangedListener m_listenerOnTabChanged = null;
	private OnCheckedTabClickListener m_listenerOnCheckedTabClick = null;

	/**
	 * Starts at 5. The three-argument constructor replaces it only with a positive value.
	 */
	private int mNumOfTab = DEFAULT_NUM_OF_TAB;
	/** 底按钮容器布局 */
	private RelativeLayout mBtnContainer = null;
	/** 底按钮居中布局，向该布局内添加tab */
	private LinearLayout mCenterLayout = null;
	/** tab按钮组 */
	private EvTabButtonGroup m_tabGroup = null;
	/** tab数据 */
	private static class TabData {
		/**
		 * The caller's tab index, which can differ from the button's position in the group.
		 */
		int tabIndex = -1;
	}

	/**
	 * Tab样式
	 */
	public static class TabStyle {
		/** 按钮显示文字 */
		public String text = null;
		/** 按钮图标drawable资源ID */
		public int drawableIdIcon = 0;
		/** 按钮状态为正常时显示的背景图片资源ID */
		public int drawableIdNormal = 0;
		/** 按钮状态为点击时显示的背景图片资源ID */
		public int drawableIdHighlight = 0;

		/**
		 * Passed unchanged to View.setPadding, so these paddings are in pixels.
		 */
		public int paddingLeft = 0;

		public int paddingTop = 0;

		public int paddingRight = 0;

		public int paddingBottom = 0;
	}

	/**
	 * 构造KTVAppBottomView
	 * @param context
	 */
	public KTVAppBottomView(Context context) {
		// The maps exist before init runs, and init creates m_tabGroup, so no tab method may be
		// called before construction ends.
		super(context);
		mViewMap = new HashMap<>();
		mVisibleTabViewList = new ArrayList<>();

		mBtnContainer = new RelativeLayout(context);
		mBtnContainer.setBackgroundColor(Color.rgb(DEFAULT_BG_COLOR_R, DEFAULT_BG_COLOR_G, DEFAULT_BG_COLOR_B));
		addView(mBtnContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.VISIBLE);
		// Turning off clipping lets children draw outside their own bounds and this view's
		// padding.
		setClipChildren(false);
		setClipToPadding(false);
		init(context);

	}

	/**
	 * 以指定参数构造KTVAppBottomView
	 * @param context 上下文
	 * @param numOfTab Tab数量
	 * @param ResId 背景图片资源ID
	 */
	public KTVAppBottomView(Context context, int numOfTab, int ResId) {
		this(context);

		// Applied after this(context) has finished. Zero or negative values fall back to 5.
		mNumOfTab = numOfTab;
		if (mNumOfTab <= 0) {
			mNumOfTab = DEFAULT_NUM_OF_TAB;
		}
	}

	/**
	 * 设置Tab选项改变事件监听器
	 * @param listenerOnTabChanged
	 */
	public void setOnTabChangedListener(OnTabChangedListener listenerOnTabChanged) {
		m_listenerOnTabChanged = listenerOnTabChanged;
	}

	/**
	 * 设置点击当前选中项事件监听器
	 * @param listenerOnCheckedTabClick
	 */
	public void setOnCheckedTabClickListener(OnCheckedTabClickListener listenerOnCheckedTabClick) {
		m_listenerOnCheckedTabClick = listenerOnCheckedTabClick;
	}

	/**
	 * 向视图中添加一个Tab按钮
	 * @param nTabIndex 该Tab的索引值
	 * @param tabstyle 该Tab的样式
	 */
	public void addTab1(int nTabIndex, TabStyle tabstyle) {
		// A negative index is ignored and adds nothing.
		if (nTabIndex >= 0) {
			TabData td = new TabData();
			td.tabIndex = nTabIndex;

			// Wraps the button in its own RelativeLayout that takes weight 1 directly in this
			// view, outside mBtnContainer. removeTab later removes that wrapper.
			EvTipButton btn = new EvTipButton(mContext);
			setupButton(btn, tabstyle);

			m_tabGroup.addButton(btn, td);
			RelativeLayout layoutTmp = new RelativeLayout(mContext);
			LinearLayout.LayoutParams lpTmp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
			lpTmp.gravity = Gravity.CENTER;
			this.addView(layoutTmp, lpTmp);

			RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpButton.addRule(RelativeLayout.CENTER_IN_PARENT);

			layoutTmp.addView(btn, lpButton);
		}
	}

	public void addTab(int nTabIndex, TabStyle tabstyle) {
		if (nTabIndex >= 0) {
			// The centred row is created lazily on the first addTab and placed in the middle of
			// mBtnContainer.
			if (mCenterLayout == null) {
				mCenterLayout = new LinearLayout(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				mBtnContainer.addView(mCenterLayout, params);
			}

			TabData td = new TabData();
			td.tabIndex = nTabIndex;

			EvTipButton btn = new EvTipButton(mContext);
			// Set before setupButton, which changes text, padding and background but not the tip
			// size.
			btn.setTipTextSize((float) DEFAULT_TAB_TIP_TEXT_SIZE);
			setupButton(btn, tabstyle);

			m_tabGroup.addButton(btn, td);
			// Width 0 with weight 1 gives each button an equal share of the row: four tabs each
			// get a quarter.
			mCenterLayout.addView(btn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

			mVisibleTabViewList.add(btn);
			mViewMap.put(nTabIndex, btn);
		}
	}

	/**
	 * 更新指定索引值的Tab的样式
	 * @param nTabIndex 要更新样式的Tab的索引值
	 * @param tabstyle 更改后的Tab的样式
	 */
	public void updateTab(int nTabIndex, TabStyle tabstyle) {
		// The button is looked up by its TabData index, not by its position in the group.
		EvTipButton button = null;
		for (int i = 0; i < m_tabGroup.getButtonCount(); i++) {
			TabData td = (TabData) m_tabGroup.getButtonData(i);
			if (td.tabIndex == nTabIndex) {
				button = (EvTipButton) m_tabGroup.getButton(i);
				break;
			}
		}
		// If no TabData has this index, nothing is changed. With duplicate indices, only the first
		// match in group order is restyled.
		if (button != null) {
			setupButton(button, tabstyle);
		}
	}

	/**
	 * 获取当前视图中Tab的数量
	 * @return 当前视图中Tab的数量
	 */
	public int getTabCount() {
		// Counts every button in the group, including tabs hidden with hideTab and those added by
		// addTab1.
		return m_tabGroup.getButtonCount();
	}

	/**
	 * 从视图里删除一个Tab按钮
	 * @param nTabIndex 要删除的Tab按钮的索引值
	 */
	public void removeTab(int nTabIndex) {
		// The loop has no break, so with duplicate indices the last matching position is removed.
		int nPos = -1;
		for (int i = 0; i < m_tabGroup.getButtonCount(); i++) {

			TabData td = (TabData) m_tabGroup.getButtonData(i);
			if (td.tabIndex == nTabIndex) {
				nPos = i;
			}
		}

		if (nPos >= 0) {
			View btnView = m_tabGroup.getButton(nPos);
			// A parent of mCenterLayout marks an addTab button, which is dropped from the row and
			// both tracking collections. Any other button came from addTab1, so its wrapper layout
			// is removed from this view.
			if (mCenterLayout != null && btnView.getParent() == mCenterLayout) {
				mCenterLayout.removeView(btnView);
				mVisibleTabViewList.remove(btnView);
				mViewMap.values().remove(btnView);
			} else {
				removeView((View) btnView.getParent());
			}
			// The group entry is removed after the views, so positions after nPos shift down by
			// one.
			m_tabGroup.removeButton(nPos);
		}
	}

	/**
	 * 从视图里删除所有的Tab按钮
	 */
	public void removeAllTab() {
		m_tabGroup.removeAllButton();
		// This also removes mBtnContainer, the first child added in the constructor, so it is
		// added back.
		removeAllViews();
		addView(mBtnContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (mCenterLayout != null) {
			mCenterLayout.removeAllViews();
		}
		mViewMap.clear();
		mVisibleTabViewList.clear();
	}

	/**
	 * 设置当前选中哪个Tab
	 * @param nTabIndex 当前选中Tab的索引值
	 */
	public void setCheckedTab(int nTabIndex) {
		setCheckedTab(nTabIndex, false);
	}

	public void setCheckedTab(int nTabIndex, boolean bAnimateClick) {
		// If no tab has this index, nPos stays -1 and is passed to the group as is.
		int nPos = -1;
		for (int i = 0; i < m_tabGroup.getButtonCount(); i++) {

			TabData td = (TabData) m_tabGroup.getButtonData(i);
			if (td.tabIndex == nTabIndex) {
				nPos = i;
				break;
			}
		}

		m_tabGroup.setCheckedButton(nPos, bAnimateClick);
	}

	/**
	 * 获取当前选中Tab项的索引值
	 * @return 当前选中Tab项的索引值
	 */
	public int getCheckedTabIndex() {
		int nCheckedIndex = -1;
		// -1 means no button is checked, and then -1 is returned.
		if (m_tabGroup.getCheckedButtonIndex() >= 0) {
			TabData td = (TabData) m_tabGroup.getButtonData(m_tabGroup.getCheckedButtonIndex());
			nCheckedIndex = td.tabIndex;
		}

		return nCheckedIndex;
	}

	private void init(Context context) {
		mContext = context;
		setOrientation(HORIZONTAL);

		m_tabGroup = new EvTabButtonGroup();
		m_tabGroup.setOnCheckChangeListener(new EvTabButtonGroup.OnCheckChangeListener() {
			// Group positions are turned into tab indices, and a negative position is reported as
			// -1. Nothing is looked up when no listener is set.
			public void onCheckChange(int newIndex, int oldIndex) {
				if (m_listenerOnTabChanged != null) {
					int newTabIndex = -1;
					int oldTabIndex = -1;
					if (newIndex >= 0) {
						TabData td = (TabData) m_tabGroup.getButtonData(newIndex);
						newTabIndex = td.tabIndex;
					}
					if (oldIndex >= 0) {
						TabData td = (TabData) m_tabGroup.getButtonData(oldIndex);
						oldTabIndex = td.tabIndex;
					}
					m_listenerOnTabChanged.onTabChanged(newTabIndex, oldTabIndex);
				}
			}
		});

		m_tabGroup.setOnCheckedButtonClickListener(new EvTabButtonGroup.OnCheckedButtonClickListener() {
			public void onCheckedButtonClick(int index) {
				// A negative position is dropped before any TabData lookup.
				if (index >= 0) {
					if (m_listenerOnCheckedTabClick != null) {
						TabData td = (TabData) m_tabGroup.getButtonData(index);
						m_listenerOnCheckedTabClick.onCheckedTabClick(td.tabIndex);
					}
				}
			}
		});

		m_tabGroup.setOnButtonClickListener(new EvButtonGroup.OnButtonClickListener() {
			@Override
			public void onButtonClick(int index, EvButtonGroup buttonGroup) {
				// index is the button's group position, not its TabData index, so the statistic in
				// onClickEvent matches the tab only when positions and tab indices coincide.
				EvLog.i("BottomView", "index = " + index);
				onClickEvent(index);
			}
		});
	}

	private void setupButton(EvTipButton btn, TabStyle style) {
		// A null text shows as an empty label.
		btn.setText(style.text != null ? style.text : "");

		btn.setPadding(style.paddingLeft, style.paddingTop, style.paddingRight, style.paddingBottom);

		// The first state set that matches wins. Unchecked, enabled and not pressed shows the
		// normal image; pressed or checked shows the highlight. A disabled button matches no
		// entry, and with both IDs 0 the drawable is empty.
		StateListDrawable sld = new StateListDrawable();
		if (style.drawableIdNormal != 0) {
			int[] states_unsel = { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed };
			sld.addState(states_unsel, btn.getContext().getResources().getDrawable(style.drawableIdNormal));
		}

		if (style.drawableIdHighlight != 0) {
			int[] states_press = { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed };
			sld.addState(states_press, btn.getContext().getResources().getDrawable(style.drawableIdHighlight));
		}

		if (style.drawableIdHighlight != 0) {
			int[] states_sel = { android.R.attr.state_checked, android.R.attr.state_enabled };
			sld.addState(states_sel, btn.getContext().getResources().getDrawable(style.drawableIdHighlight));
		}

		btn.setBackgroundDrawable(sld);
	}

	/**
	 * 设置背景图片
	 * @param id 背景图片资源ID
	 */
	public void setBackgroundImage(int id) {
		// 0 selects the default bottom bar image.
		if (id == 0) {
			mBtnContainer.setBackgroundResource(DEFAULT_BG_RESID);
		} else {
			mBtnContainer.setBackgroundResource(id);
		}
	}

	/**
	 * 设置背景色
	 * @param color 背景颜色值
	 */
	public void setCustomBackgroundColor(int color) {
		mBtnContainer.setBackgroundColor(color);
	}

	/**
	 * 设置背景色透明度 alpha值范围为 0~255
	 * @param alpha 透明度
	 */
	public void setBackgroundAlpha(int alpha) {
		// Keeps the default dark colour but sets its alpha, replacing any custom colour or image.
		// 255 is opaque and 0 fully transparent.
		mBtnContainer.setBackgroundColor(Color.argb(alpha, DEFAULT_BG_COLOR_R, DEFAULT_BG_COLOR_G, DEFAULT_BG_COLOR_B));
	}

	/**
	 * 隐藏Tab项
	 * @param tabIdx 要隐藏的Tab项索引值
	 * @return 操作结果
	 */
	public boolean hideTab(int tabIdx) {
		// The view becomes GONE whenever it is registered, but true is returned only if it was
		// still in the visible list, so hiding twice returns false the second time.
		boolean result = false;
		View view = mViewMap.get(tabIdx);
		if (null != view) {
			view.setVisibility(View.GONE);
			if (mVisibleTabViewList.contains(view)) {
				mVisibleTabViewList.remove(view);
				result = true;
			}
		}
		return result;
	}

	/**
	 * 显示Tab项
	 * @param tabIdx 要显示的Tab项索引值
	 * @return 操作结果
	 */
	public boolean showTab(int tabIdx) {
		// Mirrors hideTab: VISIBLE is always set, but true is returned only when the view was not
		// already in the visible list.
		boolean result = false;

		View view = mViewMap.get(tabIdx);
		if (null != view) {
			view.setVisibility(View.VISIBLE);
			if (!mVisibleTabViewList.contains(view)) {
				mVisibleTabViewList.add(view);
				result = true;
			}
		}

		return result;
	}

	/**
	 * 获得Tab项的view
	 * @param tabIdx Tab项索引值
	 * @return Tab项对应的view
	 */
	public View getTabView(int tabIdx) {
		// Returns null for a hidden tab even though mViewMap still holds its view.
		View view = mViewMap.get(tabIdx);
		if (view == null || !mVisibleTabViewList.contains(view)) {
			view = null;
		}
		return view;
	}

	/**
	 * 批量更新Tab视图样式
	 * @param tabIndexs Tab项索引值数组
	 * @param tabStyles Tab项新样式数组
	 */
	public void refreshTabViews(int[] tabIndexs, TabStyle[] tabStyles) {
		if (tabIndexs == null || tabStyles == null) {
			return;
		}

		// tabStyles must be at least as long as tabIndexs, and entries pair by array position.
		// Hidden or unknown tabs are skipped because getTabView returns null for them.
		for (int i = 0; i < tabIndexs.length; i++) {
			int idx = tabIndexs[i];
			TabStyle tabStyle = tabStyles[i];
			View view = getTabView(idx);
			if (view != null && view instanceof EvTipButton) {
				setupButton((EvTipButton) view, tabStyle);
			}
		}
	}

	/**
	 * 设置Tab项提示图标
	 * @param tabIndex Tab项索引值
	 * @param drawable 新的提示图标
	 */
	public void setTabTipBgImage(int tabIndex, Drawable drawable) {
		// The tip setters read mViewMap directly, so they also reach hidden tabs but never tabs
		// from addTab1.
		View view = mViewMap.get(tabIndex);
		if (view != null && view instanceof EvTipButton) {
			((EvTipButton) view).setTipImage(drawable);
		}
	}

	/**
	 * 设置Tab项提示文字
	 * @param tabIndex Tab项索引值
	 * @param textTip 新的提示文字
	 */
	public void setTabTipText(int tabIndex, String textTip) {
		View view = mViewMap.get(tabIndex);
		if (view != null && view instanceof EvTipButton) {
			((EvTipButton) view).setTipText(textTip);
		}
	}

	/**
	 * 设置Tab项提示文字大小
	 * @param tabIndex
	 * @param size
	 */
	public void setTabTipTextSize(int tabIndex, int size) {
		View view = mViewMap.get(tabIndex);
		if (view != null && view instanceof EvTipButton) {
			((EvTipButton) view).setTipTextSize(size);
		}
	}

	/**
	 * 设置Tab项提示文字颜色
	 * @param tabIndex Tab项索引值
	 * @param color 颜色值
	 */
	public void setTabTipTextColor(int tabIndex, int color) {
		View view = mViewMap.get(tabIndex);
		if (view != null && view instanceof EvTipButton) {
			((EvTipButton) view).setTipTextColor(color);
		}
	}

	/**
	 * 设置Tab项提示是否可见
	 * @param tabIndex Tab项索引值
	 * @param show 是否可见
	 */
	public void setTabTipVisible(int tabIndex, boolean show) {
		View view = mViewMap.get(tabIndex);
		if (view != null && view instanceof EvTipButton) {
			((EvTipButton) view).setTipVisible(show);
		}
	}

	/**
	 * 获取Tab项提示是否可见
	 * @param tabIndex Tab项索引值
	 * @return 状态
	 */
	public boolean getTabTipVisible(int tabIndex) {
		// false for unknown tab indices and for views that are not EvTipButtons.
		boolean isVisible = false;
		View view = mViewMap.get(tabIndex);
		if (view != null && view instanceof EvTipButton) {
			isVisible = ((EvTipButton) view).isTipVisible();
		}
		return isVisible;
	}

	/**
	 * 设置Tab项提示图片边距
	 * @param tabIndex Tab项索引值
	 * @param margin 边距
	 */
	public void setTabTipMargin(int tabIndex, EvMargin margin) {
		View view = mViewMap.get(tabIndex);
		if (view != null && view instanceof EvTipButton) {
			((EvTipButton) view).setTipMargin(margin);
		}
	}

	/**
	 * 设置Tab项提示文字边距
	 * @param tabIndex Tab项索引值
	 * @param margin 边距
	 */
	public void setTabTipTextMargin(int tabIndex, EvMargin margin) {
		View view = mViewMap.get(tabIndex);
		if (view != null && view instanceof EvTipButton) {
			((EvTipButton) view).setTipTextMargin(margin);
		}
	}

	/**
	 * 点击tab按钮时的统计
	 * @param nTabIndex
	 */
	private void onClickEvent(int nTabIndex) {
		// Maps positions 0 to 4 to statistic operation types, with position 3 using a literal
		// label. Any other value logs nothing.
		String opt = null;
		if (nTabIndex == 0) {
			opt = StatisticLog.BOTTOMVIEW_OPT_TYPE_KGE;
		} else if (nTabIndex == 1) {
			opt = StatisticLog.BOTTOMVIEW_OPT_TYPE_COMPANY;
		} else if (nTabIndex == 2) {
			opt = StatisticLog.BOTTOMVIEW_OPT_TYPE_DISCOVER;
		} else if (nTabIndex == 4) {
			opt = StatisticLog.BOTTOMVIEW_OPT_TYPE_MYKME;
		} else if (nTabIndex == 3) {
			opt = "1227活动";
		}

		if (opt != null) {
			StatisticLog.onBottomViewOptEvent(getContext(), opt);
		}
	}
}
