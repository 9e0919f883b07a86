/*
 * Shows one keyword's friend-search results as a paged, single-section table with an add-friend
 * button and an avatar per row. onCreate reads the page parameter and the saved customer id, then
 * builds the views; onResume registers mDataListener and either sends a D128 request through
 * requestSearchList or just reloads the rows it already has. mDataListener appends each returned
 * page to mDatas, skipping ids already among the last mRequestNum rows, then turns footer paging
 * on or off from the server's total and reloads the table. The data source builds cells through
 * initCell, which starts avatar loads through setUrlImage; mLoadViews maps each URL to the views
 * waiting for it until setViewBitmap delivers the result. onPause unregisters the listener and
 * recycles cached bitmaps that no visible row shows.
 */
package com.cynonex.MobileKTV.MyKme.SearchFriend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.IndexPath;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnScrollStateChangedListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase.OnLoadListener;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.widget.SearchView;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage.KmeHomePageParams;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.OnLoginResultListener.LoginResult;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage.FriendValidPageParam;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil.MemberPageModifyResultData;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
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
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFriendResultPage extends AppPage {

	private static final String TAG = SearchFriendResultPage.class.getSimpleName();
	/**
	 * Height in dp; cellForRow multiplies it by the screen density before using it as a cell's
	 * minimum height.
	 */
	private static final int CELL_MIN_HEIGHT = 48;
	/** table view */
	private DragUpdateTableView mTableView = null;
	/** cell title and image data */
	private List<Map<String, String>> mDatas = null;
	/**
	 * Starts in dp and is converted to pixels once in onCreate, so it holds pixels only after
	 * onCreate has run.
	 */
	private int mAccessoryViewMinWidth = 66;
	private int mAccessoryViewHeight = 34;
	/**
	 * Row whose accessory button was tapped last; -1 means none, and the D824 branch of
	 * mDataListener only edits a row when it is not -1.
	 */
	private int mSelectIndex = -1;
	/**
	 * Page size sent as requestnum, and also the number of trailing rows that mDataListener checks
	 * for duplicate ids.
	 */
	private final int mRequestNum = 20;
	/**
	 * Refreshed from every successful D128 response; avatar URLs are built as this head plus
	 * "?fileid=" plus the row's pic value.
	 */
	private String mPicurlhead;// 图片url
	private SearchView mSearchView;

	private ImageCacheManager mImageCacheManager = null;
	/** 等待给此ImageView设置图片 */
	private Map<String, List<View>> mLoadViews = null;
	/**
	 * Gates whether initCell starts avatar loads; it is set to true on resume and after each
	 * handled response.
	 */
	private boolean m_bNeedToLoadImageWhenGetCell = true;

	/**
	 * True until a D128 page succeeds; while false, onResume only reloads the existing rows.
	 * onFinishMemberPageListener sets it back to true.
	 */
	private boolean mNeedRequestData = true;
	/**
	 * Set after a successful D824 response for a selected row, and passed to onFinishListener when
	 * the page closes for the same user.
	 */
	private boolean mIsModified = false;
	/**
	 * Customer id saved when the page was created; when it is null requestSearchList shows the
	 * notice instead of sending anything, and onFinishPage skips the callback.
	 */
	private String mCustomId = null;

	// 数据参数
	private SearchFriendResultPageParam mPageParam;
	private Context mContext;
	private TextView mNoticeTextView;// 提示信息View
	private ImageView mNoticeBtnView;// 按钮
	private LinearLayout mNoticeLayout;
	/**
	 * searchText is both the displayed query and the keywords value sent; onFinishListener
	 * receives a Boolean when the page closes.
	 */
	public static class SearchFriendResultPageParam extends AppPageParam {
		public String searchText;

		public IOnEventListener onFinishListener = null;

		/**
		 * 构造函数
		 */
		public SearchFriendResultPageParam(int tabIndex) {
			super(tabIndex);
		}
	}


	@Override
	protected String getTitleText() {
		return "搜索结果";
	}

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		// The parameter must be a SearchFriendResultPageParam, otherwise this cast throws
		// ClassCastException.
		mPageParam = (SearchFriendResultPageParam) param;
		mCustomId = EvCustomerState.getSavedCustomerId(getContext());
		mContext = getContext();
		
		mDatas = new ArrayList<Map<String, String>>();
		mImageCacheManager = new ImageCacheManager();
		mLoadViews = new HashMap<String, List<View>>();
		// Converts dp to pixels, e.g. 66 dp at density 2.0 becomes 132 px; the cast truncates
		// fractional pixels.
		mAccessoryViewMinWidth = (int) (mAccessoryViewMinWidth * EvUIKit.getScreenDensity());
		mAccessoryViewHeight = (int) (mAccessoryViewHeight * EvUIKit.getScreenDensity());
		// initPageViews must run first because setViewListeners configures the mTableView it
		// creates.
		initPageViews();
		setViewListeners();
		
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		// The listener is added here and removed in onPause, so this page handles data events only
		// while it is resumed.
		DataProxy.getInstance().addDataEventListener(mDataListener);
		m_bNeedToLoadImageWhenGetCell = true;
		// The first resume, or one after a friend change, fetches from the start; otherwise
		// reloading reruns initCell, which restarts avatar loads because the flag was just set.
		if (mNeedRequestData) {
			requestSearchList();
		} else {
			mTableView.reloadData();
		}
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		DataProxy.getInstance().removeDataEventListener(mDataListener);

		// Recycles cached bitmaps that no visible row uses before the page goes to the background.
		checkAndReleasePicWhenPause();
		super.onPause(reason);
	}

	@Override
	protected void onDestroy() {
		// With mLoadViews null, getLoadViews returns null, so image callbacks arriving after
		// destruction return without touching any view.
		if (mLoadViews != null) {
			mLoadViews.clear();
			mLoadViews = null;
		}

		if (mImageCacheManager != null) {
			mImageCacheManager.recycledBitmaps();
		}

		System.gc();

		super.onDestroy();
	}

	private void checkAndReleasePicWhenPause() {
		// Collects the distinct URLs tagged on visible icon views, then recycles every cached
		// bitmap except those URLs; with no visible rows nothing is recycled.
		List<IndexPath> list = mTableView.getVisibleItem();
		if (list == null || list.size() == 0) {
			return;
		}

		int section = 0;
		int row = 0;
		EvTableViewCell cell = null;
		String url = null;
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			IndexPath indexPath = list.get(i);
			section = indexPath.section;
			row = indexPath.row;
			cell = mTableView.getCell(section, row);
			if (cell == null) {
				EvLog.w("cell null:section=" + section + ",row=" + row);
				continue;
			}

			View contentView = cell.getCustomIconView();
			if (contentView == null) {
				return;
			}

			Object oTag = contentView.getTag();
			// The tag is the URL that setUrlImage stored on the icon view.
			if (oTag != null && oTag instanceof String) {
				url = (String) oTag;
				if (EvStringUtil.isEmpty(url)) {
					continue;
				}
				if (!urls.contains(url)) {
					urls.add(url);
				}
			}
		}

		// An empty URL list skips recycling entirely rather than recycling everything.
		if (urls.size() > 0) {
			mImageCacheManager.recycleBitmapsWithExceptlist(urls);
		}
	}


	@Override
	protected boolean onBackKeyClick() {
		// Also destroys SearchFriendPage before closing this page; returning true consumes the
		// back key.
		KTVTool.destroyPage(getOwnerController(), SearchFriendPage.class);
		onFinishPage();
		return true;
	}

	private void onFinishPage() {
		// If the logged-in id still equals the saved one, the listener gets mIsModified; if
		// another user is now logged in it gets false.
		if (mPageParam.onFinishListener != null) {
			String custom = EvAppState.getInstance().getCustomerState()
					.getCustomID();

			// A page created without a logged-in user closes without notifying the listener.
			if (mCustomId == null) {
				// 退出的时候检查用户的登录状态，用户的登陆信息被清空
				finish();
				return;
			}

			if (mCustomId.equals(custom)) {
				mPageParam.onFinishListener.onEvent(mIsModified);
			} else {
				mPageParam.onFinishListener.onEvent(false);
			}
		}
		finish();
	}

	private void initPageViews() {
		m_topView.getRightButton().setVisibility(View.GONE);

		setBottomViewVisible(false);
		setContentView(R.layout.page_search_friend_result);
		// 搜索文本框
		mSearchView = (SearchView) findViewById(R.id.search_view);
		// The query is shown read-only; tapping it closes only this page, while the back key and
		// left button also destroy SearchFriendPage.
		mSearchView.setSearchText(mPageParam.searchText);
		mSearchView.setEditable(false);
		mSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 将列表添加进container
		mTableView = new DragUpdateTableView(mContext,
				EvTableViewType.Plain);
		// The table is created in code and added to the layout's container so that it fills it.
		FrameLayout table = (FrameLayout) findViewById(R.id.table_view_container);
		table.addView(mTableView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	private void setViewListeners() {
		// 设置数据适配器
		mTableView.setDataSource(mTableViewDataSource);
		// 设置行选中监听事件
		mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
		// 设置尾部加载监听事件
		mTableView.setFooterOnLoadListener(mTableViewFooterOnLoadListener);
		// 设置滑动列表滚动监听事件
		mTableView.setOnScrollStateChangedListener(mOnScrollStatusChangedListener);
		// Only footer (load-more) paging is enabled; a footer load calls getMoreResult.
		mTableView.setFooterLoadEnabled(true);
		mTableView.setHeaderLoadEnabled(false);

		// Same behaviour as onBackKeyClick.
		m_topView.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KTVTool.destroyPage(getOwnerController(), SearchFriendPage.class);
				onFinishPage();
			}
		});
	}

	/**
	 * 返回当前的数据条目数量
	 * 
	 * @return 当前的数据条目数量
	 */
	private int getDataCount() {
		// Null-safe row count, used for paging positions, row counts and index checks.
		return (mDatas == null) ? 0 : mDatas.size();
	}

	// ---get more result
	protected void getMoreResult() {
		// Requests the next page, starting just after the rows already loaded.
		requestSearchList();
	}

	// 精确分页搜索
	private void requestSearchList() {

		// startpos is 1-based: with 20 rows loaded the next request starts at 21, and after mDatas
		// is cleared it restarts at 1.
		int startPos = getDataCount() + 1;
		// Without a saved customer the list is emptied and the notice is shown, and no request is
		// sent.
		if (mCustomId == null) {
			mDatas.clear();
			mTableView.reloadData();
			mTableView.setEmptyView(getNoticeView("没有找到您的K米好友"));
		} else {
			EvLog.d(TAG, "startPos" + startPos);
			RequestParam requestParam = new RequestParam();
			requestParam.mMsgID = "D128";
			// Parameters are sent as strings; the reply comes back asynchronously to mDataListener
			// under the same message id.
			requestParam.mRequestMap.put("keywords", mPageParam.searchText);
			requestParam.mRequestMap.put("startpos", String.valueOf(startPos));
			requestParam.mRequestMap.put("requestnum",
					String.valueOf(mRequestNum));
			DataProxy.getInstance().requestData(requestParam);
			showHintView("加载中...");
		}
	}

	private void showHintView(String hint) {
		// Only while resumed: the empty view is removed so the notice does not appear under the
		// progress hint, and touches are blocked until hideHintView.
		if (isResume()) {
			mTableView.setEmptyView(null);
			mTableView.setAllowUserInteraction(false);
			showProcessingHintView(hint);
		}
	}

	/** 隐藏加载数据等待提示View*/
	private void hideHintView() {
		// Restores touches and sets the shared notice layout as the empty view again; passing null
		// keeps the notice's current text.
		mTableView.setAllowUserInteraction(true);
		mTableView.setEmptyView(getNoticeView(null));
		// 判断是否还在显示状态
		if (!isDestoryed()) {
			hideProcessingHintView();
		}
	}

	private View getNoticeView(String notice) {
		// The notice layout is inflated once and reused; its text changes only when a non-empty
		// notice is given.
		if (mNoticeLayout == null) {
			initNoticeView();
		}
		if (notice != null && notice.length() > 0) {
			mNoticeTextView.setText(notice);
		}
		return mNoticeLayout;
	}

	private void initNoticeView() {
		mNoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
		mNoticeTextView = (TextView) mNoticeLayout
				.findViewById(R.id.notice_label);
		mNoticeBtnView = (ImageView) mNoticeLayout
				.findViewById(R.id.notice_image);
		// The retry image resends the current page request; it starts hidden and only
		// resetNoticeView with refreshEnable true shows it.
		mNoticeBtnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestSearchList();
			}
		});
		mNoticeBtnView.setVisibility(View.GONE);
	}

	private void resetNoticeView(String notice, boolean refreshEnable) {
		if (mNoticeLayout == null) {
			initNoticeView();
		}
		// Unlike getNoticeView, this always replaces the text, even with an empty string.
		mNoticeTextView.setText(notice);
		if (refreshEnable) {
			mNoticeBtnView.setVisibility(View.VISIBLE);
		} else {
			mNoticeBtnView.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加图片加载请求信息
	 * 
	 * @param url
	 *            图片加载地址
	 * @param view
	 *            图片的展示视图
	 */
	private void addLoadViewMap(String url, View view) {
		// Registers a view as waiting for a URL; a URL can have several views, and the same view
		// is never added twice to one list.
		if (mLoadViews != null) {
			List<View> list = null;
			if (!mLoadViews.containsKey(url)) {
				list = new ArrayList<View>();
				mLoadViews.put(url, list);
			} else {
				list = mLoadViews.get(url);
			}
			if (list != null) {
				if (!list.contains(view)) {
					list.add(view);
				}
			}
		}
	}

	/**
	 * 获取图片展示视图列表
	 * 
	 * @param url
	 *            图片加载地址
	 * @return 图片展示视图
	 */
	private List<View> getLoadViews(String url) {
		// Returns the stored list itself, or null when the URL is unknown or the page is
		// destroyed.
		List<View> list = null;
		if (mLoadViews != null) {
			list = mLoadViews.get(url);
		}
		return list;
	}

	/**
	 * 删除图片展示视图信息
	 * 
	 * @param url
	 *            图片加载地址
	 * @param view
	 *            图片展示视图信息
	 */
	private void removeLoadViewMap(String url, View view) {
		// Removes one view from a URL's list; the list stays in the map even when it becomes
		// empty.
		if (mLoadViews != null) {
			List<View> list = null;
			if (mLoadViews.containsKey(url)) {
				list = mLoadViews.get(url);
			}
			if (list != null) {
				if (list.contains(view)) {
					list.remove(view);
				}
			}
		}
	}

	/**
	 * 删除图片展示视图信息
	 * 
	 * @param url
	 *            图片加载地址
	 */
	private void removeLoadViewsWithUrl(String url) {
		// Drops every waiting view for the URL once its load has finished.
		if (mLoadViews != null) {
			mLoadViews.remove(url);
		}
	}

	/**
	 * Binds an avatar URL to an icon view: unbinds the URL a reused view held before, registers
	 * the view under the new URL, and uses the cache if it holds a live bitmap, otherwise starts a
	 * load.
	 */
	private void setUrlImage(String url, int cellIndex, View view) {
		EvLog.e(TAG, "cellIndex:" + cellIndex);
		String oldUrl = null;
		if (view.getTag() != null && view.getTag() instanceof String) {
			oldUrl = (String) view.getTag();
			EvLog.d(TAG, "oldUrl:" + oldUrl);
		}

		// A reused cell may still wait for another row's image; its old load is cancelled and the
		// view unregistered so the old image cannot land here.
		if (oldUrl != null && !oldUrl.equals(url)) {
			EvImageLoader.getInstance().CancelImageLoad(oldUrl);
			removeLoadViewMap(oldUrl, view);
			EvLog.d(TAG, "oldUrl2::" + oldUrl);
		}

		addLoadViewMap(url, view);
		EvLog.d(TAG, "下载:");
		// The tag is set before loading so setViewBitmap can check whether the view still wants
		// this URL when the result arrives.
		view.setTag(url);
		if (mImageCacheManager.isExistInCache(url)) {
			Bitmap bitmap = mImageCacheManager.getBitmapFromCache(url);
			if (bitmap != null && !bitmap.isRecycled()) {
				EvLog.d(TAG, "get bitmap from cache:" + url);
				// 增加缓存图片的使用次数
				mImageCacheManager.addPicUrl(url, false);
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bitmap);
				}
				return;
			} else {
				// A null or recycled cached bitmap is evicted so the loader below fetches it
				// again.
				mImageCacheManager.removeBitmap(url);
			}
		}

		ImageLoadParam data = new ImageLoadParam();
		// The load carries the row index, the default portrait as fallback, rounded corners with
		// radius -1, caching and soft references, and no resizing.
		data.exObject = Integer.valueOf(cellIndex);
		data.url = url;
		data.resId = R.drawable.portrait_default;
		data.mRoundEnable = true;
		data.mRoundRadius = -1;
		data.mUsingCacheEnable = true;
		data.mResizeEnable = false;
		data.mUsingSoftRef = true;
		data.listener = new IOnImageLoadListener() {
			@Override
			public void onLoad(ImageLoadResult result) {
				if (result != null) {
					if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
					}
					setViewBitmap(result);
				}
			}
		};
		// The URL is registered with the page's cache manager before the load starts, so onPause
		// and onDestroy can include it in recycling.
		mImageCacheManager.addPagePicUrl(url);
		EvImageLoader.getInstance().DisplayImage(data);
	}

	/**
	 * 设置指定加载地址对应的图片展示视图列表信息bitmap
	 * 
	 * @param result
	 *            ImageLoadResult
	 */
	private void setViewBitmap(ImageLoadResult result) {
		// Delivers a load result to every view still waiting for its URL; views whose tag has
		// changed to another URL are dropped without being drawn on.
		List<View> list = getLoadViews(result.url);
		if (list == null || list.size() == 0) {
			return;
		}
		View view = null;
		String savedTag = null;
		// The index advances only when nothing is removed, because removing shifts the next view
		// into the current index.
		for (int i = 0; i < list.size();) {
			view = list.get(i);
			if (view == null) {
				i++;
				continue;
			}
			savedTag = (String) view.getTag();
			if (!EvStringUtil.isEqual(result.url, savedTag, false)) {
				EvLog.i(TAG, "saved=" + savedTag + ",cur=" + result.url);
				list.remove(i);
				continue;
			}
			if (view instanceof ImageView) {
				// A null bitmap falls back to the result's default resource.
				if (result.bitmap != null) {
					((ImageView) view).setImageBitmap(result.bitmap);
				} else {
					((ImageView) view).setImageResource(result.defaultResId);
				}
			}
			i++;
		}

		// While the status is still loading the views stay registered for later callbacks; any
		// other status ends tracking for the URL.
		if (result.status != ImageLoadStatus.ImageLoadStatus_Loading) {
			removeLoadViewsWithUrl(result.url);
		}
	}

	/**
	 * For each visible cell, resets the icon to the default portrait and, when KTVTool accepts the
	 * pic id, starts loading that row's avatar.
	 */
	private void getIconImageResource(EvTableView tableView) {
		List<IndexPath> list = tableView.getVisibleItem();

		int section = 0;
		int row = 0;

		EvTableViewCell tableViewCell = null;
		String iconUrl = null;
		String fileid;

		for (int i = 0; i < list.size(); i++) {
			IndexPath indexPath = list.get(i);
			section = indexPath.section;
			int index = row = indexPath.row;
			tableViewCell = tableView.getCell(section, row);

			if (tableViewCell != null) {
				((ImageView) tableViewCell.getCustomIconView())
						.setImageResource(R.drawable.portrait_default);
				// The row indexes mDatas directly because the table has a single section.
				fileid = mDatas.get(row).get("pic");
				if (KTVTool.isPicUrlValid(mPicurlhead, fileid)) {
					iconUrl = mPicurlhead + "?fileid=" + fileid;
					setUrlImage(iconUrl, index,
							tableViewCell.getCustomIconView());
				}
			}
		}
	}

	private void initCell(EvTableViewCell cell, final int row) {
		// Fills a new or reused cell for a row: nickname, add-friend accessory, and an avatar load
		// when allowed.
		final Map<String, String> map = mDatas.get(row);
		// set the default icon
		View mCustomIconView = cell.getCustomIconView();
		cell.getIconView().setVisibility(View.GONE);
		// A reused cell may hold a different icon view; it is replaced so the ImageView casts in
		// this class succeed.
		if (mCustomIconView == null || !(mCustomIconView instanceof EvImageView)) {
			mCustomIconView = new EvImageView(mContext);
			cell.setCustomIconView(mCustomIconView);
		}
		((ImageView) mCustomIconView).setImageResource(R.drawable.portrait_default);

		// 设置标题
		String nickName = map.get("n");
		cell.getCenterMainLabel().setText(nickName);

		// The listener captures this row and map; it remembers the row in mSelectIndex and opens
		// FriendValidPage, whose result comes back to onFinishMemberPageListener.
		cell.getAccessoryView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectIndex = row;
				FriendValidPageParam pageParam = new FriendValidPageParam(getTabIndex());
				pageParam.friendId = map.get("id");
				pageParam.onFinishListener = onFinishMemberPageListener;
				getOwnerController().requestCreate(FriendValidPage.class,
						pageParam);
			}
		});
		cell.getAccessoryView().setMinWidth(mAccessoryViewMinWidth);
		// isadd defaults to 1: "0" gives the clickable add button, while "1", a missing value or
		// non-numeric text throws or parses to the non-clickable added label.
		int index = 1;
		try {
			index = Integer.valueOf(map.get("isadd"));
		} catch (Exception e) {
		}
		EvLog.w("SearchFriendResultPage", "index:" + index);
		if (index == 1) {
			cell.getAccessoryView().setClickable(false);
			cell.getAccessoryView().setBackgroundResource(0);
			cell.getAccessoryView().setText("已添加");
			cell.getAccessoryView().setTextColor(MyKmeUtil.PAGE_LIST_HAS_FOLLOWED_TEXT_COLOR);
			cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			cell.getAccessoryView().setClickable(true);
			cell.getAccessoryView().setBackgroundResource(R.drawable.follow_btn_bg);
			cell.getAccessoryView().setText("加为好友");
			cell.getAccessoryView().setTextColor(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_COLOR);
			cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		// 只有在其它人的情况下才显示添加按钮
		String custom = EvAppState.getInstance().getCustomerState().getCustomID();
		if (custom.equals(map.get("id"))) {
			cell.getAccessoryView().setVisibility(View.GONE);
		} else {
			cell.getAccessoryView().setVisibility(View.VISIBLE);
		}

		// 设置自定义图标
		if (m_bNeedToLoadImageWhenGetCell) {
			String fileid = map.get("pic");
			if (!EvStringUtil.isEmpty(fileid)) {
				String url = mPicurlhead + "?fileid=" + fileid;
				EvLog.d(TAG, "url:" + url);
				if (url != null) {
					// 设置图片
					setUrlImage(url, row, cell.getCustomIconView());
				}
			}
		}
	}

	/******************************* 监听器 ***************************************/

	/**
	 *  前后端数据请求处理监听器
	 */
	private final IDataListener mDataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			// Dispatches on the message id; events with any other id are ignored.
			if(recvInfo.mMsgID.equals("D128")){
				// 请求成功
				if (nErrorCode == 0) {
					ArrayList<Map<String, String>> records = recvInfo.mXmlInfo.getRecordList();
					EvLog.d(TAG, "xmlInfo:" + recvInfo.mXmlInfo.toString());
					mPicurlhead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
	
					// An empty page appends nothing and falls through to the total and footer
					// handling below.
					if (records == null || records.size() == 0) {
					} else {
						int len = records.size();
						// 如果返回的数据全部已经存在，清空数据后重新加载
						int size = mDatas.size();
						ArrayList<Map<String, String>> temp = new ArrayList<Map<String, String>>();
						// 取最近的二十条数据作比较
						if (size < mRequestNum) {
							for (int i = 0; i < size; i++) {
								temp.add(mDatas.get(i));
							}
						} else {
							for (int i = 1; i <= mRequestNum; i++) {
								temp.add(mDatas.get(size - i));
							}
						}
						int tempSize = temp.size();
						int tempInt = 0;
	
						for (int i = 0; i < len; i++) {
							boolean isExist = false;
							for (int j = 0; j < tempSize; j++) {
								// Each record counts at most once because of the break, so tempInt
								// == len means the whole page was duplicate.
								if (temp.get(j).get("id").equals(records.get(i).get("id"))) {
									isExist = true;
									tempInt++;
									break;
								}
							}
							if (!isExist) {
								mDatas.add(records.get(i));
							}
						}
	
						if (tempInt == len) {
							mDatas.clear();
							EvToast.show(mContext, "已经更新到最新数据");
							getMoreResult();
							// Returning here skips footer, hint and reload; the restarted request
							// updates them when its reply arrives.
							return;
						}
					}
	
					// 判断最大页数
					int allRequest = Integer.valueOf(recvInfo.mXmlInfo.getRecordsAttribute("total"));
					// 设置完全更新完成
					mTableView.footerNotifyLoadFinish();
					if (allRequest <= getDataCount()) {
						mTableView.setFooterLoadEnabled(false);
					} else {
						mTableView.setFooterLoadEnabled(true);
					}
					m_bNeedToLoadImageWhenGetCell = true;
	
					// With no rows the notice is shown without a retry button.
					if (getDataCount() == 0) {
						resetNoticeView("没有找到您的K米好友", false);
						mTableView.setEmptyView(getNoticeView("没有找到您的K米好友"));
					}
					
					// Marks the data as loaded so later resumes only reload the rows.
					mNeedRequestData = false;
					mTableView.reloadData();
					hideHintView();
				} else {
					EvLog.d(TAG, recvInfo.mErrorMsg);
					// On failure the footer is released, the notice shows the load-failed text
					// with a retry button, and the server message is toasted.
					mTableView.footerNotifyLoadFinish();
					hideHintView();
					resetNoticeView(mContext.getResources().getString(R.string.em_load_failed), true);
					EvToast.show(getContext(), recvInfo.mErrorMsg);
				}
			}else if (recvInfo.mMsgID.equals("D824")) {
				// Toggles the selected row's isfriend value: "0" becomes "1", any other number
				// becomes "0", and the page is marked modified.
				if (nErrorCode == 0) {// 请求成功
					if (mSelectIndex != -1) {
						// 切换isfriend状态
						int index = Integer.valueOf(mDatas.get(mSelectIndex).get("isfriend"));
						if (index == 0) {
							mDatas.get(mSelectIndex).put("isfriend", "1");
						} else {
							mDatas.get(mSelectIndex).put("isfriend", "0");
						}
						mIsModified = true;
					}
					m_bNeedToLoadImageWhenGetCell = true;
					mTableView.reloadData();
					hideHintView();
					List<IndexPath> list = mTableView.getVisibleItem();
					// 判断list.size是否为适配器的Count
					if (list.size() == getDataCount()) {
						getMoreResult();
					}
				} else {// 请求失败
					hideHintView();
					EvToast.show(mContext, recvInfo.mErrorMsg);
				}
			}
		}
	};
	/**
	 * 表格适配器数据源
	 */
	private final EvTableViewDataSource mTableViewDataSource = new EvTableViewDataSource() {

		@Override
		public int numberOfSection(EvTableView tableView) {
			// One section whose row count is the size of mDatas.
			return 1;
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return getDataCount();
		}

		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return null;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}

		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
			// 具有Identifier的cell才可以复用
			// 复用： 如果没有同样属性的cell，就需要初始化一个新的cell了。
			EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(SearchFriendResultPage.this.hashCode());
			// 如果当前cell不可复用，就需要重新布局和赋值
			if (cell == null) {
				// 可传入Identifier，通过Identifier，可以获取到这类可以复用的cell
				cell = new EvTableViewCell(mContext, SearchFriendResultPage.this.hashCode());
				// One-time layout for a new cell; per-row content is applied by initCell for new
				// and reused cells alike.
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setHighlightable(false);
				cell.getIconView().setClickable(false);
				EvMargin margin = new EvMargin();
				margin = cell.getContentMargin();
				// 让标题往右偏移10个dp
				margin.left += (int) (10 * EvUIKit.getScreenDensity());
				cell.setContentMargin(margin);
				cell.getCenterMainLabel().setSingleLine(true);
				cell.getCenterMainLabel()
						.setPadding((int) (10 * EvUIKit.getScreenDensity()), 0, 0, 0);
				cell.getAccessoryView().setGravity(Gravity.CENTER);
				cell.getAccessoryView().setTextSize(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_SIZE);

				// The accessory is wrap-content wide and 36 dp high, with a 10 dp right margin.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (36 * EvUIKit.getScreenDensity()));
				lp.rightMargin = (int) (10 * EvUIKit.getScreenDensity());
				cell.getAccessoryView().setLayoutParams(lp);

				cell.setMinimumHeight((int) (CELL_MIN_HEIGHT * EvUIKit.getScreenDensity()));
			}
			// 初始化适配器数据项，可以获取到对应的数据
			initCell(cell, row);
			return cell;
		}
	};

	/**
	 * 表格行选中监听器
	 */
	private final OnSelectCellListener mTableViewSelectCellListener = new OnSelectCellListener() {
		@Override
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus tableViewCellStatus) {
			// Rows outside the data range are only logged; a row without an id shows a toast;
			// otherwise its member page opens with the shared result listener.
			if (row >= 0 && row < getDataCount()) {
				String memberId = mDatas.get(row).get("id");

				if (EvStringUtil.isEmpty(memberId)) {
					EvLog.w(TAG, "会员编号不能为空");
					EvToast.show(mContext, "会员编号不能为空");
				} else {
					KmeHomePageParams param = new KmeHomePageParams(getTabIndex());
					param.customerid = memberId;
					param.onFinishListener = onFinishMemberPageListener;
					getOwnerController().requestCreate(KmeHomePage.class, param);
				}
			} else {
				EvLog.w(TAG, "invalid index!!!");
			}
		}
	};

	private UserLoginPage.OnLoginResultListener onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

		@Override
		public void onLoginResult(LoginResult loginResult) {
			// Reloads the table only after a successful login result.
			if (loginResult != null && loginResult.isLoginSuccess) {
				mTableView.reloadData();
			}

		}
	};

	private IOnEventListener onFinishMemberPageListener = new IOnEventListener() {

		@Override
		public void onEvent(Object arg) {
			// Only MemberPageModifyResultData is handled; other arguments, including null, are
			// ignored.
			if (arg == null || !(arg instanceof MemberPageModifyResultData)) {
				return;
			}

			MemberPageModifyResultData result = (MemberPageModifyResultData) arg;
			if (result.isFriendTypeChanged) {
				EvLog.i(TAG, "SearchFriendResultPage>isFriendTypeChange!");
				// Clearing the rows and setting the flag makes the next onResume fetch again from
				// startpos 1.
				mNeedRequestData = true;
				mDatas.clear();
				mTableView.reloadData();
			} else {
				EvLog.i(TAG, "not modified!");
			}
		}
	};
	
	/**
	 * 表格滑动状态改变监听器
	 */
	private final OnScrollStateChangedListener mOnScrollStatusChangedListener = new OnScrollStateChangedListener() {

		@Override
		public void onScrollStateChanged(EvTableView tableView, int state) {
		}
	};

	private final OnLoadListener mTableViewFooterOnLoadListener = new OnLoadListener() {
		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableView) {
			// A footer load asks for the page after the current row count.
			getMoreResult();
		}
	};
}
