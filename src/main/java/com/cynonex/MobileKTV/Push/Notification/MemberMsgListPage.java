/*
 * Shows a paged list of notifications for the current customer, requested through DataProxy with
 * message id D834, and deletes single items with D836. onCreate builds the table and registers
 * m_dataListener, and onResume issues the first list request. Footer pulls append the next page
 * starting at getDataCount()+1. Header pulls and refreshes after a delete set
 * m_getNewestListEnable, so the reply clears m_datas and the list restarts at position 1. Replies
 * are matched to this page by m_requestTag, parsed into MsgUtil.MsgData by fillMsgData and drawn
 * by the data source through initCell, while setUrlImage loads avatars and thumbnails and tracks
 * the waiting views per url in m_loadViews.
 */
package com.cynonex.MobileKTV.Push.Notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicDetailPage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.MyFriend.NewFriendListPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordPlayPage;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberMsgListPage extends AppPage {

	private static String TAG = MemberMsgListPage.class.getSimpleName();
	/**
	 * Sent as requestnum on every list request. The start position of the next page comes from the
	 * number of rows already held, not from this constant.
	 */
	private static final int REQUEST_MSG_NUM = 20;

	/**
	 * Values for the type field of the list request. getRequestType in this class returns
	 * REQUEST_TYPE_FRIEND, and a subclass can override it to request another category.
	 */
	protected static final String REQUEST_TYPE_FRIEND = "0"; // 好友推荐
	protected static final String REQUEST_TYPE_COMMENT = "1";// 歌曲评论
	protected static final String REQUEST_TYPE_COMMEND = "2";// 赞和礼物

	/**
	 * Sent as exMsg with every request and compared with mExObject in m_dataListener. Replies
	 * whose tag differs are dropped, so packets meant for other DataProxy listeners never touch
	 * this page. Joining the reuse id and the creation time gives each page instance its own tag.
	 */
	protected String m_requestTag = null;

	private DragUpdateTableView m_tableView = null;
	/**
	 * Rows behind the table, in the order the server returned them. The list index equals the
	 * table row, and the select handler, the long-press dialog and delete all rely on that.
	 */
	private List<MsgUtil.MsgData> m_datas = new ArrayList<MsgUtil.MsgData>();
	/**
	 * Taken from the picurlhead attribute of the last successful list reply. Image urls are built
	 * as this value plus ?fileid= plus the id, and it is null until the first reply arrives.
	 */
	private String m_picUrlHead = null;// 图片下载地址

	private ImageCacheManager m_imageCacheManager = null;
	/**
	 * Several cells can show the same picture, so one finished download is applied to every view
	 * still registered under its url.
	 */
	private Map<String, List<View>> m_loadViews = null; // key是url地址,value是要显示图片的view

	private EvDialog m_optItemsDialog = null;
	/**
	 * Row of the last long press, which the dialog's delete item reads. It stays -1 until the
	 * first long press.
	 */
	private int m_selectedIndex = -1; // 保存点击的item索引，使用长按弹出对话框的时候使用

	// 空界面
	private LinearLayout m_noticeLayout = null;
	private TextView m_noticeTxtView = null;
	private ImageView m_noticeBtnView = null;

	/**
	 * Consumed by getResultList: while true, the next request shows the blocking wait view and the
	 * flag is cleared. Later requests then load silently unless the retry button or a post-delete
	 * refresh sets it again.
	 */
	private boolean m_showWaitDialogEnable = true; // 是否可以显示等待框标志
	/**
	 * True from a list request until its reply arrives or the page pauses. The select, long-press
	 * and pull handlers ignore input while it is set.
	 */
	private boolean m_loading = false; // 正在加载查询结果,
	/**
	 * When true, the next list request starts at position 1 and a successful reply replaces
	 * m_datas instead of appending. Either outcome of that reply clears the flag.
	 */
	private boolean m_getNewestListEnable = false;// 是否是获取最新消息的标志
	private boolean m_loadListEnable = true; // 在resume的时候判断是否需要获取列表
	/**
	 * Set by the first successful list reply, and reported to onLoadListener when the page closes.
	 */
	private boolean m_readed = false; // 是否成功拉取过消息列表

	protected Context m_context = null;

	private MemberMsgListPageParam m_param = null;

	/**
	 * Uses a fixed title when no param was given or its title is empty.
	 */
	@Override
	protected String getTitleText() {
		// 请求的参数里，带有标题
		if (m_param == null || EvStringUtil.isEmpty(m_param.title)) {
			return "通知";
		}
		return m_param.title;
	}

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		// The steps run in this order for a reason: m_param and the image cache exist before any
		// views are built. The data listener is registered last, after m_tableView exists, because
		// replies call into the table.
		super.onCreate(param); // 调用基类的onCreate

		m_context = getContext();
		m_datas = new ArrayList<MsgUtil.MsgData>();
		if (param != null && param instanceof MemberMsgListPageParam) {
			m_param = (MemberMsgListPageParam) param;
		}

		m_imageCacheManager = new ImageCacheManager(2147483627);
		m_loadViews = new HashMap<String, List<View>>();

		// The same value from getReuseId also serves as the cell reuse identifier. Adding the
		// current time keeps the tags of two instances apart.
		m_requestTag = getReuseId() + "_" + System.currentTimeMillis();
		initPageViews();
		setViewListeners();

		DataProxy.getInstance().addDataEventListener(m_dataListener);
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		if (m_loadListEnable) {
			// The start position depends on how many rows are already held. Once rows are loaded,
			// a later resume therefore fetches and appends the following page, without the wait
			// view.
			getResultList();
		} else {
			m_tableView.reloadData(); // 刷新列表
		}
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		hideHintView();
		// Clearing the flag here means the touch and pull handlers work again after resume, even
		// if the pending reply is never processed.
		m_loading = false;
		super.onPause(reason);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before the image state is released, so a late reply cannot reach
		// views that are being torn down.
		DataProxy.getInstance().removeDataEventListener(m_dataListener);

		if (null != m_loadViews) {
			m_loadViews.clear();
			m_loadViews = null;
		}
		if (null != m_imageCacheManager) {
			m_imageCacheManager.recycledBitmaps();
		}
		super.onDestroy();
	}

	/**
	 * 显示等待页面
	 */
	private void showHintView(String str) {
		// Runs only while the page is resumed. The empty view is removed so the notice layout does
		// not show behind the wait view, and interaction stays blocked until hideHintView.
		if (isResume()) {
			m_tableView.setEmptyView(null);
			m_tableView.setAllowUserInteraction(false);
			showProcessingHintView(str);
		}
	}

	/**
	 * 隐藏等待页面
	 */
	private void hideHintView() {
		// Restores touch input and puts the notice layout back as the empty view, so it shows when
		// m_datas has no rows. The processing hint is skipped on a destroyed page.
		m_tableView.setAllowUserInteraction(true);
		m_tableView.setEmptyView(getNoticeView(null));
		if (!isDestoryed()) {
			hideProcessingHintView();
		}
	}

	@Override
	protected boolean onBackKeyClick() {
		finishPageWithListener();
		return true;
	}

	/**
	 * 调用finishPage之前先调用监听
	 */
	private void finishPageWithListener() {
		// Both the back key and the top-left button come through here, so the caller learns
		// whether any list was fetched before the page finishes.
		if ((m_param != null) && (m_param.onLoadListener != null)) {
			m_param.onLoadListener.onEvent(m_readed);
		}
		finish();
	}

	/**
	 * 初始化所有控件
	 */
	private void initPageViews() {
		// page使用的context
		m_context = getOwnerController();
		// 为本 Active 创建一个列线性布局，子组件纵向排列
		LinearLayout layout = new LinearLayout(m_context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		setContentView(layout);

		// 创建一个EvTableView
		m_tableView = new DragUpdateTableView(m_context,
				EvTableView.EvTableViewType.Plain);
		// Weight 1 with fill sizes lets the table take all the space in the vertical layout.
		layout.addView(m_tableView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1.0f));

		// 设置表格显示的数据内容类
		m_tableView.setDataSource(m_TableViewDataSource);
		m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
		m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);

		// The bottom bar and the right button are hidden. The left button goes through
		// finishPageWithListener, so it notifies the caller the same way the back key does.
		setBottomViewVisible(false);
		m_topView.getRightButton().setVisibility(View.GONE);
		m_topView.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPageWithListener();
			}
		});

		initOptDialog();
	}

	/**
	 * 初始化对话框
	 */
	private void initOptDialog() {
		m_optItemsDialog = new EvDialog(m_context);
		m_optItemsDialog.setDialogBackgroundDrawable(null);
		m_optItemsDialog.setDialogWidth(LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout dialogLayout = new LinearLayout(m_context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		// Sizes are in dp scaled by the screen density. For example, a density of 2 gives a 10 px
		// margin unit and a 96 px minimum row height.
		int margin_5 = (int) (5 * EvUIKit.getScreenDensity());
		int height_48 = (int) (48 * EvUIKit.getScreenDensity());

		LinearLayout item = new LinearLayout(m_context);

		// 显示"删除此会话"
		TextView view = new TextView(m_context);
		view.setText("删除此会话");
		view.setTextColor(Color.BLACK);
		view.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = margin_5 * 2;
		view.setMinimumHeight(height_48);
		view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		item.addView(view, layoutParams);

		item.setBackgroundResource(R.drawable.ev_style_tableview_grouped_cell_bg_one_normal);

		// 响应点击
		item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is hidden before the delete starts, so it does not stay over the wait
				// view. The row comes from the last long press.
				m_optItemsDialog.hide();
				delete(m_selectedIndex);
			}
		});
		dialogLayout.addView(item, layoutParams);
		m_optItemsDialog.setContentView(dialogLayout);

		m_optItemsDialog.setHideWhenTouchOutside(true);
		// Null animations make the dialog show and hide at once.
		m_optItemsDialog.setAniShow(null);
		m_optItemsDialog.setAniHide(null);
		m_optItemsDialog.setDimBackground(true);
	}

	/**
	 * 向界面上控件添加监听事件
	 */
	private void setViewListeners() {
		// m_tableView is created in initPageViews, so this must run after it. The pull and
		// long-press listeners are attached only here.
		m_tableView.setDataSource(m_TableViewDataSource);
		m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
		m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
		m_tableView.setFooterOnLoadListener(m_TableViewFooterConfirmUpdateListener);
		m_tableView.setHeaderOnLoadListener(m_TableViewHeaderConfirmUpdateListener);
		m_tableView.setOnLongPressCellListener(m_TableViewOnLongPressListener);
	}

	/**
	 * 获取请求类型
	 */
	protected String getRequestType() {
		// Overriding this changes only the type field of the list request. Paging and parsing stay
		// the same.
		return REQUEST_TYPE_FRIEND;
	}

	/**
	 * 调用协议获取数据
	 */
	private void getResultList() {
		RequestParam param = new RequestParam();
		// D834 is the list request. m_dataListener branches on the same id when the reply comes
		// back.
		param.mMsgID = "D834";
		param.exMsg = m_requestTag;
		param.mRequestMap.put("customerid", EvAppState.getInstance()
				.getCustomerState().getCustomID());
		param.mRequestMap.put("type", getRequestType());
		// Positions count from 1, as traced in getReadRequestStartPos.
		param.mRequestMap.put("startpos", String.valueOf(getReadRequestStartPos()));
		param.mRequestMap.put("requestnum", String.valueOf(REQUEST_MSG_NUM));

		// The busy flag is set before the request is sent, so no second pull or tap can slip in
		// before the reply.
		m_loading = true;
		if (m_showWaitDialogEnable) {
			m_showWaitDialogEnable = false;
			showHintView("加载中...");
		}
		// 调用协议
		DataProxy.getInstance().requestData(param);
	}

	/**
	 * 获取更多的消息内容
	 */
	private void getMoreResult() {
		m_showWaitDialogEnable = false;
		getResultList();
	}

	/**
	 * 获取用于请求的start_pos
	 */
	private int getReadRequestStartPos() {
		// With 20 rows held, a normal request asks from position 21. A header refresh asks from
		// position 1.
		return m_getNewestListEnable ? 1 : getDataCount() + 1;
	}

	private int getDataCount() {
		return (m_datas == null) ? 0 : m_datas.size();
	}

	/**
	 * 获取空界面提示语句
	 */
	protected String getNoticeString() {
		return m_context.getResources().getString(
				R.string.em_notification_none);
	}

	/**
	 * 获取放到表格上的提醒浮层
	 */
	private View getNoticeView(String str) {
		// The layout is built on first use. A null or empty str keeps whatever text the layout
		// already shows.
		if (m_noticeLayout == null) {
			initNoticeView();
		}
		if (str != null && str.length() > 0) {
			m_noticeTxtView.setText(str);
		}

		return m_noticeLayout;
	}

	/**
	 * 重置没有数据时的表格显示文字及按钮显示与否
	 */
	private void resetNoticeView(String str, boolean bRefreshEnable) {
		if (m_noticeLayout == null) {
			initNoticeView();
		}

		// Unlike getNoticeView, this always replaces the text. The retry image is shown only when
		// bRefreshEnable is true.
		m_noticeTxtView.setText(str);

		if (bRefreshEnable) {
			m_noticeBtnView.setVisibility(View.VISIBLE);
		} else {
			m_noticeBtnView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化页面上的空提示框
	 */
	private void initNoticeView() {
		m_noticeLayout = (LinearLayout) inflate(
				R.layout.page_noticeview_layout);
		m_noticeTxtView = (TextView) m_noticeLayout
				.findViewById(R.id.notice_label);

		m_noticeBtnView = (ImageView) m_noticeLayout
				.findViewById(R.id.notice_image);
		// Retry turns the wait view back on before requesting again. m_getNewestListEnable is left
		// as it is, so with no rows held the request starts at position 1.
		m_noticeBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_showWaitDialogEnable = true;
				getResultList();
			}
		});

		m_noticeBtnView.setVisibility(View.GONE);
	}

	/**
	 * 获取重用标志
	 */
	protected int getReuseId() {
		// The hash code is the cell reuse identifier for every row and the prefix of m_requestTag.
		return this.hashCode();
	}

	/**
	 * 初始化cell icon
	 */
	protected void initCellIcon(final CustomMsgCell cell, final MsgUtil.MsgData data) {
		if (EvStringUtil.isEmpty(data.m_type)) {
			cell.setRectIconImage(-1);
		}

		// Types with a fixed icon resource get a rectangular icon. Any other type gets the default
		// circular portrait, which is then replaced by the sender's picture if one can be loaded.
		int iconResId = MsgUtil.getIconWithType(data.m_type);
		if (iconResId > 0) {
			cell.setRectIconImage(iconResId);
		} else {
			// 设置默认的头像icon
			cell.setCircleIconImage(R.drawable.portrait_default);

			if (null != data.m_mDataDetail) {
				String tmpStrHeadId = null;
				// For mutual-follow messages the picture id is spid. Otherwise it is the first
				// entry of picIdList, and with neither the default portrait stays.
				if (EvStringUtil.isEqual(data.m_type, MsgUtil.MSG_TYPE_FRIEND_FOLLOW_EACH_OTHER, false)) {
					tmpStrHeadId = data.m_mDataDetail.spid;
				} else if (data.m_mDataDetail.picIdList != null
						&& data.m_mDataDetail.picIdList.size() > 0) {
					tmpStrHeadId = data.m_mDataDetail.picIdList.get(0);
				}
				// The url is built only when KTVTool.isPicUrlValid accepts the head and the id.
				if (KTVTool.isPicUrlValid(m_picUrlHead, tmpStrHeadId)) {
					String picUrl = m_picUrlHead + "?fileid="
							+ tmpStrHeadId;
					setUrlImage(picUrl, cell.getCircleIconImageView());
				}
			}

			// The listener is set again on each bind, so a reused cell opens the home page for the
			// data of its current row.
			cell.getCircleIconImageView().setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							// 进k米主页
							// The click handler does nothing when the detail is null.
							if (data.m_mDataDetail == null) {
								EvLog.w(TAG, "membermsgdata error");
								return;
							}
							KmeHomePage.KmeHomePageParams params = new KmeHomePage.KmeHomePageParams(
									getTabIndex());
							params.customerid = data.m_mDataDetail.id;
							getOwnerController().requestCreate(KmeHomePage.class,
									params);
						}
					});
		}
	}

	protected void initCellMainLabel(final CustomMsgCell cell, final MsgUtil.MsgData data) {
		// Types without a fixed title but with a non-empty type show the sender's nickname
		// instead.
		String mainStr = MsgUtil.getTitleWithType(data.m_type);
		if (mainStr == null && !EvStringUtil.isEmpty(data.m_type)) {
			mainStr = data.m_sender;
		}

		cell.setMainLabelText(mainStr);
	}

	/**
	 * 初始化右下角图片
	 */
	protected void initCellBottomIcons(final CustomMsgCell cell, final MsgUtil.MsgData data) {
		// The shown code builds a new CustomIconsLayout on each bind. The number of thumbnails
		// shown is capped at the number of icon views the layout provides.
		if (data.m_mDataDetail != null && data.m_mDataDetail.picIdList != null && data.m_mDataDetail.picIdList.size() > 0) {
			cell.setBottomLayoutVisible(true);

			CustomIconsLayout layout = new CustomIconsLayout(m_context);
			List<EvImageView> list = layout.getIconViews();

			// 从服务器获取的个数
			int num = data.m_mDataDetail.picIdList.size();
			// 控件个数
			if (num > list.size()) {
				// Five ids with three icon views show three thumbnails. Two ids with three views
				// show two, and the third view is hidden by the next loop.
				num = list.size();
			}

			for (int i = 0; i < num; i++) {
				String picUrl = m_picUrlHead + "?fileid=" + data.m_mDataDetail.picIdList.get(i);
				EvImageView imageView = list.get(i);
				imageView.setVisibility(View.VISIBLE);
				setUrlImage(picUrl, imageView);
			}

			// 若还有剩余的view，则隐藏
			for (int i = num; i < list.size(); i++) {
				EvImageView imageView = list.get(i);
				imageView.setVisibility(View.GONE);
			}
			cell.setBottomIconLayoutViews(layout);
		} else {
			cell.setBottomLayoutVisible(false);
		}
	}

	/**
	 * 初始化底部文字或图片
	 */
	private void initCellBottomLabel(final CustomMsgCell cell, final MsgUtil.MsgData data) {
		String bottomLabelStr = null;

		// Text types show the detail's text line. Mutual-follow messages show thumbnails instead
		// and return before the icons are cleared. Any other type, or missing text, hides the
		// bottom area.
		if (!EvStringUtil.isEmpty(data.m_type)) {
			if (data.m_type.equals(MsgUtil.MSG_TYPE_FRIEND_ADD_FAN)
					|| data.m_type.equals(MsgUtil.MSG_TYPE_COMMENT_DYNAMIC)
					|| data.m_type.equals(MsgUtil.MSG_TYPE_COMMENT_RECORD)
					|| data.m_type.equals(MsgUtil.MSG_TYPE_COMMEND_DYNAMIC)
					|| data.m_type.equals(MsgUtil.MSG_TYPE_COMMEND_RECORD)
					|| data.m_type.equals(MsgUtil.MSG_TYPE_REPLY_COMMENT_OF_DYNAMIC)
					|| data.m_type.equals(MsgUtil.MSG_TYPE_REPLY_COMMENT_OF_RECORD)) {
				if (data.m_mDataDetail != null) {
					bottomLabelStr = data.m_mDataDetail.text;
				}
			} else if (data.m_type.equals(MsgUtil.MSG_TYPE_FRIEND_FOLLOW_EACH_OTHER)) {
				cell.setBottomLabelText(null);
				initCellBottomIcons(cell, data);
				return;
			}
		}

		if (EvStringUtil.isEmpty(bottomLabelStr)) {
			cell.setBottomLayoutVisible(false);
		} else {
			cell.setBottomLabelText(bottomLabelStr);
		}
		// Clearing the icons keeps a cell reused from a mutual-follow row from keeping its old
		// thumbnails.
		cell.clearBottomIconLayoutViews();
	}

	/**
	 * 初始化一个cell
	 */
	private void initCell(final CustomMsgCell cell, int row) {

		// The row is assumed to be in range; cellForRow checks this before calling.
		final MsgUtil.MsgData data = m_datas.get(row);
		initCellIcon(cell, data);
		initCellMainLabel(cell, data);
		initCellBottomLabel(cell, data);

		cell.setTimeLabelText(MsgUtil.formatMsgTime(data.m_time));
		cell.setContentLabelText(data.m_content);

		// Every row is drawn as read, whatever m_readed holds.
		cell.setReadedFlag(true);
	}

	/**
	 * 点击某一列响应事件
	 */
	protected void onClickCell(MsgUtil.MsgData data) {
		// A message with an empty type or no parsed detail does nothing when tapped.
		if (EvStringUtil.isEmpty(data.m_type)) {
			return;
		}

		if (data.m_mDataDetail == null) {
			EvLog.w(TAG, "membermsgdata error");
			return;
		}

		// Adding a fan opens that member's home page. Mutual follow opens the current customer's
		// new-friend list. Likes and comments open the dynamic detail or the recording player.
		if (data.m_type.equals(MsgUtil.MSG_TYPE_FRIEND_ADD_FAN)) {
			KmeHomePage.KmeHomePageParams params = new KmeHomePage.KmeHomePageParams(
					getTabIndex());
			params.customerid = data.m_mDataDetail.id;
			getOwnerController().requestCreate(KmeHomePage.class, params);
		} 
		else if(data.m_type.equals(MsgUtil.MSG_TYPE_FRIEND_FOLLOW_EACH_OTHER)){
			NewFriendListPage.NewFriendListPageParam param = new NewFriendListPage.NewFriendListPageParam(
					getTabIndex());
			param.memberId = EvAppState.getInstance().getCustomerState()
					.getCustomID();
			getOwnerController().requestCreate(NewFriendListPage.class, param);
		} else if (data.m_type.equals(MsgUtil.MSG_TYPE_COMMEND_DYNAMIC)
				|| data.m_type.equals(MsgUtil.MSG_TYPE_COMMENT_DYNAMIC)) {

			DynamicDetailPage.DynamicDetailPageParams param = new DynamicDetailPage.DynamicDetailPageParams(
					getTabIndex()); // page跳转请求参数
			param.entranceType = DynamicDetailPage.EDEntranceType.PushMsg;
			param.dynamicID = data.m_mDataDetail.did;
			getOwnerController().requestCreate(DynamicDetailPage.class,
					param);
		} else if (data.m_type.equals(MsgUtil.MSG_TYPE_COMMENT_RECORD)
				|| data.m_type.equals(MsgUtil.MSG_TYPE_COMMEND_RECORD)) {
			RecordPlayPage.RecordPlayPageParam param = new RecordPlayPage.RecordPlayPageParam(
					getTabIndex());
			param.recordId = data.m_mDataDetail.sid;
			getOwnerController().requestCreate(RecordPlayPage.class, param);
		} else if (data.m_type.equals(MsgUtil.MSG_TYPE_REPLY_COMMENT_OF_DYNAMIC)) {
			// A reply to a comment opens its target only when the id is non-empty and not -1.
			// Otherwise the tap does nothing.
			if (!EvStringUtil.isEmpty(data.m_mDataDetail.did)
					&& !EvStringUtil.isEqual(data.m_mDataDetail.did, "-1",
							false)) {
				DynamicDetailPage.DynamicDetailPageParams param = new DynamicDetailPage.DynamicDetailPageParams(
						getTabIndex()); // page跳转请求参数
				param.entranceType = DynamicDetailPage.EDEntranceType.PushMsg;
				param.dynamicID = data.m_mDataDetail.did;
				getOwnerController().requestCreate(DynamicDetailPage.class,
						param);
			}
		} else if (data.m_type.equals(MsgUtil.MSG_TYPE_REPLY_COMMENT_OF_RECORD)) {
			if (!EvStringUtil.isEmpty(data.m_mDataDetail.sid)
					&& !EvStringUtil.isEqual(data.m_mDataDetail.sid, "-1",
							false)) {
				RecordPlayPage.RecordPlayPageParam param = new RecordPlayPage.RecordPlayPageParam(
						getTabIndex());
				param.recordId = data.m_mDataDetail.sid;
				getOwnerController().requestCreate(RecordPlayPage.class,
						param);
			}
		}
	}

	/**
	 * 删除某条通知
	 */
	private void delete(int row) {
		// Only the upper bound is checked. The row comes from m_selectedIndex, which is set by a
		// long press before the dialog can be shown.
		if (m_datas == null || row >= m_datas.size()) {
			EvLog.w(TAG, "out of range");
			return;
		}
		MsgUtil.MsgData data = m_datas.get(row);

		RequestParam param = new RequestParam(); // 请求参数对象
		param.mMsgID = "D836"; // 指定协议号
		param.exMsg = m_requestTag;
		// The row index travels with the request and comes back in mUserInfo, so the reply knows
		// which item to remove.
		param.mUserInfo = row;
		param.mRequestMap.put("msgid", data.m_msgId);

		showHintView("正在删除...");

		// 调用协议
		DataProxy.getInstance().requestData(param);
	}

	/** 填充消息数据 */
	private void fillMsgData(List<Map<String, String>> listData) {
		// Parsed rows are appended to m_datas. A header refresh has already cleared the list in
		// the listener before this call, and null entries are skipped.
		if (listData == null || listData.size() == 0) {
			return;
		}

		for (int i = 0; i < listData.size(); i++) {
			Map<String, String> map = listData.get(i);
			if (map == null) {
				continue;
			}

			EvLog.i(TAG, "===map=" + map.toString());

			MsgUtil.MsgData data = new MsgUtil.MsgData();
			data.m_msgId = map.get("msgid");
			data.m_type = map.get("type");
			data.m_content = map.get("alert"); // 显示内容
			data.m_sender = map.get("s"); // 发送者,（昵称）
			data.m_time = map.get("time"); // 发送时间
			String tmpsString = map.get("readflag"); // 查看标志
			// Only a readflag of exactly 0 sets m_readed. A missing value or any other value
			// leaves the default.
			if (!EvStringUtil.isEmpty(tmpsString)
					&& EvStringUtil.isEqual(tmpsString, "0", false))
			{
				data.m_readed = true;
			}
			data.m_mData = map.get("mdata"); // 服务器返回的原始数据
			// Fills m_mDataDetail from the raw mdata text. The click, icon and bottom-label code
			// read the detail from there.
			MsgUtil.parseMdataFromJson(data, data.m_mData);

			m_datas.add(data);
		}
	}

	private void addLoadViewMap(String url, View view) {
		// Does nothing after onDestroy has set the map to null. A view is added to a url's list at
		// most once.
		if (m_loadViews != null) {
			List<View> list = null;
			if (!m_loadViews.containsKey(url)) {
				list = new ArrayList<View>();
				m_loadViews.put(url, list);
			} else {
				list = m_loadViews.get(url);
			}
			if (list != null && !list.contains(view)) {
				list.add(view);
			}
		}
	}

	private List<View> getLoadViews(String url) {
		return m_loadViews != null ? m_loadViews.get(url) : null;
	}

	private void removeLoadViewMap(String url, View view) {
		// Removes the view only from the list of the url it was waiting for.
		if (m_loadViews.containsKey(url)) {
			List<View> list = m_loadViews.get(url);
			if (list != null && list.contains(view)) {
				list.remove(view);
			}
		}
	}

	/**
	 * 将下载完成的图片设置到等待该url的view上
	 */
	private void setViewBitmap(String url, Bitmap bitmap) {
		// Each view's tag holds the url it currently wants. Only views whose tag still equals the
		// finished url receive the bitmap.
		List<View> list = getLoadViews(url);
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			View viewTmp = list.get(i);
			if (viewTmp == null) {
				continue;
			}
			String savedTag = (String) viewTmp.getTag();
			// A mismatch means the view has since been bound to another url. It is taken off this
			// url's list and the method returns.
			if (!EvStringUtil.isEqual(url, savedTag, false)) {
				EvLog.i(TAG, "saved=" + savedTag + ",cur=" + url);
				// 该view已被复用显示其他url
				list.remove(i);
				return;
			} else {

				((ImageView) viewTmp).setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 加载url对应的图片并显示到view上
	 */
	protected void setUrlImage(String url, final View view) {
		String oldUrl = null;
		// A tag that is not a String is treated as no previous url.
		if (view.getTag() != null && view.getTag() instanceof String) {
			oldUrl = (String) view.getTag();
		}
		final String url1 = url;
		// 被复用了,原先正在下载的暂停
		if (!EvStringUtil.isEqual(oldUrl, url, false)) {
			EvImageLoader.getInstance().CancelImageLoad(oldUrl);
			removeLoadViewMap(oldUrl, view);
		}

		// The view is registered and tagged before the cache lookup, so a download that finishes
		// later can match it in setViewBitmap.
		addLoadViewMap(url1, view);
		view.setTag(url);

		// A cache hit with a live bitmap is shown at once, and no download starts. A recycled
		// bitmap is evicted, and the image is loaded again.
		if (m_imageCacheManager.isExistInCache(url)) {
			Bitmap bitmap = m_imageCacheManager
					.getBitmapFromCache(url);
			if (bitmap != null && !bitmap.isRecycled()) {
				m_imageCacheManager.addPicUrl(url, false);
				((ImageView) view).setImageBitmap(bitmap);
				return;
			} else {
				m_imageCacheManager.removeBitmap(url);
			}

		}

		ImageLoadParam imageLoadParam = new ImageLoadParam();
		imageLoadParam.exObject = url1;
		imageLoadParam.url = url1;
		imageLoadParam.resId = R.drawable.portrait_default; // 默认显示图片，下不下来显示

		imageLoadParam.mRoundEnable = true; // 是否为圆角 为false且无滤镜
		imageLoadParam.mRoundRadius = -1; // 圆角半径，-1代表半圆（默认），0代表矩形圆角，>0圆角半径
		imageLoadParam.mUsingCacheEnable = true;
		imageLoadParam.mResizeEnable = false;
		imageLoadParam.mUsingSoftRef = true;

		IOnImageLoadListener tmpIOnImageLoadListener = new IOnImageLoadListener() {
			@Override
			public void onLoad(ImageLoadResult loadResult) {
				if (loadResult == null) {
					return;
				}
				// On failure, only this view gets the fallback resource. On success, every view
				// registered under the url gets the bitmap.
				if (loadResult.status != ImageLoadStatus.ImageLoadStatus_Success) {
					((ImageView) view)
							.setImageResource(loadResult.defaultResId);
				} else {
					// 下载成功的
					setViewBitmap(url1, loadResult.bitmap);
				}
			}
		};
		imageLoadParam.listener = tmpIOnImageLoadListener;

		m_imageCacheManager.addPagePicUrl(url1);

		EvImageLoader.getInstance().DisplayImage(imageLoadParam);
	}

	private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {
		/**
		 * 表格组数量
		 */
		@Override
		public int numberOfSection(EvTableView tableView) {
			// All rows sit in a single section.
			return 1;
		}

		/**
		 * 组内cell数量
		 */
		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return m_datas != null ? m_datas.size() : 0;
		}

		/**
		 * 实际cell内容
		 */
		@Override
		public EvTableViewCell cellForRow(EvTableView tableView,
				int section, int row) {
			EvTableViewCell cellOut = null;
			// Every cell uses the same identifier, so any recycled cell can be bound to any row.
			int reuseid = getReuseId();
			CustomMsgCell cell = (CustomMsgCell) tableView
					.dequeueReusableCellWithIdentifier(reuseid);
			// A new cell is set up once, with no expand views and highlighting on. Reused cells
			// keep this setup.
			if (cell == null) {
				cell = new CustomMsgCell(m_context, reuseid);
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewBottom(null);
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setHighlightable(true);
			}

			if (m_datas != null && row < m_datas.size()) {
				initCell(cell, row);
			} else {
				EvLog.w(TAG, "out of range");
			}
			cellOut = cell;
			return cellOut;
		}

		/**
		 * 表格数据源提供的句柄，表示当前的表格头部view
		 */
		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return null;
		}

		/**
		 * 表格数据源提供的句柄，表示当前的表格底部view
		 */
		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}

	};

	/**
	 * 表格cell响应事件句柄
	 */
	private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

		/**
		 * 点选cell回调
		 */
		@Override
		public void onSelectCell(EvTableView tableView,
				int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
			// 加载中
			if (m_loading) {
				// 在加载未结束时，屏蔽操作
				EvLog.i(TAG, "loading...");
				return;
			}
			// Rows past the end of m_datas are ignored and only logged.
			if (m_datas == null || row >= m_datas.size()) {
				EvLog.w(TAG, "out of range");
				return;
			}
			MsgUtil.MsgData data = m_datas.get(row);
			onClickCell(data);
		}
	};

	/**
	 * 表格cell响应事件回调
	 */
	private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {

		@Override
		public void onDeselectCell(EvTableView tableView,
				int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
			// Resets selection and every expand-view flag, so a deselected cell is drawn plain.
			cellStatus.bSelected = false;
			cellStatus.bShowExpandViewLeft = false;
			cellStatus.bShowExpandViewTop = false;
			cellStatus.bShowExpandViewRight = false;
			cellStatus.bShowExpandViewBottom = false;
		}
	};

	private EvTableView.OnLongPressCellListener m_TableViewOnLongPressListener = new EvTableView.OnLongPressCellListener() {

		@Override
		public void onLongPressCell(EvTableView tableView,
				int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
			// 加载中
			if (m_loading) {
				// 在加载未结束时，屏蔽操作
				EvLog.i(TAG, "loading...");
				return;
			}
			// Stores the row for the dialog's delete item and then opens the dialog.
			m_selectedIndex = row;
			m_optItemsDialog.show();
		}
	};

	/**
	 * 确认更新过滤器(主动拉取)
	 */
	private EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableViewHelper) {
			if (m_loading) {
				// 在加载未结束时，屏蔽操作
				EvLog.i(TAG, "loading...");
				return;
			}
			// Appends the next page without the wait view.
			getMoreResult();
		}
	};

	/**
	 * 确认更新过滤器(主动拉取）
	 */
	private EvAutoUpdateTableViewBase.OnLoadListener m_TableViewHeaderConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableViewHelper) {
			if (m_loading) {
				// 在加载未结束时，屏蔽操作
				EvLog.i(TAG, "loading...");
				return;
			}

			// Refreshes silently from position 1. The reply then replaces m_datas.
			m_showWaitDialogEnable = false;
			m_getNewestListEnable = true;
			getResultList();
		}
	};

	/**
	 * 协议回应响应函数
	 */
	private IDataListener m_dataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
			// Packets with no tag, a non-String tag or a tag from another page are ignored.
			if (recvInfo == null || recvInfo.mExObject == null) {
				return;
			}
			if (!(recvInfo.mExObject instanceof String)
					|| (!EvStringUtil.isEqual(m_requestTag,
							(String) recvInfo.mExObject, false))) {
				return;
			}

			if (recvInfo.mMsgID.equals("D834")) {
				// 获取消息清单
				hideHintView(); // 隐藏等待界面
				m_loading = false; // 非等待状态
				m_tableView.headerNotifyLoadFinish();
				// A non-zero event means the list request failed.
				if (nEvent != 0) {

					// 在没数据情况下，显示表格显示提示文字
					if (getDataCount() <= 0) {
						resetNoticeView(m_context.getResources().getString(
								R.string.em_load_failed), true);
					}

					if (recvInfo.mErrorMsg != null) { // 加载错误
						EvToast.show(m_context, recvInfo.mErrorMsg,
								Toast.LENGTH_SHORT);
					}

					// 下拉加载即更新失败
					m_getNewestListEnable = false;
					// The footer is turned back on so the user can pull again to retry.
					m_tableView.footerNotifyLoadFinish();
					m_tableView.setFooterLoadEnabled(true);
				} else {
					// 获取成功;
					m_readed = true;
					List<Map<String, String>> tmpList = recvInfo.mXmlInfo
							.getRecordList();
					// A header refresh or a post-delete refresh replaces the old rows instead of
					// appending to them.
					if (m_getNewestListEnable) {
						m_datas.clear();
						m_getNewestListEnable = false;
					}

					// 获取图片地址(客户端拼接)
					m_picUrlHead = recvInfo.mXmlInfo
							.getBodyAttribute("picurlhead");

					fillMsgData(tmpList);

					// 如果已获取的数据量小于总量，则可以继续加载
					int total = 0;
					String tmpString = recvInfo.mXmlInfo
							.getRecordsAttribute("total");
					if (tmpString != null && tmpString.length() > 0) {
						// A missing or empty total attribute counts as 0, which turns footer
						// loading off.
						total = Integer.valueOf(tmpString);
					}

					m_tableView.footerNotifyLoadFinish();
					// With a total of 45 and pages of 20, the footer stays on after 20 and 40 rows
					// and turns off once 45 are held.
					if (total <= getDataCount()) {
						m_tableView.setFooterLoadEnabled(false);
					} else {
						m_tableView.setFooterLoadEnabled(true);
					}
					// The notice shows the normal empty text without the retry image. It is
					// visible only when the list is empty.
					resetNoticeView(getNoticeString(), false);

					m_tableView.reloadData(); // 刷新表格内容
				}
			} else if (recvInfo.mMsgID.equals("D836")) {
				// 删除消息
				EvToast.show(m_context, recvInfo.mErrorMsg);
				hideHintView(); // 隐藏等待界面

				if (nEvent == 0) {
					// The index is the row stored by delete in mUserInfo. Without it, the
					// successful delete is not reflected in the list.
					if (recvInfo.mUserInfo == null
							|| !(recvInfo.mUserInfo instanceof Integer)) {
						return;
					}
					int index = (Integer) recvInfo.mUserInfo;
					if (index >= 0 && index < m_datas.size()) {
						m_datas.remove(index);
						// When 10 or fewer rows remain and the server has more, the list is
						// fetched again from position 1 with the wait view. For example, 11 rows
						// minus one leaves 10, which triggers the refetch. Otherwise the table is
						// only redrawn.
						if (m_datas.size() <= 10
								&& m_tableView.isFooterLoadEnabled()) {
							m_showWaitDialogEnable = true;
							m_getNewestListEnable = true;
							getResultList();
						} else {
							m_tableView.reloadData();
						}
					} else {
						EvLog.w(TAG, "out of range," + index);
					}

				}
			}
		}
	};

	/**
	 * Carries the optional title and the close listener into the page. onCreate accepts it only
	 * when the page param is of this class.
	 */
	public static class MemberMsgListPageParam extends AppPage.AppPageParam {

		public String title = null;
		/**
		 * Receives m_readed as its event object when the page closes.
		 */
		public IOnEventListener onLoadListener = null;

		public MemberMsgListPageParam(int ownerTabIndex) {
			super(ownerTabIndex);
		}

	}

}
