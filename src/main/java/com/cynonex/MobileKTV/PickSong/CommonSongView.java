/*
 * Builds and drives a song-list page: a RelativeLayout holding an optional search bar above an
 * edge-loading table, with a notice overlay on top for the loading, empty and "please wait"
 * states. The table reads its rows from the shared CommonSongData. Taps on cells, the pick button
 * and the expandable per-row menu become CommonSongModel opt/update calls, while navigation, the
 * pick animation and play events go to listeners the host sets. The constructor builds the views
 * before wiring listeners. update(), pause() and finish() are the lifecycle entry points; finish()
 * cancels the delayed notice, the image loads and the cached bitmaps. A cell click records
 * mSelectedKey/mSelectedIndex, and the menu buttons read them back when pressed.
 */
package com.cynonex.MobileKTV.PickSong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.PickSong.CommonSongModel.SongListOptType;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.WebPage.CommonWebPage.CommonWebPageParam;
import com.cynonex.MobileKTV.utils.CustomListeners.IJumpToPageListener;
import com.cynonex.MobileKTV.utils.CustomListeners.IShowHintViewListener;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelUpdateType;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.net.NetState;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CommonSongView {
	
	/**
	 * Resource for the table header image; initTableViewHeaderView tries to decode it into a
	 * Bitmap first and falls back to setting the resource id directly.
	 */
	protected static final int DEFAULT_AD_PIC_ID = R.drawable.default_image_640x350;
	protected static final int DEFAULT_REQUEST_NUM = 20;
	/**
	 * In dp; initPageViews multiplies it by screen density, e.g. 50 at density 2.0 gives a 100 px
	 * search bar.
	 */
	private static final int SEARCHVIEW_HEIGHT = 50;// 搜索界面的高度
	private static String TAG = CommonSongView.class.getSimpleName();
	protected EvSearchView mSearchView = null;
	protected AppEdgeUpdateTableView mTableView = null;
    protected LinearLayout mTableViewHeaderView = null;
    protected EvImageView mHeaderImageView = null;
    protected Bitmap mHeaderBgBitmap = null;
    protected int mHeaderPicHeight = 0;
	/**
	 * URLs handed to EvImageLoader; finish() cancels every one of them and then nulls the list,
	 * which addLoadUrl recreates on demand.
	 */
	protected List<String> mLoadUrls = null;
	/**
	 * URL-to-bitmap cache; individual get/put/containsKey calls go through the synchronized
	 * wrapper, and clearAndRecycleBitmaps recycles the entries and empties it.
	 */
	protected Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// 提示无数据界面
	private LinearLayout mNoticeLayout = null;
	protected View mNoticeContentLayout = null;
	protected TextView mNoticeTopView = null;
	private TextView mNoticeTxtView = null;
	protected ImageView mNoticeBtnView = null;
	private ProgressBar mNoticeProgressBar = null;
	/**
	 * Set only by showLoadNoticeView(true); lets showLoadNoticeView(false) hide the overlay only
	 * when the loading state was what put it up.
	 */
	private boolean mIsLoadingViewShowing = false;
	
	protected String mSelectedKey = null;
	/**
	 * -1 means nothing selected; onClickCell sets it together with mSelectedKey, and getPkMatchId
	 * bounds-checks it before indexing mData.
	 */
	protected int mSelectedIndex = -1;
	/**
	 * Set by update() when the data is empty on a non-first load.
	 */
	protected boolean mNeedToShowNoticeView = false;
	/**
	 * A narrow marker derived from the clicked cell's on-screen rect (see onClickCell); passed to
	 * the select animation listener, which is skipped while this is null.
	 */
	protected Rect mClickedBtnRect = null;// 记录点歌按钮位置
	
	protected CommonSongModel mModel = null;
	protected CommonSongData mData = null;
	/**
	 * Held weakly so this view does not keep the Context alive; getDrawable returns null once it
	 * is cleared.
	 */
	protected WeakReference<Context> mContextReference = null;
	
	protected RelativeLayout mContentView = null;
	
	protected IJumpToPageListener mOnGotoPKMatchWebPageListener = null;// 切页，目前用于PK赛页面
	protected IOnEventListener mJumpToUserLoginPageListener = null;// 切页，用于需要登录才行的跳转
	protected IOnEventListener mJumpToScanActivityListener = null;// 切页，扫描二维码
	protected IOnEventListener mShowSelectAnimationListener = null;// 点歌动画
	protected IOnEventListener mProcessSongPlayEventListener = null;// 歌曲播放事件
	protected IOnEventListener mShowNotGradedUsageViewListener = null;// 演唱打分指南
	protected boolean mSearchInCurPageEnable = false;
	/**
	 * Bound to the Looper of the thread that constructs this object; only used to post and cancel
	 * the delayed notice runnable.
	 */
	protected Handler mHandler = new Handler();

	public CommonSongView(Context context, CommonSongModel model, CommonSongData data){
		this(context, model, data, false);
	}
	
	/**
	 * Fields are assigned before initPageViews because initNoticeView needs mContextReference and
	 * mHeaderPicHeight, and setViewListeners must run after it because it configures mTableView.
	 */
	public CommonSongView(Context context, CommonSongModel model, CommonSongData data, boolean searchEnable){
		mSearchInCurPageEnable = searchEnable;
		mModel = model;
		mData = data;
		mContextReference = new WeakReference<Context>(context);
		mLoadUrls = new ArrayList<String>();
		int w = KTVTool.getScreenWidth();
    	// Header height keeps a 64:35 width-to-height ratio, e.g. a 1080 px wide screen gives
    	// 1080*35/64 = 590 px (integer division).
    	mHeaderPicHeight = w*35/64;
    	
    	initPageViews(context);
    	setViewListeners();
	}
	
	public void setJumpToDaleizhuPageListener(IJumpToPageListener listener){
		mOnGotoPKMatchWebPageListener = listener;
	}
	
	public void setJumpToUserLoginPageListener(IOnEventListener listener){
		mJumpToUserLoginPageListener = listener;
	}
	
	public void setJumpToScanActivityListener(IOnEventListener listener){
		mJumpToScanActivityListener = listener;
	}
	
	public void setShowSelectAnimationListener(IOnEventListener listener){
		mShowSelectAnimationListener = listener;
	}
	
	public void setProcessSongPlayEventListener(IOnEventListener listener){
		mProcessSongPlayEventListener = listener;
	}
	
	public void setShowNotGradedUsageViewListener(IOnEventListener listener){
		mShowNotGradedUsageViewListener = listener;
	}
	
	public void setShowHintViewListener(IShowHintViewListener listener){
		
	}
	
	protected void showNotGradedUsageView(boolean show){
		if(mShowNotGradedUsageViewListener != null){
			mShowNotGradedUsageViewListener.onEvent(show);
		}
	}
	
	/**
	 * Clears any pending or visible notice (which also resets the loading flag), then puts up the
	 * loading state.
	 */
	protected void showHintView(String text){
		showNoticeView(false);
		showLoadNoticeView(true);
	}
	
	protected void hideHintView(){
		showLoadNoticeView(false);
	}
    
    /**
     * Teardown: stops the pending notice runnable, detaches the search listener, releases the
     * header bitmap and cancels outstanding image loads before recycling the cache.
     */
    public void finish(){
    	if(mHandler != null){
    		mHandler.removeCallbacks(mShowNoticeViewRunnable);
    	}
    	if(mSearchView != null){
    		mSearchView.setDataListener(null);
    	}
        if(mHeaderImageView != null){
            // The image is detached before recycle() so the view never draws a recycled bitmap.
            mHeaderImageView.setImageResource(0);
        }
        if(mHeaderBgBitmap != null && !mHeaderBgBitmap.isRecycled()){
            mHeaderBgBitmap.recycle();
        }
        mHeaderBgBitmap = null;
    	if(mLoadUrls != null){
    		for(int i = 0; i < mLoadUrls.size(); i++){
        		EvImageLoader.getInstance().CancelImageLoad(mLoadUrls.get(i));
        	}
    		mLoadUrls.clear();
    		mLoadUrls = null;
    	}
    	clearAndRecycleBitmaps();
    }
	
	public View getContentView(){
		return mContentView;
	}
	
	public void refresh(){
		// Makes the table re-query the data source for row count and cells.
		mTableView.reloadData();
	}
	
	/**
	 * On the first load this shows the loading overlay and asks the model for the first page;
	 * otherwise it primes the empty text, shows the notice at once (no progress bar) if the data
	 * is empty, hides it if not, and redraws.
	 */
	public void update(){
		if(mModel.isFirstLoad()){
			showLoadNoticeView(true);
			mModel.update(ModelUpdateType.Update_FirstRequest);
		}else{
			resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_nothing), false);
			if(mData.size() == 0){
				mNeedToShowNoticeView = true;
				// Two-argument form shows the overlay immediately, unlike the 500 ms delayed path
				// used by showNoticeView(show, text, refresh).
				showNoticeView(true, false);
			}else{
				showNoticeView(false);
			}
			refresh();
		}
		// Subclass hook runs after both branches.
		doOnResume();
	}
	
	protected void doOnResume(){
		
	}
	
	public void pause(){
		// With show false the showLoading argument has no effect; this cancels the pending notice
		// and re-enables table interaction.
		showNoticeView(false, false);
		if(isSearchInCurPageEnable() && mSearchView != null){
			mSearchView.hideSoftKeyBoard();
		}
		doOnPause();
	}
	
	protected void doOnPause(){
		
	}
	
	/**
	 * Builds mContentView: a RelativeLayout whose base is a vertical LinearLayout (search bar,
	 * then table) with the notice overlay added last so it draws on top.
	 */
	private void initPageViews(Context context){
		
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		
		LinearLayout dataLayout = new LinearLayout(context);
		dataLayout.setOrientation(LinearLayout.VERTICAL);
		dataLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
	    mSearchView = new EvSearchView(context, EvSearchView.SEARCH_TYPE_SONG);
	    int searchViewHeight = (int)(SEARCHVIEW_HEIGHT * EvUIKit.getScreenDensity());
	    LinearLayout.LayoutParams llParamV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, searchViewHeight);
	    dataLayout.addView(mSearchView, llParamV);
	    if(isSearchInCurPageEnable()){
	    	mSearchView.setVisibility(View.VISIBLE);
	    }else{
	        mSearchView.setVisibility(View.GONE);
	    }
	    mTableView = new AppEdgeUpdateTableView(context, EvTableViewType.Plain);
	    // Height MATCH_PARENT with weight 1 lets the table take all the height left below the
	    // search bar.
	    llParamV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
	    dataLayout.addView(mTableView, llParamV);
	    
	    RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    layout.addView(dataLayout, rlParam);
	    
	    mContentView = layout;

	    // The notice's top view gets this height, e.g. 590 px header plus a 100 px search bar
	    // gives 690 px; without search only the header height is used.
	    initNoticeView(mHeaderPicHeight + (isSearchInCurPageEnable() ? searchViewHeight : 0));
	    rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    rlParam.addRule(RelativeLayout.CENTER_IN_PARENT);
	    // Shifts the overlay down so it does not cover the visible search bar.
	    if(mSearchInCurPageEnable){
	    	rlParam.topMargin = searchViewHeight;
	    }
	    layout.addView(mNoticeLayout, rlParam);
	    
	    showNoticeView(false);
	}
	
	/**
	 * Hook for the section header; null means the table shows no header.
	 */
	protected View getTableViewHeaderView(){
	    return null;
	};
	
	/**
	 * Builds a vertical header holding one FIT_XY image; the decoded bitmap is kept in
	 * mHeaderBgBitmap so finish() can recycle it, otherwise the resource id is set directly.
	 */
	protected void initTableViewHeaderView(){
        mTableViewHeaderView = new LinearLayout(mContextReference.get());
        mTableViewHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderImageView = new EvImageView(mContextReference.get());
        mHeaderImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mHeaderBgBitmap = KTVTool.getBitmapFromResource(mContextReference.get(), DEFAULT_AD_PIC_ID);
        if(mHeaderBgBitmap != null){
            mHeaderImageView.setImageBitmap(mHeaderBgBitmap);
        }else{
            mHeaderImageView.setImageResource(DEFAULT_AD_PIC_ID);
        }
        // addView gives the image LinearLayout.LayoutParams, which is what makes the cast on the
        // next line valid before setting the height.
        mTableViewHeaderView.addView(mHeaderImageView);
        ((LinearLayout.LayoutParams) mHeaderImageView.getLayoutParams()).height = mHeaderPicHeight;
    };
	
	/**
	 * Wires the data source and select/deselect listeners, and the edge loaders.
	 */
	private void setViewListeners(){
		mTableView.setDataSource(m_TableViewDataSource);
		mTableView.setOnSelectCellListener(m_TableViewSelectCellListener);
		mTableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
		
		mTableView.setFooterOnLoadListener(m_TableViewFooterOnLoadListener);
		mTableView.setHeaderOnLoadListener(m_TableViewHeaderOnLoadListener);
        // Footer loading is always on (next page); pull-down header loading depends on the
        // overridable isPullDownToRefreshEnable.
        mTableView.setFooterLoadEnabled(true);
        mTableView.setHeaderLoadEnabled(isPullDownToRefreshEnable());

        initSearchViewListener();
	}
	
	protected boolean isPullDownToRefreshEnable(){
	    return false;
	}
	
	protected void initSearchViewListener(){
	}
	
    /**
     * Showing sets the text and button visibility at once, but the overlay itself only appears
     * after delayShowNoticeView's 500 ms; hiding is immediate and cancels any pending show.
     */
    protected void showNoticeView(boolean show, String text, boolean refresh) {
        if(show){
        	resetNoticeView(text, refresh);
            delayShowNoticeView();
        }else{
            showNoticeView(show);
        }
    }
    
    protected void delayShowNoticeView(){
    	// Removing first means repeated calls restart the 500 ms wait instead of queuing several
    	// shows.
    	mHandler.removeCallbacks(mShowNoticeViewRunnable);
		mHandler.postDelayed(mShowNoticeViewRunnable, 500);
    }
    
    private Runnable mShowNoticeViewRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Goes through showNoticeView(true), so the progress bar is shown along with the text.
			showNoticeView(true);
		}
	};

    protected void showNoticeView(boolean show) {
        showNoticeView(show, true);
    }

    /**
     * While the overlay is shown the table stops accepting user interaction; hiding restores it
     * and cancels the delayed show.
     */
    protected void showNoticeView(boolean show, boolean showLoading) {
        if(show){
            if(showLoading){
                mNoticeProgressBar.setVisibility(View.VISIBLE);
            }else{
                mNoticeProgressBar.setVisibility(View.GONE);
            }
            mNoticeLayout.setVisibility(View.VISIBLE);
            mTableView.setAllowUserInteraction(false);
        }else{
        	mHandler.removeCallbacks(mShowNoticeViewRunnable);
        	mIsLoadingViewShowing = false;
            mNoticeLayout.setVisibility(View.GONE);
            mNoticeProgressBar.setVisibility(View.GONE);
            mTableView.setAllowUserInteraction(true);
        }
    }
    
    /**
     * 显示加载界面
     * */
    protected void showLoadNoticeView(boolean show){
    	// The loading state hides the retry button and replaces the text, so callers that show a
    	// message afterwards must set the text again.
    	if(show){
    		mIsLoadingViewShowing = true;
    		mNoticeProgressBar.setVisibility(View.VISIBLE);
            mNoticeBtnView.setVisibility(View.GONE);
            mNoticeTxtView.setText("正在加载...");
    		mNoticeLayout.setVisibility(View.VISIBLE);
    	}else{
    		mHandler.removeCallbacks(mShowNoticeViewRunnable);
    		// Hides only if the loading flag is set; an overlay shown through showNoticeView while
    		// the flag is false stays visible.
    		if(mIsLoadingViewShowing){
    			mIsLoadingViewShowing = false;
    			mNoticeProgressBar.setVisibility(View.GONE);
    			mNoticeLayout.setVisibility(View.GONE);
    		}
    	}
    }

    protected View getNoticeView(String oNoticeLabel){
        // A null or empty label leaves the previous text in place.
        if(oNoticeLabel != null && oNoticeLabel.length() > 0){
            mNoticeTxtView.setText(oNoticeLabel);
        }
        return mNoticeLayout;
    }

    protected void resetNoticeView(String oNoticeLabel, boolean getBtnShow){
        mNoticeTxtView.setText(oNoticeLabel);
        if(getBtnShow){
            mNoticeBtnView.setVisibility(View.VISIBLE);
        }else{
            mNoticeBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the overlay without a parent; the cast of the top view's LayoutParams relies on its
     * parent in the layout XML being a LinearLayout.
     */
    private void initNoticeView(int height) {
        mNoticeLayout = (LinearLayout) View.inflate(mContextReference.get(), R.layout.page_noticeview_layout, null);
        mNoticeContentLayout = mNoticeLayout.findViewById(R.id.content_layout);
        mNoticeTopView = (TextView) mNoticeLayout.findViewById(R.id.top_textView);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);
        ((LinearLayout.LayoutParams) mNoticeTopView.getLayoutParams()).height = height;

        // A click listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the table underneath.
        mNoticeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mNoticeBtnView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry button: with no network only a toast is shown; otherwise the loading state
                // goes up and the model reloads the newest first page.
                if (NetState.getInstance().getNetworkType() == NetState.NETWORK_NOT_CONNECT) {
                    EvToast.show(mContextReference.get(), "无法连接，请检查您的网络!");
                } else {
                    showLoadNoticeView(true);
                    mModel.update(ModelUpdateType.Update_FirstPageNewest);
                }
            }
        });
        // Both the retry button and the top spacer start hidden; resetNoticeView controls the
        // button later.
        mNoticeBtnView.setVisibility(View.GONE);
        mNoticeTopView.setVisibility(View.GONE);
    }
    
    /**
     * Each button is followed by a zero-width, weight-1 spacer, plus one before it when
     * useLeftMargin is set, so buttons end up evenly spaced: e.g. first call true then two false
     * gives spacer,b1,spacer,b2,spacer,b3,spacer.
     */
    protected void _addButton(LinearLayout layout, View button, boolean useLeftMargin){
    	if(useLeftMargin){
    		FrameLayout fLayout = new FrameLayout(mContextReference.get());
        	layout.addView(fLayout, new LinearLayout.LayoutParams(0, 1, 1));
    	}
    	layout.addView(button);
    	// addView has just given the button LinearLayout.LayoutParams, so this cast holds.
    	LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) button.getLayoutParams();
    	temp.gravity = Gravity.CENTER;
    	FrameLayout fLayout = new FrameLayout(mContextReference.get());
    	layout.addView(fLayout, new LinearLayout.LayoutParams(0, 1, 1));
    }
    
    /**
     * Builds the expand menu for a row: "top" only when existInMLList, "collect" always, and the
     * no-grading add and PK buttons only when existInMLList and their flag are set; collect gets
     * the leading spacer only when it is the first button.
     */
    protected View getMenuView(boolean existInMLList, boolean pfEnable, boolean pkEnable){
    	LinearLayout layout = new LinearLayout(mContextReference.get());
        layout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        
		layout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
		
		ImageButton btn = null;
        if(existInMLList){
        	btn = new ImageButton(mContextReference.get());
        	btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
        	btn.setImageResource(R.drawable.cell_hidden_menu_top);
        	btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	int selectedIndex = getSelectedIndex();
                	String selectedKey = getSelectedkey();
                	topSong(selectedIndex, selectedKey);
                	// Deselecting after the action collapses the row's menu; the index is read
                	// again at click time.
                	mTableView.deselectCell(0, getSelectedIndex());
                }
            });
        	_addButton(layout, btn, true);
        }
        btn = new ImageButton(mContextReference.get());
        btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
        btn.setImageResource(R.drawable.cell_hidden_menu_collect);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	String selectedKey = getSelectedkey();
            	collectSong(selectedKey, getSelectedIndex());
            	mTableView.deselectCell(0, getSelectedIndex());
            }
        });
    	if(existInMLList){
    		_addButton(layout, btn, false);
    	}else{
    		_addButton(layout, btn, true);
    	}
    	
        if(existInMLList){
        	if(pfEnable){
        		btn = new ImageButton(mContextReference.get());
        		btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
        		btn.setImageResource(R.drawable.cell_hidden_menu_no_pingfen);
        		btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// 不打分点歌
                    	StatisticLog.onIntonationModeClickEvent(mContextReference.get(), StatisticLog.INTONATION_MODE_NORMAL);
                    	String selectedKey = getSelectedkey();
                    	addSong(getSelectedIndex(), selectedKey, true);
                    	mTableView.deselectCell(0, getSelectedIndex());
                    }
                });
        		_addButton(layout, btn, false);
        	}
        	if(pkEnable){
        		btn = new ImageButton(mContextReference.get());
        		btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
        		btn.setImageResource(R.drawable.cell_hidden_menu_pk);
        		btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// pk匹配
                    	String selectedKey = getSelectedkey();
                    	// Key and match id are read before deselectCell, so whatever the deselect
                    	// hooks do cannot change them.
                    	String pkMatchId = getPkMatchId();
                    	mTableView.deselectCell(0, getSelectedIndex());

                    	// The URL is built by plain concatenation, e.g. head "…/pk" with key "123"
                    	// and match "9" gives "…/pk?songid=123&matchid=9"; a null match id becomes
                    	// the text "null".
                    	String url = mData.pkMatchUrlHead + "?songid="+selectedKey+"&matchid="+pkMatchId;
                    	CommonWebPageParam param = new CommonWebPageParam(0);
                		param.url = url;
                		if(mOnGotoPKMatchWebPageListener != null){
                			mOnGotoPKMatchWebPageListener.onJump(CommonWebPage.class, param);
                		}
                    }
                });
        		_addButton(layout, btn, false);
        	}
        }
    	
    	return layout;
	}
	
    protected Drawable getDrawable(int id){
		// Returns null instead of throwing when the weak context has been cleared.
		return mContextReference != null && mContextReference.get() != null ? mContextReference.get().getResources().getDrawable(id) : null;
	}
	
	protected void addLoadUrl(String url){
		// Empty URLs are ignored and duplicates skipped, so each URL is cancelled at most once in
		// finish().
		if(!EvStringUtil.isEmpty(url)){
			if(mLoadUrls == null){
				mLoadUrls = new ArrayList<String>();
			}else if(mLoadUrls.contains(url)){
				return;
			}
			mLoadUrls.add(url);
		}
	}
	
	/**
	 * Empty URLs always report false without touching the map.
	 */
	protected boolean isExistInCache(String url){
		boolean exist = false;
		if(!EvStringUtil.isEmpty(url)){
			exist = mCache.containsKey(url);
		}
		return exist;
	}
	
	protected Bitmap getBitmapFromCache(String url){
		Bitmap bm = null;
		if(isExistInCache(url)){
			bm = mCache.get(url);
		}
		return bm;
	}
	
	/**
	 * Recycles every non-null, not yet recycled bitmap, then empties the map so later lookups miss
	 * instead of returning recycled bitmaps.
	 */
	protected void clearAndRecycleBitmaps(){
		Iterator<Entry<String, Bitmap>> it = mCache.entrySet().iterator();
		int num = 0;
		while(it.hasNext()){
			Entry<String, Bitmap> entry = it.next();
			Bitmap bitmap = entry.getValue();
			if(bitmap != null && bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				num++;
			}
		}
		mCache.clear();
	}
	
	protected int getSelectedIndex(){
		return mSelectedIndex;
	}
	
	protected String getSelectedkey(){
		return mSelectedKey;
	}
	
	protected String getPkMatchId(){
		// Returns null for -1 or an index past the end, e.g. after the data shrank.
		return (mSelectedIndex >= 0 && mSelectedIndex < mData.size()) ? mData.datas.get(mSelectedIndex).pkMatchId : null;
	}
	
	protected void setSelectedKey(String key, int index){
		mSelectedKey = key;
		mSelectedIndex = index;
	}


    
    /**
     * Asks for confirmation first; only "确定" tracks the event and calls addSong with
     * isForceGradeNormal false, and "取消" just closes the box.
     */
    protected void onAddDarenbangSong(final int selectedIndex, final String selectedKey, String pfFlag){
    	final AppMessageBox mb = new AppMessageBox(mContextReference.get());
        mb.setContentText("点播成功后将在下一首播放\n比赛需要完整演唱整首歌曲");
        mb.addButton(("取消"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mb.addButton(("确定"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 统计，打榜点歌
                UserTrackManager.uploadUserTrackOnStbDabang(getSelectedkey());
            	addSong(selectedIndex, selectedKey, false);
            }
        });
        mb.show();
    }
    /**
     * Same confirmation flow as onAddDarenbangSong but without the user-track upload.
     */
    protected void onAddMatchSong(final int selectedIndex, final String selectedKey, String pfFlag){
    	final AppMessageBox mb = new AppMessageBox(mContextReference.get());
        mb.setContentText("点播成功后将在下一首播放\n比赛需要完整演唱整首歌曲");
        mb.addButton(("取消"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mb.addButton(("确定"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	addSong(selectedIndex, selectedKey, false);
            }
        });
        mb.show();
    }

	/**
	 * Rewrites every field each time since the cell may be reused from another row; the left label
	 * shows index+1, e.g. row 0 shows 1.
	 */
	protected void initCell(CommonSongCustomCell cell, int index){
		
		cell.resetMainLabel();
		cell.showLeftView(View.VISIBLE, PickSongUtil.getFormatStringWithInteger(index+1));
		cell.setMainLabelText(mData.getSongName(index));
		cell.addMainLabelRightImage(getSongTypeResId(index));
		cell.showCenterSubLabel(mData.getSingerName(index), mData.getPKText(index));
		cell.showRightView(true, R.drawable.picksong_icon, index, m_onPickSongBtnClickListener);
		// Darenbang and match lists get no expand menu, matching onClickCell, which does not
		// expand rows for those lists.
		if(!mData.isDarenbang() && !mData.isMatchSong()){
			boolean existInMLList = true;
        	// A song counts as absent from the list only when a room is bound and mData says it
        	// does not exist; unbound rooms always get the full menu.
        	if(EvAppState.getInstance().getStbState().isBindRoom() && !mData.isExist(index)){
        		existInMLList = false;
        	}
    		cell.setExpandViewBottom(getMenuView(existInMLList, mData.isPingfenSong(index), mData.isPKMatchSong(index)));
	    }else{
    		cell.setExpandViewBottom(null);
	    }
	};

	/**
	 * One section whose row count is mData.size().
	 */
	private EvTableViewDataSource m_TableViewDataSource = new EvTableViewDataSource() {

		@Override
		public int numberOfSection(EvTableView tableView) {
			return 1;
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return mData.size();
		}

		@Override
		public EvTableViewCell cellForRow(EvTableView tableView,
				int section, int row) {
			// A new cell is created only when the reuse pool is empty; it starts with no expand
			// views, zero expand margin and no highlight.
			CommonSongCustomCell cell = (CommonSongCustomCell) tableView.dequeueReusableCellWithIdentifier(getTableViewReuseId());
			if (cell == null) {
				cell = new CommonSongCustomCell(mContextReference.get(), getTableViewReuseId());
			    cell.setExpandViewLeft(null);
			    cell.setExpandViewTop(null);
			    cell.setExpandViewRight(null);
			    cell.setExpandViewBottom(null);	
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setHighlightable(false);

			}
			// 最后一行留出底部间距
			if (row == mData.size() - 1) {
				cell.enableBottomPadding(true);
			} else {
				cell.enableBottomPadding(false);
			}

			// Must run for reused cells too, otherwise they keep the previous row's text, icons
			// and menu.
			initCell(cell, row);
			
			return cell;
		}
		
		@Override
		public View headerViewForSection(EvTableView tableView, int section){
		    return getTableViewHeaderView();
		}
		
		@Override	    
		public View footerViewForSection(EvTableView tableView, int section){
		    return null;
		}

	};
	
	protected int getTableViewReuseId(){
		// The Class object's hash code serves as the reuse identifier; overriding it gives cells a
		// separate reuse pool.
		return CommonSongView.class.hashCode();
	}

	private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

		@Override
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus) {
			onClickCell(cellStatus, row);
		}
	};
	
	/**
	 * Toggles the row: an already selected row collapses (bTmp false) and keeps the stored
	 * selection, while an unselected row is recorded as the selection and expands. The status is
	 * only changed for normal lists.
	 */
	protected void onClickCell(EvTableViewCellStatus cellStatus, int row){
		boolean bTmp = true;
        String nkey = mData.getSongId(row);
        if(cellStatus.bSelected){
            bTmp = false;
        }else{
            setSelectedKey(nkey, row);
        }

        EvTableViewCell cell = mTableView.getCell(0, row);
        if(cell != null){
            mClickedBtnRect = EvUIKit.getViewPosInClientRect(cell);
            // Example: cell rect left 0, top 300, bottom 420 at density 2 gives left 80, right 84
            // and bottom 360 (the upper half of the cell).
            mClickedBtnRect.left += (int) (40*EvUIKit.getScreenDensity());
            mClickedBtnRect.right = mClickedBtnRect.left + 4;
            mClickedBtnRect.bottom = mClickedBtnRect.top + (mClickedBtnRect.bottom-mClickedBtnRect.top)/2;
        }
        
        if(!mData.isDarenbang() && !mData.isMatchSong()){
        	cellStatus.bSelected = bTmp;
            cellStatus.bShowExpandViewLeft = bTmp;
            cellStatus.bShowExpandViewTop = bTmp;
            cellStatus.bShowExpandViewRight = bTmp;
            cellStatus.bShowExpandViewBottom = bTmp;
        }
	}

	protected String getTag(){
		return TAG;
	}
	
	protected Object getOwner(){
		return this;
	}
	
	private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {

		@Override
		public void onDeselectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus) {
			// Flags are cleared here and again by the overridable onDeSelectCell, so an override
			// that skips the clearing still leaves the row collapsed.
			cellStatus.bSelected = false;
			cellStatus.bShowExpandViewLeft = false;
			cellStatus.bShowExpandViewTop = false;
			cellStatus.bShowExpandViewRight = false;
			cellStatus.bShowExpandViewBottom = false;
			onDeSelectCell(cellStatus, row);


		}

	};
	
	protected void onDeSelectCell(EvTableViewCellStatus cellStatus, int row){
		cellStatus.bSelected = false;
		cellStatus.bShowExpandViewLeft = false;
		cellStatus.bShowExpandViewTop = false;
		cellStatus.bShowExpandViewRight = false;
		cellStatus.bShowExpandViewBottom = false;
	}

	private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
		@Override
		public void onLoad(final EvAutoUpdateTableViewBase tableView) {
			// Footer reached: the model fetches the next page.
			mModel.update(ModelUpdateType.Update_NextPage);
		}
	};
	
	private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewHeaderOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
		@Override
		public void onLoad(final EvAutoUpdateTableViewBase tableView) {
			// Pull-down refresh shows the loading overlay and reloads the newest first page.
			showLoadNoticeView(true);
			mModel.update(ModelUpdateType.Update_FirstPageNewest);
		}
	};
	
	protected boolean isSearchInCurPageEnable(){
		return mSearchInCurPageEnable;
	}
	
	protected int getSongMainType(){
		return 0;
	}
	
	/**
	 * Returns 0 (no icon) unless a rule matches: with a bound room, KP "13" or "14" gives the
	 * online icon first; otherwise KP values graded on DC get the grading icon, with "10" and "11"
	 * overriding it with their own icons.
	 */
	protected int getSongTypeResId(int index){
		int resId = 0;
		
		String songType = mData.getKP(index);
		if(EvAppState.getInstance().getStbState().isBindRoom() && ("13".equals(songType) || "14".equals(songType))){
			resId = R.drawable.icon_online_song;
		}else if(DCMsgConst.isGradedOnDc(songType)){
			resId = R.drawable.stb_flag_pingfen_icon;
			if(songType.equals("10")){
				resId = R.drawable.stb_flag_dabang_icon;
			}else if(songType.equals("11")){
				resId = R.drawable.stb_flag_match_icon;
			}
		}
		return resId;
	}

    /**
     * 点歌，未绑定包厢时提示绑定
     */
    protected void addSong(final int index, final String key, boolean isForceGradeNormal) {
        // Only acts when a room is bound and no demo is showing; otherwise it logs and offers the
        // bind/scan dialog. The animation runs before the delayed "请稍后" notice, and the force flag
        // picks the forced-normal add instead of the plain add.
        if(EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()){
            showSelectSongAnimation();
        	showNoticeView(true, "请稍后", false);
            StatisticLog.onSongOptEvent(mContextReference.get(), key, StatisticLog.OPTTYPE_DIANGE, StatisticLog.getSongTypeByKp(mData.getKP(index)));
            if(isForceGradeNormal){
            	mModel.opt(SongListOptType.Opt_AddSong_Force_Normal, index);
            }else{
            	mModel.opt(SongListOptType.Opt_AddSong, index);
            }
        } else {
            EvLog.w(getTag(), "没有绑定包厢");
            showNoticeMsgBox();
        }

    }

    /**
     * 置顶点歌
     */
    protected void topSong(int index, String key) {
        // Same guard and notice as addSong; the top operation is sent to the model before the
        // statistic is logged.
        if(EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()){
            showSelectSongAnimation();
        	showNoticeView(true, "请稍后", false);
            mModel.opt(SongListOptType.Opt_TopSong, index);
            StatisticLog.onSongOptEvent(mContextReference.get(), key, StatisticLog.OPTTYPE_TOPSONG, StatisticLog.getSongTypeByKp(mData.getKP(index)));
        }else {
            EvLog.w(getTag(), "没有登录，也没有绑定包厢");
            showNoticeMsgBox();
        }
    }
    
    /**
     * 收藏歌曲，未登录时先跳转登录页，登录成功后再收藏
     * */
    protected void collectSong(final String key, final int index){
    	// Offline set-top boxes only get a toast. When the user is not logged in, the login jump
    	// gets a callback that does the same collect only if it receives Boolean.TRUE; otherwise
    	// the collect runs at once.
    	if(EvAppState.getInstance().getStbState().isOfflineStb()){
            EvToast.show(mContextReference.get(), "当前场所不支持此功能");
    	}else if(!EvAppState.getInstance().getCustomerState().isLogin()){
            EvLog.w(getTag(), "没有登录");
            
            mJumpToUserLoginPageListener.onEvent(new IOnEventListener() {
				
				@Override
				public void onEvent(Object arg) {
					if(arg != null && arg instanceof Boolean && (Boolean)arg){
						showNoticeView(true, "请稍后", false);
			        	mModel.opt(SongListOptType.Opt_CollectSong_Add, index);
			            StatisticLog.onSongOptEvent(mContextReference.get(), key, StatisticLog.OPTTYPE_COLLECT, StatisticLog.getSongTypeByKp(mData.getKP(index)));
					}
				}
			});
    	}else{
        	showNoticeView(true, "请稍后", false);
        	mModel.opt(SongListOptType.Opt_CollectSong_Add, index);
            StatisticLog.onSongOptEvent(mContextReference.get(), key, StatisticLog.OPTTYPE_COLLECT, StatisticLog.getSongTypeByKp(mData.getKP(index)));
    	}
    }
    
    // 通知外部歌曲开始播放
    protected void onSongPlayEvent(){
        // Reports the subclass-defined main song type (0 by default) to the host.
        if(mProcessSongPlayEventListener != null){
            int mainSongType = getSongMainType();
            mProcessSongPlayEventListener.onEvent(mainSongType);
        }
    }
    

    /**
     * 点歌、置顶点歌时未绑定包厢的提醒
     */
    protected void showNoticeMsgBox() {
        // Offers cancel or a jump to QR scanning; the scan button does nothing when no scan
        // listener is set.
        final AppMessageBox msgBox = new AppMessageBox(mContextReference.get());
        msgBox.setContentText(("请先绑定包厢"));
        msgBox.addButton(("取消"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        msgBox.addButton(("扫描二维码"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(mJumpToScanActivityListener != null){
            		mJumpToScanActivityListener.onEvent(null);
            	}
            }
        });
        // Null animations make the box show and hide without animation.
        msgBox.setAniShow(null);
        msgBox.setAniHide(null);
        msgBox.show();

    }
    
    protected void showSelectSongAnimation(){
    	// Needs both a listener and a rect, so nothing plays before a cell or pick button has been
    	// measured.
    	if(mShowSelectAnimationListener != null && mClickedBtnRect != null){
    		mShowSelectAnimationListener.onEvent(mClickedBtnRect);
    	}
    }
	
	protected OnClickListener m_onPickSongBtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Expects the view's tag to be an Integer row index; any other tag is only logged.
			if(view != null && view.getTag() != null && view.getTag() instanceof Integer){
				StatisticLog.onIntonationModeClickEvent(mContextReference.get(), StatisticLog.INTONATION_MODE_GRADED);
				int index = (Integer)view.getTag();
				// Recomputes the animation rect the same way as onClickCell, using the row from
				// the tag rather than the current selection.
				EvTableViewCell cell = mTableView.getCell(0, index);
				if(cell != null){
	            	mClickedBtnRect = EvUIKit.getViewPosInClientRect(cell);
	            	mClickedBtnRect.left += (int) (40*EvUIKit.getScreenDensity());
	            	mClickedBtnRect.right = mClickedBtnRect.left + 4;
	            	mClickedBtnRect.bottom = mClickedBtnRect.top + (mClickedBtnRect.bottom-mClickedBtnRect.top)/2;
	            }
				String selectedKey = mData.getSongId(index);
	            String pfFlag = mData.getPingfenFlagOnSTB(index);
	            // Darenbang and match lists go through a confirmation dialog first; other lists
	            // add the song directly with grading not forced off.
	            if(mData.isDarenbang()){
	            	onAddDarenbangSong(index, selectedKey, pfFlag);
	            }else if(mData.isMatchSong()){
	            	onAddMatchSong(index, selectedKey, pfFlag);
	            }else{
	            	addSong(index, selectedKey, false);
	            }
			}else{
				EvLog.i(TAG, "return here");
			}
		}
	};
}
