/*
 * Shows the set-top box's queue of unsung selected songs as a paged table. A control bar above the
 * table has buttons for first page, skipping the current song and last page. Every fetch goes
 * through getResultList, which sends m_RequestStartPos and m_RequestNum to StbSongOperation.
 * m_onGetMSTBSongListener then replaces m_dataList with the returned page and updates the window
 * fields (m_StartIdxInList, m_CurNumInPage, m_TotalInList), the drag states and the scroll
 * position. Tapping a row expands a bottom menu whose top, collect and delete buttons look up the
 * song through m_selectedIndex, so a row must be selected before those buttons act. Broadcasts
 * about the selected-song table trigger a refresh while the owner page is resumed.
 */
package com.cynonex.MobileKTV.page.SelectedPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.page.UserLoginPage.OnLoginResultListener;
import com.cynonex.CommonUI.page.UserLoginPage.UserLoginPageParam;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnScrollStateChangedListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView.DragStatus;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView.OnDragViewActionListener;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver.OnFinishListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationParam;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.mstb.net.protocol.MSTBProtocolDef;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation.InteractionOperationParam;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation.InteractionOperationParam.InteractionType;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation.InteractionOperationResult;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.StbSongOperation.StbSongOperationObserver;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.StbSongOperation.StbSongOperationParam;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.StbSongOperation.StbSongOperationResult;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectOptType;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationObserver;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationParam;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationResult;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptCtrlType;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationObserver;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationParam;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation.StbSongOptOperationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SelectedPageViewer hooks (resume, pause, destroy, reload, paging and scrolling)
 * for the set-top box queue. All paging state lives in fields shared between the click handlers,
 * the drag listeners and the fetch result listener.
 */
public class MSTBSongPageViewer extends SelectedPageViewer {
    private static final int MSTB_UPDATE_TIMEOUT = 20000;
    private static String LOG_TAG = MSTBSongPageViewer.class.getSimpleName();
    
    /**
     * Taken from the owner page in the constructor and used to build every view, toast and cell.
     */
    private Context m_context = null;
    private AppPage m_ownerPage = null;
    
    private LinearLayout m_layout = null;
    private DragUpdateTableView m_TableView = null;
    /**
     * Holds only the page from the last successful fetch, so a table row number is also an index
     * into this list. The song's position in the whole queue is m_StartIdxInList plus the row.
     */
    private List<AppData.SongInfo> m_dataList = null;
    
    // ctrl
    private LinearLayout m_ctrlLayout = null;
    private ImageButton m_firstPageBtn = null;
    private ImageButton m_cutSongBtn = null;
    private ImageButton m_lastPageBtn = null;
    // update
    private long m_lastUpdateTime = 0;
    /**
     * Counts the entries kept from the last reply, which skips songs with a null songId. It can
     * therefore be smaller than the reply's list.
     */
    private int m_CurNumInPage = 0;
    /**
     * Queue position of the first row, copied from the reply's mStartPos rather than from the
     * requested start.
     */
    private int m_StartIdxInList = 0;
    /**
     * Queue length reported by the last successful reply. It is compared with m_StartIdxInList +
     * m_CurNumInPage to decide whether a later page exists.
     */
    private int m_TotalInList = 0;
    /**
     * Start position and row count for the next fetch. They are set by the paging handlers before
     * getResultList runs, and getMSTBList reads them.
     */
    private int m_RequestStartPos = 0;
    private int m_RequestNum = 0;
    /**
     * When true, the next getResultList shows the loading hint and clears this flag, so one
     * request shows the hint once.
     */
    private boolean m_ShowWaitDialogEnable = true;
    /**
     * True from the start of a fetch until its result arrives. It blocks row selection and manual
     * refreshes so they cannot race the list replacement.
     */
    private boolean m_loadingState = false;
    // pull type: Top 1  Bottom2
    private int m_pullType = SelectedUtil.PULL_TYPE_NONE;
    
    // if need to refresh
    private boolean m_isNeedToRefresh = false;
    /**
     * Table row of the expanded cell, or -1 when none is expanded. The menu buttons use it to find
     * the song they act on.
     */
    private int m_selectedIndex = -1;
    
    // need to scroll
    private boolean m_bNeedToScrollToTop = false;
    private boolean m_bNeedToScrollToBottom = false;
    
    /**
     * On a null page or layout the constructor only logs and returns, so every field stays null
     * and no views are built.
     */
    public MSTBSongPageViewer(AppPage page, LinearLayout layout){
        if (page == null || layout == null) {
            EvLog.w(LOG_TAG, "param error!!!");
            return;
        }
        
        m_ownerPage = page;
        m_context = page.getContext();
        m_layout = layout;
        m_dataList = new ArrayList<AppData.SongInfo>();
        
        // initPageViews must run first because it creates m_TableView, which setViewListeners then
        // wires up.
        initPageViews();
        setViewListeners();
    }
    
    /**
     * Builds a horizontal control bar of three image buttons separated by tinted divider images,
     * then adds the table below it in the vertical layout.
     */
    private void initPageViews() {
        m_layout.setOrientation(LinearLayout.VERTICAL);
        
        // ctrl
        m_ctrlLayout = new LinearLayout(m_context);
        m_ctrlLayout.setOrientation(LinearLayout.HORIZONTAL);
        m_firstPageBtn = new ImageButton(m_context);
        m_firstPageBtn.setImageResource(R.drawable.select_first_page_icon);
        m_firstPageBtn.setBackgroundDrawable(SelectedUtil.getStateListDrawable());
        m_firstPageBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                doOnClickToTop();
            }
        });
        // Each button gets weight 1 while the dividers get weight 0, so the three buttons share
        // the bar's width equally.
        m_ctrlLayout.addView(m_firstPageBtn, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        
        ImageView imageView = new ImageView(m_context);
        imageView.setBackgroundColor(Color.rgb(255, 206, 182));
        imageView.setImageResource(R.drawable.select_vertical_line);
        m_ctrlLayout.addView(imageView, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        
        m_cutSongBtn = new ImageButton(m_context);
        m_cutSongBtn.setImageResource(R.drawable.select_cutsong_icon);
        m_cutSongBtn.setBackgroundDrawable(SelectedUtil.getStateListDrawable());
        // The middle button skips the song now playing and does not depend on any row selection.
        m_cutSongBtn.setOnClickListener(m_onCutSongListener);
        m_ctrlLayout.addView(m_cutSongBtn, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        
        ImageView imageView1 = new ImageView(m_context);
        imageView1.setBackgroundColor(Color.rgb(255, 206, 182));
        imageView1.setImageResource(R.drawable.select_vertical_line);
        m_ctrlLayout.addView(imageView1, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        
        m_lastPageBtn = new ImageButton(m_context);
        m_lastPageBtn.setImageResource(R.drawable.select_last_page_icon);
        m_lastPageBtn.setBackgroundDrawable(SelectedUtil.getStateListDrawable());
        m_lastPageBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                doOnClickToBottom();
            }
        });
        m_ctrlLayout.addView(m_lastPageBtn, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        m_layout.addView(m_ctrlLayout);
        
        // table
        m_TableView = new DragUpdateTableView(m_context, EvTableViewType.Plain);
        // The table is added after the control bar, so it sits below the buttons in the vertical
        // layout.
        m_layout.addView(m_TableView);
    }
    
    private void setViewListeners() {
        // The data source reads m_dataList directly, so reloadData must be called after any change
        // to that list.
        m_TableView.setDataSource(m_TableViewDataSource);
        m_TableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_TableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        m_TableView.setOnDragViewBottomActionListener(m_TableViewBottomUpdateActionListener);
        m_TableView.setOnDragViewTopActionListener(m_TableViewTopUpdateActionListener);
        // set empty view
        m_TableView.setEmptyView(getNoticeView("暂无歌曲"));
        // The drag views take no space once loading is finished, so the first and last pages show
        // no empty pull area.
        m_TableView.setDragViewBottomReserveSpaceWhenLoadFinish(false);
        m_TableView.setDragViewTopReserveSpaceWhenLoadFinish(false);
        // set list listener
        m_TableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);
    }
    
    /**
     * Resets the request window to the first 20 songs and re-enables the loading hint for the next
     * fetch. It does not start a fetch itself. With resetEnable the list is emptied first, so
     * reloadData draws an empty table.
     */
    @Override
    public void doOnResume(boolean resetEnable) {
        m_TableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.Idle);
        if(resetEnable){
            clearList();
        }
        m_TableView.reloadData();
        m_RequestStartPos = 0;
        m_RequestNum = 20;
        m_ShowWaitDialogEnable = true;
        m_lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Hides the loading overlay, hides the floating view and stops pending operations for the
     * owner page before the page goes to the background.
     */
    @Override
    public void doOnPause() {
        hideHintView();
        
        if (m_onSetFloatViewStateListener != null) {
            m_onSetFloatViewStateListener.onSetState(false);
        }
        
        cancelAllOperation();
    }

    /**
     * Detaches the data source before stopping operations, so the table no longer reads m_dataList
     * after destruction.
     */
    @Override
    public void doOnDestroy() {
        m_TableView.setDataSource(null);
        cancelAllOperation();
    }
    
    /**
     * Clears the selection and refetches from queue position 0, keeping the last m_RequestNum. The
     * loading hint is shown.
     */
    @Override
    public void reloadView() {
        m_selectedIndex = -1;
        m_ShowWaitDialogEnable = true;
        m_RequestStartPos = 0;
        getResultList();
    }
    
    /**
     * The index is a table row. Rows outside m_dataList are ignored, including -1 when the list is
     * empty.
     */
    @Override
    protected void scrollToPosition(int index) {
        if (checkLogOut()) {
            EvLog.w(LOG_TAG, "index =" + index + ",total=" + m_dataList.size());
        }
        
        // The row is scrolled so that it lines up with the table's top edge.
        if (index >= 0 && index < m_dataList.size()) {
            m_TableView.scrollItemToPosition(0, index, m_TableView.getTop());
        }
    }
    
    /**
     * When both flags are set, the bottom request wins. The flags are cleared either way, so one
     * request causes at most one scroll.
     */
    @Override
    protected void scrollToPosition() {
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
    
    /**
     * Starts the fetch, then shows the hint at most once per enabled request. Setting
     * m_loadingState afterwards blocks row taps and refreshes until the result listener clears it.
     */
    @Override
    public void getResultList() {
        getMSTBList();
        
        if (m_ShowWaitDialogEnable) {
            m_ShowWaitDialogEnable = false;
            showHintView("加载中...");
        }
        
        m_loadingState = true;
    }
    
    /**
     * Empties the page and its window fields but keeps m_TotalInList, so the last known queue
     * length survives until the next reply.
     */
    @Override
    public void clearList() {
        m_CurNumInPage = 0;
        m_StartIdxInList = 0;
        m_dataList.clear();
    }
    
    @Override
    protected void checkFloatViewState() {
        // 不需要浮动条显示
    }
    
    /**
     * On the first page (start 0) only a toast is shown. Otherwise the first 20 songs are
     * requested and the table is marked to scroll to its top row once they arrive.
     */
    @Override
    public void doOnClickToTop() {
        if (m_StartIdxInList == 0) {
            showToast("已到达首页");
        } else {
            m_RequestNum = 20;
            m_RequestStartPos = 0; // begin
            
            m_bNeedToScrollToTop = true;
            getResultList();
        }
    }
    
    @Override
    public void doOnClickRefresh() {
        if (!m_loadingState) {
            m_ShowWaitDialogEnable = true;
            getResultList();
        }
    }
    
    /**
     * Compares the page end with the total. For example, with start 0, 20 rows and a total of 35,
     * 20 < 35, so a fetch is sent. The request uses start 151, and the reply's mStartPos decides
     * which page is actually shown. The table then scrolls to its last row.
     */
    @Override
    public void doOnClickToBottom() {
        if ((m_StartIdxInList + m_CurNumInPage) >= m_TotalInList) {
            showToast("已到达末页");
        } else {
            m_RequestNum = 20;
            m_RequestStartPos = 151; // to end
            
            m_bNeedToScrollToBottom = true;
            getResultList();
        }
    }
    
    /**
     * Removes the empty view and blocks table interaction while the host's loading overlay is up.
     * hideHintView reverses both steps and restores the empty view.
     */
    private void showHintView(String text) {
        m_TableView.setEmptyView(null);
        m_TableView.setAllowUserInteraction(false);
        if (m_onShowHintViewListener != null) {
            m_onShowHintViewListener.onShow(true, text);
        }
    }
    
    private void hideHintView() {
        if (m_onShowHintViewListener != null) {
            m_onShowHintViewListener.onShow(false, null);
        }
        m_TableView.setAllowUserInteraction(true);
        m_TableView.setEmptyView(getNoticeView("暂无歌曲"));
    }
    
    private void showToast(String text) {
        if (text != null) {
            EvToast.show(m_context, text, Toast.LENGTH_SHORT);
        }
    }
    
    /** 获取 机顶盒未唱歌曲菜单 视图 */
    private View getStbUnSungMenuView(int index) {
        LinearLayout layout;
        ImageButton btn;
        
        layout = new LinearLayout(m_context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        layout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        layout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        
        // top
        if (index > 1) {
            btn = SelectedUtil.getImageButton(m_context, R.drawable.menu_top_n, m_onAddSongListener);
            SelectedUtil._addButton(m_context, layout, btn, true);
        }
        
        // collect
        btn = SelectedUtil.getImageButton(m_context, R.drawable.cell_hidden_menu_collect, m_onCollectSongListener);
        SelectedUtil._addButton(m_context, layout, btn,
                (index > 1) ? false : true);
        
        // delete
        btn = SelectedUtil.getImageButton(m_context, R.drawable.cell_hidden_menu_delete, m_onDeleteSongListener);
        SelectedUtil._addButton(m_context, layout, btn, false);
        
        return layout;
    }
    
    /** 初始化列表项 */
    private void initCellWithoutSong(EvTableViewCell cell) {
        cell.getIconView().setVisibility(View.GONE);
        cell.setIconViewReserveSpace(false);
        
        View cusView = cell.getCustomIconView();
        if (cusView != null) {
            cusView.setVisibility(View.GONE);
        }
        
        if (cell.getCustomAccessoryView() != null) {
            cell.getCustomAccessoryView().setVisibility(View.GONE);
        }
        
        cell.getAccessoryView().setVisibility(View.GONE);
        
        TextView view = new TextView(m_context);
        view.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        view.setText("没有歌了，赶紧点歌吧");
        view.setTextColor(0xFFFF8000);
        view.getPaint().setFakeBoldText(true);
        view.setGravity(Gravity.CENTER);
        
        cell.setCustomContentView(view);
        cell.getCenterMainLabel().setText(null);
        cell.getCenterSubLabel().setText(null);
        cell.getCenterSubLabel().setVisibility(View.GONE);
        cell.setExpandViewBottom(null);
    }
    
    /** 初始化列表项 */
    private void initCellWithSong(EvTableViewCell cell, AppData.SongInfo info, int index) {
        // icon
        cell.getIconView().setVisibility(View.GONE);
        View cusView = cell.getCustomIconView();
        if (cusView == null || !(cusView instanceof TextView)) {
            cusView = new TextView(m_context);
            ((TextView)cusView).setTextColor(Color.RED);
            ((TextView)cusView).setGravity(Gravity.CENTER);
            cell.setCustomIconView(cusView);
        }
        cusView.setVisibility(View.VISIBLE);
        if(index == 0) {
            ((TextView)cusView).setText(" ");
        }
        else {
            ((TextView)cusView).setText(index + ".");
        }
        // Clears any accessory text left over from the cell's earlier use.
        cell.getAccessoryView().setText("");
        // main label
        if(index == 0) {
            cell.getCenterMainLabel().setText("(在播)" + info.songName);
        }
        else {
            cell.getCenterMainLabel().setText(info.songName);
        }
        // sub label
        cell.getCenterSubLabel().setVisibility(View.VISIBLE);
        cell.getCenterSubLabel().setText(info.singerName);
        // expand view
        if (index == 0) {
            cell.setExpandViewBottom(null);
        }
        else {
            cell.setExpandViewBottom(getStbUnSungMenuView(index));
        }
    }
    
    /**
     * 开始机顶盒歌曲操作
     * @param startPos
     * @param requestNum
     * @param listener
     */
    private void startMSTBSongOperation(int startPos, int requestNum, OnFinishListener listener) {
        StbSongOperationParam param = new StbSongOperationParam();
        param.type = StbSongOperation.StbSongType.StbSongType_Unsung;
        param.startPos = startPos;
        param.requestNum = requestNum;
        StbSongOperationObserver observer = new StbSongOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;
        StbSongOperation.getInstance().start(param, observer);
    }
    
    /**
     * collect song
     * @param songId
     */
    private void collectSong(String songId) {
        CollectSongOptOperationParam param = new CollectSongOptOperationParam();
        param.customId = EvAppState.getInstance().getCustomID();
        param.songId = songId;
        param.type = CollectOptType.CollectOptType_Add;
        CollectSongOptOperationObserver observer = new CollectSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = m_onCollectSongOptFinishListener;
        CollectSongOptOperation.getInstance().start(param, observer);
        StatisticLog.onEvent(m_context, songId, StatisticLog.OPTTYPE_COLLECT, EvAppState.getInstance().getCustomID());
    }
    
    /**
     * 开始机顶盒歌曲操作
     * @param type
     * @param songId
     * @param pingfenFlag
     * @param listener
     */
    private void startMSTBSongOptOperation(StbSongOptCtrlType type, String songId, String pingfenFlag, EvOperation.EvOperationObserver.OnFinishListener listener) {
        StbSongOptOperationParam param = new StbSongOptOperationParam();
        param.type = type;
        param.ctrlValue = songId;
        param.pingfenFlag = pingfenFlag;
        
        StbSongOptOperationObserver observer = new StbSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;
        StbSongOptOperation.getInstance().start(param, observer);
    }
    
    /**
     * Returns null for any index outside the page, including -1 when no row is selected. Callers
     * use this to skip actions.
     */
    private AppData.SongInfo getDataWithIndex(int index) {
        if (index < 0 || index >= m_dataList.size()) {
            return null;
        }
        else {
            return m_dataList.get(index);
        }
    }
    
    private String getKeyString(int index) {
        AppData.SongInfo info = getDataWithIndex(index);
        return info == null ? null : info.songId;
    }
    
    
    /**
     * 取评分标识
     * @param index
     * @return 0:无评分 8:有评分
     */
	public String checkKPSong(int index) {
		AppData.SongInfo info = getDataWithIndex(index);
		if (info == null) {
			return "0";
		} else {
			int kp = m_dataList.get(index).pftype;
			return ((kp == 2) || (kp == 3)) ? "8" : "0";
		}
	}
    
    /**
     * 获取机顶盒歌单
     */
    private void getMSTBList() {
        startMSTBSongOperation(m_RequestStartPos, m_RequestNum, m_onGetMSTBSongListener);
    }
    
    /**
     * Calls stop with the owner page on the list, song control, collect and interaction operation
     * singletons.
     */
    private void cancelAllOperation() {
        StbSongOperation.getInstance().stop(m_ownerPage);
        StbSongOptOperation.getInstance().stop(m_ownerPage);
        CollectSongOptOperation.getInstance().stop(m_ownerPage);
        InteractionOperation.getInstance().stop(m_ownerPage);
    }
    
    /**
     * Exposes m_dataList as a single section with one row per kept song, and no header or footer
     * views.
     */
    private final EvTableViewDataSource m_TableViewDataSource = new EvTableViewDataSource() {
        
        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }
        
        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return m_dataList.size();
        }
        
        @Override
        public EvTableViewCell cellForRow(EvTableView tableView,
                int section, int row) {
            // The viewer's hash code is the reuse identifier, so all cells of this table share one
            // pool.
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(MSTBSongPageViewer.this.hashCode());
            if (cell == null) {
                // Setup that never changes (no left, top or right menus, single-line labels, no
                // default highlight) runs once per created cell.
                cell = new EvTableViewCell(m_context, MSTBSongPageViewer.this.hashCode());
                
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.getCenterSubLabel().setSingleLine(true);
                cell.getCenterMainLabel().setSingleLine(true);
                cell.setIconViewReserveSpace(true);
                cell.setIconViewAutoHide(false);
                // 关掉默认的选中效果
                cell.setHighlightable(false);
            }
            
            // common
            cell.setIconSize((int) (SelectedUtil.CELL_ICON_SIZE * EvUIKit.getScreenDensity()));
            cell.setIconViewReserveSpace(true);
            cell.setCellBackgroundImage(null);
            cell.setCustomCenterMainLabel(null);
            cell.setCustomContentView(null);
            
            if (m_dataList.size() == 0) {
                initCellWithoutSong(cell);
            }
            else {
                // Passes the queue position, not the row, so numbering and the now-playing marker
                // follow the page offset.
                initCellWithSong(cell, m_dataList.get(row), m_StartIdxInList+row);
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
    
    private final OnSelectCellListener m_TableViewSelectCellListener = new OnSelectCellListener() {
        
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableViewCellStatus cellStatus) {
            // Taps are ignored while a load is in progress. Tapping the selected row again
            // collapses it and clears m_selectedIndex. Tapping another row while one is selected
            // expands it and moves m_selectedIndex to that row.
            if (!m_loadingState) {
                boolean bTmp = true;
                if (m_selectedIndex >= 0) {
                    if (m_selectedIndex == row) {
                        bTmp = false;
                        m_selectedIndex = -1;
                    }
                    else {
                        m_selectedIndex = row;
                    }
                }
                else {
                    m_selectedIndex = row;
                }
                
                // The same value drives selection and all four expand flags, so only the bottom
                // menu appears. The other three expand views were set to null at creation.
                cellStatus.bSelected = bTmp;
                cellStatus.bShowExpandViewLeft = bTmp;
                cellStatus.bShowExpandViewTop = bTmp;
                cellStatus.bShowExpandViewRight = bTmp;
                cellStatus.bShowExpandViewBottom = bTmp;
            }
        }
    };
    
    /**
     * Clears the tracked selection and collapses every expand view of the cell.
     */
    private final OnDeselectCellListener m_TableViewDeSelectCellListener = new OnDeselectCellListener() {
        
        @Override
        public void onDeselectCell(EvTableView tableView, int section,
                int row, EvTableViewCellStatus cellStatus) {
            boolean bTmp = false;
            
            m_selectedIndex = -1;
            
            cellStatus.bSelected = bTmp;
            cellStatus.bShowExpandViewLeft = bTmp;
            cellStatus.bShowExpandViewTop = bTmp;
            cellStatus.bShowExpandViewRight = bTmp;
            cellStatus.bShowExpandViewBottom = bTmp;
        }
    };
    
    private final EvDragUpdateTableView.OnDragViewActionListener m_TableViewBottomUpdateActionListener = new OnDragViewActionListener() {
        
        @Override
        public void onDragViewDragMove(EvDragUpdateTableView tableView,
                float movePercent) {
        }
        
        @Override
        public void onDragViewDragEnd(EvDragUpdateTableView tableView,
                float movePercent) {
        }
        
        // At the end of the queue the drag view is marked finished. Otherwise the next page is
        // requested from the current page end; for example, with start 20, 20 rows and a total of
        // 55, the request starts at position 40.
        @Override
        public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
            // The start plus the count on the current page is compared with the total here.
            if (m_StartIdxInList + m_CurNumInPage >= m_TotalInList) {
                tableView.setDragViewBottomStatus(DragStatus.LoadFinish);
            }
            else {
                m_RequestNum = 20;
                m_RequestStartPos = m_StartIdxInList + m_CurNumInPage;
                
                getResultList();
                // Marks the fetch as a bottom pull so that the result listener scrolls the new
                // page to its top.
                m_pullType = SelectedUtil.PULL_TYPE_BOTTOM;
            }
        }
        
        @Override
        public void onDragViewDragCancel(EvDragUpdateTableView tableView) {
        }
    };
    
    private final OnDragViewActionListener m_TableViewTopUpdateActionListener = new OnDragViewActionListener() {
        
        @Override
        public void onDragViewDragMove(EvDragUpdateTableView tableView, float movePercent) {}
        
        @Override
        public void onDragViewDragEnd(EvDragUpdateTableView tableView, float movePercent) {}
        
        // On the first page the top drag view is marked finished. Otherwise the window moves back
        // 20, clamped at 0: start 30 requests 10, and start 15 gives -5, which becomes 0.
        @Override
        public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
            if (m_StartIdxInList == 0) {
                tableView.setDragViewTopStatus(DragStatus.LoadFinish);
            }
            else {
                m_RequestNum = 20;
                m_RequestStartPos = m_StartIdxInList - m_RequestNum;
                if (m_RequestStartPos < 0) {
                    m_RequestStartPos = 0;
                }
                
                getResultList();
                // Marks the fetch as a top pull so that the new page is scrolled to its last row,
                // next to where the user came from.
                m_pullType = SelectedUtil.PULL_TYPE_TOP;
            }
        }
        
        @Override
        public void onDragViewDragCancel(EvDragUpdateTableView tableView) {}
    };
    
    private final OnScrollStateChangedListener m_onScrollStateChangedListener = new OnScrollStateChangedListener() {
        
        @Override
        public void onScrollStateChanged(EvTableView tableView, int scrollState) {
            // 0: idle, 1/2: scrolling
            if (scrollState == 0) {
                // When scrolling stops, the overridden checkFloatViewState runs and does nothing
                // here. While scrolling, the host's floating view is hidden.
                checkFloatViewState();
            } else if (scrollState == 2
                    || scrollState == 1) {
                if (m_onSetFloatViewStateListener != null) {
                    m_onSetFloatViewStateListener.onSetState(false);
                }
            }
        }
    };
    
    ///////////////////// operation listener //////////////////////
    /** 机顶盒未唱歌曲操作完成监听 */
    private final OnFinishListener m_onMSTBSongOptFinishListener = new OnFinishListener() {
        @Override
        public void onFinish(EvOperationParam param, EvOperationResult result, Object userData) {
            StbSongOptOperationResult appResult = (StbSongOptOperationResult) result;
            if (appResult.resultType != EvOperationResultType.Success) {
                showToast(appResult.mErrorMsg == null ? "操作失败！" : appResult.mErrorMsg);
                hideHintView();
            }
            else {
                // On success the refresh flag is cleared only when it was set. Both branches hide
                // the overlay.
                if (m_isNeedToRefresh) {
                    hideHintView();

                    m_isNeedToRefresh = false;
                }
                else {
                    hideHintView();
                }
                showToast(appResult.mErrorMsg == null ? "操作成功！" : appResult.mErrorMsg);
            }
        }
    };

    /** 收藏歌曲结果监听 */
    private final OnFinishListener m_onCollectSongOptFinishListener = new OnFinishListener() {
        @Override
        public void onFinish(EvOperationParam param, EvOperationResult result, Object userData) {
            CollectSongOptOperationResult appResult = (CollectSongOptOperationResult) result;
            hideHintView();
            showToast(appResult.mErrorMsg);
        }
    };

    
    /** 获取机顶盒点歌列表结果监听接口*/
    private final OnFinishListener m_onGetMSTBSongListener = new OnFinishListener() {
        @Override
        public void onFinish(EvOperationParam param, EvOperationResult result, Object userData) {
            // Runs before the result is examined, so the overlay is removed on success and on
            // failure.
            hideHintView();
            
            StbSongOperationResult appResult = (StbSongOperationResult) result;
            if (appResult.resultType == EvOperationResultType.Success) {
                List<AppData.SongInfo> tmpInfos = appResult.mSongInfoList;
                EvLog.i(LOG_TAG, "before: dataCount=" + m_dataList.size() +
                        ",start=" + m_StartIdxInList +",total=" + m_TotalInList);
                EvLog.i(LOG_TAG, "after:  dataCount=" + tmpInfos.size() +
                        ",start=" + appResult.mStartPos + ",total=" + appResult.mTotalNum);
                
                int count = 0;
                // The list is replaced rather than appended, so the table never holds more than
                // one page.
                m_dataList.clear();
                for (int i = 0; i < tmpInfos.size(); i++) {
                    // Songs without an id are dropped, and count tracks only the kept ones. For
                    // example, if 20 are returned and 2 have no id, m_CurNumInPage becomes 18.
                    if (tmpInfos.get(i).songId != null) {
                        m_dataList.add(tmpInfos.get(i));
                        count++;
                    }
                }
                m_CurNumInPage = count;
                m_StartIdxInList = appResult.mStartPos;
                m_TotalInList = appResult.mTotalNum;
                
                if (checkLogOut()) {
                    EvLog.w(LOG_TAG, "start=" + m_StartIdxInList + "," + "cur=" + m_CurNumInPage
                            + ",to=" + m_TotalInList);
                }
                
                // With a total of 35, start 20 and 15 kept songs, 35 >= 35 and the bottom pull is
                // marked finished. An empty queue (total 0) finishes it as well.
                if (m_TotalInList == 0 || m_StartIdxInList + m_CurNumInPage >= m_TotalInList) {
                    m_TableView.setDragViewBottomStatus(DragStatus.LoadFinish);
                }
                else {
                    m_TableView.setDragViewBottomStatus(DragStatus.Idle);
                }
                // A page starting at queue position 0 (or below) cannot be pulled further up.
                if (m_StartIdxInList <= 0) {
                    m_TableView.setDragViewTopStatus(DragStatus.LoadFinish);
                }
                else {
                    m_TableView.setDragViewTopStatus(DragStatus.Idle);
                }
                
                m_TableView.reloadData();
                // Any previous selection is cleared because its row now refers to a different
                // song.
                m_selectedIndex = -1;
                
                // A bottom pull shows the next page from its first row, and a top pull shows the
                // previous page ending at its last row. Any flag already set by the first-page or
                // last-page buttons is kept.
                if (m_pullType == SelectedUtil.PULL_TYPE_BOTTOM) {
                    m_bNeedToScrollToTop = true;
                }
                else if (m_pullType == SelectedUtil.PULL_TYPE_TOP) {
                    m_bNeedToScrollToBottom = true;
                }
                scrollToPosition();
                
                // Loading ends only after the page, the window and the scroll are updated, so row
                // taps and refreshes resume on consistent data.
                m_loadingState = false;
                m_pullType = SelectedUtil.PULL_TYPE_NONE;
                
                checkFloatViewState();
            }
            else {
                // update ui
                m_TableView.reloadData();
                
                if (m_pullType == SelectedUtil.PULL_TYPE_BOTTOM) {
                    m_TableView.setDragViewBottomStatus(DragStatus.LoadFailed);
                } else if (m_pullType == SelectedUtil.PULL_TYPE_TOP) {
                    m_TableView.setDragViewTopStatus(DragStatus.LoadFailed);
                }
                m_loadingState = false;
                m_selectedIndex = -1;
                m_pullType = SelectedUtil.PULL_TYPE_NONE;
                
                checkFloatViewState();
                
                // Clears scroll requests from the failed paging action, so that a later successful
                // fetch does not jump unexpectedly.
                resetScrollFlag();
                
                // get data failed
                setNoticeLabelText("加载时出错");
                showToast(appResult.mErrorMsg == null ? "操作失败！" : appResult.mErrorMsg);
            }
        }
    };
    
    ///////////////////// operation listener //////////////////////
    /** 机顶盒切歌操作完成监听 */
    private final OnFinishListener m_onMSTBCtrlFinishListener = new OnFinishListener() {
        @Override
        public void onFinish(EvOperationParam param, EvOperationResult result, Object userData) {
            if (result.resultType != EvOperationResultType.Success) {
                m_isNeedToRefresh = false;

                InteractionOperationResult appResult = (InteractionOperationResult)result;
                if(appResult.errCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE)
                {
                    // 绑定码错误，提示，清除绑定状态，跳到首页
                    EvToast.show(m_context, "绑定码错误!", Toast.LENGTH_SHORT);
                    KTVTool.clearBindStatusAndJumpToHomePage(m_ownerPage);
                }
                else {
                    hideHintView();
                }
            }
            else {
                if (m_isNeedToRefresh) {
                    m_isNeedToRefresh = false;
                    hideHintView();
                }
                else {
                    hideHintView();
                }
            }
        }
    };

    
    //////////////////////// button onclick listener ///////////////////////////////////
    /** mstb song top */
    private final OnClickListener m_onAddSongListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            String songId = getKeyString(m_selectedIndex);
            m_isNeedToRefresh = true;
            if (songId != null) {
			    startMSTBSongOptOperation(
                    StbSongOptCtrlType.StbSongOptType_Top,
                    songId, 
                    checkKPSong(m_selectedIndex),
                    m_onMSTBSongOptFinishListener);
                showHintView("顶歌...");
                StatisticLog.onEvent(
                        m_context,
                        songId,
                        StatisticLog.OPTTYPE_TOP,
                        EvAppState.getInstance().getCustomID());
                // Collapses the row's menu once the command has been sent.
                m_TableView.deselectCell(0, m_selectedIndex);
            }
        }
    };
    
    /** mstb song delete */
    private final OnClickListener m_onDeleteSongListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            String songId = getKeyString(m_selectedIndex);
            m_isNeedToRefresh = true;
            if (songId != null) {
                startMSTBSongOptOperation(
                        StbSongOptCtrlType.StbSongOptType_Del,
                        songId, 
                        checkKPSong(m_selectedIndex),
                        m_onMSTBSongOptFinishListener);
                showHintView("删歌...");
                StatisticLog.onEvent(m_context,
                        songId, StatisticLog.OPTTYPE_DELETE,
                        EvAppState.getInstance().getCustomID());
                m_TableView.deselectCell(0, m_selectedIndex);
            }
        }
    };
    
    /** 机顶盒收藏至mobileKtv */
    private final OnClickListener m_onCollectSongListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(EvAppState.getInstance().getStbState().isOfflineStb()) {
                EvToast.show(m_context, "当前场所不支持此功能");
                m_TableView.deselectCell(0, m_selectedIndex);
            }
            else {
                final String songId = getKeyString(m_selectedIndex);
                if (songId != null) {
                    if (!EvAppState.getInstance().isLogin()) {
                        // not login
                        showToast(m_context.getResources().getString(R.string.hint_login_first));
                        
                        UserLoginPageParam param = new UserLoginPageParam(m_ownerPage.getTabIndex());
                        param.onLoginResultListener = new OnLoginResultListener() {
                            
                            @Override
                            public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
                                if (bSuccess) {
                                    // Runs later, from the login result, using the final songId
                                    // captured before the login page opened, not the current
                                    // selection.
                                    collectSong(songId);
                                }
                            }
                        };
                        m_ownerPage.getOwnerController().requestCreate(UserLoginPage.class, param);
                    }
                    else {
                        collectSong(songId);
                        showHintView("收藏...");
                        m_TableView.deselectCell(0, m_selectedIndex);
                    }
                }
            }
        }
    };
    
    /** 机顶盒切歌 */
    private final OnClickListener m_onCutSongListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            m_isNeedToRefresh = true;
            showHintView("切歌...");

            EvOperationObserver observer = new EvOperationObserver();
            observer.owner = m_ownerPage;
            observer.onFinishListener = m_onMSTBCtrlFinishListener;
            // 切歌操作
            InteractionOperation.getInstance().start(
                    new InteractionOperationParam(InteractionType.SkipSong),
                    observer);
            m_TableView.deselectCell(0, m_selectedIndex);
        }
    };
    
    //////////////////////// broadcast call back ///////////////////////////////////
    @Override
    public void onMstbUpdate(Context context, Intent intent)
    {
    	if (m_ownerPage.isResume())
    	{
    		String sAction = intent.getAction();
            String sTable = null;
            int protocol = 0;
            int msgID = 0;
            // intent.getAction() is assumed non-null here, since equals is called on it directly.
            if (sAction.equals(new String("com.cynonex.MobileKTV.UDPDataUri"))) {
            	sTable = intent.getStringExtra("table");
            	protocol = intent.getIntExtra("protocol", 0);
            	msgID = intent.getIntExtra("msgID", 0);
            	// Comparing with the literal first keeps a null table name from throwing. The
            	// explicit null check before it makes the same guarantee twice.
            	if (sTable != null && ("SelectedSongTable".equals(sTable))) {
            		if (2 == protocol) {
						if (msgID == MSTBProtocolDef.M2S_STATUSSYNC_FB
								|| msgID == MSTBProtocolDef.M2S_SELECTED_LIST) {
            				EvLog.i(LOG_TAG, "mstb list refresh");
		                	doOnClickRefresh();
            			}
            		}
            	}
            }
    	}
    }
}
