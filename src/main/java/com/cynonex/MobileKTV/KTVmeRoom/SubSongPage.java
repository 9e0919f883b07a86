/*
 * Shows a pageable list of songs for one intonation sub-category, with a search box that can
 * replace the list with keyword results, and opens the intonation page for a tapped song. Requests
 * go out through the shared DataProxy and come back asynchronously to m_dataListener, which is
 * registered only between onResume and onPause; each successful response appends records to
 * m_datas and reloads the table. The table's data source builds rows from m_datas and loads album
 * covers through EvImageLoader, using a page bitmap cache and a URL-to-view map so late downloads
 * reach the right reused cell. Paging is driven by the table footer, and m_isSearching decides
 * whether the next page continues the category list or the search.
 */
package com.cynonex.MobileKTV.KTVmeRoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPage;
import com.cynonex.MobileKTV.KTVmeRoom.utils.EvSongListPageParam;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.Msg.MsgID;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvUrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能 子点歌列表内容页面
 * 
 */
public class SubSongPage extends AppPage {
	private static String TAG = SubSongPage.class.getSimpleName();
	private AppEdgeUpdateTableView m_tableView = null;
	/**
	 * Rows are kept in the order received and each page is appended; the list size gives the next
	 * 1-based startpos.
	 */
	private List<Map<String, String>> m_datas = null; // 歌曲列表数据
	private ImageCacheManager m_imageCacheManager = null;
	/**
	 * Maps an image URL to the icon view waiting for it, so the loader callback can find that
	 * view; entries are added in setUrlImage and dropped when a view switches to another URL.
	 */
	private Map<String, View> m_loadViewMap = null;
	/**
	 * Width in pixels of the default cover, measured once in cellForRow; 0 means it has not been
	 * measured yet.
	 */
	private int m_defaultIconSize = 0; // 图片大小
	private Bitmap mDefaultIconBitmap = null;
	/**
	 * Empty-state views are built lazily by initNoticeView; the refresh image is shown only after
	 * a failed load with no rows.
	 */
	private LinearLayout m_noticeLayout = null;
	private TextView m_noticeTxtView = null;
	private ImageView m_noticeBtnView = null;
	private static final int DEFAULT_ICON_ID = R.drawable.default_song_cover;
	// 每次取数据条数
	private static final int REQUEST_SONG_NUM = 20;
	// cell 中右侧文字的字号
	private static final int CELL_TEXT_SIZE_4_ACCESSORYVIEW = 14;
	public EvSearchView m_searchView = null;
	/**
	 * Reused across searches: doSearch refills it and getResultList only updates its paging
	 * fields.
	 */
	private RequestParam m_searchRequestParam = null;

	private boolean m_isSearching = false;// 当前是否在搜索中

	/**
	 * One-shot flag: getResultList shows the loading hint and clears the flag; reloadView and the
	 * notice refresh button set it again.
	 */
	private boolean m_showWaitDialogEnable = true; // 初始化需要界面显示等待
	private boolean m_songListLoading = false; // 点歌结果没有返回，不能跳转到下一个页面
	/**
	 * Cleared after the first successful non-search response, after which onResume only redraws
	 * instead of requesting again.
	 */
	private boolean m_loadSongListEnable = true; // 将第一次获取的歌曲列表缓存

	@Override
	protected String getTitleText() {
		// The page must be opened with an EvSongListPageParam, or this cast fails.
		return ((EvSongListPageParam) m_param).mTitleString;
	}

	private Context m_context = null;
	private EvPageBase.EvPageParamBase m_param = null;
	/**
	 * True when the page was opened with text in mExMsg; it adds the keyword to category requests
	 * and is cleared when the search box is emptied.
	 */
	private boolean m_bSearchPage = false;

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		String tmpString = null;
		super.onCreate(param);
		// Stored before anything else because getTitleText and every request cast it for the
		// title, keyword and sub-category id.
		m_param = param;
		m_context = getContext();
		// A non-empty mExMsg becomes the initial search text and marks the page as a search page
		// in initPageViews.
		if (param instanceof EvSongListPageParam) {
			tmpString = ((EvSongListPageParam) param).mExMsg;
		}
		m_datas = new ArrayList<Map<String, String>>();
		m_imageCacheManager = new ImageCacheManager();
		m_loadViewMap = new HashMap<String, View>();
		// m_context must already be set, since the default cover is decoded with it.
		initDefaultIconBitmap();
		initPageViews(tmpString);
		// Listeners are attached after initPageViews because they need the search view and table
		// it creates.
		setViewListeners();
		setBottomViewVisible(false);
		m_topView.getRightButton().setVisibility(View.GONE);
		m_defaultIconSize = 0;
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		// Cover loading in cellForRow is switched on again at every resume.
		m_bNeedToLoadImageWhenGetCell = true;
		// Results reach this page only while it is resumed; onPause removes the listener again.
		DataProxy.getInstance().addDataEventListener(m_dataListener);
		// 如果初次收到歌曲列表结果则显示，否则则直接刷新一次页面
		if (m_loadSongListEnable && !m_isSearching) {
			// Either the first visit or no successful category response yet: request a page.
			getResultList();
		} else {
			// Rows are already held or a search is active, so only redraw without a new request.
			m_tableView.reloadData();
		}
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		// Keyboard and loading hint are dismissed before the page leaves so they do not stay over
		// the next page.
		m_searchView.hideSoftKeyBoard();
		hideHintView();
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		super.onPause(reason);
	}

	@Override
	protected void onDestroy() {
		// Teardown detaches the search callback, drops the view map and recycles both the cached
		// covers and the default cover; no cell may draw those bitmaps afterwards.
		if (m_searchView != null) {
			m_searchView.setDataListener(null);
		}
		if (m_loadViewMap != null) {
			m_loadViewMap.clear();
			m_loadViewMap = null;
		}
		if (m_imageCacheManager != null) {
			m_imageCacheManager.recycledBitmaps();
		}
		if (mDefaultIconBitmap != null && !mDefaultIconBitmap.isRecycled()) {
			mDefaultIconBitmap.recycle();
		}
		mDefaultIconBitmap = null;
		super.onDestroy();
	}

	private void showHintView(String text) {
		// The hint appears only while resumed; the empty view is removed and touches blocked so
		// the empty notice does not show under the hint and rows cannot be tapped mid-load.
		if (isResume() == true) {
			m_tableView.setEmptyView(null);
			m_tableView.setAllowUserInteraction(false);
			showProcessingHintView(text);
		}
	}

	private void hideHintView() {
		m_tableView.setAllowUserInteraction(true);
		// Restores the empty notice and touches; the processing hint is hidden only while the page
		// still exists, because onPause also calls this.
		m_tableView.setEmptyView(getNoticeView(null));
		if (isDestoryed() == false) {
			hideProcessingHintView();
		}
	}

	private void initPageViews(String text) {
		LinearLayout mainLayout = (LinearLayout) View.inflate(getContext(),
				R.layout.subsongpage_main, null);
		mainLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		LinearLayout layout = (LinearLayout) mainLayout
				.findViewById(R.id.songlist_searchviewlayout);
		m_searchView = new EvSearchView(getContext(), EvSearchView.SEARCH_TYPE_SONG);
		if (text != null && text.length() > 0) {
			m_bSearchPage = true;
			m_searchView.setSearchText(text);
		}
		layout.addView(m_searchView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m_searchView.setVisibility(View.VISIBLE);
		// The table takes all height left below the search box through weight 1.
		m_tableView = new AppEdgeUpdateTableView(m_context,
				EvTableView.EvTableViewType.Plain);
		mainLayout.addView(m_tableView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		setContentView(mainLayout);
	}

	private void initDefaultIconBitmap() {
		mDefaultIconBitmap = KTVTool.getBitmapFromResource(m_context,
				R.drawable.default_song_cover);
	}

	private void setViewListeners() {
		m_searchView.setOnClickSearchBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch(m_searchView.getSearchText());
			}
		});
		m_searchView.setDataListener(new EvSearchView.IOnInputDataListener() {
			@Override
			public void onTextEmpty() { // 恢复歌曲列表页面
				// Clearing the box leaves search mode and restarts the category list from its
				// first row.
				m_bSearchPage = false;
				reloadView();
			}

			@Override
			public void onTextChange() {
			}
		});
		m_tableView.setDataSource(m_TableViewDataSource);
		m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
		m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
		m_tableView.setHeaderLoadEnabled(false);
		m_tableView.setFooterOnLoadListener(m_TableViewFooterOnLoadListener);
	}

	/**
	 * Sends the next page request for whichever list is active; the answer arrives later in
	 * m_dataListener. startpos is 1-based from the rows held, e.g. 40 rows gives startpos 41, and
	 * requestnum is always set to REQUEST_SONG_NUM.
	 */
	private void getResultList() {
		RequestParam param = null;
		if (m_isSearching) {
			param = m_searchRequestParam;
		} else {
			param = new RequestParam();
			param.mMsgID = MsgID.getDcIntonationListR();
			// The keyword goes into category requests only when the page was opened with search
			// text and its type is TYPE_GLOBAL.
			if (true == m_bSearchPage
					&& ((EvSongListPageParam) m_param).type == EvSongListPageParam.TYPE_GLOBAL) {
				param.mRequestMap.put(
						"keyword",
						((EvSongListPageParam) m_param).mExMsg);
			}
			param.mRequestMap.put("soundaccuracytypeid",
					((EvSongListPageParam) m_param).mSubIDString);
		}
		param.mRequestMap.put("startpos",
				String.valueOf(getDataCount() + 1));
		param.mRequestMap.put("requestnum",
				String.valueOf(REQUEST_SONG_NUM));
		DataProxy.getInstance().requestData(param);
		// The wait hint is shown at most once each time m_showWaitDialogEnable is set.
		if (m_showWaitDialogEnable) {
			m_showWaitDialogEnable = false;
			showHintView("加载中...");
		}
	}

	/** 上拉刷新歌曲列表 */
	private void getMoreResult() {
		// Footer-triggered pages never show the blocking wait hint.
		m_showWaitDialogEnable = false;
		getResultList();
	}

	private void reloadView() {
		// Rows are emptied before the request so startpos restarts at 1, and search mode is left
		// so the category parameters are rebuilt.
		m_datas.clear();
		m_tableView.reloadData();
		m_showWaitDialogEnable = true;
		m_isSearching = false;
		getResultList();// 歌曲列表
	}

	/** 查询 */
	private void doSearch(String keyString) {
		// Rows are cleared first so the search starts at startpos 1; the table shows empty until
		// results arrive.
		m_datas.clear();
		m_tableView.reloadData();
		if (m_searchRequestParam == null) {
			m_searchRequestParam = new RequestParam();
		} else {
			m_searchRequestParam.mRequestMap.clear();
		}
		m_searchRequestParam.mMsgID = "D502";
		m_searchRequestParam.mRequestMap.put("keyword", keyString);
		m_searchRequestParam.mRequestMap.put(
				"soundaccuracytypeid",
				((EvSongListPageParam) m_param).mSubIDString);
		m_searchRequestParam.mRequestMap.put("startpos",
				String.valueOf(getDataCount() + 1));
		// getResultList later replaces this requestnum of 10 with 20.
		m_searchRequestParam.mRequestMap.put("requestnum", "10");

		// With this set, getResultList and later footer pages reuse m_searchRequestParam.
		m_isSearching = true;
		getResultList();
	}

	private int getDataCount() {
		return (m_datas == null ? 0 : m_datas.size());
	}

	/** 请求到的数据为空时，返回自定义的空说明文字 */
	private String getNoticeString() {
		// Chooses the empty-result text by mode; it is applied after each successful response.
		return (m_isSearching ? getString(R.string.em_result_none_song_search)
				: getString(R.string.em_result_none_song));
	}

	/** 返回请求无数据时的View, 并设置默认的说明标签文字 */
	private View getNoticeView(String text) {
		if (m_noticeLayout == null) {
			initNoticeView();
		}
		// A null or empty text keeps the label's current text.
		if (text != null && text.length() > 0) {
			m_noticeTxtView.setText(text);
		}
		return m_noticeLayout;
	}

	/**
	 * Always overwrites the label; the refresh image is visible only when bRefreshEnable is true.
	 */
	private void resetNoticeView(String text, boolean bRefreshEnable) {
		if (m_noticeLayout == null) {
			initNoticeView();
		}
		m_noticeTxtView.setText(text);
		if (bRefreshEnable == true) {
			m_noticeBtnView.setVisibility(View.VISIBLE);
		} else {
			m_noticeBtnView.setVisibility(View.GONE);
		}
	}

	private void initNoticeView() {
		m_noticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
		m_noticeTxtView = (TextView) m_noticeLayout
				.findViewById(R.id.notice_label);
		m_noticeBtnView = (ImageView) m_noticeLayout
				.findViewById(R.id.notice_image);
		m_noticeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh retries the current page request with the wait hint shown again.
				m_showWaitDialogEnable = true;
				getResultList();
			}
		});
		m_noticeBtnView.setVisibility(View.GONE);
	}

	/** 获取歌曲专辑图片地址 */
	private String getSongAlbumUrl(int index) {
		String retUrl = null; // 图片下载地址
		String tmpString = null;
		// Out-of-range rows give null, and cellForRow then skips the cover download.
		if (index < 0 || index >= m_datas.size()) {
			EvLog.w(TAG, "index invalid!!!");
			return retUrl;
		}
		retUrl = m_datas.get(index).get("albumurl");
		// Without albumurl the cover URL is built from the song id; with no id there is no cover.
		if (retUrl == null || retUrl.length() == 0) {
			// 拼接url
			tmpString = getSongID(index);
			if (tmpString == null) {
				EvLog.w(TAG, "songid is null!!!");
				return null;
			}
			retUrl = EvUrlManager.getRequestUrlWithDefaultHead(
					"picsound", "s", tmpString);
		}
		return retUrl;
	}

	private void addLoadViewMap(String url, View view) {
		if (m_loadViewMap != null) {
			m_loadViewMap.put(url, view);
		}
	}

	private View getLoadViewMapView(String url) {
		if (m_loadViewMap != null) {
			return m_loadViewMap.get(url);
		}
		return null;
	}

	private void removeLoadViewMap(String url) {
		if (m_loadViewMap != null && m_loadViewMap.containsKey(url)) {
			m_loadViewMap.remove(url);
		}
	}

	/** 设置网络图片，带有图片缓存器 */
	protected void setUrlImage(String url, int cellIndex, final View view) {
		// The view's tag records the URL it was last asked to show; a changed URL cancels the old
		// download so a reused cell is not overwritten by its previous row's cover.
		if (EvStringUtil.isEmpty(url)) {
			return;
		}

		String preUrl = null;
		Object oldTag = view.getTag();
		if (oldTag != null && oldTag instanceof String) {
			preUrl = (String) oldTag;
		}

		// 取消之前的下载
		if (preUrl != null && preUrl.equals(url) == false) {
			// 取消上个图片地址的下载
			EvImageLoader.getInstance().CancelImageLoad(preUrl);
			removeLoadViewMap(preUrl);
		}

		// Registered before any download starts so the callback can find the view.
		addLoadViewMap(url, view);
		view.setTag(url);

		// A cached bitmap that is still usable is shown at once; a recycled one is removed from
		// the cache and downloaded again.
		if (m_imageCacheManager.isExistInCache(url)) {
			Bitmap bitmap = m_imageCacheManager.getBitmapFromCache(url);
			if (bitmap != null && bitmap.isRecycled() == false) {
				m_imageCacheManager.addPicUrl(url, false); // 缓存已存在，不需要在下载图片
				EvLog.i(TAG, "get bitmap from cache:" + url);
				((ImageView) view).setImageBitmap(bitmap);
				return;
			} else {
				m_imageCacheManager.removeBitmap(url);
			}
		}

		ImageLoadParam imageLoadParam = new ImageLoadParam();
		// The row index travels in exObject, while the callback looks up the view by URL.
		imageLoadParam.exObject = cellIndex;
		imageLoadParam.url = url;
		imageLoadParam.resId = DEFAULT_ICON_ID;
		imageLoadParam.mRoundEnable = true;
		imageLoadParam.mUsingCacheEnable = true;
		imageLoadParam.mResizeEnable = false;
		imageLoadParam.mUsingSoftRef = true;

		// On failure the view for the URL gets the default resource; on success the bitmap is
		// applied only if the view's tag still equals this URL, since the cell may have been
		// reused for another row meanwhile.
		imageLoadParam.listener = new IOnImageLoadListener() {
			@Override
			public void onLoad(ImageLoadResult result) {
				if (result != null) {
					if (result.status != ImageLoadStatus.ImageLoadStatus_Success) {
						View refView = getLoadViewMapView(result.url);
						if (refView != null) {
							((ImageView) refView)
									.setImageResource(result.defaultResId);
						}
						return;
					} else {
						View refView = getLoadViewMapView(result.url);
						if (refView != null) {
							String savedTag = (String) refView.getTag();
							String curTag = result.url;
							if (curTag.equals(savedTag) == false) {
								EvLog.i(TAG, "saved=" + savedTag + ",cur="
										+ curTag);
								return;
							} else {
								((ImageView) refView)
										.setImageBitmap(result.bitmap);
								return;
							}
						}
					}
				}
			}
		};

		// Recorded as one of this page's images before the asynchronous load starts.
		m_imageCacheManager.addPagePicUrl(url);
		EvImageLoader.getInstance().DisplayImage(imageLoadParam);
	}

	/**
	 * Each of these getters reads the long key first and falls back to a short key; rows at or
	 * past the end give null.
	 */
	private String getSongID(int index) {
		String retString = null;
		if (index >= m_datas.size()) {
			EvLog.w(TAG, "index invalid !!!");
			return retString;
		}
		retString = m_datas.get(index).get("songid");
		if (retString == null) {
			retString = m_datas.get(index).get("id");
		}
		return retString;
	}

	private String getSongName(int index) {
		String retString = null;
		if (index >= m_datas.size()) {
			EvLog.w(TAG, "index invalid !!!");
			return retString;
		}
		retString = m_datas.get(index).get("songname");
		if (retString == null) {
			retString = m_datas.get(index).get("s");
		}
		return retString;
	}

	private String getSingerName(int index) {
		String retString = null;
		if (index >= m_datas.size()) {
			EvLog.w(TAG, "index invalid !!!");
			return retString;
		}
		retString = m_datas.get(index).get("songstername");
		if (retString == null) {
			retString = m_datas.get(index).get("g");
		}
		return retString;
	}

	private String getMaxScoreString(int index) {
		String retString = null;
		if (index >= m_datas.size()) {
			EvLog.w(TAG, "index invalid !!!");
			return retString;
		}
		retString = m_datas.get(index).get("maxscore");
		if (retString == null) {
			retString = m_datas.get(index).get("score");
		}
		return retString;
	}

	private String getPlayNum(int index) {
		String retString = null;
		if (index >= m_datas.size()) {
			EvLog.w(TAG, "index invalid !!!");
			return retString;
		}
		retString = m_datas.get(index).get("playnum");
		if (retString == null) {
			retString = m_datas.get(index).get("play");
		}
		return retString;
	}

	private String getFileSizeString(int index) {
		String retString = null;
		if (index >= m_datas.size()) {
			EvLog.w(TAG, "index invalid !!!");
			return retString;
		}
		retString = m_datas.get(index).get("filesize");
		if (retString == null) {
			retString = m_datas.get(index).get("size");
		}
		return retString;
	}

	/**
	 * Turns a size string into text with one decimal: a trailing M is dropped, the last four
	 * characters are cut and the rest divided by 100. Example: 12345678 gives 1234, then 12.34,
	 * and getScore makes it 12.3. Null or strings of five characters or fewer give 0.
	 */
	private String getFileSize(String text) {
		final int SCORE_NUM = 2;
		String retString = "0";
		if (text == null || text.length() <= 5) {
			return retString;
		}
		int len = text.length();
		if (text.substring(len - 1).equals("M")) {
			len--;
		}
		text = text.substring(0, len);

		// 取出小数点前的字符串并统一转换为M
		float tmp;
		// Float.valueOf throws NumberFormatException if the remaining characters are not a number.
		String backString = text.substring(0, len - (SCORE_NUM + 2));
		tmp = Float.valueOf(backString);
		tmp = tmp / 100;
		backString = String.valueOf(tmp);
		retString = getScore(backString);
		return retString;
	}

	/** 保留一位小数 */
	private String getScore(String text) {
		// Rounds to one decimal from the second decimal digit: only 6 to 9 add 0.1, then
		// everything after the first decimal is cut. Example: 8.67 becomes about 8.77, then 8.7;
		// 8.65 becomes 8.6. Null, empty or text without a dot after its first character returns
		// unchanged.
		final int SCORE_NUM = 2;
		if (text == null || text.length() <= 0 || text.indexOf('.') <= 0) {
			return text;
		}
		String retString = null;
		float tmp;
		int len = text.length();
		char[] score = text.toCharArray();
		tmp = Float.valueOf(text);
		// 取精确值
		int pos = text.indexOf('.');
		if ((len - pos > (SCORE_NUM)) && score[pos + (SCORE_NUM)] > '5') {
			tmp += 0.1;
		}
		retString = String.valueOf(tmp);
		score = retString.toCharArray();
		len = retString.length();
		pos = retString.indexOf('.');
		if ((pos > 0) && (len - pos > SCORE_NUM)) {
			retString = retString.substring(0, pos + SCORE_NUM);
		}
		return retString;
	}

	private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {
		@Override
		public int numberOfSection(EvTableView tableView) {
			return 1;
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			EvLog.w(TAG, "size = " + m_datas.size());
			return getDataCount();
		}

		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section,
				int row) {
			EvTableViewCell convertViewCell = tableView
					.dequeueReusableCellWithIdentifier(SubSongPage.this.hashCode());
			if (convertViewCell == null) {
				convertViewCell = new EvTableViewCell(getContext(), SubSongPage.this.hashCode());
				convertViewCell.setExpandViewLeft(null);
				convertViewCell.setExpandViewTop(null);
				convertViewCell.setExpandViewRight(null);
				convertViewCell.setExpandViewBottom(null);
				convertViewCell.setExpandViewMargin(EvMargin.Zero);
				convertViewCell.setIconViewReserveSpace(false);
				convertViewCell.setIconMaskWithRoundedRect(false);
				convertViewCell.setHighlightable(true);
				convertViewCell.getCenterMainLabel().setSingleLine(true);
				convertViewCell.getCenterSubLabel().setSingleLine(true);
				convertViewCell.getCenterSubLabel().setTextSize(
						CELL_TEXT_SIZE_4_ACCESSORYVIEW);
				convertViewCell.getAccessoryView().setGravity(Gravity.RIGHT);

				// The default cover is decoded once to measure its width; later cells reuse
				// m_defaultIconSize.
				if (m_defaultIconSize <= 0) {
					Bitmap defaultBitmap = BitmapFactory.decodeResource(
							getContext().getResources(), DEFAULT_ICON_ID);
					m_defaultIconSize = defaultBitmap.getWidth();// 以宽为准
				}
				if (m_defaultIconSize > 0) {
					convertViewCell.setIconSize(m_defaultIconSize);
				}
			}

			// 自定义默认头像View
			View iconView = convertViewCell.getCustomIconView();
			// A custom EvImageView replaces the cell's own icon the first time the cell is built;
			// reused cells keep it.
			if (iconView == null || !(iconView instanceof EvImageView)) {
				iconView = new EvImageView(m_context);
				((EvImageView) iconView).setDefaultResId(DEFAULT_ICON_ID);
				convertViewCell.getIconView().setVisibility(View.GONE);
				iconView.setClickable(false);
				convertViewCell.setCustomIconView(iconView);
			}

			// The icon is reset to the default cover before any download so a reused cell does not
			// keep the previous row's image.
			if (mDefaultIconBitmap != null) {
				((EvImageView) iconView).setImageBitmap(mDefaultIconBitmap);
			} else {
				((EvImageView) iconView).setImageResource(DEFAULT_ICON_ID);
			}

			String songID = getSongID(row);
			// 图片
			if (m_bNeedToLoadImageWhenGetCell) {
				// A cover is requested only when a URL can be found; otherwise the default stays.
				String urlString = getSongAlbumUrl(row);
				if (urlString != null) {
					setUrlImage(urlString, row, iconView);
				}
			}

			// 歌曲名称\歌手名称
			convertViewCell.getCenterMainLabel()
					.setText(getSongName(row));

			// Example: maxscore 8.67, playnum 120 and filesize 12345678 give 最高8.7分|点唱120次|12.3MB.
			String strTmp = "最高" + getScore(getMaxScoreString(row)) + "分|"
					+ "点唱" + getPlayNum(row) + "次|"
					+ getFileSize(getFileSizeString(row)) + "MB";
			convertViewCell.getCenterSubLabel().setText(strTmp);

			// A new accessory layout is built on every bind, so a reused cell never keeps the
			// previous row's singer or mic.
			LinearLayout accessoryLayout = new LinearLayout(getContext());
			accessoryLayout.setOrientation(LinearLayout.HORIZONTAL);
			convertViewCell.setCustomAccessoryView(accessoryLayout);

			// 本地歌手显示
			TextView txtSingerName = new TextView(getContext());
			txtSingerName.setText(getSingerName(row));
			accessoryLayout.addView(txtSingerName);

			// 有资源并且资源下载完成时显示绿mic
			int resID = ResManager.getInstance().getResIdWithSongId(songID, DataItem.RESTYPE_SONG);

			// The mic is added only when the song has a local resource whose status is
			// RESSTATUS_COMPLETE; a resID below 0 means no resource.
			if (resID >= 0) {
				DataItem itemTmp = new DataItem();
				itemTmp.setResID(resID);
				ArrayList<DataItem> listTmp = new ArrayList<DataItem>();
				ResManager.getInstance()
						.QueryResInfo(itemTmp, listTmp, null, 0, 1);
				if (listTmp.size() > 0) {
					EvLog.w("test", "status=" + listTmp.get(0).getResStatus());
					if (listTmp.get(0).getResStatus() == DataItem.RESSTATUS_COMPLETE) {
						ImageView ImageTmp = new ImageView(getContext());
						ImageTmp.setBackgroundResource(R.drawable.mic);
						accessoryLayout.addView(ImageTmp);
					}
				}
			}

			return convertViewCell;
		};

		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return null;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		};
	};

	private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
		@Override
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableView.EvTableViewCellStatus cellStatus) {
			// Taps are ignored while m_songListLoading is set; the data listener clears it on
			// every list response.
			if (m_songListLoading) {
				return;
			}
			m_searchView.hideSoftKeyBoard(); // 隐藏输入面板
			// The tapped row's song id, song name, singer id and singer name go to IntonationPage,
			// which this page's controller creates.
			IntonationPage.IntonationPageParam param = new IntonationPage.IntonationPageParam(getTabIndex());
			param.songId = getSongID(row);
			param.songName = getSongName(row);
			param.singerId = m_datas.get(row).get("songsterid");
			param.singerName = getSingerName(row);
			EvLog.v("songname=" + param.songName + ",singername="
					+ param.singerName);
			// 进行跳转到点歌界面
			getOwnerController().requestCreate(IntonationPage.class, param);
		}
	};

	private boolean m_bNeedToLoadImageWhenGetCell = true;// 是否需要在getcell方法中获取图片

	private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {
		@Override
		public void onDeselectCell(EvTableView tableView, int section, int row,
				EvTableView.EvTableViewCellStatus cellStatus) {
			// Deselecting clears the selection and hides all four expand views for that row.
			cellStatus.bSelected = false;
			cellStatus.bShowExpandViewLeft = false;
			cellStatus.bShowExpandViewTop = false;
			cellStatus.bShowExpandViewRight = false;
			cellStatus.bShowExpandViewBottom = false;
		}
	};

	private EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableView) {
			// A footer pull asks for the next page of whichever list is active.
			getMoreResult();
		}
	};

	private IDataListener m_dataListener = new IDataListener() {
		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
			// Only responses with the intonation-list message id are handled; each one clears the
			// hint and the loading flag, whatever the result.
			if (recvInfo.mMsgID.equals(MsgID.getDcIntonationListR())) {
				hideHintView();
				m_songListLoading = false;
				// A non-zero event is a failure: with no rows, the notice shows the failure text
				// and refresh image; with rows, the footer is re-armed so the page can be
				// requested again.
				if (nEvent != 0) {
					if (getDataCount() <= 0) {
						resetNoticeView(getString(R.string.em_load_failed), true);
					} else {
						m_tableView.footerNotifyLoadFinish();
						m_tableView.setFooterLoadEnabled(true);
					}
					if (recvInfo.mErrorMsg != null) {
						EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
					}
				} else {
					// The first successful category response ends the automatic load in onResume.
					if (m_loadSongListEnable == true && m_isSearching == false) {
						m_loadSongListEnable = false;
					}
					List<Map<String, String>> tmpList = recvInfo.mXmlInfo
							.getRecordList();
					for (int i = 0; i < tmpList.size(); i++) {
						m_datas.add(tmpList.get(i));
					}
					// The total comes from the total attribute, else from totalnum, else stays 0,
					// which turns paging off.
					int total = 0;
					String tmpString = recvInfo.mXmlInfo
							.getRecordsAttribute("total");
					if (tmpString != null && tmpString.length() > 0) {
						total = (Integer.valueOf(tmpString));
					} else {
						tmpString = recvInfo.mXmlInfo
								.getRecordsAttribute("totalnum");
						if (tmpString != null && tmpString.length() > 0) {
							total = (Integer.valueOf(tmpString));
						}
					}
					// The notice gets the mode's empty text and the refresh image is hidden.
					resetNoticeView(getNoticeString(), false);
					// Cover loading in cellForRow is switched on once more than one page of rows
					// is held.
					if (m_datas.size() > REQUEST_SONG_NUM) {
						m_bNeedToLoadImageWhenGetCell = true;
					}
					m_tableView.reloadData();
					m_tableView.footerNotifyLoadFinish();
					// More pages are offered only when the total exceeds the rows held and this
					// page was full. Example: total 45, two pages give 40 rows with 20 just
					// returned, so the footer stays on; the next page returns 5 for 45 rows, so it
					// turns off.
					if (total > getDataCount()
							&& tmpList.size() >= REQUEST_SONG_NUM) {
						m_tableView.setFooterLoadEnabled(true);
					} else {
						m_tableView.setFooterLoadEnabled(false);
					}
				}
			}
		}
	};
}
