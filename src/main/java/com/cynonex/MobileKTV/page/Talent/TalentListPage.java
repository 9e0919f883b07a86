/*
 * Shows a ranked talent list for the company given in TalentListParam in a table that can be
 * dragged at the top and bottom. getTalentList asks TalentOperation for rows, and the finish
 * listener collects them in mTmpDatas, copies them into m_Datas and reloads the table, whose data
 * source and initCell read each row map by key. Once the list already holds rows, loading more
 * fetches it again from position 0 in two requests of up to 50 rows; mHandler sends the second
 * request after the first batch arrives. While the table scrolls, cells show the default avatar,
 * and the visible cells get their real avatars once scrolling stops. A notice layer covers the
 * table when a load fails or returns no rows, and the bottom button checks room binding and login
 * before it opens song selection.
 */
package com.cynonex.MobileKTV.page.Talent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.page.Rule.RuleDetailPage;
import com.cynonex.MobileKTV.page.SongListPage;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.TalentOperation.TalentOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalentListPage extends AppPage {
	private static final String TAG = TalentListPage.class.getSimpleName();

	// 页面控件
	private Context 										m_context = null;
	private ImageView										m_AdImageView = null;											// 广告图
	private DragUpdateTableView 							m_tableView = null;												// tableView
	private LinearLayout									m_tableViewHeaderView = null;
	private Button											m_SelectSongBtn = null;											// 选歌按钮
	private RelativeLayout									m_NoticeLayout = null;											// layout遮挡tableView,UI默认一开始进loading界面
	private TextView										m_noticeTxtView = null;											// 提示文字
	private ImageView										m_noticeBtnView = null;											// 刷新按钮

	// 列表页面状态
	private boolean											m_ShowWaitDialogEnable = true;
	/**
	 * Set to true only when a load shows the wait dialog, and set back to false when a result
	 * arrives; while it is true, onResume skips reloading and the select-song button does nothing.
	 */
	private boolean											m_loading = false;												// 是否正在操作中
	/**
	 * Cleared after the first successful load, so onResume reloads only while no load has
	 * succeeded yet.
	 */
	private boolean											mNeedToLoadData = true;											// 判断OnResume时是否需要刷新
	/**
	 * Read by hideHintView: when set, hiding the wait dialog also brings up the notice layer.
	 */
	private boolean											mNeedToShowNoticeView = false;
	/**
	 * Set by a top drag (refresh); when a result arrives, m_Datas is replaced rather than
	 * extended, and only the top drag status is reset.
	 */
	private boolean											mGetNewestDataEnable = false;

	// 列表数据
	private final List<Map<String, String>> 				m_Datas = new ArrayList<Map<String, String>>();					// tableView数据源
	/**
	 * Holds rows between the first and second request of a two-part load; it is cleared whenever a
	 * load finishes or fails.
	 */
	private final List<Map<String, String>>					mTmpDatas = new ArrayList<Map<String, String>>();				// 临时数据源
	// 服务器数据
	private String											m_picUrlHead = null;											// 图片url头
	private String											m_songUrlHead = null;											// 歌曲url头

	// 页面外传参数
	private TalentListParam									m_param = null;													// 页面入口参数包

	// 业务处理
	private boolean											m_bNeedToLoadImageWhenGetCell = true;
	/**
	 * Set by getRealRequestNum when the list already has rows; it moves the start position to
	 * REQUEST_MAX_NUM and makes the finish listener wait for a second batch.
	 */
	private boolean											m_bNeedToLoadTwice = false;
	private Handler											mHandler = null;
	/************************************************网络请求回调处理*********************************************/
	/*********************************************************************************************************/
	// 获取达人榜回调
	private final EvOperation.EvOperationObserver.OnFinishListener	 mGetTalentListFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {
		// Runs when a TalentOperation request finishes; success merges rows and updates the drag
		// and notice state, while failure only restores the UI state.
		public void onFinish(EvOperation.EvOperationParam param, EvOperation.EvOperationResult result, Object userData) {
			if (result != null && result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
				mNeedToLoadData = false;
				
				TalentOperation.TalentOperationResult res = (TalentOperation.TalentOperationResult)result;
				List<Map<String, String>> tmpList = res.mResultList;
				int total = res.mTotalNum;
				// In a two-part load, the first reply (mTmpDatas still empty) is kept and a second
				// request is queued; on the second reply the old rows are dropped, because the two
				// batches together replace the whole list.
				if (m_bNeedToLoadTwice) {
					boolean isFirstRequest = false;
					if (mTmpDatas.size() == 0) {
						isFirstRequest = true;
					}
					for (int i = 0; i < tmpList.size(); i++) {
						mTmpDatas.add(tmpList.get(i));
					}
					
					if (isFirstRequest) {
						// For example, with 50 rows shown, the first request (start 0, count 50)
						// returns total 120, which is at least 50, so a message asks for start 50,
						// count 50. The wait dialog stays up because this returns before
						// hideHintView.
						if (total >= TalentListPage.REQUEST_MAX_NUM) {
							Message msg = new Message();
							msg.arg1 = EVENT_REQUEST_DATA;
							mHandler.sendMessage(msg);
							
							return;
						}
					} else {
						m_Datas.clear();
					}
				} else {
					for (int i = 0; i < tmpList.size(); i++) {
						mTmpDatas.add(tmpList.get(i));
					}
				}
				
				hideHintView();
				m_loading = false;
				setPageEnable(true);
				
				if (mGetNewestDataEnable) {
					m_Datas.clear();
				}
				// The URL heads come with every successful reply; getIconUrl and getSongReplayUrl
				// return null until the first one has been stored.
				m_picUrlHead = res.mPicUrlHead;
				m_songUrlHead = res.mSongUrlHead;
				for (int i = 0; i < mTmpDatas.size(); i++) {
					m_Datas.add(mTmpDatas.get(i));
				}
				if (mGetNewestDataEnable) {
					mGetNewestDataEnable = false;
					m_tableView.setDragViewTopStatus(EvDragUpdateTableView.DragStatus.Idle);
				} else {
					// When the server total is no larger than the rows held, bottom dragging is
					// marked finished; otherwise it stays idle so the user can load more.
					if (total <= getDataCount()) {
						m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
					} else {
						m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
					}
				}
				
				// The notice text is reset on every success, but the notice layer is shown only
				// when the merged list is empty.
				resetNoticeView("暂无达人榜数据", false);
				if (m_Datas.size() == 0) {
					mNeedToShowNoticeView = true;
					showNoticeView(true);
				}

				// New data turns image loading in initCell back on, because the reload needs fresh
				// avatars for every cell.
				m_bNeedToLoadImageWhenGetCell = true;
				m_bNeedToLoadTwice = false;
				mTmpDatas.clear();
				m_tableView.reloadData();
			} else {
				hideHintView();
				m_loading = false;
				setPageEnable(true);
				// An empty list shows the notice with its refresh button; otherwise the rows stay,
				// and only the drag view that started the request has its status reset.
				if (getDataCount() <= 0) {
					mNeedToShowNoticeView = true;
					resetNoticeView("加载时出错", true);
					showNoticeView(true);
				} else {
					if (mGetNewestDataEnable) {
						mGetNewestDataEnable = false;
						m_tableView.setDragViewTopStatus(EvDragUpdateTableView.DragStatus.Idle);
					} else {
						m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFailed);
					}
				}
				
				EvToast.show(m_context, "通信失败");
				// Resetting the two-part state means the next load starts over with a single
				// request from position 0.
				m_bNeedToLoadTwice = false;
				mTmpDatas.clear();
			}
		}
	};

	/*****************************************TableView***********************************************/
	/********************************************设置datasource代理***********************************************/
	// TableView数据源代理
	
	private static final int mDefaultIconResId = R.drawable.user_avatar;
	/**
	 * Not read anywhere in this class.
	 */
	private static final boolean AD_PIC_ENABLE = false;
	private static final int DEFAULT_AD_PIC_RESID = R.drawable.talent_top_ad_pic;
	private final EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {
		@Override
		public int numberOfSection(EvTableView tableView) {
			return 1;
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return getDataCount();
		}

		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
			// Every cell uses the page's hash code as its reuse identifier, because all rows share
			// one layout.
			EvTableViewCell cell = (EvTableViewCell)tableView.dequeueReusableCellWithIdentifier(TalentListPage.this.hashCode());

			if (cell == null) {
				cell = new EvTableViewCell(getContext(), TalentListPage.this.hashCode());
				
				// New cells get no expand views and no margins, so the custom icon, the labels and
				// the accessory fill the row.
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewBottom(null);
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setContentMargin(EvMargin.Zero);
				cell.setHighlightable(true);
				cell.setIconViewReserveSpace(true);
				cell.getCenterMainLabel().setSingleLine(true);
				cell.getCenterSubLabel().setSingleLine(true);
				
				Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.user_avatar);
				// The icon area is twice the avatar's width, because it holds the rank text as
				// well as the avatar; an 80×80 avatar gives a 160×80 area and a minimum row height
				// of 104.
				EvSize size = new EvSize(bitmap.getWidth() * 2, bitmap.getHeight());
				cell.setIconSize(size);
				cell.setMinimumHeight((int) ((double)(bitmap.getHeight()) * 1.3));
			}

			// Reused cells are also filled here, so every view in the cell is written again for
			// the current row.
			initCell(cell, row);

			return cell;
		}

		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return m_tableViewHeaderView;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}
	};

	/*********************************************选中cell监听*******************************************/
	// 选中Cell响应回调：1.获取选择对象  2.跳转到达人详情页面
	private final EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
		public void onSelectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
			// Passes the song name, replay URL and user name of the tapped row to TalentPage; a
			// row missing keys yields null fields.
			TalentPage.TalentPageParam param = new TalentPage.TalentPageParam(getTabIndex());
			param.songName = getSongName(row);
			param.url = getSongReplayUrl(row);
			param.title = getUserName(row);
			getOwnerController().requestCreate(TalentPage.class, param);
		}
	};

	// 取消选中Cell响应回调：恢复默认设置
	private final EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {
		// Clears the selection and all four expand flags in one chained assignment.
		public void onDeselectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
			cellStatus.bSelected = cellStatus.bShowExpandViewLeft = cellStatus.bShowExpandViewTop =
							cellStatus.bShowExpandViewRight = cellStatus.bShowExpandViewBottom = false;
		}
	};

	/*******************************************滚动拖拽监听*******************************************/
	// 上拉更新tableview 受理拉动更多操作
	private final EvDragUpdateTableView.OnDragViewActionListener m_TableViewBottomUpdateActionListener = new EvDragUpdateTableView.OnDragViewActionListener() {
			public void onDragViewDragMove(EvDragUpdateTableView tableView, float movePercent) {
			}

			public void onDragViewDragEnd(EvDragUpdateTableView tableView, float movePercent) {
			}

			// Loading more calls getTalentList with the flags unchanged, so no wait dialog is
			// shown and the reply extends the list.
			public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
				getTalentList();
			}

			public void onDragViewDragCancel(EvDragUpdateTableView tableView) {
			}
		};

	// 下拉更新tableview 受理刷新事件
	private final EvDragUpdateTableView.OnDragViewActionListener m_TableViewTopUpdateActionListener = new EvDragUpdateTableView.OnDragViewActionListener() {
		public void onDragViewDragMove(EvDragUpdateTableView tableView, float movePercent) {
		}

		public void onDragViewDragEnd(EvDragUpdateTableView tableView, float movePercent) {
		}
		
		public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
			mGetNewestDataEnable = true;
			// The wait dialog is shown only when the list is empty; otherwise the top drag
			// indicator is the only feedback.
			if (getDataCount() == 0) {
				m_ShowWaitDialogEnable = true;
			} else {
				m_ShowWaitDialogEnable = false;
			}
			getTalentList();
		}
		
		public void onDragViewDragCancel(EvDragUpdateTableView tableView) {
		}
	};
	
	private final EvTableView.OnScrollStateChangedListener m_onScrollStateChangedListener = new EvTableView.OnScrollStateChangedListener() {
		@Override
		public void onScrollStateChanged(EvTableView tableView, int state) {
			
			// Any scroll state change stops initCell from starting avatar downloads, so cells
			// built during a scroll show only the default avatar.
			m_bNeedToLoadImageWhenGetCell = false;
			// State 0 means scrolling has stopped; only then are avatars loaded for the cells that
			// are visible.
			if (state == 0) {
				// 说明滑动停止
				getIconImageResource(tableView);
			}
		}
	};

	private static final int COLOR_ORANGE = 0xffff8000;
	/**
	 * Fills one cell from m_Datas[row]: the rank and avatar go in the custom icon view, the user
	 * name and song in the labels, and the score in the accessory text.
	 */
	private void initCell(EvTableViewCell cell, int row) {
		int currentIndex = row ;
		// A row outside m_Datas is logged and the cell is left as it was.
		if (row < 0 || row >= getDataCount()) {
			EvLog.w(TAG, "index invalid !!!");
			return;
		}
		
		// 名次标题
		int nameColor;
			// The top three ranks (rows 0–2) are drawn in orange, all others in black.
			if (0 <= row && row < 3) {
				nameColor = COLOR_ORANGE;
			} else {
				nameColor = Color.BLACK;
			}
		
		View view = cell.getCustomIconView();
		// The standard icon view is hidden, because the custom view takes its place.
		cell.getIconView().setVisibility(View.GONE);
		// Creates a CustomIconView the first time this cell is filled and reuses it after that.
		// The rank is right-aligned in four characters, so row 8 becomes "   9".
		if (view == null || !(view instanceof CustomIconView)) {
			view = new CustomIconView(m_context);
			((CustomIconView)(view)).setData(String.format("%4d", (currentIndex + 1)), nameColor,
			m_bNeedToLoadImageWhenGetCell ? getIconUrl(row) : null);
			cell.setCustomIconView(view);
		} else {
			view.setVisibility(View.VISIBLE);
			((CustomIconView)(view)).setData(String.format("%4d", (currentIndex + 1)), nameColor,
			m_bNeedToLoadImageWhenGetCell ? getIconUrl(row) : null);
		}
		cell.getCenterMainLabel().setText(getUserName(row));
		cell.getCenterSubLabel().setText(getSongName(row));
		
		cell.getAccessoryView().setTextColor(COLOR_ORANGE);
		// The score value is followed by the unit 分 and a right-arrow drawable.
		cell.getAccessoryView().setText(getSongScore(row) + "分");
		cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(
				null, null, EvResourceManager.getDrawable(R.drawable.arrow_right_darkgray), null);
	}

	/**
	 * Starts an avatar load for each visible index path, passing the cell's CustomIconView as the
	 * extra parameter so the callback can set its right image.
	 */
	private void getIconImageResource(EvTableView tableView) {
		List<EvTableView.IndexPath> list = tableView.getVisibleItem();
		for (int i = 0; i < list.size(); i++) {
			EvTableView.IndexPath item = list.get(i);
			int section = item.section;
			int row = item.row;

			String url = getIconUrl(row);
			EvTableViewCell cell = tableView.getCell(section, row);
			if (cell != null) {
				EvImageLoader.getInstance().DisplayImage(url,
						new EvImageLoader.IImageLoaderEvent() {
							@Override
							public void onData(int resId, Object exparam) {
							}

							@Override
							public void onData(Bitmap bitmap, Object exparam) {
								// A bitmap is applied only when the extra object really is a
								// CustomIconView, so a cell without one is left unchanged.
								if (exparam != null && exparam instanceof CustomIconView) {
									((CustomIconView)(exparam)).mRightView.setImageDrawable(new BitmapDrawable(bitmap));
								}
							}
						}, mDefaultIconResId, cell.getCustomIconView());
			}
		}
	}

	/**************************************自定义图标*********************************************/
	static class CustomIconView extends RelativeLayout {

		public TextView mLeftView = null;
		public ImageView mRightView= null;
		/**
		 * Shared by all instances and measured once from the default avatar's width; it stays -1
		 * if decoding fails, and then the avatar keeps its wrap-content size.
		 */
		private static int mRightViewSize = -1;

		public CustomIconView(Context context) {
			super(context);
			init(context);
		}

		/**
		 * Builds a square avatar pinned to the right and the rank text just to its left, both
		 * centred vertically.
		 */
		private void init(Context context) {
			// 用icon的width来初始化另一个icon的width
			if (mRightViewSize < 0) {
				Bitmap b = BitmapFactory.decodeResource(context.getResources(), mDefaultIconResId);
				if (b != null) {
					mRightViewSize = b.getWidth();
				}
			}

			mLeftView = new TextView(context);

			mRightView = new ImageView(context);
			mRightView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LayoutParams pa = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pa.addRule(RelativeLayout.CENTER_VERTICAL);
			// The avatar needs an id so that the text's LEFT_OF rule can refer to it; the class
			// hash code serves as that id.
			mRightView.setId(CustomIconView.class.hashCode());
			this.addView(mRightView, pa);
			// The avatar becomes a square of mRightViewSize on each side, so rows line up even
			// before their images load.
			if (mRightViewSize > 0) {
				((LayoutParams) (mRightView.getLayoutParams())).width = mRightViewSize;
				((LayoutParams) (mRightView.getLayoutParams())).height = mRightViewSize;
			}

			pa = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa.addRule(RelativeLayout.CENTER_VERTICAL);
			pa.addRule(RelativeLayout.LEFT_OF, mRightView.getId());
			this.addView(mLeftView, pa);
			((LayoutParams)(mLeftView.getLayoutParams())).leftMargin = (int)(5 * EvUIKit.getScreenDensity());
			((LayoutParams)(mLeftView.getLayoutParams())).rightMargin = (int)(10 * EvUIKit.getScreenDensity());
		}
		
		/**
		 * Sets the rank text and colour, then the avatar; a null URL leaves the default avatar.
		 */
		public void setData(String name, int nameColor, String url) {
			setLeftText(name, nameColor);
			setRightImage(url);
		}

		// 显示Cell的名字
		public void setLeftText(String name, int nameColor) {
			mLeftView.setTextColor(nameColor);
			mLeftView.setText(name);
		}

		// 显示Cell的头像
		public void setRightImage(String picUrl) {
			// 初始化显示默认图片
			mRightView.setImageResource(mDefaultIconResId);
			// The default avatar is set first, so a reused view never shows the previous row's
			// image while the load runs.
			if (picUrl != null) {
				EvImageLoader.LoaderData param = new EvImageLoader.LoaderData();
				// The target ImageView goes in as exObject, and the loader hands it back to the
				// event so the result lands on this view.
				param.exObject = mRightView;
				param.mRoundEnable = true;
				param.mUsingCacheEnable = true;
				param.url = picUrl;
				param.mResizeEnable = false;
				param.event = getImageLoaderEvent();
				EvImageLoader.getInstance().DisplayImage(param);
			}
		}

		private EvImageLoader.IImageLoaderEvent getImageLoaderEvent() {
			return new EvImageLoader.IImageLoaderEvent() {
				@Override
				public void onData(int resId, Object exparam) {
					// A resource id below 0 or a missing target is ignored, and so is a null
					// bitmap below.
					if (resId >= 0 && exparam != null) {
						((ImageView)exparam).setImageResource(resId);
					}
				}

				@Override
				public void onData(Bitmap bitmap, Object exparam) {
					if (bitmap != null && exparam != null) {
						((ImageView)exparam).setImageDrawable(new BitmapDrawable(bitmap));
					}
				}
			};
		}
	}
	
	/**********************************生命周期*************************************/
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		// The parameters are kept only when they are a TalentListParam; otherwise m_param stays
		// null.
		super.onCreate(param);

		if (param instanceof TalentListParam) {
			m_param = (TalentListParam)param;
		}

		m_context = getContext();
		
		// The handler must exist before the first load, because a two-part load posts its second
		// request through it.
		mHandler = new Handler(mCallback);
		
		// Views are built before listeners are attached, and both come before the first load,
		// which touches the table and notice views.
		initPageView();					// 初始化视图
		setViewListeners();				// 设置视图监听器

		getTalentList();
		// Made visible here after initPageView hid it.
		m_SelectSongBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);

		// Image loading is turned back on, since scrolling may have left it off when the page was
		// last active.
		m_bNeedToLoadImageWhenGetCell = true;
		// Reloads only when the page is idle, no load has succeeded yet, and the list is empty.
		if (m_loading == false && mNeedToLoadData == true && getDataCount() <= 0) {
			getTalentList();
		}
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		// Stops this page's TalentOperation requests, so no finish callback runs against a paused
		// page.
		cancelAllOperation();

		super.onPause(reason);
	}

	@Override
	protected String getTitleText() {
		return "K米达人榜";
	}

	@Override
	protected String getTitleTextForAbovePage() {
		return "达人榜";
	}
	
	@Override
	protected void onDestroy() {
		cancelAllOperation();
		
		super.onDestroy();
	}

	/*******************************************页面视图和数据函数********************************************/
	/********************************************页面视图相关********************************************/
	private void initPageView() {
		setContentView(R.layout.talent_list_page);
		
		// 初始化tableView
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.subContainer);
		// The ad image view is always hidden; the ad picture is shown instead as the table's
		// header image.
		m_AdImageView = (ImageView)findViewById(R.id.adImageView);
		m_AdImageView.setVisibility(View.GONE);
		
		// The table is added to subContainer first and the notice layer after it, so the notice is
		// drawn on top.
		m_tableView = new DragUpdateTableView(m_context, EvTableView.EvTableViewType.Plain);
		m_tableViewHeaderView = new LinearLayout(m_context);
		m_tableViewHeaderView.setOrientation(LinearLayout.VERTICAL);
		// 设置listHeaderView
		ImageView iv = new ImageView(m_context);
		iv.setScaleType(ImageView.ScaleType.FIT_START);
		// The header is a vertical LinearLayout holding one ImageView with the default ad picture.
		iv.setImageResource(DEFAULT_AD_PIC_RESID);
		m_tableViewHeaderView.addView(iv);
		
		// 自适应屏幕宽度
		int screenWidth = KTVTool.getScreenWidth();
		Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(), DEFAULT_AD_PIC_RESID);
		if (bitmap != null && bitmap.getWidth() > 0) {
			// The header height keeps the picture's aspect ratio at full screen width; a 640×200
			// picture on a 1080-pixel screen gets 200×1080/640 = 337 pixels.
			int realHeight = bitmap.getHeight() * screenWidth / bitmap.getWidth();
			((LinearLayout.LayoutParams)(iv.getLayoutParams())).height = realHeight;
		}
		
		RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addView(m_tableView, pa);

		// 初始化“列表无数据”UI
		// 添加提示页面
		initNoticeView();
		pa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		pa.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(m_NoticeLayout, pa);
		// The notice starts hidden, which also keeps the table interactive.
		showNoticeView(false);
		
		m_SelectSongBtn = (Button)findViewById(R.id.showBtn);
		m_SelectSongBtn.getPaint().setFakeBoldText(true);
		m_SelectSongBtn.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
		m_SelectSongBtn.setText("我也要上榜");
		int colorNormal = Color.rgb(255, 85, 0);
		int colorHighlight = Color.rgb(219, 84, 2);
		int colorDisable = Color.rgb(128, 128, 128);
		// The first matching state list wins: enabled and released uses orange, pressed or checked
		// uses a darker orange, and disabled uses grey.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed },
					new ColorDrawable(colorNormal));
		sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed },
					new ColorDrawable(colorHighlight));
		sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(colorDisable));
		sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(colorHighlight));
		m_SelectSongBtn.setBackgroundDrawable(sld);
		// Hidden here; onCreate shows it after the first load has started.
		m_SelectSongBtn.setVisibility(View.GONE);
		
		setBottomViewVisible(false);
		
		// The top bar's right button becomes the rules entry, and setViewListeners gives it its
		// click handler.
		m_topView.getRightButton().setText("规则");
	}

	private void setViewListeners() {
		m_tableView.setDataSource(m_TableViewDataSource);
		m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
		m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
		m_tableView.setOnDragViewBottomActionListener(m_TableViewBottomUpdateActionListener);
		m_tableView.setOnDragViewTopActionListener(m_TableViewTopUpdateActionListener);
		m_tableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);
		
		// Both drag ends are enabled: the top one refreshes, the bottom one loads more.
		m_tableView.setDragViewBottomEnable(true);
		m_tableView.setDragViewTopEnable(true);
		
		m_SelectSongBtn.setOnClickListener(m_OnClickSelectSongBtnListener);
		
		m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opening the rules from here lets the rules page show its select button.
				JumpToRulePage(true);
			}
		});
	}

	/**
	 * While the notice is visible, the table takes no user input, so taps and drags cannot reach
	 * it underneath.
	 */
	private void showNoticeView(boolean visible) {
		if (visible) {
			m_NoticeLayout.setVisibility(View.VISIBLE);

			// 设置Table View无效
			m_tableView.setAllowUserInteraction(false);
		} else {
			m_NoticeLayout.setVisibility(View.GONE);

			// 设置Table View有效
			m_tableView.setAllowUserInteraction(true);
		}
	}

	private void resetNoticeView(String text, boolean bRefreshEnable) {
		m_noticeTxtView.setText(text);
		if (bRefreshEnable) {
			m_noticeBtnView.setVisibility(View.VISIBLE);
		} else {
			m_noticeBtnView.setVisibility(View.GONE);
		}
	}

	private void initNoticeView() {

		// 初始化
		m_NoticeLayout = (RelativeLayout)EvResourceManager.inflate(R.layout.page_notice_layout);
		// 初始化提示文字
		m_noticeTxtView = (TextView)m_NoticeLayout.findViewById(R.id.notice_label);
		m_noticeTxtView.setGravity(Gravity.CENTER_HORIZONTAL);
		m_noticeTxtView.setTextSize(16.0f);
		m_noticeTxtView.setTextColor(Color.BLACK);

		// 初始化刷新按钮
		m_noticeBtnView = (ImageView)m_NoticeLayout.findViewById(R.id.notice_image);
		// Tapping the refresh icon forces a load with the wait dialog shown.
		m_noticeBtnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_ShowWaitDialogEnable = true;
				getTalentList();
			}
		});
		// The notice layer is made clickable so that it consumes taps.
		m_NoticeLayout.setClickable(true);
	}

	private void showHintView(String strText) {
		// The dialog is shown only while the page is resumed; otherwise only the load itself
		// starts.
		if (isResume()) {
			// 设置为不显示空View
			m_tableView.setEmptyView(null);

			// 显示对话框
			showProcessingHintView(strText);
		}
	}

	private void hideHintView() {
		// If a notice is pending, it is shown now, then the dialog is hidden.
		if (mNeedToShowNoticeView == true) {
			mNeedToShowNoticeView = false;
			showNoticeView(true);
		}

		// 隐藏对话框
		hideProcessingHintView();
	}

	private void setPageEnable(boolean value) {
		m_tableView.setAllowUserInteraction(value);
	}
	
	/**
	 * True only when the page has a non-empty company code, a room is bound, and the bound room's
	 * company code is equal to it.
	 */
	private boolean isRoomBinded() {

		boolean bRet = false;
		String companyCode = (m_param != null) ? (m_param.companyCode) : null;
		if (companyCode != null && companyCode.length() != 0
				&& EvAppState.getInstance().getStbState().isBindRoom()) {

			String bindedCompanyCode = EvAppState.getInstance().getStbState().getCompanyCode();
			if (companyCode.equals(bindedCompanyCode) == true) {
				bRet = true;
			}
		}

		return bRet;
	}

	/***********************************获取达人榜列表数据************************************/
	private static final int REQUEST_MAX_NUM = 50;
	/**
	 * With this equal to REQUEST_MAX_NUM, a non-empty list always needs the two-part load.
	 */
	private static final int REQUEST_NUM = 50;	// 一次请求的个数
	/**
	 * Value of arg1 on messages to mHandler that ask for the second part of a two-part load.
	 */
	private static final int EVENT_REQUEST_DATA = 1200;
	
	private int getRealStartPos() {
		// The second part starts at 50, right after the first batch.
		return (m_bNeedToLoadTwice) ? REQUEST_MAX_NUM : 0;
	}
	
	/**
	 * A refresh asks for 50 rows. A load into an empty list asks for 50. Any non-empty list sets
	 * m_bNeedToLoadTwice and asks for 50, and the second part then asks for dataCount rows; with
	 * 100 rows held, the requests are 0–49, then 50–149.
	 */
	private int getRealRequestNum() {
		int requestNum = REQUEST_MAX_NUM;
		if (!mGetNewestDataEnable) {
			int dataCount = getDataCount();
			if (m_bNeedToLoadTwice) {
				requestNum = dataCount + REQUEST_NUM - REQUEST_MAX_NUM;
			} else if (dataCount != 0) {
				if (dataCount + REQUEST_NUM <= REQUEST_MAX_NUM) {
					requestNum = dataCount + REQUEST_NUM;
				} else {
					// 超过单次请求上限，分两次请求
					m_bNeedToLoadTwice = true;
				}
			}
		}
		
		return requestNum;
	}
	
	private void getTalentList() {
		TalentOperation.TalentOperationParam param = new TalentOperation.TalentOperationParam();
		param.companyId = (m_param != null) ? m_param.companyId : null;
		param.companyCode = (m_param != null) ? m_param.companyCode : null;
		// The start position is read before getRealRequestNum can set the two-part flag, so the
		// first part still starts at 0.
		param.startPos = getRealStartPos();
		param.requestNum = getRealRequestNum();
		
		EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
		observer.onFinishListener = mGetTalentListFinishListener;
		// The page is set as owner so cancelAllOperation can stop this request with stop(this).
		observer.owner = this;
		
		TalentOperation.getInstance().start(param, observer);

		// 是否显示对话框
		mNeedToShowNoticeView = false;
		// The dialog is shown only once per request chain: the flag is cleared here, so the second
		// part of a two-part load does not show it again.
		if (m_ShowWaitDialogEnable) {
			showNoticeView(false);
			m_ShowWaitDialogEnable = false;

			showHintView("加载中...");
			m_loading = true;
			setPageEnable(false);
		}
	}
	
	/**
	 * Returns the URL head followed by "?fileid=" and the row's bavatarid, or null when no head is
	 * stored, the row is invalid or the id is empty.
	 */
	private String getIconUrl(int index) {
		String url = null;
		if (m_picUrlHead != null) {
			Map<String, String> map = getData(index);
			if (null != map) {
				String iconFileId = map.get("bavatarid");
				if (iconFileId != null && iconFileId.length() != 0) {
					url = new StringBuilder(m_picUrlHead).append("?fileid=").append(iconFileId).toString();
				}
			}
		}
		return url;
	}

	/**
	 * Same pattern as getIconUrl, using the song URL head, "?id=" and the row's soundrecordid.
	 */
	private String getSongReplayUrl(int index) {
		String url = null;
		if (m_songUrlHead != null) {
			Map<String, String> map = getData(index);
			if (null != map) {
				String recordId = map.get("soundrecordid");
				if (recordId != null && recordId.length() != 0) {
					url = new StringBuilder(m_songUrlHead).append("?id=").append(recordId).toString();
				}
			}
		}
		return url;
	}
	
	// 获取用户名字
	private String getUserName(int index) {
		String name = null;
		Map<String, String> map = getData(index);
		if (map != null) {
			name = map.get("customername");
		}
		return name;
	}
	
	// 获取歌曲名字
	private String getSongName(int index) {
		String name = null;
		Map<String, String> map = getData(index);
		if (map != null) {
			name = map.get("songname");
		}
		return name;
	}
	
	// 获取歌曲演唱分数
	private String getSongScore(int index) {
		String name = null;
		Map<String, String> map = getData(index);
		if (map != null) {
			name = map.get("grade");
		}
		return name;
	}
	
	// 获取数据
	private Map<String, String> getData(int index) {
		Map<String, String> map = null;
		// Indexes outside the list are logged and return null, so every getter built on this
		// returns null for them.
		if (index >= 0 && index < m_Datas.size()) {
			map = m_Datas.get(index);
		} else {
			EvLog.w(TAG, "index invalid !!!");
		}
		return map;
	}
	
	private int getDataCount() {
		return m_Datas.size();
	}
	
	// 获取接口数据处理相关
	private void cancelAllOperation() {
		// Stops every TalentOperation request whose observer owner is this page.
		TalentOperation.getInstance().stop(this);
	}
	
	/*****************************************选歌按钮监听，跳转选歌页面************************************************/
	// 选歌按钮监听
	private final View.OnClickListener m_OnClickSelectSongBtnListener = new View.OnClickListener() {
		// Logs every row first, then does nothing more while a load that showed the wait dialog is
		// still running.
		public void onClick(View v) {
			for (int i = 0; i < m_Datas.size(); i++) {
				Map<String, String> data = m_Datas.get(i);
				EvLog.i(TAG,  i +"," +data.get("customername")
								+"," +data.get("songid"));
			}
			
			if (m_loading == false) {
				// Users outside a bound room of this company are sent to the rules page without
				// its select button.
				if (!isRoomBinded()) {
					EvToast.show(m_context, "此活动仅限包厢内参与，请先绑定包厢");
					JumpToRulePage(false);
					return;
				}
				
				if (!EvAppState.getInstance().isLogin()) {
					// 如果没有登陆，则跳转到登陆界面
					EvToast.show(m_context, "请先登录K米帐户！");
					
					UserLoginPage.UserLoginPageParam pageParam = new UserLoginPage.UserLoginPageParam(getTabIndex());
					pageParam.onLoginResultListener = null;
					pageParam.onLoginResultParam = null;
					getOwnerController().requestCreate(UserLoginPage.class, pageParam);
					return;
				}

				// All checks passed, so song selection opens with this page's company name.
				SongListPage.EvRequestPageParam param = SongListPage.EvRequestPageParam.requestSongPageWithType(
						getTabIndex(),
						null,
						"选歌参赛",
						true, 
						false,
						true);
				param.typeCode = "21";
				param.companyName = m_param.companyName;
				param.dabangEnable = true;
				getOwnerController().requestCreate(SongListPage.class, param);
			}
		}
	};
	
	private void JumpToRulePage(boolean showSelectedBtnEnable) {
		RuleDetailPage.RulePageParam param = new RuleDetailPage.RulePageParam(getTabIndex());
		param.companyId = m_param.companyId;
		param.companyCode = m_param.companyCode;
		param.title = "达人榜规则";
		param.ruleType = 1;
		// The rules page shows the select button only when asked: true from the top bar, false
		// after a room-binding failure.
		param.showSelectedBtnEnable = showSelectedBtnEnable;
		
		getOwnerController().requestCreate(RuleDetailPage.class, param);
	}
	
	/***************************************页面传递参数**********************************************/
	public static class TalentListParam extends AppPage.AppPageParam {
		/**
		 * Not read in this class; onCreate only keeps the object.
		 */
		public String title = "达人榜";
		public String companyId = null;
		public String companyCode = null;
		public String companyName = null;
		public String adPicUrl = null;

		public TalentListParam(int tabIdx) {
			super(tabIdx);
		}
	};
	
	/****************************************Handler&Runnable************************************************/
	private final Handler.Callback mCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Only EVENT_REQUEST_DATA messages trigger a load; others are ignored.
			if (message.arg1 == EVENT_REQUEST_DATA) {
				getTalentList();
			}
			
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	};
}
