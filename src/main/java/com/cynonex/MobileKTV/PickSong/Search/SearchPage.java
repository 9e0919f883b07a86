/*
 * Runs a search page for songs and singers in two modes. While the user types, each text change
 * starts a quick search whose suggestions fill mTableView; when there are no suggestions, the
 * stored search history is shown instead. Submitting a keyword hides that table and sends a singer
 * request and a song request in parallel; each finish listener appends its page and calls
 * onGetListFinish, which does nothing until both requests are done and then picks mListType, the
 * section layout of mResultTableView. Tapping a song row expands a menu whose buttons act on
 * mSelectedSongIndex and send add, top or collect operations. mLoading blocks new actions until
 * the current operation reports back.
 */
package com.cynonex.MobileKTV.PickSong.Search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage.AppPageParam;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.IndexPath;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnScrollStateChangedListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase;
import com.cynonex.EvFramework.util.EvPageBase.PauseReason;
import com.cynonex.EvFramework.util.EvPageBase.ResumeReason;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.OnLoginResultListener.LoginResult;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.UserLoginPageParam;
import com.cynonex.MobileKTV.PickSong.CommonSongCustomCell;
import com.cynonex.MobileKTV.PickSong.CommonSongPage.CommonSongPageParam;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.PickSong.Search.QuickSearchOperation.QuickSearchOperationParam;
import com.cynonex.MobileKTV.PickSong.Search.QuickSearchOperation.QuickSearchOperationResult;
import com.cynonex.MobileKTV.PickSong.Search.QuickSearchOperation.QuickSearchResultData;
import com.cynonex.MobileKTV.PickSong.Singer.SingerSong.SingerSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.Stb.StbSyncUtil.StbData;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.WebPage.CommonWebPage.CommonWebPageParam;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoadUtil;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Operation.SearchOperation.SongSearchOperation;
import com.cynonex.common.Operation.SearchOperation.SongSearchOperation.SongSearchOperationParam;
import com.cynonex.common.Operation.SearchOperation.SongSearchOperation.SongSearchOperationResult;
import com.cynonex.common.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOperationObserver;
import com.cynonex.common.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.Operation.SingerOperation.SingerOperationParam.SingerRequestType;
import com.cynonex.common.Operation.SingerOperation.SingerOperationResult;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectOptType;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationObserver;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationParam;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationResult;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptCtrlType;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationObserver;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationParam;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationResult;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.data.AppData.OrderedSongData;
import com.cynonex.common.data.AppData.RequestSingerParam;
import com.cynonex.common.data.SingerInfo;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvHintViewFlagManager;
import com.cynonex.common.utils.EvInputMethodManager;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvUrlManager;
import com.cynonex.common.utils.SelectSongAnimation.SelectSongAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle pairing: onResume registers the STB data listener and reloads history, and onPause
 * unregisters it and stops every operation this page owns. As a result, no finish listener runs
 * while the page is paused.
 */
public class SearchPage extends RemoteControlAppPage {
	private static final String TAG = "addlin";
	private Context mContext;
	/**
	 * mListType takes one of these values and decides the result table's layout. NONE gives no
	 * sections. SINGER or SONG gives one section. SINGER_SONG gives two, with singers in section 0
	 * and songs in section 1.
	 */
	private static final int LIST_TYPE_NONE = 0;	//初始状态
	private static final int LIST_TYPE_SINGER = 1;
	private static final int LIST_TYPE_SONG = 2;
	private static final int LIST_TYPE_SINGER_SONG = 3;
	/**
	 * Suggestions are capped at QUICK_REQUEST_NUM per quick search. REQUEST_NUM is the page size
	 * of singer and song requests. It is also the limit on tracked image urls and the row from
	 * which a song tap counts as a "load more" click.
	 */
	private static final int QUICK_REQUEST_NUM = 10;
	private static final int REQUEST_NUM = 30;
	/**
	 * Width in dp of the song cell's left area. Scaled by density in onCreate, it also shifts the
	 * add-song animation rect, so 20dp at density 2 becomes 40px.
	 */
	private static final int SONG_CELL_LEFT_MARGIN = 20;
	private String mKeyWord;
	/**
	 * Computed on the first singer cell built, as 54dp times density (for example 162px at density
	 * 3), and then reused for every singer icon.
	 */
	private int mDefaultIconSize = -1;
	private int mListType = LIST_TYPE_NONE;
	/**
	 * True while a search or page load, a room operation or a collect operation is running. Footer
	 * loads and menu buttons return early while it is set, and the finish handlers clear it.
	 */
	private boolean mLoading = false;

	/**
	 * startSearch sets this flag so that the first reload of a new search scrolls back to row 0.
	 * onGetListFinish clears it after scrolling, so later footer page loads keep the user's scroll
	 * position.
	 */
	private boolean m_bNeedToScrollToTop = false;
	
	private boolean mIsMoreSinger = false;//点击更多歌手标志
	private boolean mIsMoreSong = false;//点击更多歌曲标志
	/**
	 * Screen rect of the last tapped song cell, used as the start of the add-song animation; null
	 * until the first tap.
	 */
	private Rect mClickedBtnRect = null;
	private int mRectLeftMargin = 0;

	private LinearLayout mNoticeLayout = null;
	private TextView mNoticeTextView = null;
	private ImageView mNoticeBtnView = null;

	private ArrayList<SingerInfo> mSingerList = new ArrayList<SingerInfo>();
	/**
	 * Singer paging state. The next request starts at mSingerList.size(). mSingerTotalNum is the
	 * server's total and mSingerReturnNum is the size of the last page; onGetListFinish compares
	 * the two to decide whether more can be loaded.
	 */
	private boolean mSingerRequestFinish = true;
	private boolean mSingerRequestFail = false;
	private int mSingerTotalNum = 0;	
	private int mSingerReturnNum = 0;
	/**
	 * Base url for singer icons; the file id is appended as "?fileid=<id>".
	 */
	protected String mPicUrlHead = null;
	/**
	 * The collapsed singer section shows at most this many rows; the "more" footer appears only
	 * when both the list and the total exceed it.
	 */
	private static final int DEFAULT_NUM_OF_SINGER_TO_SHOW = 3;
	
	private ArrayList<SongInfo> mSongList = new ArrayList<SongInfo>();
	private boolean mIsGradedSongExist = false; // 用于标记是否有功能使用提示
	private boolean mSongRequestFinish = true;
	private boolean mSongRequestFail = false;
	private int mSongTotalNum = 0;	
	private int mSongReturnNum = 0;
	/**
	 * Row and section of the song cell that was last expanded. Menu views are built per cell
	 * without their row, so their click handlers read these fields instead.
	 */
	private int mSelectedSongIndex = -1;
	private int mSelectedSongSection = -1;
	/**
	 * Base url from the song search result, used to build the web page url opened by the pk menu
	 * button.
	 */
	private String mDaleizhuUrlHead = null;
	
	/**
	 * True from the end of onCreate until onDestroy. The delayed hint runnable checks it so that
	 * it does not show the overlay on a destroyed page.
	 */
	private boolean mPageEnable = false;

	private List<String> mLoadUrls = null;	//已经加载好的图片
	/**
	 * Maps each requested image url to the view that last asked for it, so the loader callback can
	 * find its target. A second view asking for the same url replaces the first.
	 */
	private Map<String, View> mLoadViewMap = null;	
	/**
	 * initSingerCell starts image loads only while this is true. It is set on resume, on each new
	 * search and on each finished result.
	 */
	private boolean m_bNeedToLoadImageWhenGetCell = true;
	
	/**
	 * Section indexes of the suggestion table. The clear-history section exists only when history
	 * is non-empty, because numberOfSection then returns 3 instead of 2.
	 */
	private static final int TABLE_SECTION_SEARCH_RESULT = 0;
	private static final int TABLE_SECTION_HISTORY = 1;
	private static final int TABLE_SECTION_CLEAR_HISTORY = 2;
	
	private LinearLayout footerLayout;
	private EvSearchView mSearchView;
	private EvTableView mTableView;
	private LinearLayout mTableViewEmptyView;
	private Button mSearchBtn;
	
	private AppEdgeUpdateTableView mResultTableView;
	
	private View mSelectedBtn;
	private static final int CELL_MIN_HEIGHT = 48;// DP
	
	/**
	 * Suggestion and history lists are final and refilled in place, so the table data source
	 * always reads the current contents.
	 */
	private final List<QuickSearchResultData> mTableQuickSearchResults
            = new ArrayList<QuickSearchResultData>();
	private final List<QuickSearchResultData> mTableHistroies
	        = new ArrayList<QuickSearchResultData>();
    /**
     * Shared quick-search operation. Every new keystroke search and every pause calls stopAll on
     * it, so only the latest request's results arrive.
     */
    private QuickSearchOperation mSearchOperation = QuickSearchOperation.instance();

	@Override
	protected String getTitleText() {
		return "搜索";
	}
	
	@Override
	protected void onCreate(EvPageParamBase param) {
		// The collections are created before initPageView, and initPageView runs before
		// setPageListener, because the listeners attach to views that initPageView creates.
		super.onCreate(param);
		mContext = getContext();
		setTopViewVisible(false);
		setBottomViewVisible(false);

		mLoadUrls = new ArrayList<String>();
		mLoadViewMap = new HashMap<String, View>();
		
		initPageView();
		setPageListener();
		
		// For example, 20dp at density 2.5 gives a 50px offset for the animation rect.
		mRectLeftMargin = (int) (SONG_CELL_LEFT_MARGIN * EvUIKit.getScreenDensity());
		mPageEnable = true;
		
	}
	
	/**
     * 快速搜索监听, 用于我输入时搜索的时候, 会触发此监听
     */
    private EvOperation.EvOperationEventListener mSearchFinishListener = new EvOperation.EvOperationEventListener() {

        @Override
        public void onEvent(EvOperationData operationData) {
            // Failures are ignored, so the previous suggestions stay on screen. On success the
            // list is cleared before the copy, so suggestions from older text never mix with new
            // ones.
            if (operationData.result.resultType == EvOperationResultType.Success) {
                QuickSearchOperationResult result = (QuickSearchOperationResult)operationData.result;
                
                mTableQuickSearchResults.clear();
                for (int i = 0; i < result.results.size(); ++i) {
                	mTableQuickSearchResults.add(result.results.get(i));
                }
                
                // 统计:仅当搜索到结果的时候，才会统计一次
                if (mTableQuickSearchResults.size() > 0) {
                    StatisticLog.onSearchKeyworkMatchEvent(mContext, StatisticLog.OPT_TYPE_CLICK_SEARCH);
                }
                mTableView.reloadData();
            }
        }
    };
    
	@Override
	protected void onResume(ResumeReason reason) {
		super.onResume(reason);
		// Bound means a room is bound and no demo is showing; otherwise the selected-count badge
		// is reset to "0".
		boolean isBinded = (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing());
		if (isBinded) {
			showSelectedNum();
		} else {
			((CustomTitleSubView)mSelectedBtn).getUpTextView().setText("0");
		}
		StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);
		// The empty view is dropped here and reinstalled by restoreHistroyFromFile right after the
		// history is reloaded from storage.
		mTableView.setEmptyView(null);
		restoreHistroyFromFile();
		m_bNeedToLoadImageWhenGetCell = true;
		
		// startSearch hides the search button, so GONE means results are showing and the keyboard
		// should stay down; otherwise the input gets focus and the keyboard opens.
		if (mSearchBtn != null && mSearchBtn.getVisibility() == View.GONE) {
		    mSearchView.hideSoftKeyBoard();
		    mSearchView.clearFocusOnInputView();
		} else {
		    mSearchView.requestFocusOnInputView();
		    EvInputMethodManager.showInputMethod(mContext);
		}
	}
	
	@Override
	protected void onPause(PauseReason reason) {
		// The listener is removed and all operations are stopped before super.onPause, so no
		// callbacks reach views while the page is paused.
		StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);
		cancelAllOperation();
		super.onPause(reason);
	}
	
	@Override
	protected void onDestroy() {
		// The collections are nulled after clearing; the load-map helpers check for null, so image
		// callbacks that arrive later do nothing.
		if (mLoadViewMap != null) {
			mLoadViewMap.clear();
			mLoadViewMap = null;
		}
		if (mLoadUrls != null) {
			// Pending loads for every tracked url are cancelled before their bitmaps are recycled.
			for (int i = 0; i < mLoadUrls.size(); ++i) {
				EvImageLoader.getInstance().CancelImageLoad(mLoadUrls.get(i));
			}
			EvImageLoader.getInstance().recycleBitmap(mLoadUrls);
			mLoadUrls.clear();
			mLoadUrls = null;
		}
		if (mSearchView != null) {
		    mSearchView.setDataListener(null);
		}
		mPageEnable = false;
		if (mHandler != null) {
	        // Removes a pending delayed show of the not-graded hint so that it cannot fire after
	        // destroy.
	        mHandler.removeCallbacks(mShowNoticeHintViewRunnable);
	    }
		if (mNotGradedUsageView != null) {
            mNotGradedUsageView.hide();
        }
		super.onDestroy();
	}

	private void cancelAllOperation() {
	    // Each stop call passes this page as owner, matching the owner set on every observer
	    // started here.
	    mSearchOperation.stopAll();
		SongSearchOperation.getInstance().stop(this);
		CollectSongOptOperation.getInstance().stop(this);
		StbSongOptOperation.getInstance().stop(this);
		SingerOperation.getInstance().stop(this);
	}

	private void initPageView() {
		// Builds a vertical layout. The top row holds back, the search view (weight 1), the search
		// button and the selected entry. Below it, mTableView and mResultTableView each take
		// weight 1, and only one of them is visible at a time.
		LinearLayout mainLayout = new LinearLayout(mContext);
		setContentView(mainLayout);
		mainLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout searchLayout = new LinearLayout(mContext);
		mainLayout.addView(searchLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		searchLayout.setBackgroundResource(R.drawable.title_bg);
		
		//返回按钮
		EvButton backBtn = new EvButton(mContext);
		backBtn.setSingleLine(false);
		backBtn.setBackgroundDrawable(KTVTool.getStateListDrawableForTopButtonBg());
		backBtn.setIcon(mContext.getResources().getDrawable(R.drawable.title_back_icon));
		backBtn.setPadding(0, 0, 0, 0);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SearchPage.this.finish();
			}
		});
		searchLayout.addView(backBtn, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		//搜索框
		mSearchView = new EvSearchView(mContext, EvSearchView.SEARCH_TYPE_SONG);
		mSearchView.setId(SearchPage.class.hashCode());
		mSearchView.setHintText("歌曲、歌手、简拼");
		searchLayout.addView(mSearchView, new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1));
		((LinearLayout.LayoutParams) mSearchView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		
		mSearchBtn = new Button(mContext);
		mSearchBtn.setText("搜索");
		mSearchBtn.setTextColor(KTVTool.getColorStateListForTopButtonText());
		mSearchBtn.setTextSize(18);
		mSearchBtn.setBackgroundResource(0);
		mSearchBtn.setPadding(0 ,0, 0, 0);
		// At density 3 this margin is 15px, so the search button gets a 30px right margin.
		int margin = (int) (5 * EvUIKit.getScreenDensity());
		searchLayout.addView(mSearchBtn, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		((LinearLayout.LayoutParams) mSearchBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams) mSearchBtn.getLayoutParams()).rightMargin = margin *2;
		mSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty input shows a toast; anything else runs the full search.
				if (EvStringUtil.isEmpty(mSearchView.getSearchText())) {
					EvToast.show(mContext, "搜索内容不能为空"); 
				} else {
					startSearch(mSearchView.getSearchText());
				}
			}
		});
		
		// Added after the search button so that it sits at the right end; it stays GONE until a
		// search is submitted.
		initSelectedEntry(searchLayout);
		
		mTableView = new EvTableView(mContext, EvTableViewType.Plain);
		mainLayout.addView(mTableView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));
		initEmptyView();
		
		// Footer returned by the result data source as the "more singers" row, with a minimum
		// height of 54dp.
		footerLayout = (LinearLayout) inflate(R.layout.search_footer_layout);
		footerLayout.setMinimumHeight((int)(54 * EvUIKit.getScreenDensity()));
		
		// The result table starts hidden with a "no result" notice as its empty view, and
		// startSearch makes it visible.
		mResultTableView = new AppEdgeUpdateTableView(mContext, EvTableViewType.Plain);
		mResultTableView.setEmptyView(getNoticeView(mContext.getResources().getString(
		        R.string.em_search_result_none)));
		mainLayout.addView(mResultTableView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));
		mResultTableView.setVisibility(View.GONE);
	}
	
	private void initSelectedEntry(LinearLayout pLayout) {
		// The badge shows the selected-song count, and tapping it opens SelectedSongPage in the
		// same tab.
		CustomTitleSubView customTitleSubView = PickSongUtil.createCustomSelectedEntryView(mContext);
		mSelectedBtn = customTitleSubView;
		showSelectedNum();
		mSelectedBtn.setPadding(0, 0, 0, 0);
        mSelectedBtn.setBackgroundDrawable(KTVTool.getStateListDrawableForTopButtonBg());
        mSelectedBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    getOwnerController().requestCreate(SelectedSongPage.class, 
			    		new AppPageParam(getTabIndex()));
			}
		});
		pLayout.addView(mSelectedBtn, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		int margin = (int) (10 * EvUIKit.getScreenDensity());
		((LinearLayout.LayoutParams) mSelectedBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams) mSelectedBtn.getLayoutParams()).rightMargin = margin;
		
		// Hidden at first; startSearch shows it and tapping the input hides it again.
		mSelectedBtn.setVisibility(View.GONE);
	}
	
	private void showSelectedNum() {	
		// An empty count from StbSyncUtil is shown as "0".
		String selectedNum = StbSyncUtil.getSelectedNum();		
		if (!EvStringUtil.isEmpty(selectedNum)) {
			((CustomTitleSubView) mSelectedBtn).getUpTextView().setText(selectedNum);
		}else {
			((CustomTitleSubView) mSelectedBtn).getUpTextView().setText("0");
		}
	}
	
	private void initEmptyView() {
		mTableViewEmptyView = new LinearLayout(getContext());
		View emptyView = inflate(R.layout.search_page_emptyview);
		mTableViewEmptyView.addView(emptyView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// All seven notice labels share one dpi-based size.
		int textSize = calcEmptyViewTextSize();
		((TextView) emptyView.findViewById(R.id.notice_line1)).setTextSize(textSize);
		((TextView) emptyView.findViewById(R.id.notice_line2_left)).setTextSize(textSize);
		((TextView) emptyView.findViewById(R.id.notice_line2_center)).setTextSize(textSize);
        ((TextView) emptyView.findViewById(R.id.notice_line2_right)).setTextSize(textSize);
        ((TextView) emptyView.findViewById(R.id.notice_line3_left)).setTextSize(textSize);
        ((TextView) emptyView.findViewById(R.id.notice_line3_center)).setTextSize(textSize);
        ((TextView) emptyView.findViewById(R.id.notice_line3_right)).setTextSize(textSize);
	}
	
	private int calcEmptyViewTextSize() {
		// Starts at 16sp. For example, 240dpi stays 16, 280dpi gives 18, 320dpi gives 20 and
		// 640dpi also gives 20.
		int textSize = 16;
		int curDpi = EvUIKit.getScreenDensityDpi();
		if (curDpi > 240) {
			if (curDpi < 320) {
				textSize += 2;
			} else if (curDpi < 480) {
				textSize += 4;
			} else {
				textSize += 4;
			}
		}
		EvLog.i(TAG, "empty view text size : " + textSize + ",dpi=" + curDpi);
		return textSize;
	}
	
	private void setPageListener() {
	    mSearchView.setDataListener(new EvSearchView.IOnInputDataListener() {
            
            @Override
            public void onTextEmpty() {
                EvLog.i(TAG, "onTextEmpty");
            }
            
            @Override
            public void onTextChange() {
                // Every text change restarts the quick search with the whole current text.
                startQuickSearch(QuickSearchOperation.SEARCH_TYPE_ALL, mSearchView.getSearchText());
            }
        });
	    
	    mSearchView.setOnClickSearchBtnListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                EvLog.i(TAG, "onClickSearchBtn");
                startSearch(mSearchView.getSearchText());
            }
        });
	    
	    mSearchView.setOnClickInputViewEventListener(new IOnEventListener() {
            
            @Override
            public void onEvent(Object arg) {
                // 第一次点击输入框, 应该隐藏"已点",显示 searchbtn
                mSelectedBtn.setVisibility(View.GONE);
                mSearchBtn.setVisibility(View.VISIBLE);
                mSearchView.setDelAllBtnEnable(true);
                
                mTableView.setVisibility(View.VISIBLE);
                mResultTableView.setVisibility(View.GONE);
            }
        });
	    
	    mTableView.setDataSource(mSearchDataSource);
	    mTableView.setOnSelectCellListener(mSourchSelectCellListener);
	    mTableView.setOnScrollStateChangedListener(new OnScrollStateChangedListener() {
			
			@Override
			public void onScrollStateChanged(EvTableView tableView, int state) {
				// Any scroll movement of the suggestion table hides the keyboard and drops input
				// focus.
				if (state != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mSearchView.hideSoftKeyBoard();
					mSearchView.clearFocusOnInputView();
				}
			}
		});
	    mTableView.setEmptyView(mTableViewEmptyView);
        
		footerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both lists are cleared first, so getSingerList starts at position 0 and reloads
				// the full singer list. With songs empty, onGetListFinish then picks
				// LIST_TYPE_SINGER, and mIsMoreSinger makes numberOfRow return every singer.
				mIsMoreSinger = true;
				mSongList.clear();
				mSingerList.clear();
				StatisticLog.onSearchMoreResultClickEvent(mContext, StatisticLog.OPT_TYPE_MORE_SINGER);
				getSingerList(mKeyWord);
			}
		});
		
		// Header loading is off and footer loading is on; reaching the footer calls
		// mFooterOnLoadListener to fetch the next page.
		mResultTableView.setDataSource(mResultDataSource);	       
		mResultTableView.setHeaderLoadEnabled(false);	
        mResultTableView.setFooterLoadEnabled(true);
        mResultTableView.setOnSelectCellListener(mOnSelectCellListener);
		mResultTableView.setOnDeselectCellListener(mOnDeselectCellListener);
		mResultTableView.setFooterOnLoadListener(mFooterOnLoadListener);
		mResultTableView.setOnScrollStateChangedListener(mOnScrollStateChangedListener);
	}
	
	private SpannableString getHLString(String text) {
		return getHLString(text, null);

	}
	
	private SpannableString getHLString(String text, String extRightString) {
	    // The highlight uses the search view's text at bind time, not mKeyWord. For example, text
	    // "Hello" with input "ll" gets a red span from 2 to 4. When the input is not found,
	    // indexOf returns -1 and no span is set. extRightString is appended after the span range.
	    String hlString = mSearchView.getSearchText();
		int startPos = text.indexOf(hlString);
		int endPos = startPos + hlString.length();
		EvLog.w(TAG, "startPos:"+startPos+">endPos:"+endPos
				+">hlString:"+hlString+">text:"+text);
		
		String s = text;
		if (!EvStringUtil.isEmpty(extRightString)) {
			s += extRightString;
		}
		SpannableString ss = new SpannableString(s);
		if (startPos >= 0) {
			int color = Color.rgb(244, 0, 0);
			ss.setSpan(new ForegroundColorSpan(color), startPos, endPos,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	private void initClearCell(EvTableViewCell cell) {
		View view = cell.getCustomContentView();
		// A Button is created only when the cell has none, so a reused clear cell keeps its
		// button; the margin, background and listener are applied each time.
		if (view == null || !(view instanceof Button)) {
			view = new Button(mContext);
			((Button)view).setBackgroundResource(R.drawable.search_page_btn_bg);
			((Button)view).setTextColor(KTVTool.createColorStateList(Color.BLACK,
					Color.WHITE, Color.WHITE, Color.WHITE));
			((Button)view).setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
			((Button)view).setText("清除历史记录");
			((Button)view).setGravity(Gravity.CENTER);
			cell.setCustomContentView(view);
		}
		cell.setCellMarginOverride(new EvMargin(EvStyleCommon.defaultStyle().widgetSpace*2));
		view.setVisibility(View.VISIBLE);
		cell.setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));	//屏蔽按压效果
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearHistory();
			}
		});
	}
	
	private void restoreHistroyFromFile() {
		// Replaces the in-memory history with whatever HistoryStorage returns, then reloads the
		// table.
		mTableHistroies.clear();
		mTableHistroies.addAll(HistoryStorage.getSearchHistories(getOwnerController()));
		mTableView.setEmptyView(mTableViewEmptyView);
		mTableView.reloadData();
	}
	
	private void checkAddHistory(String text) {
	    // Wraps plain typed text as a SEARCH_TYPE_ALL history entry.
	    QuickSearchResultData data = new QuickSearchResultData();
	    data.name = text;
	    data.type = QuickSearchOperation.SEARCH_TYPE_ALL;
	    checkAddHistory(data);
	}
	
    
	private void checkAddHistory(QuickSearchResultData data) {
		// Entries with an empty name are skipped. After the add, the list is read back from
		// storage, so its order and contents follow HistoryStorage.
		if (data != null && !TextUtils.isEmpty(data.name)) {
		    HistoryStorage.addSearchHistory(getOwnerController(), data);
		    mTableHistroies.clear();
        	mTableHistroies.addAll(HistoryStorage.getSearchHistories(getOwnerController()));
        	mTableView.reloadData();
        	
		}
	}
	
	private void clearHistory() {
		// The clear is posted to this thread's looper, so it runs after the current click has
		// finished dispatching rather than inside it.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				mTableHistroies.clear();
				HistoryStorage.clearSearchHistories(getOwnerController());
				mTableView.reloadData();
			}
		});
	}
	
	private EvTableView.EvTableViewDataSource mSearchDataSource = new EvTableView.EvTableViewDataSource() {
		
		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return null;
		}
		
		@Override
		public int numberOfSection(EvTableView tableView) {
			// Example: 4 suggestions and 5 history entries give 3 sections with rows 4, 0 and 0.
			// No suggestions gives rows 0, 5 and 1. No history gives 2 sections.
			return mTableHistroies.size() > 0 ? 3 : 2;
		}
		
		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}
		
		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
			EvTableViewCell cell = null;
			switch (section) {
			case TABLE_SECTION_SEARCH_RESULT:
				// Each section uses its own number as reuse id, so suggestion, history and clear
				// cells are never recycled into one another.
				cell = tableView.dequeueReusableCellWithIdentifier(section);
				if (cell == null) {
					cell = new EvTableViewCell(mContext, section);
					cell.getAccessoryView().setVisibility(View.VISIBLE);
					cell.setIconMaskWithRoundedRect(false);
				}
				
				// Only the suggestion text is highlighted against the input; history rows show
				// their plain stored names.
				QuickSearchResultData data = mTableQuickSearchResults.get(row);
				SpannableString name = getHLString(data.name);
				cell.getCenterMainLabel().setText(name);
				cell.setIconViewReserveSpace(true);
                if (data.type == QuickSearchOperation.SEARCH_TYPE_SINGER) {
                    cell.getIconView().setIcon(getDrawable(R.drawable.search_result_key_singer_icon));
                } else {
                    cell.getIconView().setIcon(getDrawable(R.drawable.search_result_key_icon));
                }
				break;
			case TABLE_SECTION_HISTORY:
				cell = tableView.dequeueReusableCellWithIdentifier(section);
				if (cell == null) {
					cell = new EvTableViewCell(mContext, section);
					cell.getAccessoryView().setVisibility(View.GONE);
					cell.setIconMaskWithRoundedRect(false);
				}
				String text = mTableHistroies.get(row).name;
				cell.getCenterMainLabel().setText(text);
				cell.setIconViewReserveSpace(true);
				if (mTableHistroies.get(row).type == QuickSearchOperation.SEARCH_TYPE_SINGER) {
					cell.getIconView().setIcon(getDrawable(R.drawable.search_result_key_singer_icon));
				} else {
					cell.getIconView().setIcon(getDrawable(R.drawable.search_history_icon));
				}
				break;
			case TABLE_SECTION_CLEAR_HISTORY:
				cell = tableView.dequeueReusableCellWithIdentifier(section);
				if (cell == null) {
					cell = new EvTableViewCell(mContext, section);
					initClearCell(cell);
				}
				cell.setIconViewReserveSpace(false);
				break;
			default:
				break;
			}
			return cell;
		}
		
		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			int ret = 0;
			switch (section) {
			case TABLE_SECTION_SEARCH_RESULT:
				ret = mTableQuickSearchResults.size();
				break;
			case TABLE_SECTION_HISTORY:
			    // While suggestions exist, the history and clear-button sections report no rows,
			    // so suggestions replace history on screen.
			    if (mTableQuickSearchResults.size() > 0) {
	                ret = 0;
	            } else {
	                ret = mTableHistroies.size();
	            }
				break;
			case TABLE_SECTION_CLEAR_HISTORY:
			    if (mTableQuickSearchResults.size() > 0) {
                    ret = 0;
                } else {
                    ret = 1;
                }
				break;
			default:
				break;
			}
			return ret;
		}
	};
	private EvTableView.OnSelectCellListener mSourchSelectCellListener = new OnSelectCellListener() {
		
		@Override
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus) {
			switch (section) {
			case TABLE_SECTION_SEARCH_RESULT:
				StatisticLog.onSearchKeyworkMatchEvent(mContext, StatisticLog.OPT_TYPE_CLICK_CANDIDATE);
                QuickSearchResultData data = mTableQuickSearchResults.get(row);
                // Singer entries open SingerSongPage directly and are recorded in history here.
                // Other entries run startSearch, which records its own history entry.
                if (data.type == QuickSearchOperation.SEARCH_TYPE_SINGER) {
                    StatisticLog.onSearchResultEvent(mContext, StatisticLog.OPT_TYPE_CLICK_SINGER);
                    checkAddHistory(data);
                    CommonSongPageParam param = new CommonSongPageParam(getTabIndex());
                    param.title = data.name;
                    param.singerName = data.name;
                    param.singerId = data.sId;
                    param.singerIconUrl = data.singerHeadUrl;
                    param.withBottom = true;
                    param.searchEnable = false;
                    getOwnerController().requestCreate(SingerSongPage.class, param);
                } else {
                    startSearch(data.name);
                }
				break;
			case TABLE_SECTION_HISTORY:
                QuickSearchResultData data1 = mTableHistroies.get(row);
                if (data1.type == QuickSearchOperation.SEARCH_TYPE_SINGER) {
                    StatisticLog.onSearchResultEvent(mContext, StatisticLog.OPT_TYPE_CLICK_SINGER);
                    checkAddHistory(data1);
                    CommonSongPageParam param = new CommonSongPageParam(getTabIndex());
                    param.title = data1.name;
                    param.singerName = data1.name;
                    param.singerId = data1.sId;
                    param.singerIconUrl = data1.singerHeadUrl;
                    param.withBottom = true;
                    param.searchEnable = false;
                    getOwnerController().requestCreate(SingerSongPage.class, param);
                } else {
                    startSearch(data1.name);
                }
				break;
			case TABLE_SECTION_CLEAR_HISTORY:
				clearHistory();
				break;
			default:
				EvLog.shouldNotGoHere();
				break;
			}
		}
	};
	private EvOperation.EvOperationEventListener mOnGetSingerListFinishListener = new EvOperation.EvOperationEventListener() {
		
		@Override
		public void onEvent(EvOperationData operationData) {
			// On failure the flag is set, and a toast appears only for a nonzero error code. On
			// success the page is appended and the totals are stored. Both paths mark the request
			// finished and call onGetListFinish, which waits for the song request too.
			SingerOperationResult appResult = (SingerOperationResult) operationData.result;
			if (operationData.result.resultType != EvOperationResultType.Success) {
				mSingerRequestFail = true;
				if (appResult.mErrorCode != 0) {
					EvToast.show(mContext, appResult.mErrorMsg, Toast.LENGTH_SHORT);
				}
			} else {
				ArrayList<SingerInfo> tmpList = appResult.mSingerInfoList;
				mSingerTotalNum = appResult.mTotalNum;
				mPicUrlHead = appResult.mPicUrlHead;
				for (int i = 0; i < tmpList.size(); ++i) {
					mSingerList.add(tmpList.get(i));
				}
				mSingerReturnNum = tmpList.size();
			}
			mSingerRequestFinish = true;
			onGetListFinish();
		}
	};
	private EvOperation.EvOperationEventListener mOnGetSongListFinishListener = new EvOperation.EvOperationEventListener() {
		
		@Override
		public void onEvent(
				com.cynonex.EvFramework.util.EvOperation.EvOperationData operationData) {
			// Mirrors the singer listener. mIsGradedSongExist becomes true once any loaded song
			// has a non-empty kp other than "0", and nothing here sets it back to false.
			SongSearchOperationResult appResult = (SongSearchOperationResult) operationData.result;
			if (operationData.result.resultType != EvOperationResultType.Success) {
				mSongRequestFail = true;
				if (appResult.errCode != 0) {
					EvToast.show(mContext, appResult.errMsg, Toast.LENGTH_SHORT);
				}
			} else {
				ArrayList<SongInfo> tmpList = appResult.searchResult;
				mSongTotalNum = appResult.searchTotalNum;
				mDaleizhuUrlHead = appResult.mDaleizhuUrlHead;
				for (int i = 0; i < tmpList.size(); ++i) {
					if (!mIsGradedSongExist && !EvStringUtil.isEmpty(tmpList.get(i).kp)
                            && !EvStringUtil.isEqual("0", tmpList.get(i).kp, false)) {
						mIsGradedSongExist = true;
                    }
					mSongList.add(tmpList.get(i));
				}
				mSongReturnNum = tmpList.size();
			}
			mSongRequestFinish = true;
			onGetListFinish();
		}
	};
	private EvTableView.EvTableViewDataSource mResultDataSource = new EvTableView.EvTableViewDataSource() {
		
		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return null;
		}
		
		@Override
		public int numberOfSection(EvTableView tableView) {
			return getNumOfSection();
		}
		
		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			EvLog.i(TAG, "mListType="+mListType+"mIsMoreSinger="+mIsMoreSinger
					+",size="+mSingerList.size()+",mSingerTotalNum="+mSingerTotalNum);
			// In SINGER mode the "more" footer shows when both the loaded list and the total
			// exceed 3. In SINGER_SONG mode it shows only under section 0. It never shows once
			// mIsMoreSinger is set.
			if ((mListType == LIST_TYPE_SINGER) && !mIsMoreSinger 
					&& mSingerList.size() > DEFAULT_NUM_OF_SINGER_TO_SHOW
					&& mSingerTotalNum > DEFAULT_NUM_OF_SINGER_TO_SHOW) {
				return footerLayout;
			} else if((mListType==LIST_TYPE_SINGER_SONG) && section==0
					&& !mIsMoreSinger && getSingerRealCount()>DEFAULT_NUM_OF_SINGER_TO_SHOW
					&& mSingerTotalNum > DEFAULT_NUM_OF_SINGER_TO_SHOW){
				return footerLayout;
			} else {
				return null;
			}
		}
		
		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
			// Singer cells use page hash + 1 and song cells page hash + 2, so a song row always
			// dequeues a CommonSongCustomCell, which the cast in initSongCell depends on.
			int reuseId = SearchPage.this.hashCode() + 1;
			int type = getSectionType(section);
			boolean isSingerCell = false;
			if (type == LIST_TYPE_SINGER) {
				isSingerCell = true;
			} else if(type == LIST_TYPE_SONG) {
				++reuseId;
			}
			EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(reuseId);
			if (cell == null) {
				if(isSingerCell) {
					cell = new EvTableViewCell(mContext, reuseId);
					{//针对歌手
						cell.getIconView().setVisibility(View.VISIBLE);
						cell.setIconViewReserveSpace(true);
						// The icon size is computed once and shared by all singer cells.
						if (mDefaultIconSize <= 0) {
							int size = (int) (54 * EvUIKit.getScreenDensity());
							mDefaultIconSize = size;
						}
						cell.setIconSize(mDefaultIconSize);
						cell.getCenterSubLabel().setText(null);
						cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, 
								getDrawable(R.drawable.arrow_right_darkgray), null);
						cell.getAccessoryView().setVisibility(View.VISIBLE);
						cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
					}
				} else {
					cell = new CommonSongCustomCell(mContext, reuseId);
					((CommonSongCustomCell)cell).setLeftLayoutWidth(SONG_CELL_LEFT_MARGIN);
				}
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewBottom(null);
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setHighlightable(false);
				cell.setIconMaskWithRoundedRect(false);
				cell.getCenterMainLabel().setSingleLine(true);
				cell.getCenterSubLabel().setSingleLine(true);
				cell.getIconView().setClickable(false);
				cell.getAccessoryView().setClickable(false);
	            cell.setMinimumHeight((int) (CELL_MIN_HEIGHT * EvUIKit.getScreenDensity()));
			}
			// 解除Cell背景的绑定,屏蔽按压效果
			cell.setCellBackgroundImage(null);
			if (type == LIST_TYPE_SINGER) {
				// Rows past the list's end return null instead of a cell.
				if(row >= mSingerList.size()) {
					return null;
				}
				initSingerCell(cell, row);
			} else if (type == LIST_TYPE_SONG) {
				if(row >= mSongList.size()) {
					return null;
				}
				initSongCell((CommonSongCustomCell)cell, row);
			} else {
				return null;
			}
			return cell;
		}
		
		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			// In more-singer mode every section reports the full singer list. The footer click
			// clears songs first, so there is only one section then.
			return mIsMoreSinger? mSingerList.size() : getRowOfSection(section);
		}
	};
	private OnClickListener mOnPickSongBtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Expects the row index as an Integer tag; any other tag is ignored.
			if(v == null || v.getTag() == null || !(v.getTag() instanceof Integer)) {
				EvLog.i(TAG, "return here");
				return;
			}
			if (!mLoading) {
				StatisticLog.onIntonationModeClickEvent(mContext, StatisticLog.INTONATION_MODE_GRADED);
				int index = ((Integer) v.getTag()).intValue();
				// The last section is always the song section: 0 in SONG mode and 1 in SINGER_SONG
				// mode.
				int section = getNumOfSection() - 1;
				EvTableViewCell cell = mResultTableView.getCell(section, index);
				if (cell != null) {
					// Shrinks the cell rect to a 4px strip in the top half. For example, cell
					// (0,300)-(720,420) with a 40px margin becomes (40,300)-(44,360).
					mClickedBtnRect = EvUIKit.getViewPosInClientRect(cell);
					mClickedBtnRect.left += mRectLeftMargin;
					mClickedBtnRect.right = mClickedBtnRect.left + 4;
					final int halfHeight = (mClickedBtnRect.bottom - mClickedBtnRect.top) / 2;
					mClickedBtnRect.bottom = mClickedBtnRect.top + halfHeight;
				}
				
				String selectSongID = getSongID(mSongList, index);
				String pFOnStbflag = getPFOnStbflag(mSongList, index);
				addSong(index, selectSongID, pFOnStbflag);
			}
		}
	};
	
	private EvAutoUpdateTableViewBase.OnLoadListener mFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableView) {
			// Ignored while another load runs or before any results exist. SINGER mode pages
			// singers; SONG and SINGER_SONG page songs only, so the singer section stays
			// collapsed.
			if (mLoading) {
				return ;
			}
			if (mListType == LIST_TYPE_NONE) {
				return ;
			}
			mLoading = true;
			if (mListType == LIST_TYPE_SINGER) {
				getSingerList(mKeyWord);
			}
			if ((mListType == LIST_TYPE_SINGER_SONG) || (mListType == LIST_TYPE_SONG) ) {
				getSongList(mKeyWord);
				mIsMoreSong = true;
				StatisticLog.onSearchMoreResultClickEvent(mContext, StatisticLog.OPT_TYPE_MORE_SONG);
			}
		}
	};
	private OnScrollStateChangedListener mOnScrollStateChangedListener = new OnScrollStateChangedListener() {
		
		@Override
		public void onScrollStateChanged(EvTableView tableView, int state) {	
		}
	};
	private OnSelectCellListener mOnSelectCellListener = new OnSelectCellListener() {
		
		@Override
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus) {
			// bTmp is the new selection state. Tapping a selected song collapses it, and tapping
			// an unselected one expands its menu and records its row.
			boolean bTmp = (!cellStatus.bSelected);
			int type = getSectionType(section);
			if(type == LIST_TYPE_SINGER) {//点击"歌手"，直接进入歌手页面
				if (!mIsMoreSinger) {
					StatisticLog.onSearchResultEvent(mContext, StatisticLog.OPT_TYPE_CLICK_SINGER);
				} else {
					StatisticLog.onSearchMoreResultClickEvent(mContext, StatisticLog.OPT_TYPE_LOAD_MORE_AND_CLICK_SINGER);
				}
				
				CommonSongPageParam param = new CommonSongPageParam(getTabIndex());
				// The title, id and large icon url come from the tapped singer row;
				// getSingerBIconUrl may return null.
				param.title = getSingerName(row);
				param.singerName = param.title;
				param.singerId = getSingerId(row);
				param.singerIconUrl = getSingerBIconUrl(row);
				param.withBottom = true;
				param.searchEnable = false;
				getOwnerController().requestCreate(SingerSongPage.class, param);
			} else if(type == LIST_TYPE_SONG) {//点击"歌曲",加对应的展现按钮
			    final EvTableViewCell cell = mResultTableView.getCell(section, row);
				if (cell != null) {
					mClickedBtnRect = EvUIKit.getViewPosInClientRect(cell);
					mClickedBtnRect.left += mRectLeftMargin;
					mClickedBtnRect.right = mClickedBtnRect.left + 4;
					final int halfHeight = (mClickedBtnRect.bottom - mClickedBtnRect.top) / 2;
					mClickedBtnRect.bottom = mClickedBtnRect.top + halfHeight;
				} 
				if (!mIsMoreSinger) {
					StatisticLog.onSearchResultEvent(mContext, StatisticLog.OPT_TYPE_CLICK_SONG);
				}    
				// A song counts as a "load more" click only after at least one extra page has
				// loaded and the tapped row lies beyond the first page of 30.
				if (mIsMoreSong && mSongList.size() > REQUEST_NUM) {
					if (row >=REQUEST_NUM) {
						StatisticLog.onSearchMoreResultClickEvent(mContext, StatisticLog.OPT_TYPE_LOAD_MORE_AND_CLICK_SONG);
					}
				}
				if (bTmp == true) {
					mSelectedSongIndex = row;
                    mSelectedSongSection = section;
				}
				cellStatus.bSelected = bTmp;
				cellStatus.bShowExpandViewLeft = bTmp;
				cellStatus.bShowExpandViewTop = bTmp;
				cellStatus.bShowExpandViewRight = bTmp;
				cellStatus.bShowExpandViewBottom = bTmp;
			}
		}
	};
	private OnDeselectCellListener mOnDeselectCellListener = new OnDeselectCellListener() {
		
		@Override
		public void onDeselectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus) {
			// Deselection always collapses all four expand views.
			boolean bTmp = false;
			cellStatus.bSelected = bTmp;
			cellStatus.bShowExpandViewLeft = bTmp;
			cellStatus.bShowExpandViewTop = bTmp;
			cellStatus.bShowExpandViewRight = bTmp;
			cellStatus.bShowExpandViewBottom = bTmp;
		}
	};
	
	private EvOperation.EvOperationEventListener mOnCollectSongOptFinishListener =new EvOperation.EvOperationEventListener() {
		
		@Override
		public void onEvent(EvOperationData operationData) {
			// On failure the server message is shown, or a default text when there is none. On
			// success a toast appears only if the server sent a message.
			CollectSongOptOperationResult appResult = null;
			String msg = null;
			if (operationData.result != null) {
				appResult = (CollectSongOptOperationResult)operationData.result;
				msg = appResult.mErrorMsg;
			}
			hideHintView();
			mLoading = false;
			setPageEnable(true);
			if (operationData.result.resultType != EvOperationResultType.Success) {
				EvToast.show(mContext, msg == null ? "操作失败！" : msg, Toast.LENGTH_SHORT);
			} else {
				if (msg != null) {
					EvToast.show(mContext, msg, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private EvOperation.EvOperationEventListener mOnStbSongOptFinishListener = new EvOperation.EvOperationEventListener() {
		
		@Override
		public void onEvent(EvOperationData operationData) {
			StbSongOptOperationResult appResult = null;
			// An empty server message is treated as null so the default toast text is used.
			String msg = null;
			if (operationData.result != null) {
				appResult = (StbSongOptOperationResult)operationData.result;
				msg = appResult.mErrorMsg;
				if (msg != null && msg.length() == 0) {
					msg = null;
				}
			}
			mLoading = false;
			setPageEnable(true);
			if (operationData.result.resultType != EvOperationResultType.Success) {
				if (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE){ // 返回码199表示该包厢已经解绑，需要提示后清除绑定
					hideHintView();
					KTVTool.clearBindStatus();
					EvToast.show(mContext, msg == null ? "绑定码错误" : msg, Toast.LENGTH_SHORT);
					// The bind status is cleared and the app jumps to the pick-song home page
					// after the toast.
					KTVTool.clearBindStatusAndJumpToPickSongHomePage(getOwnerController());
				} else if (operationData.result != null && appResult.mErrorCode == PickSongUtil.ERRORCODE_KMSONG_NOT_EXIST
						&& EvAppState.getInstance().getStbState().isStbNetType_TCP()
						&& operationData.param != null && operationData.param instanceof StbSongOptOperationParam) {
					// 113 && TCP, if it's pingfen now(V store data into pingfenFlag), we can change to normal
					StbSongOptOperationParam tmpParam = (StbSongOptOperationParam) operationData.param;
					// Resends the same param with flag "0" and the same listener, leaving the hint
					// shown. After the literal "0" is assigned, a second failure finds the same
					// interned reference, so this retry happens at most once.
					if (tmpParam.pingfenFlag != "0") {
						tmpParam.pingfenFlag = "0";
						com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationObserver observer = new StbSongOptOperationObserver();
						observer.setOwner(SearchPage.this);
						observer.onFinishListener = mOnStbSongOptFinishListener;
						StbSongOptOperation.getInstance().start(tmpParam, observer);
						return;
					}
				}
				hideHintView();
				EvToast.show(mContext, msg == null ? "点歌失败！" : msg, Toast.LENGTH_SHORT);
			} else {
				hideHintView();
				if (operationData.param != null && operationData.param instanceof StbSongOptOperationParam) {
					if (((StbSongOptOperationParam)operationData.param).type == StbSongOptCtrlType.StbSongOptType_Add) {
						// Only a successful add raises the local selected count; a top does not.
						StbSyncUtil.increaseSelectedNum();
					}
				}
				
			}
		}
	};
	private IOnEventListener mIOnStbDataChangedListener = new IOnEventListener() {
		
		@Override
		public void onEvent(Object arg) {
			// Anything other than StbData is ignored; an empty count shows "0".
			if(arg == null || !(arg instanceof StbData)) {
				return ;
			}
			StbData stbData = (StbData) arg;
			EvLog.i(TAG, stbData.selectedNum);
			if (!EvStringUtil.isEmpty(stbData.selectedNum)) {
				((CustomTitleSubView) mSelectedBtn).getUpTextView().setText(stbData.selectedNum);
			} else {
				((CustomTitleSubView) mSelectedBtn).getUpTextView().setText("0");
			}
		}
	};
	
	
	private void startQuickSearch(int type,String text) {
	    // Any earlier quick search is stopped first, so only the latest text's results fill the
	    // table.
	    mSearchOperation.stopAll();
        if (text != null && text.length() > 0) {
            QuickSearchOperationParam param = 
                    (QuickSearchOperationParam) mSearchOperation.createParam();
            param.type = type;
            param.sKeyword = text;
            // 已绑定包厢时带上场所编码
            if (EvAppState.getInstance().getStbState().isBindRoom()
                    && !EvAppState.getInstance().getStbState().isDemoShowing())
            {
                param.sCompanyCode = EvAppState.getInstance().getStbState().getCompanyCode();
            }
            param.requestnum = QUICK_REQUEST_NUM;
            mSearchOperation.start(param, mSearchOperation.createObserver(this, null, mSearchFinishListener));
        } else {
            // Empty text clears the suggestions, which makes the history section visible again.
            mTableQuickSearchResults.clear();
        	mTableView.reloadData();
        }
    }
	
	private void startSearch(String text) {
	    // Both lists are cleared before the two requests, so each starts at position 0. The reload
	    // with empty lists and mListType NONE removes the old results at once.
	    mKeyWord = text;
        mSearchView.setSearchText(text);
        checkAddHistory(text);
        
        mSearchView.hideSoftKeyBoard();
        mSearchView.clearFocusOnInputView();
        
        m_bNeedToLoadImageWhenGetCell = true;
        m_bNeedToScrollToTop = true;
        mIsMoreSong = false;
        mListType = LIST_TYPE_NONE;
        if (mSingerList != null) {
            mSingerList.clear();
        }
        if (mSongList != null) {
            mSongList.clear();
        }

        mSearchBtn.setVisibility(View.GONE);
        mSearchView.setDelAllBtnEnable(false);
        mSelectedBtn.setVisibility(View.VISIBLE);

        mTableView.setVisibility(View.GONE);
        mResultTableView.setVisibility(View.VISIBLE);
        
        mResultTableView.reloadData();	//清空原结果
        mResultTableView.setFooterLoadEnabled(true);
        
        showHintView("正在搜索...");
        mLoading = true;
        mIsMoreSinger = false;
        // Both getters reset their finish flags before starting, so onGetListFinish acts only
        // after both listeners have reported.
        getSingerList(text);
        getSongList(text);
	}
	
	//列出歌手时最多显示DEFAULT_NUM_OF_SINGER_TO_SHOW个歌手
	private int getSingerShowCount() {
		// Collapses the singer section to 3 rows in singer modes. For example, 7 singers show 3
		// and 2 singers show 2.
		if ((mListType == LIST_TYPE_SINGER_SONG) || (mListType == LIST_TYPE_SINGER)) {
			if (mSingerList.size() >= DEFAULT_NUM_OF_SINGER_TO_SHOW) {
				return DEFAULT_NUM_OF_SINGER_TO_SHOW;
			} else {
				return mSingerList.size();
			}
		}
		return mSingerList.size();
	}
	
	private int getSingerRealCount() {
		return mSingerList.size();
	}
	
	private int getSongCount() {
		return mSongList.size();
	}
	
	private void getSingerList(String keyWord) {
		RequestSingerParam requestParam = new RequestSingerParam();
		requestParam.singerName = keyWord;
		// Continues from the loaded count. After 30 singers the next request asks for positions 30
		// to 59.
		requestParam.startPos = getSingerRealCount();
		requestParam.requestNum = REQUEST_NUM;
		SingerOperationParam param = new SingerOperationParam(requestParam);
		param.mType = SingerRequestType.SingerRequestType_D302;
		
		SingerOperationObserver observer = new SingerOperationObserver();
		observer.setOwner(this);
		observer.onFinishListener = mOnGetSingerListFinishListener;
		
		mSingerRequestFinish = false;
		mSingerRequestFail = false;
		SingerOperation.getInstance().start(param, observer);
	}
	
	private void getSongList(String keyWord) {
		SongSearchOperationParam params = new SongSearchOperationParam();
        params.searchKeyword = keyWord;
        // The song search continues from the number of songs already loaded, 30 per request.
        params.searchStartIndex = getSongCount();
        params.searchMaxSize = REQUEST_NUM;
        
        EvOperationObserver observer = new EvOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = mOnGetSongListFinishListener;
        
        mSongRequestFinish = false;
        mSongRequestFail = false;
        SongSearchOperation.getInstance().start(params, observer);
	}
	
	private void onGetListFinish() {
		// Runs the layout step only after both requests are done. More rows are available when the
		// last page was full and the loaded count is below the total. For example, total 75 with
		// 60 loaded after a full page loads more; after a page of 15 it reports no more.
		if (mSingerRequestFinish && mSongRequestFinish) {
			mLoading = false;
			hideHintView();
			int singerCount = getSingerRealCount();
			int songCount = getSongCount();
			EvLog.i(TAG, "歌曲个数song:"+songCount+"/"+mSongTotalNum+",singer:"+singerCount+"/"+mSingerTotalNum);
			m_bNeedToLoadImageWhenGetCell = true;
			if (singerCount == 0 && songCount == 0) {
				// With no results, footer loading is turned off and the "no result" notice appears
				// as the empty view.
				mListType = LIST_TYPE_NONE;
				mResultTableView.reloadData();
				if(m_bNeedToScrollToTop)
				{
					m_bNeedToScrollToTop = false;
					mResultTableView.scrollItemToPosition(0, 0, 0);	//滚到最顶端
				}
				mResultTableView.footerNotifyLoadFinish();
				mResultTableView.setFooterLoadEnabled(false);
			} else if(singerCount > 0 && songCount == 0) {
				if (!mIsMoreSinger) {
					StatisticLog.onSearchResultEvent(mContext, StatisticLog.OPT_TYPE_RESULT_TOTAL);
				}
				mListType = LIST_TYPE_SINGER;	//显示歌手，加载更多歌手
				// A failed page on top of existing rows leaves them in place and shows the
				// footer's failure state.
				if (mSingerRequestFail) {
					if (singerCount > 0) {
						mResultTableView.footerNotifyLoadFailed();
					} else {
						mResultTableView.footerNotifyLoadFinish();
					}
				} else {
					mResultTableView.reloadData();
					if(m_bNeedToScrollToTop)
					{
						m_bNeedToScrollToTop = false;
						mResultTableView.scrollItemToPosition(0, 0, 0);	//滚到最顶端
					}
					if (mSingerReturnNum >= REQUEST_NUM && getSingerRealCount() < mSingerTotalNum) {
						mResultTableView.footerNotifyLoadFinish();
					} else {
						mResultTableView.footerNotifyLoadNoMoreData();
					}
				}
			} else if(singerCount == 0 && songCount > 0) {
				if (!mIsMoreSinger) {
					StatisticLog.onSearchResultEvent(mContext, StatisticLog.OPT_TYPE_RESULT_TOTAL);
				}
				mListType = LIST_TYPE_SONG;		//显示歌曲，加载更多歌曲
				if (mSongRequestFail) {
					if (songCount > 0) {
						mResultTableView.footerNotifyLoadFailed();
					} else {
						mResultTableView.footerNotifyLoadFinish();
					}
				} else {
					mResultTableView.reloadData();
					if(m_bNeedToScrollToTop)
					{
						m_bNeedToScrollToTop = false;
						mResultTableView.scrollItemToPosition(0, 0, 0);	//滚到最顶端
					}
					if (mSongReturnNum >= REQUEST_NUM && getSongCount() < mSongTotalNum) {
						mResultTableView.footerNotifyLoadFinish();
					} else {
						mResultTableView.footerNotifyLoadNoMoreData();
					}
					if(mIsGradedSongExist) {
						showNotGradedUsageView(true);
                    }
				}
			} else if(singerCount > 0 && songCount > 0) {
				if (!mIsMoreSinger) {
					StatisticLog.onSearchResultEvent(mContext, StatisticLog.OPT_TYPE_RESULT_TOTAL);
				}
				mListType = LIST_TYPE_SINGER_SONG;	//显示歌手、歌曲，加载更多歌手
				if (mSongRequestFail) {
					// When songs fail, singers are still reloaded so they appear, and the footer
					// shows failure.
					mResultTableView.reloadData();	//先加载歌手
					if (songCount > 0) {
						mResultTableView.footerNotifyLoadFailed();
					} else {
						mResultTableView.footerNotifyLoadFinish();
					}
				} else {
					mResultTableView.reloadData();
					if(m_bNeedToScrollToTop)
					{
						m_bNeedToScrollToTop = false;
						mResultTableView.scrollItemToPosition(0, 0, 0);	//滚到最顶端
					}
					mResultTableView.footerNotifyLoadFinish();
					if (mSongReturnNum >= REQUEST_NUM && getSongCount() < mSongTotalNum) {
						mResultTableView.footerNotifyLoadFinish();
					} else {
						mResultTableView.footerNotifyLoadNoMoreData();
					}
					if(mIsGradedSongExist) {
						showNotGradedUsageView(true);
					}
				}
			}
		}
	}
	
	private void showHintView(String text) {
		// Removes the "no result" notice so it does not show under the progress hint, and blocks
		// taps on the results.
		mResultTableView.setEmptyView(null);
		mResultTableView.setAllowUserInteraction(false);
		showProcessingHintView(text);
	}
	
	private void hideHintView() {
		// Skips hiding the progress hint on a destroyed page, but always restores the notice view
		// and interaction.
		if (!isDestoryed()) {
			hideProcessingHintView();
		}
        mResultTableView.setEmptyView(getNoticeView(mContext.getResources().getString(R.string.em_search_result_none)));
        mResultTableView.setAllowUserInteraction(true);
    }
	
	private View getNoticeView(String text) {
		// One notice layout is inflated lazily and shared, with its image always hidden.
		if (mNoticeLayout == null) {
			initNoticeView();
		}
		mNoticeTextView.setText(text);
		mNoticeBtnView.setVisibility(View.GONE);
		return mNoticeLayout;
	}
	
	private void initNoticeView() {
		mNoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
		mNoticeTextView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
		mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
		mNoticeBtnView.setVisibility(View.GONE);
	}
	
	private int getNumOfSection() {
		// Section count follows mListType: 0 for NONE, 1 for SINGER or SONG, 2 for SINGER_SONG.
		int ret = 0;
		if (mListType == LIST_TYPE_NONE) {
			ret = 0;
		} else if (mListType == LIST_TYPE_SINGER || mListType == LIST_TYPE_SONG) {
			ret = 1;
		} else if (mListType == LIST_TYPE_SINGER_SONG) {
			ret = 2;
		} 
		return ret;
	}
	
	private int getRowOfSection(int section) {
		int ret = 0;
		int type = getSectionType(section);
		// Singer sections return the collapsed count and song sections the full song list.
		if (type == LIST_TYPE_SINGER) {
			ret = getSingerShowCount();
		} else if(type == LIST_TYPE_SONG) {
			ret = getSongCount();
		}
		return ret;
	}
	
	private int getSectionType(int section) {
		// For example, in SINGER_SONG section 0 maps to SINGER and section 1 to SONG. Any section
		// at or past the count maps to 0, which is LIST_TYPE_NONE.
		int ret = 0;
		int num = getNumOfSection();
		if (section < num) {
			if (num == 1) {
				ret = (mListType == LIST_TYPE_SINGER) ? LIST_TYPE_SINGER : LIST_TYPE_SONG;
			} else if (num == 2) {
				if (section == 0) {
					ret = LIST_TYPE_SINGER;
				} else if (section == 1) {
					ret = LIST_TYPE_SONG;
				}
			}
		}
		return ret;
	}
	
	private SingerInfo getSingerInfo(int index) {
		// Out-of-range indexes give null, and the name, id and file-id getters below pass that
		// null on.
		if(index < 0 || index >= mSingerList.size()) {
			EvLog.w(TAG, "index error");
			return null;
		}
		return mSingerList.get(index);
	}
	
	private String getSingerName(int index) {
		SingerInfo info = getSingerInfo(index);
		return info == null? null : info.singerName;
	}
	
	private String getSingerId(int index) {
		SingerInfo info = getSingerInfo(index);
		return info == null? null : info.singerId;
	}
	
	private String getSingerMFid(int index) {
		SingerInfo info = getSingerInfo(index);
		return info == null? null : info.mfId;
	}
	
	private String getSingerBFid(int index) {
		SingerInfo info = getSingerInfo(index);
		return info == null? null : info.bfId;
	}
	
	private String getSingerMIconUrl(int index) {
		String id = getSingerMFid(index);
		// Example: head "h" and id "5" give "h?fileid=5". Null is returned when
		// KTVTool.isPicUrlValid rejects the pair.
		return KTVTool.isPicUrlValid(mPicUrlHead, id)? mPicUrlHead + "?fileid="
				+ id : null;
	}
	
	private String getSingerBIconUrl(int index) {
		String url = null;
		// Null is returned when either the head or the big-icon file id is missing.
		if (mPicUrlHead != null) {
			String id = getSingerBFid(index);
			url = (id == null)? null : mPicUrlHead + "?fileid=" + id; 
		}
		return url;
	}
	
	private String getSingerID(ArrayList<SongInfo> list, int index) {
		// These song-list getters return null for a null list or an index past the end.
		if(list == null || index >= list.size()) {
			EvLog.w(TAG, "index invalid !!!");
			return null;
		}
		return list.get(index).singerId;
	}
	private String getSingerName(ArrayList<SongInfo> list, int index) {
		return (list == null || index >= list.size())? null : list.get(index).singerName;
	}
	
	private String getSongName(int index) {
	    return (mSongList == null || index >= mSongList.size())? null : mSongList.get(index).songName;
	}
	
	private SongInfo getSongInfo(int index) {
		if(index < 0 || index >= mSongList.size()) {
			EvLog.w(TAG, "index valid");
			return null;
		}
		return mSongList.get(index);
	}
	
	private String getSongID(ArrayList<SongInfo> list, int index) {
		return (list == null || index >= list.size())? null : list.get(index).songId;
	}
	
	private String getSongPkMatchId(ArrayList<SongInfo> list, int index) {
        return (list == null || index >= list.size()) ? null : list.get(index).pkMatchId;
    }
	
	/**
	 * Maps kp to the ordered-history song type: "13" gives 2, "14" gives 3, graded gives 1, and
	 * anything else 0. getSongInfo returns null for a bad index, so the index must already be in
	 * range here.
	 */
	private int getSongType(int index) {
		SongInfo song = getSongInfo(index);
		String kp = song.kp;
		if ("13".equals(kp)) {
			return 2;
		} else if ("14".equals(kp)) {
			return 3;
		} else if (isPingfenSong(index)) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
     * 根据歌曲的kp得到点歌时使用的评分标志
     */
    private String getPFOnStbflag(ArrayList<SongInfo> list, int index) {
        String PFOnStbflag;
        // Offline STB: "8" only when kp is "8", otherwise "0". Online: "13" and "14" pass through,
        // graded songs give "8", and all others give "0". A null list or an index past the end
        // gives null.
        if (list == null || index >= list.size()) {
            PFOnStbflag = null;
        } else {
        	  if (EvAppState.getInstance().getStbState().isOfflineStb()) {
        		  String pfFlag = list.get(index).kp;
        		  if ("8".equals(pfFlag)) {
        			  return "8";
        		  }
        	  } else {
        		  String pfFlag = list.get(index).kp;
        		  if ("13".equals(pfFlag)) {
        			  return "13";
        		  } else if ("14".equals(pfFlag)) {
                      return "14";
                  } else if (isPingfenSong(index)) {
        			  return "8";
        		  }
        	  }
        	  PFOnStbflag = "0";
        }
        return PFOnStbflag;
    }
	
	private String getSongSingerName(int index) {
		return (index < 0 || index >= mSongList.size())? null : mSongList.get(index).singerName;
	}
	
	private String getSongPKText(int index) {
        return (index < 0 || index >= mSongList.size()) ? null : mSongList.get(index).pkText;
    }
	
	private void initSingerCell(EvTableViewCell cell, int row) {
		View view = cell.getCustomIconView();
		if (view == null || !(view instanceof EvImageView)) {
			view = new EvImageView(mContext);
			cell.setCustomIconView(view);		
		}
		((EvImageView)view).setImageResource(R.drawable.member_avatar_80);
		if (m_bNeedToLoadImageWhenGetCell) {
			String url;
			if (EvAppState.getInstance().getStbState().isOfflineStb()) {
				url = getSingerIconOfflineUrl(row);
			} else {
				url = getSingerMIconUrl(row);
			}
			if (url != null) {
				setUrlImage(url, row, cell.getCustomIconView());
			} else {
				// Clearing the tag makes any pending callback for an older url fail its tag check,
				// so that image is never applied here.
				view.setTag(null);
			}
		}
		
		cell.setCustomCenterMainLabel(null);
		SpannableString singerName = getHLString(getSingerName(row));
		cell.getCenterMainLabel().setText(singerName);
		cell.setExpandViewBottom(null);
		cell.setHighlightable(true);
	}
	
	private void initSongCell(CommonSongCustomCell cell, int row) {
		// Only the last song row gets bottom padding.
		if (row == mSongList.size() - 1) {
			cell.enableBottomPadding(true);
		} else {
			cell.enableBottomPadding(false);
		}
		cell.showLeftView(0, null);
		cell.resetMainLabel();
		cell.setMainLabelText(getHLString(getSongName(row), " "));
		cell.addMainLabelRightImage(getSongTypeResId(row));
		String pkText = getSongPKText(row);
		cell.showCenterSubLabel(getHLString(getSongSingerName(row), 
				EvStringUtil.isEmpty(pkText) ? null : "|"), pkText);
		cell.showRightView(true, R.drawable.picksong_icon, row, mOnPickSongBtnClickListener);
		boolean isExist = true;
		// isExist is false only when a room is bound and the song is not present there; unbound
		// pages treat every song as existing.
		if (EvAppState.getInstance().getStbState().isBindRoom()) {//isBinded = true;
			if (!mSongList.get(row).isExist) {//不存在
				isExist = false;
			}
		}
		// A fresh menu is built on each bind, matching this row's existence, graded and pk flags.
		cell.setExpandViewBottom(getMenuView(isExist, isPingfenSong(row), isPkMatchSong(row)));
		cell.setHighlightable(false);
	}
	
	protected int getSongTypeResId(int index) {
		final SongInfo info = getSongInfo(index);
		int resId = 0;
		if (info != null) {
			final String kp = info.kp;
			// With a bound room, kp "13" or "14" gets the online icon. Otherwise graded kp values
			// get the graded icon, with "10" and "11" getting their own icons, and anything else
			// gets 0.
			if (EvAppState.getInstance().getStbState().isBindRoom()
					&& ("13".equals(info.kp) || "14".equals(info.kp))) {
				resId = R.drawable.icon_online_song;
			} else if (DCMsgConst.isGradedOnDc(kp)) {
				resId = R.drawable.stb_flag_pingfen_icon;
				if (kp.equals("10")) {
					resId = R.drawable.stb_flag_dabang_icon;
				} else if (kp.equals("11")) {
					resId = R.drawable.stb_flag_match_icon;
				}
			}
		}
		return resId;
	}
	
	protected boolean isPingfenSong(int index) {
		final SongInfo info = getSongInfo(index);
		// Out-of-range rows count as not graded and not pk.
		return null == info ? false : DCMsgConst.isGradedOnDc(info.kp);
	}
	
	protected boolean isPkMatchSong(int index) {
        final SongInfo info = getSongInfo(index);
        return null == info ? false : info.isPKMatchSong;
    }
	
	@SuppressWarnings("unused")
	private void getIconImageResource(EvTableView tableView) { 
		List<IndexPath> list = tableView.getVisibleItem();  
		for (int i = 0; i < list.size(); i++) {  
			IndexPath item = list.get(i);  
			int section = item.section;  
			int row = item.row;
			int index = row;
			EvTableViewCell cell = tableView.getCell(section, row);   
			if(cell == null) {
				continue;
			}
			if (index < mSingerList.size()) {  
				String url;
				if (EvAppState.getInstance().getStbState().isOfflineStb()) {
					url = getSingerIconOfflineUrl(index);
				} else {
					url = getSingerMIconUrl(index);
				}
				if(url != null) {
					setUrlImage(url, index, cell.getCustomIconView());	
				}
			}

		}  
	}
	
	private void addLoadViewMap(String url, View view) {
		// These helpers do nothing once onDestroy has nulled the map.
		if (mLoadViewMap != null) {
			mLoadViewMap.put(url, view);
		}
	}
	
	private View getLoadViewMapView(String url) {
		return mLoadViewMap != null ? mLoadViewMap.get(url) : null;
	}
	
	private void removeLoadViewMap(String url) {
		if (mLoadViewMap != null && mLoadViewMap.containsKey(url)) {
			mLoadViewMap.remove(url);
		}
	}
	
	private void setUrlImage(final String url, final int cellIndex, final View view) {
		String oldUrl = null;
		// The view's tag holds its current url. When the tag held a different url, that load is
		// cancelled and unmapped before the new one starts.
		if (view.getTag() != null && view.getTag() instanceof String) {
			oldUrl = (String) view.getTag();
		}
		if (oldUrl!=null && !oldUrl.equals(url)) {
			EvImageLoader.getInstance().CancelImageLoad(oldUrl);
			removeLoadViewMap(oldUrl);
		}
		addLoadViewMap(url, view);
		view.setTag(url);
		ImageLoadParam imageLoadParam = new ImageLoadParam();
		imageLoadParam.exObject = cellIndex;
		imageLoadParam.url = url;
		imageLoadParam.mRoundEnable = true;
		imageLoadParam.mRoundRadius = PickSongUtil.IMAGE_RADIUS_FOR_SINGER_ICON;
		imageLoadParam.mUsingCacheEnable = true;
		imageLoadParam.mResizeEnable = false;
		imageLoadParam.mUsingSoftRef = true;
		imageLoadParam.listener = new IOnImageLoadListener() {
			
			@Override
			public void onLoad(ImageLoadResult result) {
				if (result!=null && result.status==ImageLoadStatus.ImageLoadStatus_Success) {
					// The bitmap is applied only if the mapped view is visible and still tagged
					// with this url, so a recycled cell now showing another singer keeps its own
					// image.
					View refView = getLoadViewMapView(url);
					if (refView != null
							&& refView.getVisibility() == View.VISIBLE) {
						String savedTag = (String) refView.getTag();
						String curTag = url;
						if (!curTag.equals(savedTag)) {
							EvLog.i(TAG, "saved=" + savedTag + ",cur=" + curTag);
						} else if (refView instanceof ImageView) {
							((ImageView) refView).setImageBitmap(result.bitmap);
						}
					}
				}
			}
		};
		if (!EvStringUtil.isEmpty(url)) {
			// Remove then add moves the url to the end, keeping the list in request order. Once
			// more than 30 are tracked, EvImageLoadUtil.recycleBitmap is called on the front
			// entries, which are the oldest.
			mLoadUrls.remove(url);
			mLoadUrls.add(url);
			if(mLoadUrls.size() > REQUEST_NUM) {
				EvImageLoadUtil.recycleBitmap(mLoadUrls, 0, 10);
			}
		}
		EvImageLoader.getInstance().DisplayImage(imageLoadParam);
	}
	
	private String getSingerIconOfflineUrl(int index) {
		String singerIconUrl;
		// Offline STBs build the url from the singer name and others from the singer id; a missing
		// name or id gives null.
		if (index < 0 || index >= mSingerList.size()) {
			EvLog.w(TAG, "index invalid!!!");
			singerIconUrl = null;
		} else {
			String singerId = getSingerId(index);
			String singerName = getSingerName(index);
			if (EvAppState.getInstance().getStbState().isOfflineStb()) {// offline:用name去拿头像
				if (singerName == null) {
					EvLog.w(TAG, "singerName is null!!!");
					singerIconUrl = null;
				} else {
					singerIconUrl = EvUrlManager.getOfflineSingerIconUrl(singerName);
				}
			} else {
				if (singerId == null) {
					EvLog.w(TAG, "singerId is null!!!");
					singerIconUrl = null;
				} else {
					singerIconUrl = EvUrlManager.getRequestUrlWithDefaultHead(
							"picsongster",
							"s", singerId);
				}
			}
		}
		return singerIconUrl;
	}
	
	private void _addButton(LinearLayout layout, View button, boolean isFirst) {
		// Spacers with weight 1 go after each button, plus one before the first, so buttons spread
		// evenly. Three buttons give spacer, button, spacer, button, spacer, button, spacer.
		if (isFirst) {
			layout.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(
				0, 1, 1));
		}
		layout.addView(button);
		((LinearLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.CENTER;
		layout.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(
			0, 1, 1));
	}
	private View getMenuView(boolean isExist, boolean isForceNormalNeeded,
	        boolean daleiEnable) {
		// Top, no-graded and pk buttons need isExist; collect is always present and becomes the
		// first button when the song is absent. Handlers read mSelectedSongIndex rather than a
		// row, and each does nothing while mLoading is set.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
		layout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
		if (isExist) {
			ImageButton btn = new ImageButton(mContext);
			btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
			btn.setImageResource(R.drawable.cell_hidden_menu_top);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mLoading) {
						int index = mSelectedSongIndex;
						String selectedKey = getSongID(mSongList, mSelectedSongIndex);
						String PFOnStbflag = getPFOnStbflag(mSongList, mSelectedSongIndex);
						topSong(index, selectedKey, PFOnStbflag);
						mResultTableView.deselectCell(mSelectedSongSection, mSelectedSongIndex);
					}
				}
			});
			_addButton(layout, btn, true);
		}
		
		ImageButton btn = new ImageButton(mContext);
		btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
		btn.setImageResource(R.drawable.cell_hidden_menu_collect);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mLoading) {
					collectSong();
					mResultTableView.deselectCell(mSelectedSongSection, mSelectedSongIndex);
				}
			}
		});
		if (isExist) {
			_addButton(layout, btn, false);
		} else {
			_addButton(layout, btn, true);
		}
		
		if (isExist) {
			if(isForceNormalNeeded) {
				final ImageButton btn1 = new ImageButton(mContext);
				btn1.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
				btn1.setImageResource(R.drawable.cell_hidden_menu_no_pingfen);
				btn1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!mLoading) {
							StatisticLog.onIntonationModeClickEvent(mContext, StatisticLog.INTONATION_MODE_NORMAL);
							int index = mSelectedSongIndex;
							String selectedKey = getSongID(mSongList, mSelectedSongIndex);
							// Adds the song with flag "0" whatever its kp is.
							addSong(index, selectedKey, "0");
							mResultTableView.deselectCell(mSelectedSongSection, mSelectedSongIndex);
						}
					}
				});
				_addButton(layout, btn1, false);
			}
			if (daleiEnable) {
	            btn = new ImageButton(mContext);
	            btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
	            btn.setImageResource(R.drawable.cell_hidden_menu_pk);
	            btn.setOnClickListener(new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                    if (!mLoading) {
	                        String selectedKey = getSongID(mSongList, mSelectedSongIndex);
	                        String pkMatchId = getSongPkMatchId(mSongList, mSelectedSongIndex);
	                        mResultTableView.deselectCell(mSelectedSongSection, mSelectedSongIndex);
	                        // The pk page url is mDaleizhuUrlHead with the song id and match id as
	                        // query values.
	                        String url = mDaleizhuUrlHead + "?songid=" + selectedKey + "&matchid=" + pkMatchId;
	                        CommonWebPageParam param = new CommonWebPageParam(getTabIndex());
	                        param.url = url;
	                        getOwnerController().requestCreate(CommonWebPage.class, param);
	                    }
	                }
	            });
	            _addButton(layout, btn, false);
	        } 
		}
		return layout;
	}
	
	private void collectSong() {
		// Offline STBs refuse. A logged-in user collects at once with the hint and the loading
		// lock. Otherwise the login page opens, and a successful login starts the collect without
		// the hint or the lock.
		if (EvAppState.getInstance().getStbState().isOfflineStb()) {
			EvToast.show(mContext, "当前场所不支持此功能");
		} else {
			// The song id is captured before login, but the statistics call reads
			// mSelectedSongIndex when the login result arrives.
			final String selectSongID = getSongID(mSongList, mSelectedSongIndex);
			if(EvAppState.getInstance().getCustomerState().isLogin()) {//已登录，直接收藏
				showHintView("收藏...");
				mLoading = true;
				setPageEnable(false);
				startCollectSongOptOperation(
						CollectOptType.CollectOptType_Add,
						selectSongID, mOnCollectSongOptFinishListener);
				
				// 统计:收藏
				StatisticLog.onSongOptEvent(mContext, selectSongID, StatisticLog.OPTTYPE_COLLECT,
	                    StatisticLog.getSongTypeByKp(getPFOnStbflag(mSongList, mSelectedSongIndex)));
			} else {
	            UserLoginPageParam param = new UserLoginPageParam(getTabIndex());
	            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
	                
	                @Override
	                public void onLoginResult(LoginResult loginResult) {
	                    if (loginResult != null && loginResult.isLoginSuccess) {
	                        startCollectSongOptOperation(
	                                CollectOptType.CollectOptType_Add,
	                                selectSongID, mOnCollectSongOptFinishListener);
	                        
	                        // 统计:登录后收藏
	                        StatisticLog.onSongOptEvent(mContext, selectSongID,
	                                StatisticLog.OPTTYPE_COLLECT,
	                                StatisticLog.getSongTypeByKp(
	                                        getPFOnStbflag(mSongList, mSelectedSongIndex)));
	                    }
	                }
	            };
	            getOwnerController().requestCreate(UserLoginPage.class, param);
			}
		}
	}
	
	private void addSong(int index, String key, String pfFlag) {
		// Adding needs a bound room with no demo showing; otherwise a message box asks the user to
		// bind. On success the animation, history record, operation and hint all start together.
		if (EvAppState.getInstance().getStbState().isBindRoom()
				&& !EvAppState.getInstance().getStbState().isDemoShowing()) {
			showSelectSongAnimation();
			saveOrderedHistory(index);
			startStbSongOptOperation(
					StbSongOptCtrlType.StbSongOptType_Add,
					key, pfFlag, mSongList.get(index),mOnStbSongOptFinishListener);
			showHintView("请稍后");
			mLoading = true;
			setPageEnable(false);
			
			// 统计:点歌
	        StatisticLog.onSongOptEvent(mContext,
	                key,
	                StatisticLog.OPTTYPE_DIANGE,
	                StatisticLog.getSongTypeByKp(pfFlag));
		} else {
			EvLog.w(TAG, "没有绑定包厢");
			showNoticeMsgBox();
		}	
	}
	
	private void topSong(int index, String selectedKey, String PFOnStbflag) {
		// Same flow as addSong but with the top type, which also carries the user id when logged
		// in.
		if (EvAppState.getInstance().getStbState().isBindRoom()
				&& !EvAppState.getInstance().getStbState().isDemoShowing()) {
			showSelectSongAnimation();
			saveOrderedHistory(index);
			startStbSongOptOperation(
					StbSongOptCtrlType.StbSongOptType_Top,
					selectedKey, PFOnStbflag, mSongList.get(index),mOnStbSongOptFinishListener);
			showHintView("请稍后");
			mLoading = true;
			setPageEnable(false);
			
			// 统计:置顶
	        StatisticLog.onSongOptEvent(mContext,
	                selectedKey,
	                StatisticLog.OPTTYPE_TOPSONG,
	                StatisticLog.getSongTypeByKp(PFOnStbflag));
		} else {
			EvLog.w(TAG, "没有绑定包厢");
			showNoticeMsgBox();
		}
	}
	
	private void showNoticeMsgBox() {
		AppMessageBox msgBox = new AppMessageBox(mContext);
		msgBox.setContentText("请先绑定包厢");
		// Cancel just closes the box; the second button opens the QR scan page.
		msgBox.addButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		msgBox.addButton("扫描二维码", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KTVTool.JumpToQrcodeScanPage(getOwnerController(), CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
			}
		});
		
		msgBox.setAniShow(null);
		msgBox.setAniHide(null);
		msgBox.show();
	}
	
	protected void showSelectSongAnimation() {
		// No animation runs when no cell rect has been captured yet.
		if (mClickedBtnRect != null) {
			SelectSongAnimation.start(getOwnerController(), mClickedBtnRect);
		}
	}
	
	private void saveOrderedHistory(int index) {
		// Re-checks binding and range, then stores an ordered-song record with company data and
		// getSongType's value, and uploads a user-track entry with the same flag as the add.
		if (EvAppState.getInstance().getStbState().isBindRoom()
				&& !EvAppState.getInstance().getStbState().isDemoShowing()) {
			if (index >= 0 && index < mSongList.size()) {
				// 1. save ordered song cache
		         OrderedSongData data = new OrderedSongData();
		         data.m_songId = getSongID(mSongList, index);
		         data.m_songName = getSongName(index);
		         data.m_singerId= getSingerID(mSongList, index);
		         data.m_singerName = getSingerName(mSongList, index);
		         data.m_companyId = EvAppState.getInstance().getStbState().getCompanyUUID();
		         data.m_companyType = EvAppState.getInstance().getStbState().getCompanyType();	        
		         data.m_songType = getSongType(index);
		         data.m_modifyTime = System.currentTimeMillis();
		         ResManager.getInstance().addOrderedSongData(data);
		         
		         // 2. upload to user track
		         UserTrackManager.uploadUserTrackOnStbSong(getSongID(mSongList, index),
		        		 getPFOnStbflag(mSongList, index), UserTrackManager.USER_TRACK_TYPE_ADD_SONG);
			} else {
				EvLog.w(TAG, "index invalid:"+index);
			}
		}
	}
	
    private void startCollectSongOptOperation(CollectOptType type, String songId,
            EvOperationEventListener listener) {
        CollectSongOptOperationParam param = new CollectSongOptOperationParam();
        // The collect request is tied to the logged-in customer id.
        param.customId = EvAppState.getInstance().getCustomerState().getCustomID();
        param.type = type;
        param.songId = songId;
        CollectSongOptOperationObserver observer = new CollectSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = listener;
        CollectSongOptOperation.getInstance().start(param, observer);
    }
	
	private void startStbSongOptOperation(StbSongOptCtrlType type, String ctrlValue, String pingfenFlag,
	        SongInfo songInfo, EvOperationEventListener listener) {
		StbSongOptOperationParam param = new StbSongOptOperationParam();
		param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
		param.type = type;
		param.ctrlValue = ctrlValue;
        param.pingfenFlag = pingfenFlag;
        param.songInfo = songInfo;
        // Only top requests carry songusrId, and only when a user is logged in.
        if (type == StbSongOptCtrlType.StbSongOptType_Top) {
        	if (EvAppState.getInstance().getCustomerState().isLogin()) {
        		param.songusrId = EvAppState.getInstance().getCustomerState().getCustomID();
        	}
        }
        StbSongOptOperationObserver observer = new StbSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = listener;
        StbSongOptOperation.getInstance().start(param, observer);
	}
	
	private void setPageEnable(boolean value){
		// Only the result table's touch handling changes; the search bar stays usable.
		mResultTableView.setAllowUserInteraction(value);
	}
	
	private EvFloatingView mNotGradedUsageView = null;
	
	private void initNotGradedUsageView() {
		// Alpha 170 of 255 makes a dark, semi-transparent overlay. Tapping it turns off the flag
		// checked by showNotGradedUsageView and hides it.
		int bgColor = Color.argb(170, 0, 0, 0);
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setBackgroundColor(bgColor);
		
		ImageView imageView = new EvImageView(mContext);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.notice_song_not_graded_usage);
		imageView.setClickable(false);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(imageView, layoutParams);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mNotGradedUsageView != null) {
					EvHintViewFlagManager.getInstance().setPickSongAsNotGradedShowHintViewFlag(false);
					mNotGradedUsageView.hide();
				}
			}
		});
		mNotGradedUsageView = new EvFloatingView(mContext);
		mNotGradedUsageView.setWidth(LayoutParams.MATCH_PARENT);
		mNotGradedUsageView.setHeight(LayoutParams.MATCH_PARENT);
		mNotGradedUsageView.setDimBackground(false);
		mNotGradedUsageView.setHideWhenTouchOutside(true);
		mNotGradedUsageView.setAniShow(null);
		mNotGradedUsageView.setAniHide(null);
		mNotGradedUsageView.setContentView(layout);
	}
	/**
	 * Created with the page, so delayed posts run on the looper of the thread that built the page.
	 */
	private Handler mHandler = new Handler();
	private Runnable mShowNoticeHintViewRunnable = new Runnable() {

		@Override
		public void run() {
			// A show scheduled just before destroy is dropped because mPageEnable is then false.
			if (mPageEnable) {
				mNotGradedUsageView.show();
			}
		}
	};
	protected void showNotGradedUsageView(boolean isShow) {
		// With true: an overlay already showing is left alone, and an enabled flag builds the
		// overlay once and shows it after 200ms. With the flag off, control falls through to hide.
		// With false, the flag is turned off before hiding.
		if (isShow) {
			if (mNotGradedUsageView != null && mNotGradedUsageView.isShow()) {
				return;
			} else if (EvHintViewFlagManager.getInstance().getPickSongAsNotGradedShowHintViewFlag()) {
                if (mNotGradedUsageView == null) {
                    initNotGradedUsageView();
                }
                mHandler.postDelayed(mShowNoticeHintViewRunnable, 200);
                return;
            }
		} else {
			EvHintViewFlagManager.getInstance().setPickSongAsNotGradedShowHintViewFlag(false);
		}
		
		if (mNotGradedUsageView != null) {
			mNotGradedUsageView.hide();
		}
	}
	
	/**
	 * Page parameter adding withBottom, which defaults to false, to the tab index kept by
	 * AppPageParam.
	 */
	public static class SearchPageParam extends AppPageParam {
		public boolean withBottom = false;

		public SearchPageParam(int tabIndex) {
			super(tabIndex);
		}
	}
}
