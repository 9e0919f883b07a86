/*
 * Builds a vertical tab container: a title row with a left button, the tab titles above a
 * TabIndicator, and a right button, then a colored line, a hidden reserved layout and a ViewPager.
 * setAdapter takes the tab count from a TabAdapter, installs a PagerAdapter that asks the
 * TabAdapter for page views, and creates one title TextView per tab. Clicking a title moves the
 * pager. The indicator's selection callbacks recolor the titles and are then passed on to an
 * optional OnTabItemChangeListener. The title buttons exist only after setAdapter is given a
 * non-null adapter, and setCurrentItem depends on them.
 */
package com.cynonex.CommonUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.common.R;

public class EvTabView extends LinearLayout{
	//-------Tab title 相关
		// Title Bar Resources
		private static final int TITLE_TAB_TEXT_COLOR_HL = Color.WHITE;
		private static final int TITLE_TAB_TEXT_COLOR_N = Color.rgb(170, 145, 160);
		
		private static final int TITLE_TAB_BOTTOM_LINE_COLOR = Color.rgb(245, 20, 80);
		//-------Tab title 相关 end
		
		private final float ScreenDensity = EvUIKit.getScreenDensity();
		private Context mContext = null;
		
		// title bar view
		private LinearLayout subTitleLayout = null;
		private LinearLayout tabBtnLayout = null;
		/**
		 * Linked to the pager by initIndicator, which also turns its selection events into title
		 * recoloring and listener calls.
		 */
		private TabIndicator  tabIndicator;
		/**
		 * Starts out GONE; callers get it through getReservedLayout and can fill it and show it.
		 */
		private LinearLayout reservedLayout = null;
		
		private LinearLayout titleLayout = null;
		private LinearLayout tabLineLayout = null;
		/**
		 * Null until setAdapter runs with a non-null adapter; the array index equals the tab
		 * position and is also stored as each view's tag.
		 */
		private TextView[] tabBtns = null;
		
		private LinearLayout topLeftBtnLayout = null;
		private EvButton topLeftBtn = null;
		private LinearLayout topRightBtnLayout = null;
		private EvButton topRightBtn = null;
		
		//-----------分隔线------------------------------------------

		// view pager
		private EvViewPager m_viewPager = null;
		
		/**
		 * May be null; both forwarding callbacks check it before calling.
		 */
		private OnTabItemChangeListener mListener = null;
		private TabAdapter mAdapter = null;
		/**
		 * Read from the adapter only when setAdapter is called, so later count changes do not add
		 * or remove title buttons.
		 */
		private int mCount = 0;
		
		/**
		 * Applied to buttons created later, and to existing buttons through setItemButtonTextSize.
		 */
		private float itemButtonTextSize = 0;
		
		public EvTabView(Context context)
		{
			super(context);
			mContext = context;
			itemButtonTextSize = EvStyleCommon.defaultStyle().textSizeSmall;
			// initIndicator uses tabIndicator and m_viewPager, which initView creates, so this
			// order is required.
			initView();
			initIndicator();
		}

		/**
		 * This constructor reads the default style size, as the one-argument constructor does.
		 */
		public EvTabView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			mContext = context;
			itemButtonTextSize = EvStyleCommon.defaultStyle().textSizeSmall;
			// Same order as in the one-argument constructor, for the same reason.
			initView();
			initIndicator();
		}

		
		private void initView()
		{
			// Tab View
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundColor(0xFFF7F7F7);
			
			//------ TITLE -------------------------------------------

	        titleLayout = new LinearLayout(mContext);
	        titleLayout.setBackgroundResource(R.drawable.title_bg);
	        addView(titleLayout, new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));;
	        
			//left button
			topLeftBtnLayout = new LinearLayout(mContext);
			topLeftBtnLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

			topLeftBtn = new EvButton(mContext);
			topLeftBtn.setIcon(mContext.getResources().getDrawable(R.drawable.title_back_icon));// back icon
			topLeftBtn.setBackgroundDrawable(getStateListDrawableForTopButtonBg());
			
			topLeftBtnLayout.addView(topLeftBtn,new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
			
			// The title row is split by weights: left 1, tabs 2, right 1 at first, and
			// refreshTabView later sets the middle weight to the tab count.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp1.gravity = Gravity.CENTER;
			lp1.setMargins(0, 0, 0, 0);
			titleLayout.addView(topLeftBtnLayout,lp1);
			
			//--------Tab boutons-------------------------------------
			
			//TabButton
			subTitleLayout = new LinearLayout(mContext);
			subTitleLayout.setOrientation(LinearLayout.VERTICAL);
			// 10 dp converted to pixels: at density 2 this gives 20 px on each side.
			subTitleLayout.setPadding((int)(10 * ScreenDensity), 0, (int)(10 * ScreenDensity), 0);
			
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,2);
			lp2.gravity = Gravity.CENTER;

			titleLayout.addView(subTitleLayout,lp2);
			
			tabBtnLayout = new LinearLayout(mContext);
			tabBtnLayout.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
			lp3.gravity = Gravity.CENTER;
			// Weight 1 in the vertical subTitleLayout lets the buttons take the height the
			// indicator leaves free.
			subTitleLayout.addView(tabBtnLayout,lp3);
			
			//Tab Indicator
			tabIndicator = new TabIndicator(mContext);
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp4.gravity = Gravity.CENTER_HORIZONTAL;
			subTitleLayout.addView(tabIndicator,lp4);
			
			
			//TitleBar right btn
			topRightBtnLayout = new LinearLayout(mContext);
			topRightBtnLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			
			topRightBtn = new EvButton(mContext);
			// The helper returns null, so the button is left without a background drawable.
			topRightBtn.setBackgroundDrawable(getStateListDrawableForTopButtonBg());
			
			topRightBtnLayout.addView(topRightBtn,new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
			
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp5.gravity = Gravity.CENTER;
			lp5.setMargins(0, 0, 0, 0);
			titleLayout.addView(topRightBtnLayout,lp5);
			
			//----分隔线-------------------------------------------
			tabLineLayout = new LinearLayout(mContext);
			tabLineLayout.setBackgroundColor(TITLE_TAB_BOTTOM_LINE_COLOR);
			// The line is 2 dp high, so 4 px at density 2.
			addView(tabLineLayout,new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int)(2*ScreenDensity)));;
			
			
			reservedLayout = new LinearLayout(mContext);
			reservedLayout.setVisibility(View.GONE);
			addView(reservedLayout,new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));;
			
			m_viewPager = new EvViewPager(mContext);
			
			addView(m_viewPager, new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			m_viewPager.setEnabled(false);
			
		}
		
		private void initIndicator(){
			// The indicator follows the pager's page changes.
			tabIndicator.setViewPager(m_viewPager);
			tabIndicator.setOnTabItemIndicatorChangeListener(new TabIndicator.OnTabItemIndicatorChangeListener() {
				
				@Override
				public void onTabSelected(int position) {
					// The titles are recolored before the client listener hears of the selection.
					switchTabBtn(position);
					if(mListener != null){
						mListener.onTabSelected(position);
					}
				}

				@Override
				public void onTabSelectedComplete(int position) {
					if(mListener != null){
						mListener.onTabSelectedComplete(position);
					}
				}
			});
		}
		
		private void switchTabBtn(int viewTabIndex){
			// Highlights only the button at viewTabIndex and resets all the others; an index out
			// of range leaves every button in the normal color.
			for(int i=0; i<tabBtns.length; i++)
			{
				if(i == viewTabIndex)
				{
					tabBtns[i].setTextColor(TITLE_TAB_TEXT_COLOR_HL);
					
				}else
				{
					tabBtns[i].setTextColor(TITLE_TAB_TEXT_COLOR_N);
				}
			}
		}
		
		private void setAdapterForViewPage(){
			m_viewPager.setAdapter(new PagerAdapter() {
				
				@Override
				public boolean isViewFromObject(View view, Object object) {
					// Each page object is the page view itself, as returned by instantiateItem.
					return view == object;
				}
				
				@Override
				public int getItemPosition(Object object) {
					// POSITION_NONE makes the pager drop and recreate every page on
					// notifyDataSetChanged, so getTabItemView is asked again for each page.
					return POSITION_NONE;
				}
				
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View)object);
				}
				
				@Override
				public int getCount() {
					// With no adapter set, the pager shows no pages.
					int count = 0;
					if(mAdapter != null){
						count = mAdapter.getCount();
					}
					return count;
				}
				
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View view = null;
					if(mAdapter != null){
						view = mAdapter.getTabItemView(position); 
					}
					// A null view from the TabAdapter is returned as it is, without being added to
					// the container.
					if(view != null){
						container.addView(view,new ViewGroup.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
					return view;
				}
			});
		}
		
		private void createTabButton(){
			tabBtns = new TextView[mCount];
			for(int i=0; i<mCount; i++)
			{
				tabBtns[i] = new TextView(mContext);
				// With no background, only the text color marks the selected tab.
				tabBtns[i].setBackgroundDrawable(null);
				tabBtns[i].setTextColor(TITLE_TAB_TEXT_COLOR_N);
				tabBtns[i].setTextSize(itemButtonTextSize);
				tabBtns[i].setText(mAdapter.getTabTitle(i));
				// The click listener reads this tag to find which page to show.
				tabBtns[i].setTag(Integer.valueOf(i));
				tabBtns[i].setGravity(Gravity.CENTER);
				
				// Each button has weight 1 and width 0, so the tabs share the row equally.
				tabBtnLayout.addView(tabBtns[i],new LinearLayout.LayoutParams(
						0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			}
			// With a count of zero there is no first button to highlight.
			if(mCount > 0){
				// The first tab starts highlighted, matching the pager's starting page.
				tabBtns[0].setTextColor(TITLE_TAB_TEXT_COLOR_HL);
			}
			// Listeners are attached after every button has been created.
			setTabBtnClickListener();
		}
		
		private void setTabBtnClickListener(){
			for(int i=0; i<tabBtns.length; i++){
				tabBtns[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getTag() != null && v.getTag() instanceof Integer){
							int index = (Integer) v.getTag();
							// Scrolls with animation; the indicator's selection callback then
							// recolors the titles.
							m_viewPager.setCurrentItem(index,true);
						}
					}
				});
			}
		}
		
		
		public static StateListDrawable getStateListDrawableForTopButtonBg(){
			StateListDrawable btnBg = null;
			return btnBg;
		}
		
		
		private void refreshTabView(){
			// The pager adapter is installed before the buttons are built, so pages and titles
			// come from the same adapter.
			setAdapterForViewPage();
			createTabButton();
			// Tab count as weight: with 4 tabs the row splits 1:4:1, so the titles get 4/6 of the
			// width.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) subTitleLayout.getLayoutParams();
			lp.weight = mAdapter.getCount(); 
			subTitleLayout.requestLayout();
		}

		//使用自定义的tab适配器
		public void setAdapter(TabAdapter adapter){
			mAdapter = adapter;
			// A null adapter is only stored; the existing buttons and pager adapter stay as they
			// are.
			if(mAdapter != null){
				mCount = mAdapter.getCount();
				refreshTabView();
			}
		}
		
		public LinearLayout getReservedLayout() {
			return reservedLayout;
		}

		public void setCurrentItem(int index){
			m_viewPager.setCurrentItem(index);
			// Needs setAdapter to have run and index to be in 0..mCount-1; this line does not
			// reset the other buttons, which switchTabBtn does when the indicator reports the
			// selection.
			tabBtns[index].setTextColor(TITLE_TAB_TEXT_COLOR_HL);
		}
		
		public int getCurrentItem(){
			return m_viewPager.getCurrentItem();
		}
		
		public EvButton getTopLeftBtn() {
			return topLeftBtn;
		}

		public LinearLayout getTopLeftBtnLayout() {
			// Calling this clears the layout, removing the default left button so the caller can
			// add its own views.
			topLeftBtnLayout.removeAllViews();
			return topLeftBtnLayout;
		}

		public EvButton getTopRightBtn() {
			return topRightBtn;
		}
		
		public LinearLayout getTopRightBtnLayout() {
			// Also clears the layout, so the default right button is removed.
			topRightBtnLayout.removeAllViews();
			return topRightBtnLayout;
		}
		
		
		// listeners
		public void setOnTabItemChangeListener(OnTabItemChangeListener listener) {
			this.mListener = listener;
		}

		//-------扩展接口
		
		public void setItemButtonTextSize(float textSize){
			itemButtonTextSize = textSize;
			// Before setAdapter only the stored size changes, and createTabButton applies it
			// later.
			if(tabBtns != null){
				for(int i=0; i<tabBtns.length; i++)
				{
					tabBtns[i].setTextSize(textSize);
				}
			}
		}
		
		public void notifyDataSetChanged(){
			// Depends on setAdapter having installed the pager adapter; it recreates every page
			// because of POSITION_NONE.
			m_viewPager.getAdapter().notifyDataSetChanged();
		}
		
		public void setSlideEnable(boolean isEnable){
			// When disabled, swiping is ignored and pages change only through title clicks or
			// setCurrentItem.
			m_viewPager.setSlideEnable(isEnable);
		}
		
		public void showTitle(boolean visible){
			// Hides the title row and the colored line together; the pager still works.
			titleLayout.setVisibility(visible?View.VISIBLE:View.GONE);
			tabLineLayout.setVisibility(visible?View.VISIBLE:View.GONE);
		}
		
		
		public static class EvViewPager extends ViewPager{
			/**
			 * Swiping is on until setSlideEnable(false).
			 */
			private boolean enableSlide = true;
			public EvViewPager(Context context) {
				super(context);
			}
			
			public void setSlideEnable(boolean isEnable){
				this.enableSlide = isEnable;
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Returning false refuses the touch, so the pager does not scroll by swiping.
				return enableSlide?super.onTouchEvent(event):false;
			}

			@Override
			public boolean onInterceptTouchEvent(MotionEvent arg0) {
				// Without intercepting, touches go on to the page's own child views.
				return enableSlide?super.onInterceptTouchEvent(arg0):false;
			}
		}
		
		/**
		 * 界面更新监听器
		 * 
		 */
		public interface OnTabItemChangeListener{
			/**
			 * Called when the indicator reports a selection, after the title buttons have been
			 * recolored.
			 */
			public void onTabSelected(int position);
			/**
			 * Passed on from the indicator's completion callback without other work.
			 */
			public void onTabSelectedComplete(int position);
		}
		
		/**
		 * Tab适配器
		 * 
		 */
		public interface TabAdapter{
			/**
			 * Read once by setAdapter to size the title buttons, and read by the pager every time
			 * it asks for the page count.
			 */
			public int getCount();
			public String getTabTitle(int position);
			/**
			 * Called again for every page each time notifyDataSetChanged runs.
			 */
			public View getTabItemView(int position);
		}
	
}
