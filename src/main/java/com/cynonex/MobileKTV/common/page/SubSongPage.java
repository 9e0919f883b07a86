/*
 * Lists songs for one sound-accuracy category in a table that loads more on pull-up, with a search
 * box above it, and opens IntonationPage when a song is tapped. Requests go through the shared
 * DataProxy instance. The listener registered in onResume and removed in onPause appends each
 * returned batch to m_datas, sets the bottom drag status from the reported total, and reloads the
 * table. The table's data source then formats each record into a cell. Paging uses a one-based
 * start position equal to the current record count plus one. Album images are loaded while cells
 * are bound, paused during scrolling, and fetched for the visible cells once scrolling stops.
 */
package com.cynonex.MobileKTV.common.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.page.ExitProgramDialog;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.AppPageController;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.CommonUI.view.EvSearchView.inputDataListener;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.IndexPath;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnScrollStateChangedListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView.DragStatus;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView.OnDragViewActionListener;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase;
import com.cynonex.EvFramework.util.EvPageBase.PauseReason;
import com.cynonex.EvFramework.util.EvPageBase.ResumeReason;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.common.R;
import com.cynonex.MobileKTV.common.utils.EvSongListPageParam;
import com.cynonex.MobileKTV.common.utils.UserLoginButton;
import com.cynonex.MobileKTV.intonation.page.IntonationPage;
import com.cynonex.MobileKTV.intonation.page.IntonationPage.IntonationPageParam;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.net.download.EvImageLoader.IImageLoaderEvent;
import com.cynonex.common.utils.ViewImageLoadManager;
import com.cynonex.common.utils.ViewImageLoadManager.ISetViewImageListener;
import com.cynonex.common.xml.MsgID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubSongPage extends AppPage {
	private static String LOG_TAG = SubSongPage.class.getSimpleName();
	
	/**
	 * Minimum cell height in dp; it is multiplied by the screen density when applied, so 40
	 * becomes 80 pixels at density 2.
	 */
	private static final int CELL_MIN_HEIGHT = 40;  //cellHeight
	/**
	 * Batch size sent as requestnum for the normal list; also the row count above which a response
	 * turns image loading in cellForRow back on.
	 */
	private static final int REQUEST_SONG_NUM = 20; //每页请求歌曲数
	private static final int DEFAULT_ICON_ID = R.drawable.default_song_cover;
	/**
	 * Cached once for all instances from the first bound cell: its label size in pixels minus one,
	 * later divided by the text scale density because setTextSize(float) takes scaled pixels.
	 */
	private static float m_centerSubTextSize = 0;
	private static float m_accessoryTextSize = 0;
	
	private DragUpdateTableView m_tableView = null;					
	/**
	 * Records received so far, in server order, each a map of field name to value; row n of the
	 * table is element n, and the list size drives the next start position.
	 */
	private List<Map<String, String>> m_datas = null;
	
	
	//搜索无歌曲显示
	private RelativeLayout m_NoticeLayout = null;
	private TextView m_noticeTxtView = null;
	private ImageView m_noticeBtnView = null;
	
	public EvSearchView m_searchView = null;	
	private RequestParam m_SearchRequestParam = null;
	/**
	 * Set by doSearch and cleared by reloadView; it selects the stored search request in
	 * getResultList and the no-result wording in getNoticeString.
	 */
	private boolean m_IsSearching = false;
	/**
	 * One-shot flag: getResultList shows the loading hint only when it is set and then clears it,
	 * so later page loads run without the blocking hint.
	 */
	private boolean m_ShowWaitDialogEnable = true;
	private boolean m_SongListLoading = false;
	/**
	 * Stays true until the first successful non-search response; while true, onResume requests the
	 * list instead of only redrawing.
	 */
	private boolean m_loadSongListEnable = true;
	
	public static final int TYPE_PAGE_KGE = 1;
	public static final int TYPE_PAGE_LIANGEFANG = 2;
	private int m_pageType = TYPE_PAGE_KGE;//页面类型（k歌音准 梁歌房）	
	private Context m_context = null;
	private EvPageParamBase m_param = null;
	/**
	 * Set when the page is opened with a non-empty extra message; it adds a songname filter to the
	 * normal request when the param type is global.
	 */
	private boolean m_bSearchPage = false;

	/**
	 * Turned off while the table scrolls so that cellForRow skips album lookups.
	 */
	private boolean m_bNeedToLoadImageWhenGetCell = true;
	
	
	//tableView数据列表
	private EvTableViewDataSource m_TableViewDataSource = new EvTableViewDataSource() {
		
		@Override
		public int numberOfSection(EvTableView Tableview) {
			return 1;
		}
		
		@Override
		public int numberOfRow(EvTableView Tableview, int nSection) {
			EvLog.w(LOG_TAG, "size = " + m_datas.size());
			return getDataCount();
		}
		
		@Override
		public EvTableViewCell cellForRow(EvTableView Tableview, int nSection,
				int nRow) {
			// Cells are reused under this page's hash code, so setup in the null branch runs only
			// for new cells, while icon, text and accessory are rebound every time.
			EvTableViewCell cell = Tableview.dequeueReusableCellWithIdentifier(SubSongPage.this.hashCode());			
			if (cell == null) {
				cell = new EvTableViewCell(getContext(), SubSongPage.this.hashCode());
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewBottom(null);
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setIconViewReserveSpace(false);
				cell.setHighlightable(true);
				cell.getCenterMainLabel().setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
				cell.getCenterMainLabel().setSingleLine(true);
				cell.getCenterSubLabel().setSingleLine(true);
				cell.getAccessoryView().setGravity(Gravity.RIGHT);
				cell.setMinimumHeight((int) (CELL_MIN_HEIGHT*EvUIKit.getScreenDensity()));
				Bitmap bitmap =BitmapFactory.decodeResource(getContext().getResources(),DEFAULT_ICON_ID);
				// The icon size is the pixel width of the default cover bitmap.
				cell.setIconSize(bitmap.getWidth());
			}

			
			//根据情况获取cell数据
			cell.getIconView().setBackgroundResource(DEFAULT_ICON_ID);
			String songID = getSongID(nRow);
			if (m_bNeedToLoadImageWhenGetCell){
				String defaultIconUrl = m_datas.get(nRow).get("albumurl");
				ViewImageLoadManager.getInstance().setViewWithSongAlbum(songID, defaultIconUrl, getSetViewImageListener(cell.getIconView()));
			}			
			cell.getCenterMainLabel().setText(getSongName(nRow));		
			
			// Example: maxscore "85.67", playnum "12" and filesize "2345678" give
			// 最高85.7分|点唱12次|2.3MB.
			String subStr = "最高"+ getScore(getMaxScoreString(nRow))
					       +"分|点唱"
					       +getPlayNum(nRow)
					       +"次|"
					       +getFileSize(getFileSizeString(nRow))
					       +"MB";			
			cell.getCenterSubLabel().setText(subStr);
			
			
			if(m_centerSubTextSize == 0) m_centerSubTextSize = cell.getCenterSubLabel().getTextSize()-1;
			cell.getCenterSubLabel().setTextSize(m_centerSubTextSize/EvUIKit.getTextScaleDensity());
			
			// A new accessory layout is built on every bind, holding the singer name and, when the
			// song is stored locally, a mic icon.
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			cell.setCustomAccessoryView(layout);			
			
			TextView textview = new TextView(getContext());
			textview.setText(getSingerName(nRow));
			if(m_accessoryTextSize == 0) m_accessoryTextSize = textview.getTextSize()-1;
			textview.setTextSize(m_accessoryTextSize/EvUIKit.getTextScaleDensity());
			
			layout.addView(textview);
						
			// A non-negative resource ID means the song is known to ResManager; the mic icon is
			// added only when the first queried record has complete status.
			int nResID = ResManager.getInstance().getResIdWithSongId(songID, DataItem.RESTYPE_SONG);
			if(nResID >= 0){
				DataItem tmpSrcInfo = new DataItem();
				tmpSrcInfo.setResID(nResID);
				ArrayList<DataItem> DataItemlist = new ArrayList<DataItem>();
				ResManager.getInstance().QueryResInfo(tmpSrcInfo,DataItemlist,null, 0, 1);

				if(DataItemlist.size() > 0) EvLog.w("test", "status="+DataItemlist.get(0).getResStatus());
				if(DataItemlist.size() > 0 && DataItemlist.get(0).getResStatus() == DataItem.RESSTATUS_COMPLETE){
					ImageView imageView = new ImageView(getContext());
					imageView.setBackgroundResource(R.drawable.mic);
					layout.addView(imageView);
				}			
			}
			return cell;
		}

		@Override
		public View headerViewForSection(EvTableView Tableview, int nSection) {
			return null;
		}

		@Override
		public View footerViewForSection(EvTableView Tableview, int nSection) {
			return  null;
		}
	};
		
	//listener
	private OnSelectCellListener m_TableViewSelectCellListener = new OnSelectCellListener() {
		
		@Override
		public void onSelectCell(EvTableView Tableview, int nSection, int nRow,
				EvTableViewCellStatus cellStatus) {
			
			// Taps are ignored while m_SongListLoading is set.
			if(m_SongListLoading)
				return;
			m_searchView.hideSoftKeyBoard();			
			// Unlike the other fields, the singer ID is read directly from the songsterid key,
			// with no fallback key.
			IntonationPageParam param = new IntonationPageParam(getTabIndex());
			param.songId = SubSongPage.this.getSongID(nRow);
			param.songName = SubSongPage.this.getSongName(nRow);
			param.singerId = m_datas.get(nRow).get("songsterid");
			param.singerName = getSingerName(nRow);
			EvLog.v("songname=" + param.songName +",singername=" + param.singerName);
			// Opens IntonationPage in this page's controller, passing the tab index and the row's
			// song and singer.
			getOwnerController().requestCreate(IntonationPage.class,  param);
		}
	};
		
	private OnDeselectCellListener m_TableViewDeSelectCellListener = new OnDeselectCellListener() {
		
		@Override
		public void onDeselectCell(EvTableView Tableview, int nSection, int nRow,
				EvTableViewCellStatus cellStatus) {
			// Deselecting clears the selected flag and hides all four expand views for the row.
			cellStatus.bSelected = false;
			cellStatus.bShowExpandViewLeft = false;
			cellStatus.bShowExpandViewTop = false;
			cellStatus.bShowExpandViewRight = false;
			cellStatus.bShowExpandViewBottom = false;			
		}
	};
		
	private OnDragViewActionListener m_TableViewBottomUpdateActionListener = new OnDragViewActionListener() {
		
		@Override
		public void onDragViewDragMove(EvDragUpdateTableView tableView,
				float fMovePercent) {

		}
		
		@Override
		public void onDragViewDragEnd(EvDragUpdateTableView tableView,
				float fMovePercent) {

		}
		
		@Override
		public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
			// Releasing the bottom drag requests the next batch without the blocking hint.
			getMoreResult();
		}
		
		@Override
		public void onDragViewDragCancel(EvDragUpdateTableView tableView) {
			

		}
	};	
	
	@Override
	protected boolean onBackKeyClick() {
		// When this page is the one registered for its tab, back shows the exit dialog and
		// consumes the key; otherwise the base class handles it.
		int nIdx = ((AppPageController)getOwnerController()).findPageOfTabIndex(getTabIndex());
		if(nIdx>=0&&getOwnerController().getPage(nIdx)==this){
			ExitProgramDialog.getInstance(getOwnerController()).show();
			return true;
		}
		return super.onBackKeyClick();
	}
	
	@Override
	protected String getTitleText() {
		// The cast requires m_param to be an EvSongListPageParam.
		return ((EvSongListPageParam)m_param).mTitleString;
	}
	
	
	@Override
	protected void onCreate(EvPageParamBase param) {
		super.onCreate(param);
		m_param = param;
		m_context = getContext();
		String szExParam = null;
		// Only an EvSongListPageParam supplies the page type and extra message; otherwise the type
		// stays TYPE_PAGE_KGE and no search word is set.
		if(param instanceof EvSongListPageParam) {
			EvSongListPageParam songListParam = (EvSongListPageParam)param;
			m_pageType = songListParam.pageType;
			szExParam = ((EvSongListPageParam) param).mExMsg;
		}
		// Created before the views and listeners are set up, since numberOfRow reads its size.
		m_datas = new ArrayList<Map<String,String>>();
		initPageViews(szExParam);
		setViewListeners();
		
		if(m_pageType == TYPE_PAGE_LIANGEFANG) {
			setBottomViewVisible(false);
		} else {
			setBottomViewVisible(true);
		}
		m_topView.getRightButton().setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume(ResumeReason enResumeReason) {
		super.onResume(enResumeReason);
		m_bNeedToLoadImageWhenGetCell = true;
		// Registered here and removed in onPause, so responses that arrive while the page is
		// paused are not applied.
		DataProxy.getInstance().addDataEventListener(m_dataListener);
		// The first resume fetches the list; later resumes, and any resume while a search is
		// active, only redraw the existing rows.
		if (m_loadSongListEnable && !m_IsSearching) {
			getResultList();
		} else {
			m_tableView.reloadData();
		}
		
		if(m_pageType == TYPE_PAGE_LIANGEFANG) {
			setBottomViewVisible(false);
			m_topView.getRightButton().setVisibility(View.GONE);
		} else {
			m_topView.getRightButton().setVisibility(View.VISIBLE);
			UserLoginButton.setButton(this, m_topView.getRightButton());   //用户中心按钮
		}
	}
	
	@Override
	protected void onPause(PauseReason enPauseReason) {
		m_searchView.hideSoftKeyBoard();
		this.hideProcessingHintView();
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		super.onPause(enPauseReason);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//@see dialog show and hide
	private void showHintView(String szHint){
		// Only a resumed page shows the hint. The empty view is removed so the no-song notice does
		// not appear behind it, and touches are blocked until hideHintView.
		if (isResume()){
			m_tableView.setEmptyView(null);
			m_tableView.setAllowUserInteraction(false);
			showProcessingHintView(szHint);
		}
	}
	
	private void hideHintView(){
		m_tableView.setAllowUserInteraction(true);
		// Restores the notice layout as the empty view without changing its text.
		m_tableView.setEmptyView(getNoticeView(null));
		hideProcessingHintView();
	}
	
	private void initPageViews(String szSearchWord) {
		LinearLayout mainLayout = (LinearLayout)View.inflate(getContext(), R.layout.subsongpage_main, null);
		mainLayout.setBackgroundColor(0xFFEDEDED);
		LinearLayout searchLayout = (LinearLayout)mainLayout.findViewById(R.id.songlist_searchviewlayout);
		m_searchView = new EvSearchView(getContext(), 3);
		// A non-empty extra message marks this as a search page and fills the search box with it.
		if(szSearchWord != null && szSearchWord.length() > 0) {
			m_bSearchPage = true;
			m_searchView.setSearchText(szSearchWord);
		}
		searchLayout.addView(m_searchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		m_tableView = new DragUpdateTableView(m_context, EvTableViewType.Plain);
		// Weight 1 lets the table fill the height left below the search box.
		mainLayout.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
		setContentView(mainLayout);
	}
	
	private void setViewListeners() {
		m_searchView.setOnClickSearchBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = m_searchView.getSearchText();
				doSearch(key);		
			}
		});
		// Typing in the search box drops the search-page filter and restarts the normal list from
		// its first record.
		m_searchView.setDataListener(new inputDataListener() {
			
			@Override
			public void onInputData() {
				m_bSearchPage = false;
				reloadView();
			}
		});
		m_tableView.setDataSource(m_TableViewDataSource);
		m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
		m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
		// Only the bottom drag is active, and it is used to load more rows.
		m_tableView.setDragViewTopEnable(false);
		m_tableView.setOnDragViewBottomActionListener(m_TableViewBottomUpdateActionListener);
		m_tableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);
		
		
		
		m_tableView.setDragViewBottomReserveSpaceWhenLoadFinish(false);
		m_tableView.setDragViewTopReserveSpaceWhenLoadFinish(false);
	}
	
	private void getResultList() {
		RequestParam param = null;
		if (m_IsSearching) {
			param = m_SearchRequestParam;
			// The stored search request keeps its keyword and only startpos is updated, e.g. "11"
			// after a first batch of ten rows.
			param.mRequestMap.put("startpos", String.valueOf(getDataCount()+1));
		} else {
			param = new RequestParam();
			param.mMsgID = MsgID.getDcIntonationListR();
			// The songname filter is added only for a search page whose param type is TYPE_GLOBAL.
			if (m_bSearchPage && ((EvSongListPageParam) m_param).type == EvSongListPageParam.TYPE_GLOBAL)
				param.mRequestMap.put("songname", ((EvSongListPageParam) m_param).mExMsg);
			param.mRequestMap.put("soundaccuracytypeid", ((EvSongListPageParam) m_param).mSubIDString);
			// startpos is one-based: with 20 rows loaded, the next request asks from 21.
			param.mRequestMap.put("startpos", String.valueOf(getDataCount()+1));
			param.mRequestMap.put("requestnum", String.valueOf(REQUEST_SONG_NUM));			
		}
		
		DataProxy.getInstance().requestData(param);
		// The hint is shown once each time the flag is set; getMoreResult clears the flag first,
		// so paging happens without the hint.
		if (m_ShowWaitDialogEnable) {
			m_ShowWaitDialogEnable = false;
			showHintView("加载中...");
		}		
	}
	
	private void getMoreResult() {
		m_ShowWaitDialogEnable = false;
		getResultList();
	}
	
	private void reloadView() {
		// Clearing the rows first resets startpos to 1 and empties the table before the new
		// request goes out.
		m_datas.clear();
		m_tableView.reloadData();
		m_ShowWaitDialogEnable = true;
		m_IsSearching = false;
		getResultList();
	}
	
	private void doSearch(String keyString) {
		m_datas.clear();
		m_tableView.reloadData();
		// The search request object is reused; clearing its map drops keys left from the previous
		// search.
		if (m_SearchRequestParam == null)
			m_SearchRequestParam = new RequestParam();
		else
			m_SearchRequestParam.mRequestMap.clear();
		m_SearchRequestParam.mMsgID = "D502";
		m_SearchRequestParam.mRequestMap.put("songname", keyString);
		m_SearchRequestParam.mRequestMap.put("soundaccuracytypeid", ((EvSongListPageParam)m_param).mSubIDString);
		// m_datas was just cleared, so this is always "1".
		m_SearchRequestParam.mRequestMap.put("startpos", String.valueOf(getDataCount()+1));
		m_SearchRequestParam.mRequestMap.put("requestnum", "10");
		m_IsSearching = true;
		getResultList();
	}
	
	private int getDataCount() {
		return m_datas == null?0:m_datas.size();
	}
	
	private String getNoticeString() {
		return m_IsSearching?"抱歉，没有您找的歌曲哦！":"暂无歌曲";
	}
	
	private View getNoticeView(String text) {
		// The notice view is built on first use.
		if(m_NoticeLayout == null) initNoticeView();
		if(text!=null && text.length()>0) m_noticeTxtView.setText(text);
		return m_NoticeLayout;
	}		
	
	/**
	 * Sets the notice text and shows the retry image only when bRefreshEnable is true.
	 */
	private void resetNoticeView(String text,boolean bRefreshEnable){
		if(m_NoticeLayout == null) initNoticeView();
		m_noticeTxtView.setText(text);	
		if (bRefreshEnable) {
			m_noticeBtnView.setVisibility(View.VISIBLE);
		} else {
			m_noticeBtnView.setVisibility(View.GONE);
		}
	}
	
	private void initNoticeView() {
		
		m_NoticeLayout = (RelativeLayout) EvResourceManager.inflate(R.layout.page_notice_layout);
		m_noticeTxtView = (TextView) m_NoticeLayout.findViewById(R.id.notice_label);
		m_noticeTxtView.setGravity(Gravity.CENTER_HORIZONTAL);
		m_noticeTxtView.setTextSize(16);
		m_noticeTxtView.setTextColor(Color.BLACK);
		m_noticeBtnView = (ImageView) m_NoticeLayout.findViewById(R.id.notice_image);
		// The retry image requests again from the current start position, with the loading hint.
		m_noticeBtnView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				m_ShowWaitDialogEnable = true;				
				getResultList();
			}
		});
		m_noticeBtnView.setVisibility(View.GONE);		
	}
	
	private IDataListener m_dataListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {

			// Only responses whose message ID equals the intonation list ID are handled; any other
			// response is ignored.
			if (recvInfo.mMsgID.equals(MsgID.getDcIntonationListR())) {
				hideHintView();
				m_SongListLoading = false;
				// Event 0 is treated as success and any other value as failure.
				if (nEvent == 0) {
					if (m_loadSongListEnable&& !m_IsSearching) {
						m_loadSongListEnable = false;
					}
					List<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();				
					for (int i=0;i<tmpList.size();i++) {
						m_datas.add(tmpList.get(i));
					}
					int nTotal = 0;

					// The total is read from total, else from totalnum; if neither is present it
					// stays 0, so the bottom status becomes LoadFinish.
					String szTotal = recvInfo.mXmlInfo.getRecordsAttribute("total");
					if (szTotal != null && szTotal.length() > 0)
						nTotal = Integer.valueOf(szTotal);
					else {
						szTotal = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
						if (szTotal != null && szTotal.length() > 0) {
							nTotal = Integer.valueOf(szTotal);
						}
					}
					// Example: a total of 45 with 40 rows keeps the bottom drag idle for one more
					// batch; with 45 rows it reports that loading is finished.
					if (nTotal <= getDataCount()) {
						m_tableView.setDragViewBottomStatus(DragStatus.LoadFinish);
					} else {
						m_tableView.setDragViewBottomStatus(DragStatus.Idle);
					}	
					resetNoticeView(getNoticeString(), false);
					// Once more than one batch is loaded, image loading in cellForRow is turned
					// back on.
					if(m_datas.size() > REQUEST_SONG_NUM) m_bNeedToLoadImageWhenGetCell = true;
					m_tableView.reloadData();
				} else {
					// With no rows, the notice offers a retry; with rows already shown, only the
					// bottom drag reports the failure.
					if (getDataCount() <= 0) {
						resetNoticeView("加载时出错", true);
					} else {
						m_tableView.setDragViewBottomStatus(DragStatus.LoadFailed);
					}
					if (recvInfo.mErrorMsg != null)
						EvToast.show(m_context, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
				}
			}		
			
		}
	};			
	
	/**
	 * Loads album images for the cells currently visible and is used after scrolling stops; a
	 * visible index with no cell is logged and skipped.
	 */
	private void getIconImageResource(EvTableView tableView){
		List<IndexPath> ipList = tableView.getVisibleItem();
		for(int i=0;i<ipList.size();i++){
			IndexPath ip = ipList.get(i);
			int nSection = ip.section;
			int nRow = ip.row;
			EvTableViewCell cell = tableView.getCell(nSection, nRow);
			if(cell== null) 
			{
				EvLog.w(LOG_TAG,"cell null");
			} else {
				final String songId = getSongID(nRow);
				ViewImageLoadManager.getInstance().setViewWithSongAlbum(songId, m_datas.get(nRow).get("albumurl"), getSetViewImageListener(cell.getIconView()));				
			}
        }
	}
	
	private OnScrollStateChangedListener m_onScrollStateChangedListener = new OnScrollStateChangedListener() {
		
		@Override
		public void onScrollStateChanged(EvTableView tableView, int scrollState) {
			// Scrolling stops image loading in cellForRow. On idle, the visible cells get their
			// album images and cellForRow loads images again.
			m_bNeedToLoadImageWhenGetCell = false;
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				EvLog.i(LOG_TAG,"scroll state idle");
				getIconImageResource(tableView);						
				m_bNeedToLoadImageWhenGetCell = true;
			}
		}
	};
	
	/**
	 * Returns callbacks for ViewImageLoadManager. A URL is handed to EvImageLoader with the
	 * default cover and the view as extra parameter, and the view comes back in onData to receive
	 * the bitmap. A local path is decoded and set as the background, and a null path leaves the
	 * view unchanged.
	 */
	private ISetViewImageListener getSetViewImageListener(View view){  //view 必须为icon view
		final View finalView = view;
		ISetViewImageListener listener = new ISetViewImageListener(){
			
			@Override
			public void setUrlImage(String url) {
				EvImageLoader.getInstance().DisplayImage(url, new IImageLoaderEvent() {
					
					@Override
					public void onData(int resId, Object exparam) {
						
					}
					
					@Override
					public void onData(Bitmap drawable, Object exparam) {
						
						((Button) exparam).setBackgroundDrawable(new BitmapDrawable(drawable));
					}
				}, R.drawable.default_song_cover, finalView);
			}
			
			@Override
			public void setLocalFile(String filePath) {

				if(filePath!=null){
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					((Button) finalView).setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		};
		return listener;
	}
	
	/**
	 * Each getter reads a primary key and falls back to a short key when it is absent; an index at
	 * or beyond the row count logs a warning and returns null.
	 */
	private String getSongID(int index){
		String result = null;
		if (index >= m_datas.size()) 
			EvLog.w(LOG_TAG,"index invalid !!!");		
		else {
			result = m_datas.get(index).get("songid");
			if(result == null)
				result = m_datas.get(index).get("id");
		}
		return result;
	}
	
	private String getSongName(int index){
		String result = null;
		if (index >= m_datas.size()) 
			EvLog.w(LOG_TAG,"index invalid !!!");		
		else {
			result = m_datas.get(index).get("songname");
			if(result == null)
				result = m_datas.get(index).get("s");
		}
		return result;
	}
	
	private String getSingerName(int index){
		String result = null;
		if (index >= m_datas.size()) 
			EvLog.w(LOG_TAG,"index invalid !!!");		
		else {
			result = m_datas.get(index).get("songstername");
			if(result == null)
				result = m_datas.get(index).get("g");
		}
		return result;
	}
	
	private String getMaxScoreString(int index){
		String result = null;
		if (index >= m_datas.size()) 
			EvLog.w(LOG_TAG,"index invalid !!!");		
		else {
			result = m_datas.get(index).get("maxscore");
			if(result == null)
				result = m_datas.get(index).get("score");
		}
		return result;
	}
	
	private String getPlayNum(int index){
		String result = null;
		if (index >= m_datas.size()) 
			EvLog.w(LOG_TAG,"index invalid !!!");		
		else {
			result = m_datas.get(index).get("playnum");
			if(result == null)
				result = m_datas.get(index).get("play");
			
		}
			
		return result;		
	}	
	
	private String getFileSizeString(int index){
		String result = null;
		if (index >= m_datas.size()) 
			EvLog.w(LOG_TAG,"index invalid !!!");		
		else {
			result = m_datas.get(index).get("filesize");
			if(result == null)
				result = m_datas.get(index).get("size");
		}
			
		return result;
	}
	
	private String getFileSize(String src){
		String result = null;
		String tailString = null;
		// Null, or a string of five or fewer characters, gives "0".
		if(src == null||src.length() <= 5){
			result = "0";
		} else {
			int len = src.length();
			String subString = src.substring(len-1);
			// A trailing M is dropped before conversion.
			if(subString.equals("M")) len = len-1;
			tailString = src.substring(0,len);
			// Drops the last four digits and divides by 100, then trims the result with getScore:
			// "2345678" gives 234, then 2.34, then "2.3".
			result = tailString.substring(0,len-4);
			result = String.valueOf(Float.valueOf(result)/100);
			result = getScore(result);					
		}
		return result;
	}
	
	private String getScore(String score){
		String result = null;
		// Null, empty, no dot, or a dot at position 0 returns the input unchanged, e.g. "90" stays
		// "90".
		if(score == null||score.length() <= 0||score.indexOf('.')<=0) 
			result = score;
		else {
			int len = score.length();
			char[] temp = score.toCharArray();
			float retValue = Float.valueOf(score);
			int index =  score.indexOf('.');

			if(len - index > 2){                   //设置小数位数
				// A second decimal digit above '5' (character code 53) adds 0.1 before trimming:
				// "85.67" becomes about 85.77 and then "85.7", while "85.65" gives "85.6".
				if(temp[index + 2] > 53) retValue = (float) (retValue + 0.1);
			}
			result = String.valueOf(retValue);
			temp = result.toCharArray();
			len = result.length();
			index =  result.indexOf('.');
			// Keeps one digit after the dot.
			if(index >0  && len - index > 2){                   //设置小数位数
				result = result.substring(0, index + 2);
			}
		}
		return result;
	}
}
