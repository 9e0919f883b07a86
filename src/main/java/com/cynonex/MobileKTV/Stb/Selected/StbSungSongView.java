/*
 * Shows the set-top box's sung-song list as a paged table that loads more rows when pulled at the
 * header or footer, and lets the user act on a row: sing it again, collect it, share or save its
 * recording, or download its MV. List data comes from StbSungSongOperation, and
 * m_onGetSungSongListener rebuilds m_sungList and the paging counters; the header and footer load
 * listeners then use those counters to work out the next request start. Rows are shown in reverse
 * list order, so every lookup from a row to its data goes through getDataWithIndex or
 * getKeyString. A timer started in doOnResume polls through doOnClickRefresh, and doOnPause stops
 * it and cancels the operations whose observers are owned by this view. m_loadingState and
 * m_pullType block cell selection and overlapping pulls while a list request is outstanding.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.CommonUI.view.ShareTypeSelectView.IOnSelectShareTypeListener;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase.OnLoadListener;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.OnLoginResultListener;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.OnLoginResultListener.LoginResult;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Share.ShareEditUtil.ShareRecordParam;
import com.cynonex.MobileKTV.Share.SungSharePage;
import com.cynonex.MobileKTV.Stb.MVInfoOperation;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil.LoadType;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.EvCustomTimer;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.Constant.StbMsgConst;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShare.ShareDataType;
import com.cynonex.common.EvShare.EvShareUtil.WeiboInfo;
import com.cynonex.common.EvShare.ShareSDK.ShareSDKUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.MVDownload.MVDownloadManager;
import com.cynonex.common.Load.MVDownload.MVDownloadUtil;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.Operation.SongOperation.StbSong.StbSongOperation.StbSongType;
import com.cynonex.common.Operation.SongOperation.StbSungSong.StbSungSongOperation;
import com.cynonex.common.Operation.SongOperation.StbSungSong.StbSungSongOperation.StbSungSongOperationParam;
import com.cynonex.common.Operation.SongOperation.StbSungSong.StbSungSongOperation.StbSungSongOperationResult;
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
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvHintViewFlagManager;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 已唱列表界面
 */
public class StbSungSongView extends BaseStbSongView
{
    /**
     * Tag for every EvLog call in this view; it is also sent as exMsg with the upload request in
     * notifyStbToUploadRecord.
     */
    private static String LOG_TAG = StbSungSongView.class.getSimpleName();

    /*****************************************************************
     * 类定义
     ****************************************************************/
    private WeakReference<Context> m_context = null;                                                 // 上下文
    /**
     * The owner page and its context are both held weakly and read through get(). The page
     * supplies the tab index and the controller used to open the login and share pages.
     */
    private WeakReference<AppPage> m_ownerPage = null;                                               // 父窗口

    /**
     * Single-section table with header and footer pull loading; its data source reads m_sungList
     * directly.
     */
    private DragUpdateTableView     m_sungTableView = null;                                          // 列表已唱表格
    /**
     * Rows of the current page in the order the result gave them. They are displayed reversed, so
     * display row 0 shows the last element.
     */
    private ArrayList<SongInfo>     m_sungList = null;                                               // 列表数据
    /**
     * Song IDs kept parallel to m_sungList, so the same index means the same song. Both lists are
     * filled together in the success callback and cleared together.
     */
    private List<String>            m_sungKeyList = null;                                            // cell key list

    /**
     * Set by doOnClickToTop, doOnClickToBottom and the pull listeners before a request. The result
     * callback reads it to pick the scroll direction or the loading indicator to finish, then
     * resets it to LOAD_NONE.
     */
    private StbUtil.LoadType        m_stbLoadType = LoadType.LOAD_NONE;
    /**
     * Number of rows kept from the last result. It can be lower than the result size, because
     * entries with a null songId are dropped.
     */
    private int                     m_sungCurNumInPage = 0;
    /**
     * Position of the first loaded row within the whole list, taken from the result's mStartPos. A
     * value of 0 means there are no earlier entries, and the footer load is then disabled.
     */
    private int                     m_sungStartIdxInList = 0;                                        // 起始位置
    private int                     m_sungTotalInList = 0;                                           // 列表总数
    /**
     * reloadView, doOnClickToTop and a header pull near the end of the list send -1; the other
     * actions send a position computed from the current page.
     */
    private int                     m_sungRequestStartPos = -1;                                      // 请求起始位置
    private int                     m_sungRequestNum = 0;                                            // 请求记录数

    /**
     * One-shot flag. A request shows the "loading" hint only if a caller set this to true
     * beforehand, and the flag is cleared as soon as the hint is shown.
     */
    private boolean                 m_showWaitDialogEnable = true;                                   // 是否弹出加载提示
    /**
     * True from the moment a list request is sent until its result arrives. While it is true, cell
     * taps are ignored and doOnClickRefresh sends nothing.
     */
    private boolean                 m_loadingState = false;                                          // 正在请求数据
    /**
     * Holds a pull type other than NONE while a header or footer pull is in flight. Both pull
     * listeners refuse a new pull until the result callback resets it.
     */
    private int                     m_pullType = StbUtil.PULL_TYPE_NONE;                                                  // 头部加载(1)还是底部加载(2)
    /**
     * Read by the song-operation callback. When true, a successful result whose type is not
     * order-song reloads the list; the flag is cleared on use.
     */
    private boolean                 m_isNeedToRefresh = false;                                       // 是否重新加载数据

    /**
     * Display row whose bottom menu is expanded, or -1 when no row is selected.
     */
    private int                     m_selectedIndex = -1;                                            // 当前选中的cell
    /**
     * Not cleared when a cell is deselected, so the song-operation callback can still find the row
     * the user acted on. It is reset only when a tap clears the selection or a list result
     * arrives.
     */
    private int                     m_lastSelectedIndex = -1;                                        // 上次选中的cell index(避免网络回调时当前选择cell已变化)

    /**
     * Sent with each list request. reloadView and the navigation and pull actions reset it to "0",
     * and each successful result replaces it with the result's timestamp.
     */
    private String                  m_sungTimeStamp = "0";                                           // 已唱列表时间戳
    /**
     * Set by the result callback and used once by scrollToPosition(), which then clears both
     * flags. If both flags are set, bottom takes priority.
     */
    private boolean                 m_bNeedToScrollToTop = false;
    private boolean                 m_bNeedToScrollToBottom = false;

    /**
     * When false, initSungCell ignores share codes and scores, so no record icon, score, save
     * button or share button appears.
     */
    private boolean                 m_bSungRecordEnable = true;                                      // 好声音记录开关
    /**
     * Copied from each successful list result's mDownloadEnable.
     */
    private boolean                 m_bRecordDownloadEnable = false;                                 // 好声音下载开关
    /**
     * Built by getSharePageParam for the row being shared and read later by
     * mOnSelectShareTypeListener, which fills in the chosen weibo type before opening
     * SungSharePage. getSharePageParam must therefore run first.
     */
    private SungSharePage.SungShareParam m_sungShareParam = null;

    /**
     * Started in doOnResume and stopped in doOnPause. Each getResultList call resets it, so its
     * period counts from the last request.
     */
    private EvCustomTimer           m_timer = null;
    /**
     * Keeps doOnResume from starting the timer a second time while it is already running.
     */
    private boolean                 m_isTimerStarted = false;

    /**
     * Checked by the timer callback; while it is true, polling skips the refresh.
     */
    private boolean                 m_loadingRecord = false;

    /**
     * Posts the delayed display of the save-record hint from showSaveRecordHintView.
     */
    private Handler                 mHandler = null;
    /**
     * Message box created by showNotice3G, kept in a field so doOnDestroy can hide it.
     */
    private AppMessageBox           mMessageBox = null;

    /*****************************************************************
     * TableView相关接口实现
     ****************************************************************/
    // dataSource
    private EvTableViewDataSource   m_sungTableViewDataSource = new EvTableViewDataSource()
    {
        // The table always has one section, with no header or footer views.
        @Override
        public int numberOfSection(EvTableView tableView)
        {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section)
        {
            // Row count equals the number of rows kept from the current page.
            return m_sungList.size();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row)
        {
            // The reuse identifier is this view's hashCode plus 1, the same value passed when a
            // cell is created, so only cells made by this view are recycled.
            StbSongCustomCell cell = (StbSongCustomCell)tableView.dequeueReusableCellWithIdentifier(StbSungSongView.this.hashCode() + 1);
            if (cell == null)
            {
                // Fixed layout settings are applied only when a new cell is created. Per-row
                // content is set by initSungCell on every call.
                cell = new StbSongCustomCell(m_context.get(), StbSungSongView.this.hashCode() + 1);
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setIconViewReserveSpace(true);
                cell.setIconViewAutoHide(false);
                cell.setHighlightable(false);
                cell.setLeftLayoutWidth(20);
            }

            // Only the last row gets bottom padding. Other rows reset it explicitly, because a
            // recycled cell may come from a row that was last.
            if (row == m_sungList.size() - 1)
            {
                cell.enableBottomPadding(true);
            }
            else
            {
                cell.enableBottomPadding(false);
            }

            initSungCell(cell, row);
            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section)
        {
            return null;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section)
        {
            return null;
        }
    };

    // 选中点击cell监听
    private OnSelectCellListener    m_sungTableViewSelectCellListener = new OnSelectCellListener()
    {
        // The select listener toggles the expanded bottom menu for the tapped row.
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row, EvTableViewCellStatus cellStatus)
        {
            // Taps are ignored while a list request is outstanding, because the result callback
            // replaces the rows and resets the selection.
            if (!m_loadingState) // 正在请求数据，不选择cell
            {
                boolean bTmp = true;

                // The first tap records the row in both indexes and expands the cell. Tapping the
                // recorded row again sets both to -1 and collapses it. Example: tap row 3 gives
                // index 3, and tapping row 3 again gives -1.
                if (m_selectedIndex < 0)    // 之前无选中项
                {
                    m_selectedIndex = row;
                    m_lastSelectedIndex = m_selectedIndex;
                }
                else                        // 之前有选中项
                {
                    if (m_selectedIndex == row)
                    {
                        bTmp = false;
                        m_selectedIndex = -1;
                        m_lastSelectedIndex = m_selectedIndex;
                    }
                }

                // One flag drives selection and all four expand views. Only the bottom expand view
                // has content (the menu from getStbSungMenuView); the other three are set to null
                // when the cell is created.
                cellStatus.bSelected = bTmp;
                cellStatus.bShowExpandViewLeft = bTmp;      // Left显示
                cellStatus.bShowExpandViewTop = bTmp;       // Top显示
                cellStatus.bShowExpandViewRight = bTmp;     // Right显示
                cellStatus.bShowExpandViewBottom = bTmp;    // bottom显示
            }
        }
    };

    // 取消选中点击cell监听
    private OnDeselectCellListener    m_sungTableViewDeSelectCellListener = new OnDeselectCellListener()
    {
        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row, EvTableViewCellStatus cellStatus)
        {
            // Only m_selectedIndex is cleared here. m_lastSelectedIndex keeps the row for the
            // callbacks of operations that the menu buttons start just before they deselect the
            // cell.
            m_selectedIndex = -1;

            boolean bTmp = false;
            cellStatus.bSelected = bTmp;
            cellStatus.bShowExpandViewLeft = bTmp;      // Left显示
            cellStatus.bShowExpandViewTop = bTmp;       // Top显示
            cellStatus.bShowExpandViewRight = bTmp;     // Right显示
            cellStatus.bShowExpandViewBottom = bTmp;    // bottom显示
        }
    };

    // update监听
    private OnLoadListener m_sungTableViewFooterUpdateListener = new OnLoadListener()
    {
        // The footer pull requests the page before the current one.
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView)
        {
            // While another pull is pending, the footer stays enabled and nothing is sent. At
            // start index 0 there is nothing earlier, so loading finishes and the footer is
            // disabled.
            if (m_pullType != StbUtil.PULL_TYPE_NONE) //表示还在加载数据
            {
                m_sungTableView.setFooterLoadEnabled(true);
            }
            else if (m_sungStartIdxInList == 0)
            {
                m_sungTableView.footerNotifyLoadFinish();
                m_sungTableView.setFooterLoadEnabled(false);
            }
            else
            {
                // The request start is one page before the current start, clamped at 0. Example
                // with a page size of 20: start index 30 gives 10, and start index 5 gives -15,
                // which is clamped to 0.
                m_sungRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
                m_sungRequestStartPos = m_sungStartIdxInList - m_sungRequestNum;
                if (m_sungRequestStartPos < 0)
                {
                    m_sungRequestStartPos = 0;
                }

                m_stbLoadType = LoadType.LOAD_SUNG;
                // The timestamp is reset to "0" so the request is not matched against the previous
                // list state.
                m_sungTimeStamp = "0";
                getResultList();
                // Logs a page-turning statistic for the current customer ID.
                StatisticLog.onSungPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_PAGE_TURNING, EvAppState.getInstance().getCustomerState().getCustomID());
                // Marks the pull as pending. The result callback reads this to choose the scroll
                // direction and the loading indicator to finish.
                m_pullType = StbUtil.PULL_TYPE_BOTTOM;
            }
        }
    };

    /**
     * The header pull requests the page after the current one. It is refused while another pull is
     * pending, and it finishes with the header disabled once the current page reaches the total.
     */
    private OnLoadListener m_sungTableViewHeaderUpdateListener = new OnLoadListener()
    {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView)
        {
            if (m_pullType != StbUtil.PULL_TYPE_NONE) //表示还在加载数据
            {
                m_sungTableView.setHeaderLoadEnabled(true);
            }
            else if ( (m_sungStartIdxInList + m_sungCurNumInPage) >= m_sungTotalInList)
            {
                m_sungTableView.headerNotifyLoadFinish();
                m_sungTableView.setHeaderLoadEnabled(false);
            }
            else
            {
                m_sungRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
                // The next start is the first position after the rows already shown. Example with
                // a page size of 20: start 20 with 20 rows gives 40. If total is 50, then 40 + 20
                // >= 50, so the start becomes -1, the same value reloadView sends.
                m_sungRequestStartPos = m_sungStartIdxInList + m_sungCurNumInPage;
                if (m_sungRequestStartPos + m_sungRequestNum >= m_sungTotalInList)
                {
                    m_sungRequestStartPos = -1;
                }
                m_sungTimeStamp = "0";

                m_stbLoadType = LoadType.LOAD_SUNG;
                getResultList();
                StatisticLog.onSungPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_PAGE_TURNING, EvAppState.getInstance().getCustomerState().getCustomID());
                m_pullType = StbUtil.PULL_TYPE_TOP;
            }
        }
    };

    // 点歌callback
    private EvOperationEventListener m_onStbSongOptFinishListener = new EvOperationEventListener() {

        @Override
        public void onEvent(EvOperationData operationData) {
            // Callback for song operations started from the menu, such as singing a row again.
            StbSongOptOperationResult appResult = (StbSongOptOperationResult) operationData.result;

            // On failure, the result's message is shown and the hint is hidden. A bind-code error
            // also clears the binding and notifies the owner.
            if (appResult.resultType != EvOperationResultType.Success) {
                showToast(appResult.mErrorMsg);
                hideHintView();
                if (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE) {
                    processBindCodeError();

                }
            }else {
                EvLog.i(LOG_TAG, "ctrltype="+appResult.ctrlType+","+m_isNeedToRefresh);
                // Uses m_lastSelectedIndex rather than m_selectedIndex, because the menu
                // deselected the cell when the operation started.
                saveUserTrack(m_lastSelectedIndex, appResult.ctrlType);
                // Only order-song results are written to the local ordered-song history.
                if(appResult.ctrlType == StbMsgConst.Type_OrderSong)
                {
                    //记录用户行为
                    saveOrderedHistory(m_lastSelectedIndex);
                }
                // 刷新界面
                if (m_isNeedToRefresh)
                {
                    // The flag is consumed here. An order-song result only hides the hint; any
                    // other type calls reloadView, which shows its own loading hint.
                    m_isNeedToRefresh = false;
                    if (appResult.ctrlType == StbMsgConst.Type_OrderSong)
                    {
                        // 重唱、添加歌曲不刷新界面
                        hideHintView();
                    }
                    else
                    {
                        reloadView();
                    }
                }
                else
                {
                    hideHintView();
                }
                // A successful result's message is also shown as a toast; showToast skips null.
                showToast(appResult.mErrorMsg);
            }
        }
    };

    // 收藏歌曲callback
    private EvOperationEventListener m_onCollectSongOptFinishListener = new EvOperationEventListener()
    {

        @Override
        public void onEvent(EvOperationData operationData)
        {
            // The collect result only hides the "collecting" hint and shows the result's message;
            // the list is not changed.
            CollectSongOptOperationResult appResult = (CollectSongOptOperationResult)operationData.result;

            hideHintView();

            showToast(appResult.mErrorMsg);
        }
    };

    // 已唱歌曲callback
    private EvOperationEventListener m_onGetSungSongListener = new EvOperationEventListener()
    {

        @Override
        public void onEvent(EvOperationData operationData)
        {
            // Callback for list requests from getSungList. It rebuilds the page on success and
            // resets the loading state on every outcome.
            StbSungSongOperationResult appResult = (StbSungSongOperationResult)operationData.result;
            if (appResult.resultType != EvOperationResultType.Success)
            {
                // A same-timestamp error only hides the hint, so the rows already shown stay
                // unchanged before the common reset below.
                if (StbUtil.ERR_ID_ERROR_SAME_TIMESTAMP == appResult.mErrorCode)
                {
                    hideHintView();
                }
                else if (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE) {
                    // A bind-code error clears the loading state, hides the hint, shows the
                    // message and hands off to processBindCodeError, then returns before the
                    // common reset.
                    m_loadingState = false;
                    hideHintView();
                    showToast(appResult.mErrorMsg);
                    processBindCodeError();
                    return;

                }
                else
                {
                    // 刷新数据
                    if (m_stbLoadType == LoadType.LOAD_TOP_PAGE || m_pullType == StbUtil.PULL_TYPE_TOP)
                    {
                        m_sungTableView.headerNotifyLoadFinish();
                        m_sungTableView.setHeaderLoadEnabled(true);
                    }
                    else if (m_stbLoadType == LoadType.LOAD_BOTTOM_PAGE || m_pullType == StbUtil.PULL_TYPE_BOTTOM)
                    {
                        m_sungTableView.footerNotifyLoadFinish();
                        m_sungTableView.setFooterLoadEnabled(true);
                    }
                    else
                    {
                        m_sungTableView.headerNotifyLoadFinish();
                        m_sungTableView.setHeaderLoadEnabled(true);
                    }

                    showToast(appResult.mErrorMsg);
                    hideHintView();
                    // Runs after hideHintView has reinstalled the empty view, and sets the
                    // network-error notice text.
                    setNoticeLabelText(m_context.get().getResources().getString(R.string.em_network_error));
                }

                // Common reset for the failure paths that reach here. It clears the pull and load
                // types, the loading state and both selection indexes, so new taps and pulls are
                // accepted again.
                m_pullType = StbUtil.PULL_TYPE_NONE;
                m_stbLoadType = LoadType.LOAD_NONE;
                m_loadingState = false;
                m_selectedIndex = -1;
                m_lastSelectedIndex = m_selectedIndex;
                checkFloatViewState();
            }
            else
            {
                int i, j;

                // 重新加载列表
                ArrayList<SongInfo> tmpList = appResult.mSongInfoList;
                m_bRecordDownloadEnable = appResult.mDownloadEnable;

                j = 0;
                int nSize = tmpList.size();
                String strTmp = null;
                boolean isExistRecord = false;
                boolean isNeedToCheckRecord = true;
                // The save-record hint is considered only when it is not already showing and its
                // show flag is still set.
                if (mSaveRecordHintView != null && mSaveRecordHintView.isShow()
                        || !EvHintViewFlagManager.getInstance().getSungSaveRecordShowHintViewFlag())
                {
                    isNeedToCheckRecord = false;
                }
                // It is also considered only when the list was empty before this result, which
                // means the first fill after a clear.
                if (m_sungList.size() > 0)
                {
                    isNeedToCheckRecord = false;
                }
                // The new page replaces the previous rows entirely. Entries with a null songId are
                // skipped, so m_sungList and m_sungKeyList stay parallel and j counts only the
                // rows kept.
                m_sungList.clear();
                m_sungKeyList.clear();
                for ( i = 0; i < nSize; i++)
                {
                    strTmp = tmpList.get(i).songId;
                    if (strTmp != null)
                    {
                        m_sungList.add(tmpList.get(i));
                        m_sungKeyList.add(strTmp);
                        j++;
                    }
                    // A recording is detected from any entry with a non-empty shareCode, including
                    // an entry skipped for having a null songId.
                    if (isNeedToCheckRecord && !isExistRecord && !EvStringUtil.isEmpty(tmpList.get(i).shareCode))
                    {
                        isExistRecord = true;
                    }
                }

                m_sungCurNumInPage = j;

                m_sungStartIdxInList = appResult.mStartPos;
                m_sungTotalInList = appResult.mTotalNum;
                m_sungTimeStamp = appResult.mTimeStamp;

                // Publishes the total count as a string through StbSyncUtil.
                StbSyncUtil.setSungNum(String.valueOf(m_sungTotalInList));

                // The footer is enabled only when earlier entries exist, which means the start
                // index is above 0.
                m_sungTableView.footerNotifyLoadFinish();
                if (m_sungStartIdxInList == 0)
                {
                    m_sungTableView.setFooterLoadEnabled(false);
                }
                else
                {
                    m_sungTableView.setFooterLoadEnabled(true);
                }

                m_sungTableView.headerNotifyLoadFinish();
                // The header is enabled only when later entries exist. Example: start 20 with 20
                // rows and total 50 gives 40 < 50, so it is enabled; start 30 with 20 rows and
                // total 50 disables it.
                if ((m_sungStartIdxInList + m_sungCurNumInPage < m_sungTotalInList && m_sungTotalInList != 0))
                {
                    m_sungTableView.setHeaderLoadEnabled(true);
                }
                else
                {
                    m_sungTableView.setHeaderLoadEnabled(false);
                }

                // Button navigation sets the scroll flags before the reload, and pulls set them
                // after it. scrollToPosition() gives the bottom flag priority.
                if (m_stbLoadType == LoadType.LOAD_TOP_PAGE)
                {
                    m_bNeedToScrollToTop = true;
                }
                else if (m_stbLoadType == LoadType.LOAD_BOTTOM_PAGE)
                {
                    m_bNeedToScrollToBottom = true;
                }

                hideHintView();
                // The table is reloaded before scrolling, so scrollToPosition(int) checks the
                // target against the new row count.
                reloadTableViewData();
                // A footer pull brings earlier entries and scrolls to row 0. A header pull brings
                // later entries and scrolls to the last row.
                if (m_pullType == StbUtil.PULL_TYPE_BOTTOM)
                {
                    m_bNeedToScrollToTop = true;
                }
                else if (m_pullType == StbUtil.PULL_TYPE_TOP)
                {
                    m_bNeedToScrollToBottom = true;
                }
                scrollToPosition();
                m_loadingState = false;
                m_pullType = StbUtil.PULL_TYPE_NONE;
                m_stbLoadType = LoadType.LOAD_NONE;
                m_selectedIndex = -1;
                m_lastSelectedIndex = m_selectedIndex;
                checkFloatViewState();
                // The hint is shown only when the check was enabled, a shareCode was found and at
                // least one row was kept.
                if (isExistRecord && m_sungList.size() > 0) {
                    showSaveRecordHintView(true);
                }
            }
        }
    };

    /*****************************************************************
     * 按键点击相关接口实现
     ****************************************************************/
    // 收藏歌曲
    private OnClickListener m_onCollectSongListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The song ID is read from the selected row before any login detour and captured as
            // final, so the login callback collects the same song.
            final String songId = getKeyString(m_selectedIndex);
            if (songId == null)
            {
                return;
            }

            // On an offline STB, collecting only shows a notice and collapses the row.
            if (EvAppState.getInstance().getStbState().isOfflineStb()) {
                EvToast.show(m_context.get(), "当前场所不支持此功能");
                m_sungTableView.deselectCell(0, m_selectedIndex);
                return;
            }

            // When the user is not logged in, the login page opens and collectSong runs only after
            // a successful login. This path shows no hint and does not deselect the row.
            if (!EvAppState.getInstance().getCustomerState().isLogin())
            {
                showToast(m_context.get().getResources().getString(R.string.hint_login_first));

                UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(m_ownerPage.get().getTabIndex());
                param.onLoginResultListener = new OnLoginResultListener()
                {

                    @Override
                    public void onLoginResult(LoginResult loginResult)
                    {
                        if (loginResult != null && loginResult.isLoginSuccess)
                        {
                            // 登录成功 递交收藏任务
                            collectSong(songId);
                        }
                    }
                };
                m_ownerPage.get().getOwnerController().requestCreate(UserLoginPage.class, param);
            }
            else
            {
                // 已登录，递交收藏任务
                collectSong(songId);
                // The hint is shown after the request starts; m_onCollectSongOptFinishListener
                // hides it.
                showHintView("收藏...");
                m_sungTableView.deselectCell(0, m_selectedIndex);
            }
        }
    };

    // 保存MV
    private OnClickListener m_onSaveMVListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // An empty or missing MV id (including no selected row) is only logged.
            final String strMvId = getMVId(m_selectedIndex);
            if (EvStringUtil.isEmpty(strMvId))
            {
                EvLog.i(LOG_TAG, "mvid is empty");
            }
            else
            {
                int networkType = NetState.getInstance().getNetworkType();
                // On Wi-Fi the MV info is fetched directly. With no connection only a toast
                // appears. On any other network type, showNotice3G asks the user first.
                if (networkType != NetState.NETWORK_WIFI)
                {
                    if (networkType == NetState.NETWORK_NOT_CONNECT)
                    {
                        EvToast.show(m_context.get(), "请先连接网络");
                    }
                    else
                    {
                        showNotice3G(strMvId);
                    }
                }
                else
                {
                    showHintView("正在获取MV信息");
                    getMvDetailInfo(strMvId);
                }

                // The row is collapsed for every non-empty MV id, without waiting for the fetch.
                m_sungTableView.deselectCell(0, m_selectedIndex);
            }
        }
    };

    // 重唱
    private OnClickListener m_onReSingListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            final String songId = getKeyString(m_selectedIndex);
            if (songId == null)
            {
                return;
            }

            // Singing again sends an StbSongOptType_Add operation with the row's pingfen flag and
            // SongInfo. Its callback records the user track and history using m_lastSelectedIndex.
            startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add, songId,
                                     getPingfenFlagOnSTB(m_selectedIndex), null, getDataWithIndex(m_selectedIndex),  m_onStbSongOptFinishListener);
            showHintView("请稍后");

            // Logs the same song-order action both per song and as a page click.
            StatisticLog.onSungOptEvent(m_context.get(), songId, StatisticLog.OPTTYPE_DIANGE, EvAppState.getInstance().getCustomerState().getCustomID());
            StatisticLog.onSungPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_DIANGE, EvAppState.getInstance().getCustomerState().getCustomID());

            m_sungTableView.deselectCell(0, m_selectedIndex);
        }
    };

    // 好声音记录保存到云端
    private OnClickListener mOnSaveRecordListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Expects an Integer tag that holds the display row. A missing or non-Integer tag, or
            // a row outside the list, is only logged.
            if (v != null && v.getTag() != null && v.getTag() instanceof Integer)
            {
                Integer index = (Integer)v.getTag();
                SongInfo info = getDataWithIndex(index);
                if (info == null)
                {
                    EvLog.i(LOG_TAG, "map is null, return here");
                    return;
                }

                // songId and shareCode are captured as final so the login callback can upload the
                // same recording after a successful login.
                final String songId = info.songId;
                final String shareCode = info.shareCode;

                if (!EvAppState.getInstance().getCustomerState().isLogin())
                {
                    UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(m_ownerPage.get().getTabIndex());
                    param.onLoginResultListener = new OnLoginResultListener()
                    {

                        @Override
                        public void onLoginResult(LoginResult loginResult)
                        {
                            if (loginResult != null && loginResult.isLoginSuccess)
                            {
                                shareSungRecordToKmeCloud(songId, shareCode);
                            }
                        }
                    };

                    m_ownerPage.get().getOwnerController().requestCreate(UserLoginPage.class, param);
                }
                else
                {
                    shareSungRecordToKmeCloud(songId, shareCode);
                }
            }
            else
            {
                EvLog.i(LOG_TAG, "return here");
            }
        }
    };

    private OnClickListener m_onShareRecordListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The tag is the display row set in getStbSungMenuView; a negative row is only logged.
            int row = (Integer)(v.getTag());
            if (row < 0)
            {
                EvLog.w(LOG_TAG, "row illegal!!! row=" + row);
            }
            else
            {
                // 微博分享
                checkUserLogin(row);
            }
        }
    };

    // 定时器计时处理
    private IOnEventListener m_onTimerListener = new IOnEventListener()
    {

        // Each timer tick refreshes the list unless m_loadingRecord is set; doOnClickRefresh
        // itself skips the request while one is outstanding.
        @Override
        public void onEvent(Object arg)
        {
            if (!m_loadingRecord)
            {
                doOnClickRefresh();
            }
        }
    };

    private IOnSelectShareTypeListener mOnSelectShareTypeListener = new IOnSelectShareTypeListener()
    {
        @Override
        public void onSelected(EvWeiboType type)
        {
            EvLog.i(LOG_TAG, "type=" + type.name());
            // For Sina, sharing through the client is disabled before the login check.
            if (type == EvShare.EvWeiboType.WEIBO_TYPE_SINA)
            {
                ShareSDKUtil.setSinaWeiboShareByClientEnable(false);
            }
            // If the chosen platform is not logged in, the login runs first and the share page
            // opens only on success, using the type from the login callback. Otherwise the page
            // opens at once with m_sungShareParam.
            if (!EvShare.isLogin(type, true))
            {
                EvShare.Login(type, new WeiboLoginListener()
                {
                    @Override
                    public void onLogin(WeiboInfo weiboInfo, EvWeiboType type, boolean isSuccess)
                    {
                        if (isSuccess)
                        {
                            m_sungShareParam.weiboType = type;
                            m_ownerPage.get().getOwnerController().requestCreate(SungSharePage.class, m_sungShareParam);
                        }
                        else
                        {
                            EvLog.w(LOG_TAG, "weibo login fail!");
                        }
                    }
                });
            }
            else
            {
                m_sungShareParam.weiboType = type;
                m_ownerPage.get().getOwnerController().requestCreate(SungSharePage.class, m_sungShareParam);
            }
        }
    };

    /**
     * Notified with a null argument after the bind status has been cleared; set by
     * setOnBindCodeErrorListener.
     */
    private IOnEventListener mOnBindCodeErrorListener = null;

    /*****************************************************************
     * 构造函数、初始化
     ****************************************************************/
    /** 构造函数 */
    public StbSungSongView(AppPage ownerPage, LinearLayout layout)
    {
        // With a null owner page, the constructor logs and returns, leaving every field at its
        // declared default.
        if (ownerPage == null)
        {
            EvLog.w(LOG_TAG, "param error!!!");
            return;
        }

        m_ownerPage = new WeakReference<AppPage>(ownerPage);
        m_context = new WeakReference<Context>(ownerPage.getContext());
        m_sungList = new ArrayList<SongInfo>();
        m_sungKeyList = new ArrayList<String>();
        mHandler = new Handler();

        // The views must exist before setViewListeners attaches the data source and listeners to
        // m_sungTableView.
        initPageViews(layout);
        setViewListeners();

        // The timer is only created here; doOnResume starts it.
        m_timer = new EvCustomTimer();
    }

    @Override
    protected Context getContext()
    {
        // Reads the context from the owner page each time, not from m_context.
        return m_ownerPage.get().getContext();
    }

    /**
     * Builds a vertical root layout holding the table, and adds it to pLayout only when one is
     * given.
     */
    private void initPageViews(LinearLayout pLayout)
    {
        // 根布局
        mViewLayout = new LinearLayout(m_context.get());
        mViewLayout.setOrientation(LinearLayout.VERTICAL);
        if (pLayout != null)
        {
            pLayout.addView(mViewLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // 已唱列表
        m_sungTableView = new DragUpdateTableView(m_context.get(), EvTableViewType.Plain);
        mViewLayout.addView(m_sungTableView);
    }

    private void setViewListeners()
    {
        // 已唱列表
        m_sungTableView.setDataSource(m_sungTableViewDataSource);
        m_sungTableView.setOnSelectCellListener(m_sungTableViewSelectCellListener);
        m_sungTableView.setOnDeselectCellListener(m_sungTableViewDeSelectCellListener);
        m_sungTableView.setFooterOnLoadListener(m_sungTableViewFooterUpdateListener);
        m_sungTableView.setHeaderOnLoadListener(m_sungTableViewHeaderUpdateListener);
    }

    /** 显示当前tab，必要时重新加载 */
    @Override
    public void setCurTab(boolean _IsSelected, boolean reloadEnableIfChanged)
    {
        // Always shows the table; the list is reloaded only when reloadEnableIfChanged is true.
        m_sungTableView.setVisibility(View.VISIBLE);

        if (reloadEnableIfChanged)
        {
            reloadView();
        }
    }

    @Override
    public void doOnResume(boolean resetEnable)
    {
        super.doOnResume(resetEnable);
        // A reset empties the rows, redraws the empty table and restores the first-request
        // parameters (start -1, timestamp "0", full page), so the next request starts from
        // scratch.
        if (resetEnable)
        {
            clearList();
            reloadTableViewData();
            m_sungTimeStamp = "0";
            m_sungRequestStartPos = -1;
            m_sungRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
        }
        else
        {
            reloadTableViewData();
        }
        // Lets the next request show the loading hint.
        m_showWaitDialogEnable = true;

        // The timer is started only if it is not already running; doOnPause clears the flag.
        if (!m_isTimerStarted)
        {
            m_isTimerStarted = true;
            m_timer.start(m_onTimerListener);
        }
    }

    @Override
    public void doOnPause()
    {
        // Pausing hides the hint, cancels every pending operation owned by this view and stops
        // polling, before the base class pause runs.
        hideHintView();
        cancelAllOperation();
        m_timer.stop();
        m_isTimerStarted = false;

        super.doOnPause();
    }

    @Override
    public void doOnDestroy()
    {
        // Cancels the operations and hides both floating views that may still be on screen.
        cancelAllOperation();

        if (mSaveRecordHintView != null)
        {
            mSaveRecordHintView.hide();
        }
        if (mMessageBox != null)
        {
            mMessageBox.hide();
        }
    }

    /**
     * 重载页面显示数据
     */
    @Override
    public void reloadView()
    {
        // Clears the selection and asks for the default page with a fresh timestamp, showing the
        // loading hint.
        m_selectedIndex = -1;
        m_showWaitDialogEnable = true;
        m_sungRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
        m_sungRequestStartPos = -1;
        m_sungTimeStamp = "0";
        getResultList();
    }

    @Override
    protected void scrollToPosition(int position)
    {
        // Positions outside the current rows are ignored; the target row is scrolled to the
        // table's top offset.
        if (position >= 0 && position < m_sungList.size())
        {
            m_sungTableView.scrollItemToPosition(0, position, m_sungTableView.getTop());
        }
    }

    @Override
    protected void scrollToPosition()
    {
        // Scrolls to the last row or to row 0 according to the flags, then clears them, so each
        // result scrolls at most once.
        if (m_bNeedToScrollToBottom)
        {
            scrollToPosition(m_sungList.size() - 1);
        }
        else if (m_bNeedToScrollToTop)
        {
            scrollToPosition(0);
        }
        resetScrollFlag();
    }

    @Override
    protected void resetScrollFlag()
    {
        m_bNeedToScrollToBottom = false;
        m_bNeedToScrollToTop = false;
    }

    @Override
    public void getResultList()
    {
        //调用网络
        getSungList();

        // Restarts the polling period from this request.
        m_timer.reset();

        // 显示加载中提示
        if (m_showWaitDialogEnable)
        {
            m_showWaitDialogEnable = false;
            showHintView("加载中...");
        }

        // Set after the request is issued; the result callback clears it on every outcome.
        m_loadingState = true;
    }

    /**
     * 清空列表
     */
    @Override
    public void clearList()
    {
        clearSungList();
    }

    @Override
    protected void checkFloatViewState() {

    }

    @Override
    public void doOnClickToTop()
    {
        // The top-page button requests start -1, the same value reloadView sends, and the result
        // scrolls to row 0.
        m_stbLoadType = LoadType.LOAD_TOP_PAGE;
        m_sungRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
        m_sungRequestStartPos = -1;
        m_sungTimeStamp = "0";
        getResultList();
    }

    @Override
    public void doOnClickRefresh()
    {
        // Skipped while a request is outstanding. Otherwise it reuses the current start, count and
        // timestamp, so a poll sends back the last result's timestamp.
        if (!m_loadingState)
        {
            m_showWaitDialogEnable = true;
            getResultList();
        }
    }

    @Override
    public void doOnClickToBottom()
    {
        // The bottom-page button requests position 0 and the result scrolls to the last row.
        m_stbLoadType = LoadType.LOAD_BOTTOM_PAGE;
        m_sungRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
        m_sungRequestStartPos = 0;
        m_sungTimeStamp = "0";
        getResultList();
    }

    /*****************************************************************
     * tools methods definition
     ****************************************************************/
    /** 显示提示信息 */
    private void showHintView(String text)
    {
        // 去除已唱列表
        m_sungTableView.setEmptyView(null);
        // 置列表不允许操作
        m_sungTableView.setAllowUserInteraction(false);

        // The empty view was removed and interaction blocked above, so the table cannot be tapped
        // while the owner's listener shows the text. hideHintView reverses both steps.
        if (m_onShowHintViewListener != null)
        {
            m_onShowHintViewListener.onShow(true, text);
        }
    }

    /** 隐藏提示信息 */
    private void hideHintView()
    {
        if (m_onShowHintViewListener != null)
        {
            m_onShowHintViewListener.onShow(false, null);
        }
        m_sungTableView.setAllowUserInteraction(true);
        // The no-song notice becomes the empty view again, shown when the table has no rows.
        m_sungTableView.setEmptyView(getNoticeView(m_context.get().getResources().getString(R.string.em_result_none_song)));
    }

    private void showToast(String text)
    {
        // A null message shows no toast.
        if (text != null)
        {
            EvToast.show(m_context.get(), text, Toast.LENGTH_SHORT);
        }
    }

    // 获取已唱cell的hidden view界面
    private View getStbSungMenuView(boolean hasRecord, boolean isCollectEnable, int row, boolean hasMV)
    {

        // Builds the bottom menu of a row. The sing-again button is always present; the share,
        // collect and save-MV buttons depend on the flags.
        LinearLayout linearLayout = new LinearLayout(m_context.get());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        linearLayout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        linearLayout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
        //垂直居中显示
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        //重唱
        ImageButton btn = StbUtil.getImageButton(m_context.get(), R.drawable.cell_hidden_menu_dianbo, m_onReSingListener);
        StbUtil._addButton(m_context.get(), linearLayout, btn, true);
        //分享
        if (hasRecord)
        {
            btn = StbUtil.getImageButton(m_context.get(), R.drawable.cell_hidden_menu_share, m_onShareRecordListener);
            // Only the share button carries the row as a tag. The other buttons act on
            // m_selectedIndex.
            btn.setTag(row);
            StbUtil._addButton(m_context.get(),linearLayout, btn, false);
        }
        //收藏
        if (isCollectEnable) {
            btn = StbUtil.getImageButton(m_context.get(), R.drawable.cell_hidden_menu_collect, m_onCollectSongListener);
            StbUtil._addButton(m_context.get(),linearLayout, btn, false);
        }
        //保存MV
        if (hasMV) {
            btn = StbUtil.getImageButton(m_context.get(), R.drawable.cell_hidden_menu_save_mv, m_onSaveMVListener);
            StbUtil._addButton(m_context.get(),linearLayout, btn, false);
        }

        return linearLayout;
    }

    /**
     * Returns the "mine" icon only when the user is logged in and the song's user ID matches the
     * customer ID; otherwise 0.
     */
    private int getMineFlagResId(final String songUsrId) {
        int resId = 0;

        // 未登录不显示自己点的标志
        if (EvAppState.getInstance().getCustomerState().isLogin())
        {
            if (EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), songUsrId, false))
            {
                resId = R.drawable.stb_flag_mine_icon;
            }
        }

        return resId;
    }

    /**
     * Maps record and MV presence to an icon. Both give the combined icon, one gives its own icon,
     * and neither gives 0.
     */
    private int getRecordTypeFlagIconResId(boolean isRecord, boolean isHasMV)
    {
        if (isRecord && isHasMV)
        {
            return R.drawable.icon_record_mv;
        }
        else if (isRecord)
        {
            return R.drawable.stb_flag_record_icon;
        }
        else if (isHasMV)
        {
            return R.drawable.icon_mv;
        }
        return 0;
    }

    // 初始化已唱cell
    private void initSungCell(StbSongCustomCell cell, int row)
    {
        // Fills a recycled or new cell from the SongInfo shown at this display row.
        SongInfo songInfo = getDataWithIndex(row);
        String shareCode = null;
        String pf = null;
        boolean isRecord = false;
        boolean isHasMV = false;

        // Share code and score are read only while recording is enabled; otherwise both stay null
        // and the row shows neither.
        if (m_bSungRecordEnable)
        {
            shareCode = songInfo.shareCode;
            pf = songInfo.sungScore;
        }

        if (pf != null && pf.length() > 0)
        {
            // The score unit "分" is appended to a non-empty score, so "85" becomes "85分".
            pf += "分";
        }

        if (shareCode != null && shareCode.length() > 0)
        {
            isRecord = true;
        }
        if (!EvStringUtil.isEmpty(songInfo.mvId))
        {
            isHasMV = true;
        }

        // 是否显示自己点的标志
        int leftUpResId = getMineFlagResId(songInfo.songUsrId);
        // A resource id of 0 is passed when the song is not the user's own.
        cell.showLeftView(leftUpResId, 0, null);

        // The label is reset first because the cell may be recycled from another row; the record
        // and MV icons are then added again.
        cell.resetMainLabel();
        String text = songInfo.songName;
        if (isRecord)
        {
            cell.addMainLabelRightImage(R.drawable.stb_flag_record_icon);
        }
        if (isHasMV)
        {
            cell.addMainLabelRightImage(R.drawable.icon_mv);
        }
        cell.setMainLabelText(text);

        text = songInfo.singerName;
        // The subtitle is the singer alone, or singer, "|" and score. Example: singer "A" with
        // score "85" gives "A|85分".
        if (!EvStringUtil.isEmpty(pf))
        {
            text +=  "|";
            text += pf;
        }

        cell.showCenterSubView(text, null);

        //分享
        int drawableId = R.drawable.stb_save_record;
        // The save-record button is shown with the row and mOnSaveRecordListener only for rows
        // with a recording; otherwise it is hidden with no listener.
        if (isRecord)
        {
            cell.showRightView(true, drawableId, row, mOnSaveRecordListener);
        }
        else
        {
            cell.showRightView(false, drawableId, 0, null);
        }

        // 判断是否可收藏
        boolean isCollectEnable = true;
        // A row whose kp equals "12" gets no collect button.
        if (!EvStringUtil.isEmpty(songInfo.kp) && songInfo.kp.equals("12"))
        {
            isCollectEnable = false;
        }
        cell.setExpandViewBottom(getStbSungMenuView(isRecord, isCollectEnable, row, isHasMV));
    }

    /** 获取已唱列表 */
    private void startStbSungSongOperation(StbSongType songType, String timeStamp,
                                           int startPos, int num, EvOperationEventListener onFinishListener)
    {
        // Params
        StbSungSongOperationParam param = new StbSungSongOperationParam();
        // Every list request carries the room bind code from the STB state.
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.timeStamp = timeStamp;
        param.startPos = startPos;
        param.requestNum = num;
        // observer
        EvOperationObserver operationObserver = new EvOperationObserver();
        // The owner is this view, so cancelAllOperation can stop the request.
        operationObserver.setOwner(this);
        operationObserver.onFinishListener = onFinishListener;

        // Start
        StbSungSongOperation.getInstance().start(param, operationObserver);
    }

    /** 收藏歌曲 */
    private void collectSong(String songId)
    {
        // Params
        CollectSongOptOperationParam param = new CollectSongOptOperationParam();
        // Adds the song to the logged-in customer's collection, then logs the action both per song
        // and as a page click.
        param.customId = EvAppState.getInstance().getCustomerState().getCustomID();
        param.songId = songId;
        param.type = CollectOptType.CollectOptType_Add;
        // observer
        CollectSongOptOperationObserver operationObserver = new CollectSongOptOperationObserver();
        operationObserver.setOwner(this);
        operationObserver.onFinishListener = m_onCollectSongOptFinishListener;

        // Start
        CollectSongOptOperation.getInstance().start(param, operationObserver);

        StatisticLog.onSungOptEvent(m_context.get(), songId, StatisticLog.OPTTYPE_COLLECT, EvAppState.getInstance().getCustomerState().getCustomID());
        StatisticLog.onSungPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_COLLECT, EvAppState.getInstance().getCustomerState().getCustomID());
    }

    private void showNotice3G(final String mvId)
    {
        // The box has one button, and tapping it starts the MV info fetch with the loading hint.
        mMessageBox = new AppMessageBox(m_context.get());
        mMessageBox.setContentText("");
        mMessageBox.addButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHintView("正在获取MV信息");
                getMvDetailInfo(mvId);
            }
        });

        mMessageBox.show();
    }

    /**
     * Fetches MV info, stores a local record and starts the download. Each failure step ends with
     * a toast.
     */
    private void getMvDetailInfo(final String mvId)
    {
        // 参数
        MVInfoOperation.MVInfoOperationParam param = new MVInfoOperation.MVInfoOperationParam();
        param.mvId = mvId;

        //观察者设置
        EvOperationObserver observer = new EvOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = new EvOperationEventListener()
        {
            @Override
            public void onEvent(EvOperationData operationData)
            {
                MVInfoOperation.MVInfoOperationResult result = (MVInfoOperation.MVInfoOperationResult)operationData.result;

                hideHintView();
                if (result.resultType != EvOperationResultType.Success)
                {
                    EvToast.show(m_context.get(), result.errorMsg);
                }
                else
                {
                    // Company code and name come from the current STB state and are also used to
                    // build the local path.
                    result.data.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
                    result.data.companyName = EvAppState.getInstance().getStbState().getCompanyName();
                    String strLocalPath = MVDownloadUtil.getMVLocalPath(result.data.remotePath, result.data.companyCode, result.data.remoteId);

                    // A null local path stops the download with a toast.
                    if (strLocalPath == null)
                    {
                        EvToast.show(m_context.get(), "MV地址不正确");
                    }
                    else
                    {
                        result.data.localPath = strLocalPath;
                        result.data.time = System.currentTimeMillis();

                        // A negative insert id means the record was not stored, so no download
                        // starts.
                        long localId = ResManager.getInstance().insertMVInfo(result.data);
                        if (localId < 0)
                        {
                            EvToast.show(m_context.get(), "出了点小问题，请重试");
                        }
                        else
                        {
                            EvToast.show(m_context.get(), "开始下载MV，可前往“我的MV”中查看");
                            EvLog.i(LOG_TAG, "start mv load");
                            // The download is keyed by the local database id, narrowed to int.
                            MVDownloadManager.getInstance().download((int)localId, null);
                        }
                    }
                }
            }
        };

        //开始网络请求
        MVInfoOperation.getInstance().start(param, observer);
    }

    // 好声音记录分享到云端
    private void shareSungRecordToKmeCloud(final String songId, final String shareCode)
    {
        // The STB is notified first, on standalone boxes only; then the record is sent as request
        // "D518" with customer, OS type, app type, share code and song id.
        notifyStbToUploadRecord(shareCode);

        RequestParam request = new RequestParam();
        request.mMsgID = "D518";
        request.exMsg = null;
        request.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
        request.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
        request.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));
        request.mRequestMap.put("sharecode", shareCode);
        request.mRequestMap.put("songid", songId);

        // The request goes through DataProxy without a listener set here, so this view handles no
        // reply.
        DataProxy.getInstance().requestData(request);

        StatisticLog.onSungOptEvent(m_context.get(), songId, StatisticLog.OPTTYPE_SAVE_RECORD, EvAppState.getInstance().getCustomerState().getCustomID());
        StatisticLog.onSungPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_SAVE_RECORD, EvAppState.getInstance().getCustomerState().getCustomID());
    }

    private void notifyStbToUploadRecord(String shareCode)
    {
        // Only a standalone STB receives the upload request, which carries the customer ID, share
        // code and room bind code.
        if (EvAppState.getInstance().getStbState().isStandalone())
        {
            RequestParam request = new RequestParam();
            request.mMsgID = "E428";
            request.exMsg = LOG_TAG;
            request.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
            request.mRequestMap.put("sharecode", shareCode);
            request.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState().getRoomBindCode());
            DataProxy.getInstance().requestData(request);
        }
    }

    /**
     * Builds the share parameters for the row, logs the share action, then shows the share-type
     * picker, first going through login if needed.
     */
    private void checkUserLogin(int index)
    {
        // The only failure is a row outside the current list, which is logged and ends the share.
        if (!getSharePageParam(index))
        {
            EvLog.w(LOG_TAG, "error!!!");
        }
        else
        {
            StatisticLog.onSungOptEvent(m_context.get(), m_sungShareParam.shareRecordParam.songId, StatisticLog.OPTTYPE_SHARE, EvAppState.getInstance().getCustomerState().getCustomID());
            StatisticLog.onSungPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_SHARE, EvAppState.getInstance().getCustomerState().getCustomID());
            if (!EvAppState.getInstance().getCustomerState().isLogin())
            {
                EvToast.show(m_context.get(), "您还未登录，请先登录！");
                final UserLoginPage.UserLoginPageParam uParam = new UserLoginPage.UserLoginPageParam(m_ownerPage.get().getTabIndex());
                uParam.onLoginResultListener = new OnLoginResultListener()
                {

                    @Override
                    public void onLoginResult(LoginResult loginResult)
                    {
                        if (loginResult != null && loginResult.isLoginSuccess)
                        {
                            // 登录成功后，弹出分享界面
                            ShareTypeSelectView.getInstance().show(ShareDataType.SRC_TYPE_SUNG, false, mOnSelectShareTypeListener);
                        }
                    }
                };
                m_ownerPage.get().getOwnerController().requestCreate(UserLoginPage.class, uParam);
            }
            else
            {
                ShareTypeSelectView.getInstance().show(ShareDataType.SRC_TYPE_SUNG, false, mOnSelectShareTypeListener);
            }
        }
    }

    /**
     * Returns false without touching m_sungShareParam when the row is outside the list. Otherwise
     * it replaces m_sungShareParam with the row's song, type, score, share code and company code.
     */
    private boolean getSharePageParam(int index)
    {
        ShareRecordParam shareRecordParam = new ShareRecordParam();
        SongInfo info = getDataWithIndex(index);
        if (info == null)
        {
            EvLog.w(LOG_TAG, "index error!!!");
            return false;
        }
        else
        {
            shareRecordParam.songId = info.songId;
            shareRecordParam.songName = info.songName;
            shareRecordParam.songType = info.kp;
            shareRecordParam.score = info.sungScore;
            shareRecordParam.shareCode = getShareCode(index);
            shareRecordParam.compareCode = EvAppState.getInstance().getStbState().getCompanyCode();
            shareRecordParam.isShareSungRecord = true;
            shareRecordParam.recordType = info.recordType;
        }

        m_sungShareParam = new SungSharePage.SungShareParam(m_ownerPage.get().getTabIndex());
        m_sungShareParam.shareRecordParam = shareRecordParam;

        return true;
    }

    // 点歌
    private void startStbSongOptOperation(StbSongOptCtrlType optType, String ctrlValue,
                                          String pingfenFlag, String songusrId, SongInfo songInfo, EvOperationEventListener onFinishListener)
    {
        // Params
        StbSongOptOperationParam param = new StbSongOptOperationParam();
        // Each song operation carries the room bind code. songusrId is null for the sing-again
        // button.
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = optType;
        param.ctrlValue = ctrlValue;
        param.pingfenFlag = pingfenFlag;
        param.songusrId = songusrId;
        param.songInfo = songInfo;

        // observer
        StbSongOptOperationObserver operationObserver = new StbSongOptOperationObserver();
        // The owner is this view, so cancelAllOperation can stop it.
        operationObserver.setOwner(this);
        operationObserver.onFinishListener = onFinishListener;

        // Start
        StbSongOptOperation.getInstance().start(param, operationObserver);
    }

    /**
     * Maps a display row to the list element in reverse. Example: with 5 rows, row 0 gives element
     * 4 and row 4 gives element 0; an out-of-range row gives null.
     */
    private SongInfo getDataWithIndex(int index)
    {
        SongInfo info = null;
        int readIndex = index;
        if (readIndex >= 0 && readIndex < m_sungList.size())
        {
            info = m_sungList.get(m_sungList.size() - readIndex - 1);
        }

        return info;
    }

    private String getMVId(int index)
    {
        String value = null;

        SongInfo info = getDataWithIndex(index);
        if (info != null)
        {
            value = info.mvId;
        }

        return value;
    }

    /**
     * Uses the same reverse mapping on the key list, so it returns the songId of the row or null.
     */
    private String getKeyString(int index)
    {
        String strRet = null;
        int readIndex = index;
        if (readIndex >= 0 && readIndex < m_sungList.size())
        {
            strRet = m_sungKeyList.get(m_sungList.size() - readIndex - 1);
        }
        return strRet;
    }

    /**
     * Returns null for an out-of-range row, otherwise the row's share code, which may itself be
     * null.
     */
    private String getShareCode(int index)
    {
        SongInfo info = getDataWithIndex(index);
        if (info == null)
        {
            return null;
        }

        return info.shareCode;
    }

    /**
     * Returns the row's kp. A negative row, a row outside the list, or an empty kp gives "0".
     */
    public String getPingfenFlagOnSTB(int row)
    {
        String kpCode = "0";

        if (row < 0)
        {
            EvLog.w(LOG_TAG, "invalid index!!!");
            return kpCode;
        }
        SongInfo info = getDataWithIndex(row);
        if (info == null)
        {
            return kpCode;
        }

        kpCode = info.kp;
        EvLog.i(LOG_TAG, "row=" + row + ",kp=" + kpCode);

        if (kpCode == null || kpCode.length() <= 0)
        {
            kpCode = "0";
        }

        return kpCode;
    }

    /**
     * Precondition: the index must be inside the list, because the SongInfo is dereferenced
     * without a null check; saveOrderedHistory checks the range first.
     */
    private int getSongType(int index)
    {
        String kpCode = getDataWithIndex(index).kp;
        int songType = 0;

        // kp "13" gives 2, kp "14" gives 3, a pingfen flag of "8" gives 1, and anything else gives
        // 0.
        if ("13".equals(kpCode))
        {
            songType = 2;
        }
        else if ("14".equals(kpCode))
        {
            songType = 3;
        }
        else if (!getPingfenFlagOnSTB(index).equals("8"))
        {
            songType = 0;
        }
        else
        {
            songType = 1;
        }

        return songType;
    }

    private void reloadTableViewData()
    {
        m_sungTableView.reloadData();
    }

    private void getSungList()
    {
        // Sends the current timestamp, start and count; the result arrives in
        // m_onGetSungSongListener.
        startStbSungSongOperation(StbSongType.StbSongType_Sung, m_sungTimeStamp, m_sungRequestStartPos,
                                  m_sungRequestNum, m_onGetSungSongListener);

        // 显示加载中提示
        if (m_showWaitDialogEnable)
        {
            m_showWaitDialogEnable = false;
            showHintView("加载中...");
        }

        m_loadingState = true;
    }

    /**
     * Empties the rows and resets the page start and count; the total, timestamp and request
     * parameters are left for callers to set.
     */
    private void clearSungList()
    {
        m_sungCurNumInPage = 0;
        m_sungStartIdxInList = 0;
        m_sungList.clear();
        m_sungKeyList.clear();
    }

    private void saveOrderedHistory(final int index)
    {
        // Nothing is saved when no room is bound or a demo is showing.
        if (!EvAppState.getInstance().getStbState().isBindRoom() ||
            EvAppState.getInstance().getStbState().isDemoShowing())
        {
            EvLog.w(LOG_TAG, "no binded!!!");
            return;
        }
        else if (index < 0 || index >= m_sungList.size())
        {
            EvLog.w(LOG_TAG, "index invalid:" + index);
            return;
        }

        AppData.OrderedSongData data = new AppData.OrderedSongData();
        SongInfo info = getDataWithIndex(index);
        data.m_songId = info.songId;
        data.m_songName = info.songName;
        data.m_singerName = info.singerName;
        // Company id and type come from the current STB state, and the time is the wall clock at
        // save.
        data.m_companyId = EvAppState.getInstance().getStbState().getCompanyUUID();
        data.m_companyType = EvAppState.getInstance().getStbState().getCompanyType();
        data.m_songType = getSongType(index);
        data.m_modifyTime = System.currentTimeMillis();

        EvLog.i(LOG_TAG, "save index = " + index + ", time=" + data.m_modifyTime);
        ResManager.getInstance().addOrderedSongData(data);
    }

    /**
     * 保存用户点歌行为
     */
    private void saveUserTrack(final int index, final int ctrlType)
    {
        // Out-of-range rows are rejected before the SongInfo is read.
        if (index < 0 || index >= m_sungList.size())
        {
            EvLog.w(LOG_TAG, "index invalid:" + index);
            return;
        }

        SongInfo info = getDataWithIndex(index);
        String songId = info.songId;

        String pfType = getPingfenFlagOnSTB(index);
        int optType = 0;
        // Only order, top and delete control types map to a track type; any other type returns
        // without uploading.
        if (ctrlType == StbMsgConst.Type_OrderSong)
        {
            optType = UserTrackManager.USER_TRACK_TYPE_ADD_SONG;
        }
        else if (ctrlType == StbMsgConst.Type_TopSong)
        {
            optType = UserTrackManager.USER_TRACK_TYPE_TOP_SONG;
        }
        else if (ctrlType == StbMsgConst.Type_DelSong)
        {
            optType = UserTrackManager.USER_TRACK_TYPE_DEL_SONG;
        }
        else
        {
            return;
        }
        UserTrackManager.uploadUserTrackOnStbSong(songId, pfType, optType);
    }

    private void cancelAllOperation()
    {
        // Stops every listed operation singleton's work owned by this view, so no callback reaches
        // it after pause or destroy.
        StbSungSongOperation.getInstance().stop(this);
        StbSongOptOperation.getInstance().stop(this);
        CollectSongOptOperation.getInstance().stop(this);
        InteractionOperation.getInstance().stop(this);
        MVInfoOperation.getInstance().stop(this);
    }

    public void setOnBindCodeErrorListener (final IOnEventListener OnBindCodeErrorListener)
    {
        mOnBindCodeErrorListener = OnBindCodeErrorListener;
    }

    private void processBindCodeError ()
    {
        // The stored bind status is cleared before the owner's listener is told.
        KTVTool.clearBindStatus();
        if (mOnBindCodeErrorListener != null)
        {
            mOnBindCodeErrorListener.onEvent(null);
        }
    }

    /**
     * '保存录音'提示框
     */
    private boolean initSaveRecordHintView()
    {
        // View ids are this object's hashCode, plus 1 and plus 2, so the RelativeLayout rules
        // below can refer to the image and arrow.
        int startId = hashCode();

        // Half-transparent black overlay (alpha 128) over the whole screen.
        int viewBgColor = Color.argb(128, 0, 0, 0);
        int imgResId = R.drawable.stb_save_record_icon_n;
        // Height and padding scale with density. At density 2, the image is 120 px high with 16 px
        // of padding on each side.
        int imgHeight = (int) (60 * EvUIKit.getScreenDensity());
        // The image sits just below the page title bar, 2 px lower.
        int imgTopMargin = KTVTool.getPageTitleHeight(m_context.get()) + 2;
        int imgHPadding = (int) (8 * EvUIKit.getScreenDensity());
        int imgWidth = getSaveImgWidth(m_context.get(), imgResId);
        // The box width is the scaled image width plus padding on both sides.
        imgWidth += imgHPadding * 2;

        RelativeLayout viewLayout = new RelativeLayout(m_context.get());
        viewLayout.setBackgroundColor(viewBgColor);
        int screenWidth = KTVTool.getScreenWidth();

        ImageView imageView = new ImageView(m_context.get());
        imageView.setImageResource(imgResId);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setId(startId);
        imageView.setPadding(imgHPadding, 0, imgHPadding, 0);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = imgTopMargin;
        // The box is aligned to the right edge, and the left margin places it the same way from
        // the screen width.
        layoutParams.leftMargin = screenWidth - imgWidth;
        viewLayout.addView(imageView, layoutParams);

        ImageView imageViewArrow = new ImageView(m_context.get());
        imageViewArrow.setImageResource(R.drawable.notice_arrow_rightup);
        startId++;
        imageViewArrow.setId(startId);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.BELOW, imageView.getId());
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The arrow sits below the box at the right edge, inset by one eighth of the box width.
        layoutParams1.rightMargin = imgWidth / 8;
        viewLayout.addView(imageViewArrow, layoutParams1);

        ImageView imageViewText = new ImageView(m_context.get());
        imageViewText.setImageResource(R.drawable.notice_save_record);
        startId++;
        imageViewText.setId(startId);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text image sits below the box, to the left of the arrow.
        layoutParams2.addRule(RelativeLayout.BELOW, imageView.getId());
        layoutParams2.addRule(RelativeLayout.LEFT_OF, imageViewArrow.getId());
        viewLayout.addView(imageViewText, layoutParams2);

        viewLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping anywhere clears the show flag, so the hint is not shown again, then
                // hides it.
                if (mSaveRecordHintView != null)
                {
                    EvHintViewFlagManager.getInstance().setSungSaveRecordShowHintViewFlag(false);
                    mSaveRecordHintView.hide();
                }
            }
        });

        // Full-screen floating view with no dimming or animation that hides on an outside touch.
        mSaveRecordHintView = new EvFloatingView(m_context.get());
        mSaveRecordHintView.setWidth(LayoutParams.MATCH_PARENT);
        mSaveRecordHintView.setHeight(LayoutParams.MATCH_PARENT);
        mSaveRecordHintView.setDimBackground(false);
        mSaveRecordHintView.setHideWhenTouchOutside(true);
        mSaveRecordHintView.setAniShow(null);
        mSaveRecordHintView.setAniHide(null);
        mSaveRecordHintView.setContentView(viewLayout);

        return true;
    }

    /**
     * Scales the resource width by the screen dpi over the next density bucket. Example: width 96
     * at dpi 400 uses 480, giving 96 * 400 / 480 = 80.
     */
    private int getSaveImgWidth(Context context, int resId)
    {

        int width = KTVTool.getResourceImageWidth(context, resId);
        int dpi = EvUIKit.getScreenDensityDpi();
        int dpiTmp;
        // dpi below 240 uses 240, and dpi above 480 uses 480. A dpi of exactly 240, 320 or 480
        // returns the width unchanged.
        if (dpi < 240)
        {
            dpiTmp = 240;
        }
        else if (dpi > 240 && dpi < 320)
        {
            dpiTmp = 320;
        }
        else if (dpi > 320 && dpi < 480)
        {
            dpiTmp = 480;
        }
        else if (dpi > 480)
        {
            dpiTmp = 480;
        }
        else
        {
            return width;
        }

        // The multiplication runs before the integer division, so only the final quotient is
        // truncated.
        return width*dpi/dpiTmp;
    }

    private Runnable mShowNoticeHintViewRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The hint is shown only if the view is still resumed when the delayed post runs.
            if (mIsResume) {
                mSaveRecordHintView.show();
            }
        }
    };

    private EvFloatingView mSaveRecordHintView = null;
    /**
     * show=true displays the hint after 200 ms if it is not already showing and its flag is set,
     * creating it on first use; a cleared flag hides any existing hint. show=false clears the flag
     * and hides it.
     */
    private void showSaveRecordHintView(boolean show)
    {
        if (show)
        {
            if (!(mSaveRecordHintView != null && mSaveRecordHintView.isShow()))
            {
                if (EvHintViewFlagManager.getInstance().getSungSaveRecordShowHintViewFlag())
                {
                    // The short-circuit creates the floating view only when none exists yet.
                    if (mSaveRecordHintView != null || initSaveRecordHintView())
                    {
                        mHandler.postDelayed(mShowNoticeHintViewRunnable, 200);
                    }
                }
                else
                {
                    if (mSaveRecordHintView != null)
                    {
                        mSaveRecordHintView.hide();
                    }
                }
            }
        }
        else
        {
            EvHintViewFlagManager.getInstance().setSungSaveRecordShowHintViewFlag(false);
            if (mSaveRecordHintView != null)
            {
                mSaveRecordHintView.hide();
            }
        }
    }

}
