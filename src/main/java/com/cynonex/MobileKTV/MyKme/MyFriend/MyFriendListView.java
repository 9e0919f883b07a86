/*
 * Builds and runs a friend-list screen: a FrameLayout holding an edge-updating table, with a
 * notice overlay on top and a header row that carries a new-friend count badge. MyFriendListModel
 * fetches pages into MyFriendListData and reports back through mUpdateFinishListener. When extData
 * is null it reloads the table and sets the notice and footer state; otherwise it updates the
 * badge. Each cell starts its own user-info operation and fills in avatar, nickname and gender
 * when it succeeds. Avatars go through mImageCacheManager and EvImageLoader, and mLoadViews maps
 * each URL to the views waiting for it. The owner must set the jump listener, call update() to
 * load, and call pause() or finish() to release images.
 */
package com.cynonex.MobileKTV.MyKme.MyFriend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.IndexPath;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelResultType;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelUpdateType;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.Operation.UserInfoOperation.NewAddFriendCountOperation;
import com.cynonex.common.Operation.UserInfoOperation.UserExInfo;
import com.cynonex.common.Operation.UserInfoOperation.UserIdOperation;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoData;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation.UserInfoUpdateOperationParam;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation.UserInfoUpdateOperationResult;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View side of the friend list; it holds the model and data passed to the constructor and only
 * reads from the data, while loading is asked of the model.
 */
public class MyFriendListView{
	// 日志TAG
	private static final String TAG = "MyFriendListView";
	// 列表项头像缺省图片
	private final static int DEFAULT_ICON_ID = R.drawable.default_portrait_circle_140;
	//内容视图
	private View mContentView = null;
	//列表视图
	private AppEdgeUpdateTableView mTableView = null;
	//提示视图布局
	private LinearLayout mNoticeLayout = null;
	//提示文本
	private TextView mNoticeTxtView = null;
	//提示图标（刷新）
	private ImageView mNoticeBtnView = null;
	//提示图标（ProgressBar）
	private ProgressBar mNoticeProgressBar = null;
	// MyFriendListData的实例
	private MyFriendListData mData = null;
	// MyFriendListModel的实例
	private MyFriendListModel mModel = null;
	// 上下文引用
	private WeakReference<Context> mContextReference = null;
	// 默认图像的尺寸
	private int mDefaultIconSize = 0;
	//图片缓存管理器
	private ImageCacheManager mImageCacheManager = null;
	//按url记录等待显示图片的视图
	private Map<String, List<View>> mLoadViews = null;
	// 列表头视图
	private LinearLayout mHeadView = null;
	// 列表头视图头像的布局
	private ImageView mHeadIcon = null;
	// 列表头视图封面的布局
	private ImageView mHeadImage = null;
	// 列表头视图要显示的消息总数
	private TextView mCountTextView = null;
	// 跳页的事件监听器
	private CustomListeners.IJumpToPageListener mJumpToPageListener = null;
	//EvTableViewDataSource
	private EvTableViewDataSource mTableViewDataSource = new EvTableViewDataSource() {
		
		// The same header view is returned for every section; since numberOfSection reports 1, it
		// appears once at the top of the list.
		@Override
		public View headerViewForSection(EvTableView tableView, int nSection) {
			return mHeadView;
		}
		
		@Override
		public View footerViewForSection(EvTableView tableView, int nSection) {
			return null;
		}
		
		@Override
		public int numberOfSection(EvTableView tableView) {
			return 1;
		}
		
		// The row count follows mData.size(), so after the data changes, reloadData is what makes
		// the table ask again and show the new rows.
		@Override
		public int numberOfRow(EvTableView tableView, int nSection) {
			return mData.size();
		}
		
		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int nSection,
				int nRow) {
			// Cells are recycled under this view's hashCode, the same identifier passed to the
			// cell constructor below, so dequeue only returns cells this data source built.
			NewTableViewCell cell = (NewTableViewCell) tableView.dequeueReusableCellWithIdentifier(MyFriendListView.this.hashCode());
			if (null == cell) {
				// This one-time setup runs only for a new cell; a recycled cell keeps these
				// settings and only goes through updateData below.
				cell = new NewTableViewCell(mContextReference.get(),MyFriendListView.this.hashCode());
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setIconViewReserveSpace(true);
				cell.setHighlightable(true);
				cell.setIconMaskWithRoundedRect(false);
				EvMargin cellMargin = new EvMargin();
				cellMargin = cell.getContentMargin();
				// Widens the left content margin by 4 dp; at density 2.0, (int)(4 * 2.0) adds 8
				// pixels to the existing margin.
				cellMargin.left += (int) (4 * EvUIKit.getScreenDensity());
				cell.setContentMargin(cellMargin);

				FrameLayout.LayoutParams labelLayout = (FrameLayout.LayoutParams) cell.getCenterMainLabel().getLayoutParams();
				// The label's existing LayoutParams object is changed in place to a left margin of
				// 8 dp, with no new params set.
				labelLayout.leftMargin = (int) (8 * EvUIKit.getScreenDensity());

				cell.setIconSize(mDefaultIconSize);
				// Icon and accessory are made non-clickable so they don't take taps that should
				// select the row.
				cell.getIconView().setClickable(false);
				cell.getAccessoryView().setClickable(false);
				cell.getAccessoryView().setIcon(mContextReference.get().getResources().getDrawable(R.drawable.arrow_right_darkgray));
				cell.getAccessoryView().setVisibility(View.VISIBLE);
				cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
				// The accessory ends up hidden; setValues hides it again on every fill.
				cell.getAccessoryView().setVisibility(View.GONE);
			}
			UserExInfo myKmeFriendItemDataEx = mData.mDatas.get(nRow);
			// updateData only resets the avatar and starts an async user-info request; the
			// nickname and real avatar appear later, when that request reports success.
			cell.updateData(myKmeFriendItemDataEx, nRow);
			return cell;
		}
	};
	//EvTableViewSelectCellListener
	private OnSelectCellListener mTableViewSelectCellListener = new OnSelectCellListener() {
		@Override
		public void onSelectCell(EvTableView tableView, int nSection, int nRow, EvTableViewCellStatus cellStatus) {
			// Out-of-range rows are ignored, for example a tap that lands after mData was cleared
			// and before the table reloaded.
			if (nRow >= 0 && nRow < mData.size()) {
				UserExInfo myKmeFriendItemDataEx;
				myKmeFriendItemDataEx = mData.mDatas.get(nRow);
				// 点击列表跳转到会员详情页面
				String member = myKmeFriendItemDataEx.userId;
				EvLog.w(TAG, "member:" + member);
				if (!EvStringUtil.isEmpty(member)) {
					KmeHomePage.KmeHomePageParams param = new KmeHomePage.KmeHomePageParams(0);
					param.customerid = member;

					// 会员详情页面内容改变此处列表刷新设置
					param.onFinishListener = onFinishMemberPageListener;
					// mJumpToPageListener is used without a null check, so setJumpToPageListener
					// must have been called before any row can be tapped.
					mJumpToPageListener.onJump(KmeHomePage.class, param);
					StatisticLog.onMyFriendPageClickEvent(mContextReference.get(), StatisticLog.MYFRIEND_PAGE_MY_FRIEND);
				} else {
					// A friend with an empty userId gets a toast instead of a page jump.
					EvToast.show(mContextReference.get(), "会员编号不能为空");
				}
			}
		}
	};
	//EvTableViewDeSelectListener
	private OnDeselectCellListener mTableViewDeSelectCellListener = new OnDeselectCellListener() {
		@Override
		public void onDeselectCell(EvTableView tableView, int nSection, int nRow, EvTableViewCellStatus cellStatus) {
			
		}
	};
	//AutoUpdateTableViewList的事件监听器（footer更新）
	private EvAutoUpdateTableViewBase.OnLoadListener mTableViewFooterConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableView) {
			// A footer load asks the model for the next page; the outcome comes back through
			// mUpdateFinishListener with null extData, which then sets the footer state.
			mModel.update(ModelUpdateType.Update_NextPage, false);
		}
	};
	// Model获取数据完成后的事件监听器
	private CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {			
		@Override
		public void onFinish(ModelResultType eResultType, Object extData) {
			// Success results with null extData are handled as list-page results; any non-null
			// extData is handled as a new-friend count result.
			if (eResultType == ModelResultType.Result_Success) {
				if (extData == null) {
					Resources res = mContextReference.get().getResources();
					// The notice is reset to the empty-result text with its button hidden, before
					// the code below decides whether the notice shows at all.
					resetNoticeView(res.getString(R.string.em_result_none), false);
					mTableView.reloadData();
					// With no friends the notice stays up with the empty image; resetNoticeView
					// above hid the button, so it is made visible again here, but not clickable,
					// so it can't trigger a reload.
					if (mData.size() == 0) {
						showNoticeView(true, false);
						mNoticeBtnView.setVisibility(View.VISIBLE);
						mNoticeBtnView.setImageResource(R.drawable.notice_image_empty);
						mNoticeTxtView.setText("快点右上角，寻找志同道合的“k友”");
						mNoticeBtnView.setClickable(false);
					} else {
						showNoticeView(false, false);
					}
					if (mData.isFinished()) {
						// 如果数据集全部下载完成，则禁用footerUpdateEnabled（此后不再显示及加载更多数据）
						mTableView.setFooterLoadEnabled(false);
						mTableView.footerNotifyLoadNoMoreData();
					}else{
						mTableView.footerNotifyLoadFinish();
					}
				} else {
					String strCount = mData.getNewAddFriendCount();
				
					// The count is compared as a string: "0" hides the badge and clears the synced
					// number, while for example "3" shows "3" on the badge and stores "3" through
					// AppSyncUtil.
					if("0".equals(strCount)){
						mCountTextView.setVisibility(View.GONE);
						AppSyncUtil.setMyFriendNum(mContextReference.get(),null);
					} else {
						mCountTextView.setVisibility(View.VISIBLE);
						mCountTextView.setText(strCount);
						AppSyncUtil.setMyFriendNum(mContextReference.get(),strCount);
					}
				}
			} else {
				if (extData == null) {
					// A failure with no rows shows the full notice with a clickable refresh image;
					// with rows already shown, only the footer reports failure, so the loaded rows
					// stay visible.
					if (mData.size() <= 0) {
						showNoticeView(true, false);
						mNoticeBtnView.setImageResource(R.drawable.refresh_list);
						mNoticeBtnView.setClickable(true);
						Resources res = mContextReference.get().getResources();
						resetNoticeView(res.getString(R.string.em_load_failed), true);
					} else {
						mTableView.footerNotifyLoadFailed();
					}
				} else {
					// A failed count request hides the badge and resets its text to "0".
					mCountTextView.setVisibility(View.GONE);
					mCountTextView.setText("0");
				}
			}
		}
	};
	//IOnEventListener
	private IOnEventListener onFinishMemberPageListener = new IOnEventListener()
	{

		// 关闭会员详情页面后需要刷新处理
		@Override
		public void onEvent(Object arg)
		{
			// Only MemberPageModifyResultData is acted on; a null or any other argument leaves the
			// list as it is.
			if (arg != null && arg instanceof MyKmeUtil.MemberPageModifyResultData)
			{
				MyKmeUtil.MemberPageModifyResultData extraData = (MyKmeUtil.MemberPageModifyResultData) arg;
				//会员详情页面关注状态发生修改，列表刷新并清空缓存数据
				if (extraData.isFriendTypeChanged)
				{
					EvLog.i(TAG, "MyFriendListView>friendChange!");
					// Resets to a first-load state: footer re-enabled, data emptied and the table
					// reloaded empty, and both operation caches cleared so the next fetch gets
					// fresh data. No new request is started here.
					mModel.setFirstLoad();
					//重新启用footer加载
					mTableView.setFooterLoadEnabled(true);
					mData.clear();
					mTableView.reloadData();
					UserIdOperation.getInstance().clearCache();
					NewAddFriendCountOperation.getInstance().clearCache();
				}
				else
				{
					EvLog.i(TAG, "MyFriendListView>not friendChange!");
					// Without a friend change, only the badge is refreshed, from the stored event
					// data; a null myfriend value hides it.
					AppSyncUtil.EvNewEventData eventData = AppSyncUtil.getNewEventData(mContextReference.get());
					if (eventData.myfriend == null ) {
						mCountTextView.setVisibility(View.GONE);
					} else {
						mCountTextView.setVisibility(View.VISIBLE);
						mCountTextView.setText(eventData.myfriend);
					}
				}
			}
		}
	};

	/**
	 * 函数名：MyFriendListView 功能：构造函数
	 * 
	 * @param: context View所在的Page
	 * @param: myKmeFriendListModel 其数据对应的MVC中的Model对象
	 * @param: myKmeFriendListData 其数据对应的MVC中的Data对象
	 * @return: 无
	 */
	public MyFriendListView(Context context,
			MyFriendListModel myKmeFriendListModel,
			MyFriendListData myKmeFriendListData) {
		mModel = myKmeFriendListModel;
		if (mModel != null) {
			// A null model skips listener registration, so no results would reach this view.
			mModel.setFinishListener(mUpdateFinishListener);
		}
		mData = myKmeFriendListData;
		mContextReference = new WeakReference<Context>(context);
		// The icon size is 54 dp; at density 3.0 that is (int)(54 * 3.0) = 162 pixels. It is also
		// used as the notice overlay's top margin.
		mDefaultIconSize = (int) (54 * EvUIKit.getScreenDensity());
		// initView must run before setViewListener, because the listeners are attached to
		// mTableView, which initView creates.
		initView(context);
		setViewListener();
		mLoadViews = new HashMap<String, List<View>>();
		mImageCacheManager = new ImageCacheManager();
	}

	/**
	 * 函数名：getContentView 功能：获取View的外观视图（即内容视图）
	 * 
	 * @param: 无
	 * @return: 外观视图
	 */
	public View getContentView() {
		return mContentView;
	}
	
	/**
	 * Tears down image state: drops pending URL-to-view entries, recycles cached bitmaps, clears
	 * both header images, then clears the icons of visible cells. Any exception from that last
	 * step is swallowed.
	 */
	public void finish()
	{
		if (mLoadViews != null) {
			mLoadViews.clear();
		}
		if (mImageCacheManager != null)
		{
			mImageCacheManager.recycledBitmaps();
		}
		if (mHeadIcon != null) {
			mHeadIcon.setImageResource(0);
			mHeadIcon.setBackgroundResource(0);
		}
		if (mHeadImage != null) {
			mHeadImage.setImageResource(0);
			mHeadImage.setBackgroundResource(0);
		}
		try {
			//清除列表头像图片
			checkAndReleasePicWhenPause(true);
		} catch (Exception e) {
		}
	}

	/**
	 * 函数名：update 功能：更新视图
	 * 
	 * @param: 无
	 * @return: 无
	 */
	public void update() {
		// On first load the notice shows "loading" with a progress bar and the first page is
		// requested. Later calls only redraw from the data already held.
		if (mModel.isFirstLoad()) {
			showNoticeView(true, "正在加载...", false, true);
			mModel.update(ModelUpdateType.Update_FirstRequest, false);
		} else {
			refresh();
		}
	}

	/**
	 * 函数名：refresh 功能：刷新视图
	 * 
	 * @param: 无
	 * @return: 无
	 */
	public void refresh() {
		// Re-renders from the current data without starting any request.
		mTableView.reloadData();
	}

	/**
	 * Keeps the avatars of visible rows and recycles other cached bitmaps.
	 */
	public void pause() {
		//释放不显示的图片
		checkAndReleasePicWhenPause(false);
	}

	/**
	 * 函数名：checkAndReleasePicWhenPause 功能：释放不显示的图片
	 * 
	 * @param: isPicRecycle true时清除可见项的头像图片，否则回收可见项以外的缓存图片
	 * @return: 无
	 */
	private void checkAndReleasePicWhenPause(boolean isPicRecycle) {
		// With no visible items there is nothing to keep or clear, so the method returns before
		// touching the cache.
		List<IndexPath> visibleitems = mTableView.getVisibleItem();
		if (visibleitems == null || visibleitems.size() == 0) {
			return;
		}
		IndexPath item = null;
		int section = 0;
		int row = 0;
		EvTableViewCell cell = null;
		List<String> mRectifyUrlList = new ArrayList<String>();
		for (int i = 0; i < visibleitems.size(); i++) {
			item = visibleitems.get(i);
			section = item.section;
			row = item.row;
			cell = mTableView.getCell(section, row);
			if (cell == null) {
				EvLog.w("cell null:section=" + section + ",row=" + row);
			} else {
				if (cell.getCustomIconView() == null) {
					return;
				}
				// In recycle mode each visible cell's icon is cleared and no URL is collected.
				if (isPicRecycle == true) {
					((EvImageView) cell.getCustomIconView()).setImageResource(0);
					continue;
				}
				Object cellIndex = null;
				cellIndex = cell.getCustomIconView().getTag();
				// Only non-empty string tags count; setUrlImage puts the avatar URL in the tag.
				// Duplicates are skipped, so tags A, B, A give the keep-list [A, B].
				if (cellIndex!= null && cellIndex instanceof String
					&& !EvStringUtil.isEmpty((String) cellIndex)) {
					String urlString = (String) cellIndex;
					if (!mRectifyUrlList.contains(urlString)) {
						mRectifyUrlList.add(urlString);
					}
				}
			}
		}
		// The cache is recycled only in keep mode and only with at least one URL to keep; an empty
		// list leaves the cache untouched.
		if (!isPicRecycle && mRectifyUrlList.size() > 0)
		{
			mImageCacheManager.recycleBitmapsWithExceptlist(mRectifyUrlList);
		}
	}

	/**
	 * 函数名：initView 功能：初始化
	 * 
	 * @param: context 其所在的Page
	 * @return: 无
	 */
	private void initView(Context context) {
		// The table is added first and the notice layout after, so the notice draws above the
		// table within the same frame.
		FrameLayout layout = new FrameLayout(context);
		layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		mContentView = layout;
		// 初始化列表头视图
		mHeadView = (LinearLayout) View.inflate(mContextReference.get(),R.layout.friend_list_header_layout, null);
		RelativeLayout newfriendLayout = (RelativeLayout) mHeadView.findViewById(R.id.friend_notice_layout);
		// A header tap opens the new-friend page for the model's customer id, with the same return
		// listener as the member page, and clears the synced friend count right away.
		newfriendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewFriendListPage.NewFriendListPageParam param = new NewFriendListPage.NewFriendListPageParam(0);
				param.memberId = mModel.mCustomId;
				param.onFinishListener = onFinishMemberPageListener;
				mJumpToPageListener.onJump(NewFriendListPage.class, param);
				AppSyncUtil.setMyFriendNum(mContextReference.get(),null);
				StatisticLog.onMyFriendPageClickEvent(mContextReference.get(), StatisticLog.MYFRIEND_PAGE_NEW_FRIEND);
			}
		});
		mCountTextView = (TextView) mHeadView
				.findViewById(R.id.friend_notice_num);
		// The badge starts hidden with "0" until a count result arrives.
		mCountTextView.setVisibility(View.GONE);
		mCountTextView.setText("0");
		mHeadIcon = (ImageView) mHeadView.findViewById(R.id.friend_notice_icon);
		mHeadImage = (ImageView) mHeadView.findViewById(R.id.friend_notice_image);
		mTableView = new AppEdgeUpdateTableView(context, EvTableViewType.Plain);
		// Only footer (load more) loading is enabled; pull-to-refresh at the header is off.
		mTableView.setFooterLoadEnabled(true);
		mTableView.setHeaderLoadEnabled(false);
		FrameLayout.LayoutParams tableLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(mTableView, tableLayoutParams);
		// initNoticeView must come before the addView and showNoticeView calls below, which use
		// mNoticeLayout and its child views.
		initNoticeView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		//设置列表提示布局的顶部间距，避免遮挡header布局
		params.topMargin = mDefaultIconSize;
		layout.addView(mNoticeLayout, params);
		// The notice starts hidden; update() shows it when the first load begins.
		showNoticeView(false, false);
	}

	/**
	 * 函数名：setViewListener 功能：设置视图的事件监听
	 * 
	 * @param: 无
	 * @return: 无
	 */
	private void setViewListener() {
		// 设置数据源
		mTableView.setDataSource(mTableViewDataSource);
		// 注册列表选择事件监听器
		mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
		// 设置去选择事件监听器
		mTableView.setOnDeselectCellListener(mTableViewDeSelectCellListener);
		// 设置自动更新监听器
		mTableView.setFooterOnLoadListener(mTableViewFooterConfirmUpdateListener);
	}

	/**
	 * 函数名：showNoticeView 功能：显示提示视图
	 * 
	 * @param: bShow 是否显示 （true显示，否则不显示）
	 * @param: strNotice 提示信息
	 * @param: bRefreshEnable 是否显示刷新按钮
	 * @param: bShowProgressBar 是否显示进度条
	 * @return: 无
	 */
	private void showNoticeView(boolean bShow, String strNotice,
			boolean bRefreshEnable, boolean bShowProgressBar) {
		// When hiding, strNotice and bRefreshEnable are ignored and the text and button keep their
		// last state.
		if (bShow) {
			resetNoticeView(strNotice, bRefreshEnable);
			showNoticeView(true, bShowProgressBar);
		} else {
			showNoticeView(false, false);
		}
	}

	/**
	 * 函数名：showNoticeView 功能：显示提示视图
	 * 
	 * @param: bShow 是否显示 （true显示，否则不显示）
	 * @param: bShowProgressBar 是否显示进度条
	 * @return: 无
	 */
	private void showNoticeView(boolean bShow, boolean bShowProgressBar) {
		// The progress bar is shown only together with the layout; hiding the layout hides the bar
		// too, so a later show without a bar starts with it hidden.
		if (bShow) {
			if (bShowProgressBar) {
				mNoticeProgressBar.setVisibility(View.VISIBLE);
			} else {
				mNoticeProgressBar.setVisibility(View.GONE);
			}
			mNoticeLayout.setVisibility(View.VISIBLE);
		} else {
			mNoticeLayout.setVisibility(View.GONE);
			mNoticeProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 函数名：resetNoticeView 功能：重置提示视图
	 * 
	 * @param: strText 提示信息
	 * @param: bRefreshEnable 是否显示刷新按钮
	 * @return: 无
	 */
	private void resetNoticeView(String strText, boolean bRefreshEnable) {
		// Rebuilds the notice views when the layout is null, so the text and button fields below
		// are set before use.
		if (mNoticeLayout == null) {
			initNoticeView();
		}
		mNoticeTxtView.setText(strText);
		if (bRefreshEnable) {
			mNoticeBtnView.setVisibility(View.VISIBLE);
		} else {
			mNoticeBtnView.setVisibility(View.GONE);
		}
	}

	/**
	 * 函数名：initNoticeView 功能：初始化提示视图
	 * 
	 * @param: 无
	 * @return: 无
	 */
	private void initNoticeView() {
		mNoticeLayout = (LinearLayout) View.inflate(mContextReference.get(),
				R.layout.page_noticeview_layout, null);
		mNoticeTxtView = (TextView) mNoticeLayout
				.findViewById(R.id.notice_label);
		mNoticeBtnView = (ImageView) mNoticeLayout
				.findViewById(R.id.notice_image);
		mNoticeProgressBar = (ProgressBar) mNoticeLayout
				.findViewById(R.id.notice_progressBar);
		// The empty click listener makes the overlay clickable, so taps on it are taken by the
		// overlay and don't reach the table beneath.
		mNoticeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The refresh button runs the same reset as a friend change and then calls update().
		// Because setFirstLoad was just called, update() shows the loading notice and requests the
		// first page.
		mNoticeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mModel.setFirstLoad();
				//重新启用footer加载
				mTableView.setFooterLoadEnabled(true);
				mData.clear();
				mTableView.reloadData();
				UserIdOperation.getInstance().clearCache();
				NewAddFriendCountOperation.getInstance().clearCache();
				update();
			}
		});
		// The button stays hidden until a result asks resetNoticeView or the failure branch to
		// show it.
		mNoticeBtnView.setVisibility(View.GONE);
	}


	/**
	 * 好友列表的cell，显示头像、昵称和性别
	 */
	private class NewTableViewCell extends EvTableViewCell {
		// 本身对象
		private NewTableViewCell cell = null;
		// cell所在的行
		private int row = 0;
		/**
		 * Id of this cell's current user-info operation, -1 before any has started. It is kept so
		 * that reuse can detach the observer.
		 */
		private long operationId = -1;
		// 构造函数
		public NewTableViewCell(Context context, int staticCellHashCode) {
			super(context, staticCellHashCode);
		}

		@Override
		protected void onPrepareForReuse() {
			// A blank UserInfoData clears the previous friend's avatar and nickname. Removing the
			// observer stops a late result for that friend from filling this cell after it is
			// reused.
			UserInfoData userInfoData = new UserInfoData();
			setValues(userInfoData);
			UserInfoUpdateOperation.instance().removeObserver(operationId);
			super.onPrepareForReuse();
		}

		/**
		 * 函数名：updateData 功能：填充cell的数据
		 * 
		 * @param: userExInfo 好友信息
		 * @param: row cell在列表中的行号
		 * @return: 无
		 */
		public void updateData(UserExInfo userExInfo, int row) {
			// The cell and row are stored for setValues and for the async finish listener, which
			// only has these fields to work with.
			this.cell = this;
			this.row = row;
			View v = cell.getCustomIconView();
			cell.getIconView().setVisibility(View.GONE);
			// The custom EvImageView is created once per cell and reused after that; the default
			// portrait shows until a real avatar arrives.
			if (v == null || !(v instanceof EvImageView)) {
				v = new EvImageView(mContextReference.get());
				cell.setCustomIconView(v);
			}
			((EvImageView) v).setImageResource(DEFAULT_ICON_ID);
			// A URL left from the previous bind is cancelled and unregistered, and the tag is
			// cleared so setUrlImage won't treat it as the current image.
			if (v.getTag() != null && v.getTag() instanceof String) {
				String imageUrl = (String) v.getTag();
				EvImageLoader.getInstance().CancelImageLoad(imageUrl);
				removeLoadViewMap(imageUrl, v);
				v.setTag(null);
			}
			UserInfoUpdateOperationParam param = new UserInfoUpdateOperationParam();
			param.userId = userExInfo.userId;
			EvOperationObserver observer = UserInfoUpdateOperation.instance()
					.createObserver();
			observer.setOwner(TAG);
			observer.onFinishListener = mUserInfoFinishListener;
			// Each bind starts a new request; its result arrives in mUserInfoFinishListener, and
			// operationId is kept for removeObserver in onPrepareForReuse.
			operationId = UserInfoUpdateOperation.instance().start(param,
					observer);
		}

		private EvOperationEventListener mUserInfoFinishListener = new EvOperation.EvOperationEventListener() {
			@Override
			public void onEvent(EvOperation.EvOperationData operationData) {
				EvLog.w(TAG, "onEvent:"+ (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success));
				// Only a successful result fills the cell; on failure the default avatar and blank
				// label set on reuse stay.
				if (operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
					UserInfoUpdateOperationResult result = (UserInfoUpdateOperationResult) operationData.result;
					UserInfoData userInfoData = result.resultData;
					setValues(userInfoData);
				}
			}
		};

		/**
		 * Fills the avatar (loaded only when lavatarid is non-null) and the nickname label, which
		 * is inflated once and reused. A gender icon is drawn to the right of the nickname.
		 */
		private void setValues(UserInfoData userInfoData) {
			View v = cell.getCustomIconView();
			cell.getIconView().setVisibility(View.GONE);
			if (v == null || !(v instanceof EvImageView)) {
				v = new EvImageView(mContextReference.get());
				cell.setCustomIconView(v);
			}
			((EvImageView) v).setImageResource(DEFAULT_ICON_ID);
			String lavatarid = userInfoData.lavatarid;
			if (lavatarid != null) {
				setUrlImage(lavatarid, row, cell.getCustomIconView());
			}

			View label = cell.getCustomCenterMainLabel();
			if (label == null || !(label instanceof LinearLayout)) {
				LayoutInflater lay = LayoutInflater.from(mContextReference
						.get());
				label = lay.inflate(R.layout.discover_add_friend_sex, null);
				cell.setCustomCenterMainLabel(label);
			}
			TextView text = (TextView) label.findViewById(R.id.nickname);
			text.setText(userInfoData.nicekName);
			String gender = userInfoData.gender;
			// Gender "1" shows the woman icon and "0" the man icon; any other value, including
			// null, removes the icon.
			if ("1".equals(gender)) {
				text.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						mContextReference.get().getResources()
								.getDrawable(R.drawable.woman_sex_icon), null);
			} else if ("0".equals(gender)) {
				text.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						mContextReference.get().getResources()
								.getDrawable(R.drawable.man_sex_icon), null);
			} else {
				text.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);
			}

			cell.getAccessoryView().setVisibility(View.GONE);
		}
	}

	/**
	 * 函数名：addLoadViewMap 功能：添加LoadViewMap
	 * 
	 * @param: key url
	 * @param: value view
	 * @return: 无
	 */
	private void addLoadViewMap(String key, View value) {
		// Registers a view as waiting for a URL: the first view for a URL creates its list, and
		// the same view added twice under one URL is stored once.
		if (mLoadViews != null) {
			List<View> views = null;
			if (!mLoadViews.containsKey(key)) {
				views = new ArrayList<View>();
				mLoadViews.put(key, views);
			} else {
				views = mLoadViews.get(key);
			}
			if (views != null && !views.contains(value)) {
				views.add(value);
			}
		}
	}

	/**
	 * 函数名：getLoadViews 功能：获取Views
	 * 
	 * @param: key url
	 * @return: views
	 */
	private List<View> getLoadViews(String key) {
		// Returns null when the map is gone or the URL has no entry; setViewBitmap treats this the
		// same as an empty list.
		if (mLoadViews != null) {
			return mLoadViews.get(key);
		}
		return null;
	}

	/**
	 * 函数名：removeLoadViewMap 功能：移除LoadViewMap
	 * 
	 * @param: key url
	 * @param: value view
	 * @return: 无
	 */
	private void removeLoadViewMap(String key, View value) {
		// Removes only the given view; the URL's list stays in the map, even when it becomes
		// empty, until removeLoadViewsWithUrl drops it.
		if (mLoadViews != null && mLoadViews.containsKey(key)) {
			List<View> views = mLoadViews.get(key);
			if (views != null && views.contains(value)) {
				views.remove(value);
			}
		}
	}

	/**
	 * 函数名：removeLoadViewsWithUrl 功能：移除LoadViews（key url）
	 * 
	 * @param: url
	 * @return: 无
	 */
	private void removeLoadViewsWithUrl(String url) {
		if (mLoadViews != null) {
			mLoadViews.remove(url);
		}
	}

	/**
	 * 函数名：setUrlImage 功能：根据url设置图片
	 * 
	 * @param: imageUrl 图片的url地址
	 * @param: row cell所在的行
	 * @param: v 显示图片的view
	 * @return: 无
	 */
	private void setUrlImage(final String imageUrl, int row, View v) {
		// If the view's tag held another URL, that load is cancelled and the view is unregistered
		// from it, so only the newest URL can reach this view.
		EvLog.i("ImageDebug", "cellIndex:" + row);

		String tempImageUrl = null;
		if (v.getTag() != null && v.getTag() instanceof String) {
			tempImageUrl = (String) v.getTag();
		}
		if (tempImageUrl != null && !tempImageUrl.equals(imageUrl)) {
			// url发生变化，取消旧url的加载，避免无效的加载消耗
			EvImageLoader.getInstance().CancelImageLoad(tempImageUrl);
			// ----remove mLoadViews.
			removeLoadViewMap(tempImageUrl, v);
		}
		addLoadViewMap(imageUrl, v);
		v.setTag(imageUrl);
		// A cache hit with a live bitmap is shown at once and returns without loading. A null or
		// recycled bitmap is removed from the cache, and the code falls through to a fresh load.
		if (mImageCacheManager.isExistInCache(imageUrl))
		{
			Bitmap bitmap = mImageCacheManager.getBitmapFromCache(imageUrl);
			if (bitmap == null || bitmap.isRecycled())
			{
				mImageCacheManager.removeBitmap(imageUrl);
			}
			else
			{
				//add pic to current page
				mImageCacheManager.addPicUrl(imageUrl, false);
				
				if (v instanceof ImageView) {
					((ImageView) v).setImageBitmap(bitmap);
				}
				return;
			}
		}
		ImageLoadParam imageLoadParam = new ImageLoadParam();
		// The row goes along as exObject, and round corners and soft references are turned on; the
		// portrait resource is the image used while loading or on failure.
		imageLoadParam.exObject  = row;
		imageLoadParam.url = imageUrl;
		imageLoadParam.resId = R.drawable.portrait_default;
		imageLoadParam.mRoundEnable = true;
		imageLoadParam.mRoundRadius = -1;
		imageLoadParam.mUsingCacheEnable = true;
		imageLoadParam.mResizeEnable = false;
		imageLoadParam.mUsingSoftRef = true;
		// Every non-null result, whatever its status, goes to setViewBitmap, which finds the
		// waiting views by URL instead of holding on to this view.
		imageLoadParam.listener = new IOnImageLoadListener() {
			@Override
			public void onLoad(ImageLoadResult result) {
				if (result != null) {
					if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
					}
					setViewBitmap(result);
				}
			}
		};
		// The URL is recorded with the page cache before loading starts, then the loader is asked
		// to fetch and display it.
		mImageCacheManager.addPagePicUrl(imageUrl);
		EvImageLoader.getInstance().DisplayImage(imageLoadParam);
	}

	/**
	 * 函数名：setViewBitmap 功能：设置View的Bitmap
	 * 
	 * @param: result ImageLoadResult（图片加载结果类）
	 * @return: 无
	 */
	private void setViewBitmap(ImageLoadResult result) {
		// Only views whose tag still equals the result URL are updated. A view rebound to another
		// URL since then is dropped from this URL's list instead.
		List<View> views = getLoadViews(result.url);
		if (views == null || views.size() == 0) {
			return;
		}
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view == null) {
				continue;
			}
			String saveUrl = (String) view.getTag();
			if (!EvStringUtil.isEqual(result.url, saveUrl, false)) {
				EvLog.i(TAG,
						"saved=" + saveUrl + ",cur=" + result.url);
				// Removing shifts later items down, so i-- repeats the index. With views [v1(u),
				// v2(w), v3(u)] and result u, v2 is removed at i = 1, i goes back to 0, and the
				// loop then reads v3 at index 1.
				views.remove(i);
				// 移除后下一项移到当前位置
				i--;
				continue;
			}
			if (view instanceof ImageView) {
				if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
					//set bitmap
					((ImageView) view).setImageBitmap(result.bitmap);
				} else {
					//set default
					((ImageView) view).setImageResource(result.defaultResId);
				}
			}
		}
		// A Loading status keeps the waiting list for a later callback; any final status drops the
		// whole entry for that URL.
		if (result.status != ImageLoadStatus.ImageLoadStatus_Loading) {
			removeLoadViewsWithUrl(result.url);
		}
	}

	/**
	 * 函数名：setJumpToPageListener 功能：设置跳页的事件监听器
	 * 
	 * @param: listener IJumpToPageListener跳页的监听器
	 * @return: 无
	 */
	public void setJumpToPageListener(CustomListeners.IJumpToPageListener listener) {
		// Must be set before any row or header tap, since both use it without a null check.
		mJumpToPageListener = listener;
	}
}
