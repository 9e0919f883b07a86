/*
 * Shows the STB's list of unsung selected songs as a drag-to-load table, one page window at a
 * time, and lets the user promote, delete, collect or skip songs from it. Every fetch goes through
 * getResultList, which sends m_RequestStartPos and m_RequestNum to a StbSongOperation. Its finish
 * listener replaces m_dataList with the returned window, stores the window's absolute start and
 * the total count, and re-arms the header and footer loaders. Row actions start
 * StbSongOptOperation, CollectSongOptOperation or InteractionOperation with this view as observer
 * owner, which lets cancelAllOperation stop them on pause or destroy. A broadcast handled in
 * onMstbUpdate triggers a refresh when the selected-song table changes.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.mstb.net.protocol.MSTBProtocolDef;
import com.cynonex.common.utils.EvAppState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MSTB_UDP_SongView extends BaseStbSongView {

    private static String LOG_TAG = MSTB_UDP_SongView.class.getSimpleName();

    // context
    private WeakReference<Context> m_context = null;
    /**
     * Held weakly, like m_context, so this view does not keep the page alive; callers call get()
     * directly and rely on the page still existing.
     */
    private WeakReference<AppPage> m_ownerPage = null;
    private DragUpdateTableView m_TableView = null;

    //列表数据
    private ArrayList<SongInfo> m_dataList = null;
    /**
     * Pixel size worked out in the constructor from screen density times StbUtil.CELL_ICON_SIZE;
     * only the no-song placeholder cell uses it.
     */
    private int m_cellIconSize = 0;
    //列表参数
    private int m_CurNumInPage = 0;
    /**
     * Absolute position, within the whole queue, of m_dataList index 0. A value of 0 means the
     * first row is the song now playing, which initCellWithSong and the result listener treat
     * specially.
     */
    private int m_StartIdxInList = 0;
    /**
     * Total queue length from the last successful response; the footer loader and the to-bottom
     * button compare the window's end against it.
     */
    private int m_TotalInList = 0;
    /**
     * Start position for the next fetch; getMSTBList sends it, and the loaders, the jump buttons
     * and reloadView set it.
     */
    private int m_RequestStartPos = 0;
    /**
     * Number of rows for the next fetch; it stays at its last value until a loader, jump button or
     * resume resets it to NUM_OF_ITEMS_PER_PAGE.
     */
    private int m_RequestNum = 0;
    /**
     * One-shot flag: getResultList clears it after showing the "loading" hint, so later paging
     * fetches run without the hint until resume, reloadView or a refresh sets it again.
     */
    private boolean m_ShowWaitDialogEnable = true;

    /**
     * True from getResultList until the list result arrives; while set, cell selection and manual
     * refresh are ignored.
     */
    private boolean m_loadingState = false;
    /**
     * Records which loader started the fetch, so the result listener knows which loader to finish
     * and which end of the new window to scroll to; 0 means neither loader.
     */
    private int m_pullType = 0;
    private static final int PULL_TYPE_UP = 1;
    private static final int PULL_TYPE_DOWN = 2;
    /**
     * Set only by the to-top and to-bottom buttons so a successful result can show the matching
     * toast; reset to LOAD_NONE on every result.
     */
    private StbUtil.LoadType m_stbLoadType = StbUtil.LoadType.LOAD_NONE;
    /**
     * Set before a song or control action starts; the finish listeners clear it, and they hide the
     * hint in both branches.
     */
    private boolean m_isNeedToRefresh = false;

    //当前选中列表
    private int m_selectedIndex = -1;

    /**
     * Set when the response's total is 0; getKeyString then returns null for every index, so the
     * menu actions start nothing.
     */
    private boolean m_bNoUnSungSong = false;
    /**
     * Scroll requests read by scrollToPosition() after a reload and cleared by resetScrollFlag.
     */
    private boolean m_bNeedToScrollToTop = false;
    private boolean m_bNeedToScrollToBottom = false;

    /**
     * One section only. An empty or missing list still reports one row, so the table draws the "no
     * songs" placeholder cell instead of nothing.
     */
    private final EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {
        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            if (m_dataList == null || m_dataList.size() == 0) {
                return 1;
            } else {
                return m_dataList.size();
            }
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            boolean isEmptyCell = false;
            // Song cells reuse under this view's hash code and the placeholder under hash+1, so a
            // recycled song cell is never handed back as a placeholder or the other way round.
            int reuseIdentifier = MSTB_UDP_SongView.this.hashCode();
            if (m_dataList == null || m_dataList.size() == 0) {
                isEmptyCell = true;
                reuseIdentifier++;
            }

            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(reuseIdentifier);

            // Cells are built only when nothing is available for reuse; the placeholder's fixed
            // layout settings are applied once here, and content is bound below on every call.
            if (cell == null) {
                if (isEmptyCell) {
                    cell = new EvTableViewCell(m_context.get(), reuseIdentifier);
                    cell.setExpandViewLeft(null);
                    cell.setExpandViewTop(null);
                    cell.setExpandViewRight(null);
                    cell.setExpandViewMargin(EvMargin.Zero);
                    cell.getCenterSubLabel().setSingleLine(true);
                    cell.getCenterMainLabel().setSingleLine(true);
                    cell.setIconViewReserveSpace(true);
                    cell.setIconViewAutoHide(false);
                    cell.setHighlightable(false);
                    cell.setIconSize(m_cellIconSize);
                    cell.setIconViewReserveSpace(true);
                    cell.setCellBackgroundImage(null);
                    cell.setCustomCenterMainLabel(null);
                    cell.setCustomContentView(null);

                } else {
                    // Song rows use StbSongCustomCell; the cast below relies on the separate reuse
                    // identifier to get this type back.
                    cell = new StbSongCustomCell(m_context.get(), reuseIdentifier);
                }
            }

            // Content is rebound on every call because a reused cell still carries the previous
            // row's text, icons and menu.
            if (isEmptyCell) {
                MSTB_UDP_SongView.this.initCellWithoutSong(cell);
            } else {
                // row indexes the current window only; initCellWithSong adds m_StartIdxInList to
                // get the queue position.
                SongInfo song = m_dataList.get(row);
                MSTB_UDP_SongView.this.initCellWithSong(
                        (StbSongCustomCell) cell, song, row);
            }

            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }
    };

    private final EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                                 EvTableView.EvTableViewCellStatus cellStatus) {
            // Taps while a fetch is running are ignored. With nothing selected, tapping row 3
            // stores 3 and expands it; tapping row 3 again sets the index to -1 and collapses it.
            // Tapping a different row while one is selected expands it without changing
            // m_selectedIndex.
            if (!m_loadingState) {
                boolean bTmp = true;
                if (m_selectedIndex >= 0) {
                    if (m_selectedIndex == row) {
                        bTmp = false;
                        m_selectedIndex = -1;
                    }
                } else {
                    m_selectedIndex = row;
                }
                // 菜单
                cellStatus.bSelected = bTmp;
                cellStatus.bShowExpandViewLeft = bTmp;
                cellStatus.bShowExpandViewTop = bTmp;
                cellStatus.bShowExpandViewRight = bTmp;
                cellStatus.bShowExpandViewBottom = bTmp;
            }
        }
    };

    private final EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {
        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row,
                                   EvTableView.EvTableViewCellStatus cellStatus) {
            // Deselection always clears the stored index and collapses every expand view of the
            // cell.
            m_selectedIndex = -1;
            // 菜单
            boolean bTmp = false;
            cellStatus.bSelected = bTmp;
            cellStatus.bShowExpandViewLeft = bTmp;
            cellStatus.bShowExpandViewTop = bTmp;
            cellStatus.bShowExpandViewRight = bTmp;
            cellStatus.bShowExpandViewBottom = bTmp;
        }
    };

    private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            // When the window already holds at least m_TotalInList rows the footer is closed.
            // Otherwise the next page starts right after the window: with start 20 and 20 rows
            // shown, the request begins at 40.
            if (m_CurNumInPage >= m_TotalInList) {
                m_TableView.footerNotifyLoadFinish();
                m_TableView.setFooterLoadEnabled(false);
            } else {
                m_RequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
                m_RequestStartPos = m_StartIdxInList + m_CurNumInPage;
                getResultList();
                m_pullType = PULL_TYPE_DOWN;
            }
        }
    };

    private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewHeaderOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            // At the top of the queue the header is closed. Otherwise the previous page is
            // requested and its start is clamped at 0: with start 10 and a page size of 20, 10-20
            // = -10 becomes 0.
            if (m_StartIdxInList == 0) {
                m_TableView.headerNotifyLoadFinish();
                m_TableView.setHeaderLoadEnabled(false);
            } else {
                m_RequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
                m_RequestStartPos = m_StartIdxInList - m_RequestNum;
                if (m_RequestStartPos < 0) {
                    m_RequestStartPos = 0;
                }
                getResultList();
                m_pullType = PULL_TYPE_UP;
            }
        }
    };

    private final EvOperation.EvOperationEventListener m_onMSTBSongOptFinishListener = new EvOperation.EvOperationEventListener() {
        @Override
        public void onEvent(EvOperation.EvOperationData operationData) {
            // The cast assumes the StbSongOptOperation observer delivers its own result type here.
            StbSongOptOperation.StbSongOptOperationResult appResult = (StbSongOptOperation.StbSongOptOperationResult) operationData.result;

            // On failure the server message is shown, or a generic "failed" text when it is null.
            // No list fetch starts here in either branch.
            if (appResult.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                showToast(appResult.mErrorMsg == null ? "操作失败！" : appResult.mErrorMsg);
                hideHintView();
            } else {
                if (MSTB_UDP_SongView.this.m_isNeedToRefresh) {
                    MSTB_UDP_SongView.this.m_isNeedToRefresh = false;
                    hideHintView();
                } else {
                    hideHintView();
                }
                showToast(appResult.mErrorMsg == null ? "操作成功！" : appResult.mErrorMsg);
            }
        }
    };

    private final EvOperation.EvOperationEventListener m_onCollectSongOptFinishListener = new EvOperation.EvOperationEventListener() {
        @Override
        public void onEvent(EvOperation.EvOperationData operationData) {
            // Any message, success or failure, is passed to showToast, which drops a null one.
            CollectSongOptOperation.CollectSongOptOperationResult appResult = (CollectSongOptOperation.CollectSongOptOperationResult) operationData.result;
            hideHintView();
            showToast(appResult.mErrorMsg);
        }
    };

    //获取点歌列表完成监听
    private final EvOperation.EvOperationEventListener m_onGetMSTBSongListener = new EvOperation.EvOperationEventListener() {
        // Handles every list fetch. Failure keeps the old rows; success replaces the window and
        // re-derives every paging flag from the response.
        @Override
        public void onEvent(EvOperation.EvOperationData operationData) {
            // The hint is hidden first so both branches end with user interaction turned back on.
            hideHintView();
            StbSongOperation.StbSongOperationResult appResult = (StbSongOperation.StbSongOperationResult) operationData.result;

            if (appResult.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                // Failure: the loader that started the fetch is finished and re-enabled so the
                // user can pull again, and the selection, pull type, load type and scroll flags
                // are reset so nothing carries over to the next attempt.
                m_TableView.reloadData();
                if (m_pullType == PULL_TYPE_DOWN) {
                    m_TableView.footerNotifyLoadFinish();
                    m_TableView.setFooterLoadEnabled(true);
                } else if (m_pullType == PULL_TYPE_UP) {
                    m_TableView.headerNotifyLoadFinish();
                    m_TableView.setHeaderLoadEnabled(true);
                }
                m_loadingState = false;
                m_selectedIndex = -1;
                m_pullType = 0;
                m_stbLoadType = StbUtil.LoadType.LOAD_NONE;
                checkFloatViewState();
                resetScrollFlag();
                setNoticeLabelText(m_context.get().getResources().getString(R.string.em_network_error));
                showToast(appResult.mErrorMsg == null ? "操作失败！" : appResult.mErrorMsg);
            } else {
                m_bNoUnSungSong = false;
                List<SongInfo> tmpInfos = appResult.mSongInfoList;

                EvLog.i(LOG_TAG, "before: dataCount=" + m_dataList.size()
                        + ",start=" + m_StartIdxInList + ",total=" + m_TotalInList);
                EvLog.i(LOG_TAG, "after:  dataCount=" + tmpInfos.size()
                        + ",start=" + appResult.mStartPos + ",total=" + appResult.mTotalNum);
                int count = 0;
                // The table holds only one window, so old rows are cleared and not appended to.
                // Entries that are null or have no songId are dropped, so count can be below the
                // response size.
                m_dataList.clear();
                for (int i = 0; i < tmpInfos.size(); i++) {
                    if (tmpInfos.get(i) != null && tmpInfos.get(i).songId != null) {
                        m_dataList.add(tmpInfos.get(i));
                        count++;
                    }
                }

                // The window's start and total come from the response rather than the request, so
                // a start position the server adjusts is reflected here.
                m_CurNumInPage = count;
                m_StartIdxInList = appResult.mStartPos;
                m_TotalInList = appResult.mTotalNum;

                if (m_TotalInList == 0) {
                    m_bNoUnSungSong = true;
                }
                // The total is published as the selected count. When the window starts at the
                // queue head, its first row names the current song, or both names are cleared if
                // the queue is empty.
                StbSyncUtil.setSelectedNum(String.valueOf(m_TotalInList));
                if (m_StartIdxInList == 0 && count == 0) {
                    StbSyncUtil.setCurrentSongName(null);
                    StbSyncUtil.setNextSongName(null);
                }
                if (m_StartIdxInList == 0 && count > 0) {
                    StbSyncUtil.setCurrentSongName(m_dataList.get(0).songName);
                }

                if (MSTB_UDP_SongView.this.checkLogOut()) {
                    EvLog.w(LOG_TAG, "start="
                            + m_StartIdxInList + ",cur=" + m_CurNumInPage + ",to="
                            + m_TotalInList);
                }

                // Footer stays open while songs remain past the window: start 0, 20 rows, total 35
                // gives 0+20 < 35, so it is enabled. Header stays open whenever the window does
                // not start at 0.
                m_TableView.footerNotifyLoadFinish();
                m_TableView.headerNotifyLoadFinish();
                if (m_TotalInList != 0 && m_StartIdxInList + m_CurNumInPage < m_TotalInList) {
                    m_TableView.setFooterLoadEnabled(true);
                } else {
                    m_TableView.setFooterLoadEnabled(false);
                }
                if (m_StartIdxInList <= 0) {
                    m_TableView.setHeaderLoadEnabled(false);
                } else {
                    m_TableView.setHeaderLoadEnabled(true);
                }

                // Only the jump buttons set a load type, so these toasts never appear after drag
                // loading or a refresh.
                if (m_stbLoadType == StbUtil.LoadType.LOAD_BOTTOM_PAGE) {
                    showToast("已到达末页");
                } else if (m_stbLoadType == StbUtil.LoadType.LOAD_TOP_PAGE) {
                    showToast("已到达首页");
                }
                m_stbLoadType = StbUtil.LoadType.LOAD_NONE;
                // Data is reloaded before scrolling so the target index exists in the table.
                m_TableView.reloadData();
                m_selectedIndex = -1;
                // After pulling down, the new window follows the old one, so its top is shown;
                // after pulling up, its bottom is shown, keeping the rows next to the old view in
                // sight.
                if (m_pullType == PULL_TYPE_DOWN) {
                    m_bNeedToScrollToTop = true;
                } else if (m_pullType == PULL_TYPE_UP) {
                    m_bNeedToScrollToBottom = true;
                }
                scrollToPosition();
                m_loadingState = false;
                m_pullType = 0;
                checkFloatViewState();
            }
        }
    };

    private final EvOperation.EvOperationEventListener m_onMSTBCtrlFinishListener = new EvOperation.EvOperationEventListener() {
        @Override
        public void onEvent(EvOperation.EvOperationData operationData) {
            InteractionOperation.InteractionOperationResult appResult = (InteractionOperation.InteractionOperationResult) operationData.result;

            // The server's message is shown for every result except a bind-code error, which gets
            // its own fixed toast below instead.
            if (appResult.errCode != StbUtil.ERR_ID_ERROR_BIND_CODE) {
                EvToast.show(m_context.get(), appResult.errMsg);
            }
            if (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                m_isNeedToRefresh = false;
                hideHintView();
                // A bind-code error clears the stored binding through processBindCodeError after
                // the toast.
                if (appResult.errCode == StbUtil.ERR_ID_ERROR_BIND_CODE) {
                    EvToast.show(m_context.get(), "绑定码错误!", Toast.LENGTH_SHORT);
                    processBindCodeError();
                }
            } else {
                if (MSTB_UDP_SongView.this.m_isNeedToRefresh) {
                    MSTB_UDP_SongView.this.m_isNeedToRefresh = false;
                    hideHintView();
                } else {
                    hideHintView();
                }
            }
        }
    };

    private final View.OnClickListener m_onAddSongListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // m_selectedIndex is a window row, and getKeyString returns null for a stale or
            // missing selection, in which case nothing is sent.
            String songId = getKeyString(m_selectedIndex);
            m_isNeedToRefresh = true;

            if (songId != null) {
                startMSTBSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top,
                        songId, checkKPSong(m_selectedIndex), m_onMSTBSongOptFinishListener);
                showHintView("请稍后");
                StatisticLog.onSelectedOptEvent(m_context.get(), songId, StatisticLog.OPTTYPE_TOP,
                        EvAppState.getInstance().getCustomerState().getCustomID());
                // The expanded menu is collapsed once the request is started.
                m_TableView.deselectCell(0, m_selectedIndex);
            }
        }
    };

    private final View.OnClickListener m_onDeleteSongListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletes the selected song using the same lookup and scoring flag as promote; the
            // hint stays until m_onMSTBSongOptFinishListener runs.
            String songId = getKeyString(m_selectedIndex);
            m_isNeedToRefresh = true;

            if (songId != null) {
                startMSTBSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Del,
                        songId, checkKPSong(m_selectedIndex), m_onMSTBSongOptFinishListener);
                showHintView("删歌...");
                StatisticLog.onSelectedOptEvent(m_context.get(), songId, StatisticLog.OPTTYPE_DELETE,
                        EvAppState.getInstance().getCustomerState().getCustomID());
                m_TableView.deselectCell(0, m_selectedIndex);
            }
        }
    };

    private final View.OnClickListener m_onCollectSongListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offline STBs reject the action at once and collapse the menu without contacting the
            // server.
            if (EvAppState.getInstance().getStbState().isOfflineStb()) {
                EvToast.show(m_context.get(), "当前场所不支持此功能");
                m_TableView.deselectCell(0, m_selectedIndex);
            } else {
                final String songId = getKeyString(m_selectedIndex);
                if (songId != null) {
                    // Without a login the login page opens; songId is captured final so the
                    // callback can collect it only after a successful login, with no hint shown on
                    // that path.
                    if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                        showToast(m_context.get().getResources().getString(R.string.hint_login_first));
                        // The owner page's tab index is handed to the login page.
                        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(m_ownerPage.get().getTabIndex());

                        param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                            @Override
                            public void onLoginResult(LoginResult loginResult) {
                                if (loginResult != null && loginResult.isLoginSuccess) {  //登录成功
                                    collectSong(songId);
                                }
                            }
                        };

                        m_ownerPage.get().getOwnerController().requestCreate(UserLoginPage.class, param);
                    } else {
                        // Logged-in users collect at once; the hint is hidden by
                        // m_onCollectSongOptFinishListener.
                        collectSong(songId);
                        showHintView("收藏...");
                        m_TableView.deselectCell(0, m_selectedIndex);
                    }
                }
            }
        }
    };

    private final View.OnClickListener m_onTopSongListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row comes from the button's tag; initCellWithSong passes the window row to
            // showRightView. A negative tag is only logged.
            int row = (Integer) v.getTag();
            if (row < 0) {
                EvLog.w(LOG_TAG, "row illegal!!! row=" + row);
            } else {
                String songId = getKeyString(row);
                m_isNeedToRefresh = true;
                if (songId == null) {
                    EvLog.w(LOG_TAG, "songId null!!! ");
                } else {
                    // Promote from the right-side button follows the same request path as the
                    // menu's top button but does not deselect a cell.
                    String pfFlag = checkKPSong(row);
                    showHintView("请稍后");
                    startMSTBSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top,
                            songId, pfFlag, m_onMSTBSongOptFinishListener);
                    StatisticLog.onSelectedOptEvent(m_context.get(), songId, StatisticLog.OPTTYPE_TOP,
                            EvAppState.getInstance().getCustomerState().getCustomID());
                }
            }
        }
    };

    private final View.OnClickListener m_onCutSongListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skipping needs confirmation; only the second button sends the skip request.
            AppMessageBox mb = new AppMessageBox(m_context.get());
            mb.setTitleText("提示");
            mb.setContentText("是否切换到下一首？");
            mb.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            mb.addButton("切歌", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The skip goes through InteractionOperation with m_onMSTBCtrlFinishListener,
                    // which handles bind-code errors.
                    m_isNeedToRefresh = true;
                    showHintView("切歌...");
                    //发送切歌操作
                    EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
                    observer.setOwner(MSTB_UDP_SongView.this);
                    observer.onFinishListener = m_onMSTBCtrlFinishListener;
                    InteractionOperation.getInstance().start(new InteractionOperation.InteractionOperationParam(
                            InteractionOperation.InteractionOperationParam.InteractionType.SkipSong), observer);
                    m_TableView.deselectCell(0, m_selectedIndex);
                }
            });

            mb.show();
        }
    };

    /**
     * Notified after a bind-code error has cleared the stored binding; set through
     * setOnBindCodeErrorListener.
     */
    private IOnEventListener mOnBindCodeErrorListener = null;

    public MSTB_UDP_SongView(AppPage ownerPage, String strPageTag) {
        super();

        // With a null page the constructor logs and returns before any field, list or view is set
        // up.
        if (ownerPage == null) {
            EvLog.w(LOG_TAG, "param error!!!");
            return;
        }

        m_ownerPage = new WeakReference<AppPage>(ownerPage);
        m_context = new WeakReference<Context>(ownerPage.getContext());
        m_dataList = new ArrayList<SongInfo>();
        m_cellIconSize = (int) (EvUIKit.getScreenDensity() * StbUtil.CELL_ICON_SIZE);
        // Views must exist before listeners are attached, because setViewListeners configures
        // m_TableView.
        initPageViews();
        setViewListeners();
    }

    //-------------------------------------------------------------------
    // override from BaseStbSongView
    @Override
    protected Context getContext() {
        // Reads the context from the owner page rather than from m_context.
        return m_ownerPage.get().getContext();
    }

    private void initPageViews() {
        // mViewLayout is the inherited root view; the table is its only child.
        this.mViewLayout = new LinearLayout(m_context.get());
        mViewLayout.setOrientation(LinearLayout.VERTICAL);
        m_TableView = new DragUpdateTableView(m_context.get(), EvTableView.EvTableViewType.Plain);
        mViewLayout.addView(m_TableView);
    }

    private void setViewListeners() {
        m_TableView.setDataSource(m_TableViewDataSource);
        m_TableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_TableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        m_TableView.setFooterOnLoadListener(m_TableViewFooterOnLoadListener);
        m_TableView.setHeaderOnLoadListener(m_TableViewHeaderOnLoadListener);
        // The empty view shows the "no songs" notice; showHintView removes it while a hint is
        // visible and hideHintView restores it.
        m_TableView.setEmptyView(getNoticeView(m_context.get().getResources().getString(R.string.em_result_none_song)));
    }

    @Override
    public void doOnResume(boolean bNeedReload) {
        super.doOnResume(bNeedReload);
        EvLog.i(LOG_TAG, "doOnResume:" + bNeedReload);
        // Resume re-opens the footer loader. With bNeedReload the window is cleared and the next
        // request reset to the queue head; no fetch starts here, and reloadData only redraws.
        m_TableView.footerNotifyLoadFinish();
        m_TableView.setFooterLoadEnabled(true);
        if (bNeedReload) {
            clearList();
            m_RequestStartPos = 0;
            m_RequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
        }
        m_TableView.reloadData();
        // Re-arms the loading hint for the next fetch.
        m_ShowWaitDialogEnable = true;
    }

    @Override
    public void doOnPause() {
        // The hint is hidden before the operations owned by this view are stopped, so no finish
        // listener of theirs runs after pause.
        hideHintView();
        cancelAllOperation();
        super.doOnPause();
    }

    @Override
    public void doOnDestroy() {
        // Destroy stops the same owned operations as pause.
        cancelAllOperation();
    }

    //-------------------------------------------------------------------
    // override from BaseStbSongView
    @Override
    public void reloadView() {
        // Restarts from the queue head with the last m_RequestNum and shows the loading hint
        // again.
        m_selectedIndex = -1;
        m_ShowWaitDialogEnable = true;
        m_RequestStartPos = 0;
        getResultList();
    }

    @Override
    protected void scrollToPosition(int ScrollTo) {
        // iDeviation is 0, so the index equals ScrollTo. Out-of-range values are ignored; on an
        // empty list, scrolling to the bottom asks for -1 and does nothing.
        int iDeviation = 0;
        int index = ScrollTo - iDeviation;
        if (checkLogOut()) {
            EvLog.w(LOG_TAG, "index =" + index + ",total=" + m_dataList.size());
        }
        if (index >= 0 && index < m_dataList.size()) {
            m_TableView.scrollItemToPosition(0, index, m_TableView.getTop());
        }
    }

    @Override
    protected void scrollToPosition() {
        // Bottom wins when both flags are set; the flags are cleared afterwards either way, so a
        // request is used at most once.
        if (m_bNeedToScrollToBottom) {
            scrollToPosition(m_dataList.size() - 1);
        } else if (m_bNeedToScrollToTop) {
            scrollToPosition(0);
        }
        resetScrollFlag();
    }

    @Override
    protected void resetScrollFlag() {
        m_bNeedToScrollToTop = false;
        m_bNeedToScrollToBottom = false;
    }

    @Override
    public void getResultList() {
        EvLog.i(LOG_TAG, "getResultList");
        // The hint appears only once per arming of m_ShowWaitDialogEnable.
        if (m_ShowWaitDialogEnable) {
            m_ShowWaitDialogEnable = false;
            showHintView("加载中...");
        }
        // The loading flag blocks selection and refresh until m_onGetMSTBSongListener clears it.
        this.getMSTBList();
        m_loadingState = true;
    }

    @Override
    public void clearList() {
        // Only the window is reset; m_TotalInList keeps its last value.
        m_CurNumInPage = 0;
        m_StartIdxInList = 0;
        m_dataList.clear();
    }

    @Override
    protected void checkFloatViewState() {

    }

    @Override
    public void doOnClickToTop() {
        // At the queue head only a toast is shown; otherwise the first page is fetched and the
        // result listener shows the "first page" toast.
        if (m_StartIdxInList == 0) {
            showToast("已到达首页");
        } else {
            m_stbLoadType = StbUtil.LoadType.LOAD_TOP_PAGE;
            m_RequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
            m_RequestStartPos = 0;
            m_bNeedToScrollToTop = true;
            getResultList();
        }
    }

    @Override
    public void doOnClickRefresh() {
        // Ignored while a fetch is running. The refresh listener is told first, then the last
        // m_RequestStartPos and m_RequestNum are requested again with the hint shown.
        if (!m_loadingState) {
            if (m_onRefreshListener != null) {
                m_onRefreshListener.onEvent(null);
            }
            m_ShowWaitDialogEnable = true;
            getResultList();
        }
    }

    @Override
    public void doOnClickToBottom() {
        // When the window already reaches the total only a toast is shown. Otherwise
        // StbUtil.START_POS_FOR_LAST_ONE is sent as the start, and the result listener takes the
        // real window start from the response's mStartPos.
        if (m_StartIdxInList + m_CurNumInPage >= m_TotalInList) {
            showToast("已到达末页");
        } else {
            m_stbLoadType = StbUtil.LoadType.LOAD_BOTTOM_PAGE;
            m_RequestNum = StbUtil.NUM_OF_ITEMS_PER_PAGE;
            m_RequestStartPos = StbUtil.START_POS_FOR_LAST_ONE;
            m_bNeedToScrollToBottom = true;
            getResultList();
        }
    }

    private void showHintView(String hint) {
        // The empty notice is removed and touches are blocked so the "no songs" text does not
        // flash while a request runs; hideHintView reverses both steps.
        m_TableView.setEmptyView(null);
        m_TableView.setAllowUserInteraction(false);
        if (m_onShowHintViewListener != null) {
            m_onShowHintViewListener.onShow(true, hint);
        }
    }

    private void hideHintView() {
        if (m_onShowHintViewListener != null) {
            m_onShowHintViewListener.onShow(false, null);
        }
        m_TableView.setAllowUserInteraction(true);
        m_TableView.setEmptyView(getNoticeView(m_context.get().getResources().getString(R.string.em_result_none_song)));
    }

    //-------------------------------------------------------------------
    // private

    private void showToast(String msg) {
        if (null != msg) {
            EvToast.show(m_context.get(), msg, Toast.LENGTH_SHORT);
        }
    }

    private View getStbUnSungMenuView(int pos) {
        // pos is the queue position. The top button is added only for pos > 1, since position 1 is
        // already next. The first button added gets true as the last argument of _addButton: top
        // when present, otherwise collect.
        LinearLayout buttons = new LinearLayout(m_context.get());
        buttons.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f));
        buttons.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        buttons.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
        buttons.setGravity(Gravity.CENTER_VERTICAL);

        if (pos > 1) {
            ImageButton topButton = StbUtil.getImageButton(
                    m_context.get(),
                    R.drawable.cell_hidden_menu_top,
                    m_onAddSongListener);
            StbUtil._addButton(m_context.get(), buttons, topButton, true);
        }

        ImageButton collButton = StbUtil.getImageButton(
                m_context.get(),
                R.drawable.cell_hidden_menu_collect,
                m_onCollectSongListener
        );

        StbUtil._addButton(m_context.get(), buttons, collButton, pos > 1 ? false : true);

        ImageButton deleteButton = StbUtil.getImageButton(
                m_context.get(),
                R.drawable.cell_hidden_menu_delete,
                m_onDeleteSongListener
        );

        StbUtil._addButton(m_context.get(), buttons, deleteButton, false);
        return buttons;
    }

    // 初始化没有歌曲时的Cell
    private void initCellWithoutSong(EvTableViewCell cell) {
        // The placeholder hides the icon, accessory and sub labels, shows a fixed centred text,
        // and sets no bottom menu, so selecting it offers no actions.
        cell.getIconView().setVisibility(View.GONE);
        cell.setIconViewReserveSpace(false);
        View v = cell.getCustomIconView();
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        if (cell.getCustomAccessoryView() != null) {
            cell.getCustomAccessoryView().setVisibility(View.GONE);
        }
        cell.getAccessoryView().setVisibility(View.GONE);
        TextView textView = new TextView(m_context.get());
        textView.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
        textView.setText("没有歌了，赶紧点歌吧");
        textView.setTextColor(0xFFFF8000);
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);
        cell.setCustomContentView(textView);
        cell.getCenterMainLabel().setText(null);
        cell.getCenterSubLabel().setText(null);
        if (cell.getCustomCenterSubLabel() != null) {
            cell.getCustomCenterSubLabel().setVisibility(View.GONE);
        }
        cell.getCenterSubLabel().setVisibility(View.GONE);
        cell.setExpandViewBottom(null);
    }

    // 初始化有歌曲时的Cell
    private void initCellWithSong(StbSongCustomCell cell, SongInfo song, int pos) {
        // Queue position of the row: with a window start of 40, row 3 is position 43, and that
        // number is shown on the left. Position 0 gets the playing icon instead of a number.
        int realPos = m_StartIdxInList + pos;

        //Default: 无图标，默认编号位置
        String sNumber = null;

        //index
        if (realPos > 0) {
            sNumber = PickSongUtil.getFormatStringWithInteger(realPos);
        }

        //left view
        int leftimagRes = 0;
        if (realPos == 0) // 正播Flag
        {
            leftimagRes = R.drawable.stb_flag_playing_icon;
        }

        cell.showLeftView(View.VISIBLE, leftimagRes, sNumber);

        //中间主Label
        cell.resetMainLabel();
        String sMainLabelText = song.songName;
        if (realPos == 0) {
            // The playing song is marked by a text prefix on its name.
            sMainLabelText = "(在播)" + sMainLabelText;
        }
        // Songs whose pftype is 2 or 3 get an extra image after the name.
        if (isPFEnableOnSTB(song)) {
            cell.addMainLabelRightImage(R.drawable.stb_flag_pingfen_icon);
        }

        cell.setMainLabelText(sMainLabelText);

        //灰色子label
        cell.showCenterSubView(song.singerName, null);

        // Right button: the playing song gets skip with confirmation, the next song (position 1)
        // gets no button, and every later song gets promote.
        boolean rightViewVisible = true;
        int rightImageRes = R.drawable.stb_topsong_icon;
        View.OnClickListener l = m_onTopSongListener;
        if (realPos == 0) {  //正播-切歌
            rightImageRes = R.drawable.stb_playing_cutsong_icon;
            l = m_onCutSongListener;
        } else if (realPos == 1) { //下一首不显示置顶
            rightViewVisible = false;
            rightImageRes = 0;
            l = null;
        }
        cell.showRightView(rightViewVisible, rightImageRes, pos, l);

        // 菜单
        if (realPos == 0) { //正播不显示后面的菜单
            cell.setExpandViewBottom(null);
        } else {
            cell.setExpandViewBottom(getStbUnSungMenuView(realPos));//未唱菜单
        }
    }

    //-------------------------------------------------------------------
    //Operation

    // MSTB 操作
    private void startMSTBSongOperation(int from, int num,
                                        EvOperation.EvOperationEventListener l) {
        // Always asks for the unsung list type, for the given start and count.
        StbSongOperation.StbSongOperationParam param = new StbSongOperation.StbSongOperationParam();
        param.type = StbSongOperation.StbSongType.StbSongType_Unsung;
        param.startPos = from;
        param.requestNum = num;

        EvOperation.EvOperationObserver
                observer = new EvOperation.EvOperationObserver();
        // Owning the observer lets cancelAllOperation stop this request by owner.
        observer.setOwner(this);
        observer.onFinishListener = l;
        StbSongOperation.getInstance().start(param, observer);
    }

    private void collectSong(String songId) {
        CollectSongOptOperation.CollectSongOptOperationParam param = new CollectSongOptOperation.CollectSongOptOperationParam();
        // Adds the song to the customer's collection; the statistics event is logged as soon as
        // the request starts, before its outcome is known.
        param.customId = EvAppState.getInstance().getCustomerState().getCustomID();
        param.songId = songId;
        param.type = CollectSongOptOperation.CollectOptType.CollectOptType_Add;

        CollectSongOptOperation.CollectSongOptOperationObserver
                observer = new CollectSongOptOperation.CollectSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = m_onCollectSongOptFinishListener;
        CollectSongOptOperation.getInstance().start(param, observer);
        StatisticLog.onSongOptEvent(
                m_context.get(),
                songId,
                StatisticLog.OPTTYPE_COLLECT,
                StatisticLog.SONG_TYPE_OTHER);
    }

    private void startMSTBSongOptOperation(StbSongOptOperation.StbSongOptCtrlType type,
                                           String ctrlValue,
                                           String pingfenFlag,
                                           EvOperation.EvOperationEventListener l) {
        StbSongOptOperation.StbSongOptOperationParam param = new StbSongOptOperation.StbSongOptOperationParam();
        // Shared by promote and delete; the type picks the action, ctrlValue carries the songId
        // and pingfenFlag the value from checkKPSong.
        param.type = type;
        param.ctrlValue = ctrlValue;
        param.pingfenFlag = pingfenFlag;

        StbSongOptOperation.StbSongOptOperationObserver
                observer = new StbSongOptOperation.StbSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = l;

        StbSongOptOperation.getInstance().start(param, observer);
    }

    //-------------------------------------------------------------------
    private SongInfo getDataWithIndex(int index) {
        int i = index;
        // Out-of-range indexes, including the -1 used for "no selection", return null.
        if (i < 0 || i >= m_dataList.size()) {
            return null;
        } else {
            return m_dataList.get(i);
        }
    }

    private String getKeyString(int index) {
        String songId = null;
        // While the queue is known to be empty every index yields null, so no action can target a
        // row.
        if (!m_bNoUnSungSong) {
            SongInfo info = getDataWithIndex(index);
            if (info != null) {
                songId = info.songId;
            }
        }
        return songId;
    }

    /**
     * Returns "8" for songs whose pftype is 2 or 3 and "0" for every other song, including an
     * index outside the window.
     */
    public String checkKPSong(int index) {
        SongInfo info = getDataWithIndex(index);
        if (info == null) {
            return "0";
        } else {
            int i = m_dataList.get(index).pftype;
            return (i == 2 || i == 3) ? "8" : "0";
        }
    }

    /**
     * Same pftype test as checkKPSong, as a boolean; null gives false.
     */
    private boolean isPFEnableOnSTB(SongInfo info) {
        if (info == null) {
            return false;
        }
        int i = info.pftype;
        return (i == 2 || i == 3) ? true : false;
    }

    /**
     * Sends whatever request fields the caller set; every list result goes to
     * m_onGetMSTBSongListener.
     */
    private void getMSTBList() {
        this.startMSTBSongOperation(
                m_RequestStartPos,
                m_RequestNum,
                m_onGetMSTBSongListener);
    }

    // 取消所有的操作
    private void cancelAllOperation() {
        // Each operation singleton stops the requests owned by this view.
        StbSongOperation.getInstance().stop(this);
        StbSongOptOperation.getInstance().stop(this);
        CollectSongOptOperation.getInstance().stop(this);
        InteractionOperation.getInstance().stop(this);
    }

    @Override
    public void onMstbUpdate(Context context, Intent intent) {
        // Only acts while the owner page is resumed. For the selected-song table with protocol 2
        // and one of the two listed message IDs it refreshes, and doOnClickRefresh drops the call
        // if a fetch is already running.
        if (m_ownerPage.get().isResume()) {
            String sAction = intent.getAction();
            if (sAction.equals(new String("com.cynonex.MobileKTV.UDPDataUri")))//收到通知
            {
                String sTable = intent.getStringExtra("table");
                int protocol = intent.getIntExtra("protocol", 0);
                int msgID = intent.getIntExtra("msgID", 0);
                if (sTable != null && "SelectedSongTable".equals(sTable)) {
                    if (2 == protocol &&
                            (msgID == MSTBProtocolDef.M2S_STATUSSYNC_FB ||
                                    msgID == MSTBProtocolDef.M2S_SELECTED_LIST)) {
                        EvLog.i(LOG_TAG, "mstb list refresh");
                        doOnClickRefresh();
                    }
                }
            }
        }
    }

    public void setOnBindCodeErrorListener(IOnEventListener listener) {
        // Replaces any earlier listener; null turns notification off.
        mOnBindCodeErrorListener = listener;
    }

    //解绑
    private void processBindCodeError() {
        // The stored binding is cleared before the listener is told, so the listener sees the
        // cleared state.
        KTVTool.clearBindStatus();
        if (mOnBindCodeErrorListener != null) {
            mOnBindCodeErrorListener.onEvent(null);
        }
    }
}
