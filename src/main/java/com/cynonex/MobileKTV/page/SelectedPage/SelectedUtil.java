/*
 * Holds the constants, view builders, a repeating countdown timer and a stored flag used by the
 * selected/sung song page. The view helpers build widgets in code: a state-dependent background,
 * evenly spaced button rows, an image button, a text-divider-icon row and an icon-plus-label row.
 * CustomTimer ticks once a second on a Handler and calls its listener each time the countdown runs
 * out, then restarts by itself until stopped. The sung-notice flag is read and written through one
 * SharedPreferences file. isNeedToShowSungNotice only consults that flag when the box is bound and
 * not in demo mode.
 */
package com.cynonex.MobileKTV.page.SelectedPage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvAppState;

/** 项目名：已点页面<br>
 *  内容：定义已点页面需要用到的类型<br>
 */
public class SelectedUtil {
	public static final int COLOR_ORANGE = 0xffff8000;       	                                	// 橙色字体
	public static final int TIMER_TIMEOUT = 60;                                                     	// 定时器更新时间（单位：秒）

	public static final String TIMESTAMP_DEFAULT_VALUE = "0";
	/**
	 * Both this and NUM_OF_ALL_ITEMS are compile-time constants, so the forward reference resolves
	 * to its value rather than zero: 20 * 7 + 10 = 150, giving 151, just past the 0-150 range.
	 */
	public static final int START_POS_FOR_LAST_ONE = SelectedUtil.NUM_OF_ALL_ITEMS + 1;             // 获取最后一个数据的起始位置标识
	public static final int ERR_ID_ERROR_BIND_CODE = 0xC7;                                         	// 错误的房间配对码
	public static final int ERR_ID_ERROR_SAME_TIMESTAMP = 3;		                                	// 点歌时间戳相同错误

	public static final int GAP_FOR_FLOATVIEW = 50;
	public static final int MARGIN_FOR_RIGHT_OF_FLOATVIEW = 5; 	                                    // 浮动视图右边距
	
	// 翻页提示
	public static final String STR_FIRST_PAGE = "已到达首页";
	public static final String STR_LAST_PAGE = "已到达末页";
	public static final String STR_NO_SELECTED_SONG = "没有歌了，赶紧点歌吧";

	// cell
	public static final int CELL_ICON_SIZE = 40;
	public static final int CELL_ICON_SIZE_SMALL = 10;
	public static final int MARGIN_5 = 5;
	public static final int MARGIN_10 = 10;
	public static final int PULL_TYPE_NONE = 0; 	                                                	// 拖动列表相关变量
	public static final int PULL_TYPE_TOP = 1;
	public static final int PULL_TYPE_BOTTOM = 2;
	public static final int DRAG_TO_LOAD = 0;
	public static final int RELEASE_TO_LOAD = 1;
	public static final String STRING_DRAG_TOP_SELECTED = "下拉显示更多已点歌曲";
	public static final String STRING_DRAG_TOP_SUNG = "下拉显示更多已唱歌曲和录音";
	public static final String STRING_DRAG_BOTTOM_SELECTED = "上拉显示更多已点歌曲";
	public static final String STRING_DRAG_BOTTOM_SUNG = "上拉显示更多已唱歌曲和录音";

	/**
	 * Builds a new drawable on every call. StateListDrawable uses the first added state set that
	 * matches, so the order of addState calls matters. Unchecked views get normal, pressed or gray
	 * colours by enabled and pressed state, and checked enabled views get the highlight. A checked
	 * but disabled view matches none of the four sets.
	 */
	public static StateListDrawable getStateListDrawable() {
		int value_normal = Color.rgb(0xff, 0xce, 0xb6);
		int value_highlight = Color.rgb(0xea, 0xae, 0x90);
		int value_disable = Color.rgb(0x80, 0x80, 0x80);

		StateListDrawable tempDrwable = new StateListDrawable();
		int[] state_nocheck_enable_unpreessed = { -android.R.attr.state_checked,
				android.R.attr.state_enabled, -android.R.attr.state_pressed, };
		int[] state_nocheck_enable_pressed = { -android.R.attr.state_checked,
				android.R.attr.state_enabled, android.R.attr.state_pressed, };
		int[] state_nocheck_disable = { -android.R.attr.state_checked,
				-android.R.attr.state_enabled, };
		int[] state_check_enable = { android.R.attr.state_checked,
				android.R.attr.state_enabled, };
		tempDrwable.addState(state_nocheck_enable_unpreessed,
				new ColorDrawable(value_normal));
		tempDrwable.addState(state_nocheck_enable_pressed,
				new ColorDrawable(value_highlight));
		tempDrwable.addState(state_nocheck_disable, new ColorDrawable(
				value_disable));
		tempDrwable.addState(state_check_enable, new ColorDrawable(
				value_highlight));
		return tempDrwable;
	}

	/**
	 * Surrounds buttons with weight-1 placeholders so leftover space is split evenly. Only a call
	 * with beginingOfList adds a leading spacer, and every call adds a trailing one, so three
	 * buttons end up between four equal gaps. Pass true only for the first button.
	 */
	public static void _addButton(Context context, LinearLayout layout, View button, boolean beginingOfList)
	{
		// 列表开头先添加一个占位FrameLayout，使按钮居中显示
		if (beginingOfList)
		{
			FrameLayout placeHolder = new FrameLayout(context);
			LinearLayout.LayoutParams placeLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 1);
			layout.addView(placeHolder, placeLayoutParam);
		}
	    // The button is added before its params are edited because addView gives it
	    // LinearLayout.LayoutParams, which the next line casts to set centring.
	    layout.addView(button);
	    ((LinearLayout.LayoutParams)button.getLayoutParams()).gravity = Gravity.CENTER;
	    
	    FrameLayout placeHolder = new FrameLayout(context);
	    LinearLayout.LayoutParams placeLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 1);
	    layout.addView(placeHolder, placeLayoutParam);
	}

	/**
	 * Wraps the button in a centred box with 2dp side padding and adds it with width 0 and weight
	 * 1. In a horizontal parent, every button added this way gets an equal share of the width,
	 * whatever its own size.
	 */
	public static void _addButton(Context context, LinearLayout layout, View button)
	{
		LinearLayout sublayout = new LinearLayout(context);
		sublayout.setOrientation(LinearLayout.HORIZONTAL);
		sublayout.setPadding((int)(2 * EvUIKit.getScreenDensity()), 0, (int)(2 * EvUIKit.getScreenDensity()), 0);
		sublayout.setGravity(Gravity.CENTER);

		sublayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		layout.addView(sublayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
	}

	public static ImageButton getImageButton(Context context, int resId, View.OnClickListener clickListener)
	{
		ImageButton imageButton = new ImageButton(context);
		imageButton.setBackgroundDrawable(EvResourceManager.getDrawable(R.drawable.cell_hidden_menu_bg));
		imageButton.setImageResource(resId);
		imageButton.setOnClickListener(clickListener);
		return imageButton;
	}

	// 已点，已唱定时器
	public static class CustomTimer {
		Handler mHandler = null;                       // 定时器
		int PERIOD_MS = 1000;                          // 更新周期(单位：毫秒)
		int TIMEOUT_S = SelectedUtil.TIMER_TIMEOUT;    // 超时时间(单位：秒)

		public CustomTimer()
		{
			// The no-argument Handler binds to the constructing thread's Looper, so ticks and the
			// listener run on that thread and it must have a Looper.
			mHandler = new Handler();
		}

		/**
		 * A null listener leaves the timer idle. Counting down from 60 at one step per second, the
		 * first event fires about 61 seconds after start.
		 */
		public void start(IOnEventListener onTimerListener)           // 开启定时器
		{
			if (onTimerListener != null)
			{
				mOnTimerListener = onTimerListener;
				mTimeOut = TIMEOUT_S;
				mHandler.postDelayed(mRunnable, PERIOD_MS);
			}
		}

		/**
		 * Pushes the next event back to a full count without stopping the ticks.
		 */
		public void reset()                          // 重置定时器
		{
			mTimeOut = TIMEOUT_S;
		}

		/**
		 * Removes pending ticks but keeps the listener and count; a later start sets the count
		 * back to 60.
		 */
		public void stop()                           // 停止定时器
		{
			mHandler.removeCallbacks(mRunnable);
		}

		// 变量
		IOnEventListener mOnTimerListener = null;
		int mTimeOut = TIMEOUT_S;

		private Runnable mRunnable = new Runnable() {
			// Trace: when the count is 0, the runnable fires and resets to 60, then decrements to
			// 59 in the same tick, so later events come every 60 seconds. Each run re-posts
			// itself, which keeps the timer going until stop.
			public void run() {
				if (mTimeOut <= 0)
				{
					if (mOnTimerListener != null)
					{
						mOnTimerListener.onEvent();
					}
					mTimeOut = TIMEOUT_S;
				}
				// 更新计数器
				mTimeOut--;

				mHandler.postDelayed(mRunnable, PERIOD_MS);                       // 重新设置定时器
			}
		};
	}

	// 文本+分隔线+icon
	public static class SelectedCustomAccessoryView extends LinearLayout {
		private TextView mLeftView = null;
		private ImageView mLineView = null;
		private ImageView mRightView = null;

		public SelectedCustomAccessoryView(Context context)
		{
			super(context);
			init(context);
		}

		/**
		 * Lays out text, divider and share icon in a row, using LinearLayout's default horizontal
		 * orientation; each view's gravity is set after addView so its LinearLayout params exist.
		 */
		private void init(Context context)
		{
			mLeftView = new TextView(context);
			mLeftView.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
			mLeftView.getPaint().setFakeBoldText(true);
			mLeftView.setTextColor(COLOR_ORANGE);
			this.addView(mLeftView);
			((LinearLayout.LayoutParams)mLeftView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

			mLineView = new ImageView(context);
			mLineView.setImageResource(R.drawable.line_vertical);
			this.addView(mLineView);
			((LinearLayout.LayoutParams)mLineView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

			// Converts 3dp to pixels for the gap on each side of the divider.
			int margin = (int)(3 * EvUIKit.getScreenDensity());
			((LinearLayout.LayoutParams)mLineView.getLayoutParams()).leftMargin = margin;
			((LinearLayout.LayoutParams)mLineView.getLayoutParams()).rightMargin = margin;

			mRightView = new ImageView(context);
			mRightView.setImageResource(R.drawable.list_share_icon);
			this.addView(mRightView);
			((LinearLayout.LayoutParams)mRightView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		}

		/**
		 * Non-empty text shows all three views and ignores showRight. Null or empty text hides the
		 * text and divider and lets showRight alone decide the icon.
		 */
		public void setData(String strLeft, boolean showRight)
		{
			if (null != strLeft && strLeft.length() > 0)
			{
				mLeftView.setVisibility(View.VISIBLE);
				mLineView.setVisibility(View.VISIBLE);
				mRightView.setVisibility(View.VISIBLE);

				mLeftView.setText(strLeft);
			}
			else
			{
				mLeftView.setVisibility(View.GONE);
				mLineView.setVisibility(View.GONE);
				if (showRight)
				{
					mRightView.setVisibility(View.VISIBLE);
				}
				else
				{
					mRightView.setVisibility(View.GONE);
				}

			}
		}

		/**
		 * Lets one click listener on the icon read per-row data back through getTag().
		 */
		public void setShareImageTag(Object object)
		{
			mRightView.setTag(object);
		}

		public void setOnClickShareImageListener(View.OnClickListener listener)
		{
			mRightView.setOnClickListener(listener);
		}
	}

	// 已点icon
	public static class SelectedCustomIconView extends RelativeLayout {
		public ImageView mLeftView = null;
		public TextView mRightView = null;

		private static final int K_ENABLE_RESID = R.drawable.k_flag_icon;
		private static final int K_DISABLE_RESID = R.drawable.k_flag_blank_icon;;

		public SelectedCustomIconView(Context context)
		{
			super(context);
			init(context);
		}

		private void init(Context context)
		{
			mLeftView = new ImageView(context);
			mLeftView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mRightView = new TextView(context);
			mRightView.setTextColor(Color.BLACK);
			mRightView.getPaint().setFakeBoldText(true);

			RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
			// The RIGHT_OF rule below needs a non-default id on the icon. Rules resolve among this
			// layout's own children, so every instance reusing the class hash as its id still
			// places its own label.
			mLeftView.setId(SelectedCustomIconView.class.hashCode());
			this.addView(mLeftView, paramsLeft);

			RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsRight.addRule(RelativeLayout.RIGHT_OF, mLeftView.getId());
			this.addView(mRightView, paramsRight);
		}

		public void setData(String strRight, boolean kEnable)
		{
			mRightView.setText(strRight);
			// Chooses between the k flag icon and its blank variant.
			mLeftView.setImageResource(kEnable ? K_ENABLE_RESID : K_DISABLE_RESID);
		}
	}

	// 下拉刷新
	public static void setDragViewTopText(EvDragUpdateTableView tableView, String str, int type)
	{
		// Types other than DRAG_TO_LOAD or RELEASE_TO_LOAD change nothing.
		EvDragUpdateTableView.DragView dragView = tableView.getDragViewTop();
		if (type == DRAG_TO_LOAD)
		{
			dragView.setTextDragToLoad(str);
		}
		else if (type == RELEASE_TO_LOAD)
		{
			dragView.setTextReleaseToLoad(str);
		}
	}

	// 上拉刷新
	public static void setDragViewBottomText(EvDragUpdateTableView tableView, String str, int type)
	{
		// Same as the top variant but for the bottom drag view; any other type is ignored.
		EvDragUpdateTableView.DragView dragView = tableView.getDragViewBottom();
		if (type == DRAG_TO_LOAD)
		{
			dragView.setTextDragToLoad(str);
		}
		else if (type == RELEASE_TO_LOAD)
		{
			dragView.setTextReleaseToLoad(str);
		}
	}

	/***************************************************** 保存显示开关 *****************************************************/
	private static final String PATH_SUNG_NOTICE = "SungNotice";
	private static final String KEY_SHOW_FLAG = "flag";

	// 获取显示标识
	static public boolean getSungNoticeShowFlag(Context context)
	{
		boolean flag = false;

		if (null != context)
		{
			// A null context returns false. A flag that was never saved reads as true, so the
			// notice shows until false is stored.
			SharedPreferences info = context.getSharedPreferences(PATH_SUNG_NOTICE, Context.MODE_PRIVATE);
			flag = info.getBoolean(KEY_SHOW_FLAG, true);
		}

		return flag;
	}

	// 保存显示标识
	static public void saveSungNoticeShowFlag(Context context, boolean flag)
	{
		if (null != context)
		{
			SharedPreferences info = context.getSharedPreferences(PATH_SUNG_NOTICE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = info.edit();

			editor.putBoolean(KEY_SHOW_FLAG, flag);
			// commit writes synchronously and returns success, which is ignored here.
			editor.commit();
		}
	}

	// 判断是否需要显示
	static public boolean isNeedToShowSungNotice(Context context)
	{
		boolean flag = false;

		// 已配对且非Demo，才能显示
		if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing())
		{
			// Reached only when the room is bound and no demo is showing; otherwise the result is
			// false without reading preferences.
			flag = getSungNoticeShowFlag(context);
		}

		return flag;
	}

	public enum ShowType
	{
		TYPE_STB,      // 包房
		TYPE_MSTB,     // 手机
		TYPE_PRE,      // 预点
		TYPE_NONE
	};

	/** 项目名：已点页面<br>
	 *  内容：定义已点页面需要用到的加载类型：全部，从已点到已唱，从已唱到已点<br>
	 */
	public enum LoadType
    {
        LOAD_SELECTED2SUNG,
		LOAD_SELECTED,
        LOAD_SUNG2SELECTED,
        LOAD_SUNG,
        LOAD_TOP_PAGE,
        LOAD_BOTTOM_PAGE,
        LOAD_NONE
    }
    public enum STBListType
    {
		LIST_SELECTED,
        LIST_SUNG,
        LIST_SUNG_AND_SELECTED,
		LIST_NONE
	}

	/**
	 * Declared after its uses but still a compile-time constant: 20 * 7 + 10 = 150.
	 */
	public static final int NUM_OF_ALL_ITEMS = SelectedUtil.NUM_OF_ITEMS_PER_PAGE * 7 + 10; // all items include selected and sung item, [0-150]
	public static final int NUM_OF_ITEMS_PER_PAGE = 20;                         // per load items from stb server
}
