/*
 * Shows a karaoke song home page: a search box, a pager of category tiles and a paged song table,
 * all fed by DataProxy. The page registers m_dataListener on resume and removes it on pause, so
 * server replies are handled only while it is showing. getTypeList sends a D500 request whose
 * records become pager tiles, and getResultList sends a D502 request whose records are appended to
 * m_datas, from which the table data source builds each row. Tapping a row opens IntonationPage,
 * while the search button or a tile opens SubSongPage; the flags below decide when to refetch,
 * show the wait hint and load album images.
 */
package com.cynonex.MobileKTV.common.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.page.ExitProgramDialog;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.AppPageController;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.CommonUI.view.ImagePagerWithDot;
import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.common.R;
import com.cynonex.MobileKTV.common.utils.EvSongListPageParam;
import com.cynonex.MobileKTV.common.utils.UserLoginButton;
import com.cynonex.MobileKTV.common.view.RecommendAlbumPageView;
import com.cynonex.MobileKTV.common.view.RecommendAlbumView;
import com.cynonex.MobileKTV.intonation.page.IntonationPage;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.utils.ViewImageLoadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * onCreate must run before any other lifecycle method, because it builds m_tableView and
 * m_searchView, which onResume and onPause use without null checks.
 */
public class MainSongPage extends AppPage {

    private static String       LOG_TAG                  = MainSongPage.class.getSimpleName();

    // view define
    private ImagePagerWithDot   mPager                   = null;        // 专辑列表

    /**
     * tableView定义
     */ 
    private DragUpdateTableView m_tableView              = null;
    /**
     * Holds every loaded song record in server order, and the table row index is the list index.
     * Replies are only appended, never cleared, so the next request's start position is always the
     * current size plus one.
     */
    private List<Map<String, String>>	  m_datas              = null;
    private RelativeLayout      m_NoticeLayout           = null;
    private TextView            m_noticeTxtView          = null;
    private ImageView           m_noticeBtnView          = null;

    private static final int    CELL_MIN_HEIGHT          = 40;                              // 最小值高度(dp)

    // search定义
    public EvSearchView         m_searchView             = null;
    /**
     * True only for the first load and after the notice refresh button is tapped; getResultList
     * consumes it, so a bottom-drag page load never shows the blocking hint.
     */
    private boolean             m_ShowWaitDialogEnable   = true;
    /**
     * Set only when the blocking hint is shown and cleared on any D502 reply; while it is set, row
     * taps are ignored.
     */
    private boolean             m_SongListLoading        = false;
    /**
     * Stays true until the first D502 reply that succeeds, so resuming after a failed first load
     * asks again instead of merely redrawing the table.
     */
    private boolean             m_isNeedToRefreshSongList = true;
    /**
     * Cleared only by a successful D502 reply… rather, by a successful D500 reply; until then each
     * resume and each refresh tap repeats the type request, and later D500 replies are ignored.
     */
    private boolean             m_isNeedToRefreshTypeList = true;

    private String              m_title                  = null;                            // 标题

    /**
     * TYPE_PAGE_LIANGEFANG hides the bottom bar and the top right button; any other value shows
     * them and wires the login button on resume.
     */
    private int                 m_pageType               = TYPE_PAGE_KGE;                   // 歌房（KGE）、量歌房（LIANGEFANG）
    private boolean             m_bMenuKeyEnable         = false;                           // 是否可以通过菜单键进入其它页面

    private Context             m_context                = null;

    /**
     * Page size for the song list, also used as the threshold that turns cell-time image loading
     * back on once more than one page is loaded.
     */
    private static final int    REQUEST_SONG_NUM         = 15;                              // 一次请求歌曲数量
    /**
     * Tiles per pager page; updateTypeList splits the type records into groups of this size.
     */
    private static final int    PAGE_ITEM_NUM            = 3;
    private static final int    DEFAULT_ICON_ID          = R.drawable.default_song_cover;
    /**
     * When true, cellForRow starts an album image load for each row it binds. Any scroll state
     * change sets it false, so images then load only for the visible cells once scrolling reaches
     * idle.
     */
    private boolean             m_bNeedToLoadImageWhenGetCell = true;
    
    public static final int TYPE_PAGE_KGE               = 1;                               // 歌房
    public static final int TYPE_PAGE_LIANGEFANG        = 2;                               // 量歌房（隐藏底部按钮）
    
    /**
     * Static, so it is shared by every instance of this page and computed once from the first
     * bound cell. Caching it matters because cells are reused: recomputing from a reused label
     * would shrink the text by one more pixel on every bind.
     */
    private static float m_centerSubTextSize = 0.0f;
    private static float m_accessoryTextSize = 0.0f;

    /**
     * 新开页面参数类
     */
    public static class KGEPageParam extends AppPageParam {

        /**
         * Same text that getTitleText falls back to when the title is null or empty.
         */
        public String   title        = "练歌房";
        public int      type         = TYPE_PAGE_KGE;
        /**
         * Neither constructor sets this, so callers must assign the field directly to let the menu
         * key leave the page.
         */
        public boolean  bMenuKeyEnable = false; // 是否可以通过菜单键进入其它页面

        /**
         * Leaves type at TYPE_PAGE_KGE.
         */
        public KGEPageParam(int tabIndex, String title) {
            super(tabIndex);
            this.title = title;
        }
        
        public KGEPageParam(int tabIndex, String title, int type) {
            super(tabIndex);
            this.title = title;
            this.type = type;
        }
    }

    /**
     * Shows the exit dialog and consumes the key only when this page is the one the controller
     * holds for its tab index; a page pushed on top of that root, for example from a link, takes
     * the default back handling.
     */
    @Override
    protected boolean onBackKeyClick() {
        boolean ret;
        int idx = ((AppPageController) getOwnerController()).findPageOfTabIndex(getTabIndex());
        if (idx >= 0 && getOwnerController().getPage(idx) == this) {
            ExitProgramDialog dlg = ExitProgramDialog.getInstance(getOwnerController());
            dlg.show();
            ret = true;
        } else {
            ret = super.onBackKeyClick();
        }
        return ret;

    }

    @Override
    protected String getTitleText() {
        // For example, a null title or "" yields the default text, and "K" yields "K".
        return (m_title == null) || (m_title.length() <= 0) ? "练歌房" : m_title;
    }

    @Override
    protected String getPageName() {
        return getTitleText();
    }

    /**
     * Reads the optional KGEPageParam, builds the views, then attaches listeners; that order
     * matters because setViewListeners dereferences the search and table views created in
     * initPageViews.
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        m_context = getContext();

        if (param instanceof KGEPageParam) {
            m_title = ((KGEPageParam) param).title;
            m_pageType = ((KGEPageParam) param).type;
            m_bMenuKeyEnable = ((KGEPageParam) param).bMenuKeyEnable;
        } 

        m_datas = new ArrayList<Map<String, String>>();

        initPageViews();

        setViewListeners();

        if (m_pageType == TYPE_PAGE_LIANGEFANG) {
            setBottomViewVisible(false);
        } else {
            setBottomViewVisible(true);
        }

        // Hidden here and shown again in onResume for KGE pages, so the login button is set up
        // only once the page is resumed.
        m_topView.getRightButton().setVisibility(View.GONE);
    }

    /**
     * Runs on every return to the page: it shows the back button if needed, clears the search
     * text, registers for data events, then fetches whatever has not yet loaded successfully or
     * simply redraws the table.
     */
    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        m_bNeedToLoadImageWhenGetCell = true;
        
        /*
         * 第一个页面隐藏返回键
         */
        if (getTabIndex() >= 0) {
            // Uses the same root-page test as onBackKeyClick; when another page is the tab's root,
            // this one was opened on top of it and needs a visible back control.
            int nIndex = ((AppPageController) getOwnerController()).findPageOfTabIndex(getTabIndex());
            if (nIndex >= 0) {
                if (getOwnerController().getPage(nIndex) != this) {
                    /**
                     * 链接跳转页面
                     */
                    if (m_topView.getCustomLeftItem() != null) {
                        m_topView.getCustomLeftItem().setVisibility(View.VISIBLE);
                    } else {
                        m_topView.getLeftButton().setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        m_searchView.setSearchText("");

        // Must be registered before the requests below go out, or their replies could arrive with
        // no listener attached.
        DataProxy.getInstance().addDataEventListener(m_dataListener);
        
        if(m_isNeedToRefreshTypeList) {
            getTypeList();
        }
        
        // getResultList starts at getDataCount() + 1, so after a failed first load this asks from
        // position 1 again.
        if (m_isNeedToRefreshSongList) {
            getResultList();
        } else {
            m_tableView.reloadData();
        }
        if (m_pageType == TYPE_PAGE_LIANGEFANG) {
            setBottomViewVisible(false);
            m_topView.getRightButton().setVisibility(View.GONE);
        } else {
            m_topView.getRightButton().setVisibility(View.VISIBLE);
            UserLoginButton.setButton(this, m_topView.getRightButton());
        }
    }

    /**
     * Removes the listener first so no reply arrives after the page is paused; hideHintView also
     * re-enables table interaction in case a load was still pending.
     */
    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        m_searchView.hideSoftKeyBoard();
        hideHintView();
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * showHintView... 显示提示框
     */
    private void showHintView(String hintMsg) {
        // Does nothing unless the page is resumed. It clears the empty view so the notice text
        // does not show beneath the processing hint, and it blocks table touches until
        // hideHintView runs.
        if (isResume()) {
            m_tableView.setEmptyView(null);
            m_tableView.setAllowUserInteraction(false); // 不允许用户操作
            showProcessingHintView(hintMsg);
        }
    }

    /**
     * hideHintView... 隐藏提示框
     */
    private void hideHintView() {
        // Passing null to getNoticeView keeps whatever notice text resetNoticeView last set, such
        // as the error message.
        m_tableView.setAllowUserInteraction(true); // 恢复用户操作
        m_tableView.setEmptyView(getNoticeView(null));
        hideProcessingHintView();
    }

    /**
     * initPageViews... 初始化各种View
     */
    private void initPageViews() {
        // Builds the layout from mainsongpage_main, adding a spacer, the search view, the category
        // pager holding a placeholder page, and finally the table. It then installs the result as
        // the page content.
        LinearLayout mainLayout = (LinearLayout) View.inflate(getContext(), R.layout.mainsongpage_main, null);
        mainLayout.setBackgroundColor(0xffededed);

        // 空一行
        LinearLayout blankLayout = (LinearLayout)mainLayout.findViewById(R.id.songlist_blanklayout);
        TextView textView = new TextView(m_context);
        // The spacer is 3 dp high, converted to pixels with the screen density; for example,
        // density 2.0 gives 6 px.
        blankLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(3 * EvUIKit.getScreenDensity())));

        // 取得searchview
        LinearLayout searchviewLayout = (LinearLayout)mainLayout.findViewById(R.id.songlist_searchviewlayout);
        m_searchView = new EvSearchView(this.getContext(), 3);
        searchviewLayout.addView(m_searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 取得推荐专辑
        LinearLayout recommendLayout = (LinearLayout)mainLayout.findViewById(R.id.songlist_recommendlayout);
        mPager = new ImagePagerWithDot(this.getContext());
        mPager.setDotViewAlign(EvAlign.BottomInner);
        mPager.setDotViewMargin(EvMargin.Zero);

        recommendLayout.addView(mPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // Gives the pager a visible page before the D500 reply arrives; updateTypeList later
        // removes it.
        initWithDefaultValue();

        //  TableView
        m_tableView = new DragUpdateTableView(m_context, EvTableView.EvTableViewType.Plain);
        // Weight 1 with wrap height makes the table take all vertical space left below the fixed
        // sections.
        mainLayout.addView(m_tableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        this.setContentView(mainLayout);
    }

    /**
     * setViewListeners... 设置控件事件
     */
    private void setViewListeners() {
        // Opens a global search in SubSongPage using the current search text; sub ID "-1" and
        // TYPE_GLOBAL mark it as a search rather than a category list.
        m_searchView.setOnClickSearchBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EvSongListPageParam param = new EvSongListPageParam(getTabIndex());
                param.mTitleString = getTitleText() + "检索";
                param.mSubIDString = "-1";
                param.type = EvSongListPageParam.TYPE_GLOBAL;
                param.mExMsg = m_searchView.getSearchText();
                param.pageType = m_pageType;
                param.mMenuKeyEnable = m_bMenuKeyEnable;

                getOwnerController().requestCreate(SubSongPage.class, param);
            }
        });

        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        // Only the bottom drag view is used, and it triggers loading the next page; the top
        // pull-to-refresh is disabled.
        m_tableView.setDragViewTopEnable(false);
        m_tableView.setOnDragViewBottomActionListener(m_TableViewBottomUpdateActionListener);
        m_tableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);
        m_tableView.setDragViewBottomReserveSpaceWhenLoadFinish(false);
        m_tableView.setDragViewTopReserveSpaceWhenLoadFinish(false);
    }

    /**
     * initWithDefaultValue... 设置初值
     */
    private void initWithDefaultValue() {
        // Fills the placeholder page's three slots with the local background and label. No click
        // listener is set, so taps on this page open nothing.
        RecommendAlbumPageView albumPageView = new RecommendAlbumPageView(this.getContext());
        albumPageView.getAlbumView(0).setItem(R.drawable.recommend_album_bg, "推荐");
        albumPageView.getAlbumView(1).setItem(R.drawable.recommend_album_bg, "推荐");
        albumPageView.getAlbumView(2).setItem(R.drawable.recommend_album_bg, "推荐");
        albumPageView.getAlbumView(0).setVisibility(View.VISIBLE);
        albumPageView.getAlbumView(1).setVisibility(View.VISIBLE);
        albumPageView.getAlbumView(2).setVisibility(View.VISIBLE);

        mPager.addPage(albumPageView);
    }

    /*************************************************************************************/

    // 获取风格类型
    private void getTypeList() {
        // Sends a D500 request from position 1 with a request count of -1; the reply is handled in
        // m_dataListener and passed to updateTypeList.
        RequestParam param = new RequestParam();
        param.mMsgID = "D500";
        param.mRequestMap.put("startpos", "1");
        param.mRequestMap.put("requestnum", "-1");
        DataProxy.getInstance().requestData(param);
    }

    // 取得歌曲列表
    private void getResultList() {
        // Sends a D502 request for the next REQUEST_SONG_NUM songs after those already held; for
        // example, with 15 loaded it asks for startpos 16 and requestnum 15.
        RequestParam param = new RequestParam();
        param.mMsgID = "D502";
        param.mRequestMap.put("soundaccuracytypeid", "-1");
        param.mRequestMap.put("startpos", String.valueOf(getDataCount() + 1));
        param.mRequestMap.put("requestnum", String.valueOf(REQUEST_SONG_NUM));
        DataProxy.getInstance().requestData(param);

        // Only the first call after the flag is set shows the hint and marks loading, so row taps
        // stay blocked only during that blocking load.
        if (m_ShowWaitDialogEnable) {
            m_ShowWaitDialogEnable = false;
            m_SongListLoading = true;
            // 显示进度提示
            showHintView("加载中...");
        }
    }
    
    /**
     * Called from the bottom drag view; clearing the flag keeps the table usable while the next
     * page loads.
     */
    private void getMoreResult() {
        m_ShowWaitDialogEnable = false;
        getResultList();
    }
    
    /**
     * Returns 0 when m_datas is null, so row counts and start positions stay valid before onCreate
     * allocates it.
     */
    private int getDataCount() {
        if (m_datas == null) {
            return 0;
        }
        else {
            return m_datas.size();
        }
    }

    /**
     * 获取NoticeView提示文本字符串
     */
    private String getNoticeString() {
        return "暂无歌曲";
    }

    /**
     * 获取NoticeView
     */
    private View getNoticeView(String string) {
        // Creates the notice view lazily and changes its text only when a non-empty string is
        // passed, so a null string keeps the current text.
        if (m_NoticeLayout == null) {
            initNoticeView();
        }

        if ((string != null) && (string.length() > 0)) {
            m_noticeTxtView.setText(string);
        }

        return m_NoticeLayout;
    }

    /**
     * 重置NoticeView
     */
    private void resetNoticeView(String string, boolean bRefreshEnable) {
        // Always overwrites the text; bRefreshEnable decides whether the refresh image shows, and
        // it is true only when the first load failed.
        if (m_NoticeLayout == null) {
            initNoticeView();
        }

        m_noticeTxtView.setText(string);

        if (bRefreshEnable) {
            m_noticeBtnView.setVisibility(View.VISIBLE);
        } else {
            m_noticeBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化NoticeView
     */
    private void initNoticeView() {
        // Built once and reused as the table's empty view; the refresh image starts hidden.
        m_NoticeLayout = (RelativeLayout) EvResourceManager.inflate(R.layout.page_notice_layout);

        m_noticeTxtView = (TextView) m_NoticeLayout.findViewById(R.id.notice_label);
        m_noticeTxtView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The size is given in sp; setTextSize applies the screen scaling itself.
        m_noticeTxtView.setTextSize(16);
        m_noticeTxtView.setTextColor(Color.BLACK);

        m_noticeBtnView = (ImageView) m_NoticeLayout.findViewById(R.id.notice_image);
        // Retries after an error: it re-arms the blocking hint, refetches the type list if it
        // never loaded, and requests songs from getDataCount() + 1.
        m_noticeBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                m_ShowWaitDialogEnable = true;
                if(m_isNeedToRefreshTypeList) {
                    getTypeList();
                }
                getResultList();
            }
        });
        m_noticeBtnView.setVisibility(View.GONE);
    }

    /**
     * 为当前可见的cell加载专辑图片
     */
    private void getIconImageResource(EvTableView tableView) {
        // Called when scrolling stops. It starts album image loads only for the cells currently
        // visible, mapping each visible row straight to m_datas because the table has one section.
        List<EvTableView.IndexPath> indexPathList = tableView.getVisibleItem();
        for (int i = 0; i < indexPathList.size(); i++) {
            EvTableView.IndexPath ip     = indexPathList.get(i);

            int                   row    = ip.row;
            int				  section = ip.section;

            // A visible index may have no cell yet; such rows are skipped with a warning rather
            // than loaded.
            EvTableViewCell       cell   = tableView.getCell(section ,row);
            if (null == cell) {
                EvLog.w(LOG_TAG, "cell null");
                continue;
            } else {
                // load image
                String songId = getSongID(row);
                String albumUrl = m_datas.get(row).get("albumurl");
                
                ViewImageLoadManager.getInstance().setViewWithSongAlbum(songId, albumUrl, getSetViewImageListener(cell.getIconView()));
            }
        }
    }

    /**
     * Builds the callback that ViewImageLoadManager uses to place album art. The view passed in
     * must be a Button, because both the remote and local paths cast it to Button before setting
     * the background.
     */
    private ViewImageLoadManager.ISetViewImageListener getSetViewImageListener(final View view) {
        ViewImageLoadManager.ISetViewImageListener listener = new ViewImageLoadManager.ISetViewImageListener() {
            
            @Override
            public void setUrlImage(String url) {
                // The view is passed as the loader's extra parameter, and the bitmap callback gets
                // it back as exparam; the resource-id callback does nothing, so the default icon
                // set by cellForRow stays until a bitmap arrives.
                EvImageLoader.getInstance().DisplayImage(url, new EvImageLoader.IImageLoaderEvent() {

                    @Override
                    public void onData(int resId, Object exparam) {

                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onData(Bitmap bmp, Object exparam) {
                        ((Button)exparam).setBackgroundDrawable(new BitmapDrawable(bmp));                      
                    }
                }, DEFAULT_ICON_ID, view);                
            }
            
            @SuppressWarnings("deprecation")
            @Override
            public void setLocalFile(String filename) {
                // A null filename leaves the view showing its current background.
                if (filename != null) {
                    Bitmap m_songbmp = BitmapFactory.decodeFile(filename);
                    ((Button)view).setBackgroundDrawable(new BitmapDrawable(m_songbmp));
                }
            }
        };
        return listener;
    }

    /**
     * Reads the song id from "songid", falling back to "id" when that key is absent. A position at
     * or past the end logs a warning and returns null; the following getters use the same pattern.
     */
    private String getSongID(int position) {
        String songId = null;

        if (position >= m_datas.size()) {
            // idx 超出最大条目数
            EvLog.w(LOG_TAG, "index invalid !!!");
        } else {
            songId = m_datas.get(position).get("songid");
            if (songId == null) {
                songId = m_datas.get(position).get("id");
            }
        }

        return songId;
    }

    /**
     * Key "songname", with "s" as the fallback.
     */
    private String getSongName(int position) {
        String songName = null;

        if (position >= m_datas.size()) {
            // idx 超出最大条目数
            EvLog.w(LOG_TAG, "index invalid !!!");
        } else {
            songName = m_datas.get(position).get("songname");
            if (songName == null) {
                songName = m_datas.get(position).get("s");
            }
        }

        return songName;
    }

    /**
     * Key "songstername", with "g" as the fallback.
     */
    private String getSingerName(int position) {
        String singerName = null;

        if (position >= m_datas.size()) {
            // idx 超出最大条目数
            EvLog.w(LOG_TAG, "index invalid !!!");
        } else {
            singerName = m_datas.get(position).get("songstername");
            if (singerName == null) {
                singerName = m_datas.get(position).get("g");
            }
        }

        return singerName;
    }

    /**
     * Key "maxscore", with "score" as the fallback; the result is formatted by getScore.
     */
    private String getMaxScoreString(int position) {
        String score = null;

        if (position >= m_datas.size()) {
            // idx 超出最大条目数
            EvLog.w(LOG_TAG, "index invalid !!!");
        } else {
            score = m_datas.get(position).get("maxscore");
            if (score == null) {
                score = m_datas.get(position).get("score");
            }
        }

        return score;
    }

    /**
     * Key "playnum", with "play" as the fallback.
     */
    private String getPlayNum(int position) {
        String playNum = null;

        if (position >= m_datas.size()) {
            // idx 超出最大条目数
            EvLog.w(LOG_TAG, "index invalid !!!");
        } else {
            playNum = m_datas.get(position).get("playnum");
            if (playNum == null) {
                playNum = m_datas.get(position).get("play");
            }
        }

        return playNum;
    }

    /**
     * Key "filesize", with "size" as the fallback; the result is formatted by getFileSize.
     */
    private String getFileSizeString(int position) {
        String result = null;

        if (position >= m_datas.size()) {
            // idx 超出最大条目数
            EvLog.w(LOG_TAG, "index invalid !!!");
        } else {
            result = m_datas.get(position).get("filesize");
            if (result == null) {
                result = m_datas.get(position).get("size");
            }
        }

        return result;
    }

    /**************************************************************************************************
     * TableView
     **************************************************************************************************/
    /**
     * TableView数据源监听器
     */
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {
        // 取得Section的单数
        public int numberOfSection(EvTableView tableView) {
            // A single section, so every row index maps directly onto m_datas.
            return 1;
        }

        // 取得Section的行数
        public int numberOfRow(EvTableView tableView, int section) {
            EvLog.w(LOG_TAG, "size = " + m_datas.size());
            return getDataCount();
        }

        // 取得cell
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            // 从重用池取得cell
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(MainSongPage.this.hashCode());
            // 若从重用池没能取得cell, 新创建cell
            if (cell == null) {
                // The page's hashCode is used as the reuse identifier, so only cells created by
                // this page are recycled here. The setup below runs once per new cell, while
                // everything after the null check runs on every bind.
                cell = new EvTableViewCell(getContext(), MainSongPage.this.hashCode());
                // 设置展开栏 在这里不需要
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);
                cell.setExpandViewMargin(EvMargin.Zero);

                // 不预留图标显示区域
                cell.setIconViewReserveSpace(false);

                // 设置Cell选中状态可见
                cell.setHighlightable(true);

                cell.getCenterMainLabel().setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
                cell.getCenterMainLabel().setSingleLine(true);
                cell.getCenterSubLabel().setSingleLine(true);
                cell.getAccessoryView().setGravity(Gravity.RIGHT);

                //设置cell高度
                final float density = EvUIKit.getScreenDensity();
                cell.setMinimumHeight((int) (CELL_MIN_HEIGHT * density));
                // The icon size is taken from the width of the decoded default cover, so every
                // cell's icon area matches that drawable.
                Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), DEFAULT_ICON_ID);
                cell.setIconSize(bm.getWidth());

            }
            // default icon until the album image is loaded
            cell.getIconView().setBackgroundResource(DEFAULT_ICON_ID);

            // skip loading images while scrolling, for performance
            String songID = getSongID(row);
            // Skipped while the flag is false; rows bound during a scroll then get images from
            // getIconImageResource once scrolling reaches idle.
            if (m_bNeedToLoadImageWhenGetCell) {
              //set iconview image
                String imageString = m_datas.get(row).get("albumurl");
                ViewImageLoadManager.getInstance().setViewWithSongAlbum(songID, imageString, getSetViewImageListener(cell.getIconView()));
            }
            

            // set text
            cell.getCenterMainLabel().setText(getSongName(row));
            // For example, maxscore "88.25", playnum "12" and filesize "1234567" produce a score
            // of 88.2, a play count of 12 and a size of 1.2 MB.
            String subLabelString = "最高" + getScore(getMaxScoreString(row)) + "分|点唱" + getPlayNum(row) + "次|" + getFileSize(getFileSizeString(row)) + "MB";
            cell.getCenterSubLabel().setText(subLabelString) ;

            if (m_centerSubTextSize == 0) {
                m_centerSubTextSize = cell.getCenterSubLabel().getTextSize() - 1;
            }

            // getTextSize() returns pixels while setTextSize(float) takes sp, so the cached pixel
            // size is divided by EvUIKit.getTextScaleDensity() before it is applied.
            cell.getCenterSubLabel().setTextSize(m_centerSubTextSize / EvUIKit.getTextScaleDensity());

            // accessory: singer name and mic icon
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // A new accessory layout replaces any left on a reused cell, so a mic icon from a
            // previous row cannot carry over.
            cell.setCustomAccessoryView(linearLayout);

            TextView tmpView = new TextView(getContext());
            tmpView.setText(getSingerName(row));

            if (m_accessoryTextSize == 0) {
                m_accessoryTextSize = tmpView.getTextSize() - 1;
            }

            tmpView.setTextSize(m_accessoryTextSize / EvUIKit.getTextScaleDensity());
            
            linearLayout.addView(tmpView);

            // The mic icon is added only when ResManager knows a song resource for this id and the
            // first queried record has the complete status.
            int resId = ResManager.getInstance().getResIdWithSongId(songID, DataItem.RESTYPE_SONG);
            if (resId >= 0) {
                DataItem dataItem = new DataItem();
                dataItem.setResID(resId);
                ArrayList<DataItem> searchList = new ArrayList<DataItem>();
                ResManager.getInstance().QueryResInfo(dataItem, searchList, null, 0, 1);
                if (searchList.size() > 0) {
                    if (searchList.get(0).getResStatus() == DataItem.RESSTATUS_COMPLETE) {
                        //录制完成，显示mic图标
                        ImageView micIcon = new ImageView(getContext());
                        micIcon.setBackgroundResource(R.drawable.mic);
                        linearLayout.addView(micIcon);
                    }
                }
            }
            return cell;
        }

        public View headerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }
    };

    /**
     * 行选择监听器
     */
    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
        public void onSelectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
            // Ignores taps while the blocking first load is pending.
            if (m_SongListLoading) {
                return;
            }
            m_searchView.hideSoftKeyBoard();
            IntonationPage.IntonationPageParam pageParam = new IntonationPage.IntonationPageParam(getTabIndex());
            pageParam.songId = getSongID(row);
            pageParam.songName = getSongName(row);
            // Read directly from "songsterid", with no fallback key unlike the other fields.
            pageParam.singerId = m_datas.get(row).get("songsterid");
            pageParam.singerName = getSingerName(row);
            EvLog.v("songname=" + pageParam.songName +",singername=" + pageParam.singerName);

            getOwnerController().requestCreate(IntonationPage.class, pageParam);
        }
    };

    /**
     * 取消行选择监听器
     */
    private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {
        public void onDeselectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
            // Resets every status flag so a deselected row is redrawn plain, with no expanded side
            // views.
            cellStatus.bSelected = false;
            cellStatus.bShowExpandViewLeft = false;
            cellStatus.bShowExpandViewTop = false;
            cellStatus.bShowExpandViewRight = false;
            cellStatus.bShowExpandViewBottom = false;
        }
    };

    /**
     * 拖动更新监听器
     */
    private EvDragUpdateTableView.OnDragViewActionListener m_TableViewBottomUpdateActionListener = new EvDragUpdateTableView.OnDragViewActionListener() {

        public void onDragViewDragMove(EvDragUpdateTableView tableView, float movePercent) {
        }

        public void onDragViewDragEnd(EvDragUpdateTableView tableView, float movePercent) {
        }

        // Fires when the user confirms the bottom drag, and it requests the next page without the
        // blocking hint.
        public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
            getMoreResult();
        }

        public void onDragViewDragCancel(EvDragUpdateTableView tableView) {

        }
    };

    /**
     * 滚动状态改变监听器
     */
    private EvTableView.OnScrollStateChangedListener m_onScrollStateChangedListener = new EvTableView.OnScrollStateChangedListener() {

        @Override
        public void onScrollStateChanged(EvTableView tableView, int state) {
            // Any state change, including the change to idle, turns off loading at bind time; it
            // is turned back on only by onResume or by a D502 reply that makes the list longer
            // than one page.
            m_bNeedToLoadImageWhenGetCell = false; // 出现滚动，则停止在cellForRow中加载图片
            // Only state 0 is treated as idle, and it triggers loading for the cells now visible.
            if (0 == state) {
                EvLog.i(LOG_TAG, "scroll state idle");
                getIconImageResource(tableView);
            }
        }

    };

    /*************************************************************************************/
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is attached only to pager tiles, so the view is a RecommendAlbumView;
            // its item ID and name become the sub ID and title of the SubSongPage.
            RecommendAlbumView v = (RecommendAlbumView) view;
            EvLog.v(LOG_TAG, "点击" + v.getItemID() + " name = " + v.getItemName());

            EvSongListPageParam pageParam = new EvSongListPageParam(getTabIndex());
            pageParam.mTitleString = v.getItemName();
            pageParam.mSubIDString = v.getItemID();
            pageParam.pageType = m_pageType;
            pageParam.mMenuKeyEnable = m_bMenuKeyEnable;

            getOwnerController().requestCreate(SubSongPage.class, pageParam);
        }
    };

    private IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
                // Each reply is matched by message ID, and replies with any other ID fall through
                // untouched.
                if (recvInfo.mMsgID.equals("D500")) {
                    // Once the type list has loaded, later D500 replies are ignored, so a
                    // duplicate request cannot rebuild the pager.
                    if(m_isNeedToRefreshTypeList) {
                        if (nEvent == 0) {
                            //成功
                            EvLog.v(LOG_TAG, "recv type list");
                            List<Map<String, String>> list = recvInfo.mXmlInfo.getRecordList();
                            updateTypeList(list);
                            m_isNeedToRefreshTypeList = false;
                        }
                        else {
                            if (recvInfo.mErrorMsg != null) {
                                EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                            }
                        }
                    }
                }
                // Runs on success and on failure alike: it first removes the hint and clears the
                // loading flag, so the table becomes usable again either way.
                if (recvInfo.mMsgID.equals("D502")) {
                    
                    hideHintView();
                    m_SongListLoading = false;
                    if (nEvent == 0) {
                        //成功
                        m_isNeedToRefreshSongList = false;
                        //首先将返回结果加入到m_datas中
                        List<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
                        // Records are appended in order, so the next start position continues
                        // where this page ended.
                        for (int i = 0; i < tmpList.size(); i++) {
                            m_datas.add(tmpList.get(i));
                        }
                        
                        //计算需要加载的总个数
                        int totalRecords = 0;
                        // The total count is read from the "total" attribute, or from "totalnum"
                        // when that is missing or empty; if both are absent it stays 0. A
                        // non-numeric value makes Integer.valueOf throw.
                        String totalString = recvInfo.mXmlInfo.getRecordsAttribute("total");
                        if (totalString != null && totalString.length() > 0) {
                            totalRecords = Integer.valueOf(totalString);
                        }
                        else {
                            totalString = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                            if (totalString != null && totalString.length() > 0) {
                                totalRecords = Integer.valueOf(totalString);
                            }
                        }

                        // For example, a total of 40 with 30 loaded leaves the drag view idle for
                        // another page, while 40 loaded marks it finished. A total of 0 marks it
                        // finished right away.
                        if (totalRecords <= getDataCount()) {
                            m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                        }
                        else {
                            m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
                        }
                        
                        resetNoticeView(getNoticeString(), false);
                        
                        //当tableView不出现滚动时，第一次cellForRow时加载图片。当出现滚动时，停止滚动之前不在
                        //cellForRow中加载图片，等到滚动结束之后再加载图片。
                        if (m_datas.size() > REQUEST_SONG_NUM) {
                            // For example, after the second page, 30 rows exceed 15, so the reload
                            // below binds new rows with their images.
                            m_bNeedToLoadImageWhenGetCell = true;
                        }
                        
                        m_tableView.reloadData();
                    }
                    else {
                        // With nothing loaded, the empty view shows the error text and the refresh
                        // image. Otherwise only the bottom drag view reports the failure, so the
                        // loaded rows stay visible.
                        if (getDataCount() <= 0) {
                            resetNoticeView("加载时出错", true);
                        }
                        else {
                            m_tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFailed);
                        }
                        if (recvInfo.mErrorMsg != null) {
                            EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                        }
                    }
                }
        }
    };
    
    /**
     * Strips an optional trailing "M", drops the last four digits, divides by 100, then formats
     * the result with getScore. For example, "1234567" or "1234567M" gives 123 / 100 = 1.23, which
     * becomes "1.2". Null or strings of five characters or fewer give "0".
     */
    private String getFileSize(String fileSize) {
        String result = "0";
        
        if (fileSize != null && fileSize.length() > 5) {
            int len = fileSize.length();
            final int ending = 4;
            if (fileSize.substring(len - 1).equals("M")) {
                len--;
            }
            
            fileSize = fileSize.substring(0, len);
            // Here len has already had the "M" removed, so the four digits are cut from the
            // numeric part only.
            fileSize = fileSize.substring(0, len - ending);
            float size = Float.valueOf(fileSize);
            size /= 100;
            result = getScore(String.valueOf(size));
        }
        
        return result;
    }
    
    /**
     * Keeps one decimal place and adds 0.1 first when the digit after the first decimal is greater
     * than '5'. For example, "3.47" becomes 3.57 and then "3.5", and "88.25" is not bumped and
     * becomes "88.2". Values with no dot, or with a dot at index 0, come back unchanged.
     */
    private String getScore(String score) {
        String result = score;
        
        if (score != null && score.length() > 0 && score.indexOf('.') > 0) {
            int len = score.length();
            char[] c = score.toCharArray();
            float s = Float.valueOf(score);
            int dot = score.indexOf('.');
            
            // The length check ensures a second decimal digit exists before it is read.
            if (len - dot > 2 && c[dot + 2] > '5') {
                s += 0.1; // 四舍五入，保留1位小数
            }
            
            result = String.valueOf(s);
            c = result.toCharArray();
            len = result.length();
            dot = result.indexOf('.');
            
            // Works on the re-stringified float, so a binary tail such as 3.5700002 is also cut to
            // one decimal.
            if (dot > 0 && len - dot > 2) {
                result = result.substring(0, dot + 2);
            }
        }
        
        return result;
    }
    
    /**
     * Rebuilds the pager from the type records. An empty or null list returns early and leaves the
     * current pages, including the placeholder, in place.
     */
    private void updateTypeList(List<Map<String, String>> list) {
        if (list == null || list.size() <= 0) {
            EvLog.e(LOG_TAG, "list is null or empty");
            return;
        }

        if (mPager == null) {
            EvLog.e(LOG_TAG, "mPager is null");
            return;
        }

        // Removes the placeholder and any earlier pages before adding the new ones.
        mPager.removeAllPage();

        final int nItems = PAGE_ITEM_NUM;
        final int nSize = list.size();
        // Ceiling division: for example, 7 records give (7 + 2) / 3 = 3 pages, and the last page
        // fills only slot 0 before the position check breaks out of the loop.
        final int nPages = (nSize + nItems - 1) / nItems;

        for (int i = 0; i < nPages; i++) {
            RecommendAlbumPageView albumPageView = new RecommendAlbumPageView(this.getContext());

            for (int j = 0; j < nItems; j++) {
                int nPos = i * nItems + j;
                if (nPos >= nSize) {
                    break;
                }
                Map<String, String> record = list.get(nPos);
                // Each tile gets the type ID, picture URL and name, and the click listener later
                // reads the ID and name back to open that category.
                albumPageView.getAlbumView(j).setItemID(record.get("soundaccuracytypeid"));

                String itemUrl = record.get("typepicturefile");
                String itemName = record.get("soundaccuracytypename");
                albumPageView.getAlbumView(j).setItem(itemUrl, itemName);

                albumPageView.getAlbumView(j).setVisibility(View.VISIBLE);
                albumPageView.setOnItemClickListener(mItemClickListener);
            }

            mPager.addPage(albumPageView);
        }
    }

}
