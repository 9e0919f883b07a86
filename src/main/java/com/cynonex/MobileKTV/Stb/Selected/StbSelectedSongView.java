/*
 * Shows the queue of songs not yet sung as a paged table that loads more rows when the header or
 * footer is pulled, and gives each row its own actions: top, delete, collect, retry, cut to the
 * next song. A load starts in getResultList, which sets m_loadingState and calls getStbList.
 * m_onGetStbSongListener then replaces m_stbList and m_stbKeyList with the returned page, updates
 * the paging counters, enables or disables header and footer loading, and reloads the table. Row
 * actions start StbSongOptOperation, CollectSongOptOperation or InteractionOperation, and when
 * m_isNeedToRefresh is set their finish listeners load the page again. A timer started in
 * doOnResume calls doOnClickRefresh. doOnPause stops that timer and cancels every operation owned
 * by this view.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableViewPage;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.EvCustomTimer;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Constant.StbMsgConst;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.Operation.SongOperation.StbSungSong.StbSungSongOperation;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds its owner page and context only through weak references, so every m_context.get() and
 * m_ownerPage.get() call here depends on the page still being alive when it runs.
 */
public class StbSelectedSongView extends BaseStbSongView
{
    private static String LOG_TAG = StbSelectedSongView.class.getSimpleName();
    
    private WeakReference<Context> m_context = null;
    private WeakReference<AppPage> m_ownerPage = null;
    
    private LinearLayout m_ctrlLayout = null;
    /**
     * Section data is always passed as null, and cell data is always m_stbList, in each
     * reloadXxxPageData call below.
     */
    private DragUpdateTableViewPage<List, ArrayList<SongInfo>> m_selectedTableViewPage = null;
    
    // local data buffer
    private List<String> m_stbKeyList = null;
    /**
     * Kept parallel with m_stbKeyList: the same index holds a SongInfo and its songId. Both are
     * rebuilt together in the list listener and cleared together in clearStbList, so getKeyString
     * can check its bound against m_stbList and read from m_stbKeyList.
     */
    private ArrayList<SongInfo> m_stbList = null;
    /**
     * Text form of the sung-song total. It is read from StbSyncUtil on resume and set by
     * mGetSungNumListener. The sung entry cell shows "0" while it is empty.
     */
    private String m_sungNum = null;
    
    /**
     * Set to LOAD_TOP_PAGE or LOAD_BOTTOM_PAGE by doOnClickToTop and doOnClickToBottom, and to
     * LOAD_SELECTED by the pull listeners. The list listener reads it to choose a scroll flag, or
     * which loading indicator to finish on error, then resets it to LOAD_NONE.
     */
    private StbUtil.LoadType m_stbLoadType = StbUtil.LoadType.LOAD_NONE;

    /**
     * FILTER_MINE adds dataType "1" to list requests, hides the sung entry row, numbers rows from
     * each song's songIndex and changes the empty-list text.
     */
    private StbUtil.FilterType mFilterType = StbUtil.FilterType.FILTER_ALL;
    
    /**
     * True when the last page received started at index 0. isWithSungEntry also requires
     * FILTER_ALL before a sung entry row is added.
     */
    private boolean mWithSungEntry = true;
    /**
     * Makes getStbList ask for the sung count at most once on its own; other paths call
     * requestSungNum directly.
     */
    private boolean mFirstTimeToRequestSungNum = true;
    
    /**
     * Paging example: with 45 songs in total and a page holding items 20 to 39, these hold count
     * 20, start 20 and total 45. A footer pull then requests from 40, and a header pull requests
     * from 0.
     */
    private int m_stbCurNumInPage = 0;// current number in current page
    private int m_stbStartIdxInList = 0;// current start index
    private int m_stbTotalInList = 0;// total number currently
    private int m_stbRequestStartPos = 0;// request start index
    private int m_stbRequestNum = 0;// request length
    
    /**
     * When true, the next getResultList shows the "正在加载" hint and clears the flag. Pull listeners
     * never set it, so pull loads show the hint only if the flag was left true by an earlier path.
     */
    private boolean m_showWaitDialogEnable = true;
    
    /**
     * True from getResultList until the list listener runs. While it is true, doOnClickRefresh
     * does nothing and row selection is ignored.
     */
    private boolean m_loadingState = false;// loading state
    /**
     * Non-NONE while a pull request is in flight. Another pull that comes in meanwhile re-enables
     * its own loader and returns without a request.
     */
    private int m_pullType = StbUtil.PULL_TYPE_NONE;// 0==normal    1==pull header   2==pull footer
    /**
     * Set by the row action listeners before they start an operation. The finish listeners read
     * it, clear it, and only then decide whether to load the list again.
     */
    private boolean m_isNeedToRefresh = false;// flag for if need refreshing
    /**
     * Table row of the open hidden menu, so it counts the sung entry row when that row is shown.
     * -1 means nothing is selected.
     */
    private int m_selectedIndex = -1;// position for selected point(just position index)
    /**
     * saveUserTrack reads this as an index into m_stbList. The row button listeners store their
     * tag here, while the select listener stores the table row.
     */
    private int m_lastSelectedIndex = -1;//position for last-time selected point(just position index)
    
    /**
     * Sent with each list request. Explicit loads reset it to "0", and a successful response
     * stores the server value. Timer refreshes go through doOnClickRefresh, which keeps the stored
     * value, so an unchanged list can come back as ERR_ID_ERROR_SAME_TIMESTAMP.
     */
    private String m_stbTimeStamp = "0";
    
    /**
     * Set by the list listener from the load or pull type; scrollToPosition() reads them and then
     * resets both.
     */
    private boolean m_bNeedToScrollToTop = false;// after request top, scroll to top
    private boolean m_bNeedToScrollToBottom = false;// after request bottom, scroll to bottom
    
    /**
     * Set when a response reports a total of 0. It switches the data rows to the single
     * placeholder cell and makes getKeyString return null.
     */
    private boolean m_bNoUnSungSong = false;// whether no unsung song
    /**
     * Set once a page reaching the end of the list arrives, and cleared only by a filter change.
     * getNumberOfRow counts the placeholder row only when this flag and m_bNoUnSungSong are both
     * true.
     */
    private boolean m_bShowNoSongCellEnable = false;// whether show "no song" cell when there's no song
    
    /**
     * Its listener is mOnTimerListener. It is started once per resume, guarded by
     * m_isTimerStarted, and stopped on pause.
     */
    private EvCustomTimer m_timer = null;// data refresh timer
    private boolean m_isTimerStarted = false;// whether timer is started
    
    private DragUpdateTableViewPage.TableViewPageDataSource<List, ArrayList<SongInfo>> m_selectedTableViewDataSource = new DragUpdateTableViewPage.TableViewPageDataSource<List, ArrayList<SongInfo>>()
    {
        @Override
        public int numberOfSection(EvTableView tableView, List sectionData)
        {
            return getNumberOfSection();
        }

        @Override
        public int numberOfRow(EvTableView tableView, List sectionData,
                int section, ArrayList<SongInfo> cellData)
        {
            return getNumberOfRow(cellData, section);
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView,
                List sectionData, int section, ArrayList<SongInfo> cellData,
                int row)
        {
            EvTableViewCell cell = null;
            // Reuse ids come from this view's hashCode: +2 for the sung entry, +1 for the
            // placeholder, +0 for song cells. Each dequeued cell is therefore of the class that
            // the casts below expect.
            int reuseId = StbSelectedSongView.this.hashCode();
            boolean isSungEntry = false;
            
            // The sung entry check comes first. With an empty list and the entry shown, row 0 is
            // the entry and row 1 is the placeholder.
            if (isWithSungEntry() && row == 0)
            {
                isSungEntry = true;
                reuseId += 2;
            }
            else if (m_bNoUnSungSong)
            {
                reuseId += 1;
            }

            cell = tableView.dequeueReusableCellWithIdentifier(reuseId);
            if (cell == null)
            {
                if (isSungEntry)
                {
                    cell = new StbSungEntryCustomCell(m_context.get(), reuseId);
                    ((StbSungEntryCustomCell)cell).setOnClickCellListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Opens SungSongPage in the owner page's controller, keeping the
                            // owner's tab index.
                            EvPageControllerBase ownerController = m_ownerPage.get().getOwnerController();
                            ownerController.requestCreate(SungSongPage.class, new AppPage.AppPageParam(m_ownerPage.get().getTabIndex()));
                        }
                    });
                }
                else if (m_bNoUnSungSong)
                {
                    cell = new EvTableViewCell(m_context.get(), reuseId);
                    // Minimum height is 60 times the screen density; for example, density 2.0
                    // gives 120 px.
                    cell.setMinimumHeight((int) (60 * EvUIKit.getScreenDensity()));
                }
                else
                {
                    cell = new StbSongCustomCell(m_context.get(), reuseId);
                }
                
                // Set only when a cell is first built; dequeued cells keep these settings.
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setIconViewReserveSpace(true);
                cell.setIconViewAutoHide(false);
                
                //取消高亮
                cell.setHighlightable(false);
            }
            // set cell data

            if (isSungEntry)
            {
                initSungEntryCell((StbSungEntryCustomCell)cell);
            }
            else if (m_bNoUnSungSong)
            {
                initUnSungCellWithoutSong(cell);
            }
            else
            {
                // the sung entry takes the first row
                int dataIndex = row;
                // The sung entry takes row 0, so data rows shift down by one. For example, row 3
                // reads m_stbList index 2.
                if (isWithSungEntry())
                {
                    dataIndex -= 1;
                }
                // A row past the buffered data is logged, and a null cell is returned for it.
                if (dataIndex >= cellData.size())
                {
                    if (checkLogOut())
                    {
                        EvLog.w(LOG_TAG, "row=" + dataIndex + ",total="
                                + cellData.size());
                    }
                    cell = null;
                }
                else
                {
                    // set bottom spacing
                    if (row == getNumberOfRow(cellData, section) - 1)
                    {
                        ((StbSongCustomCell)cell).enableBottomPadding(true);
                    }
                    else
                    {
                        ((StbSongCustomCell)cell).enableBottomPadding(false);
                    }
                    
                    // dataIndex was checked against cellData just above, so getDataWithIndex
                    // returns a non-null SongInfo here.
                    initUnSungCellWithSong((StbSongCustomCell)cell, getDataWithIndex(cellData, dataIndex), dataIndex); 
                    
                }
            }
        	
            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView,
                List sectionData, int section)
        {
            return null;
        }

        @Override
        public View footerViewForSection(EvTableView tableView,
                List sectionData, int section)
        {
            return null;
        }
    };
    
    private EvTableView.OnSelectCellListener m_selectedTableViewSelectCellListener = new EvTableView.OnSelectCellListener()
    {
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus)
        {
            // Selection toggles. Tapping row 2 with nothing selected stores 2 and shows the expand
            // views. Tapping row 2 again stores -1 and hides them. Tapping another row while one
            // is selected keeps the stored index and still marks that cell selected.
            boolean bTmp = true;
            //loading状态下，正在点歌，禁止选中歌曲；已唱入口不可选中
            if (m_loadingState == false && !(isWithSungEntry() && row == 0))
            {
                if (m_selectedIndex >= 0)
                {
                    if (m_selectedIndex == row)
                    {
                        bTmp = false;
                        m_selectedIndex = -1;
                        m_lastSelectedIndex = m_selectedIndex;
                    }
                }
                else
                {
                    m_selectedIndex = row;
                    m_lastSelectedIndex = m_selectedIndex;
                }
                cellStatus.bSelected = bTmp;
                cellStatus.bShowExpandViewLeft = bTmp;
                cellStatus.bShowExpandViewTop = bTmp;
                cellStatus.bShowExpandViewRight = bTmp;
                cellStatus.bShowExpandViewBottom = bTmp;
            }
        }
    };
    
    private EvTableView.OnDeselectCellListener m_selectedTableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener()
    {
        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus)
        {
            // Clears only m_selectedIndex. m_lastSelectedIndex stays set for saveUserTrack when
            // the song operation finishes.
            boolean bTmp = false;
            m_selectedIndex = -1;
            cellStatus.bSelected = bTmp;
            cellStatus.bShowExpandViewLeft = bTmp;
            cellStatus.bShowExpandViewTop = bTmp;
            cellStatus.bShowExpandViewRight = bTmp;
            cellStatus.bShowExpandViewBottom = bTmp;
        }
        
    };

    private EvAutoUpdateTableViewBase.OnLoadListener m_selectedTableViewFooterUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener()
    {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView)
        {
            // a pull is already in progress
            if (m_pullType != StbUtil.PULL_TYPE_NONE)
            {
                m_selectedTableViewPage.setFooterLoadEnabled(true);
                return;
            }

            // all songs already loaded
            if (m_stbCurNumInPage + m_stbStartIdxInList >= m_stbTotalInList)
            {
                m_selectedTableViewPage.footerNotifyLoadFinish();

                // mark that there are no more songs after this page
                m_selectedTableViewPage.setFooterLoadEnabled(false);
                return;
            }
            else
            {
                // loading next 20
                m_stbRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
                // The next page starts right after the current one. LOAD_SELECTED sets no scroll
                // flag by load type, so the pull type decides the scroll once the response
                // arrives.
                m_stbRequestStartPos = m_stbStartIdxInList + m_stbCurNumInPage;
                m_stbTimeStamp = "0";
                m_stbLoadType = StbUtil.LoadType.LOAD_SELECTED;
                
                // m_pullType is set only after this call. The list listener reads it to choose
                // reloadNextPageData and to scroll to the top of the new page.
                getResultList();
                
                // send user track
                StatisticLog.onSelectedPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_PAGE_TURNING, EvAppState.getInstance().getCustomerState().getCustomID());
                
                // mark footer pull
                m_pullType = StbUtil.PULL_TYPE_BOTTOM;
            }
        }
    };
    
    
    
    private EvAutoUpdateTableViewBase.OnLoadListener m_selectedTableViewHeaderUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener()
    {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView)
        {
            // a pull is already in progress
            if (m_pullType != StbUtil.PULL_TYPE_NONE)
            {
                m_selectedTableViewPage.setHeaderLoadEnabled(true);
                return;
            }

            // loading previous 20
            m_stbRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
            // The previous page starts 20 before the current start. For example, start 30 requests
            // from 10. Start 15 gives -5, which is clamped to 0.
            m_stbRequestStartPos = m_stbStartIdxInList - m_stbRequestNum;
            if (m_stbRequestStartPos < 0)
            {
                // only when m_stbStartIdxInList is less than 20, this can happen
                // here we set m_stbRequestStart back to 0
                m_stbRequestStartPos = 0;
            }
            
            // A "0" timestamp asks for fresh data, so the server does not answer with
            // ERR_ID_ERROR_SAME_TIMESTAMP.
            m_stbTimeStamp = "0";
            
            m_stbLoadType = StbUtil.LoadType.LOAD_SELECTED;
            
            // async get list again
            getResultList();
            
            // send user track
            StatisticLog.onSelectedPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_PAGE_TURNING, EvAppState.getInstance().getCustomerState().getCustomID());
            
            // set pull type
            m_pullType = StbUtil.PULL_TYPE_TOP;
        }
    };
    
    /**
     * skip song result
     */
    private EvOperation.EvOperationEventListener m_onStbCtrlFinishListener = new EvOperation.EvOperationEventListener()
    {
        @Override
        public void onEvent(EvOperation.EvOperationData operationData)
        {
            // Result of the skip-song request started by the cut-song dialog. errMsg is shown
            // first unless the error is a bind-code error.
            InteractionOperation.InteractionOperationResult appResult = (InteractionOperation.InteractionOperationResult)operationData.result;
            
            if (appResult.errCode != StbUtil.ERR_ID_ERROR_BIND_CODE)
            {
                EvToast.show(m_context.get(), appResult.errMsg);
            }
            
            // On failure: clear the refresh flag, unblock the table, show errMsg, and drop the
            // binding on a bind-code error. On success with the flag set: fetch the sung count and
            // reload from position 0.
            if (appResult.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success)
            {
                m_isNeedToRefresh = false;
                hideHintView();
                
                EvToast.show(m_context.get(), appResult.errMsg, Toast.LENGTH_SHORT);
                if (appResult.errCode == StbUtil.ERR_ID_ERROR_BIND_CODE)
                {
                    processBindCodeError();
                }
            }
            else if (m_isNeedToRefresh)
            {
                m_isNeedToRefresh = false;
                requestSungNum();
                reloadView();
            }
            else
            {
                hideHintView();
            }
        }
    };

    /**
     * song operation (top, delete, add) result
     */
    private EvOperation.EvOperationEventListener m_onStbSongOptFinishListener = new EvOperation.EvOperationEventListener()
    {
        @Override
        public void onEvent(EvOperation.EvOperationData operationData)
        {
            // Result of top, delete, add or retry. On failure it shows the error, unblocks the
            // table, and drops the binding on a bind-code error, then still runs the refresh logic
            // below.
            StbSongOptOperation.StbSongOptOperationResult appResult = (StbSongOptOperation.StbSongOptOperationResult)operationData.result;
            
            if (appResult.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success)
            {
                showToast(appResult.mErrorMsg);
                hideHintView();
                if (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE)
                {
                    processBindCodeError();
                }
            }
            
            EvLog.i(LOG_TAG, "ctrltype=" + appResult.ctrlType + "," + m_isNeedToRefresh);
            // send user track no matter error or not
            saveUserTrack(m_lastSelectedIndex, appResult.ctrlType); 
           
            // whether need to refresh
            if (m_isNeedToRefresh)
            {
                m_isNeedToRefresh = false;
                
                // Order and top results go through doOnClickRefresh, which sends no request while
                // another list load is in flight.
                if (appResult.ctrlType == StbMsgConst.Type_OrderSong)
                {
                    doOnClickRefresh();
                }
                else if(appResult.ctrlType == StbMsgConst.Type_TopSong)
                {
                	doOnClickRefresh();
                }
                else if(appResult.ctrlType == StbMsgConst.Type_DelSong)
                {
                	// ArrayList.remove(Object) finds the deleted song by equals, so the row
                	// disappears from the table before the server list arrives.
                	StbSongOptOperation.StbSongOptOperationParam param = (StbSongOptOperation.StbSongOptOperationParam)operationData.param;
                    if(m_stbList != null)
                    {
                    	m_stbList.remove(param.songInfo);
                    	reloadTableViewData();
                    }
                    
                    doOnClickRefresh();
                }
                else
            {
                // Other control types reload from position 0 through reloadView.
                reloadView();
            }
            }
            else
            {
                hideHintView();
            }
            
            // mErrorMsg is shown for every result type; showToast skips a null message.
            showToast(appResult.mErrorMsg);
        }
    };
    
    /*
     * 歌曲收藏结果回调
     */
    private EvOperation.EvOperationEventListener m_onCollectSongOptFinishListener = new EvOperation.EvOperationEventListener()
    {
        @Override
        public void onEvent(EvOperation.EvOperationData operationData)
        {
            CollectSongOptOperation.CollectSongOptOperationResult appResult = (CollectSongOptOperation.CollectSongOptOperationResult) operationData.result;

            // Collect results only unblock the table and show the message; the list is not
            // reloaded.
            hideHintView();
            showToast(appResult.mErrorMsg);
        }
    };
    
    /**
     * get unsung song list
     */
    private EvOperation.EvOperationEventListener m_onGetStbSongListener = new EvOperation.EvOperationEventListener()
    {
        
        @Override
        public void onEvent(EvOperation.EvOperationData operationData)
        {
            EvLog.i(LOG_TAG, "m_onGetStbSongListener onFinish");
            
            // whether only the user's own songs were requested
            boolean isMine = false;
            // startStbSongOperation sets dataType "1" only under FILTER_MINE, so a "1" here marks
            // a response to a my-songs request.
            if (operationData.param != null && operationData.param instanceof StbSongOperation.StbSongOperationParam)
            {
                if (EvStringUtil.isEqual(((StbSongOperation.StbSongOperationParam)operationData.param).dataType, "1", false))
                {
                    isMine = true;
                }
            }
            
            StbSongOperation.StbSongOperationResult appResult = (StbSongOperation.StbSongOperationResult)operationData.result;
            ArrayList<SongInfo> tmpList = null;
            int size = 0;
            String key = null;

            if (appResult.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success)
            {
                // Same timestamp means nothing changed: the hint is hidden, the buffer is left as
                // it is, and the shared reset below clears the loading flags.
                if (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_SAME_TIMESTAMP)
                {
                    hideHintView();
                    if (m_stbLoadType == StbUtil.LoadType.LOAD_BOTTOM_PAGE)
                    {}
                    else if (m_stbLoadType == StbUtil.LoadType.LOAD_TOP_PAGE)
                    {}
                }
                else if (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE)
                {
                    // Bind-code errors return early. They reset pull and loading state but leave
                    // m_stbLoadType and the selection indexes unchanged.
                    m_pullType = StbUtil.PULL_TYPE_NONE;
                    m_loadingState = false;
                    hideHintView();
                    
                    showToast(appResult.mErrorMsg);
                    processBindCodeError();
                    return;
                }
                else// other error types
                {
                    // Finishes the indicator that matches the load or pull. For example, a failed
                    // footer pull finishes and re-enables the footer. Any other case falls back to
                    // the header.
                    if (!m_bNoUnSungSong)
                    {
                        if (m_stbLoadType == StbUtil.LoadType.LOAD_TOP_PAGE || m_pullType == StbUtil.PULL_TYPE_TOP)
                        {
                            m_selectedTableViewPage.headerNotifyLoadFinish();
                            m_selectedTableViewPage.setHeaderLoadEnabled(true);
                        }
                        else if (m_stbLoadType == StbUtil.LoadType.LOAD_BOTTOM_PAGE || m_pullType == StbUtil.PULL_TYPE_BOTTOM)
                        {
                            m_selectedTableViewPage.footerNotifyLoadFinish();
                            m_selectedTableViewPage.setFooterLoadEnabled(true);
                        }
                        else
                        {
                            m_selectedTableViewPage.headerNotifyLoadFinish();
                            m_selectedTableViewPage.setHeaderLoadEnabled(true);
                        }
                    }
                    showToast(appResult.mErrorMsg);
                    hideHintView();
                    
                    setNoticeLabelText(m_context.get().getResources().getString(R.string.em_network_error));
                }
                
                // Every error path except bind-code reaches this point, so a later load or pull is
                // allowed again.
                m_pullType = StbUtil.PULL_TYPE_NONE;
                m_stbLoadType = StbUtil.LoadType.LOAD_NONE;
                m_loadingState = false;
                
                m_selectedIndex = -1;
                m_lastSelectedIndex = m_selectedIndex;
                checkFloatViewState();
            }
            else
            {
                m_bNoUnSungSong = false;
                tmpList = appResult.mSongInfoList;
                if(tmpList != null)
                    size = tmpList.size();
                
                int count = 0;
                
                // The buffers only ever hold the latest page, so they are emptied before the new
                // items are copied in.
                m_stbList.clear();
                m_stbKeyList.clear();
                
                for (int i = 0; i < size; i++)
                {
                	key = tmpList.get(i).songId;
                    // Items with a null songId are skipped, so count, and with it
                    // m_stbCurNumInPage, can be smaller than the returned list.
                    if (key != null)
                    {
                        
                        //add data
                        m_stbList.add(tmpList.get(i));                              
                        m_stbKeyList.add(key);  
                        count ++;
                    }
                }
                
                // set total number, same for both take and get
                m_stbCurNumInPage = count;
                // Start and total come from the server response, not from the request. For
                // example, doOnClickToBottom asks for START_POS_FOR_LAST_ONE and learns the real
                // start here.
                m_stbStartIdxInList = appResult.mStartPos;
                m_stbTotalInList = appResult.mTotalNum;

                if (!isMine)
                {
                    // In the all-songs view the queue position equals start plus offset. So start
                    // 0 with 3 items sets current = item 0 and next = item 1, start 1 sets next =
                    // item 0, and start 0 with no items clears both names.
                    StbSyncUtil.setSelectedNum(String.valueOf(m_stbTotalInList));
                    
                    // set song name
                    // case1: (startIdx == 0 && count == 0)-------set both to null
					// case2: (startIdx == 0 && count > 0)--------set current name to 0
					// case3: (startIdx == 0 && count > 1)--------set next name to 1
					// case4: (startIdx == 1 && count > 0)--------set next name to 0
					// other case: do nothing and keep names here
					if (m_stbStartIdxInList == 0 && count == 0)
					{
						StbSyncUtil.setCurrentSongName(null);
						StbSyncUtil.setNextSongName(null);
					}
					if (m_stbStartIdxInList == 0 && count > 0)
					{
						StbSyncUtil.setCurrentSongName(m_stbList.get(0).songName);
					}
					if (m_stbStartIdxInList == 0 && count > 1)
					{
						StbSyncUtil.setNextSongName(m_stbList.get(1).songName);
					}
					if (m_stbStartIdxInList == 1 && count > 0)
					{
						StbSyncUtil.setNextSongName(m_stbList.get(0).songName);
					}
                }
                else
                {
                    // In the my-songs view the buffer can skip positions, so current and next are
                    // taken only from items whose songIndex is 0 or 1.
                    if (count > 0)
                    {
                        // (index == 0)----set current
                        // (index == 1)----set next
                        
                        if (m_stbList.get(0).songIndex == 0)
                        {
                            StbSyncUtil.setCurrentSongName(m_stbList.get(0).songName);
                        }
                        
                        if (count > 1 && Integer.valueOf(m_stbList.get(1).songIndex) == 1)
                        {
                            StbSyncUtil.setNextSongName(m_stbList.get(1).songName);
                        }
                    }
                }
                
                m_stbTimeStamp = appResult.mTimeStamp;
                
                //if there's no song
                EvLog.i(LOG_TAG, "total=" + m_stbTotalInList);
                // A total of 0 switches the table to placeholder mode; any other successful load
                // turns that mode off above.
                if (m_stbTotalInList == 0)
                {
                    m_bNoUnSungSong = true;
                }
                
                //finish refreshing head & foot
                m_selectedTableViewPage.headerNotifyLoadFinish();
                m_selectedTableViewPage.footerNotifyLoadFinish();
                
                // The header loader and the sung entry depend on the page position: the first page
                // disables the header and shows the entry, and later pages enable the header and
                // drop the entry.
                if (m_stbStartIdxInList == 0)
                {
                    m_selectedTableViewPage.setHeaderLoadEnabled(false);
                    mWithSungEntry = true;
                }
                else
                {
                    m_selectedTableViewPage.setHeaderLoadEnabled(true);
                    mWithSungEntry = false;
                }
                EvLog.i(LOG_TAG, (m_stbStartIdxInList + m_stbCurNumInPage) + "," + m_stbTotalInList + "," + m_stbCurNumInPage);
                
                m_selectedTableViewPage.footerNotifyLoadFinish();
                // For example, start 20, count 20 and total 40 reach the end, so the footer is
                // disabled and the placeholder row is allowed. Start 0, count 20 and total 45 keep
                // the footer enabled.
                if ((m_stbStartIdxInList + m_stbCurNumInPage) >= m_stbTotalInList || m_stbTotalInList == 0)
                {
                    m_bShowNoSongCellEnable = true;
                    m_selectedTableViewPage.setFooterLoadEnabled(false);
                }
                else
                {
                    m_selectedTableViewPage.setFooterLoadEnabled(true);
                }
                
                // reset scroll flag
                if (m_stbLoadType == StbUtil.LoadType.LOAD_BOTTOM_PAGE)
                {
                    m_bNeedToScrollToBottom = true;
                }
                else if (m_stbLoadType == StbUtil.LoadType.LOAD_TOP_PAGE)
                {
                    m_bNeedToScrollToTop = true;
                }
                
                m_stbLoadType = StbUtil.LoadType.LOAD_NONE;
                
                hideHintView();
                // The pull type chooses the reload: a header pull uses reloadPrePageData, a footer
                // pull uses reloadNextPageData, and anything else replaces the current page.
                reloadTableViewData(m_pullType);
                
                // scroll to position
                if (m_pullType == StbUtil.PULL_TYPE_BOTTOM)
                {
                    m_bNeedToScrollToTop = true;
                }
                else if (m_pullType == StbUtil.PULL_TYPE_TOP)
                {
                    m_bNeedToScrollToBottom = true;
                }
                scrollToPosition();
                
                // Cleared last, after the reload and scroll, so selection and the next pull or
                // refresh are allowed again.
                m_loadingState = false;
                m_pullType = StbUtil.PULL_TYPE_NONE;
                m_selectedIndex = -1;
                m_lastSelectedIndex = m_selectedIndex;
                checkFloatViewState();    
            }
        }
    };
    
    private View.OnClickListener m_onTopSongListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is used directly as an m_stbList index; getKeyString and getDataWithIndex
            // take it without removing any sung entry offset.
            int row = (Integer)v.getTag();
            if (row < 0)
            {
                EvLog.w(LOG_TAG, "row illegal!!! row=" + row);
                return;
            }

            String songId = getKeyString(row);
            // Set before the songId check, so an early return leaves the flag true for whichever
            // finish listener runs next.
            m_isNeedToRefresh = true;
            if (songId == null)
            {
                EvLog.w(LOG_TAG, "songId null!!! ");
                return;
            }
            
            String songusrId = getSongUsrId(row);
            // showHintView also turns off table interaction until a finish listener hides the
            // hint.
            showHintView("请稍后");
            m_lastSelectedIndex = row;//record index
            startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top, songId, getPingfenFlagOnSTB(row), songusrId, getDataWithIndex(row), m_onStbSongOptFinishListener);  
            
            //发送用户足迹
            StatisticLog.onSelectedOptEvent(m_context.get(), songId, StatisticLog.OPTTYPE_TOP, EvAppState.getInstance().getCustomerState().getCustomID());
            StatisticLog.onSelectedPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_TOP, EvAppState.getInstance().getCustomerState().getCustomID());
        }
    };
    
    private View.OnClickListener m_onDownloadRetryListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Retry sends the failed song again as an Add operation through the same finish
            // listener.
            int row = (Integer)v.getTag();
            if (row < 0)
            {
                EvLog.w(LOG_TAG, "row illegal!!! row=" + row);
                return;
            }
            
            String songId = getKeyString(row);
            m_isNeedToRefresh = true;
            if (songId == null)
            {
                EvLog.w(LOG_TAG, "songId null!!! ");
                return;
            }
            
            String songusrId = getSongUsrId(row);
            showHintView("重试...");
            m_lastSelectedIndex = row;//record index
            startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add, songId, getPingfenFlagOnSTB(row), songusrId, getDataWithIndex(row), m_onStbSongOptFinishListener);
        }
    };
    
    private View.OnClickListener m_onDownloadDeleteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Deletes a song that is still downloading or waiting, using the same Del operation as
            // the hidden menu.
            int row = (Integer)v.getTag();
            if (row < 0)
            {
                EvLog.w(LOG_TAG, "row illegal!!! row=" + row);
                return;
            }
            
            String songId = getKeyString(row);
            m_isNeedToRefresh = true;
            if (songId == null)
            {
                EvLog.w(LOG_TAG, "songId null!!! ");
                return;
            }
            
            String songusrId = getSongUsrId(row);
            showHintView("删歌...");
            m_lastSelectedIndex = row;//record index
            startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Del, songId, getPingfenFlagOnSTB(row), songusrId, getDataWithIndex(row), m_onStbSongOptFinishListener);
        }
    };
    
    private View.OnClickListener m_onDeleteSongListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The hidden menu works on the selected table row, so the sung entry offset is
            // removed. For example, row 3 with the entry shown is m_stbList index 2.
            int index = m_selectedIndex;
            if (isWithSungEntry())
            {
                index -= 1;
            }
            String songId = getKeyString(index);
            m_isNeedToRefresh = true;
            if (songId != null)
            {
                String songusrId = getSongUsrId(index);
                showHintView("删歌...");
                startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Del, songId, getPingfenFlagOnSTB(index), songusrId, getDataWithIndex(index), m_onStbSongOptFinishListener);
                
                //发送用户足迹
                StatisticLog.onSelectedOptEvent(m_context.get(), songId, StatisticLog.OPTTYPE_DELETE, EvAppState.getInstance().getCustomerState().getCustomID());
                StatisticLog.onSelectedPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_DELETE, EvAppState.getInstance().getCustomerState().getCustomID());
                
                // Deselects by table row, not by data index, so the right cell closes.
                m_selectedTableViewPage.deselectCell(0, m_selectedIndex);
            }
        }
    };
    
    private View.OnClickListener m_onCollectSongListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int index = m_selectedIndex;
            if (isWithSungEntry())
            {
                index -= 1;
            }
            // Offline mode refuses to collect and closes the menu before any songId lookup.
            if (EvAppState.getInstance().getStbState().isOfflineStb())
            {
                EvToast.show(m_context.get(), "当前场所不支持此功能");
                m_selectedTableViewPage.deselectCell(0, m_selectedIndex);
                return;
            }
            
            final String songId = getKeyString(index);
            
            if (songId == null)
            {
                return;
            }
            
            // A user who is not logged in is sent to the login page. The final songId is captured
            // so the callback can collect it once login succeeds, and no hint is shown on this
            // path.
            if (!EvAppState.getInstance().getCustomerState().isLogin())
            {
                
                showToast(m_context.get().getResources().getString(R.string.hint_login_first));
                
                UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(m_ownerPage.get().getTabIndex());
                param.onLoginResultListener = new UserLoginPage.OnLoginResultListener()
                {
                    @Override
                    public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult)
                    {
                        if (loginResult != null && loginResult.isLoginSuccess)
                        {
                            // 登陆成功后收藏歌曲
                            collectSong(songId);
                        }
                    }
                };
                m_ownerPage.get().getOwnerController().requestCreate(UserLoginPage.class, param);
            }
            else
            {
                // The hint is shown after the collect request has started;
                // m_onCollectSongOptFinishListener hides it.
                collectSong(songId);
                showHintView("收藏...");
                m_selectedTableViewPage.deselectCell(0, m_selectedIndex);
            }
        }
    };
    
    private View.OnClickListener m_onCutSongListener = new View.OnClickListener()
    {
    	
		@Override
		public void onClick(View v)
		{
			//发送用户足迹
            StatisticLog.onSelectedPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_CUT_SONG, EvAppState.getInstance().getCustomerState().getCustomID());
            
			// A confirmation box: the cancel button does nothing, and only the second button sends
			// the skip request.
			AppMessageBox mb = new AppMessageBox(m_context.get());
			mb.setTitleText("提示");
			mb.setContentText("是否切换到下一首？");
			mb.addButton("取消", new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

				}
			});
			mb.addButton("切歌", new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The skip result is handled by m_onStbCtrlFinishListener. With the refresh
					// flag set, a successful skip reloads the list from position 0.
					m_isNeedToRefresh = true;
					showHintView("切歌...");
					EvOperation.EvOperationEventListener finishListener = null;
		            EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
		            observer.setOwner(StbSelectedSongView.this);
		            finishListener = m_onStbCtrlFinishListener;
		            observer.onFinishListener = finishListener;
		            InteractionOperation.getInstance().start(new InteractionOperation.InteractionOperationParam(InteractionOperation.InteractionOperationParam.InteractionType.SkipSong), observer);
		            m_selectedTableViewPage.deselectCell(0, m_selectedIndex);
				}
			});
			
			mb.show();
		}
    };
    
    private EvOperation.EvOperationEventListener mGetSungNumListener = new EvOperation.EvOperationEventListener()
    {
        @Override
        public void onEvent(EvOperation.EvOperationData operationData)
        {
            // Only failures with ERR_ID_ERROR_BIND_CODE are reported; same-timestamp and other
            // failures are dropped quietly.
            StbSungSongOperation.StbSungSongOperationResult appResult = (StbSungSongOperation.StbSungSongOperationResult)operationData.result;
            if (appResult.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success)
            {
                if (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_SAME_TIMESTAMP)
                {}
                else if (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE)
                {
                    EvToast.show(m_context.get(), appResult.mErrorMsg);
                    processBindCodeError();
                }
            }
            else
            {
                // The count is stored and synced only here; the sung entry cell shows it on the
                // next table reload.
                m_sungNum = (appResult.mTotalNum + "");
                StbSyncUtil.setSungNum(m_sungNum);
            }
        }
    };
    
    private IOnEventListener mOnTimerListener = new IOnEventListener()
    {     
        @Override
        public void onEvent(Object arg)
        {
            // Each timer tick is a normal refresh, so it is skipped while a list load is in
            // flight.
            doOnClickRefresh();
        }
    };
    
    public StbSelectedSongView(AppPage page, String name)
    {
        // With a null page, only a warning is logged; the table, buffers and timer are built only
        // for a non-null page.
        if (page == null)
        {
            EvLog.w(LOG_TAG, "param error!!!");
        }
        else
        {
            m_ownerPage = new WeakReference<AppPage>(page);
            m_context = new WeakReference<Context>(page.getContext());
            m_stbList = new ArrayList<SongInfo>();
            m_stbKeyList = new ArrayList<String>();
            initPageViews();
            setViewListeners();
            m_timer = new EvCustomTimer();
        }
    }

    @Override
    protected Context getContext(){
    	// Reads the context from the owner page rather than from m_context.
    	return m_ownerPage.get().getContext();
    }
    
    private void initPageViews()
    {
        // main view
        mViewLayout = new LinearLayout(m_context.get());
        mViewLayout.setOrientation(LinearLayout.VERTICAL);
        
        // table view
        m_selectedTableViewPage = new DragUpdateTableViewPage<List, ArrayList<SongInfo>>(
                m_context.get(), EvTableView.EvTableViewType.Plain);
        
        // The footer and header texts name 20 rows, which matches what the pull listeners request
        // through NUM_OF_ITEMS_PER_PAGE.
        m_selectedTableViewPage.setDragFooterTextDragToLoad("查看后20条");
        m_selectedTableViewPage.setDragHeaderTextDragToLoad("查看前20条");
        
        mViewLayout.addView(m_selectedTableViewPage);
    }
    
    private void setViewListeners()
    {
        // Connects the data source, the selection listeners, and the header and footer pull
        // listeners to the table.
        m_selectedTableViewPage.setDataSource(m_selectedTableViewDataSource);
        m_selectedTableViewPage.setOnSelectCellListener(m_selectedTableViewSelectCellListener);
        m_selectedTableViewPage.setOnDeselectCellListener(m_selectedTableViewDeSelectCellListener);
        m_selectedTableViewPage.setFooterOnComfirmUpdateListener(m_selectedTableViewFooterUpdateListener);
        m_selectedTableViewPage.setHeaderOnComfirmUpdateListener(m_selectedTableViewHeaderUpdateListener);
    }
    
    @Override
    public void setCurTab(boolean _IsSelected, boolean reloadEnableIfChanged)
    {
        // Makes the table visible whatever _IsSelected holds; a reload happens only when
        // reloadEnableIfChanged is true.
        m_selectedTableViewPage.setVisibility(View.VISIBLE);
        setCtrlLayoutState(true);
        if (reloadEnableIfChanged)
        {
            reloadView();
        }
    }
    
    @Override
    public void doOnResume(boolean resetEnable)
    {
        super.doOnResume(resetEnable);
        
        // Picks up the sung count that other views may have synced while this one was paused.
        m_sungNum = StbSyncUtil.getSungNum();
        
        if (resetEnable)
        {
            // A reset empties the buffer and redraws the table before restoring the request
            // parameters, so stale rows are gone before any load starts.
            clearList();
        	reloadTableViewData();
            m_stbTimeStamp = "0";
            m_stbRequestStartPos = 0;
            m_stbRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
        }
        else
        {
        	reloadTableViewData();
        }
        m_showWaitDialogEnable = true;
        // The guard keeps repeated resumes from starting the timer twice; doOnPause clears it.
        if (m_isTimerStarted == false)
        {
            m_isTimerStarted = true;
            m_timer.start(mOnTimerListener);
        }
    }
    
    @Override
    public void doOnPause()
    {
        // Pause hides the hint, cancels all operations owned by this view and stops the timer, so
        // no listener fires while the page is hidden.
        hideHintView();
        cancelAllOperation();
        m_timer.stop();
        m_isTimerStarted = false;
        super.doOnPause();
    }
    
    @Override
    public void doOnDestroy()
    {
        // Destroy only cancels the owned operations.
        cancelAllOperation();
    }
    
    /*
     * implemented functions
     */
    @Override
    public void reloadView()
    {
        // A full reload clears the selection and requests the first page with a "0" timestamp and
        // the wait hint.
        m_selectedIndex = -1; // deselect
        m_showWaitDialogEnable = true;
        
        m_stbRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
        m_stbRequestStartPos = 0;
        m_stbTimeStamp = "0";

        getResultList();
    }
    
    /**
     * scroll to position
     * 
     * @param index
     */
    @Override
    protected void scrollToPosition(int index)
    {
        // Bounds are checked against m_stbList, but the index is passed to the table as a row, so
        // 0 is the top row even when that row is the sung entry.
        if (index < 0 || index >= m_stbList.size())
        {
            return;
        }
        m_selectedTableViewPage.scrollItemToPosition(0, index, 0);
    }

    @Override
    protected void scrollToPosition()
    {
        if (m_bNeedToScrollToBottom)
        {
            // The bottom flag is checked first, so it wins when both are set; both are then
            // cleared.
            scrollToPosition(m_stbList.size() - 1);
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
        // show wait dialog
        if (m_showWaitDialogEnable == true)
        {
            m_showWaitDialogEnable = false;
            showHintView("正在加载");
        }
        getStbList();
        // Every list request, from any path, calls reset on the refresh timer.
        m_timer.reset();
        // Set after the request is started; the list listener clears it on every outcome.
        m_loadingState = true;
    }
    
    @Override
    public void clearList()
    {
        // clear list
        clearStbList();
    }
    
    @Override
    protected void  checkFloatViewState()
    {
    }
    
    @Override
    public void doOnClickToTop()
    {
        // Jump to the first page. LOAD_TOP_PAGE makes the list listener scroll to row 0 once the
        // page arrives.
        m_stbLoadType = StbUtil.LoadType.LOAD_TOP_PAGE;
        
        // reset param
        m_stbRequestStartPos = 0;
        m_stbRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
        m_stbTimeStamp = "0";
        
        // async get list again
        getResultList();
    }
    
    @Override
    public void doOnClickRefresh()
    {
        // Does nothing while a list load is in flight. Otherwise it also refreshes the sung count
        // and shows the wait hint.
        if(m_loadingState == false)
        {
        	requestSungNum();
            // async get list again
            m_showWaitDialogEnable = true;
            getResultList();
        }
    }
    
    @Override
    public void doOnClickToBottom()
    {
        m_stbLoadType = StbUtil.LoadType.LOAD_BOTTOM_PAGE;
        
        // reset param
        m_stbRequestStartPos = StbUtil.START_POS_FOR_LAST_ONE;
        m_stbRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
        m_stbTimeStamp = "0";
        
        // async get list again
        getResultList();
    }
    
    @Override
    public void doOnFilterChanged(StbUtil.FilterType filterType, Object data)
    {
        // Only an actual change of filter resets anything: the buffer, the placeholder permission
        // and both indicators are cleared before the first page for the new filter is requested.
        if (mFilterType != filterType)
        {
            mFilterType = filterType;
            clearList();
            m_bShowNoSongCellEnable = false;
            m_selectedTableViewPage.footerNotifyLoadFinish();
            m_selectedTableViewPage.headerNotifyLoadFinish();
            reloadTableViewData();
            // clear buffer
            m_stbTimeStamp = "0";
            m_stbRequestStartPos = 0;
            m_stbRequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
            m_showWaitDialogEnable = true;
            getResultList();
        }
    }
    
    /*
     * 总控件View部分
     */
    private void setCtrlLayoutState(boolean visible)
    {
        // Does nothing while m_ctrlLayout is null.
        if (m_ctrlLayout == null)
        {
            return;
        }
        if (visible)
        {
            m_ctrlLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            m_ctrlLayout.setVisibility(View.GONE);
        }
    }
    
    private void showHintView(String text)
    {
        // Removes the empty view so the "no song" notice does not show while the hint is up.
        m_selectedTableViewPage.setEmptyView(null);
        // list view is non-responsive while the hint is shown
        m_selectedTableViewPage.setAllowUserInteraction(false);
        
        if (m_onShowHintViewListener != null)
        {
            m_onShowHintViewListener.onShow(true, text);
        }
    }
    
    private void hideHintView()
    {
        if (m_onShowHintViewListener != null)
        {
            m_onShowHintViewListener.onShow(false, null);
        }
        // Restores interaction and puts the "no song" empty view back.
        m_selectedTableViewPage.setAllowUserInteraction(true);
        // set empty view
        m_selectedTableViewPage.setEmptyView(getNoticeView(m_context.get()
                .getResources().getString(R.string.em_result_none_song)));
    }
    
    /**
     * Null messages are ignored, so callers can pass an error text that is missing on success.
     */
    private void showToast(String text)
    {
        if(text != null)
            EvToast.show(m_context.get(), text, Toast.LENGTH_SHORT);
    }
        
    /**
     * 获得未唱歌曲操作菜单
     * 
     * @param deleteEnable 是否显示删除按键
     * @param collectEnable 是否显示收藏按键
     * @param index
     * @return
     */
    private View getStbUnSungMenuView(boolean deleteEnable, boolean collectEnable, int index)
    {
        // Delete is added first and collect second. The last argument to StbUtil._addButton is
        // true only for the first button added.
        LinearLayout viewLayout = null;
        ImageButton button = null;
        
        // main layout
        viewLayout = new LinearLayout(m_context.get());
        viewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, (float)1.0));
        
        viewLayout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        viewLayout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
        viewLayout.setGravity(Gravity.CENTER_VERTICAL);
        if (deleteEnable)
        {
            button = StbUtil.getImageButton(m_context.get(), R.drawable.cell_hidden_menu_delete,
                    m_onDeleteSongListener);
            StbUtil._addButton(m_context.get(), viewLayout, button, true);
        }
        
        if (collectEnable)
        {
            button = StbUtil.getImageButton(m_context.get(), R.drawable.cell_hidden_menu_collect,
                    m_onCollectSongListener);
            if (deleteEnable)
            {
                StbUtil._addButton(m_context.get(), viewLayout, button, false);
            }
            else
            {
                StbUtil._addButton(m_context.get(), viewLayout, button, true);
            }
        }
        return viewLayout;
    }
    
    private void initSungEntryCell(StbSungEntryCustomCell cell)
    {
        // An empty or null count shows as "0".
        if(EvStringUtil.isEmpty(m_sungNum))
        {
            cell.setSungNum("0");
        }
        else
        {
            cell.setSungNum(m_sungNum);
        }
    }

    private void initUnSungCellWithoutSong(EvTableViewCell cell)
    {
        // Placeholder cells are plain EvTableViewCell instances, so their icon, accessory, labels
        // and hidden menu are all hidden, and a centered text view is shown instead.
        cell.getIconView().setVisibility(View.GONE);
        cell.setIconViewReserveSpace(false);
        
        View cusView = cell.getCustomIconView();
        if (cusView != null)
        {
            cusView.setVisibility(View.GONE);
        }
        
        cell.setCustomForegroundView(null);
        if(null != cell.getCustomAccessoryView())
        {
        	cell.getCustomAccessoryView().setVisibility(View.GONE);
        }
        cell.getAccessoryView().setVisibility(View.GONE);
        
        TextView view = new TextView(m_context.get());
        view.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
        // The placeholder text depends on the filter: FILTER_MINE gets the no-songs-ordered-yet
        // message, and every other filter gets the generic empty-queue message.
        if (mFilterType == StbUtil.FilterType.FILTER_MINE)
        {
            view.setText("您还没有点播歌曲");
        }
        else
        {
            view.setText("没有歌了，赶紧点歌吧");
        }
        view.setTextColor(Color.rgb(130, 130, 130));
        view.setGravity(Gravity.CENTER);
        cell.setCustomContentView(view);
        
        cell.getCenterMainLabel().setText(null);
        cell.getCenterSubLabel().setText(null);
        if (cell.getCustomCenterSubLabel() != null)
        {
            cell.getCustomCenterSubLabel().setVisibility(View.GONE);
        }
        cell.getCenterSubLabel().setVisibility(View.GONE);
        cell.setExpandViewBottom(null);
    }
    
    private void initUnSungCellWithSong(StbSongCustomCell cell, SongInfo info,
            int dataIndex)
    {
        // index 0 is the playing song
        int realIndexInStbList = dataIndex + m_stbStartIdxInList;
        
        // left bottom number
        if (mFilterType == StbUtil.FilterType.FILTER_MINE)
        {
            // Row numbers are queue positions. In the all-songs view it is start plus data index,
            // so start 20 and index 3 give 23. Under FILTER_MINE it is the song's own songIndex,
            // with negative values clamped to 0.
            realIndexInStbList = info.songIndex;
            if (realIndexInStbList < 0)
            {
                realIndexInStbList = 0;
            }
        }
        
        // The mine icon appears only when logged in and songUsrId matches the current customer ID.
        int leftUpResId = getMineFlagResId(info.songUsrId);
        int centerResId = getPlayingFlagResId(realIndexInStbList); 
    
        String text = null;
        // Position 0 gets the playing icon instead of a number, plus the "(在播)" prefix on its name
        // below.
        if (realIndexInStbList > 0)
        {
            text = PickSongUtil.getFormatStringWithInteger(realIndexInStbList);
        }
       
        cell.showLeftView(leftUpResId, centerResId, text);
        
        cell.resetMainLabel();
        text = info.songName;
        if (realIndexInStbList == 0)
        {
            text = "(在播)" + text;
        }
        // Main label
        cell.addMainLabelRightImage(getSongTypeFlagIconResId(info.kp));
        cell.setMainLabelText(text);
        
        // center bottom text
        text = info.singerName;
        cell.showCenterSubView(text, null);
        cell.getCenterSubLeftView().setTextColor(0xffa6a6a6);
        
        // right
        boolean centerImageViewVisible = true;
        // The right button defaults to top.
        centerResId = R.drawable.stb_topsong_icon;
        View.OnClickListener listener = m_onTopSongListener;
        
        // if this is the first song, change to cut song
        if (realIndexInStbList == 0 && (info.isExist || info.isDownloadFinish()))
        {
            // Only a ready song is special: at position 0 it gets the cut-song button, and at
            // position 1 it gets no button.
            centerResId = R.drawable.stb_playing_cutsong_icon;
            listener = m_onCutSongListener;
        }
        else if (realIndexInStbList == 1 && (info.isExist || info.isDownloadFinish()))
        {
            centerResId = 0;
            listener = null;
            centerImageViewVisible = false;
        }
        
        // clear compound drawables left from a reused cell
        cell.getCenterSubLeftView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Resets the drawable and padding that a reused cell may still carry from a download-error
        // row.
        cell.getCenterSubLeftView().setCompoundDrawablePadding(0);

        boolean deleteEnable = true;
        
        // Ready songs get one background color, and songs not yet ready get another.
        if (info.isExist || info.isDownloadFinish())
	        {
            cell.getCustomContentView().setBackgroundColor(0xfffcfcfc);
        }else{
            cell.getCustomContentView().setBackgroundColor(0xffedf2f5);
        	// A song that is not ready always shows its right button. At position 0 it is redrawn
        	// with "0" as text and a name without the playing prefix.
        	centerImageViewVisible = true;
            
        	if (realIndexInStbList == 0)
            {
                cell.showLeftView(leftUpResId, 0, PickSongUtil.getFormatStringWithInteger(0));
                cell.resetMainLabel();
                cell.setMainLabelText(info.songName);
                cell.addMainLabelRightImage(getSongTypeFlagIconResId(info.kp));
            }
            
        	// The download state chooses the text, color and button: error gets retry, downloading
        	// and waiting get delete. Any other state keeps the top button chosen above.
        	if(info.isDownloadError())
	        {       		
	            //downloadError,show as <<下载失败>>,and give retry button
        		cell.getCenterSubLeftView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_error, 0, 0, 0);
        		cell.getCenterSubLeftView().setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(R.dimen.spacing_small));

	            text = m_context.get().getString(R.string.transfer_failure);
	            cell.showCenterSubView(text, null);
                cell.getCenterSubLeftView().setTextColor(0xffea4748);
	            
	            centerResId = R.drawable.stb_download_retry_icon;
	            listener = m_onDownloadRetryListener;
	        }  
	        else if(info.isDownloading())
	        {
	            //downloading,show as <<正在下载>>,and give delete button
	            text = m_context.get().getString(R.string.online_song_is_transferring);
	            cell.showCenterSubView(text, null);                
                cell.getCenterSubLeftView().setTextColor(0xff7698be);
                
	            centerResId = R.drawable.local_song_delete_btn;
	            listener = m_onDownloadDeleteListener;
	        }  
	        else if (info.isDownloadWait())
	        {
	            //wait for downloading,show as <<等待下载>>,and give delete button
	            text = m_context.get().getString(R.string.wait_transfer);
	            cell.showCenterSubView(text, null);               
	            
	            centerResId = R.drawable.local_song_delete_btn;
	            listener = m_onDownloadDeleteListener;
	        }     
        }
        
        // dataIndex is passed here, and the row button listeners later use it as their m_stbList
        // index.
        cell.showRightView(centerImageViewVisible, centerResId, dataIndex, listener);
       
        // left hidden function button
        if (realIndexInStbList == 0 && (info.isExist || info.isDownloadFinish())) //已经缓存
        {
            // A ready song at position 0 has no hidden menu; every other row gets delete, and
            // collect too unless kp is "12".
            cell.setExpandViewBottom(null);
        }
        else
        {
            boolean collectEnable = true;
            
            // if kp is 12, disable collect button
            if(!EvStringUtil.isEmpty(info.kp))
            {
                if(info.kp.equals("12"))
                {
                    collectEnable = false;
                }
            }
            cell.setExpandViewBottom(getStbUnSungMenuView(deleteEnable, collectEnable, realIndexInStbList));
        }
    }
    
    private int getNumberOfSection()
    {
        EvLog.i(LOG_TAG, "section total = 1");
        // The table always has a single section.
        return 1;
    }

    private int getNumberOfRow(ArrayList<SongInfo> cellData, int section)
    {
        int tmpTotal = 0;

        // if no song, just need 1 cell to show
        // 如果没有歌曲并且已经显示过“没有歌了”（导致列表的头和尾加载都被禁能）
        if (m_bNoUnSungSong && m_bShowNoSongCellEnable)
        {
            // Placeholder mode counts one row, whatever the buffer holds.
            tmpTotal = 1;
        }
        else
        {
            // Null cellData gives 0 rows, even when the sung entry would otherwise add one.
            if (cellData == null)
            {
                return 0;
            }
            else
            {
                // The count uses m_stbList rather than cellData; the reload calls always pass
                // m_stbList.
                tmpTotal = m_stbList.size();
            }
        }
        
        // The sung entry adds a row; for example, 20 songs on the first page give 21 rows.
        if (isWithSungEntry())
        {
            tmpTotal += 1;
        }
        return tmpTotal;
    }
    
    private void startStbSongOperation(StbSongOperation.StbSongType type, String timeStamp, int startPos,
            int requestNum, EvOperation.EvOperationEventListener listener)
    {
        StbSongOperation.StbSongOperationParam param = new StbSongOperation.StbSongOperationParam();
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = type;
        if(mFilterType == StbUtil.FilterType.FILTER_MINE)
        {
        	// dataType is set only under FILTER_MINE; otherwise it keeps the param's default,
        	// which the list listener reads as "not mine".
        	param.dataType = "1";
        }
        param.timeStamp = timeStamp;
        param.startPos = startPos;
        param.requestNum = requestNum;
        param.exMsg = LOG_TAG;
        
        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        // Owner is this view, so cancelAllOperation can stop this request with stop(this).
        observer.setOwner(this);
        observer.onFinishListener = listener;
        StbSongOperation.getInstance().start(param, observer);
    }
    
    private void collectSong(String songId)
    {
        // Always an add; the collect listener shows the result message.
        CollectSongOptOperation.CollectSongOptOperationParam param = new CollectSongOptOperation.CollectSongOptOperationParam();
        param.customId = EvAppState.getInstance().getCustomerState().getCustomID();
        param.songId = songId;
        param.type = CollectSongOptOperation.CollectOptType.CollectOptType_Add;
        
        CollectSongOptOperation.CollectSongOptOperationObserver observer = new CollectSongOptOperation.CollectSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = m_onCollectSongOptFinishListener;
        CollectSongOptOperation.getInstance().start(param, observer);
        
        //发送用户足迹
        StatisticLog.onSelectedOptEvent(m_context.get(), songId, StatisticLog.OPTTYPE_COLLECT, EvAppState.getInstance().getCustomerState().getCustomID());
        StatisticLog.onSelectedPageClickEvent(m_context.get(), StatisticLog.OPTTYPE_COLLECT, EvAppState.getInstance().getCustomerState().getCustomID());
    }
    
    private void startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType type, String ctrlValue, String pingfenFlag, String songusrId, SongInfo songInfo, EvOperation.EvOperationEventListener listener)
    {
        // songInfo travels with the param so the delete branch of the finish listener can remove
        // the same object from m_stbList.
        StbSongOptOperation.StbSongOptOperationParam param = new StbSongOptOperation.StbSongOptOperationParam();
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = type;
        param.ctrlValue = ctrlValue;
        param.pingfenFlag = pingfenFlag;
        param.songusrId = songusrId;
        param.songInfo = songInfo;
        StbSongOptOperation.StbSongOptOperationObserver observer = new StbSongOptOperation.StbSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = listener;
        StbSongOptOperation.getInstance().start(param, observer);
    }
    
    
    /**
     * get data index
     * 
     * @param stbList
     * @param row
     * @return
     */
    private SongInfo getDataWithIndex(ArrayList<SongInfo> stbList, int row)
    {
        int realIndex = row;
        SongInfo info = null;

        // Returns null for a negative index or one past the end of the list.
        if (realIndex < 0 || realIndex >= stbList.size())
        {
            return info;
        }

        info = stbList.get(realIndex);
        return info;
    }

    private SongInfo getDataWithIndex(int row)
    {
        return getDataWithIndex(m_stbList, row);
    }

    /**
     * get song user id
     * 
     * @param index
     * @return songusId in STB
     */
    private String getSongUsrId(int index)
    {
        SongInfo data = getDataWithIndex(index);
        // Null when the index is out of range.
        return (data == null) ? null : data.songUsrId;
    }
    
    /**
     * get key name
     * 
     * @param index
     *            start from 0
     * @return songId
     */
    private String getKeyString(int index)
    {
        int readIndex = index;
        // Null in placeholder mode or out of range. The bound uses m_stbList because both buffers
        // are filled and cleared together.
        return (m_bNoUnSungSong || readIndex < 0 || readIndex >= m_stbList.size()) ? null
                : m_stbKeyList.get(readIndex);
    }
    
    /**
     * get KP flag
     * 
     * @param row
     *            start from 0
     * @return kp
     */
    public String getPingfenFlagOnSTB(int row) // get the kp at this position
    {
        // Falls back to "0" for a negative row, a missing song, or an empty or null kp.
        if (row < 0)
        {
            EvLog.w(LOG_TAG, "invalid index!!!");
            return "0";
        }
        else
        {
            SongInfo data = getDataWithIndex(row);
            if (data == null)
            {
                return "0";
            }
            else
            {
                String kp = data.kp;
                if (kp == null || kp.length() <= 0)
                {
                    return "0";
                }
                else
                {
                    return kp;
                }
            }
        }
    }
    
    /**
     * if song can be marked
     * 
     * @param row
     * @return
     */
    private boolean isPFEnableOnSTB(int row) // get whether this cell needs PF
    {
        // offline stb
        if (EvAppState.getInstance().getStbState().isOfflineStb())
        {
            // Offline mode always gives false; otherwise StbMsgConst.isGradedOnStb decides from
            // the kp.
            return false;
        }

        String flag = getPingfenFlagOnSTB(row);
        return StbMsgConst.isGradedOnStb(flag);// get judgement result
    }
    
    private int getMineFlagResId(String songUsrId)
    {
        // Returns 0 when logged out or when the song belongs to someone else.
        if (!EvAppState.getInstance().getCustomerState().isLogin())
        {
            return 0;
        }
        else
        {
            if (EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(),
                    songUsrId, false))
            {
                return R.drawable.stb_flag_mine_icon;
            }
            else
            {
                return 0;
            }
        }
    }
    
    private int getPlayingFlagResId(int startIdxInStbList)
    {
        // Only queue position 0 gets the playing icon.
        return (startIdxInStbList == 0) ? R.drawable.stb_flag_playing_icon : 0;
    }
    
    /*
     * 返回kp图标资源
     */
    private int getSongTypeFlagIconResId(String kp)
    {
        // kp "13" and "14" are checked before isGradedOnStb, so they always get the online icon.
        // Graded kp values get the default graded icon, "10" gets its own icon, and "11" or "9"
        // share another; anything else returns 0.
        if ("13".equals(kp)
                || "14".equals(kp))
        {
            return R.drawable.icon_online_song; 
        }
        else if (StbMsgConst.isGradedOnStb(kp))
        {
            int resId = R.drawable.stb_flag_pingfen_icon;
            if (kp.equals("10"))
            {
                resId = R.drawable.stb_flag_dabang_icon;
            }
            else if (kp.equals("11")
                    || kp.equals("9"))
            {
                resId = R.drawable.stb_flag_match_icon;
            }
            return resId;
        }
        return 0;
    }
    
    private void reloadTableViewData()
    {
        // Replaces the current table page with the buffer as it is now.
        m_selectedTableViewPage.reloadCurrentPageData(null, m_stbList);
    }
    
    private void reloadTableViewData(int pullType)
    {
        if (pullType == StbUtil.PULL_TYPE_TOP)
        {
            m_selectedTableViewPage.reloadPrePageData(null, m_stbList);
        }
        else if (pullType == StbUtil.PULL_TYPE_BOTTOM)
        {
            m_selectedTableViewPage.reloadNextPageData(null, m_stbList);
        }
        else
        {
            m_selectedTableViewPage.reloadCurrentPageData(null, m_stbList);
        }
    }
    
    private void getStbList()
    {
        // async get song list, only song flag and id are needed
        startStbSongOperation(StbSongOperation.StbSongType.StbSongType_Unsung, m_stbTimeStamp, m_stbRequestStartPos, m_stbRequestNum, m_onGetStbSongListener);
        
        //首次从头加载时同时请求已唱歌曲数
        if (mFirstTimeToRequestSungNum== true)
        {
            // The flag is cleared on the first call even when that request does not start at 0, so
            // only a first request from position 0 also fetches the sung count.
            mFirstTimeToRequestSungNum = false;
            
            if(m_stbRequestStartPos == 0)
            {
                requestSungNum();
            }
        }
    }
    
    private void clearStbList()
    {
        // reset param
        m_stbCurNumInPage = 0;
        // Zeroing start and count makes a later footer pull request from 0.
        m_stbStartIdxInList = 0;
        // clear song buffer
        m_stbList.clear();
        m_stbKeyList.clear();
    }
    
    /**
     * async send userTrack
     * 
     * @param index
     * @param ctrlType
     *            operation type of the finished song operation
     */
    private void saveUserTrack(int index, int ctrlType)
    {
        // Out-of-range indexes, including -1, are logged and skipped.
        if (index < 0 || index >= m_stbList.size())
        {
            EvLog.w(LOG_TAG, "index invalid:" + index);
            return;
        }
        
        SongInfo info = getDataWithIndex(index);
        String songId = info.songId;
        String pfType = getPingfenFlagOnSTB(index);
        
        int trackType = UserTrackManager.USER_TRACK_TYPE_ADD_SONG;
        // Order, top and delete map to their track types; any other control type returns without
        // an upload.
        if (ctrlType == StbMsgConst.Type_OrderSong)
        {
            trackType = UserTrackManager.USER_TRACK_TYPE_ADD_SONG;
        }
        else if (ctrlType == StbMsgConst.Type_TopSong)
        {
            trackType = UserTrackManager.USER_TRACK_TYPE_TOP_SONG;
        }
        else if (ctrlType == StbMsgConst.Type_DelSong)
        {
            trackType = UserTrackManager.USER_TRACK_TYPE_DEL_SONG;
        }
        else
        {
            return;
        }
        UserTrackManager.uploadUserTrackOnStbSong(songId, pfType, trackType);
    }
    
    /**
     * 已唱歌曲 
     */
    private void requestSungNum()
    {
        // Asks for one item from position 0 with a "0" timestamp; mGetSungNumListener uses only
        // mTotalNum from the result.
        StbSungSongOperation.StbSungSongOperationParam param = new StbSungSongOperation.StbSungSongOperationParam();
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.timeStamp = "0";
        
        param.startPos =0;
        param.requestNum = 1;
        
        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = mGetSungNumListener;
        StbSungSongOperation.getInstance().start(param, observer);
    }
    
    private void cancelAllOperation()
    {
        // Stops each operation type this view starts, for requests owned by this view.
        StbSongOperation.getInstance().stop(this);
        StbSongOptOperation.getInstance().stop(this);
        CollectSongOptOperation.getInstance().stop(this);    
        InteractionOperation.getInstance().stop(this);
        StbSungSongOperation.getInstance().stop(this);
    }
    
  /*
   * bindcode error 
   */
    
    private IOnEventListener mOnBindCodeErrorListener = null;
  
  /**
   * The listener is called after the binding has been cleared by processBindCodeError.
   */
  public void setOnBindCodeErrorListener(IOnEventListener listener){
	  mOnBindCodeErrorListener = listener;
  }
  
  private void processBindCodeError(){
  	// The binding is cleared before the listener is notified, so the listener sees the unbound
  	// state.
  	KTVTool.clearBindStatus();
  	if(mOnBindCodeErrorListener != null){
  		mOnBindCodeErrorListener.onEvent(null);
  	}
  }
  
  private boolean isWithSungEntry()
  {
	  // The entry row needs both a first-page response and FILTER_ALL; every row-to-index
	  // conversion above depends on this result.
	  if (mWithSungEntry && mFilterType == StbUtil.FilterType.FILTER_ALL)
	  {
		  return true;
	  }
	  
		  return false;
	  }
	  
}
