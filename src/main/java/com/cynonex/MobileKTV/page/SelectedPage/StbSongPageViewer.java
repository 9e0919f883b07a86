/*
 * Shows and pages through two song lists that StbSongOperation fetches: the queued list
 * (StbSongType_Unsung) in m_selectedTableView and the sung list in m_sungTableView, with setCurTab
 * choosing which one is visible. Each fetch asks for a window of up to 20 entries. Its finish
 * listener replaces the local list and stores the start, count, total and timestamp, and these
 * values drive the next drag or to-top/to-bottom request. Row menus start top, delete, re-add,
 * collect, skip, share or download actions, and some of them reload the list afterwards.
 * m_isSelectedTab picks the list most methods use, while the loading, pull and selection state is
 * shared. doOnResume starts the refresh timer, and doOnPause stops it and cancels operations.
 */
package com.cynonex.MobileKTV.page.SelectedPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.page.Record.RecordDownloadPage;
import com.cynonex.CommonUI.page.Share.ShareEditPage;
import com.cynonex.CommonUI.page.Share.ShareEditUtil;
import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.common.page.Record.RecordListPage;
import com.cynonex.MobileKTV.page.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.LoginListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The hint and float-view listeners used below, m_onShowHintViewListener and
 * m_onSetFloatViewStateListener, are inherited fields that may be null. Every use in this class
 * checks for null first, so the viewer still works without them, just with no visible hint or
 * float view.
 */
public class StbSongPageViewer extends SelectedPageViewer {
    private static String LOG_TAG = StbSongPageViewer.class.getSimpleName();
    /**
     * Taken from the owner page in the constructor. It builds every view, cell, toast and message
     * box this viewer creates.
     */
    private Context                m_context                    = null;
    /**
     * The page whose controller opens the login, share, download and record pages. It is also the
     * owner passed to each operation's stop() in cancelAllOperation and the owner of the skip-song
     * observer.
     */
    private AppPage                m_ownerPage                  = null;

    /**
     * Container given by the caller. initPageViews makes it vertical and adds the control bar
     * first and then both tables, so the bar sits above whichever table is visible.
     */
    private LinearLayout           m_layout                     = null;
    private LinearLayout           m_ctrlLayout                 = null;
    private ImageButton            m_firstPageBtn               = null;
    private ImageButton            m_cutSongBtn                 = null;
    private ImageButton            m_lastPageBtn                = null;

    /**
     * Table for the queued list. It is shown, and it is the table shared helpers touch, only while
     * m_isSelectedTab is true.
     */
    private DragUpdateTableView    m_selectedTableView          = null;
    /**
     * Table for the sung list. Its rows show m_SungList in reverse order through getDataWithIndex
     * and getKeyString, so row 0 is the last entry of the current window.
     */
    private DragUpdateTableView    m_sungTableView              = null;

    /**
     * Kept parallel to m_stbList: the entry at each index is the songid of the map at the same
     * index. Both lists are cleared and filled together in the fetch listener, and clearStbList
     * empties them together.
     */
    private List<String>           m_stbKeyList                 = null;                                 // 主机已点歌曲key值
                                                                                                         // 数组
    private ArrayList<Map<String, String>> m_stbList            = null;                                 // 主机歌曲结果列表
    /**
     * Holds only the window returned by the last successful sung fetch, not the whole history.
     * m_SungKeyList mirrors it index by index, and both are read in reverse for table rows.
     */
    private ArrayList<Map<String, String>> m_SungList           = null;                                 // 已点已唱歌曲结果列表
    private List<String>           m_SungKeyList                = null;                                 // 已点已唱列表key值

    /**
     * Despite the name, this field serves both lists and records why the current fetch started.
     * LOAD_TOP_PAGE and LOAD_BOTTOM_PAGE come from the control-bar jumps and choose the scroll
     * after the result. LOAD_SELECTED and LOAD_SUNG come from drags. The success and
     * generic-failure paths of the fetch listeners set it back to LOAD_NONE.
     */
    private SelectedUtil.LoadType  m_stbLoadType                = SelectedUtil.LoadType.LOAD_NONE;
    /**
     * Number of entries kept from the last queued window. Entries without a songid are dropped, so
     * this can be smaller than the number the server returned, and the next pull-up starts after
     * the kept count.
     */
    private int                    m_stbCurNumInPage            = 0;
    /**
     * Server position of row 0 in m_selectedTableView. A row's displayed number is this value plus
     * the row: start 20, row 3 shows "23.". Position 0 gets no number.
     */
    private int                    m_stbStartIdxInList          = 0;
    /**
     * Total queued entries reported by the server. The window has reached the end when start plus
     * count is at least this value, for example 40 + 20 >= 55, which finishes pull-up.
     */
    private int                    m_stbTotalInList             = 0;
    /**
     * Start and size of the next queued request. reloadView, doOnResume, the jumps and the drag
     * handlers set them just before getResultList passes them on through getStbList.
     */
    private int                    m_stbRequestStartPos         = 0;
    /**
     * The request size is 20 everywhere it is set in this class.
     */
    private int                    m_stbRequestNum              = 0;
    /**
     * The same window bookkeeping for the sung list. Because sung rows are drawn reversed, the
     * drag direction that moves to later positions is the top one here, the opposite of the queued
     * table.
     */
    private int                    m_SungCurNumInPage           = 0;
    private int                    m_SungStartIdxInList         = 0;
    private int                    m_SungTotalInList            = 0;
    /**
     * -1 is the start used for the first sung page. It appears here, in doOnResume, in reloadView
     * and in doOnClickToTop, and it is sent to the server unchanged.
     */
    private int                    m_SungRequestStartPos        = -1;
    private int                    m_SungRequestNum             = 0;

    /**
     * When true, the next getResultList shows the loading hint and clears the flag. reloadView,
     * doOnResume and doOnClickRefresh set it, so those loads show the hint, while drag loads and
     * jumps do not.
     */
    private boolean                m_ShowWaitDialogEnable       = true;
    /**
     * getResultList sets this and the fetch listeners clear it. While it is true, the select
     * listeners ignore taps and doOnClickRefresh, and therefore each timer tick, starts no new
     * fetch.
     */
    private boolean                m_loadingState               = false;
    /**
     * A non-zero value makes a second drag confirm put its drag view back to Idle without sending
     * a request. This keeps drag-driven fetches from overlapping. The fetch listeners reset it
     * after each result.
     */
    private int                    m_pullType                   = SelectedUtil.PULL_TYPE_NONE;                                    // 上下拉加载标志：
                                                                                                         // 0：无操作；1：下拉；2：上拉
    private boolean                m_isNeedToRefresh            = false;

    /**
     * Row of the expanded cell in the visible table, or -1 for none. It is a view row, so on the
     * sung tab getKeyString and getDataWithIndex convert it to a list index by reversing it.
     */
    private int                    m_selectedIndex              = -1;
    /**
     * Copy of the selected row used when a song-operation result arrives. The menu handlers
     * deselect the cell, which sets m_selectedIndex back to -1, before the asynchronous result is
     * delivered.
     */
    private int                    m_lastSelectedIndex          = -1;
    /**
     * Timestamp sent with queued requests. The success listener stores the server's value. Drags
     * and jumps send "0", while doOnClickRefresh, and with it the timer, sends the stored value
     * back.
     */
    private String                 m_stbTimeStamp               = "0";
    private String                 m_SungTimeStamp              = "0";
    /**
     * Scroll requests set by the fetch listeners and consumed by scrollToPosition(), which clears
     * both. When both are set, the bottom one wins.
     */
    private boolean                m_bNeedToScrollToTop         = false;
    private boolean                m_bNeedToScrollToBottom      = false;
    /**
     * initSungCell reads sharecode and scores only while this is true. With it false, no sung row
     * shows a score, share icon or download button, because the row counts as having no record.
     */
    private boolean                m_bSungRecordEnable          = true;                                 // 已唱录音入口使能标志
    /**
     * Taken from each successful sung result. getStbSungMenuView combines it with the row's record
     * presence to decide whether a download button appears.
     */
    private boolean                m_bRecordDownloadEnable      = false;                                // 下载入口使能标志
    /**
     * Set when the server reports zero queued songs. On the queued tab, getKeyString then returns
     * null and cellForRow draws the placeholder prompt instead of song rows.
     */
    private boolean                m_bNoUnSungSong              = false;
    /**
     * Set once a queued window reaches the end of the list or the total is zero. Together with
     * m_bNoUnSungSong, it makes numberOfRow return a single placeholder row.
     */
    private boolean                m_bShowNoSongCellEnable      = false;

    /**
     * Chooses the list, table, counters and request fields that the shared methods use. setCurTab
     * is the only method that changes it.
     */
    private boolean                m_isSelectedTab              = true;

    /**
     * Share request built by getSharePageParam for the row whose share icon was tapped. The
     * share-type listener later adds the chosen type and opens ShareEditPage with it, so it must
     * be filled before the chooser is shown.
     */
    private ShareEditPage.ShareEditPageParam mShareEditPageParam = null;
    /**
     * Periodic refresh timer. doOnResume starts it, doOnPause stops it, and every getResultList
     * call resets it. Each tick goes to mOnTimerListener.
     */
    private SelectedUtil.CustomTimer mTimer                     = null;

    /**
     * Width in pixels of the k_flag_icon bitmap, read once in the constructor. Queued cells use
     * 3/2 of it as icon size (40 becomes 60) and sung cells use the width itself. It stays 0 if
     * the bitmap cannot be decoded.
     */
    private int                    mKFlagIconSize               = 0;

    /**
     * While true, timer ticks skip the refresh.
     */
    private boolean                mLoadingRecord               = false;

    /**
     * Feeds m_selectedTableView with a single section. The rows are the current queued window, or
     * one placeholder row when the server reported no queued songs.
     */
    private EvTableView.EvTableViewDataSource m_selectedTableViewDataSource = new EvTableView.EvTableViewDataSource() {
                                                                     @Override
                                                                     public int numberOfSection(
                                                                                                EvTableView tableView) {
                                                                         return 1;
                                                                     }

                                                                     @Override
                                                                     public int numberOfRow(
                                                                                            EvTableView tableView,
                                                                                            int section) {
                                                                         // Example: a total of 0 sets both flags, so exactly
                                                                         // one placeholder row is drawn. Otherwise the count
                                                                         // is the window size, such as 20 rows for start 0
                                                                         // and count 20.
                                                                         return m_bNoUnSungSong
                                                                                               && m_bShowNoSongCellEnable ? 1
                                                                                                                         : m_stbList.size();
                                                                     }

                                                                     @Override
                                                                     public EvTableViewCell cellForRow(
                                                                                                       EvTableView tableView,
                                                                                                       int section,
                                                                                                       int row) {
                                                                         // 创建TableViewCell,若缓存中存在，则直接重用
                                                                         EvTableViewCell cell = (EvTableViewCell)tableView
                                                                                                                          .dequeueReusableCellWithIdentifier(StbSongPageViewer.this.hashCode());
                                                                         if (null == cell) {
                                                                             cell = new EvTableViewCell(
                                                                                                        m_context,
                                                                                                        StbSongPageViewer.this.hashCode());
                                                                             cell.setExpandViewLeft(null);
                                                                             cell.setExpandViewTop(null);
                                                                             cell.setExpandViewRight(null);
                                                                             cell.setExpandViewMargin(EvMargin.Zero);
                                                                             cell.setIconViewReserveSpace(true);
                                                                             cell.setIconViewAutoHide(false);
                                                                             cell.setHighlightable(false);
                                                                         }
                                                                         // The same reuse identifier serves both placeholder
                                                                         // and song cells. Every property either initializer
                                                                         // may change, such as icon size, labels, background
                                                                         // and custom center label, is therefore reset here
                                                                         // before the row is filled.
                                                                         cell.setIconSize(mKFlagIconSize * 3 / 2);
                                                                         cell.getCenterMainLabel()
                                                                             .setSingleLine(true);
                                                                         cell.getCenterSubLabel()
                                                                             .setSingleLine(true);
                                                                         cell.setIconViewReserveSpace(true);
                                                                         cell.setCellBackgroundImage(null);
                                                                         cell.setCustomCenterMainLabel(null);
                                                                         // In the no-song state every row becomes the
                                                                         // placeholder. numberOfRow limits the table to that
                                                                         // one row when m_bShowNoSongCellEnable is also set.
                                                                         if (m_bNoUnSungSong) {
                                                                             // 无未唱歌曲时提示
                                                                             initUnSungCellWithoutSong(cell);
                                                                         } else {
                                                                             int i = m_stbStartIdxInList
                                                                                     + row;
                                                                             // 判断row是否有效
                                                                             if (row >= m_stbList
                                                                                                 .size()) {
                                                                                 // A row outside the current window is logged, when
                                                                                 // checkLogOut allows it, and yields a null cell
                                                                                 // instead of an index error on m_stbList.
                                                                                 if (checkLogOut()) {
                                                                                     EvLog.w(LOG_TAG,
                                                                                             "row="
                                                                                                     + row
                                                                                                     + ",total="
                                                                                                     + m_stbList
                                                                                                               .size());
                                                                                 }
                                                                                 cell = null;
                                                                             } else {
                                                                                 // On this tab getDataWithIndex uses the row
                                                                                 // unchanged. initUnSungCellWithSong adds
                                                                                 // m_stbStartIdxInList to it for the number and the
                                                                                 // menu choice.
                                                                                 initUnSungCellWithSong(
                                                                                                        cell,
                                                                                                        getDataWithIndex(row),
                                                                                                        row);
                                                                             }
                                                                         }
                                                                         return cell;
                                                                     }

                                                                     @Override
                                                                     public View headerViewForSection(
                                                                                                      EvTableView tableView,
                                                                                                      int section) {
                                                                         return null;
                                                                     }

                                                                     @Override
                                                                     public View footerViewForSection(
                                                                                                      EvTableView tableView,
                                                                                                      int section) {
                                                                         return null;
                                                                     }
                                                                 };

    /**
     * Toggles the expanded menu of a queued row. A tap when nothing is selected selects the row,
     * and a tap on the selected row collapses it. While a fetch is running, the tap leaves the
     * cell status as it was.
     */
    private EvTableView.OnSelectCellListener m_selectedTableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
                                                                             @Override
                                                                             public void onSelectCell(
                                                                                                      EvTableView tableView,
                                                                                                      int section,
                                                                                                      int row,
                                                                                                      EvTableView.EvTableViewCellStatus cellStatus) {
                                                                                 boolean bTmp = true;
                                                                                 if (!m_loadingState) {
                                                                                     // 更改选中状态
                                                                                     if (m_selectedIndex >= 0) {
                                                                                         if (m_selectedIndex == row) {
                                                                                             bTmp = false;
                                                                                             m_selectedIndex = -1;
                                                                                             // Collapsing copies -1 into m_lastSelectedIndex as
                                                                                             // well, so a later result cannot refer to the
                                                                                             // collapsed row.
                                                                                             m_lastSelectedIndex = m_selectedIndex;
                                                                                         }
                                                                                     } else {
                                                                                         m_selectedIndex = row;
                                                                                         m_lastSelectedIndex = m_selectedIndex;
                                                                                     }
                                                                                     // One flag drives both the selection and all four
                                                                                     // expand views, so the row's bottom menu opens and
                                                                                     // closes together with it.
                                                                                     cellStatus.bSelected = bTmp;
                                                                                     cellStatus.bShowExpandViewLeft = bTmp;
                                                                                     cellStatus.bShowExpandViewTop = bTmp;
                                                                                     cellStatus.bShowExpandViewRight = bTmp;
                                                                                     cellStatus.bShowExpandViewBottom = bTmp;
                                                                                 }
                                                                             }
                                                                         };

    /**
     * Sets m_selectedIndex back to -1 and collapses the row. Handlers that still need the row
     * after calling deselectCell read it before that call.
     */
    private EvTableView.OnDeselectCellListener m_selectedTableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {
                                                                                      @Override
                                                                                      public void onDeselectCell(
                                                                                                                 EvTableView tableView,
                                                                                                                 int section,
                                                                                                                 int row,
                                                                                                                 EvTableView.EvTableViewCellStatus cellStatus) {
                                                                                          boolean bTmp = false;
                                                                                          m_selectedIndex = -1;
                                                                                          cellStatus.bSelected = bTmp;
                                                                                          cellStatus.bShowExpandViewLeft = bTmp;
                                                                                          cellStatus.bShowExpandViewTop = bTmp;
                                                                                          cellStatus.bShowExpandViewRight = bTmp;
                                                                                          cellStatus.bShowExpandViewBottom = bTmp;
                                                                                      }
                                                                                  };

    /**
     * Pull-up on the queued table loads the window that follows the current one.
     */
    private EvDragUpdateTableView.OnDragViewActionListener m_selectedTableViewBottomUpdateActionListener = new EvDragUpdateTableView.OnDragViewActionListener() {
                                                                                       @Override
                                                                                       public void onDragViewDragMove(
                                                                                                                      EvDragUpdateTableView tableView,
                                                                                                                      float movePercent) {
                                                                                           // The pull-up hint text appears only while no drag
                                                                                           // load is pending and the queued tab is showing.
                                                                                           if (m_pullType == SelectedUtil.PULL_TYPE_NONE) {
                                                                                               if (m_isSelectedTab) {
                                                                                                   // 上拉提示信息
                                                                                                   SelectedUtil
                                                                                                               .setDragViewBottomText(
                                                                                                                                      tableView,
                                                                                                                                      "上拉显示更多已点歌曲",
                                                                                                                                      0);
                                                                                               }
                                                                                           }
                                                                                       }

                                                                                       @Override
                                                                                       public void onDragViewDragEnd(
                                                                                                                     EvDragUpdateTableView tableView,
                                                                                                                     float movePercent) {
                                                                                       }

                                                                                       @Override
                                                                                       public void onDragViewConfirmUpdate(
                                                                                                                           EvDragUpdateTableView tableView) {
                                                                                           // A drag load is already pending, so this confirm is
                                                                                           // dropped and its drag view returns to Idle.
                                                                                           if (m_pullType != 0) {
                                                                                               tableView
                                                                                                        .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
                                                                                               return;
                                                                                           }
                                                                                           if (m_isSelectedTab) {
                                                                                               // The end of the queue has been reached. For
                                                                                               // example, start 40 + count 20 >= total 55 marks the
                                                                                               // drag view finished without sending a request.
                                                                                               if (m_stbCurNumInPage
                                                                                                       + m_stbStartIdxInList >= m_stbTotalInList) {
                                                                                                   // 加载完成
                                                                                                   tableView
                                                                                                            .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                                                                                                   return;
                                                                                               }

                                                                                               m_stbRequestNum = 20;
                                                                                               // The next window starts right after the current
                                                                                               // one: start 40 with count 20 asks for 20 entries
                                                                                               // from position 60.
                                                                                               m_stbRequestStartPos = m_stbStartIdxInList
                                                                                                       + m_stbCurNumInPage;
                                                                                               // Page moves always send "0". Only doOnClickRefresh
                                                                                               // sends back the stored timestamp.
                                                                                               m_stbTimeStamp = "0";
                                                                                               m_stbLoadType = SelectedUtil.LoadType.LOAD_SELECTED;
                                                                                               getResultList();
                                                                                           }
                                                                                           // Set after the request starts. The success listener
                                                                                           // reads it to scroll to the first row of the new
                                                                                           // window, which continues from where the old bottom
                                                                                           // ended.
                                                                                           m_pullType = SelectedUtil.PULL_TYPE_BOTTOM;
                                                                                       }

                                                                                       @Override
                                                                                       public void onDragViewDragCancel(
                                                                                                                        EvDragUpdateTableView tableView) {
                                                                                       }
                                                                                   };

    /**
     * Pull-down on the queued table loads the window before the current one.
     */
    private EvDragUpdateTableView.OnDragViewActionListener m_selectedTableViewTopUpdateActionListener = new EvDragUpdateTableView.OnDragViewActionListener() {
                                                                                       @Override
                                                                                       public void onDragViewDragMove(
                                                                                                                      EvDragUpdateTableView tableView,
                                                                                                                      float movePercent) {
                                                                                           // The pull-down hint text appears only while no drag
                                                                                           // load is pending and the queued tab is showing.
                                                                                           if (m_pullType == SelectedUtil.PULL_TYPE_NONE) {
                                                                                               if (m_isSelectedTab) {
                                                                                                   // 下拉提示信息
                                                                                                   SelectedUtil
                                                                                                               .setDragViewTopText(
                                                                                                                                   tableView,
                                                                                                                                   "下拉显示更多已点歌曲",
                                                                                                                                   0);
                                                                                               }
                                                                                           }
                                                                                       }

                                                                                       @Override
                                                                                       public void onDragViewDragEnd(
                                                                                                                     EvDragUpdateTableView tableView,
                                                                                                                     float movePercent) {
                                                                                       }

                                                                                       @Override
                                                                                       public void onDragViewConfirmUpdate(
                                                                                                                           EvDragUpdateTableView tableView) {
                                                                                           // A pending drag load causes this confirm to be
                                                                                           // dropped and the top drag view to return to Idle.
                                                                                           if (m_pullType != 0) {
                                                                                               tableView
                                                                                                        .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.Idle);
                                                                                               return;
                                                                                           }
                                                                                           if (m_isSelectedTab) {
                                                                                               // 从当前起始位置往前请求
                                                                                               m_stbRequestNum = 20;
                                                                                               // Example: start 40 asks for 20 entries from 20.
                                                                                               // Start 10 gives -10, which is clamped to 0, so the
                                                                                               // window 0 to 19 overlaps the rows already shown.
                                                                                               m_stbRequestStartPos = m_stbStartIdxInList
                                                                                                       - m_stbRequestNum;
                                                                                               if (m_stbRequestStartPos < 0) {
                                                                                                   m_stbRequestStartPos = 0;
                                                                                               }
                                                                                               m_stbTimeStamp = "0";
                                                                                               m_stbLoadType = SelectedUtil.LoadType.LOAD_SELECTED;
                                                                                               getResultList();
                                                                                           }
                                                                                           // After the result, the table scrolls to the bottom,
                                                                                           // where the entries just before the old first row
                                                                                           // now sit.
                                                                                           m_pullType = SelectedUtil.PULL_TYPE_TOP;
                                                                                       }

                                                                                       @Override
                                                                                       public void onDragViewDragCancel(
                                                                                                                        EvDragUpdateTableView tableView) {
                                                                                       }
                                                                                   };

    // ////////////////////已点已唱Begin////////////////////////////////////////////
    private EvTableView.EvTableViewDataSource m_sungTableViewDataSource          = new EvTableView.EvTableViewDataSource() {
                                                                                     // Feeds m_sungTableView with one section. Its rows
                                                                                     // map to m_SungList in reverse, so the highest list
                                                                                     // index is drawn first.
                                                                                     @Override
                                                                                     public int numberOfSection(
                                                                                                                EvTableView tableView) {
                                                                                         return 1;
                                                                                     }

                                                                                     @Override
                                                                                     public int numberOfRow(
                                                                                                            EvTableView tableView,
                                                                                                            int section) {
                                                                                         // One row per kept sung entry. There is no
                                                                                         // placeholder row on this table; an empty list shows
                                                                                         // the empty view that hideHintView sets.
                                                                                         return m_SungList
                                                                                                          .size();
                                                                                     }

                                                                                     @Override
                                                                                     public EvTableViewCell cellForRow(
                                                                                                                       EvTableView tableView,
                                                                                                                       int section,
                                                                                                                       int row) {
                                                                                         // 创建TableViewCell,若缓存中存在，则直接重用
                                                                                         EvTableViewCell cell = (EvTableViewCell)tableView
                                                                                                                                          .dequeueReusableCellWithIdentifier(StbSongPageViewer.this.hashCode());
                                                                                         // Same reuse handling as the queued data source. A
                                                                                         // reused cell may carry another row's custom views,
                                                                                         // so initSungCell resets or hides each one it uses.
                                                                                         if (null == cell) {
                                                                                             cell = new EvTableViewCell(
                                                                                                                        m_context,
                                                                                                                        StbSongPageViewer.this.hashCode());
                                                                                             cell.setExpandViewLeft(null);
                                                                                             cell.setExpandViewTop(null);
                                                                                             cell.setExpandViewRight(null);
                                                                                             cell.setExpandViewMargin(EvMargin.Zero);
                                                                                             cell.setIconViewReserveSpace(true);
                                                                                             cell.setIconViewAutoHide(false);
                                                                                             cell.setHighlightable(false);
                                                                                         }
                                                                                         // Sung cells use the plain flag width as their icon
                                                                                         // size, while queued cells use 3/2 of it.
                                                                                         cell.setIconSize(mKFlagIconSize);
                                                                                         cell.getCenterMainLabel()
                                                                                             .setSingleLine(true);
                                                                                         cell.getCenterSubLabel()
                                                                                             .setSingleLine(true);
                                                                                         cell.setIconViewReserveSpace(true);
                                                                                         cell.setCellBackgroundImage(null);
                                                                                         cell.setCustomCenterMainLabel(null);

                                                                                         // initSungCell reads the map through the reversed
                                                                                         // index, so with 5 entries row 0 shows m_SungList
                                                                                         // entry 4.
                                                                                         initSungCell(
                                                                                                      cell,
                                                                                                      row);
                                                                                         return cell;
                                                                                     }

                                                                                     @Override
                                                                                     public View headerViewForSection(
                                                                                                                      EvTableView tableView,
                                                                                                                      int section) {
                                                                                         return null;
                                                                                     }

                                                                                     @Override
                                                                                     public View footerViewForSection(
                                                                                                                      EvTableView tableView,
                                                                                                                      int section) {
                                                                                         return null;
                                                                                     }
                                                                                 };

    /**
     * Applies the same toggle rules as the queued table's select listener to sung rows. Taps are
     * ignored while a fetch is running.
     */
    private EvTableView.OnSelectCellListener m_sungTableViewSelectCellListener   = new EvTableView.OnSelectCellListener() {
                                                                                     @Override
                                                                                     public void onSelectCell(
                                                                                                              EvTableView tableView,
                                                                                                              int section,
                                                                                                              int row,
                                                                                                              EvTableView.EvTableViewCellStatus cellStatus) {
                                                                                         boolean bTmp = true;
                                                                                         if (!m_loadingState) {
                                                                                             if (m_selectedIndex >= 0) {
                                                                                                 if (m_selectedIndex == row) {
                                                                                                     bTmp = false;
                                                                                                     m_selectedIndex = -1;
                                                                                                     m_lastSelectedIndex = m_selectedIndex;
                                                                                                 }
                                                                                             } else {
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
    /**
     * Sets m_selectedIndex back to -1 and collapses the row, like the queued deselect listener.
     */
    private EvTableView.OnDeselectCellListener m_sungTableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {
                                                                                     @Override
                                                                                     public void onDeselectCell(
                                                                                                                EvTableView tableView,
                                                                                                                int section,
                                                                                                                int row,
                                                                                                                EvTableView.EvTableViewCellStatus cellStatus) {
                                                                                         boolean bTmp = false;
                                                                                         m_selectedIndex = -1;
                                                                                         cellStatus.bSelected = bTmp;
                                                                                         cellStatus.bShowExpandViewLeft = bTmp;
                                                                                         cellStatus.bShowExpandViewTop = bTmp;
                                                                                         cellStatus.bShowExpandViewRight = bTmp;
                                                                                         cellStatus.bShowExpandViewBottom = bTmp;
                                                                                     }
                                                                                 };
    /**
     * Pull-up on the sung table. Because the rows are reversed, the bottom shows the lowest
     * positions, so this asks for the window before the current start.
     */
    private EvDragUpdateTableView.OnDragViewActionListener m_sungTableViewBottomUpdateActionListener = new EvDragUpdateTableView.OnDragViewActionListener() {
                                                                                     @Override
                                                                                     public void onDragViewDragMove(
                                                                                                                    EvDragUpdateTableView tableView,
                                                                                                                    float movePercent) {
                                                                                         // The hint text is shown only when the sung tab is
                                                                                         // visible and no drag load is pending.
                                                                                         if (m_pullType == SelectedUtil.PULL_TYPE_NONE) {
                                                                                             if (!m_isSelectedTab) {
                                                                                                 // 上拉提示信息
                                                                                                 SelectedUtil
                                                                                                             .setDragViewBottomText(
                                                                                                                                    tableView,
                                                                                                                                    "上拉显示更多已唱歌曲和录音",
                                                                                                                                    0);
                                                                                             }
                                                                                         }
                                                                                     }

                                                                                     @Override
                                                                                     public void onDragViewDragEnd(
                                                                                                                   EvDragUpdateTableView tableView,
                                                                                                                   float movePercent) {
                                                                                     }

                                                                                     @Override
                                                                                     public void onDragViewConfirmUpdate(
                                                                                                                         EvDragUpdateTableView tableView) {
                                                                                         // A pending drag load makes this confirm return its
                                                                                         // drag view to Idle without sending a request.
                                                                                         if (m_pullType != 0) {
                                                                                             tableView
                                                                                                      .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
                                                                                             return;
                                                                                         }
                                                                                         if (!m_isSelectedTab) {
                                                                                             // Start 0 means nothing lies before the window, so
                                                                                             // the drag view is marked finished instead of
                                                                                             // sending a request.
                                                                                             if (m_SungStartIdxInList == 0) {
                                                                                                 // 加载完成
                                                                                                 tableView
                                                                                                          .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                                                                                                 return;
                                                                                             }

                                                                                             // 从当前起始位置往前请求
                                                                                             m_SungRequestNum = 20;
                                                                                             // Example: start 45 requests 20 entries from 25.
                                                                                             // Start 8 requests from 0, which overlaps the
                                                                                             // current window.
                                                                                             m_SungRequestStartPos = m_SungStartIdxInList
                                                                                                     - m_SungRequestNum;
                                                                                             if (m_SungRequestStartPos < 0) {
                                                                                                 m_SungRequestStartPos = 0;
                                                                                             }
                                                                                             m_stbLoadType = SelectedUtil.LoadType.LOAD_SUNG;
                                                                                             m_SungTimeStamp = "0";
                                                                                             getResultList();
                                                                                         }
                                                                                         // The success listener turns a bottom pull into a
                                                                                         // scroll to the first row of the new window.
                                                                                         m_pullType = SelectedUtil.PULL_TYPE_BOTTOM;
                                                                                     }

                                                                                     @Override
                                                                                     public void onDragViewDragCancel(
                                                                                                                      EvDragUpdateTableView tableView) {
                                                                                     }
                                                                                 };

    /**
     * Pull-down on the sung table asks for the window after the current one. The reversal draws
     * those later positions above the current rows.
     */
    private EvDragUpdateTableView.OnDragViewActionListener m_sungTableViewTopUpdateActionListener = new EvDragUpdateTableView.OnDragViewActionListener() {
                                                                                     @Override
                                                                                     public void onDragViewDragMove(
                                                                                                                    EvDragUpdateTableView tableView,
                                                                                                                    float movePercent) {
                                                                                         if (m_pullType == SelectedUtil.PULL_TYPE_NONE) {
                                                                                             if (!m_isSelectedTab) {
                                                                                                 // 下拉提示信息
                                                                                                 SelectedUtil
                                                                                                             .setDragViewTopText(
                                                                                                                                 tableView,
                                                                                                                                 "下拉显示更多已唱歌曲和录音",
                                                                                                                                 0);
                                                                                             }
                                                                                         }
                                                                                     }

                                                                                     @Override
                                                                                     public void onDragViewDragEnd(
                                                                                                                   EvDragUpdateTableView tableView,
                                                                                                                   float movePercent) {
                                                                                     }

                                                                                     @Override
                                                                                     public void onDragViewConfirmUpdate(
                                                                                                                         EvDragUpdateTableView tableView) {
                                                                                         if (m_pullType != 0) {
                                                                                             tableView
                                                                                                      .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.Idle);
                                                                                             return;
                                                                                         }
                                                                                         if (!m_isSelectedTab) {
                                                                                             // Example: start 25, count 20 and total 45 reach the
                                                                                             // end, so the top drag view is marked finished
                                                                                             // without a request.
                                                                                             if (m_SungStartIdxInList
                                                                                                     + m_SungCurNumInPage >= m_SungTotalInList) {
                                                                                                 // 加载完成
                                                                                                 tableView
                                                                                                          .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                                                                                                 return;
                                                                                             }

                                                                                             m_SungRequestNum = 20;
                                                                                             // The next sung window starts after the current one:
                                                                                             // 25 + 20 = 45.
                                                                                             m_SungRequestStartPos = m_SungStartIdxInList
                                                                                                     + m_SungCurNumInPage;
                                                                                             m_SungTimeStamp = "0";
                                                                                             m_stbLoadType = SelectedUtil.LoadType.LOAD_SUNG;
                                                                                             getResultList();
                                                                                         }
                                                                                         // The success listener turns a top pull into a
                                                                                         // scroll to the last row of the new window.
                                                                                         m_pullType = SelectedUtil.PULL_TYPE_TOP;
                                                                                     }

                                                                                     @Override
                                                                                     public void onDragViewDragCancel(
                                                                                                                      EvDragUpdateTableView tableView) {
                                                                                     }
                                                                                 };
    // ////////////////////已点已唱End////////////////////////////////////////////

    private EvTableView.OnScrollStateChangedListener m_onScrollStateChangedListener = new EvTableView.OnScrollStateChangedListener() {
                                                                                     // Shared by both tables. While the list is flung or
                                                                                     // dragged, the float view is hidden. When scrolling
                                                                                     // stops, checkFloatViewState runs, and it can only
                                                                                     // hide the view.
                                                                                     @Override
                                                                                     public void onScrollStateChanged(
                                                                                                                      EvTableView tableView,
                                                                                                                      int state) {
                                                                                         if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                                                                             checkFloatViewState();
                                                                                         } else if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                                                                                                 || state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                                                                                             // 隐藏浮标视图
                                                                                             setFloatViewState(false);
                                                                                         }
                                                                                     }
                                                                                 };

    // ////////////////////点歌操作begin////////////////////////////////////////////
    private EvOperation.EvOperationObserver.OnFinishListener m_onStbCtrlFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {
                                                                                     // Handles the skip-song result started from the
                                                                                     // control bar. On success with m_isNeedToRefresh
                                                                                     // set, it reloads the current list, and the loading
                                                                                     // hint of that reload replaces the skip hint.
                                                                                     @Override
                                                                                     public void onFinish(
                                                                                                          EvOperation.EvOperationParam param,
                                                                                                          EvOperation.EvOperationResult result,
                                                                                                          Object userData) {
                                                                                         InteractionOperation.InteractionOperationResult appResult = (InteractionOperation.InteractionOperationResult)result;
                                                                                         // On failure the refresh request is dropped and the
                                                                                         // hint is removed.
                                                                                         if (appResult.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                                                                                             m_isNeedToRefresh = false;
                                                                                             hideHintView();
                                                                                             // A bind-code error shows the server message, clears
                                                                                             // the binding and returns to the home page. Other
                                                                                             // errors only remove the hint.
                                                                                             if (appResult.errCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE) {
                                                                                                 EvToast.show(
                                                                                                              m_context,
                                                                                                              appResult.errMsg,
                                                                                                              0);
                                                                                                 KTVTool.clearBindStatusAndJumpToHomePage(m_ownerPage);
                                                                                             }

                                                                                         } else {
                                                                                             // The flag is cleared before reloadView, so a later
                                                                                             // result does not trigger a second reload.
                                                                                             if (m_isNeedToRefresh) {
                                                                                                 m_isNeedToRefresh = false;
                                                                                                 reloadView();
                                                                                             } else {
                                                                                                 hideHintView();
                                                                                             }
                                                                                         }
                                                                                     }
                                                                                 };

    /**
     * Handles top, delete and re-add results from the row menus. The row is identified through
     * m_lastSelectedIndex, not the current selection.
     */
    private EvOperation.EvOperationObserver.OnFinishListener m_onStbSongOptFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {
                                                                                     @Override
                                                                                     public void onFinish(
                                                                                                          EvOperation.EvOperationParam param,
                                                                                                          EvOperation.EvOperationResult result,
                                                                                                          Object userData) {
                                                                                         // On failure the server message is shown and the
                                                                                         // hint removed, and a bind-code error leads to the
                                                                                         // home page. No user track or history is saved in
                                                                                         // that case.
                                                                                         StbSongOptOperation.StbSongOptOperationResult appResult = (StbSongOptOperation.StbSongOptOperationResult)result;
                                                                                         if (appResult.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                                                                                             showToast(appResult.mErrorMsg);
                                                                                             hideHintView();
                                                                                             if (appResult.mErrorCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE) {
                                                                                                 // 清除绑定标志
                                                                                                 KTVTool.clearBindStatusAndJumpToHomePage(m_ownerPage);
                                                                                             }
                                                                                         } else {
                                                                                             EvLog.i(LOG_TAG,
                                                                                                     "ctrltype="
                                                                                                             + appResult.ctrlType
                                                                                                             + ","
                                                                                                             + m_isNeedToRefresh);
                                                                                             // 统计用户行为
                                                                                             saveUserTrack(
                                                                                                           m_lastSelectedIndex,
                                                                                                           appResult.ctrlType);

                                                                                             // A ctrlType 40 result also stores the row as
                                                                                             // ordered history. saveUserTrack above maps 40, 41
                                                                                             // and 42 to its own operation codes and ignores
                                                                                             // other types.
                                                                                             if (appResult.ctrlType == 40) {
                                                                                                 saveOrderedHistory(m_lastSelectedIndex);
                                                                                             }
                                                                                             // When a refresh was requested, a ctrlType 40 result
                                                                                             // only removes the hint, while other types reload
                                                                                             // the current list. The top and delete handlers set
                                                                                             // the refresh flag; the re-add handler does not.
                                                                                             if (m_isNeedToRefresh) {
                                                                                                 m_isNeedToRefresh = false;
                                                                                                 if (appResult.ctrlType == 40) {
                                                                                                     hideHintView();
                                                                                                 } else {
                                                                                                     reloadView();
                                                                                                 }
                                                                                             } else {
                                                                                                 hideHintView();
                                                                                             }
                                                                                             // mErrorMsg is shown on success too. showToast skips
                                                                                             // it when it is null.
                                                                                             showToast(appResult.mErrorMsg);
                                                                                         }
                                                                                     }
                                                                                 };

    /**
     * Handles the collect result from either table's menu.
     */
    private EvOperation.EvOperationObserver.OnFinishListener m_onCollectSongOptFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {
                                                                                     @Override
                                                                                     public void onFinish(
                                                                                                          EvOperation.EvOperationParam param,
                                                                                                          EvOperation.EvOperationResult result,
                                                                                                          Object userData) {
                                                                                         CollectSongOptOperation.CollectSongOptOperationResult appResult = (CollectSongOptOperation.CollectSongOptOperationResult)result;
                                                                                         // The hint is removed and the message shown whatever
                                                                                         // the result type. There is no reload and no
                                                                                         // bind-code handling here.
                                                                                         hideHintView();

                                                                                         // 展示信息
                                                                                         showToast(appResult.mErrorMsg);
                                                                                     }
                                                                                 };

    /**
     * Handles each queued-list fetch. On success it replaces the local window, updates the window
     * fields and drag statuses, reloads and scrolls the table, and clears the loading state. On
     * failure it marks the drag views and notice label according to the error code.
     */
    private EvOperation.EvOperationObserver.OnFinishListener m_onGetStbSongListener = new EvOperation.EvOperationObserver.OnFinishListener() {
                                                                                     @Override
                                                                                     public void onFinish(
                                                                                                          EvOperation.EvOperationParam param,
                                                                                                          EvOperation.EvOperationResult result,
                                                                                                          Object userData) {
                                                                                         StbSongOperation.StbSongOperationResult appResult = (StbSongOperation.StbSongOperationResult)result;
                                                                                         if (appResult.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                                                                                             // Cleared first and set again below only if the
                                                                                             // total is zero.
                                                                                             m_bNoUnSungSong = false;
                                                                                             // 处理查询结果
                                                                                             List<Map<String, String>> tmpList = appResult.mResultList;
                                                                                             int size = tmpList
                                                                                                               .size();
                                                                                             int count = 0;
                                                                                             // The new window replaces the old one entirely. Rows
                                                                                             // without a songid are skipped in both lists so they
                                                                                             // stay parallel.
                                                                                             m_stbList.clear();
                                                                                             m_stbKeyList.clear();
                                                                                             for (int i = 0; i < size; i++) {
                                                                                                 String key = tmpList.get(
                                                                                                                          i).get(
                                                                                                                                 "songid");
                                                                                                 if (key != null) {
                                                                                                     m_stbList.add(tmpList.get(i));
                                                                                                     m_stbKeyList.add(key);
                                                                                                     count++;
                                                                                                 }
                                                                                             }
                                                                                             // Count of kept entries. For example, 20 returned
                                                                                             // entries with one missing songid give 19, so the
                                                                                             // next pull-up starts at start + 19.
                                                                                             m_stbCurNumInPage = count;
                                                                                             m_stbStartIdxInList = appResult.mStartPos;
                                                                                             m_stbTotalInList = appResult.mTotalNum;
                                                                                             // Stored for doOnClickRefresh, the only request that
                                                                                             // sends it back.
                                                                                             m_stbTimeStamp = appResult.mTimeStamp;
                                                                                             // 判断服务器端已点为0的情况
                                                                                             if (m_stbTotalInList == 0) {
                                                                                                 // A zero total switches the table to the placeholder
                                                                                                 // row and makes getKeyString return null on this
                                                                                                 // tab.
                                                                                                 m_bNoUnSungSong = true;
                                                                                             }
                                                                                             // When the window starts at position 0, nothing lies
                                                                                             // before it, so pull-down is finished. Otherwise
                                                                                             // pull-down is set back to Idle.
                                                                                             if (m_stbStartIdxInList == 0) {
                                                                                                 // toplist为空
                                                                                                 m_selectedTableView
                                                                                                                    .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                                                                                             } else {
                                                                                                 m_selectedTableView
                                                                                                                    .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.Idle);
                                                                                             }
                                                                                             // End of the queue: for example, start 0, count 7
                                                                                             // and total 7 finish pull-up and enable the
                                                                                             // placeholder flag, which only takes effect while
                                                                                             // m_bNoUnSungSong is set.
                                                                                             if (m_stbStartIdxInList
                                                                                                     + m_stbCurNumInPage >= m_stbTotalInList
                                                                                                     || m_stbTotalInList == 0) {
                                                                                                 // bottomlist为空
                                                                                                 m_bShowNoSongCellEnable = true;
                                                                                                 m_selectedTableView
                                                                                                                    .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                                                                                             } else {
                                                                                                 m_selectedTableView
                                                                                                                    .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
                                                                                             }

                                                                                             // 判断是否需要滚动至对应位置
                                                                                             if (m_stbLoadType == SelectedUtil.LoadType.LOAD_BOTTOM_PAGE) {
                                                                                                 // The control-bar jumps choose the scroll: to-bottom
                                                                                                 // scrolls to the last row and to-top to the first.
                                                                                                 m_bNeedToScrollToBottom = true;
                                                                                             } else if (m_stbLoadType == SelectedUtil.LoadType.LOAD_TOP_PAGE) {
                                                                                                 m_bNeedToScrollToTop = true;
                                                                                             }
                                                                                             // The load type is used up here. The generic failure
                                                                                             // path resets it as well.
                                                                                             m_stbLoadType = SelectedUtil.LoadType.LOAD_NONE;

                                                                                             // The hint is removed before the table reloads,
                                                                                             // which also restores touches and the empty notice.
                                                                                             hideHintView();

                                                                                             // 判断浮标视图显示与否
                                                                                             if (m_stbList
                                                                                                          .size() <= 0) {
                                                                                                 // An empty window hides the float view before the
                                                                                                 // table redraws.
                                                                                                 setFloatViewState(false);
                                                                                             }
                                                                                             // 刷新TableView的数据
                                                                                             reloadTableViewData();

                                                                                             // 判断是否需要滚动至对应位置
                                                                                             if (m_pullType == SelectedUtil.PULL_TYPE_BOTTOM) {
                                                                                                 // 上拉
                                                                                                 m_bNeedToScrollToTop = true;
                                                                                             } else if (m_pullType == SelectedUtil.PULL_TYPE_TOP) {
                                                                                                 // 下拉
                                                                                                 m_bNeedToScrollToBottom = true;
                                                                                             }
                                                                                             // The pull flags were set after the reload. Pull-up
                                                                                             // scrolls to the first row of the new window and
                                                                                             // pull-down to its last, next to what was visible.
                                                                                             // If a jump flag is also set, bottom wins.
                                                                                             scrollToPosition();

                                                                                             // Loading and pull state are cleared only after the
                                                                                             // scroll, so taps and drags are accepted again once
                                                                                             // the table is in place.
                                                                                             m_loadingState = false;
                                                                                             m_pullType = SelectedUtil.PULL_TYPE_NONE;

                                                                                             // Any selection is dropped because the old row index
                                                                                             // may now point at a different song in the replaced
                                                                                             // window.
                                                                                             m_selectedIndex = -1;
                                                                                             m_lastSelectedIndex = m_selectedIndex;
                                                                                             // Re-checked after the reload so an empty list keeps
                                                                                             // the float view hidden.
                                                                                             checkFloatViewState();
                                                                                         } else {
                                                                                             // 操作失败
                                                                                             // Error code 3 only removes the wait hint. The drag
                                                                                             // views keep their current status and no toast is
                                                                                             // shown.
                                                                                             if (appResult.mErrorCode == SelectedUtil.ERR_ID_ERROR_SAME_TIMESTAMP) {
                                                                                                 // 加载完成
                                                                                                 hideHintView();
                                                                                             } else if (appResult.mErrorCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE) {
                                                                                                 // Bind-code error: pull and loading state are
                                                                                                 // cleared, the message is shown and the binding is
                                                                                                 // cleared. The method then returns before the common
                                                                                                 // reset below, so m_stbLoadType and the selection
                                                                                                 // keep their values.
                                                                                                 m_pullType = SelectedUtil.PULL_TYPE_NONE;
                                                                                                 m_loadingState = false;
                                                                                                 hideHintView();
                                                                                                 showToast(appResult.mErrorMsg);
                                                                                                 if (appResult.mErrorCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE) {
                                                                                                     // 清除绑定标志
                                                                                                     KTVTool.clearBindStatusAndJumpToHomePage(m_ownerPage);
                                                                                                 }
                                                                                                 return;
                                                                                             } else {
                                                                                                 // 操作失败
                                                                                                 if (!m_bNoUnSungSong) {
                                                                                                     // The failed direction is marked LoadFailed: top for
                                                                                                     // a to-top jump or pull-down, bottom for a to-bottom
                                                                                                     // jump or pull-up, and top otherwise. This is
                                                                                                     // skipped while the placeholder state is active.
                                                                                                     if (m_stbLoadType == SelectedUtil.LoadType.LOAD_TOP_PAGE
                                                                                                             || m_pullType == SelectedUtil.PULL_TYPE_TOP) {
                                                                                                         m_selectedTableView
                                                                                                                            .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.LoadFailed);
                                                                                                     } else if (m_stbLoadType == SelectedUtil.LoadType.LOAD_BOTTOM_PAGE
                                                                                                             || m_pullType == SelectedUtil.PULL_TYPE_BOTTOM) {
                                                                                                         m_selectedTableView
                                                                                                                            .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFailed);
                                                                                                     } else {
                                                                                                         m_selectedTableView
                                                                                                                            .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.LoadFailed);
                                                                                                     }
                                                                                                 }
                                                                                                 // The server message is shown, the hint removed, and
                                                                                                 // the notice label given the load-error text.
                                                                                                 showToast(appResult.mErrorMsg);
                                                                                                 hideHintView();
                                                                                                 setNoticeLabelText("加载时出错");
                                                                                             }
                                                                                             // Common reset for the same-timestamp and generic
                                                                                             // failure paths. It re-enables drags and taps and
                                                                                             // drops the selection.
                                                                                             m_pullType = SelectedUtil.PULL_TYPE_NONE;
                                                                                             m_stbLoadType = SelectedUtil.LoadType.LOAD_NONE;
                                                                                             m_loadingState = false;

                                                                                             m_selectedIndex = -1;
                                                                                             m_lastSelectedIndex = m_selectedIndex;
                                                                                             checkFloatViewState();
                                                                                         }
                                                                                     }
                                                                                 };

    /**
     * Handles each sung-list fetch. The flow matches the queued listener, but the top and bottom
     * drag statuses are swapped because sung rows are drawn in reverse, and there is no
     * placeholder state.
     */
    private EvOperation.EvOperationObserver.OnFinishListener m_onGetSungSongListener = new EvOperation.EvOperationObserver.OnFinishListener() {
                                                                                     @Override
                                                                                     public void onFinish(
                                                                                                          EvOperation.EvOperationParam param,
                                                                                                          EvOperation.EvOperationResult result,
                                                                                                          Object userData) {
                                                                                         StbSongOperation.StbSongOperationResult appResult = (StbSongOperation.StbSongOperationResult)result;
                                                                                         if (appResult.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                                                                                             // 处理查询结果
                                                                                             List<Map<String, String>> tmpList = appResult.mResultList;
                                                                                             // Download availability arrives with each sung
                                                                                             // result and is applied when cells are next drawn.
                                                                                             m_bRecordDownloadEnable = appResult.mDownloadEnable;// 下载入口使能标志
                                                                                             int size = tmpList
                                                                                                               .size();
                                                                                             int count = 0;
                                                                                             // The new window replaces the old one. Rows without
                                                                                             // a songid are skipped in both lists so the reversed
                                                                                             // indexes stay aligned.
                                                                                             m_SungList.clear();
                                                                                             m_SungKeyList.clear();
                                                                                             for (int i = 0; i < size; i++) {
                                                                                                 String key = tmpList.get(
                                                                                                                          i).get(
                                                                                                                                 "songid");
                                                                                                 if (key != null) {
                                                                                                     m_SungList.add(tmpList.get(i));
                                                                                                     m_SungKeyList.add(key);
                                                                                                     count++;
                                                                                                 }
                                                                                             }
                                                                                             // Count of kept entries. For example, start 25 with
                                                                                             // count 20 makes the next pull-down request start at
                                                                                             // 45.
                                                                                             m_SungCurNumInPage = count;
                                                                                             m_SungStartIdxInList = appResult.mStartPos;
                                                                                             m_SungTotalInList = appResult.mTotalNum;
                                                                                             // Stored for doOnClickRefresh, which is the only
                                                                                             // sung request that reuses it.
                                                                                             m_SungTimeStamp = appResult.mTimeStamp;

                                                                                             // At the end of the list (start + count >= total, or
                                                                                             // total 0), the top drag view, which loads later
                                                                                             // positions, is finished.
                                                                                             if (m_SungStartIdxInList
                                                                                                     + m_SungCurNumInPage >= m_SungTotalInList
                                                                                                     || m_SungTotalInList == 0) {
                                                                                                 // toplist为空
                                                                                                 m_sungTableView
                                                                                                               .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                                                                                             } else {
                                                                                                 m_sungTableView
                                                                                                               .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.Idle);
                                                                                             }
                                                                                             // Start 0 finishes the bottom drag view, which loads
                                                                                             // earlier positions.
                                                                                             if (m_SungStartIdxInList == 0) {
                                                                                                 // bottomlist为空
                                                                                                 m_sungTableView
                                                                                                               .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
                                                                                             } else {
                                                                                                 m_sungTableView
                                                                                                               .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
                                                                                             }

                                                                                             // 判断是否需要滚动至对应位置
                                                                                             if (m_stbLoadType == SelectedUtil.LoadType.LOAD_TOP_PAGE) {
                                                                                                 // For the sung list, a to-top jump scrolls to the
                                                                                                 // first row and a to-bottom jump to the last.
                                                                                                 m_bNeedToScrollToTop = true;
                                                                                             } else if (m_stbLoadType == SelectedUtil.LoadType.LOAD_BOTTOM_PAGE) {
                                                                                                 m_bNeedToScrollToBottom = true;
                                                                                             }

                                                                                             // Removing the hint restores touches and sets the
                                                                                             // no-songs empty view on the sung table.
                                                                                             hideHintView();

                                                                                             // 判断浮标视图显示与否
                                                                                             if (m_SungList
                                                                                                            .size() <= 0) {
                                                                                                 setFloatViewState(false);
                                                                                             }
                                                                                             // 刷新TableView的数据
                                                                                             reloadTableViewData();

                                                                                             // 判断是否需要滚动至对应位置
                                                                                             if (m_pullType == SelectedUtil.PULL_TYPE_BOTTOM) {
                                                                                                 // 上拉
                                                                                                 m_bNeedToScrollToTop = true;
                                                                                             } else if (m_pullType == SelectedUtil.PULL_TYPE_TOP) {
                                                                                                 // 下拉
                                                                                                 m_bNeedToScrollToBottom = true;
                                                                                             }
                                                                                             // Pull-up, which loaded earlier positions, scrolls
                                                                                             // to the first row. Pull-down, which loaded later
                                                                                             // positions, scrolls to the last row.
                                                                                             scrollToPosition();

                                                                                             // Loading, pull and load type are cleared only after
                                                                                             // the scroll, so new taps and drags start from a
                                                                                             // settled table.
                                                                                             m_loadingState = false;
                                                                                             m_pullType = SelectedUtil.PULL_TYPE_NONE;
                                                                                             m_stbLoadType = SelectedUtil.LoadType.LOAD_NONE;

                                                                                             m_selectedIndex = -1;
                                                                                             m_lastSelectedIndex = m_selectedIndex;
                                                                                             checkFloatViewState();
                                                                                         } else {
                                                                                             // 操作失败
                                                                                             if (appResult.mErrorCode == SelectedUtil.ERR_ID_ERROR_SAME_TIMESTAMP) {
                                                                                                 // 加载完成
                                                                                                 hideHintView();
                                                                                             } else if (appResult.mErrorCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE) {
                                                                                                 // Bind-code error: loading is cleared, the message
                                                                                                 // shown and the binding cleared through KTVTool. The
                                                                                                 // method then returns before the common reset.
                                                                                                 m_loadingState = false;
                                                                                                 hideHintView();
                                                                                                 showToast(appResult.mErrorMsg);
                                                                                                 if (appResult.mErrorCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE) {
                                                                                                     // 清除绑定标志
                                                                                                     KTVTool.clearBindStatusAndJumpToHomePage(m_ownerPage);
                                                                                                 }
                                                                                                 return;
                                                                                             } else {
                                                                                                 // 操作失败
                                                                                                 if (m_stbLoadType == SelectedUtil.LoadType.LOAD_TOP_PAGE
                                                                                                         || m_pullType == SelectedUtil.PULL_TYPE_TOP) {
                                                                                                     // Marks the failed direction on the sung table with
                                                                                                     // the same rules as the queued listener, but without
                                                                                                     // the placeholder check.
                                                                                                     m_sungTableView
                                                                                                                    .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.LoadFailed);
                                                                                                 } else if (m_stbLoadType == SelectedUtil.LoadType.LOAD_BOTTOM_PAGE
                                                                                                         || m_pullType == SelectedUtil.PULL_TYPE_BOTTOM) {
                                                                                                     m_sungTableView
                                                                                                                    .setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFailed);
                                                                                                 } else {
                                                                                                     m_sungTableView
                                                                                                                    .setDragViewTopStatus(EvDragUpdateTableView.DragStatus.LoadFailed);
                                                                                                 }
                                                                                                 // The server message is shown, the hint removed and
                                                                                                 // the notice label given the load-error text.
                                                                                                 showToast(appResult.mErrorMsg);
                                                                                                 hideHintView();
                                                                                                 setNoticeLabelText("加载时出错");
                                                                                             }
                                                                                             // Common reset for the same-timestamp and generic
                                                                                             // failure paths on the sung list.
                                                                                             m_pullType = SelectedUtil.PULL_TYPE_NONE;
                                                                                             m_stbLoadType = SelectedUtil.LoadType.LOAD_NONE;
                                                                                             m_loadingState = false;

                                                                                             m_selectedIndex = -1;
                                                                                             m_lastSelectedIndex = m_selectedIndex;
                                                                                             checkFloatViewState();
                                                                                         }
                                                                                     }
                                                                                 };

    // //////////////////点歌操作end////////////////////////////////
    // /////////////////////////页面内部Listener方法//////////////////////////////////////////

    private View.OnClickListener               m_onAddSongListener               = new View.OnClickListener() {
                                                                                     // Top action from a queued row's menu. It requests a
                                                                                     // reload after the result, then starts
                                                                                     // StbSongOptType_Top for the selected row's songid
                                                                                     // with the flag from getPingfenFlagOnSTB and logs a
                                                                                     // statistic event.
                                                                                     @Override
                                                                                     public void onClick(
                                                                                                         View v) {
                                                                                         // Returns null when no row is selected, the index is
                                                                                         // outside the window, or the placeholder is shown.
                                                                                         // In those cases no operation starts.
                                                                                         String songId = getKeyString(m_selectedIndex);
                                                                                         m_isNeedToRefresh = true;
                                                                                         if (songId != null) {
                                                                                             // 显示等待框
                                                                                             showHintView("顶歌...");
                                                                                             // Copied before the request so the result handler
                                                                                             // can still track and record this row after the cell
                                                                                             // is deselected.
                                                                                             m_lastSelectedIndex = m_selectedIndex;
                                                                                             startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top,
                                                                                                                      songId,
                                                                                                                      getPingfenFlagOnSTB(m_selectedIndex),
                                                                                                                      m_onStbSongOptFinishListener);
                                                                                             // 统计
                                                                                             StatisticLog.onEvent(
                                                                                                                  m_context,
                                                                                                                  songId,
                                                                                                                  StatisticLog.OPTTYPE_TOP,
                                                                                                                  EvAppState.getInstance()
                                                                                                                            .getCustomID());
                                                                                             m_sungTableView
                                                                                                            .deselectCell(
                                                                                                                          0,
                                                                                                                          m_selectedIndex);
                                                                                         }
                                                                                     }
                                                                                 };

    /**
     * Delete action from a queued row's menu, with the same flow as the top action but using
     * StbSongOptType_Del. The result handler uses the m_lastSelectedIndex copy made when the row
     * was selected.
     */
    private View.OnClickListener               m_onDeleteSongListener            = new View.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(
                                                                                                         View v) {
                                                                                         String songId = getKeyString(m_selectedIndex);
                                                                                         m_isNeedToRefresh = true;
                                                                                         if (songId != null) {
                                                                                             // 显示等待框
                                                                                             showHintView("删歌...");
                                                                                             // The reload requested above runs in
                                                                                             // m_onStbSongOptFinishListener when the result
                                                                                             // succeeds.
                                                                                             startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Del,
                                                                                                                      songId,
                                                                                                                      getPingfenFlagOnSTB(m_selectedIndex),
                                                                                                                      m_onStbSongOptFinishListener);
                                                                                             // 统计
                                                                                             StatisticLog.onEvent(
                                                                                                                  m_context,
                                                                                                                  songId,
                                                                                                                  StatisticLog.OPTTYPE_DELETE,
                                                                                                                  EvAppState.getInstance()
                                                                                                                            .getCustomID());

                                                                                             // Collapses the row's menu after the request is
                                                                                             // sent.
                                                                                             m_selectedTableView
                                                                                                                .deselectCell(
                                                                                                                              0,
                                                                                                                              m_selectedIndex);
                                                                                         }
                                                                                     }
                                                                                 };

    /**
     * Collects the selected song for the signed-in user. If nobody is signed in, it opens the
     * login page and collects only if the login succeeds.
     */
    private View.OnClickListener               m_onCollectSongListener           = new View.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(
                                                                                                         View v) {
                                                                                         // 获取当前索引
                                                                                         String songId = getKeyString(m_selectedIndex);
                                                                                         // Nothing happens without a valid songid for the
                                                                                         // selected row.
                                                                                         if (songId != null) {
                                                                                             if (!EvAppState.getInstance()
                                                                                                            .isLogin()) {
                                                                                                 showToast(m_context.getResources()
                                                                                                                    .getString(R.string.hint_login_first));
                                                                                                 // 需要重新登录
                                                                                                 UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(
                                                                                                                                                   m_ownerPage.getTabIndex());
                                                                                                 // The songid is captured now, so the collect after
                                                                                                 // login targets the row that was tapped even if the
                                                                                                 // list reloads in between.
                                                                                                 param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                                                                                                     @Override
                                                                                                     public void onLoginResult(
                                                                                                                               boolean bSuccess,
                                                                                                                               Object onLoginResultParam) {
                                                                                                         if (bSuccess) {
                                                                                                             collectSong(songId);
                                                                                                         }
                                                                                                     }
                                                                                                 };
                                                                                                 // The login page opens in the owner page's tab.
                                                                                                 m_ownerPage.getOwnerController()
                                                                                                            .requestCreate(UserLoginPage.class,
                                                                                                                           param);
                                                                                             } else {
                                                                                                 // 已登录直接收藏
                                                                                                 collectSong(songId);
                                                                                                 // The hint is shown after the operation starts.
                                                                                                 // m_onCollectSongOptFinishListener removes it
                                                                                                 // whatever the outcome.
                                                                                                 showHintView("收藏...");
                                                                                                 // Collect appears in both tables' menus, so the
                                                                                                 // visible table is the one deselected.
                                                                                                 if (m_isSelectedTab) {
                                                                                                     m_selectedTableView
                                                                                                                        .deselectCell(
                                                                                                                                      0,
                                                                                                                                      m_selectedIndex);
                                                                                                 } else {
                                                                                                     m_sungTableView
                                                                                                                    .deselectCell(
                                                                                                                                  0,
                                                                                                                                  m_selectedIndex);
                                                                                                 }
                                                                                             }
                                                                                         }
                                                                                     }
                                                                                 };

    /**
     * Re-add (StbSongOptType_Add) action from a sung row's menu. The songid comes from the
     * reversed sung key lookup, and the result goes to m_onStbSongOptFinishListener.
     */
    private View.OnClickListener               m_onReSingListener                = new View.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(
                                                                                                         View v) {
                                                                                         String songId = getKeyString(m_selectedIndex);
                                                                                         if (songId != null) {
                                                                                             // m_isNeedToRefresh is not set here, so the result
                                                                                             // reloads only if another handler left it set.
                                                                                             startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add,
                                                                                                                      songId,
                                                                                                                      getPingfenFlagOnSTB(m_selectedIndex),
                                                                                                                      m_onStbSongOptFinishListener);
                                                                                             showHintView("点歌...");

                                                                                             m_sungTableView
                                                                                                            .deselectCell(
                                                                                                                          0,
                                                                                                                          m_selectedIndex);
                                                                                         }
                                                                                     }
                                                                                 };
    // ///////////////////////分享录音BEGIN///////////////////////////////////
    private View.OnClickListener               m_onShareRecordListener           = new View.OnClickListener() {
                                                                                     // Share icon on a sung row's accessory view. The row
                                                                                     // comes from the tag that initSungCell set on the
                                                                                     // icon, not from the current selection.
                                                                                     @Override
                                                                                     public void onClick(
                                                                                                         View v) {
                                                                                         int row = (Integer)v
                                                                                                            .getTag();
                                                                                         // A negative tag is logged and ignored.
                                                                                         if (row < 0) {
                                                                                             EvLog.w(LOG_TAG,
                                                                                                     "row illegal!!! row="
                                                                                                             + row);
                                                                                         } else {
                                                                                             // checkUserLogin either opens the login page or
                                                                                             // builds the share parameters and shows the
                                                                                             // share-type chooser.
                                                                                             checkUserLogin(row);
                                                                                         }
                                                                                     }
                                                                                 };
    /**
     * Download action from a sung row's menu. It opens RecordDownloadPage for the selected row's
     * record.
     */
    private View.OnClickListener               m_onDownloadRecordListener        = new View.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(
                                                                                                         View v) {
                                                                                         // 取得当前要操作行
                                                                                         int index = m_selectedIndex;
                                                                                         // m_selectedIndex was read into index before this
                                                                                         // call because the deselect listener sets it to -1.
                                                                                         m_sungTableView
                                                                                                        .deselectCell(
                                                                                                                      0,
                                                                                                                      m_selectedIndex);
                                                                                         // Returns null when the row is outside the current
                                                                                         // sung window. In that case only a warning is
                                                                                         // logged.
                                                                                         Map<String, String> map = getDataWithIndex(index);
                                                                                         if (map == null) {
                                                                                             EvLog.w(LOG_TAG,
                                                                                                     "index error!!!");
                                                                                         } else {
                                                                                             String songName = map.get("songname");
                                                                                             RecordDownloadPage.RecordDownloadPageParam param = new RecordDownloadPage.RecordDownloadPageParam(
                                                                                                                                                         m_ownerPage.getTabIndex());
                                                                                             // The row's sharecode, type, songid, song name and
                                                                                             // singer are passed to the download page.
                                                                                             param.shareCode = getShareCode(index);
                                                                                             param.recordType = map.get("type");
                                                                                             param.songId = map.get("songid");
                                                                                             param.songName = songName;
                                                                                             param.singerName = map.get("singername");
                                                                                             // The page's button callback opens RecordListPage
                                                                                             // with type 1 in the same tab.
                                                                                             param.listener = new RecordDownloadPage.IOnClickBtnListener() {

                                                                                                 @Override
                                                                                                 public void onClick() {
                                                                                                     RecordListPage.RecordListPageParam param = new RecordListPage.RecordListPageParam(
                                                                                                                                                         m_ownerPage.getTabIndex());
                                                                                                     param.type = 1;
                                                                                                     m_ownerPage.getOwnerController()
                                                                                                                .requestCreate(RecordListPage.class,
                                                                                                                               param);
                                                                                                 }
                                                                                             };
                                                                                             m_ownerPage.getOwnerController()
                                                                                                        .requestCreate(RecordDownloadPage.class,
                                                                                                                       param);
                                                                                         }

                                                                                     }
                                                                                 };

    /**
     * Cut-song button. It asks for confirmation in a message box, and only the confirm button
     * skips the song.
     */
    private View.OnClickListener               m_onCutSongListener               = new View.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(
                                                                                                         View v) {
                                                                                         EvMessageBox mb = new EvMessageBox(
                                                                                                                            m_context);
                                                                                         mb.setTitleText("是否切换到下一首？");
                                                                                         mb.setContentText(null);
                                                                                         // Cancel closes the box without doing anything.
                                                                                         mb.addButton("取消",
                                                                                                      new View.OnClickListener() {
                                                                                                          @Override
                                                                                                          public void onClick(
                                                                                                                              View v) {
                                                                                                              // cancel
                                                                                                          }
                                                                                                      });
                                                                                         // Confirm requests a reload after the result, shows
                                                                                         // the hint and starts an InteractionOperation of
                                                                                         // type SkipSong, which m_onStbCtrlFinishListener
                                                                                         // handles.
                                                                                         mb.addButton("切歌",
                                                                                                      new View.OnClickListener() {
                                                                                                          @Override
                                                                                                          public void onClick(
                                                                                                                              View v) {
                                                                                                              // 需要刷新
                                                                                                              m_isNeedToRefresh = true;
                                                                                                              // 显示等待框
                                                                                                              showHintView("切歌...");
                                                                                                              EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
                                                                                                              // The observer is owned by the page, which is the
                                                                                                              // owner cancelAllOperation passes to
                                                                                                              // InteractionOperation.stop.
                                                                                                              observer.owner = m_ownerPage;
                                                                                                              observer.onFinishListener = m_onStbCtrlFinishListener;
                                                                                                              InteractionOperation.getInstance()
                                                                                                                                  .start(new InteractionOperation.InteractionOperationParam(
                                                                                                                                                                       InteractionOperation.InteractionOperationParam.InteractionType.SkipSong),
                                                                                                                                         observer);
                                                                                                              m_selectedTableView
                                                                                                                                 .deselectCell(
                                                                                                                                               0,
                                                                                                                                               m_selectedIndex);
                                                                                                          }
                                                                                                      });
                                                                                         mb.show();
                                                                                     }
                                                                                 };
    // /////////////////////页面内部Listener方法End//////////////////////////////////////////

    private IOnEventListener                   mOnTimerListener                  = new IOnEventListener() {
                                                                                     // Each timer tick refreshes the visible list unless
                                                                                     // mLoadingRecord is set. doOnClickRefresh itself
                                                                                     // skips the tick while a fetch is running.
                                                                                     @Override
                                                                                     public void onEvent(
                                                                                                         Object... arg) {
                                                                                         if (!mLoadingRecord) {
                                                                                             // 定时刷新
                                                                                             doOnClickRefresh();
                                                                                         }
                                                                                     }
                                                                                 };

    /**
     * Needs both arguments. If either is null, it logs and returns before any list, view or timer
     * exists. Otherwise it creates the four lists, builds the views, attaches the listeners,
     * creates the timer and measures the flag icon.
     */
    public StbSongPageViewer(AppPage page, LinearLayout layout) {
        if (page == null || layout == null) {
            EvLog.w(LOG_TAG, "param error!!!");
            return;
        }

        m_ownerPage = page;
        m_context = m_ownerPage.getContext();
        m_layout = layout;

        // The key lists must exist before any fetch because the listeners clear and fill them
        // alongside the song lists.
        m_stbList = new ArrayList<Map<String, String>>();
        m_SungList = new ArrayList<Map<String, String>>();
        m_stbKeyList = new ArrayList<String>();
        m_SungKeyList = new ArrayList<String>();

        // Views are built before listeners are attached because setViewListeners configures the
        // two tables that initPageViews creates.
        initPageViews();
        setViewListeners();

        mTimer = new SelectedUtil.CustomTimer();
        // Decoded only to read its width for cell icon sizes. A failed decode leaves
        // mKFlagIconSize at 0.
        Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(),
                                                     R.drawable.k_flag_icon);
        if (bitmap != null) {
            mKFlagIconSize = bitmap.getWidth();
        }
    }

    /**
     * Builds a control bar of three equally weighted buttons (to top, cut song, to bottom)
     * separated by two dividers, then adds both tables below it. Neither table is hidden here;
     * setCurTab does that.
     */
    private void initPageViews() {
        // 纵向排列控制条与列表
        m_layout.setOrientation(LinearLayout.VERTICAL);

        // 各功能键
        m_ctrlLayout = new LinearLayout(m_context);
        m_ctrlLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The first button jumps to the top window of whichever list is visible, through
        // doOnClickToTop.
        m_firstPageBtn = new ImageButton(m_context);
        m_firstPageBtn.setImageResource(R.drawable.select_first_page_icon);
        m_firstPageBtn.setBackgroundDrawable(SelectedUtil.getStateListDrawable());
        m_firstPageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doOnClickToTop();
            }
        });
        // Weight 1.0 on each of the three buttons splits the spare bar width equally among them.
        // The dividers keep their own width and fill the bar's height.
        m_ctrlLayout.addView(m_firstPageBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        // A divider: a line image over a fixed light background colour.
        ImageView firstDivider = new ImageView(m_context);
        firstDivider.setBackgroundColor(Color.rgb(255, 206, 182));
        firstDivider.setImageResource(R.drawable.select_vertical_line);
        m_ctrlLayout.addView(firstDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        m_cutSongBtn = new ImageButton(m_context);
        m_cutSongBtn.setImageResource(R.drawable.select_cutsong_icon);
        m_cutSongBtn.setBackgroundDrawable(SelectedUtil.getStateListDrawable());
        m_cutSongBtn.setOnClickListener(m_onCutSongListener);
        m_ctrlLayout.addView(m_cutSongBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        ImageView secondDivider = new ImageView(m_context);
        secondDivider.setBackgroundColor(Color.rgb(255, 206, 182));
        secondDivider.setImageResource(R.drawable.select_vertical_line);
        m_ctrlLayout.addView(secondDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        // The last button jumps to the bottom window through doOnClickToBottom.
        m_lastPageBtn = new ImageButton(m_context);
        m_lastPageBtn.setImageResource(R.drawable.select_last_page_icon);
        m_lastPageBtn.setBackgroundDrawable(SelectedUtil.getStateListDrawable());
        m_lastPageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doOnClickToBottom();
            }
        });
        m_ctrlLayout.addView(m_lastPageBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        // 添加到控制布局中
        m_layout.addView(m_ctrlLayout);

        // selectedTableView
        m_selectedTableView = new DragUpdateTableView(m_context, EvTableView.EvTableViewType.Plain);

        // sungTableView
        m_sungTableView = new DragUpdateTableView(m_context, EvTableView.EvTableViewType.Plain);

        // 将TableView加入控件布局
        m_layout.addView(m_selectedTableView);
        // Added after the queued table, so it sits below it whenever both are visible.
        m_layout.addView(m_sungTableView);
    }

    /**
     * Each table gets its own data source and its own select, deselect and drag listeners. The
     * scroll listener is shared. Drag views are set not to reserve space once loading is finished.
     */
    private void setViewListeners() {
        // selectedTableView
        m_selectedTableView.setDataSource(m_selectedTableViewDataSource);
        m_selectedTableView.setOnSelectCellListener(m_selectedTableViewSelectCellListener);
        m_selectedTableView.setOnDeselectCellListener(m_selectedTableViewDeSelectCellListener);
        m_selectedTableView
                           .setOnDragViewBottomActionListener(m_selectedTableViewBottomUpdateActionListener);
        m_selectedTableView.setOnDragViewTopActionListener(m_selectedTableViewTopUpdateActionListener);
        m_selectedTableView.setDragViewBottomReserveSpaceWhenLoadFinish(false);
        m_selectedTableView.setDragViewTopReserveSpaceWhenLoadFinish(false);
        m_selectedTableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);

        // sungTableView
        m_sungTableView.setDataSource(m_sungTableViewDataSource);
        // The sung listeners mirror the queued ones but move in the opposite direction for each
        // drag end, matching the reversed rows.
        m_sungTableView.setOnSelectCellListener(m_sungTableViewSelectCellListener);
        m_sungTableView.setOnDeselectCellListener(m_sungTableViewDeSelectCellListener);
        m_sungTableView
                       .setOnDragViewBottomActionListener(m_sungTableViewBottomUpdateActionListener);
        m_sungTableView.setOnDragViewTopActionListener(m_sungTableViewTopUpdateActionListener);
        m_sungTableView.setDragViewBottomReserveSpaceWhenLoadFinish(false);
        m_sungTableView.setDragViewTopReserveSpaceWhenLoadFinish(false);
        m_sungTableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);
    }

    /**
     * Shows one table and hides the other. The control bar appears only with the queued table.
     */
    @Override
    public void setCurTab(boolean _IsSelected, boolean reloadEnableIfChanged) {
        // 保存标志
        m_isSelectedTab = _IsSelected;

        if (m_isSelectedTab) {
            m_selectedTableView.setVisibility(View.VISIBLE);
            setCtrlLayoutState(true);
            m_sungTableView.setVisibility(View.GONE);
            // The hidden table loses its empty view so its notice does not stay behind.
            m_sungTableView.setEmptyView(null);
        } else {
            m_sungTableView.setVisibility(View.VISIBLE);
            m_selectedTableView.setVisibility(View.GONE);
            m_selectedTableView.setEmptyView(null);
            setCtrlLayoutState(false);
        }

        // When reloadEnableIfChanged is true, the newly chosen list is reloaded whether or not the
        // tab actually changed.
        if (reloadEnableIfChanged) {
            reloadView();
        }
    }

    /**
     * With resetEnable the visible list is emptied first; either way the table redraws from local
     * data. Both lists' request windows and timestamps are reset to their first pages, and the
     * next load shows the hint. No fetch is started directly here.
     */
    @Override
    public void doOnResume(boolean resetEnable) {
        if (resetEnable) {
            // 清空本地数据并刷新
            clearList();
            // 刷新数据
            reloadTableViewData();
        } else {
            reloadTableViewData();
        }
        // The queued list's next request is the first window of 20 from position 0 with timestamp
        // "0".
        m_stbTimeStamp = "0";
        m_stbRequestStartPos = 0;
        m_stbRequestNum = 20;
        // 已点已唱列表
        m_SungTimeStamp = "0";
        // The sung list's next request is the first page, using -1 as the start.
        m_SungRequestStartPos = -1;
        m_SungRequestNum = 20;
        // 设置等待框提示语
        m_ShowWaitDialogEnable = true;
        // 开启ctrltimer
        mTimer.start(mOnTimerListener);
    }

    /**
     * Removes the hint and float view, cancels every running operation owned by the page so no
     * result handler runs while paused, and stops the timer.
     */
    @Override
    public void doOnPause() {
        hideHintView();
        setFloatViewState(false);

        cancelAllOperation();

        mTimer.stop();
    }

    /**
     * Detaches both data sources so the tables no longer ask this viewer for rows, then cancels
     * operations. The timer is stopped only in doOnPause.
     */
    @Override
    public void doOnDestroy() {
        m_selectedTableView.setDataSource(null);
        m_sungTableView.setDataSource(null);

        cancelAllOperation();
    }

    /**
     * Restarts the visible list from its first window with the loading hint. The other list's
     * request window is left unchanged.
     */
    @Override
    public void reloadView() {
        // The selection is dropped because the rows will be replaced.
        m_selectedIndex = -1;
        m_ShowWaitDialogEnable = true;
        if (m_isSelectedTab) {
            m_stbRequestNum = 20;
            m_stbRequestStartPos = 0;
            m_stbTimeStamp = "0";
        } else {
            m_SungRequestNum = 20;
            m_SungRequestStartPos = -1;
            m_SungTimeStamp = "0";
        }
        getResultList();
    }

    /**
     * index is a table row. Out-of-range values, such as -1 for an empty list coming from
     * scrollToPosition(), are ignored.
     */
    @Override
    protected void scrollToPosition(int index) {
        if (m_isSelectedTab) {
            if (index < 0 || index >= m_stbList.size()) {
                return;
            }
            // Places the row at the table's top edge offset.
            m_selectedTableView.scrollItemToPosition(0, index, m_selectedTableView.getTop());
        } else {
            if (index < 0 || index >= m_SungList.size()) {
                return;
            }
            m_sungTableView.scrollItemToPosition(0, index, m_sungTableView.getTop());
        }

    }

    /**
     * Consumes the scroll flags set by the fetch listeners. Bottom goes to the last row and top to
     * row 0, and bottom is checked first.
     */
    @Override
    protected void scrollToPosition() {
        if (m_bNeedToScrollToBottom) {
            if (m_isSelectedTab) {
                // An empty list gives -1, which the range check in scrollToPosition(int) ignores.
                scrollToPosition(m_stbList.size() - 1);
            } else {
                // 显示已唱列表时也需要做处理
                scrollToPosition(m_SungList.size() - 1);
            }

        } else if (m_bNeedToScrollToTop) {
            scrollToPosition(0);
        }
        // The flags are cleared even when nothing was scrolled, so they do not carry over to the
        // next fetch.
        resetScrollFlag();
    }

    @Override
    protected void resetScrollFlag() {
        m_bNeedToScrollToBottom = false;
        m_bNeedToScrollToTop = false;
    }

    /**
     * Starts a fetch for the visible list using the request window already stored, resets the
     * refresh timer, optionally shows the hint and marks the viewer as loading. Results arrive in
     * m_onGetStbSongListener or m_onGetSungSongListener.
     */
    @Override
    public void getResultList() {
        if (m_isSelectedTab) {
            getStbList();
        } else {
            getSungList();
        }

        // 重置定时时间
        mTimer.reset();

        // Only the first call after the flag was set shows the hint; the flag is then cleared.
        if (m_ShowWaitDialogEnable) {
            m_ShowWaitDialogEnable = false;
            showHintView("加载中...");
        }
        // Loading is marked after the request starts. The fetch listeners clear it on every result
        // path.
        m_loadingState = true;
    }

    /**
     * Empties only the visible list's data, window start and count. The total and timestamps keep
     * their values.
     */
    @Override
    public void clearList() {
        if (m_isSelectedTab) {
            clearStbList();
        } else {
            clearSungList();
        }
    }

    /**
     * Can only hide the float view, when the visible list is empty; it never shows it. Without a
     * listener it just logs.
     */
    @Override
    protected void checkFloatViewState() {
        if (m_onSetFloatViewStateListener == null) {
            EvLog.w(LOG_TAG, "listener null!!!");
            return;
        }

        int count;
        if (m_isSelectedTab) {
            count = m_stbList.size();
        } else {
            count = m_SungList.size();
        }

        if (count <= 0) {
            setFloatViewState(false);
        }
    }

    /**
     * Jumps to the first window: the queued list starts at 0 and the sung list at -1, each asking
     * for 20 entries with timestamp "0". LOAD_TOP_PAGE makes the result listener scroll to the
     * first row.
     */
    @Override
    public void doOnClickToTop() {
        m_stbLoadType = SelectedUtil.LoadType.LOAD_TOP_PAGE;
        if (m_isSelectedTab) {
            m_stbRequestStartPos = 0;
            m_stbRequestNum = 20;
            m_stbTimeStamp = "0";
        } else {
            m_SungRequestNum = 20;
            m_SungRequestStartPos = -1;
            m_SungTimeStamp = "0";
        }
        getResultList();
    }

    /**
     * Fetches the same window again with the stored timestamp and the hint, unless a fetch is
     * already running. The timer calls this.
     */
    @Override
    public void doOnClickRefresh() {
        if (!m_loadingState) {
            m_ShowWaitDialogEnable = true;
            getResultList();
        }

    }

    /**
     * Jumps to the last window. The queued list asks for 20 entries from the fixed position 151,
     * not from a position derived from the total. The sung list asks from 0, which is its bottom
     * because its rows are reversed. LOAD_BOTTOM_PAGE makes the listener scroll to the last row.
     */
    @Override
    public void doOnClickToBottom() {
        m_stbLoadType = SelectedUtil.LoadType.LOAD_BOTTOM_PAGE;
        if (m_isSelectedTab) {
            m_stbRequestStartPos = 151;
            m_stbRequestNum = 20;
            m_stbTimeStamp = "0";
        } else {
            m_SungRequestNum = 20;
            m_SungRequestStartPos = 0;
            m_SungTimeStamp = "0";
        }
        getResultList();
    }

    /**
     * GONE removes the bar from layout, so the sung table also gets the bar's height.
     */
    private void setCtrlLayoutState(boolean visible) {
        if (visible) {
            m_ctrlLayout.setVisibility(View.VISIBLE);
        } else {
            m_ctrlLayout.setVisibility(View.GONE);
        }
    }

    private void setFloatViewState(boolean visible) {
        if (m_onSetFloatViewStateListener != null) {
            m_onSetFloatViewStateListener.onSetState(false);
        }
    }

    /**
     * Removes the empty notice and blocks touches on the visible table while an operation runs,
     * then asks the parent's listener to show the text.
     */
    private void showHintView(String text) {
        if (m_isSelectedTab) {
            m_selectedTableView.setEmptyView(null);
            m_selectedTableView.setAllowUserInteraction(false);
        } else {
            m_sungTableView.setEmptyView(null);
            m_sungTableView.setAllowUserInteraction(false);
        }
        // Without a listener, only the table changes take effect.
        if (m_onShowHintViewListener != null) {
            m_onShowHintViewListener.onShow(true, text);
        }

    }

    /**
     * Reverses showHintView: it hides the hint, re-enables touches and restores the no-songs
     * notice as the empty view, so an empty list shows the notice only when no hint is up.
     */
    private void hideHintView() {
        if (m_onShowHintViewListener != null) {
            m_onShowHintViewListener.onShow(false, null);
        }
        if (m_isSelectedTab) {
            m_selectedTableView.setAllowUserInteraction(true);
            m_selectedTableView.setEmptyView(getNoticeView("暂无歌曲"));
        } else {
            m_sungTableView.setAllowUserInteraction(true);
            m_sungTableView.setEmptyView(getNoticeView("暂无歌曲"));
        }

    }

    /**
     * Null messages are skipped, which lets result handlers pass mErrorMsg without checking it.
     */
    private void showToast(String text) {
        if (text != null) {
            EvToast.show(m_context, text, EvToast.LENGTH_SHORT);
        }
    }

    /**
     * Builds the expand menu of a sung row. It always holds collect and re-add, and adds download
     * when the row has a record and downloads are enabled. The same combined test decides which
     * _addButton overload the first two buttons use.
     */
    private View getStbSungMenuView(boolean hasRecord, boolean bDownloadEnable) {
        LinearLayout layout = new LinearLayout(m_context);
        // The full-size weighted layout and vertical centring are applied only to rows with a
        // record.
        if (hasRecord) {
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }

        layout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        layout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
        if (hasRecord) {
            layout.setGravity(Gravity.CENTER_VERTICAL);
        }

        ImageButton btn;
        btn = SelectedUtil.getImageButton(m_context, R.drawable.cell_hidden_menu_collect,
                                          m_onCollectSongListener);
        if (hasRecord && bDownloadEnable) {
            SelectedUtil._addButton(m_context, layout, btn);
        } else {
            SelectedUtil._addButton(m_context, layout, btn, true);
        }

        btn = SelectedUtil.getImageButton(m_context, R.drawable.menu_dianbo, m_onReSingListener);
        if (hasRecord && bDownloadEnable) {
            SelectedUtil._addButton(m_context, layout, btn);
        } else {
            SelectedUtil._addButton(m_context, layout, btn, false);
        }

        // Example: a record with downloads enabled gives three buttons; a record with downloads
        // disabled gives two.
        if (hasRecord && bDownloadEnable) {
            btn = SelectedUtil.getImageButton(m_context,
                                              R.drawable.cell_hidden_menu_download,
                                              m_onDownloadRecordListener);
            SelectedUtil._addButton(m_context, layout, btn);
        }

        return layout;
    }

    /**
     * Builds the expand menu of a queued row: collect, top and delete. index is the row's server
     * position, not its table row.
     */
    private View getStbUnSungMenuView(boolean isCollected, int index) {
        LinearLayout layout = new LinearLayout(m_context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        layout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        layout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        ImageButton btn;
        btn = SelectedUtil.getImageButton(m_context, R.drawable.cell_hidden_menu_collect,
                                          m_onCollectSongListener);
        SelectedUtil._addButton(m_context, layout, btn, true);

        // 已点首位歌曲不显示顶歌按钮
        if (index > 1) {
            // Top is offered from position 2 onward. Position 0 gets no menu at all (see
            // initUnSungCellWithSong), and position 1 gets collect and delete only.
            btn = SelectedUtil.getImageButton(m_context, R.drawable.menu_top_n, m_onAddSongListener);
            SelectedUtil._addButton(m_context, layout, btn, false);
        }

        btn = SelectedUtil.getImageButton(m_context, R.drawable.cell_hidden_menu_delete,
                                          m_onDeleteSongListener);
        SelectedUtil._addButton(m_context, layout, btn, false);

        return layout;
    }

    /**
     * Fills a sung row from the reversed lookup. The labels get the song name and singer, and the
     * number icon is blank with the score flag. A row with a non-empty sharecode also gets a
     * custom accessory with the score and share icon. The expand menu is rebuilt on every bind.
     */
    private void initSungCell(EvTableViewCell cell, int row) {
        Map<String, String> map = getDataWithIndex(row); // 获取相关数据
        String shareCode = null;
        String score = null;
        boolean hasRecord = false;
        // With record data disabled, shareCode and score stay null, so the row is treated as
        // having no record.
        if (m_bSungRecordEnable) {
            shareCode = map.get("sharecode");
            score = map.get("scores");
        }

        cell.getIconView().setVisibility(View.GONE);
        View cusView = cell.getCustomIconView();
        // A reused cell may have no custom icon or one of another type; a new one is created only
        // in those cases.
        if (cusView == null || !(cusView instanceof SelectedUtil.SelectedCustomIconView)) {
            cusView = new SelectedUtil.SelectedCustomIconView(m_context);
            cell.setCustomIconView(cusView);
        }
        cusView.setVisibility(View.VISIBLE);
        ((SelectedUtil.SelectedCustomIconView)cusView).setData(" ", isPFEnableOnSTB(row));

        // A non-empty sharecode marks the row as having a record, which controls the accessory and
        // the download button.
        if (shareCode != null && shareCode.length() > 0) {
            hasRecord = true;
        }

        // 处理中心文本区域
        cell.getCenterMainLabel().setVisibility(View.VISIBLE);
        cell.getCenterSubLabel().setVisibility(View.VISIBLE);
        View centerMainLabelView = cell.getCustomCenterMainLabel();
        if (centerMainLabelView != null) {
            centerMainLabelView.setVisibility(View.GONE);
        }
        cell.getIconView().setText("");
        cell.getCenterMainLabel().setText(map.get("songname"));
        cell.getCenterSubLabel().setVisibility(View.VISIBLE);
        cell.getCenterSubLabel().setText(map.get("singername"));

        // 处理右边显示视图
        if (score != null && score.length() > 0) {
            // Example: scores "85" is shown as 85 followed by the unit character. Missing or empty
            // scores are left unchanged.
            score = score + "分";
        }
        cell.getAccessoryView().setText("");

        // 处理自定义控件
        View view = cell.getCustomAccessoryView();
        // The plain accessory label is hidden because a record row uses the custom accessory
        // instead.
        cell.getAccessoryView().setVisibility(View.GONE);

        if (hasRecord) {
            // The accessory is created only when it is missing or of another type. Both branches
            // refresh the score, tag and click listener, since a reused view still carries the
            // previous row's tag.
            if (view == null || !(view instanceof SelectedUtil.SelectedCustomAccessoryView)) {
                view = new SelectedUtil.SelectedCustomAccessoryView(m_context);
                ((SelectedUtil.SelectedCustomAccessoryView)view).setData(score, true);
                ((SelectedUtil.SelectedCustomAccessoryView)view).setShareImageTag(row);
                ((SelectedUtil.SelectedCustomAccessoryView)view).setOnClickShareImageListener(m_onShareRecordListener);
                cell.setCustomAccessoryView(view);
            } else {
                ((SelectedUtil.SelectedCustomAccessoryView)view).setData(score, true);
                ((SelectedUtil.SelectedCustomAccessoryView)view).setShareImageTag(row);
                ((SelectedUtil.SelectedCustomAccessoryView)view).setOnClickShareImageListener(m_onShareRecordListener);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            // Rows without a record hide any accessory left by an earlier bind.
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // 处理隐藏式
        cell.setExpandViewBottom(getStbSungMenuView(hasRecord, m_bRecordDownloadEnable));
    }

    /**
     * Turns the cell into the centred prompt shown when nothing is queued. It hides the number
     * icon, accessories and sublabel, sets a bold orange text view as the content, and removes the
     * expand menu so a tap opens nothing.
     */
    private void initUnSungCellWithoutSong(EvTableViewCell cell) {
        // 处理左边数字标记
        cell.getIconView().setVisibility(View.GONE);
        // cellForRow switches the icon space back on for every bind, so a reused cell gets it back
        // for song rows.
        cell.setIconViewReserveSpace(false);
        View cusView = cell.getCustomIconView();
        if (cusView != null) {
            cusView.setVisibility(View.GONE);
        }

        // Clears any foreground view a reused cell may carry.
        cell.setCustomForegroundView(null);

        if (cell.getCustomAccessoryView() != null) {
            cell.getCustomAccessoryView().setVisibility(View.GONE);
        }
        cell.getAccessoryView().setVisibility(View.GONE);

        // 处理中心文本区域
        TextView view = new TextView(m_context);
        view.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        view.setText("没有歌了，赶紧点歌吧");
        view.setTextColor(0xFFFF8000);
        view.getPaint().setFakeBoldText(true);
        view.setGravity(Gravity.CENTER);
        // A new TextView is created on each bind. initUnSungCellWithSong hides this content view
        // when the cell is reused for a song.
        cell.setCustomContentView(view);

        cell.getCenterMainLabel().setText(null);
        cell.getCenterSubLabel().setText(null);
        cell.getCenterSubLabel().setVisibility(View.GONE);

        // 处理隐藏式
        cell.setExpandViewBottom(null);
    }

    /**
     * Fills a queued row. realIndexInStbList is the server position; for example, start 20 and row
     * 3 give 23. Position 0 gets a blank number, the playing prefix and no menu. Later positions
     * get "N." and the collect, top and delete menu.
     */
    private void initUnSungCellWithSong(EvTableViewCell cell, Map<String, String> map, int row) {
        int realIndexInStbList = row + m_stbStartIdxInList;
        // 处理左边数字标记
        cell.getIconView().setVisibility(View.GONE);
        View cusView = cell.getCustomIconView();
        // The custom icon is created only when it is missing or of another type, and shown again
        // because the placeholder bind hid it.
        if (cusView == null || !(cusView instanceof SelectedUtil.SelectedCustomIconView)) {
            cusView = new SelectedUtil.SelectedCustomIconView(m_context);
            cell.setCustomIconView(cusView);
        }
        cusView.setVisibility(View.VISIBLE);
        // Numbers start at 1 for the first song after position 0; position 0 shows a blank
        // instead.
        if (realIndexInStbList > 0) {
            ((SelectedUtil.SelectedCustomIconView)cusView).setData(realIndexInStbList + ".",
                                                                   isPFEnableOnSTB(row));
        } else {
            ((SelectedUtil.SelectedCustomIconView)cusView).setData(" ", isPFEnableOnSTB(row));
        }
        // 处理右边显示视图
        cell.getAccessoryView().setText("");

        // 处理自定义控件
        View view = cell.getCustomAccessoryView();
        cell.getAccessoryView().setVisibility(View.GONE);

        if (view != null) {
            view.setVisibility(View.GONE);
        }

        // 处理中心文本区域
        cell.getCenterMainLabel().setVisibility(View.VISIBLE);
        cell.getCenterSubLabel().setVisibility(View.VISIBLE);
        // Both the custom centre label and the placeholder's content view are hidden, so a reused
        // cell shows only this row's labels.
        cusView = cell.getCustomCenterMainLabel();
        if (cusView != null) {
            cusView.setVisibility(View.GONE);
        }
        cusView = cell.getCustomContentView();
        if (cusView != null) {
            cusView.setVisibility(View.GONE);
        }
        // Position 0 gets the playing prefix in front of the song name.
        if (realIndexInStbList == 0) {
            cell.getCenterMainLabel().setText("(在播)" + map.get("songname"));
        } else {
            cell.getCenterMainLabel().setText(map.get("songname"));
        }
        cell.getCenterSubLabel().setVisibility(View.VISIBLE);
        cell.getCenterSubLabel().setText(map.get("singername"));

        // 处理隐藏式
        if (realIndexInStbList == 0) {
            // 第一首无隐藏式
            cell.setExpandViewBottom(null);
        } else {
            // The menu depends on the server position, which decides whether the top button
            // appears.
            cell.setExpandViewBottom(getStbUnSungMenuView(false, realIndexInStbList));
        }
    }

    /**
     * Starts a list fetch for the room bind code with the given type, timestamp and window. The
     * given listener receives the result.
     */
    private void startStbSongOperation(StbSongOperation.StbSongType type, String timeStamp, int startPos,
                                       int requestNum, EvOperation.EvOperationObserver.OnFinishListener listener) {
        StbSongOperation.StbSongOperationParam param = new StbSongOperation.StbSongOperationParam();
        // The bind code is read from the app state at each call, so a changed binding applies to
        // the next fetch.
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = type;
        param.timeStamp = timeStamp;
        param.startPos = startPos;
        param.requestNum = requestNum;

        StbSongOperation.StbSongOperationObserver observer = new StbSongOperation.StbSongOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;

        StbSongOperation.getInstance().start(param, observer);
    }

    /**
     * Adds the song to the signed-in user's collection. The statistic event is logged when the
     * request is sent, not when it succeeds.
     */
    private void collectSong(String songId) {
        CollectSongOptOperation.CollectSongOptOperationParam param = new CollectSongOptOperation.CollectSongOptOperationParam();
        param.customId = EvAppState.getInstance().getCustomID();
        param.songId = songId;
        param.type = CollectSongOptOperation.CollectOptType.CollectOptType_Add;

        CollectSongOptOperation.CollectSongOptOperationObserver observer = new CollectSongOptOperation.CollectSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = m_onCollectSongOptFinishListener;

        CollectSongOptOperation.getInstance().start(param, observer);

        // 统计
        StatisticLog.onEvent(m_context, songId, StatisticLog.OPTTYPE_COLLECT, EvAppState
                                                                                        .getInstance()
                                                                                        .getCustomID());
    }

    /**
     * Entry point of the share flow. Without login it shows a prompt and opens the login page,
     * whose result callback does nothing, so sharing does not continue after login. With login it
     * stores the row's share parameters and shows the share-type chooser.
     */
    private void checkUserLogin(int index) {
        // 判断用户是否登录
        if (!EvAppState.getInstance().isLogin()) {
            EvToast.show(m_context, "您还未登录，请先登录！");
            // 需要重新登录

            UserLoginPage.UserLoginPageParam pageParam = new UserLoginPage.UserLoginPageParam(m_ownerPage.getTabIndex());
            pageParam.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                @Override
                public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {

                }
            };
            // No parameter is handed back to the empty login callback.
            pageParam.onLoginResultParam = null;
            m_ownerPage.getOwnerController().requestCreate(UserLoginPage.class, pageParam);
        } else {
            // The parameters must be stored before the chooser appears because its listener reads
            // mShareEditPageParam.
            if (!getSharePageParam(index)) {
                EvLog.w(LOG_TAG, "error!!!");
                return;
            }
            ShareTypeSelectView.getInstance().show(EvShare.ShareSrcType.SRC_TYPE_SUNG, true,
                                                   mOnSelectShareTypeListener);
        }

    }

    /**
     * Builds ShareEditPage parameters for the row's record from the reversed sung lookup and
     * stores them in mShareEditPageParam. Returns false and stores nothing when the row is outside
     * the window.
     */
    private boolean getSharePageParam(int index) {
        ShareEditPage.ShareEditPageParam param = new ShareEditPage.ShareEditPageParam(m_ownerPage.getTabIndex());
        ShareEditUtil.ShareRecordParam shareRecordParam = new ShareEditUtil.ShareRecordParam();
        param.shareRecordParam = shareRecordParam;

        Map<String, String> map = getDataWithIndex(index);
        if (map == null) {
            EvLog.w(LOG_TAG, "index error!!!");
            return false;
        }

        // Song id, name, score, sharecode and record type all come from the same reversed row.
        shareRecordParam.songId = map.get("songid");
        shareRecordParam.songName = map.get("songname");
        shareRecordParam.score = map.get("scores");
        shareRecordParam.shareCode = getShareCode(index);
        shareRecordParam.compareCode = EvAppState.getInstance().getStbState().getCompanyCode();
        shareRecordParam.isShareSungRecord = true;
        shareRecordParam.recordType = map.get("type");
        param.appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);
        param.shareSrcType = EvShare.ShareSrcType.SRC_TYPE_SUNG;
        param.shareSrcSubType = ShareEditUtil.ShareSrcSubType.SRC_SUB_TYPE_RECORD_PIC;

        // The stored value is overwritten on each share tap, so the share-type listener always
        // uses the latest row.
        mShareEditPageParam = param;

        return true;
    }

    /**
     * Starts a song control operation on the bound room. type picks the action, ctrlValue is the
     * songid and pingfenFlag comes from getPingfenFlagOnSTB.
     */
    private void startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType type, String ctrlValue,
                                          String pingfenFlag, EvOperation.EvOperationObserver.OnFinishListener listener) {
        StbSongOptOperation.StbSongOptOperationParam param = new StbSongOptOperation.StbSongOptOperationParam();
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = type;
        param.ctrlValue = ctrlValue;
        param.pingfenFlag = pingfenFlag;

        StbSongOptOperation.StbSongOptOperationObserver observer = new StbSongOptOperation.StbSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;

        StbSongOptOperation.getInstance().start(param, observer);
    }

    // 已唱列表按倒序取数据
    private Map<String, String> getDataWithIndex(int row) {
        // Queued rows map one to one. Sung rows are reversed: with 5 entries, row 0 gives index 4
        // and row 4 gives 0. Rows out of range return null.
        int realIndex = row;
        if (m_isSelectedTab) {
            if (realIndex < 0 || realIndex >= m_stbList.size()) {
                return null;
            }
            return m_stbList.get(realIndex);
        } else {
            if (realIndex < 0 || realIndex >= m_SungList.size()) {
                return null;
            }
            return m_SungList.get(m_SungList.size() - realIndex - 1);
        }
    }

    /**
     * 根据索引获取歌曲ID
     * 
     * @return 该项对应的歌曲ID
     */
    private String getKeyString(int index) {
        // Uses the same reversal as getDataWithIndex on the sung tab. On the queued tab the
        // placeholder state returns null, so no action targets the prompt row.
        int readIndex = index;
        if (m_isSelectedTab) {
            if (m_bNoUnSungSong) {
                return null;
            }
            if (readIndex < 0 || readIndex >= m_stbList.size()) {
                return null;
            }
            return m_stbKeyList.get(readIndex);
        } else {
            if (readIndex < 0 || readIndex >= m_SungList.size()) {
                return null;
            }
            // Example: 5 sung keys and row 1 give key index 3.
            return m_SungKeyList.get(m_SungList.size() - readIndex - 1);
        }
    }

    /**
     * Returns null when the row is out of range or has no sharecode.
     */
    private String getShareCode(int index) {
        Map<String, String> data = getDataWithIndex(index);
        if (data == null) {
            return null;
        } else {
            return data.get("sharecode");
        }
    }

    /**
     * Returns "8" when the row's kp value is non-empty and not "0", and "0" otherwise. Negative
     * rows are logged, and out-of-range rows also give "0".
     */
    public String getPingfenFlagOnSTB(int row) {
        if (row < 0) {
            EvLog.w(LOG_TAG, "invalid index!!!");
            return "0";
        }
        String pingfenFlagOnStb = "0";
        Map<String, String> data = getDataWithIndex(row);
        if (data == null) {
            return pingfenFlagOnStb;
        }
        // A missing or empty kp keeps the default "0".
        String kp = data.get("kp");
        if (kp != null && kp.length() > 0) {
            // 传出评分标志
            if (!kp.equals("0")) {
                pingfenFlagOnStb = "8";
            }
        }
        return pingfenFlagOnStb;
    }

    /**
     * Returns false on offline or single-stb systems. Otherwise it is true exactly when
     * getPingfenFlagOnSTB gives "8", since that method returns only "0" or "8".
     */
    private boolean isPFEnableOnSTB(int row) {
        // 判断评分使能，离线或单机系统不支持评分
        if (EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()) {
            return false;
        }

        boolean isStbPFEnable = false;
        String flagOnStb = getPingfenFlagOnSTB(row);
        if (flagOnStb != null && (flagOnStb.equals("10") || flagOnStb.equals("8"))) {
            isStbPFEnable = true;
        }
        return isStbPFEnable;
    }

    /**
     * Returns 1 for rows whose flag is "8" and 0 otherwise. saveOrderedHistory stores it as the
     * song type.
     */
    private int getSongType(int index) {
        String flag = getPingfenFlagOnSTB(index);
        if (flag.equals("8")) {
            return 1;
        }
        return 0;
    }

    // 刷新TableView的数据
    private void reloadTableViewData() {
        // Redraws only the visible table from local data, without a fetch.
        if (m_isSelectedTab) {
            m_selectedTableView.reloadData();
        } else {
            m_sungTableView.reloadData();
        }
    }

    /**
     * Queued fetch using the stored request window and timestamp.
     */
    private void getStbList() {
        startStbSongOperation(StbSongOperation.StbSongType.StbSongType_Unsung, m_stbTimeStamp, m_stbRequestStartPos,
                              m_stbRequestNum, m_onGetStbSongListener);
    }

    /**
     * Sung fetch. It also shows the hint and marks loading, and getResultList repeats both after
     * it returns, by which time the flag has already been cleared.
     */
    private void getSungList() {
        startStbSongOperation(StbSongOperation.StbSongType.StbSongType_Sung, m_SungTimeStamp,
                              m_SungRequestStartPos, m_SungRequestNum, m_onGetSungSongListener);

        if (m_ShowWaitDialogEnable) {
            m_ShowWaitDialogEnable = false;
            showHintView("加载中...");
        }
        m_loadingState = true;
    }

    private void clearStbList() {
        // 还原所有用到的变量
        m_stbCurNumInPage = 0;
        // Only the window start, count and lists are reset. The total and timestamp keep their
        // values until the next result.
        m_stbStartIdxInList = 0;
        m_stbList.clear();
        m_stbKeyList.clear();
    }

    private void clearSungList() {
        // 还原所有用到的变量
        m_SungCurNumInPage = 0;
        // Same partial reset for the sung list. The total, timestamp and download flag are left as
        // they were.
        m_SungStartIdxInList = 0;
        m_SungList.clear();
        m_SungKeyList.clear();
    }

    // /////////////////////保存已点数据Begin///////////////////////////////
    private void saveOrderedHistory(int index) {
        // No history is saved while no room is bound or the demo is showing.
        if (!EvAppState.getInstance().getStbState().isBindRoom()
                || EvAppState.getInstance().getStbState().isDemoShowing()) {
            // 显示预览或未绑定时不保存记录
            EvLog.w(LOG_TAG, "no binded!!!");
            return;
        }
        // The index is checked against the sung list size, and the row is then read through
        // getDataWithIndex for the visible tab.
        if (index >= 0 && index < m_SungList.size()) {
            DataItem.OrderedSongData data = new DataItem.OrderedSongData();
            Map<String, String> map = getDataWithIndex(index);
            data.m_songId = map.get("songid");
            data.m_songName = map.get("songname");
            data.m_singerName = map.get("singername");
            data.m_companyId = EvAppState.getInstance().getStbState().getCompanyUUID();
            data.m_companyType = EvAppState.getInstance().getStbState().getCompanyType();
            data.m_songType = getSongType(index);
            // The modification time is the current wall-clock time in milliseconds.
            data.m_modifyTime = System.currentTimeMillis();
            EvLog.i(LOG_TAG, "save index = " + index + ", time=" + data.m_modifyTime);
            ResManager.getInstance().addOrderedSongData(data);
        } else {
            EvLog.w(LOG_TAG, "index invalid:" + index);
        }
    }

    // ////////////////////////保存已点数据End///////////////////////////////

    // ////////////////////////用户行为统计Begin///////////////////////////////
    private void saveUserTrack(int index, int ctrlType) {
        // Indexes outside the sung list size are logged and skipped.
        if (index < 0 || index >= m_SungList.size()) {
            EvLog.w(LOG_TAG, "index invalid:" + index);
            return;
        }

        String songId = getDataWithIndex(index).get("songid");
        String pingfenFlag = getPingfenFlagOnSTB(index);
        int operation;

        // ctrlType 40, 41 and 42 map to operations 3, 4 and 5. Any other type uploads nothing.
        if (ctrlType == 40) {
            operation = 3;
        } else if (ctrlType == 41) {
            operation = 4;
        } else if (ctrlType == 42) {
            operation = 5;
        } else {
            return;
        }

        // The upload carries the row's songid and the same flag that was sent with the operation.
        InteractionUtil.uploadUserTrackOnStbSong(songId, pingfenFlag, operation);
    }

    // ////////////////////用户行为统计End//////////////////////////////////

    private void cancelAllOperation() {
        // Stops each of the four operation singletons for the owner page.
        StbSongOperation.getInstance().stop(m_ownerPage);
        StbSongOptOperation.getInstance().stop(m_ownerPage);
        CollectSongOptOperation.getInstance().stop(m_ownerPage);
        InteractionOperation.getInstance().stop(m_ownerPage);
    }

    // //////////分享弹出框Begin////////////////////////////////////////
    private ShareTypeSelectView.IOnSelectShareTypeListener mOnSelectShareTypeListener = new ShareTypeSelectView.IOnSelectShareTypeListener() {

                                                                      // Runs after a share type is picked. If that type's
                                                                      // account is not logged in, it logs in first and
                                                                      // opens ShareEditPage only on success; otherwise it
                                                                      // opens the page at once. In both cases the chosen
                                                                      // type is written into the stored
                                                                      // mShareEditPageParam.
                                                                      @Override
                                                                      public void onSelected(final EvShare.ShareWeiboType type) {
                                                                          EvLog.i(LOG_TAG, "type="
                                                                                  + type.name());
                                                                          // 判断微博是否已经登录
                                                                          if (!EvShare
                                                                                      .isLogin(type)) {
                                                                              // 需要登录
                                                                              EvShare.Login(type,
                                                                                            new LoginListener() {
                                                                                                @Override
                                                                                                public void onLogin(
                                                                                                                    String uid,
                                                                                                                    EvShare.ShareWeiboType curType,
                                                                                                                    boolean isSuccess) {
                                                                                                    // A failed login shows a toast and leaves the stored
                                                                                                    // parameters unused.
                                                                                                    if (!isSuccess) {
                                                                                                        // 登录失败
                                                                                                        EvToast.show(m_context,
                                                                                                                     "微博登录失败！");
                                                                                                        EvLog.w(LOG_TAG,
                                                                                                                "weibo login fail!");
                                                                                                    } else {
                                                                                                        // 登录成功
                                                                                                        mShareEditPageParam.weiboType = curType;
                                                                                                        // The type reported by the login callback is used,
                                                                                                        // not the one picked.
                                                                                                        m_ownerPage.getOwnerController()
                                                                                                                   .requestCreate(ShareEditPage.class,
                                                                                                                                  mShareEditPageParam);
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                          } else {
                                                                              // 不用登录，直接进入编辑页
                                                                              mShareEditPageParam.weiboType = type;
                                                                              // Already logged in, so the edit page opens with the
                                                                              // picked type.
                                                                              m_ownerPage.getOwnerController()
                                                                                         .requestCreate(ShareEditPage.class,
                                                                                                        mShareEditPageParam);
                                                                          }
                                                                      }
                                                                  };
    // //////////分享弹出框End//////////////////////////////////////////
}
