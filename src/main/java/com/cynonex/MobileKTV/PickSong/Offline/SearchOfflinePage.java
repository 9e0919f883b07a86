/*
 * Searches singers and songs by keyword, shows the results in a sectioned table, and lets a user
 * add, top or collect a song for the bound room. A search starts in doSearch, which clears both
 * lists and starts the singer operation. That operation's finish listener may then start the song
 * search. The song finish listener appends pages of up to 20 songs and drives the table footer.
 * The data source maps each section index to a singer, song or "show all" type, using the list
 * sizes, the two enable flags and m_showAllEnable. m_loading keeps a second song search or song
 * operation from starting while one is running. onPause cancels every operation this page owns,
 * and onResume either runs the first search or only redraws.
 */
package com.cynonex.MobileKTV.PickSong.Offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.CommonSongCustomCell;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoadUtil;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Operation.SearchOperation.SongSearchOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOperationObserver;
import com.cynonex.common.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.Operation.SingerOperation.SingerOperationResult;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SingerInfo;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvUrlManager;
import com.cynonex.common.utils.SelectSongAnimation.SelectSongAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 */
public class SearchOfflinePage extends RemoteControlAppPage {

    /**
     * Log tag used by every EvLog call in this page.
     */
    private static String TAG = SearchOfflinePage.class.getSimpleName();

    /**
     * Placeholder avatar for singer cells. It is decoded once into mDefaultIconBitmap and also
     * passed as the EvImageView default resource id.
     */
    private final static int DEFAULT_ICON_ID = R.drawable.member_avatar_80;
    /**
     * Number of singer rows shown while the list is collapsed, before the "show all" row is
     * tapped.
     */
    private final static int DEFAULT_NUM_OF_SINGER_TO_SHOW = 3;
    /**
     * Search bar height in dp; initPageViews multiplies it by the screen density to get pixels.
     */
    private static final int SEARCHVIEW_HEIGHT = 40;

    /**
     * Both this and m_ctrler are set to the owner controller in onCreate; m_context is used as the
     * Context for every view built here.
     */
    private Context m_context = null;
    private EvPageControllerBase m_ctrler = null;
    /**
     * Singer icon size in pixels, computed lazily the first time a singer cell is created; -1
     * means not computed yet.
     */
    private int m_DefaultIconSize = -1;
    /**
     * Shared placeholder bitmap for all singer cells, decoded in onCreate and recycled in
     * onDestroy.
     */
    private Bitmap mDefaultIconBitmap = null;
    private CustomTitleSubView m_customTopRightView = null;

    private EvSearchView m_searchView = null;
    private AppEdgeUpdateTableView m_tableView = null;

    /**
     * Row and section of the song whose bottom menu was opened by a tap; the top and collect
     * buttons act on this row.
     */
    private int m_selectedSongIndex = -1;
    private int m_selectedSongSection = -1;
    /**
     * Row whose pick button was last tapped; addSong records it in the ordered history.
     */
    private int m_pickedSongIndex = -1;
    /**
     * Total match count reported by the song search; comparing it with m_SongList.size() decides
     * whether the footer may load more.
     */
    private int m_songTotalNum = 0;
    /**
     * True from the start of a song search or song operation until its finish listener runs; pick,
     * top, collect and footer loading do nothing while it is set.
     */
    private boolean m_loading = false;


    /**
     * False between onPause and the next onResume, so showHintView shows nothing while the page is
     * off screen.
     */
    private boolean m_isPageEnable = true;

    /**
     * Singer results. The singer finish listener replaces this reference with the operation's own
     * list.
     */
    private ArrayList<SingerInfo> m_SingerList = new ArrayList<SingerInfo>();
    /**
     * Image urls in order of last request, with the most recent at the end; setUrlImage trims
     * bitmaps from the head once it grows past 30.
     */
    private List<String> mLoadUrls = null;
    /**
     * Bitmaps to recycle in onDestroy.
     */
    private List<Bitmap> mCreatedBitmap = null;
    /**
     * Maps each image url to the view that last requested it, so a finished load can find its
     * target; it is set to null in onDestroy.
     */
    private Map<String, View> mLoadViewMap = null;
    /**
     * Song results, grown one page at a time; its size is also the start index of the next page
     * request.
     */
    private ArrayList<SongInfo> m_SongList = new ArrayList<SongInfo>();


    /**
     * Which result kinds are shown, set by checkSearchType from the search type: default shows
     * both, singer-only shows singers, song-only shows songs.
     */
    private boolean m_bSingerListEnable = true;
    private boolean m_bSongListEnable = true;
    /**
     * When false, the singer section shows at most three rows and an extra section with one "show
     * all" row follows; when true, every singer row and the song footer are available.
     */
    private boolean m_showAllEnable = false;
    /**
     * Keyword of the current search. It is null when the search text was cleared or none was
     * passed in, and a null keyword skips the song search except in song-only mode.
     */
    private String m_searchKeyWord = null;
    /**
     * Set in onCreate so that the first onResume runs the search; later resumes only reload the
     * table.
     */
    private boolean m_bNeedToGetData = false;

    /**
     * Whether the bottom bar is shown; it comes from the page param and is passed on to
     * SongListPage.
     */
    private boolean m_withBottom = true;


    /**
     * initSingerCell starts an icon load only while this is true; onResume and doSearch both set
     * it to true.
     */
    private boolean m_bNeedToLoadImageWhenGetCell = true;
    // 点击歌曲点歌按钮时，需要显示点歌动画，
    // 标记点击的按钮的位置，播放动画时使用该值做为动画的起点
    protected Rect m_clickedBtnRect = null;


    /**
     * 页面参数
     */
    public static class SearchOfflinePageParam extends AppPage.AppPageParam {
        /**
         * 默认参数构造函数
         *
         * @param nIndex
         */
        public SearchOfflinePageParam(int nIndex) {
            // Leaves the keyword null, the search type 0 and the bottom bar shown.
            super(nIndex);
        }

        /**
         * Initial search text; onCreate also uses it as the first keyword to search.
         */
        public String keyWord = null;
        /**
         * One of the EvSearchView search type constants, passed to checkSearchType and to the
         * search view.
         */
        public int searchType = 0;
        /**
         * Passed on to setBottomViewVisible and to pages opened from here.
         */
        public boolean withBottom = true;

        /**
         * 带入搜索参数的构建函数
         */
        public SearchOfflinePageParam(int nIndex, String keyWord, int searchType, boolean withBottom) {
            // Stores the caller's keyword, search type and bottom-bar flag for onCreate to read.
            super(nIndex);
            this.keyWord = keyWord;
            this.searchType = searchType;
            this.withBottom = withBottom;
        }
    }

    //------------------------------条目选择种类------------------------------------
    // 歌手
    private static final int TYPE_SECTION_SINGER = 1;
    // 歌曲
    private static final int TYPE_SECTION_SONG = 2;
    // 显示全部结果
    private static final int TYPE_SECTION_SHOW_ALL = 3;


    /**
     * 获取当前页面的名字
     */
    @Override
    protected String getPageName() {
        return "点歌搜索";
    }

    /**
     * 获取标题栏内容
     */
    @Override
    protected String getTitleText() {
        return "搜索";
    }


    /**
     * 初始化页面逻辑，在onCreate中被调用
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        // The base page is set up first, so the owner controller and top view exist before the
        // views below are built.
        super.onCreate(param);

        //保存资源文件
        mLoadUrls = new ArrayList<String>();
        // The lists are created before any view exists, because setUrlImage and onDestroy expect
        // them to be non-null.
        mCreatedBitmap = new ArrayList<Bitmap>();
        mLoadViewMap = new HashMap<String, View>();

        m_searchKeyWord = null;
        int searchType = 0;
        // Only this param type carries search settings; any other param leaves the keyword null
        // and the search type 0.
        if (param instanceof SearchOfflinePageParam) {
            m_searchKeyWord = ((SearchOfflinePageParam) param).keyWord;
            searchType = ((SearchOfflinePageParam) param).searchType;
            m_withBottom = ((SearchOfflinePageParam) param).withBottom;
        }

        // Set the enable flags before the views exist, so the first table layout matches the
        // search type. A type value that is none of the three constants leaves both flags at true.
        checkSearchType(searchType);

        // The owner controller serves both as the Context for views and as the controller that
        // opens pages.
        m_context = getOwnerController();
        m_ctrler = getOwnerController();

        // Needs m_context, so it has to follow the assignment above; the bitmap must exist before
        // the first singer cell is built.
        initDefaultIconBitmap();

        // 初始化界面views控件
        initPageViews(searchType);
        // 设置view的监听器
        setViewListeners();

        // The search is deferred to onResume, so it only runs once the page is shown and enabled.
        m_bNeedToGetData = true;
        setBottomViewVisible(m_withBottom);

        // The remote control overlay is hidden on this page.
        hideRemoteControl();
    }


    /**
     * 页面启动，进行UI的更新和绑定 每次OnResume时，对页面进行刷新
     */
    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // A room counts as bound only when binding exists and no demo is showing; addSong, topSong
        // and saveOrderedHistory use the same test.
        boolean isBinded = EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing();
        if (isBinded) {
            showSelectedNum();
        } else {
            // Without a bound room the picked-song counter shows zero.
            m_customTopRightView.getUpTextView().setText("0");
        }

        // 监听stb 状态改变
        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);

        // A resume re-enables icon loading and hint display that the previous onPause turned off.
        m_bNeedToLoadImageWhenGetCell = true;
        m_isPageEnable = true;
        setBottomViewVisible(m_withBottom);

        // The first resume searches with the keyword from the page param. Later resumes keep the
        // existing lists and only redraw them.
        if (m_bNeedToGetData) {
            m_bNeedToGetData = false;
            doSearch(m_searchKeyWord);
        } else {
            m_tableView.reloadData();
        }

    }


    /**
     * 停止页面并取消当前发起的应用操作，界面不再更新响应。
     */
    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Hides the keyboard so it does not stay open over the next page.
        if (m_searchView != null) {
            m_searchView.hideSoftKeyBoard();
        }
        hideHintView();
        // From here on, showHintView does nothing until the page resumes.
        m_isPageEnable = false;
        // 取消侦听stb数据改变事件
        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);
        // Running operations are stopped, so their finish listeners do not update this page while
        // it is paused.
        cancelAllOperation();
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // Operations are cancelled first, so no finish listener runs against the maps and bitmaps
        // released below.
        cancelAllOperation();

        //移除更新文本域数据的回调接口
        if (m_searchView != null) {
            // Detaches the text listener, so clearing the text can no longer start a search on
            // this page.
            m_searchView.setDataListener(null);
        }

        //清除页面加载的图片
        if (mLoadViewMap != null) {
            // Once the map is null, a late image callback finds no view and does nothing.
            mLoadViewMap.clear();
            mLoadViewMap = null;
        }

        //取消所有图片加载并释放内存
        if (mLoadUrls != null) {
            // Each pending load is cancelled by url, then the loader is asked to recycle the
            // bitmaps it holds for those urls.
            for (int i = 0; i < mLoadUrls.size(); i++) {
                EvImageLoader.getInstance().CancelImageLoad(mLoadUrls.get(i));
            }
            EvImageLoader.getInstance().recycleBitmap(mLoadUrls);
            mLoadUrls.clear();
            mLoadUrls = null;
        }

        //回收创建的bitmap对象
        if (mCreatedBitmap != null) {
            // Each pass takes the head of the list, recycles it unless it is already recycled, and
            // removes it.
            for (int i = 0; i < mCreatedBitmap.size(); i++) {
                Bitmap bitmap = mCreatedBitmap.get(0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                mCreatedBitmap.remove(0);
            }
            mCreatedBitmap = null;
        }

        //回收默认的图标
        if (mDefaultIconBitmap != null && !mDefaultIconBitmap.isRecycled()) {
            // The shared placeholder is recycled last, after no cell can bind it again.
            mDefaultIconBitmap.recycle();
        }
        mDefaultIconBitmap = null;

        super.onDestroy();
    }

	/*****************************************************************************/
	/************************** 界面提示 ************************************************/
	/*****************************************************************************/

    /**
     * 显示提示框
     *
     * @param text :提示信息
     */
    private void showHintView(String text) {
        // Does nothing while the page is paused. The empty view is removed first, so the "no
        // result" notice does not show under the processing hint.
        if (m_isPageEnable) {
            m_tableView.setEmptyView(null);
            showProcessingHintView(text);
        }
    }


    /**
     * 隐藏提示框
     */
    private void hideHintView() {
        // The processing hint is only touched while the page exists. The "no result" notice is
        // rebuilt and reattached on every call.
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
        m_tableView.setEmptyView(getNoticeView(m_context.getResources().getString(R.string.em_search_result_none)));
    }


    /**
     * 设置页面是否有效，当获取数据时页面无响应
     *
     * @param Value
     */
    private void setPageEnable(boolean Value) {
        // Only the search view is disabled while data loads; the table still accepts taps, which
        // is why the listeners check m_loading.
        m_searchView.setEnabled(Value);
    }

	/*****************************************************************************/
	/************************** 初始化Views ************************************************/
	/*****************************************************************************/

    /**
     * 初始化搜索下拉框、搜索文本域和搜索按钮、歌手和歌曲列表等控件
     *
     * @param searchType 搜索类型
     */
    private void initPageViews(int searchType) {

        // Vertical layout: a fixed-height search bar on top, with the table below taking all
        // remaining height through weight 1.
        LinearLayout layout = new LinearLayout(m_context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        setContentView(layout);


        //新增加搜索类型
        // 为方便扩展搜索类型创建数据源
        m_searchView = new EvSearchView(m_context);
        m_searchView.setSearchType(searchType);
        int param1 = LinearLayout.LayoutParams.MATCH_PARENT;
        // Converts the dp height to pixels; for example, 40 dp at density 2.0 gives 80 pixels.
        int param2 = (int) (SEARCHVIEW_HEIGHT * EvUIKit.getScreenDensity());
        // Prefills the search box with the keyword from the page param.
        m_searchView.setSearchText(m_searchKeyWord);
        layout.addView(m_searchView, new LinearLayout.LayoutParams(param1, param2));


        m_tableView = new AppEdgeUpdateTableView(m_context,
                EvTableView.EvTableViewType.Plain);
        layout.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // The table shows this notice whenever it has no rows.
        m_tableView.setEmptyView(getNoticeView(m_context.getResources().getString(R.string.em_search_result_none)));
        // Footer loading stays off until showAllResult finds that more songs remain; pulling down
        // from the header never loads.
        m_tableView.setFooterLoadEnabled(false);

        m_tableView.setHeaderLoadEnabled(false);
        initTopViewRightBtn();
    }

    /**
     * 初始化顶部右边的按钮
     */
    protected void initTopViewRightBtn() {
        // The counter view replaces the top bar's right button and shows how many songs are
        // picked.
        m_customTopRightView = PickSongUtil.createCustomSelectedEntryView(m_context);
        m_customTopRightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the picked-song list in the same tab.
                getOwnerController().requestCreate(SelectedSongPage.class, new AppPage.AppPageParam(getTabIndex()));

            }
        });
        // The stock right button is hidden so only the custom counter shows.
        m_topView.getRightButton().setVisibility(View.GONE);
        m_topView.setCustomRightItem(m_customTopRightView);

        // Fills in the count at once; onResume later overwrites it with 0 when no room is bound.
        showSelectedNum();
    }

    /**
     * 初始化图片加载完毕前的默认图片
     */
    private void initDefaultIconBitmap() {
        // Decoded once from resources and shared by all singer cells.
        mDefaultIconBitmap = KTVTool.getBitmapFromResource(m_context, DEFAULT_ICON_ID);
    }

    /**
     * 显示已点歌曲数
     */
    protected void showSelectedNum() {
        // A null or empty count is shown as 0.
        String selectedNum = StbSyncUtil.getSelectedNum();
        if (EvStringUtil.isEmpty(selectedNum)) {
            m_customTopRightView.getUpTextView().setText("0");
        } else {
            m_customTopRightView.getUpTextView().setText(selectedNum);
        }
    }


    /**
     * 设置View的监听器，功能包括：<br>
     * 1、搜索按钮按点击按钮事件监听器；<br>
     * 2、搜索文本域输入重置事件监听器；<br>
     * 3、搜索下拉框选择改变事件监听器。<br>
     * 4、tableView数据源和OnSelectCell事件监听器。<br>
     */
    private void setViewListeners() {


        // The search button reads the current text and runs a full new search with it.
        m_searchView.setOnClickSearchBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_searchKeyWord = m_searchView.getSearchText();
                doSearch(m_searchKeyWord);
            }
        });

        // Typing alone starts no search; clearing the text runs reloadView, which searches with a
        // null keyword.
        m_searchView.setDataListener(new EvSearchView.IOnInputDataListener() {

            @Override
            public void onTextChange() {

            }

            @Override
            public void onTextEmpty() {
                reloadView();
            }
        });

        // Changing the search type resets the enable flags and searches the current text again.
        m_searchView.setOnSelectChangeListener(new EvSearchView.IOnSelectChangeListener() {
            @Override
            public void onSelectChange(int selectType) {
                checkSearchType(selectType);
                m_searchKeyWord = m_searchView.getSearchText();
                doSearch(m_searchKeyWord);
            }

        });

        // The data source and listeners are fields built when the page object is constructed, so
        // they already exist here.
        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);

        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);

        m_tableView.setFooterOnLoadListener(m_TableViewFooterOnLoadListener);
    }

    /**
     * 根据下拉框类型,重置查询类型标识位m_bSingerListEnable、m_bSongListEnable
     *
     * @param selectType 搜索类型
     */
    private void checkSearchType(int selectType) {
        // Any value other than the three constants leaves both flags unchanged.
        if (selectType == EvSearchView.SEARCH_TYPE_DEFAULT) {
            m_bSingerListEnable = true;
            m_bSongListEnable = true;
        } else if (selectType == EvSearchView.SEARCH_TYPE_SINGER) {
            m_bSingerListEnable = true;
            m_bSongListEnable = false;
        } else if (selectType == EvSearchView.SEARCH_TYPE_SONG) {
            m_bSingerListEnable = false;
            m_bSongListEnable = true;
        }
    }


    /**
     * 获取搜索结果
     *
     * @param keyWord
     */
    private void getResult(String keyWord) {
        // A search always starts with singers; the song search, if any, is started from the singer
        // operation's finish listener.
        getSortedSingerList(keyWord);
    }


    /**
     * 获取搜索歌手结果
     *
     * @param keyWord
     */
    private void getSortedSingerList(final String keyWord) {

        // Asks for singers matching the keyword with a fixed type id; a null keyword is sent as it
        // is.
        AppData.RequestSingerParam requestParam = new AppData.RequestSingerParam();
        requestParam.typeId = "5";
        requestParam.searchKey = keyWord;   //设置查询关键字
        SingerOperationParam param = new SingerOperationParam(requestParam);
        SingerOperationObserver observer = new SingerOperationObserver();
        // Owning the observer by this page lets cancelAllOperation stop it with stop(this).
        observer.setOwner(this);
        observer.onFinishListener = new EvOperation.EvOperationEventListener() {

            @Override
            public void onEvent(EvOperation.EvOperationData operationData) {
                // 设置歌手列表数据源
                if (operationData.result != null && operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                    SingerOperationResult res = (SingerOperationResult) operationData.result;
                    if (res.mSingerInfoList != null) {
                        // The page keeps the operation's own list object from here on.
                        m_SingerList = res.mSingerInfoList;
                    } else {
                        m_SingerList.clear();
                    }
                } else {
                    EvLog.w(TAG, "get singer list fail!!!");
                    m_SingerList.clear();
                }

                // 设置歌曲列表数据源
                if (!m_bSongListEnable || keyWord == null || keyWord.length() <= 0) {
                    // 全局搜索于专有搜索切换的时候 获取数据
                    if (m_searchView.getSearchType() == EvSearchView.SEARCH_TYPE_SONG && keyWord == null) {
                        getSongResult("");
                        m_loading = true;
                        setPageEnable(false);
                    } else {
                        // 关键字为空的时候
                        if (!m_bSongListEnable && m_bSingerListEnable) {
                            // Singer-only results have no show-all row, so the full singer list is
                            // shown at once.
                            m_showAllEnable = true;
                        }
                        // No song search follows, so the hint ends here and the table redraws from
                        // the top.
                        hideHintView();
                        m_tableView.reloadData();
                        m_tableView.scrollItemToPosition(0, 0, 0);

                    }
                } else {
                    // m_loading stays set and the search box stays disabled until
                    // m_onGetSongListFinishListener runs.
                    getSongResult(keyWord);
                    m_loading = true;
                    setPageEnable(false);
                }

                // checkLogOut always returns true, so the singer count is always logged.
                if (checkLogOut()) {
                    EvLog.w(TAG, "SIZE=" + m_SingerList.size());
                }
            }
        };

        // The singer operation is a singleton shared by pages; the observer's owner links this
        // request to the page.
        SingerOperation.getInstance().start(param, observer);
    }


    /**
     * 搜索处理函数
     * <br> 先搜索歌手，再搜索歌曲<br>
     *
     * @param keyWord
     */
    private void doSearch(String keyWord) {
        // The previous results are reset: collapsed mode, empty lists and a zero total. The empty
        // song list makes the next song request start at index 0.
        m_showAllEnable = false;
        m_bNeedToLoadImageWhenGetCell = true;

        if (m_SingerList != null) {
            m_SingerList.clear();
        }

        if (m_SongList != null) {
            m_SongList.clear();
        }
        m_songTotalNum = 0;
        // Redraws right away, so stale rows vanish before the new results arrive.
        m_tableView.reloadData();
        // The footer is switched off until showAllResult finds that more pages exist.
        m_tableView.setFooterLoadEnabled(false);
        showHintView("正在搜索...");

        // The hint stays shown until a finish listener calls hideHintView.
        getResult(keyWord);
    }


    /**
     * 获取搜索歌曲结果
     *
     * @param keyWord
     */
    private void getSongResult(String keyWord) {
        // Requests the next page of up to 20 songs starting at the current list size; for example,
        // starts go 0, 20, 40 as pages arrive.
        SongSearchOperation.SongSearchOperationParam params = new SongSearchOperation.SongSearchOperationParam();
        params.searchKeyword = keyWord;
        params.searchStartIndex = m_SongList == null ? 0 : m_SongList.size();
        params.searchMaxSize = 20;
        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        observer.setOwner(this);
        // All pages share one finish listener, which appends to m_SongList.
        observer.onFinishListener = m_onGetSongListFinishListener;
        SongSearchOperation.getInstance().start(params, observer);
    }


    /**
     * 重置搜索列表显示，全部显示
     */
    private void reloadView() {
        // Called when the search text is cleared; a null keyword gives a list with singers and, in
        // song-only mode, all songs.
        doSearch(null);
    }

    /**
     * 点歌按钮点击的响应处理回调
     */
    private View.OnClickListener mOnPickSongBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the row index set by showRightView in initSongCell; clicks without an
            // Integer tag are ignored.
            if (v == null || v.getTag() == null || !(v.getTag() instanceof Integer)) {
                EvLog.i(TAG, "return here");
                return;
            }
            // Taps are ignored while a search or song operation runs.
            if (!m_loading) {
                // 获取是哪首歌
                int index = (Integer) v.getTag();
                // getSongSection counts the content sections, so minus one gives the song
                // section's index. For example, singers plus songs gives 2 - 1 = 1, and songs
                // alone give 0.
                int section = getSongSection() - 1; // 下标从0 开始

                EvTableViewCell cell = m_tableView.getCell(section, index);
                if (cell != null) {
                    // The animation starts from a 4-pixel strip at the cell's left edge.
                    m_clickedBtnRect = EvUIKit.getViewPosInClientRect(cell);
                    m_clickedBtnRect.right = m_clickedBtnRect.left + 4;
                }
                // The id and score flag come from the tapped row.
                String selectSongID = getSongID(m_SongList, index);
                String pfFlag = getPFOnStbflag(m_SongList, index);
                m_pickedSongIndex = index;
                addSong(selectSongID, pfFlag);
            }
        }
    };

    /**
     * 获取歌曲的评分标识，离线包厢下分款为"8"时返回"8"，否则返回"0"
     */
    private String getPFOnStbflag(ArrayList<SongInfo> list, int row) {
        // Returns null for a null list or a row past the end. It returns "8" only in an offline
        // room when the song's kp is "8", and "0" otherwise.
        if (list != null && row < list.size()) {
            if (EvAppState.getInstance().getStbState().isOfflineStb() && list.get(row).kp.equals("8")) {
                return "8";
            } else {
                return "0";
            }
        }
        return null;
    }

    /**
     * 是否展现为评分点歌样式
     */
    private boolean isPFEnableOnSTB(int row) {
        // True when the flag is "10" or "8". With getPFOnStbflag, this holds for offline-room
        // songs whose kp is "8".
        String flag = getPFOnStbflag(m_SongList, row);
        if (flag != null && (flag.equals("10") || flag.equals("8"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取点歌时需要的歌曲ID
     */
    private String getSongID(ArrayList<SongInfo> list, int row) {
        // Returns null for a null list or a row past the end.
        if (list == null || row >= list.size()) {
            return null;
        }
        return list.get(row).songId;
    }

    /**
     * 获取歌曲名字
     *
     * @param list 搜索出的歌曲
     * @param row  歌的下标，从0开始
     * @return
     */
    private String getSongName(ArrayList<SongInfo> list, int row) {
        // Same bounds rule as getSongID.
        if (list == null || row >= list.size()) {
            return null;
        }
        return list.get(row).songName;

    }

    /**
     * 根据是否为评分点歌样式返回歌曲类型
     */
    private int getSongType(int row) {
        // Maps the scored style to 1 and anything else to 0; the value is stored in the ordered
        // history.
        return isPFEnableOnSTB(row) ? 1 : 0;
    }

    /**
     * 获取点歌时的需要的歌手ID
     */
    private String getSingerID(ArrayList<SongInfo> list, int row) {

        // Logs a warning and returns null for a null list or a row past the end.
        String singerID = null;
        if (list == null || row >= list.size()) {
            EvLog.w(TAG, "index invalid !!!");
            return singerID;
        }

        singerID = list.get(row).singerId;
        return singerID;
    }


    /**
     * 获取歌手名字，从歌曲接口中获得
     */
    private String getSingerName(ArrayList<SongInfo> list, int row) {
        // The singer name comes from the song record itself, not from the singer results.
        if (list == null || row >= list.size()) {
            return null;
        }
        return list.get(row).singerName;

    }


    /**
     * 自定义提示框布局
     */
    private View getNoticeView(String msg) {
        // A new notice view is inflated on every call. Only the label is shown; the image is
        // hidden.
        LinearLayout m_NoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
        TextView m_Label = (TextView) m_NoticeLayout.findViewById(R.id.notice_label);
        m_Label.setText(msg);

        ImageView m_Image = (ImageView) m_NoticeLayout.findViewById(R.id.notice_image);
        m_Image.setVisibility(View.GONE);
        return m_NoticeLayout;
    }

    /**
     * Each call adds the button followed by a weight-1 spacer, and the first call also adds a
     * leading spacer. Two buttons therefore lay out as spacer, button, spacer, button, spacer,
     * with equal gaps.
     */
    private void _addButton(LinearLayout linearLayout, View v, boolean isFirst) {

        if (isFirst) {
            linearLayout.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
        }

        linearLayout.addView(v);
        ((LinearLayout.LayoutParams) v.getLayoutParams()).gravity = Gravity.CENTER;

        linearLayout.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
    }

    /**
     * 显示底部菜单，包括置顶、收藏
     */
    private View getMenuView() {

        // Built as the bottom expand view for each song cell; it holds the top and collect
        // buttons.
        LinearLayout linearLayout = new LinearLayout(m_context);
        linearLayout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        linearLayout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);

        // 置顶按钮
        ImageButton button1 = new ImageButton(m_context);
        button1.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
        button1.setImageResource(R.drawable.cell_hidden_menu_top);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tops the selected song, then collapses its menu using the stored selection.
                if (!m_loading) {
                    topSong();
                    m_tableView.deselectCell(m_selectedSongSection, m_selectedSongIndex);
                }
            }
        });

        _addButton(linearLayout, button1, true);

        // 收藏按钮
        ImageButton button2 = new ImageButton(m_context);
        button2.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
        button2.setImageResource(R.drawable.cell_hidden_menu_collect);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_loading) {
                    // Collects the selected song, then collapses its menu the same way.
                    collectSong();
                    m_tableView.deselectCell(m_selectedSongSection, m_selectedSongIndex);
                }
            }
        });

        _addButton(linearLayout, button2, false);

        return linearLayout;
    }


    /**
     * 获取默认歌手列表显示几个item的数量
     *
     * @return
     */
    private int getDefaultNumOfItem() {
        // Returns the smaller of three and the singer count, or 0 when the list is null. For
        // example, 5 singers give 3 and 2 singers give 2.
        int num = DEFAULT_NUM_OF_SINGER_TO_SHOW;

        if (m_SingerList == null) {
            num = 0;
        } else if (m_SingerList.size() < DEFAULT_NUM_OF_SINGER_TO_SHOW) {
            num = m_SingerList.size();
        }
        return num;
    }

    /**
     * 获取列表section数
     *
     * @return
     */
    private int getNumOfSection() {
        // One section each for non-empty enabled singers and songs, plus a show-all section while
        // collapsed. For example, singers and songs while collapsed give 3; with show-all on they
        // give 2.
        int num = 0;

        if (m_SingerList != null && m_SingerList.size() > 0 && m_bSingerListEnable) {
            num++;
        }
        if (m_SongList != null && m_SongList.size() > 0 && m_bSongListEnable) {
            num++;
        }
        if (num > 0 && !m_showAllEnable) {
            num++;
        }

        return num;
    }

    /**
     * 获取歌曲section的数量
     */
    private int getSongSection() {
        // Counts only the content sections, with no show-all; the pick button uses this to find
        // the song section's index.
        int num = 0;
        if (m_SingerList != null && m_SingerList.size() > 0 && m_bSingerListEnable) {
            num++;
        }
        if (m_SongList != null && m_SongList.size() > 0 && m_bSongListEnable) {
            num++;
        }

        return num;
    }


    /**
     * 获取列表Section下row数
     *
     * @param section
     * @return
     */
    private int getRowOfSection(int section) {
        // Singer rows are capped at three while collapsed, song rows cover the whole list, and the
        // show-all section has one row until it is expanded.
        int rowCount = 0;
        int type = getSectionType(section);
        if (type == TYPE_SECTION_SINGER) {
            rowCount = m_showAllEnable ? m_SingerList.size() : getDefaultNumOfItem();
        } else if (type == TYPE_SECTION_SONG) {
            rowCount = m_SongList.size();
        } else if (type == TYPE_SECTION_SHOW_ALL) {
            rowCount = m_showAllEnable ? 0 : 1;
        }
        return rowCount;
    }

    /**
     * 获取section的元素类型
     *
     * @param section
     * @return
     */
    private int getSectionType(int section) {
        // Maps a section index to its type. The order is always singer, song, then show-all.
        // Indices past the section count return 0.
        int type = 0;
        int sectionNum = getNumOfSection();
        if (section >= sectionNum) {
            return type;
        }
        // A single section only happens with show-all on, since collapsed mode always adds the
        // show-all section.
        if (sectionNum == 1) {
            if (m_SingerList != null && m_SingerList.size() > 0 && m_bSingerListEnable) {
                type = TYPE_SECTION_SINGER;
                return type;
            }
            if (m_SongList != null && m_SongList.size() > 0 && m_bSongListEnable) {
                type = TYPE_SECTION_SONG;
                return type;
            }
        }
        // Two sections with show-all on means both singers and songs exist. While collapsed, it
        // means one content section plus the show-all row. For example, 5 singers and no songs
        // give singer, then show-all.
        if (sectionNum == 2) {
            if (m_showAllEnable) {
                if (section == 0) {
                    type = TYPE_SECTION_SINGER;
                } else if (section == 1) {
                    type = TYPE_SECTION_SONG;
                }
                return type;
            }
            if (m_SingerList != null && m_SingerList.size() > 0 && m_bSingerListEnable) {
                if (section == 0) {
                    type = TYPE_SECTION_SINGER;
                } else {
                    type = TYPE_SECTION_SHOW_ALL;
                }
                return type;
            }
            if (m_SongList != null && m_SongList.size() > 0 && m_bSongListEnable) {
                if (section == 0) {
                    type = TYPE_SECTION_SONG;
                } else {
                    type = TYPE_SECTION_SHOW_ALL;
                }
                return type;
            }
        } else if (sectionNum == 3) {
            if (section == 0) {
                type = TYPE_SECTION_SINGER;
            } else if (section == 1) {
                type = TYPE_SECTION_SONG;
            } else {
                type = TYPE_SECTION_SHOW_ALL;
            }
            return type;
        }
        return type;
    }


    /**
     * 初始化歌手cell
     *
     * @param cell
     * @param row
     */
    private void initSingerCell(EvTableViewCell cell, int row) {


        // A reused cell keeps its EvImageView; a new cell gets one, and the stock icon view is
        // hidden.
        View customIconView = cell.getCustomIconView();
        if (customIconView == null || !(customIconView instanceof EvImageView)) {
            customIconView = new EvImageView(m_context);
            ((EvImageView) customIconView).setDefaultResId(DEFAULT_ICON_ID);
            cell.getIconView().setVisibility(View.GONE);

            customIconView.setClickable(false);
            cell.setCustomIconView(customIconView);
        }

        // The placeholder is reset first, so a reused cell does not show the previous singer's
        // avatar while the new one loads.
        if (mDefaultIconBitmap != null) {
            ((EvImageView) customIconView).setImageBitmap(mDefaultIconBitmap);
        } else {
            ((EvImageView) customIconView).setImageResource(DEFAULT_ICON_ID);
        }

        if (m_bNeedToLoadImageWhenGetCell) {
            // The row index is passed as the load's extra object.
            setUrlImage(getSingerIconUrl(row), row, customIconView);
        }

        // Clears any custom center label, so the stock main label shows the singer name.
        cell.setCustomCenterMainLabel(null);


        // The name comes from m_SingerList, so the row must be in range; cellForRow checks this
        // before calling.
        cell.getCenterMainLabel().setText(m_SingerList.get(row).singerName);

        // 不显示展开菜单
        cell.setExpandViewBottom(null);

    }


    /**
     * 初始化歌曲cell
     */
    private void initSongCell(CommonSongCustomCell cell, int row) {

        // Only the last song row gets bottom padding.
        if (row == m_SongList.size() - 1) {
            cell.enableBottomPadding(true);
        } else {
            cell.enableBottomPadding(false);
        }

        // The left view and main label are reset because cells are reused across rows.
        cell.showLeftView(0, null);
        cell.resetMainLabel();

        // The scoring icon is added only for songs in the scored style.
        if (isPFEnableOnSTB(row)) {
            cell.addMainLabelRightImage(R.drawable.stb_flag_pingfen_icon);
        }
        cell.setMainLabelText(getSongName(m_SongList, row));

        cell.showCenterSubLabel(getSingerName(m_SongList, row));

        // The pick button carries the row as its tag, which mOnPickSongBtnClickListener reads
        // back.
        cell.showRightView(true, R.drawable.picksong_icon, row, mOnPickSongBtnClickListener);

        // 展开时显示操作菜单
        cell.setExpandViewBottom(getMenuView());
    }

    private void initShowAllViewCell(EvTableViewCell cell) {
        // The show-all row is drawn as a button-style background with centered black text.
        Drawable drawable = getDrawable(R.drawable.btn_show_all);
        cell.setCellBackgroundImage(drawable);
        TextView view = new TextView(m_context);
        view.setBackgroundResource(0);
        view.setText("显示全部搜索结果");
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        cell.setCustomCenterMainLabel(view);
        cell.getCenterMainLabel().setText(null);

        // The tap is handled on the label, because the table's select listener has no branch for
        // the show-all type.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllResult();
            }
        });
        view.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

        // The sub label is cleared so reused content does not appear on this row.
        cell.getCenterSubLabel().setText(null);
        // 不显示展开菜单
        cell.setExpandViewBottom(null);
    }

    /**
     * 显示全部结果
     */
    private void showAllResult() {

        // Expands both sections. The footer is enabled only when more songs remain: for example,
        // 20 loaded of 57 turns it on, while 15 of 15 leaves it off.
        m_showAllEnable = true;
        m_tableView.reloadData();
        if (m_SongList != null && m_SongList.size() < m_songTotalNum) {
            if (checkLogOut()) {
                EvLog.v(TAG, "set drag view bottom to idle");
            }
            m_tableView.setFooterLoadEnabled(true);
        }

    }

    /**
     * Does nothing after onDestroy has set the map to null. A url maps to one view, so a later
     * view with the same url replaces the earlier one.
     */
    private void addLoadViewMap(String url, View v) {
        if (mLoadViewMap != null) {
            mLoadViewMap.put(url, v);
        }
    }

    /**
     * Returns null once the map is released or the url is unknown.
     */
    private View getLoadViewMapView(String url) {
        View view = null;
        if (mLoadViewMap != null) {
            view = mLoadViewMap.get(url);
        }
        return view;
    }

    /**
     * Does nothing once the map is released.
     */
    private void removeLoadViewMap(String url) {
        if (mLoadViewMap != null && mLoadViewMap.containsKey(url)) {
            mLoadViewMap.remove(url);
        }
    }

    /**
     * The view's tag holds the url it last requested. When that differs from the new url, the old
     * load is cancelled and its mapping dropped, so a recycled cell does not receive the old
     * image.
     */
    private void setUrlImage(final String url, int section, View v) {
        // 记录图片url和section
        String lastUrl = null;
        if (v.getTag() != null && v.getTag() instanceof String) {
            lastUrl = (String) v.getTag();
        }

        if (lastUrl != null && !lastUrl.equals(url)) {
            EvImageLoader.getInstance().CancelImageLoad(lastUrl);
            removeLoadViewMap(lastUrl);
        }

        addLoadViewMap(url, v);
        v.setTag(url);
        ImageLoadParam ImageLoadParam = new ImageLoadParam();
        // The caller's row index travels with the request as the extra object.
        ImageLoadParam.exObject = Integer.valueOf(section);
        ImageLoadParam.url = url;
        // The image is loaded rounded, from cache when possible, without resizing, and held
        // through soft references.
        ImageLoadParam.mRoundEnable = true;
        ImageLoadParam.mUsingCacheEnable = true;
        ImageLoadParam.mResizeEnable = false;
        ImageLoadParam.mUsingSoftRef = true;

        ImageLoadParam.listener = new IOnImageLoadListener() {

            @Override
            public void onLoad(final ImageLoadResult result) {

                // Only successful loads are applied. The target view is looked up by url when the
                // load finishes, and it must still be visible.
                if (result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    View refView = getLoadViewMapView(url);
                    if (refView != null && refView.getVisibility() == View.VISIBLE) {
                        String savedTag = (String) refView.getTag();
                        String curTag = url;

                        // 视图已被复用到其它url时不再设置图片
                        if (!curTag.equals(savedTag)) {
                            // The view was rebound to another url while this load ran, so the
                            // result is dropped.
                            EvLog.i(TAG, "saved=" + savedTag + ",cur=" + curTag);
                            return;
                        }

                        // Only an EvImageView receives the bitmap.
                        if (refView instanceof EvImageView) {
                            ((EvImageView) refView).setImageBitmap(result.bitmap);
                        }
                    }
                }
            }
        };

        //处理加载的图片

        if (!EvStringUtil.isEmpty(url)) {
            // Removing and re-adding moves the url to the end, keeping the list ordered by last
            // request.
            mLoadUrls.remove(url);
            mLoadUrls.add(url);

            // Past 30 urls, bitmaps are recycled from the head of the list, where the least
            // recently requested urls sit.
            if (mLoadUrls.size() > 30) {
                EvImageLoadUtil.recycleBitmap(mLoadUrls, 0, 10);
            }
        }

        // The load starts even for a null or empty url; the tracking list above skips those.
        EvImageLoader.getInstance().DisplayImage(ImageLoadParam);

    }

    /**
     * 获取Icon对应的url
     *
     * @param row index of the row
     * @return
     */
    private String getSingerIconUrl(int row) {
        // Offline rooms build the icon url from the singer name, other rooms from the singer id. A
        // missing value or a row out of range returns null.
        String url = null;
        if (row < 0 || row >= m_SingerList.size()) {
            EvLog.w(TAG, "index invalid!!!");
            return url;
        }

        String singerID = m_SingerList.get(row).singerId;
        String singerName = m_SingerList.get(row).singerName;
        if (EvAppState.getInstance().getStbState().isOfflineStb()) {
            if (singerName == null) {
                EvLog.w(TAG, "singerName is null!!!");
                return null;
            }
            url = EvUrlManager.getOfflineSingerIconUrl(singerName);
        } else {
            if (singerID == null) {
                EvLog.w(TAG, "singerId is null!!!");
                return null;
            }
            url = EvUrlManager.getRequestUrlWithDefaultHead("picsongster", "s", singerID);
        }

        return url;
    }


    /*****************************************************************************/
    /******************************** 点歌控制 **********************************************/
    /*****************************************************************************/

    /**
     * 添加歌曲
     *
     * @param selectSongID
     */
    private void addSong(String selectSongID, String pfFlag) {
        // Only a bound room without a demo accepts picks; otherwise a message box offers QR
        // scanning.
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {

            // The animation starts from m_clickedBtnRect, which the pick button listener set
            // before calling here.
            showSelectSongAnimation();
            // The history row is the row whose pick button was tapped.
            saveOrderedHistory(m_pickedSongIndex);
            // 添加歌曲
            startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add, selectSongID, pfFlag, m_onStbSongOptFinishListener);
            // The hint and disabled state last until m_onStbSongOptFinishListener runs.
            showHintView("请稍后");
            m_loading = true;
            setPageEnable(false);

            // 统计点歌事件
            StatisticLog.onSongOptEvent(m_context, selectSongID, StatisticLog.OPTTYPE_DIANGE, StatisticLog.SONG_TYPE_OTHER);
        } else {
            EvLog.w(TAG, "没有绑定包厢");
            // 界面提示没有绑定包厢提示
            showNoticeMsgBox();
        }
    }

    /**
     * 置顶歌曲
     */
    private void topSong() {
        // Acts on the song whose menu is open, as recorded by the select listener.
        String selectSongID = getSongID(m_SongList, m_selectedSongIndex);
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            // The animation starts from the rect set when the row was tapped.
            showSelectSongAnimation();
            String pfFlag = getPFOnStbflag(m_SongList, m_selectedSongIndex);
            // The topped song is also written to the ordered history.
            saveOrderedHistory(m_selectedSongIndex);
            //置顶歌曲
            startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top, selectSongID, pfFlag, m_onStbSongOptFinishListener);
            // The hint and disabled state last until m_onStbSongOptFinishListener runs.
            showHintView("请稍后");
            m_loading = true;
            setPageEnable(false);

            // 统计置顶歌曲事件
            StatisticLog.onSongOptEvent(m_context, selectSongID, StatisticLog.OPTTYPE_TOPSONG, StatisticLog.SONG_TYPE_OTHER);
        } else {
            EvLog.w(TAG, "没有绑定包厢");
            // 界面提示没有绑定包厢提示
            showNoticeMsgBox();
        }
    }

    /**
     * 收藏歌曲
     */
    private void collectSong() {
        // Offline rooms only get a "not supported" toast.
        if (EvAppState.getInstance().getStbState().isOfflineStb()) {
            EvToast.show(m_context, "当前场所不支持此功能");
        } else {
            // Final so the login callback below can use the id after the login page returns.
            final String selectSongID = getSongID(m_SongList, m_selectedSongIndex);

            // Without a login, the login page opens, and the song is collected only after a
            // successful login. That path shows no hint and leaves m_loading unchanged.
            if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                if (checkLogOut()) {
                    EvLog.w(TAG, "没有登录");
                }
                UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
                param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                    @Override
                    public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                        if (result != null && result.isLoginSuccess) {
                            //收藏歌曲
                            startCollectSongOptOperation(CollectSongOptOperation.CollectOptType.CollectOptType_Add, selectSongID, m_onCollectSongOptFinishListener);
                            // 统计收藏歌曲事件
                            StatisticLog.onSongOptEvent(m_context, selectSongID, StatisticLog.OPTTYPE_COLLECT, StatisticLog.SONG_TYPE_OTHER);
                        }
                    }
                };
                // The login page opens in the current tab.
                getOwnerController().requestCreate(UserLoginPage.class, param);
            } else {
                //收藏歌曲
                showHintView("收藏...");
                m_loading = true;
                setPageEnable(false);
                startCollectSongOptOperation(CollectSongOptOperation.CollectOptType.CollectOptType_Add, selectSongID, m_onCollectSongOptFinishListener);

                // 统计收藏歌曲事件
                StatisticLog.onSongOptEvent(m_context, selectSongID, StatisticLog.OPTTYPE_COLLECT, StatisticLog.SONG_TYPE_OTHER);
            }
        }
    }


    /**
     * 开始包厢点歌操作
     *
     * @param type          点歌操作类型，添加，置顶等
     * @param ctrlValue     操作参数，这里主要是当前选中的选中ID
     * @param pingfenFlag  分款标识
     * @param eventListener 完成事件
     */
    private void startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType type, String ctrlValue, String pingfenFlag, EvOperation.EvOperationEventListener eventListener) {
        // The room bind code is read from the app state on every call, so it follows the latest
        // binding.
        StbSongOptOperation.StbSongOptOperationParam param = new StbSongOptOperation.StbSongOptOperationParam();
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = type;
        param.ctrlValue = ctrlValue;
        param.pingfenFlag = pingfenFlag;
        StbSongOptOperation.StbSongOptOperationObserver observer = new StbSongOptOperation.StbSongOptOperationObserver();
        // Owning the observer by this page lets cancelAllOperation stop it.
        observer.setOwner(this);
        observer.onFinishListener = eventListener;
        StbSongOptOperation.getInstance().start(param, observer);
    }

    /**
     * 开始收藏操作
     *
     * @param type          操作类型
     * @param songId        要操作的歌曲id
     * @param eventListener 事件监听器
     */
    private void startCollectSongOptOperation(CollectSongOptOperation.CollectOptType type, String songId, EvOperation.EvOperationEventListener eventListener) {
        CollectSongOptOperation.CollectSongOptOperationParam param = new CollectSongOptOperation.CollectSongOptOperationParam();
        // The collect request is tied to the logged-in customer's id.
        param.customId = EvAppState.getInstance().getCustomerState().getCustomID();
        param.type = type;
        param.songId = songId;
        CollectSongOptOperation.CollectSongOptOperationObserver observer = new CollectSongOptOperation.CollectSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = eventListener;
        CollectSongOptOperation.getInstance().start(param, observer);
    }

    /**
     * 停止所有消息
     */
    private void cancelAllOperation() {
        // Stops every operation kind this page starts, for requests owned by this page only.
        SongSearchOperation.getInstance().stop(this);
        CollectSongOptOperation.getInstance().stop(this);
        StbSongOptOperation.getInstance().stop(this);
        SingerOperation.getInstance().stop(this);
    }

    /**
     * 保存点歌历史数据
     *
     * @param row
     */
    private void saveOrderedHistory(int row) {
        // History is recorded only while a room is bound without a demo; a row out of range only
        // logs a warning.
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            if (row < 0 || row >= m_SongList.size()) {
                EvLog.w(TAG, "index invalid:" + row);
                return;
            }

            // 更新歌曲数据
            AppData.OrderedSongData data = new AppData.OrderedSongData();
            data.m_songId = getSongID(m_SongList, row);
            data.m_songName = getSongName(m_SongList, row);
            data.m_singerId = getSingerID(m_SongList, row);
            data.m_singerName = getSingerName(m_SongList, row);
            //对于当前包厢,使用的数据,请到AppState获取
            data.m_companyId = EvAppState.getInstance().getStbState().getCompanyUUID();
            data.m_companyType = EvAppState.getInstance().getStbState().getCompanyType();
            data.m_songType = getSongType(row);
            // The record time is the current epoch milliseconds.
            data.m_modifyTime = System.currentTimeMillis();
            ResManager.getInstance().addOrderedSongData(data);


            // 用户行为统计
            String songId = getSongID(m_SongList, row);
            String kp = getPFOnStbflag(m_SongList, row);
            // The user-track record sends the same kp flag that was sent with the song operation.
            UserTrackManager.uploadUserTrackOnStbSong(songId, kp, UserTrackManager.USER_TRACK_TYPE_ADD_SONG);
        }
    }

    /****************************************************************************/
    /*****************************提示框消息显示********************************************/
    /***************************************************************************/

    /**
     * 提示消息框
     */
    protected void showNoticeMsgBox() {
        // The message box asks the user to bind a room first. "Cancel" only closes it; the scan
        // button opens the QR scanner for all code types.
        AppMessageBox msgBox = new AppMessageBox(m_context);
        msgBox.setContentText("请先绑定包厢");
        msgBox.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        msgBox.addButton("扫描二维码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KTVTool.JumpToQrcodeScanPage(getOwnerController(), CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
            }
        });
        // The box opens and closes without animation.
        msgBox.setAniShow(null);
        msgBox.setAniHide(null);
        msgBox.show();
    }

    /*****************************************************************************/
    /******************************点歌动画显示********************************************/
    /*****************************************************************************/
    /**
     * 显示一个选歌的动画
     */
    protected void showSelectSongAnimation() {
        // A null rect is passed through when no cell position was recorded.
        SelectSongAnimation.start(getOwnerController(), m_clickedBtnRect);
    }


    /*****************************************************************************/
    /***************************OnSelectCellListener********************************************/
    /*****************************************************************************/

    /**
     * 列表选中事件监听器，进入指定跳转逻辑
     */
    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

        @Override
        public void onSelectCell(EvTableView tableView, int section,
                                 int row, EvTableView.EvTableViewCellStatus cellStatus) {

            // The tap toggles the state: tapping an open song closes its menu, and tapping a
            // closed one opens it.
            boolean bTmp = !cellStatus.bSelected ? true : false;
            int type = getSectionType(section);
            // A singer row opens that singer's song list, carrying the bottom-bar setting along.
            if (type == TYPE_SECTION_SINGER) {
                String singerID = m_SingerList.get(row).singerId;
                String title = m_SingerList.get(row).singerName;

                // The keyboard is hidden before leaving the page.
                m_searchView.hideSoftKeyBoard();
                getOwnerController().requestCreate(SongListPage.class, SongListPage.EvRequestPageParam.requestSongPageWithSinger(getTabIndex(), singerID, title, m_withBottom));
            } else if (type == TYPE_SECTION_SONG) {

                EvTableViewCell cell = m_tableView.getCell(section, row);


                if (cell != null) {
                    // The animation origin is moved past the icon and narrowed to 4 pixels;
                    // topSong uses it later.
                    m_clickedBtnRect = EvUIKit.getViewPosInClientRect(cell);

                    m_clickedBtnRect.left += cell.getIconView().getWidth(); //减少icon的宽度
                    m_clickedBtnRect.right = m_clickedBtnRect.left + 4;
                }

                // The selection is stored only when opening, so closing keeps the last indices.
                if (bTmp) {
                    m_selectedSongIndex = row;
                    m_selectedSongSection = section;
                }

                // All four expand flags follow the selection; only the bottom view has content,
                // which is the menu from getMenuView.
                cellStatus.bSelected = bTmp;
                cellStatus.bShowExpandViewLeft = bTmp;
                cellStatus.bShowExpandViewTop = bTmp;
                cellStatus.bShowExpandViewRight = bTmp;
                cellStatus.bShowExpandViewBottom = bTmp;

            }
        }
    };

    /**
     * 取消选中事件监听器
     */
    private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {

        @Override
        public void onDeselectCell(EvTableView tableView, int section,
                                   int row, EvTableView.EvTableViewCellStatus cellStatus) {

            // Any deselect closes every expand view of the cell.
            cellStatus.bSelected = false;
            cellStatus.bShowExpandViewLeft = false;
            cellStatus.bShowExpandViewTop = false;
            cellStatus.bShowExpandViewRight = false;
            cellStatus.bShowExpandViewBottom = false;
        }
    };


    /**
     * 列表底部上拉时加载更多歌曲
     */
    private EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

        @Override
        public void onLoad(final EvAutoUpdateTableViewBase tableView) {

            // Loads the next page from the current list size. It is skipped while another load
            // runs, and it does not disable the search box.
            if (!m_loading) {
                getSongResult(m_searchKeyWord);
                m_loading = true;
            }
        }
    };
	/*******************	数据提供接口	********************************************/
	/***************************************************************************/


    /**
     * 为table返回每个cell所需的数据<br>
     * 默认显示搜索到的部分歌手，底部显示“显示全部搜索结果”按钮，
     * 点击后显示全部歌手和歌曲结果
     */
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {


        @Override
        public int numberOfSection(EvTableView tableView) {
            // Section and row counts are recomputed from the lists on every reload.
            return getNumOfSection();
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return getRowOfSection(section);
        }


        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            // Reuse ids are the page's hash code plus 0, 1 or 2 for singer, song or show-all. For
            // example, hash 1000 gives 1000, 1001 and 1002, so each kind only reuses its own cell
            // class.
            int id = SearchOfflinePage.this.hashCode();
            boolean singerFlag = false;
            int type = getSectionType(section);
            if (type == TYPE_SECTION_SINGER) {
                singerFlag = true;
            } else if (type == TYPE_SECTION_SONG) {
                id = id + 1;
            } else if (type == TYPE_SECTION_SHOW_ALL) {
                id = id + 2;
            }

            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(id);
            // Layout that does not change per row is set only when a cell is created; the per-row
            // content is bound below.
            if (cell == null) {
                if (type == TYPE_SECTION_SONG) {
                    // Song rows need the custom cell, with a 4-pixel left area.
                    cell = new CommonSongCustomCell(m_context, id);
                    ((CommonSongCustomCell) cell).setLeftLayoutWidth(4);
                } else {
                    cell = new EvTableViewCell(getContext(), id);
                }


                // Expand views start empty; initSongCell later adds the bottom menu to song cells.
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);

                cell.setExpandViewMargin(EvMargin.Zero);

                // Highlighting is off, so a tap does not flash the row.
                cell.setHighlightable(false);

                cell.getCenterMainLabel().setSingleLine(true);
                cell.getCenterSubLabel().setSingleLine(true);
                cell.getIconView().setClickable(false);
                cell.getAccessoryView().setClickable(false);

                if (singerFlag) {
                    cell.getIconView().setVisibility(View.VISIBLE);
                    cell.setIconViewReserveSpace(true);
                    // Computed once, as 54 dp times the density; for example, density 3.0 gives
                    // 162 pixels.
                    if (m_DefaultIconSize <= 0) {
                        m_DefaultIconSize = (int) (54 * EvUIKit.getScreenDensity());
                    }

                    if (m_DefaultIconSize >= 0) {
                        cell.setIconSize(m_DefaultIconSize);
                    }

                    cell.getCenterSubLabel().setText(null);
                    // Singer rows show a right arrow as the accessory.
                    cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.arrow_right_darkgray), null);
                    cell.getAccessoryView().setVisibility(View.VISIBLE);
                    cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // Song and show-all rows have no icon or accessory and reserve no space for
                    // them.
                    cell.setIconViewReserveSpace(false);
                    cell.getIconView().setBackgroundResource(0);
                    cell.getIconView().setVisibility(View.GONE);

                    cell.getAccessoryView().setVisibility(View.GONE);
                }

            }
            // The background is reset on every bind; only initShowAllViewCell sets one.
            cell.setCellBackgroundImage(null);

            if (type == TYPE_SECTION_SINGER) {
                // A row past the end of the list returns no cell.
                if (row >= m_SingerList.size()) {
                    cell = null;
                } else {
                    initSingerCell(cell, row);
                }


            } else if (type == TYPE_SECTION_SONG) {
                if (row >= m_SongList.size()) {
                    cell = null;
                } else {
                    initSongCell((CommonSongCustomCell) cell, row);
                }
            } else if (type == TYPE_SECTION_SHOW_ALL) {
                initShowAllViewCell(cell);
            } else {
                // An unknown section type returns no cell.
                cell = null;
            }

            return cell;
        }


        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            // Sections have no header views.
            return null;
        }


        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            // Sections have no footer views.
            return null;
        }

    };


    /**
     * 收藏结束的回调监听器
     */
    private EvOperation.EvOperationEventListener m_onCollectSongOptFinishListener = new EvOperation.EvOperationEventListener() {

        @Override
        public void onEvent(EvOperation.EvOperationData operationData) {
            // The server message is kept when present. The hint, loading flag and search box are
            // restored before the result is reported.
            String errMsg = null;
            if (operationData.result != null) {
                CollectSongOptOperation.CollectSongOptOperationResult appResult = (CollectSongOptOperation.CollectSongOptOperationResult) operationData.result;
                errMsg = appResult.mErrorMsg;
            }

            hideHintView();
            m_loading = false;
            setPageEnable(true);

            // A failure shows the server message or a generic failure text; a success shows the
            // message only when there is one.
            if (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                EvToast.show(m_context, errMsg == null ? "操作失败！" : errMsg, Toast.LENGTH_SHORT);
            } else {
                if (errMsg != null) {
                    EvToast.show(m_context, errMsg, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * 点歌结束后回调函数
     */
    private EvOperation.EvOperationEventListener m_onStbSongOptFinishListener = new EvOperation.EvOperationEventListener() {

        @Override
        public void onEvent(EvOperation.EvOperationData operationData) {
            // An empty server message becomes null, so the generic "pick failed" text is shown
            // instead.
            StbSongOptOperation.StbSongOptOperationResult appResult = null;
            String errMsg = null;
            if (operationData.result != null) {
                appResult = (StbSongOptOperation.StbSongOptOperationResult) operationData.result;
                errMsg = appResult.mErrorMsg;
                if (errMsg != null && errMsg.length() == 0) {
                    errMsg = null;
                }
            }

            // The hint, loading flag and search box are restored before the result is reported.
            hideHintView();
            m_loading = false;
            setPageEnable(true);
            // 点歌失败提示
            if (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                EvToast.show(m_context, errMsg == null ? "点歌失败！" : errMsg, Toast.LENGTH_SHORT);

                //如果是预约包厢过期,重新绑定包厢
                if (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE) {
                    KTVTool.clearBindStatusAndJumpToPickSongHomePage(m_ctrler);
                }

                //点歌成功
            } else {
                // A successful add raises the picked-song count; a top operation leaves it
                // unchanged.
                if (operationData.param != null && operationData.param instanceof StbSongOptOperation.StbSongOptOperationParam) {
                    if (((StbSongOptOperation.StbSongOptOperationParam) operationData.param).type == StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add) {
                        StbSyncUtil.increaseSelectedNum();
                    }
                }
            }
        }
    };

    /**
     * 歌曲搜索结束后回调函数
     */
    private EvOperation.EvOperationEventListener m_onGetSongListFinishListener = new EvOperation.EvOperationEventListener() {

        @Override
        public void onEvent(EvOperation.EvOperationData operationData) {

            // The result carries both the page and the total count, or the error details.
            SongSearchOperation.SongSearchOperationResult appResult = (SongSearchOperation.SongSearchOperationResult) operationData.result;


            // After a failure with no songs yet, the table scrolls to the top and the footer is
            // marked finished. With songs already loaded, the footer is marked failed, so it can
            // load again.
            if (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                hideHintView();
                m_loading = false;
                setPageEnable(true);
                m_tableView.reloadData();
                if (m_SongList == null || m_SongList.size() == 0) {
                    m_tableView.scrollItemToPosition(0, 0, 0);
                    m_tableView.footerNotifyLoadFinish();
                } else {
                    m_tableView.footerNotifyLoadFailed();
                }

                // An error toast appears only when the error code is nonzero.
                if (appResult.errCode != 0) {
                    EvToast.show(m_context, appResult.errMsg, Toast.LENGTH_SHORT);
                }
            } else {
                // The total is refreshed from each page.
                ArrayList<SongInfo> tmpList = appResult.searchResult;
                m_songTotalNum = appResult.searchTotalNum;
                boolean scrollFlag = false;
                // Only the first page scrolls to the top; later pages keep the scroll position.
                if (m_SongList == null) {
                    scrollFlag = true;
                    m_SongList = new ArrayList<SongInfo>();
                } else if (m_SongList.size() == 0) {
                    scrollFlag = true;
                }

                // The page is appended, so rows keep their indices and pick tags stay valid.
                for (int i = 0; i < tmpList.size(); i++) {
                    m_SongList.add(tmpList.get(i));
                }

                EvLog.i(TAG, "cur=" + m_SongList.size() + ",total=" + m_songTotalNum);
                hideHintView();
                m_loading = false;
                setPageEnable(true);

                m_tableView.reloadData();
                if (scrollFlag) {
                    m_tableView.scrollItemToPosition(0, 0, 0);
                }

                // The footer may load more while songs remain. For example, a total of 45 with 40
                // loaded stays loadable, and 45 of 45 reports no more data.
                if (m_SongList.size() < m_songTotalNum) {
                    m_tableView.footerNotifyLoadFinish();
                } else {
                    m_tableView.footerNotifyLoadNoMoreData();
                }

            }
        }
    };

    /**
     * Always returns true, so every log call gated by it runs.
     */
    private boolean checkLogOut() {
        return true;
    }


    /**************************************************************************************/
    /******************监听Stb状态改变******************************************/
    /**************************************************************************************/


    protected IOnEventListener mIOnStbDataChangedListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            // Updates the picked-song counter from STB sync data, showing 0 when the count is
            // empty. It is registered in onResume and removed in onPause.
            if (arg != null && arg instanceof StbSyncUtil.StbData) {
                StbSyncUtil.StbData stbData = (StbSyncUtil.StbData) arg;
                EvLog.i(TAG, stbData.selectedNum);
                if (!EvStringUtil.isEmpty(stbData.selectedNum)) {
                    m_customTopRightView.getUpTextView().setText(stbData.selectedNum);
                } else {
                    m_customTopRightView.getUpTextView().setText("0");
                }
            }
        }

    };
}
