/*
 * Searches singers and songs for a keyword and shows the results in a sectioned table. The table
 * has a singer section capped at three rows, a song section loaded 20 rows per page, and a
 * trailing "show all" row. The selected song can be ordered, collected or moved to the top.
 * doSearch clears both lists and starts the singer request, and that request's finish listener
 * starts the first song page only when songs are enabled and the keyword is non-empty. The song
 * listener appends each page and decides whether a bottom pull may load more. m_loading and
 * setPageEnable guard every request so only one user-started operation runs at a time. Operations
 * are stopped in onPause and onDestroy, and the first search is deferred from onCreate to the next
 * onResume.
 */
package com.cynonex.MobileKTV.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.page.UserLoginPage.OnLoginResultListener;
import com.cynonex.CommonUI.page.UserLoginPage.UserLoginPageParam;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.CommonUI.view.EvSearchView.IOnSelectChangeListener;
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
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver.OnFinishListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationParam;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult;
import com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase;
import com.cynonex.EvFramework.util.EvPageBase.PauseReason;
import com.cynonex.EvFramework.util.EvPageBase.ResumeReason;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.page.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.page.SelectedPage.SelectedUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.AppData.RequestSingerParam;
import com.cynonex.common.DB.AppData.SingerInfo;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.net.download.EvImageLoader.IImageLoaderEvent;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperation;
import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperation.SongSearchOperationParam;
import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperation.SongSearchOperationResult;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationObserver;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationResult;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectOptType;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationObserver;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationParam;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationResult;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation.PreSongOptCtrlType;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation.PreSongOptOperationObserver;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation.PreSongOptOperationParam;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation.PreSongOptOperationResult;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptCtrlType;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationObserver;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationParam;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationResult;
import com.cynonex.common.utils.ViewImageLoadManager;
import com.cynonex.common.utils.ViewImageLoadManager.ISetViewImageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchPage extends AppPage {

    private static String TAG = SearchPage.class.getSimpleName();

    /**
     * Height of the search bar in density-independent units; initPageViews multiplies it by the
     * screen density, so a density of 2.0 gives an 80-pixel bar.
     */
    private static final int SEARCHVIEW_HEIGHT = 40;

    /**
     * Upper bound on singer rows while the "show all" row is still offered; getDefaultNumOfItem
     * clamps the singer count to it.
     */
    private static final int DEFAULT_NUM_OF_SINGER_TO_SHOW = 3;
    /**
     * Drawable used three ways for singer icons: as the placeholder background, as the source of
     * the icon size in initSingerCell, and as the default image handed to the image loader.
     */
    private static final int DEFAULT_ICON_ID = R.drawable.user_avatar;

    /**
     * Section type codes returned by getSectionType, where 0 means the section index is out of
     * range or has no content; they drive the row count, the cell built and the click behaviour.
     */
    private static final int TYPE_SECTION_SINGER = 1;
    private static final int TYPE_SECTION_SONG = 2;
    private static final int TYPE_SECTION_SHOW_ALL = 3;

    private Context m_context = null;
    private EvSearchView m_searchView = null;
    private DragUpdateTableView m_tableView = null;
    /**
     * Row of the song whose menu is expanded, or -1 when none; addSong, collectSong, topSong and
     * saveOrderedHistory all read the song from m_SongList at this index.
     */
    private int m_selectedSongIndex = -1;
    private int m_selectedSongSection = -1;

    /**
     * Total number of matches reported by the song search; comparing it with m_SongList.size()
     * decides whether a further page can be loaded.
     */
    private int m_songTotalNum = 0;
    /**
     * True while a search page or song operation is in flight; menu buttons and the bottom pull
     * ignore input while it is set, and each finish listener and onResume clear it.
     */
    private boolean m_loading = false;
    /**
     * Cleared in onPause and set again in onResume; while false, showHintView does not put up the
     * progress view.
     */
    private boolean m_isPageEnable = true;

    /**
     * Can be replaced wholesale by the list in a singer result rather than refilled, so code must
     * not keep an old reference to it.
     */
    private List<SingerInfo> m_SingerList = new ArrayList<SingerInfo>();
    private List<Map<String, String>> m_SongList = new ArrayList<Map<String, String>>();

    /**
     * Which result lists may appear as sections; checkSearchType sets the two list flags from the
     * search type.
     */
    private boolean m_bSingerListEnable = true;
    private boolean m_bSongListEnable = true;
    /**
     * When true, every singer is listed and the "show all" section disappears; it is cleared by
     * each new search.
     */
    private boolean m_showAllEnable = false;

    /**
     * Keyword of the current search, reused when the bottom pull requests the next song page.
     */
    private String m_searchKeyWord = null;
    
    /**
     * Set by onCreate so that the next onResume runs the initial search exactly once.
     */
    private boolean m_bNeedToGetData = false;
    
    /**
     * Whether the page shows the bottom view; it is also passed on to SongListPage when a singer
     * is opened.
     */
    private boolean m_withBottom = true;

    // 加载图标时是否需要加载图片
    private boolean m_bNeedToLoadImageWhenGetCell = true;

    /**
     * Creation parameter for the page. searchType follows checkSearchType: 1 shows singers and
     * songs, 2 singers only, 3 songs only, and any other value leaves both lists enabled.
     */
    public static class SearchPageParam extends AppPageParam {
        public String keyWord = null;
        public int searchType = 0;
        public boolean withBottom = true;

        public SearchPageParam(int tabIdx) {
            super(tabIdx);
        }
        
        public SearchPageParam(int tabIdx, String keyWord, int searchType, boolean withBottom) {
            super(tabIdx);
            this.keyWord = keyWord;
            this.searchType = searchType;
            this.withBottom = withBottom;
        }
    }

    /**
     * Handles each song search page. On success it appends the page, stores the total and sets the
     * bottom pull to Idle while rows remain or to LoadFinish otherwise. With a total of 45, two
     * pages give 40 rows and Idle; a third page of 5 reaches 45 and gives LoadFinish.
     */
    private EvOperationObserver.OnFinishListener m_onGetSongListFinishListener = new EvOperationObserver.OnFinishListener() {
        public void onFinish(EvOperationParam param, EvOperationResult result,
                Object extraData) {
            if (result != null) {
                List<Map<String, String>> tmpList;

                SongSearchOperationResult appResult = (SongSearchOperationResult) result;

                if (result.resultType == EvOperationResult.EvOperationResultType.Success) {

                    tmpList = appResult.searchResult;

                    m_songTotalNum = appResult.searchTotalNum;

                    // Scrolls to the top only when the list was empty before this page, which is
                    // the first page of a new search; later pages keep the user's scroll position.
                    boolean bScrollToTop = false;
                    if (m_SongList == null) {
                        bScrollToTop = true;
                        m_SongList = new ArrayList<Map<String, String>>();
                    } else if (m_SongList.size() == 0) {
                        bScrollToTop = true;
                    }

                    // Pages are appended rather than swapped in because getSongResult asks for
                    // rows starting at the current list size.
                    for (int i = 0; i < tmpList.size(); i++) {
                        m_SongList.add(tmpList.get(i));
                    }

                    EvLog.i(TAG, "cur=" + m_SongList.size() + ",total=" + m_songTotalNum);

                    if (m_SongList.size() < m_songTotalNum) {
                        m_tableView.setDragViewBottomStatus(DragStatus.Idle);
                    } else {
                        m_tableView.setDragViewBottomStatus(DragStatus.LoadFinish);
                    }

                    hideHintView();
                    m_loading = false;
                    setPageEnable(true);
                    m_tableView.reloadData();
                    if (bScrollToTop) {
                        m_tableView.scrollItemToPosition(0, 0, 0);
                    }
                } else {
                    hideHintView();
                    m_loading = false;
                    setPageEnable(true);
                    if (m_showAllEnable) {
                        m_tableView.setDragViewBottomStatus(DragStatus.Idle);
                    } else {
                        m_tableView.setDragViewBottomStatus(DragStatus.LoadFinish);
                    }
                    m_tableView.reloadData();
                    if (m_SongList == null || m_SongList.size() == 0) {
                        m_tableView.scrollItemToPosition(0, 0, 0);
                    }
                    // A toast appears only when the result carries a non-zero error code; a plain
                    // failure just leaves the table as it was.
                    if (appResult.errCode != 0) {
                        EvToast.show(m_context, appResult.errMsg, EvToast.LENGTH_SHORT);
                    }
                }
            }
        }
    };

    /**
     * Finish handler for collecting a song. It always restores the page, then shows the server
     * message or a default failure text on failure; on success it shows a toast only if the server
     * sent a message.
     */
    private EvOperationObserver.OnFinishListener m_onCollectSongOptFinishListener = new EvOperationObserver.OnFinishListener() {
        public void onFinish(EvOperationParam param, EvOperationResult result,
                Object extraData) {
            String msg = null;
            if (result != null) {
                CollectSongOptOperationResult appResult = (CollectSongOptOperationResult) result;
                msg = appResult.mErrorMsg;
            }
            hideHintView();
            m_loading = false;
            setPageEnable(true);
            if (result == null || EvOperationResult.EvOperationResultType.Success != result.resultType) {
                EvToast.show(m_context, (msg) != null ? msg : "操作失败！", EvToast.LENGTH_SHORT);
            } else {
                if (msg != null)
                    EvToast.show(m_context, msg, EvToast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Finish handler for ordering a song without a bound room. A failure is shown only when the
     * server sent a message; a success also resets the sync flag through KTVTool.
     */
    private EvOperationObserver.OnFinishListener m_onPreSongOptFinishListener = new EvOperationObserver.OnFinishListener() {
        public void onFinish(EvOperationParam param, EvOperationResult result,
                Object extraData) {
            String msg = null;
            if (result != null) {
                PreSongOptOperationResult appResult = (PreSongOptOperationResult) result;
                msg = appResult.mErrorMsg;
            }
            hideHintView();
            m_loading = false;
            setPageEnable(true);
            if (result == null || EvOperationResult.EvOperationResultType.Success != result.resultType) {
                if (msg != null) {
                    EvToast.show(m_context, msg, EvToast.LENGTH_SHORT);
                }
            } else {
                // 同步已点歌单
                KTVTool.setSyncDataFlag(m_context, false);

                if (msg != null) {
                    EvToast.show(m_context, msg, EvToast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Finish handler for ordering a song and for moving it to the top on the set-top box. An empty
     * server message is treated as absent, so the default failure or success text is shown instead
     * of a blank toast.
     */
    private EvOperationObserver.OnFinishListener m_onStbSongOptFinishListener = new EvOperationObserver.OnFinishListener() {
        public void onFinish(EvOperationParam param, EvOperationResult result,
                Object extraData) {
            String msg = null;
            StbSongOptOperationResult appResult = null;
            if (result != null) {
                appResult = (StbSongOptOperationResult) result;
                msg = appResult.mErrorMsg;
                if (msg != null && msg.length() == 0)
                    msg = null;
            }
            hideHintView();
            m_loading = false;
            setPageEnable(true);
            if (result == null || EvOperationResult.EvOperationResultType.Success != result.resultType) {
                EvToast.show(m_context, (msg) != null ? msg : "点歌失败！", EvToast.LENGTH_SHORT);
                // 需要重新绑定包厢
                if (appResult != null && appResult.mErrorCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE) {
                    KTVTool.clearBindStatusAndJumpToHomePage(SearchPage.this);
                }
            } else {
                // 添加到最近歌曲
                saveOrderedHistory(m_selectedSongIndex);
                EvToast.show(m_context, (msg != null) ? msg : "点歌成功！", EvToast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Table data source: the section count comes from getNumOfSection and the row count from
     * getRowOfSection, and each cell is filled according to getSectionType.
     */
    private EvTableViewDataSource m_TableViewDataSource = new EvTableViewDataSource() {
        public int numberOfSection(EvTableView tableView) {
            return getNumOfSection();
        }

        public int numberOfRow(EvTableView tableView, int section) {
            return getRowOfSection(section);
        }

        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            // Cells are recycled under an identifier equal to this page's hash code, so every
            // section shares one pool and each init method must reset everything another section
            // may have set.
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(SearchPage.this.hashCode());
            // Setup done once per new cell: no expand views, zero margin, no highlight and
            // single-line labels; the song menu is attached later as the bottom expand view.
            if (cell == null) {
                cell = new EvTableViewCell(getContext(), SearchPage.this.hashCode());
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setHighlightable(false);
                cell.getCenterMainLabel().setSingleLine(true);
                cell.getCenterSubLabel().setSingleLine(true);
            }

            // 设置背景图片
            cell.setCellBackgroundImage(null);

            int type = getSectionType(section);

            // A row past the end of its list, or an unknown section type, yields a null cell
            // rather than a stale one.
            if (type == TYPE_SECTION_SINGER) {

                if (row >= m_SingerList.size()) {
                    cell = null;
                } else {
                    initSingerCell(cell, row);
                }
            } else if (type == TYPE_SECTION_SONG) {

                if (row >= m_SongList.size()) {
                    cell = null;
                } else {
                    initSongCell(cell, row);
                }
            } else if (type == TYPE_SECTION_SHOW_ALL) {

                initShowAllViewCell(cell);
            } else {
                cell = null;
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
     * Selecting a singer row hides the keyboard and opens that singer's song list. Selecting a
     * song row toggles its selection and its expand views, which reveals or hides the action menu.
     * Show-all rows are handled by their own label click.
     */
    private OnSelectCellListener m_TableViewSelectCellListener = new OnSelectCellListener() {
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableViewCellStatus cellStatus) {
            // New selection state is the inverse of the current one, so tapping an expanded song
            // collapses it and sets the selected index back to -1.
            boolean bTmp = (!cellStatus.bSelected);
            int type = getSectionType(section);
            if (type == TYPE_SECTION_SINGER) {
                String singerID = m_SingerList.get(row).singerId;
                String title = m_SingerList.get(row).singerName;

                m_searchView.hideSoftKeyBoard();
                getOwnerController().requestCreate(SongListPage.class,
                        SongListPage.EvRequestPageParam.requestSongPageWithSinger(getTabIndex(),
                                singerID, title, m_withBottom));
            } else if (type == TYPE_SECTION_SONG) {
                if (bTmp) {
                    m_selectedSongIndex = row;
                    m_selectedSongSection = section;
                } else {
                    m_selectedSongIndex = -1;
                    m_selectedSongSection = -1;
                }

                cellStatus.bSelected = bTmp;
                cellStatus.bShowExpandViewLeft = bTmp;
                cellStatus.bShowExpandViewTop = bTmp;
                cellStatus.bShowExpandViewRight = bTmp;
                cellStatus.bShowExpandViewBottom = bTmp;
            }

        }
    };

    /**
     * Collapses a cell when the table deselects it, including the deselectCell calls made after a
     * menu action; it does not touch m_selectedSongIndex, which finish listeners still read.
     */
    private OnDeselectCellListener m_TableViewDeSelectCellListener = new OnDeselectCellListener() {
        public void onDeselectCell(EvTableView tableView, int section, int row,
                EvTableViewCellStatus cellStatus) {
            boolean bTmp = false;
            cellStatus.bSelected = bTmp;
            cellStatus.bShowExpandViewLeft = bTmp;
            cellStatus.bShowExpandViewTop = bTmp;
            cellStatus.bShowExpandViewRight = bTmp;
            cellStatus.bShowExpandViewBottom = bTmp;
        }
    };

    private OnDragViewActionListener m_tableViewBottomUpdateActionListener = new OnDragViewActionListener() {
        public void onDragViewDragMove(EvDragUpdateTableView tableView, float movePercent) {
        }

        public void onDragViewDragEnd(EvDragUpdateTableView tableView, float movePercent) {
        }

        // Requests the next song page for the current keyword; m_loading stops a second pull from
        // requesting the same start index twice.
        public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
            if (!m_loading) {
                getSongResult(m_searchKeyWord);
                m_loading = true;
            }
        }

        public void onDragViewDragCancel(EvDragUpdateTableView tableView) {
        }
    };

    private OnScrollStateChangedListener m_onScrollStateChangedListener = new OnScrollStateChangedListener() {

        @Override
        public void onScrollStateChanged(EvTableView tableView, int state) {
            // Any scroll-state change stops cellForRow from starting icon loads, which keeps fast
            // scrolling from queuing a load per recycled cell.
            m_bNeedToLoadImageWhenGetCell = false;
            if (0 == state) {
                // 停止滚动: 获取可见区域Cell, 设置对应头像
                getIconImageResource(tableView);
            }
        }
    };

    private boolean checkLogOut() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "搜索";
    }

    @Override
    protected String getPageName() {
        return "点歌搜索";
    }

    @Override
    protected void onCreate(EvPageParamBase param) {

        // The parent is initialised first; anything other than a SearchPageParam leaves the
        // keyword null and the search type 0, so both lists stay enabled.
        super.onCreate(param);

        m_searchKeyWord = null;

        int searchType = 0;
        if (param instanceof SearchPageParam) {
            m_searchKeyWord = ((SearchPageParam) param).keyWord;
            searchType = ((SearchPageParam) param).searchType;
            m_withBottom = ((SearchPageParam) param).withBottom;
        }

        checkSearchType(searchType);

        // m_context must be set before initPageViews, which builds every view with it.
        m_context = getOwnerController();

        initPageViews(searchType);
        setViewListeners();
        // The search itself is deferred to onResume via this flag, after the page is visible.
        m_bNeedToGetData = true;
        setBottomViewVisible(m_withBottom);
    }

    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);

        // Image loading and page input are re-enabled because onPause turned input off and
        // scrolling may have turned image loading off.
        m_bNeedToLoadImageWhenGetCell = true;
        m_isPageEnable = true;
        // If the page was paused mid-request, onPause stopped the operation, so no finish listener
        // will clear the loading state; it is cleared here and the bottom pull is reopened when
        // more songs remain.
        if (m_loading) {
            m_loading = false;
            setPageEnable(true);
            if (m_SongList != null && m_SongList.size() < m_songTotalNum) {
                m_tableView.setDragViewBottomStatus(DragStatus.Idle);
            }
        }
        setBottomViewVisible(m_withBottom);
        // Runs the initial search once after creation.
        if(m_bNeedToGetData) {
            m_bNeedToGetData = false;
            doSearch(m_searchKeyWord);
        }
    }

    @Override
    protected void onPause(PauseReason reason) {

        // 隐藏软键盘
        if (m_searchView != null) {
            m_searchView.hideSoftKeyBoard();
        }

        // 隐藏对话框
        hideHintView();

        // 禁止页面操作
        m_isPageEnable = false;

        // 取消所有数据操作
        cancelAllOperation();

        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {

        // 取消所有数据操作
        cancelAllOperation();

        super.onDestroy();
    }

    /**
     * Shows the progress hint while the page is active. The empty-result notice is removed first
     * so it does not show behind the spinner.
     */
    private void showHintView(String text) {
        if (m_isPageEnable) {
            m_tableView.setEmptyView(null);
            showProcessingHintView(text);
        }
    }

    /**
     * Hides the progress hint and puts back a fresh "no results" notice, which the table shows
     * only when it has no rows.
     */
    private void hideHintView() {
        hideProcessingHintView();
        m_tableView.setEmptyView(getNoticeView("抱歉，没有相应搜索结果！"));
    }

    /**
     * Enables or disables both the table and the search bar together, so no new search or cell
     * action can start during a request.
     */
    private void setPageEnable(boolean value) {
        m_tableView.setAllowUserInteraction(value);
        m_searchView.setEnabled(value);
    }

    /**
     * Builds a vertical layout with a fixed-height search bar above a table that takes the
     * remaining space. The bottom pull starts enabled but in LoadFinish and the top pull is
     * disabled, so nothing loads until results arrive.
     */
    private void initPageViews(int searchType) {
        LinearLayout layout = new LinearLayout(m_context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffededed);
        setContentView(layout);

        m_searchView = new EvSearchView(m_context);
        m_searchView.setSearchType(searchType);
        m_searchView.setSearchText(m_searchKeyWord);
        layout.addView(m_searchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (SEARCHVIEW_HEIGHT * EvUIKit.getScreenDensity())));

        m_tableView = new DragUpdateTableView(m_context, EvTableViewType.Plain);
        layout.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        m_tableView.setEmptyView(getNoticeView("抱歉，没有相应搜索结果！"));
        m_tableView.setDragViewBottomEnable(true);
        m_tableView.setDragViewBottomStatus(DragStatus.LoadFinish);
        m_tableView.setDragViewTopEnable(false);

        // The title bar's right button is hidden on this page.
        m_topView.getRightButton().setVisibility(View.GONE);
    }

    /**
     * Wires the search bar and table. The search button and a search-type change both rerun the
     * search with the bar's text; an input-data event calls reloadView, which searches with a null
     * keyword.
     */
    private void setViewListeners() {
        m_searchView.setOnClickSearchBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_searchKeyWord = m_searchView.getSearchText();
                doSearch(m_searchKeyWord);
            }
        });

        m_searchView.setDataListener(new inputDataListener() {

            @Override
            public void onInputData() {
                reloadView();
            }
        });

        m_searchView.setOnSelectChangeListener(new IOnSelectChangeListener() {

            @Override
            public void onSelectChange(int type) {
                // The search-type flags are updated before searching, so the new search uses the
                // chosen sections.
                checkSearchType(type);

                m_searchKeyWord = m_searchView.getSearchText();
                doSearch(m_searchKeyWord);
            }
        });
        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        m_tableView.setOnDragViewBottomActionListener(m_tableViewBottomUpdateActionListener);
        m_tableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);
    }

    /**
     * Maps a search type to the enabled lists: 1 enables both, 2 singers only, 3 songs only. Any
     * other value leaves the current flags unchanged.
     */
    private void checkSearchType(int type) {
        if (type == 1) {
            m_bSingerListEnable = true;
            m_bSongListEnable = true;
        } else if (type == 2) {
            m_bSingerListEnable = true;
            m_bSongListEnable = false;
        } else if (type == 3) {
            m_bSingerListEnable = false;
            m_bSongListEnable = true;
        }
    }

    /**
     * Entry point for a search; the singer request always runs first and its finish listener
     * decides whether songs follow.
     */
    private void getResult(final String keyWord) {
        getSortedSingerList(keyWord);
    }

    /**
     * Requests singers matching the keyword. When it finishes, the first song page is started if
     * songs are enabled and the keyword is non-empty; otherwise the search ends here and the table
     * is shown. A failed or empty result leaves the singer list empty.
     */
    private void getSortedSingerList(final String keyWord) {
        RequestSingerParam requestParam = new RequestSingerParam();
        requestParam.typeId = "5";
        requestParam.searchKey = keyWord;

        SingerOperationParam param = new SingerOperationParam(requestParam);

        SingerOperationObserver observer = new SingerOperationObserver();
        observer.owner = this;
        observer.onFinishListener = new OnFinishListener() {
            public void onFinish(EvOperationParam param, EvOperationResult result,
                    Object extraData) {

                if (result != null
                        && result.resultType == EvOperationResult.EvOperationResultType.Success) {
                    SingerOperationResult res = (SingerOperationResult) result;
                    if (res.mSingerInfoList != null) {
                        m_SingerList = res.mSingerInfoList;
                    } else {
                        m_SingerList.clear();
                    }
                } else {
                    EvLog.w(TAG, "get singer list fail!!!");
                    m_SingerList.clear();
                }

                // When the song request is chained, the page stays disabled and the progress hint
                // stays up until m_onGetSongListFinishListener runs.
                if (m_bSongListEnable && keyWord != null && keyWord.length() > 0) {
                    getSongResult(keyWord);
                    m_loading = true;
                    setPageEnable(false);
                } else {
                    // A singer-only search goes straight to show-all mode, listing every singer
                    // with no "show all" row.
                    if (m_bSongListEnable == false && m_bSingerListEnable == true) {
                        m_showAllEnable = true;
                    }

                    hideHintView();
                    m_tableView.reloadData();
                    m_tableView.scrollItemToPosition(0, 0, 0);
                }

                if (checkLogOut())
                    EvLog.w(TAG, "SIZE=" + m_SingerList.size());
            }
        };

        SingerOperation.getInstance().start(param, observer);

    }

    /**
     * Starts a fresh search: clears both lists, the total and show-all mode, and reloads the empty
     * table before the request. The bottom pull is disabled here and only showAllResult turns it
     * back on, so more song pages can be loaded only after "show all".
     */
    private void doSearch(String keyWord) {
        m_showAllEnable = false;
        m_bNeedToLoadImageWhenGetCell = true;
        m_tableView.setDragViewBottomEnable(false);
        if (m_SingerList != null) {
            m_SingerList.clear();
        }
        if (m_SongList != null) {
            m_SongList.clear();
        }
        m_songTotalNum = 0;
        m_tableView.reloadData();
        showHintView("正在搜索...");
        getResult(keyWord);
    }

    /**
     * Requests the next song page of 20, starting at the current list size; with 40 rows loaded it
     * asks for rows from index 40.
     */
    private void getSongResult(String keyWord) {
        SongSearchOperationParam params = new SongSearchOperationParam();
        params.searchKeyword = keyWord;
        params.searchStartIndex = (m_SongList == null) ? 0 : (m_SongList.size());
        params.searchMaxSize = 20;

        EvOperationObserver observer = new EvOperationObserver();
        observer.owner = this;
        observer.onFinishListener = m_onGetSongListFinishListener;

        SongSearchOperation.getInstance().start(params, observer);
    }

    /**
     * Clears the results and runs a search with a null keyword, which requests singers with no key
     * and skips the song request.
     */
    private void reloadView() {
        doSearch(null);
    }

    // 歌曲评分标志
    private String getPFOnStbflag(List<Map<String, String>> list, int index) {
        // Returns null for an index past the list end. A flag of "8" is returned only on an
        // offline or single-box system whose song has IsGrand "2" or "3"; otherwise "0" is
        // returned.
        if (list == null || index >= list.size()) {
            return null;
        }
        if (EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()) {
            String pfFlag = list.get(index).get("IsGrand");
            if (pfFlag != null && pfFlag.length() > 0) {
                if (pfFlag.equals("2") || pfFlag.equals("3")) {
                    return "8";
                }
            }
        }

        return "0";
    }

    // 单歌曲id
    private String getSongID(List<Map<String, String>> list, int index) {
        // Song ID under the key "songid", or under "id" when that key is absent; null for an index
        // past the list end.
        if (list == null || index >= list.size()) {
            return null;
        }

        String result = list.get(index).get("songid");
        if (result == null) {
            result = list.get(index).get("id");
        }
        return result;
    }

    // 单歌歌曲名称
    private String getSongName(List<Map<String, String>> list, int index) {
        if (list == null || index >= list.size()) {
            return null;
        }

        // Song name under "songname", falling back to "s" when absent.
        String result = list.get(index).get("songname");
        if (result == null) {
            result = list.get(index).get("s");
        }
        return result;
    }

    // 单歌曲类型 0--普通歌曲， 1--pf歌曲
    private int getSongType(int index) {
        // Returns 1 when isPFEnable is true for the row of m_SongList, otherwise 0;
        // saveOrderedHistory stores it as the song type.
        boolean enable = isPFEnable(index);

        return (enable ? 1 : 0);
    }

    private String getSingerID(List<Map<String, String>> list, int index) {
        if (list == null || index >= list.size()) {
            EvLog.w(TAG, "index invalid !!!");
            return null;
        }

        // Singer ID under "songsterid" only; there is no fallback key.
        return list.get(index).get("songsterid");
    }

    private String getSingerName(List<Map<String, String>> list, int index) {
        if (list == null || index >= list.size()) {
            return null;
        }

        // Singer name under "songstername", falling back to "g" when absent.
        String result = list.get(index).get("songstername");
        if (result == null) {
            result = list.get(index).get("g");
        }
        return result;
    }

    private boolean isPFEnable(int index) {
        // Reads the first non-empty value of "p" then "IsGrand" from m_SongList and is true only
        // when that value is "0". For a row with "p" empty and "IsGrand" "0", the result is true.
        boolean result = false;
        final String[] keyWord = {
                "p", "IsGrand"
        };
        String pfFlag = getValueInList(m_SongList, index, keyWord);

        if (pfFlag != null && pfFlag.length() > 0 && pfFlag.equals("0"))
            result = true;

        return result;
    }

    private String getValueInList(List<Map<String, String>> list, int index, String[] word) {
        // Returns the value of the first key whose value is non-empty. If none qualifies it
        // returns the last key's lookup, so for "p" missing and "IsGrand" empty it returns the
        // empty string, not null.
        if (list == null || index >= list.size()) {
            return null;
        }
        if (word.length == 0)
            return null;
        String result = null;
        for (int i = 0; i < word.length; i++) {
            String tmp = word[i];
            if (tmp != null && tmp.length() != 0) {
                result = list.get(index).get(tmp);
                if (result != null && result.length() > 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Inflates a new notice layout on each call with centred black text and the icon hidden, so
     * each caller gets its own view.
     */
    private View getNoticeView(String text) {
        RelativeLayout m_NoticeLayout = (RelativeLayout) EvResourceManager
                .inflate(R.layout.page_notice_layout);

        TextView m_Label = (TextView) m_NoticeLayout.findViewById(R.id.notice_label);
        m_Label.setGravity(Gravity.CENTER_HORIZONTAL);
        m_Label.setTextSize(16.0F);
        m_Label.setTextColor(Color.BLACK);
        m_Label.setText(text);

        // 隐藏图标
        ((ImageView) m_NoticeLayout.findViewById(R.id.notice_image)).setVisibility(View.GONE);

        return m_NoticeLayout;
    }

    private void _addButton(LinearLayout layout, View button, boolean isFirst) {
        // A weight-1 spacer goes before the first button and after every button, so n buttons sit
        // in n+1 equal gaps; three buttons give spacer, button, spacer, button, spacer, button,
        // spacer.
        if (isFirst) {
            layout.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1, 1f));
        }
        layout.addView(button);
        ((LinearLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.CENTER;
        layout.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1, 1f));
    }

    /**
     * Builds the action bar shown under an expanded song row, with order and collect buttons and a
     * top button only when a room is bound. Each button does nothing while a request is loading;
     * otherwise it acts on the selected song and then collapses that row.
     */
    private View getMenuView(boolean pfEnable) {
        LinearLayout layout = new LinearLayout(m_context);

        layout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        layout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);

        ImageButton btn = new ImageButton(m_context);
        btn.setBackgroundDrawable(EvResourceManager.getDrawable(R.drawable.cell_hidden_menu_bg));
        btn.setImageResource(R.drawable.menu_dianbo);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!m_loading) {
                    addSong();
                    m_tableView.deselectCell(m_selectedSongSection, m_selectedSongIndex);
                }
            }
        });
        _addButton(layout, btn, true);

        btn = new ImageButton(m_context);
        btn.setBackgroundDrawable(EvResourceManager.getDrawable(R.drawable.cell_hidden_menu_bg));
        btn.setImageResource(R.drawable.cell_hidden_menu_collect);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!m_loading) {
                    collectSong();
                    m_tableView.deselectCell(m_selectedSongSection, m_selectedSongIndex);
                }
            }
        });
        _addButton(layout, btn, false);

        // 未绑定包厢时不显示置顶按钮
        if (EvAppState.getInstance().getStbState().isBindRoom()) {
            btn = new ImageButton(m_context);
            btn.setBackgroundDrawable(EvResourceManager.getDrawable(R.drawable.cell_hidden_menu_bg));
            btn.setImageResource(R.drawable.menu_top_n);
            btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (!m_loading) {
                        topSong();
                        m_tableView.deselectCell(m_selectedSongSection, m_selectedSongIndex);
                    }
                }
            });
            _addButton(layout, btn, false);
        }
        return layout;
    }

    private int getDefaultNumOfItem() {
        // Number of singer rows shown before "show all": the list size clamped to
        // DEFAULT_NUM_OF_SINGER_TO_SHOW, so 5 singers give 3 and 2 singers give 2.
        return (m_SingerList == null) ? 0
                : ((m_SingerList.size() < DEFAULT_NUM_OF_SINGER_TO_SHOW) ? m_SingerList
                        .size() : DEFAULT_NUM_OF_SINGER_TO_SHOW);
    }

    private int getNumOfSection() {
        // Counts one section for each enabled, non-empty list, plus the "show all" section when
        // any list is shown and show-all mode is off. Five singers and 20 songs outside show-all
        // mode give 3 sections.
        int num = 0;
        if (m_SingerList != null && m_SingerList.size() > 0 && m_bSingerListEnable) {
            num++;
        }
        if (m_SongList != null && m_SongList.size() > 0 && m_bSongListEnable) {
            num++;
        }

        if (num > 0) {
            if (!m_showAllEnable) {
                num++;
            }
        }

        return num;
    }

    private int getRowOfSection(int section) {
        // Singer rows are clamped until show-all mode; song rows are always every loaded row; the
        // show-all section has one row, or none in show-all mode.
        int num = 0;
        int type = getSectionType(section);

        if (type == TYPE_SECTION_SINGER) {
            if (m_showAllEnable)
                num = m_SingerList.size();
            else
                num = getDefaultNumOfItem();
        } else if (type == TYPE_SECTION_SONG) {

            num = m_SongList.size();
        } else if (type == TYPE_SECTION_SHOW_ALL) {

            if (!m_showAllEnable)
                num = 1;
        }

        return num;
    }

    private int getSectionType(int section) {
        // Derives a section's type from the current section count, since sections are not stored.
        // With 3 sections the order is singer, song, show-all. With 2 sections in show-all mode
        // both lists are present, giving singer then song. Otherwise the one shown list is
        // followed by show-all: a songs-only search gives song at 0 and show-all at 1.
        int type = 0;
        int num = 0;
        num = getNumOfSection();

        if (section >= num) {
            type = 0;
        } else {
            if (num == 1) {
                type = (m_SingerList != null && m_SingerList.size() > 0 && m_bSingerListEnable) ? TYPE_SECTION_SINGER
                        : (m_SongList != null && m_SongList.size() > 0 && m_bSongListEnable) ? TYPE_SECTION_SONG
                                : 0;
            }

            if (num == 2) {
                if (m_showAllEnable) {
                    type = (section == 0) ? TYPE_SECTION_SINGER : (section == 1) ? TYPE_SECTION_SONG
                            : 0;
                } else {
                    type = (m_SingerList != null && m_SingerList.size() > 0 && m_bSingerListEnable) ? ((section == 0) ? TYPE_SECTION_SINGER
                            : TYPE_SECTION_SHOW_ALL)
                            : (m_SongList != null && m_SongList.size() > 0 && m_bSongListEnable) ? ((section == 0) ? TYPE_SECTION_SONG
                                    : TYPE_SECTION_SHOW_ALL)
                                    : 0;
                }
            }

            if (num == 3) {
                type = (section == 0) ? TYPE_SECTION_SINGER : (section == 1) ? TYPE_SECTION_SONG
                        : TYPE_SECTION_SHOW_ALL;
            }
        }

        return type;
    }

    /**
     * Fills a singer row with the default avatar sized to its bitmap width, the singer name and a
     * right arrow. The real icon is requested only when m_bNeedToLoadImageWhenGetCell is set;
     * otherwise it is loaded after scrolling stops.
     */
    private void initSingerCell(EvTableViewCell cell, int row) {

        cell.getIconView().setVisibility(View.VISIBLE);
        cell.setIconViewReserveSpace(true);

        Bitmap b = BitmapFactory.decodeResource(m_context.getResources(), DEFAULT_ICON_ID);
        cell.setIconSize(b.getWidth());

        // 设置Icon View背景图片
        cell.getIconView().setBackgroundResource(DEFAULT_ICON_ID);

        // 设置Icon View特定图片
        if (m_bNeedToLoadImageWhenGetCell) {
            ViewImageLoadManager.getInstance().setViewWithSingerIcon(
                    m_SingerList.get(row).singerId, m_SingerList.get(row).singerName,
                    getSetViewImageListener(cell.getIconView()));
        }

        cell.setCustomCenterMainLabel(null);
        cell.getCenterMainLabel().setText(m_SingerList.get(row).singerName);
        cell.getCenterSubLabel().setText(null);

        cell.getAccessoryView()
                .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        EvResourceManager.getDrawable(R.drawable.arrow_right_darkgray),
                        null);
        cell.getAccessoryView().setVisibility(View.VISIBLE);
        cell.getAccessoryView().setBackgroundColor(0);
        cell.setExpandViewBottom(null);
    }

    private void initSongCell(EvTableViewCell cell, int row) {
        // The icon space and background are cleared because this cell may have been a singer row
        // before.
        cell.setIconViewReserveSpace(false);
        cell.getIconView().setBackgroundDrawable(null);

        cell.setCustomCenterMainLabel(null);
        cell.getCenterMainLabel().setText(getSongName(m_SongList, row));
        cell.getCenterSubLabel().setText(getSingerName(m_SongList, row));
        cell.getAccessoryView().setVisibility(View.GONE);
        // A new action menu is built on every bind, so its buttons reflect the current room
        // binding.
        cell.setExpandViewBottom(getMenuView(isPFEnable(row)));

    }

    /**
     * Turns the cell into a "show all" button with a custom label whose click calls showAllResult;
     * the icon, sub label, accessory and menu are cleared since a recycled cell may hold them.
     */
    private void initShowAllViewCell(EvTableViewCell cell) {
        cell.setCellBackgroundImage(EvResourceManager.getDrawable(R.drawable.btn_show_all));
        cell.setIconViewReserveSpace(false);
        cell.getIconView().setBackgroundDrawable(null);
        cell.getIconView().setVisibility(View.GONE);

        TextView view = new TextView(m_context);
        view.setBackgroundDrawable(null);
        view.setText("显示全部搜索结果");
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        cell.setCustomCenterMainLabel(view);
        cell.getCenterMainLabel().setText(null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showAllResult();
            }
        });

        view.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

        cell.getCenterSubLabel().setText(null);
        cell.getAccessoryView().setVisibility(View.GONE);
        cell.setExpandViewBottom(null);
    }

    /**
     * Switches to show-all mode and reloads, which lists every singer and drops the "show all"
     * section. The bottom pull is reopened only when fewer songs are loaded than the total.
     */
    private void showAllResult() {
        m_showAllEnable = true;
        if (m_SongList != null && m_SongList.size() < m_songTotalNum) {
            // 重置底部更新View的状态
            if (checkLogOut())
                EvLog.v(TAG, "set drag view bottom to idle");

            m_tableView.setDragViewBottomEnable(true);
            m_tableView.setDragViewBottomStatus(DragStatus.Idle);
        }
        m_tableView.reloadData();

    }


    /**
     * Uses the visible row to index m_SingerList directly, for rows of the singer section within
     * the singer count.
     */
    private void getIconImageResource(EvTableView tableView) {
        // Called once scrolling stops, to request icons for the visible singer cells that were
        // bound while loading was off.
        List<IndexPath> list = tableView.getVisibleItem();

        for (int i = 0; i < list.size(); i++) {
            IndexPath item = list.get(i);
            int section = item.section;
            int row = item.row;
            EvTableViewCell cell = tableView.getCell(section, row);

            if (cell != null) {
                if (getSectionType(section) == TYPE_SECTION_SINGER && row < m_SingerList.size()) {
                    ViewImageLoadManager.getInstance().setViewWithSingerIcon(
                            m_SingerList.get(row).singerId, m_SingerList.get(row).singerName,
                            getSetViewImageListener(cell.getIconView()));
                }
            }
        }
    }

    /**
     * Returns a callback that draws a singer icon on the given view. A URL goes through the image
     * loader with the default avatar and the view as its extra parameter; a local path is decoded
     * from file.
     */
    private ISetViewImageListener getSetViewImageListener(final View view) {
        ISetViewImageListener listener = new ISetViewImageListener() {

            @Override
            public void setUrlImage(String url) {
                EvImageLoader.getInstance().DisplayImage(url, new IImageLoaderEvent() {

                    @Override
                    public void onData(int iResId, Object exparam) {

                    }

                    @Override
                    public void onData(Bitmap map, Object exparam) {
                        ((Button) exparam).setBackgroundDrawable(new BitmapDrawable(map));
                    }
                }, DEFAULT_ICON_ID, view);
            }

            @Override
            public void setLocalFile(String path) {
                if (path != null) {
                    Bitmap map = BitmapFactory.decodeFile(path);
                    ((Button) view).setBackgroundDrawable(new BitmapDrawable(map));
                }
            }
        };
        return listener;
    }

    private void addSong() {
        // The song ID is read now, so the login callback below orders the song that was selected
        // at click time.
        final String selectSongID = getSongID(m_SongList, m_selectedSongIndex);

        // 未登录且未绑定包厢
        if (!EvAppState.getInstance().isLogin()
                && (!EvAppState.getInstance().getStbState().isBindRoom() || EvAppState.getInstance()
                        .getStbState().isDemoShowing())) {
            if (checkLogOut())
                EvLog.w(TAG, "没有登录，也没有绑定包厢");
            UserLoginPageParam param = new UserLoginPageParam(getTabIndex());
            param.onLoginResultListener = new OnLoginResultListener() {

                @Override
                public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
                    if (bSuccess) {
                        startPreSongOptOperation(
                                PreSongOptCtrlType.PreSongOptType_Add,
                                selectSongID,
                                m_onPreSongOptFinishListener);
                        StatisticLog.onEvent(m_context, selectSongID, StatisticLog.OPTTYPE_DIANGE,
                                EvAppState.getInstance().getCustomID());
                    }

                }
            };
            getOwnerController().requestCreate(UserLoginPage.class, param);
        } else {
            // The flag is computed even for the pre-order path, where it is not used.
            String pfFlag = getPFOnStbflag(m_SongList, m_selectedSongIndex);

            // 已绑定包厢
            if (EvAppState.getInstance().getStbState().isBindRoom()
                    && !EvAppState.getInstance().getStbState().isDemoShowing()) {
                startStbSongOptOperation(
                        StbSongOptCtrlType.StbSongOptType_Add,
                        selectSongID,
                        pfFlag,
                        m_onStbSongOptFinishListener);
            } else {
                startPreSongOptOperation(
                        PreSongOptCtrlType.PreSongOptType_Add,
                        selectSongID,
                        m_onPreSongOptFinishListener);
            }
            showHintView("点歌...");
            m_loading = true;
            setPageEnable(false);

            StatisticLog.onEvent(m_context, selectSongID, StatisticLog.OPTTYPE_DIANGE,
                    EvAppState.getInstance().getCustomID());
        }
    }

    /**
     * Moves the selected song to the top of the box's queue. It is reachable only with a bound
     * room, because getMenuView adds the button only then. Its result goes to the same listener as
     * ordering, so a success is also saved to history.
     */
    private void topSong() {
        final String selectedKey = getSongID(m_SongList, m_selectedSongIndex);

        StbSongOptOperationParam param = new StbSongOptOperationParam();
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = StbSongOptCtrlType.StbSongOptType_Top;
        param.ctrlValue = selectedKey;
        param.pingfenFlag = getPFOnStbflag(m_SongList, m_selectedSongIndex);

        StbSongOptOperationObserver observer = new StbSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = m_onStbSongOptFinishListener;

        StbSongOptOperation.getInstance().start(param, observer);

        showHintView("顶歌...");
        m_loading = true;
        setPageEnable(false);

        StatisticLog.onEvent(m_context, selectedKey, StatisticLog.OPTTYPE_DIANGE,
                EvAppState.getInstance().getCustomID());
    }

    private void collectSong() {
        // Collecting is refused on an offline box before any login check.
        if (EvAppState.getInstance().getStbState().isOfflineStb()) {
            EvToast.show(m_context, "当前场所不支持此功能");
            return;
        }
        final String selectSongID = getSongID(m_SongList, m_selectedSongIndex);
        // Without a login, the login page opens and the collect request runs only if login
        // succeeds; the page is not disabled on that path.
        if (!EvAppState.getInstance().isLogin()) {
            if (checkLogOut())
                EvLog.w(TAG, "没有登录");
            UserLoginPageParam param = new UserLoginPageParam(getTabIndex());
            param.onLoginResultListener = new OnLoginResultListener() {

                @Override
                public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
                    if (bSuccess) {
                        startCollectSongOptOperation(
                                CollectOptType.CollectOptType_Add,
                                selectSongID,
                                m_onCollectSongOptFinishListener);
                        StatisticLog.onEvent(m_context, selectSongID, StatisticLog.OPTTYPE_COLLECT,
                                EvAppState.getInstance().getCustomID());
                    }

                }
            };

            getOwnerController().requestCreate(UserLoginPage.class, param);
            return;
        }

        showHintView("收藏...");
        m_loading = true;
        setPageEnable(false);

        startCollectSongOptOperation(
                CollectOptType.CollectOptType_Add,
                selectSongID,
                m_onCollectSongOptFinishListener);

        StatisticLog.onEvent(m_context, selectSongID, StatisticLog.OPTTYPE_COLLECT,
                EvAppState.getInstance().getCustomID());
    }

    /*--------------------------[点歌操作]--------------------------*/
    private void startStbSongOptOperation(StbSongOptCtrlType type, String ctrlValue, String flag,
            EvOperationObserver.OnFinishListener listener) {
        StbSongOptOperationParam param = new StbSongOptOperationParam();
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = type;
        param.ctrlValue = ctrlValue;
        param.pingfenFlag = flag;

        StbSongOptOperationObserver observer = new StbSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;

        StbSongOptOperation.getInstance().start(param, observer);
    }

    /**
     * Applies a song operation to the user's pre-order list, keyed by the current custom ID.
     */
    private void startPreSongOptOperation(PreSongOptCtrlType type, String value,
            EvOperationObserver.OnFinishListener listener) {
        PreSongOptOperationParam param = new PreSongOptOperationParam();
        param.customId = EvAppState.getInstance().getCustomID();
        param.type = type;
        param.operValue = value;

        PreSongOptOperationObserver observer = new PreSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;

        PreSongOptOperation.getInstance().start(param, observer);
    }

    /**
     * Applies a collect operation for the current custom ID.
     */
    private void startCollectSongOptOperation(CollectOptType type, String songId,
            EvOperationObserver.OnFinishListener listener) {
        CollectSongOptOperationParam param = new CollectSongOptOperationParam();
        param.customId = EvAppState.getInstance().getCustomID();
        param.type = type;
        param.songId = songId;

        CollectSongOptOperationObserver observer = new CollectSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;

        CollectSongOptOperation.getInstance().start(param, observer);
    }

    /**
     * Stops each of the five operation types this page starts.
     */
    private void cancelAllOperation() {
        SongSearchOperation.getInstance().stop(this);
        CollectSongOptOperation.getInstance().stop(this);
        StbSongOptOperation.getInstance().stop(this);
        PreSongOptOperation.getInstance().stop(this);
        SingerOperation.getInstance().stop(this);
    }

    /**
     * 保存历史记录到本地
     * 
     * @param index
     */
    private void saveOrderedHistory(int index) {
        // History is kept only for a bound room that is not in demo mode.
        if (!EvAppState.getInstance().getStbState().isBindRoom()
                || EvAppState.getInstance().getStbState().isDemoShowing()) {
            return;
        }
        // Guards against -1 or a stale index when the list was cleared by a new search before the
        // result arrived.
        if (index < 0 || index >= m_SongList.size()) {
            EvLog.w(TAG, "index invalid:" + index);
            return;
        }
        DataItem.OrderedSongData data = new DataItem.OrderedSongData();
        data.m_songId = getSongID(m_SongList, index);
        data.m_songName = getSongName(m_SongList, index);
        data.m_singerId = getSingerID(m_SongList, index);
        data.m_singerName = getSingerName(m_SongList, index);

        data.m_companyId = EvAppState.getInstance().getStbState().getCompanyUUID();
        data.m_companyType = EvAppState.getInstance().getStbState().getCompanyType();
        data.m_songType = getSongType(index);
        // The record is stamped with the current time in milliseconds.
        data.m_modifyTime = System.currentTimeMillis();

        ResManager.getInstance().addOrderedSongData(data);

        // 上传(唱过)已点歌曲
        InteractionUtil.uploadUserTrackOnStbSong(getSongID(m_SongList, index),
                getPFOnStbflag(m_SongList, index), 3);
    }
}
