/*
 * Shared constants and static helpers for the selected-song and sung-song lists: enums for load,
 * filter and display modes, paging limits, display strings, drawable resource IDs, and error
 * codes. The helpers build a button background that changes with checked, enabled and pressed
 * state, lay out buttons inside a LinearLayout, create image buttons, and set the drag-to-load
 * prompts on a table view. Every member is static and no helper keeps state between calls, so
 * callers may use them in any order.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.MobileKTV.R;

public class StbUtil {

	public static enum LoadType {
		// 已点数据
		LOAD_SELECTED,
		// 已唱数据
		LOAD_SUNG,
		// 上翻页
		LOAD_TOP_PAGE,
		// 下翻页
		LOAD_BOTTOM_PAGE,
		LOAD_NONE,
	}
	
	public static enum FilterType {
		FILTER_ALL,
		FILTER_MINE,
		FILTER_NONE,
	}
	
	public static enum ShowType {
		TYPE_STB,
		TYPE_MSTB_UDP,
		TYPE_MSTB_TCP,
		TYPE_PRE,
		TYPE_EMPTY,
		TYPE_NONE,
	}
	
	public static final String TIMESTAMP_DEFAULT_VALUE = "0";
	
	// 超时时间
	public static final int TIMER_TIMEOUT = 60;
	// 最小每次查询的数量
	public static final int NUM_OF_ITEMS_PER_PAGE = 20;
	// 总可获取的个数
	public static final int NUM_OF_ALL_ITEMS = 150;
	/**
	 * With 150 items in total, this start position is 151, one past the last item. At 20 per page,
	 * those 150 items fill 7 full pages and a last page of 10.
	 */
	public static final int START_POS_FOR_LAST_ONE = NUM_OF_ALL_ITEMS + 1;
	
	public static final int PULL_TYPE_NONE = 0;
	public static final int PULL_TYPE_TOP = 1;
	public static final int PULL_TYPE_BOTTOM = 2;
	
	// 拖动提示文字类型：拖动加载 / 松开加载
	public static final int DRAG_TO_LOAD = 0;
	/**
	 * The two drag-text helpers compare against DRAG_TO_LOAD only, so any other type value, not
	 * just this one, selects the release-to-load text.
	 */
	public static final int RELEASE_TO_LOAD = 1;
	
	// 下拉控件显示信息
	public static final String STRING_DRAG_TOP_SELECTED = "下拉显示更多已点歌曲";
	public static final String STRING_DRAG_BOTTOM_SELECTED = "上拉显示更多已点歌曲";
	public static final String STRING_DRAG_TOP_SUNG = "下拉显示更多已唱歌曲和录音";
	public static final String STRING_DRAG_BOTTOM_SUNG = "上拉显示更多已唱歌曲和录音";
	
	public static final int SUNG_ENTRY_VIEW_HEIGHT = 50;
	
	// 选中时的颜色
	public static final int COLOR_ORANGE = 0xFFFF5500;
	
	// 已点列表标题栏颜色
	public static final int TITLE_TAB_TEXT_COLOR_N = Color.rgb(170, 145, 160);
	public static final int TITLE_TAB_TEXT_COLOR_HL = Color.WHITE;
	public static final int TITLE_TAB_INDICATOR_COLOR_HL = Color.rgb(245, 20, 80);
	public static final int TITLE_TAB_INDICATOR_COLOR_N = Color.TRANSPARENT;

	// 已点列表标题栏按钮文字
	public static final String STB_STR_FILTER_ALL = "查看全部";
	public static final String STB_STR_FILTER_MINE = "只看我点的";
	
	// 已点歌曲显示标记
	// 播放中标记
	public static final int STB_FLAG_PLAYING_RESID = R.drawable.stb_flag_playing_icon;
	// 置顶标记
	public static final int STB_FLAG_TOPSONG_RESID = R.drawable.stb_topsong_icon;
	// 打榜标记
	public static final int STB_FLAG_DABANG_RESID = R.drawable.stb_flag_dabang_icon;
	// 对唱标记
	public static final int STB_FLAG_MATCH_RESID = R.drawable.stb_flag_match_icon;
	// 切歌标记
	public static final int STB_FLAG_CUTSONG_RESID = R.drawable.stb_playing_cutsong_icon;
	// 自己点的歌曲标记
	public static final int STB_FLAG_MINE_RESID = R.drawable.stb_flag_mine_icon;
	
	// 已唱列表显示标记
	// 录制标记
	public static final int STB_FLAG_RECORD_RESID = R.drawable.stb_flag_record_icon;
	// MV标记
	public static final int STB_FLAG_MV_RESID = R.drawable.icon_mv;
	// 评分标记
	public static final int STB_FLAG_PINGFEN_RESID = R.drawable.stb_flag_pingfen_icon;
	// 分享标记
	public static final int STB_FLAG_SHARE_RESID = R.drawable.stb_save_record;
	// 录制MV标记
	public static final int STB_FLAG_RECORD_MV_RESID = R.drawable.icon_record_mv;
	
	/**
	 * 文字
	 */
	public static final String STR_FIRST_PAGE = "已到达首页";
	public static final String STR_LAST_PAGE = "已到达末页";
	public static final String STR_NO_SELECTED_SONG_FOR_ALL = "没有歌了，赶紧点歌吧";
	public static final String STR_NO_SELECTED_SONG_FOR_ME = "您还没有点播歌曲";
	
	public static final String ERROR_MV_URL_INVALID = "MV地址不正确";
	public static final String ERROR_MV_LOAD_BUT_NETWORK_NOT_CONNECT = "请先连接网络";
	public static final String ERROR_MV_DB_ERROR = "出了点小问题，请重试";
	public static final String MSG_MV_LOADING_IN_BACKGROUND = "开始下载MV，可前往“我的MV”中查看";
	public static final String MSG_MV_LOADED = "MV已下载，可前往“我的MV”中查看";
	
	public static final int ERR_ID_ERROR_BIND_CODE = 199;
	public static final int ERR_ID_ERROR_SAME_TIMESTAMP = 3;
	
	// CELL间隙
	public static final int MARGIN_5 = 5;
	// CELL间隙
	public static final int MARGIN_10 = 10;
	// 左/右边icon大小
	public static final int CELL_ICON_SIZE = 40;
	// 支持两排显示的CELL最小高度
	public static final int STB_SONG_CELL_MIN_HEIGHT_DP = 60;
	
	// StateListDrawable : 更改按钮状态
	public static StateListDrawable getStateListDrawable() {
		//各个状态的颜色
		int colorNormal = Color.rgb(95, 95, 95);
		int colorHighlight = Color.rgb(60, 60, 60);
		int colorDisable = Color.rgb(128, 128, 128);
		
		// A StateListDrawable uses the first state set that matches, in the order the sets are
		// added. A negated attribute means that state must be absent, and a state not listed in a
		// set matches either way.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int []{
				-android.R.attr.state_checked,	// 未选中
				android.R.attr.state_enabled,	// 可用
				-android.R.attr.state_pressed},		// 未点击
				new ColorDrawable(colorNormal));
		bg.addState(new int []{
				-android.R.attr.state_checked,	// 未选中
				android.R.attr.state_enabled,	// 可用
				android.R.attr.state_pressed},		// 被点击
				new ColorDrawable(colorHighlight));
		// Pressed is not listed here, so an unchecked, disabled button shows the disabled colour
		// whether or not it is pressed.
		bg.addState(new int []{
				-android.R.attr.state_checked,	// 未选中
				-android.R.attr.state_enabled},	// 不可用
				new ColorDrawable(colorDisable));
		// A checked, enabled button uses the same colour as a pressed one, and pressing it does
		// not change that colour.
		bg.addState(new int []{
				android.R.attr.state_checked,	// 选中了
				android.R.attr.state_enabled},	// 可用
				new ColorDrawable(colorHighlight));
		
		return bg;
	}
	
	// 添加按钮
	public static void _addButton(Context context, 
			LinearLayout parentView,
			View view_button, 
			boolean bShowFrontSpaceView) {
		// Each spacer has weight 1, so spacers share the row's leftover space equally. If the
		// first call passes true and later calls pass false, three buttons end up as spacer, b1,
		// spacer, b2, spacer, b3, spacer, which spaces them evenly with the outer gaps the same as
		// the inner ones.
		if (bShowFrontSpaceView) {
			parentView.addView(new FrameLayout(context),
					new LayoutParams(
							LayoutParams.MATCH_PARENT, 1, 1));
		}
		parentView.addView(view_button);
		// addView without params gives the button default params from this LinearLayout if it had
		// none. That is why the cast and the gravity change come after the add, not before.
		LayoutParams p = (LayoutParams) view_button.getLayoutParams();
		p.gravity = Gravity.CENTER;
		parentView.addView(new FrameLayout(context),
				new LayoutParams(
						LayoutParams.MATCH_PARENT, 1, 1));
	}
	
	// 添加按钮(均分控件)
	public static void _addButton(Context context, 
			LinearLayout parentView,
			View view_button) {
		// Each button gets its own centring wrapper, so buttons of different sizes still sit
		// centred in equal slots.
		LinearLayout parent = new LinearLayout(context);
		parent.setOrientation(LinearLayout.HORIZONTAL);
		// The padding is 2 dp on each side, converted to pixels by screen density. At a density of
		// 3.0 this is 6 px.
		parent.setPadding(
				(int)(2*EvUIKit.getScreenDensity()), 0, 
				(int)(2*EvUIKit.getScreenDensity()), 0);
		parent.setGravity(Gravity.CENTER);
		parent.addView(view_button, 
				new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT));
		
		// A width of 0 with weight 1 splits the parent's width evenly among wrappers. For example,
		// four buttons each get a quarter.
		parentView.addView(parent, 
				new LinearLayout.LayoutParams(
						0,
						LayoutParams.WRAP_CONTENT, 1));
	}
	
	// 获取ImageButton
	public static ImageButton getImageButton(Context context, 
			int resId, 
			OnClickListener listener) {
		// Every button made here gets the same background resource, and only the image and click
		// listener differ between them.
		ImageButton btnDel = new ImageButton(context);
		btnDel.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
		btnDel.setImageResource(resId);
		btnDel.setOnClickListener(listener);
		
		return btnDel;
	}
	
	public static void setDragViewTopText(EvDragUpdateTableView view, String text, int type) {
		// Only DragUpdateTableView has text setters for the drag header. For any other
		// EvDragUpdateTableView this call does nothing.
		if (view instanceof DragUpdateTableView) {
			DragUpdateTableView tmp = (DragUpdateTableView) view;
			if (type == DRAG_TO_LOAD) {
				tmp.setDragHeaderTextDragToLoad(text);
			} else {
				tmp.setDragHeaderTextReleaseToLoad(text);
			}
		}
	}
	
	/**
	 * The footer version follows the same rule. Views that are not a DragUpdateTableView are
	 * skipped, and DRAG_TO_LOAD selects the drag prompt while any other type selects the release
	 * prompt.
	 */
	public static void setDragViewBottomText(EvDragUpdateTableView view, String text, int type) {
		if (view instanceof DragUpdateTableView) {
			DragUpdateTableView tmp = (DragUpdateTableView) view;
			if (type == DRAG_TO_LOAD) {
				tmp.setDragFooterTextDragToLoad(text);
			} else {
				tmp.setDragFooterTextReleaseToLoad(text);
			}
		}
	}
	
	// 用于控制Cell之间留空
	public static final int GAP_FOR_FLOATVIEW = 50;
	// 用于控制FloatView出现的位置
	public static final int MARGIN_FOR_RIGHT_OF_FLOATVIEW = 5;
}
