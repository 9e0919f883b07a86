/*
 * Shows the locally stored history of songs picked before, either for no venue or filtered by the
 * venue id and type from the page parameter, and lets the user pick a song again. Each resume
 * reloads the list on a background task, and a delayed overlay covers the table while the load
 * runs. A song is sent to the bound room through StbSongOptOperation, and its finish listener
 * writes a fresh history entry and reloads the list. The finish listeners, the UDP timeout
 * listener and the per-row menu buttons all share mIsLoading, the selected key, index and song,
 * and the overlay. Each of these paths clears that shared state when its request ends.
 */
package com.cynonex.MobileKTV.PickSong;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.Private.PrivateSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.DB.EvDataConstants;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.SelectSongAnimation.SelectSongAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Page showing the ordered-song history with pick, top, collect and delete actions per row and a
 * selected-count badge in the title bar.
 */
public class OrderedHistoryPage extends RemoteControlAppPage {

    private static final String TAG = OrderedHistoryPage.class.getSimpleName();
    /**
     * With the collect entry enabled, section 0 holds only that entry row and section 1 holds the
     * history rows.
     */
    private static final int SECTION_0 = 0;
    private static final int SECTION_1 = 1;

    /**
     * Badge in the title bar that shows the room's selected-song count and opens SelectedSongPage
     * when tapped.
     */
    private CustomTitleSubView mCustomTopRightView = null;
    private DragUpdateTableView mTableView = null;
    private Context mContext = null;
    private EvPageControllerBase mCtrler = null;

    /**
     * Backing list for the table. It starts empty and is only ever replaced by a non-null list, so
     * size() calls need no null check.
     */
    private List<AppData.OrderedSongData> mDatas = new ArrayList<AppData.OrderedSongData>();
    /**
     * Written on the background thread by getDataFromDB and read on the UI thread in
     * onPostExecute. The volatile field lets the UI thread see the new list.
     */
    private volatile List<AppData.OrderedSongData> mLoadedDatas = null;

    /**
     * True while an overlay-guarded request runs. The collect and top menu buttons check it to
     * avoid starting a second request.
     */
    private boolean mIsLoading = false;
    /**
     * Song id and row of the expanded row, set by the select listener and reset to null and -1 on
     * deselect and after each request finishes.
     */
    private String mSelectedKey = null;
    private int mSelectedIndex = -1;
    private AsyncTaskCompat<Object, Object, Object> mAsyncTask = null;
    private AsyncTaskCompat<Object, Object, Object> mGetDataAsyncTask = null;
    /**
     * Set when the UDP timeout task starts and cleared by stopUDPTimeOutDetector, so cancel is
     * only sent to a task started after the last stop.
     */
    private boolean mTaskRunning = false;
    private final static long REQUEST_TIME_OUT = 5000;   // 默认5秒udp超时

    /**
     * Song whose history entry saveOrderedHistory copies after a successful room request. It is
     * cleared explicitly because setSelectedKey(null, -1) leaves it as it is.
     */
    private AppData.OrderedSongData mSelectedSongData = null;

    /**
     * Defaults match OrderedHistoryPageParam's defaults and are replaced in onCreate only by a
     * non-null id or a type of zero or more.
     */
    private String mCompanyId = EvDataConstants.STRING_NOT_INIT;
    private int mCompanyType = -5;

    private OrderedHistoryPageParam mParam = null;

    /**
     * Thin rect at the tapped row that SelectSongAnimation starts from. It is recomputed on each
     * pick tap or row selection.
     */
    protected Rect mClickedBtnRect = null;

    private LinearLayout mNoticeLayout = null;
    private View mNoticeContentLayout = null;
    protected TextView mNoticeTopView = null;
    private TextView mNoticeTxtView = null;
    private ImageView mNoticeBtnView = null;
    private ProgressBar mNoticeProgressBar = null;
    /**
     * Height given to the overlay's top text view. onCreate sets it to 80 dp before initNoticeView
     * reads it.
     */
    private int mNoticeContentTopMargin = 0;

    /**
     * Read in the data source and the select listeners. When true, section 0 is the collect entry;
     * nothing in this class sets it to false.
     */
    private boolean mShowCollectEntryEnable = true;

    private Handler mHandler = new Handler();
    /**
     * Posted with a 500 ms delay so a request that finishes sooner never flashes the overlay.
     * hideNoticeView removes it before it runs.
     */
    private Runnable mShowNoticeViewRunnable = new Runnable() {
        @Override
        public void run() {
            showNoticeView();
        }
    };

    /**
     * Handler for the pick icon on each song row. The row index comes from the view tag that
     * showRightView sets.
     */
    protected View.OnClickListener m_onPickSongBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Taps whose view carries no Integer tag only log, since no row can be found.
            if ((null != v) && (null != v.getTag()) && v.getTag() instanceof Integer) {
                int selectedIndex = (Integer) v.getTag();

                EvTableViewCell cell = mTableView.getCell(0, selectedIndex);
                if (cell != null) {
                    // Narrows the cell's on-screen rect to a thin strip for the animation. With
                    // top 200, bottom 300, left 0 and density 2, the strip is left 80, right 84,
                    // top 200, bottom 250.
                    mClickedBtnRect = EvUIKit.getViewPosInClientRect(cell);
                    mClickedBtnRect.left += (int) (40 * EvUIKit.getScreenDensity());
                    mClickedBtnRect.right = mClickedBtnRect.left + 4;
                    mClickedBtnRect.bottom = mClickedBtnRect.top + (mClickedBtnRect.bottom - mClickedBtnRect.top)/2;
                }

                String selectedKey = getSongID(selectedIndex);

                // The flag is computed from the row's song type before the request starts.
                // mSelectedSongData is set here so that a success can save this song to history.
                String pfFlag = getPingfenFlagOnSTB(selectedIndex);
                mSelectedSongData = mDatas.get(selectedIndex);

                addSong(selectedKey, selectedIndex, pfFlag);
            }else {
                EvLog.i(TAG,"return here");
            }
        }
    };

    private final EvTableView.EvTableViewDataSource m_TableViewDataSource =
            new EvTableView.EvTableViewDataSource() {
                @Override
                public int numberOfSection(EvTableView tableView) {
                    // One extra section holds the collect entry when it is enabled.
                    return (mShowCollectEntryEnable) ? 2 : 1;
                }

                @Override
                public int numberOfRow(EvTableView tableView, int section) {

                    if ((section == SECTION_0) && mShowCollectEntryEnable) {
                        return 1;
                    }

                    // Every section other than the collect entry's holds the whole history list.
                    return (mDatas != null) ? mDatas.size() : 0;
                }

                @Override
                public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
                    EvTableViewCell cell = null;

                    // The data source's hash is the reuse id for song cells. The collect entry
                    // uses that value plus one, so the two cell kinds never get each other from
                    // the reuse pool.
                    int reuseId = hashCode();

                    if ((section == SECTION_0) && mShowCollectEntryEnable) {

                        CollectEntryCell collectCell = null;

                        reuseId++;
                        cell = tableView.dequeueReusableCellWithIdentifier(reuseId);
                        if (cell == null) {
                            collectCell = new CollectEntryCell(getContext(), reuseId);
                            cell = collectCell;
                        }
                        else {
                            collectCell = (CollectEntryCell) cell;
                        }

                        // The click listener is set again on every call, so reused entry cells
                        // also open the collection.
                        initCollectionEntryCell(collectCell);
                    }
                    else {

                        CommonSongCustomCell songCell = null;

                        cell = tableView.dequeueReusableCellWithIdentifier(reuseId);
                        if (cell == null) {
                            songCell = new CommonSongCustomCell(getContext(), reuseId);

                            // Expand views and highlighting are set only when a new cell is built.
                            // Reused cells keep these settings, and their bottom view is replaced
                            // below for each row.
                            songCell.setExpandViewLeft(null);
                            songCell.setExpandViewTop(null);
                            songCell.setExpandViewRight(null);
                            songCell.setExpandViewBottom(null);
                            songCell.setExpandViewMargin(EvMargin.Zero);
                            songCell.setHighlightable(false);
                            cell = songCell;
                        }

                        if (null != mDatas && row < mDatas.size()) {

                            // Only the last row gets bottom padding, so a reused cell must have it
                            // switched off again for other rows.
                            if (row == mDatas.size() - 1) {
                                ((CommonSongCustomCell) cell).enableBottomPadding(true);
                            }
                            else {
                                ((CommonSongCustomCell) cell).enableBottomPadding(false);
                            }

                            AppData.OrderedSongData data = mDatas.get(row);

                            ((CommonSongCustomCell) cell).showLeftView(0,
                                    PickSongUtil.getFormatStringWithInteger(row+1));

                            // Type 1 always gets the pingfen icon. Types 2 and 3 get the online
                            // icon only while a room is bound. Every other case keeps resId at 0.
                            int resId = 0;
                            if (data.m_songType == 1) {
                                resId = R.drawable.stb_flag_pingfen_icon;
                            }
                            else {
                                if (EvAppState.getInstance().getStbState().isBindRoom()) {
                                    if (data.m_songType == 2 || data.m_songType == 3) {
                                        resId = R.drawable.icon_online_song;
                                    }
                                }
                            }
                            ((CommonSongCustomCell) cell).resetMainLabel();
                            ((CommonSongCustomCell) cell).setMainLabelText(data.m_songName);
                            ((CommonSongCustomCell) cell).addMainLabelRightImage(resId);
                            ((CommonSongCustomCell) cell).showCenterSubLabel(data.m_singerName);
                            ((CommonSongCustomCell) cell).showRightView(true, R.drawable.picksong_icon, row, m_onPickSongBtnClickListener);

                            // Each row builds a new menu. The menu leaves out the top button for
                            // types 2 and 3.
                            cell.setExpandViewBottom(getMenuView(data));
                        }
                        else {
                            // A row beyond the list is only logged, and the cell is returned
                            // without being filled.
                            if (checkLogOut()) {
                                EvLog.w(TAG, "out of range");
                            }
                        }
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

    private final EvTableView.OnSelectCellListener m_TableViewSelectCellListener =
            new EvTableView.OnSelectCellListener() {
                @Override
                public void onSelectCell(EvTableView tableView, int section, int row,
                        EvTableView.EvTableViewCellStatus cellStatus) {

                    // The collect entry row does not expand. Its own click listener handles taps.
                    if ((section == SECTION_0) && mShowCollectEntryEnable) {
                        return;
                    }

                    String nkey = getSongID(row);
                    getSelectedkey();

                    if (checkLogOut()) {
                        EvLog.i(TAG, "click row=" + row + ",id=" + nkey);
                    }

                    // Stores the key and index that the menu buttons read later. When the index is
                    // in range it also sets mSelectedSongData.
                    setSelectedKey(nkey, row);

                    EvTableViewCell cell = mTableView.getCell(0, row);
                    if (cell != null) {
                        mClickedBtnRect = EvUIKit.getViewPosInClientRect(cell);
                        mClickedBtnRect.left += (int) (40 * EvUIKit.getScreenDensity());
                        mClickedBtnRect.right = mClickedBtnRect.left + 4;
                        mClickedBtnRect.bottom = mClickedBtnRect.top + (mClickedBtnRect.bottom - mClickedBtnRect.top)/2;
                    }

                    // Selecting a row marks it and shows all four expand views. The bottom one is
                    // the action menu from getMenuView.
                    boolean bTmp = true;

                    cellStatus.bSelected = bTmp;
                    cellStatus.bShowExpandViewLeft = bTmp;
                    cellStatus.bShowExpandViewTop = bTmp;
                    cellStatus.bShowExpandViewRight = bTmp;
                    cellStatus.bShowExpandViewBottom = bTmp;
                }
            };

    private final EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener =
            new EvTableView.OnDeselectCellListener() {

        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) {

            if ((section == SECTION_0) && mShowCollectEntryEnable) {
                return;
            }

            boolean bTmp = false;

            // Clears the key and index. The menu handlers read them before calling deselectCell.
            setSelectedKey(null, -1);

            cellStatus.bSelected = bTmp;
            cellStatus.bShowExpandViewLeft = bTmp;
            cellStatus.bShowExpandViewTop = bTmp;
            cellStatus.bShowExpandViewRight = bTmp;
            cellStatus.bShowExpandViewBottom = bTmp;
        }
    };

    /**
     * Called when a collect request ends. On either result it removes the overlay, unlocks the
     * table and clears the selection.
     */
    private final EvOperation.EvOperationEventListener m_onCollectSongOptFinishListener = new EvOperation.EvOperationEventListener() {

        public void onEvent(EvOperation.EvOperationData operationData) {

            // The result's error message is used for the toast. On success it is shown only if
            // present; on failure "操作失败！" is shown when it is absent.
            String msg = null;
            if (operationData.result != null) {
                CollectSongOptOperation.CollectSongOptOperationResult appResult =
                        (CollectSongOptOperation.CollectSongOptOperationResult) operationData.result;
                msg = appResult.mErrorMsg;
            }

            hideNoticeView();
            mIsLoading = false;
            setPageEnable(true);

            if (operationData.result != null
                    && operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                setSelectedKey(null, -1);
                if (msg != null) {
                    EvToast.show(mContext, msg, Toast.LENGTH_SHORT);
                }
            }
            else {
                setSelectedKey(null, -1);
                EvToast.show(mContext, (msg == null) ? "操作失败！" : msg, Toast.LENGTH_SHORT);
            }
        }
    };

    private final EvOperation.EvOperationEventListener m_onStbSongOptFinishListener = new EvOperation.EvOperationEventListener() {

        public void onEvent(EvOperation.EvOperationData operationData) {
            // Stopped first, so the 5 second UDP timer cannot report a timeout after a real result
            // arrives.
            stopUDPTimeOutDetector();

            StbSongOptOperation.StbSongOptOperationResult appResult = null;
            String msg = null;
            if (operationData.result != null) {
                appResult = (StbSongOptOperation.StbSongOptOperationResult) operationData.result;
                msg = appResult.mErrorMsg;

                // An empty message counts as none, so the failure toast falls back to "点歌失败！" and
                // does not show a blank toast.
                if ((msg != null) && (msg.length()==0)) {
                    msg = null;
                }
            }

            EvLog.v(TAG, "stb song opt result...msg=" + msg);

            hideNoticeView();
            mIsLoading = false;
            setPageEnable(true);

            if (operationData.result != null
                    && operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {

                // The history entry is saved before mSelectedSongData is cleared, because
                // saveOrderedHistory copies that field.
                saveOrderedHistory();

                mSelectedSongData = null;
                setSelectedKey(null, -1);
                // Reloads the list from the database so the saved entry is shown.
                reloadView();

                // The selected count is raised only for an add, not for a move to the top.
                if ((operationData.param != null) && (operationData.param instanceof StbSongOptOperation.StbSongOptOperationParam)) {
                    StbSongOptOperation.StbSongOptOperationParam param = (StbSongOptOperation.StbSongOptOperationParam) (operationData.param);
                    if (param.type == StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add) {
                        StbSyncUtil.increaseSelectedNum();
                    }
                }
            }
            else {
                setSelectedKey(null, -1);
                EvToast.show(mContext, (msg == null) ? "点歌失败！" : msg, Toast.LENGTH_SHORT);

                // A bind-code error clears the room binding and goes back to the pick-song home
                // page, after the failure toast is shown.
                if ((appResult != null) && (appResult.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE)) {
                    KTVTool.clearBindStatusAndJumpToPickSongHomePage(mCtrler);
                }

                mSelectedSongData = null;
            }
        }
    };

    /**
     * Fired by the UDP timeout task when no result arrives within REQUEST_TIME_OUT. It resets the
     * same state a failed request resets.
     */
    private final IOnUdpTimeOutListener m_onAddSongTimeOutListener = new IOnUdpTimeOutListener() {
        @Override
        public void onTimeOut() {
            hideNoticeView();
            mIsLoading = false;
            setPageEnable(true);

            setSelectedKey(null, -1);
            mSelectedSongData = null;
            EvToast.show(mContext, "通信超时！", Toast.LENGTH_SHORT);
        }
    };

    /**
     * Registered in onResume and removed in onPause. It copies the synced selected count into the
     * badge and shows "0" when the count is empty.
     */
    private IOnEventListener mIOnStbDataChangedListener = new IOnEventListener() {
        @Override
        public void onEvent(Object arg) {
            if ((arg != null) && (arg instanceof StbSyncUtil.StbData)) {
                StbSyncUtil.StbData stbData = (StbSyncUtil.StbData)arg;
                EvLog.i(TAG, stbData.selectedNum);
                if (!EvStringUtil.isEmpty(stbData.selectedNum)) {
                    mCustomTopRightView.getUpTextView().setText(stbData.selectedNum);
                }
                else {
                    mCustomTopRightView.getUpTextView().setText("0");
                }
            }
        }
    };

    private interface IOnUdpTimeOutListener {
        public void onTimeOut();
    }

    /**
     * Always returns true, so every logging branch guarded by it runs.
     */
    private boolean checkLogOut() {
        return true;
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // The owner controller is used both as the Android Context and as the controller for page
        // navigation.
        mContext = getOwnerController();
        mCtrler = getOwnerController();

        // Any other parameter type keeps the default venue id and type, so the history for no
        // venue is loaded.
        if (param instanceof OrderedHistoryPageParam) {
            mParam = (OrderedHistoryPageParam) param;

            if (mParam.companyUUId != null) {
                mCompanyId = mParam.companyUUId;
            }

            if (mParam.companyType >= 0) {
                mCompanyType = mParam.companyType;
            }
        }

        // The table is added first and the overlay second, so the overlay is drawn over the list.
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        setContentView(layout);

        initTopViewRightBtn();

        mTableView = new DragUpdateTableView(mContext, EvTableView.EvTableViewType.Plain);
        layout.addView(mTableView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Must be set before initNoticeView, which sizes the overlay's top view from it.
        mNoticeContentTopMargin = (int) (80 * EvUIKit.getScreenDensity());
        initNoticeView();
        layout.addView(mNoticeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The listeners are attached after both views exist. Nothing is loaded here; onResume
        // starts the first load.
        mTableView.setDataSource(m_TableViewDataSource);
        mTableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        mTableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        // Pull-to-load is switched off at both ends because the list is loaded whole from the
        // database.
        mTableView.setFooterLoadEnabled(false);
        mTableView.setHeaderLoadEnabled(false);
        setBottomViewVisible(true, false);
    }

    @Override
    protected String getTitleText() {

        return "常唱歌曲";
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // A room counts as bound only while it is bound and no demo is showing.
        boolean isBinded = false;

        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
             isBinded = true;
        }

        // The badge is made visible in both branches. The count is shown only when a room is
        // bound; otherwise it shows "0".
        if (isBinded) {
            mCustomTopRightView.setVisibility(View.VISIBLE);
            showSelectedNum();
        }
        else {
            mCustomTopRightView.setVisibility(View.VISIBLE);
            mCustomTopRightView.getUpTextView().setText("0");
        }
        // Registered on each resume and removed on each pause, so the badge is updated only while
        // the page is shown.
        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);
        // Reloads the list on every resume, so the history changed elsewhere is shown.
        getOrderedHistoryDatas();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Also removes the pending delayed show, so the overlay cannot appear while the page is
        // paused.
        hideNoticeView();
        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // Removes the delayed overlay show and cancels the timeout task and the load task, so none
        // of their callbacks run after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacks(mShowNoticeViewRunnable);
        }

        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }

        if (mGetDataAsyncTask != null) {
            mGetDataAsyncTask.cancel(true);
        }

        super.onDestroy();
    }


    /**
     * Also clears mIsLoading and unlocks the table, so every path that ends a request can call
     * this one method.
     */
    private void hideNoticeView() {
        mHandler.removeCallbacks(mShowNoticeViewRunnable);
        mIsLoading = false;
        mNoticeLayout.setVisibility(View.GONE);
        mNoticeProgressBar.setVisibility(View.GONE);
        mTableView.setAllowUserInteraction(true);
    }

    /**
     * Shows the overlay as it was last set up and blocks table touches until hideNoticeView.
     */
    private void showNoticeView() {
        mNoticeLayout.setVisibility(View.VISIBLE);
        mTableView.setAllowUserInteraction(false);
        mIsLoading = true;
    }

    /**
     * Sets the text and spinner, hides the image and top view, and then shows the overlay now or
     * after 500 ms.
     */
    private void showNoticeView(String text, boolean showProgressBar, boolean delayEnable) {
        mNoticeBtnView.setVisibility(View.GONE);
        resetNoticeView(text, showProgressBar);

        // Makes the overlay take taps, so the table underneath cannot be tapped while a request
        // runs.
        mNoticeLayout.setClickable(true);
        mNoticeTopView.setVisibility(View.GONE);

        // Any earlier pending show is removed first, so only one delayed show is queued.
        if (delayEnable) {
            mHandler.removeCallbacks(mShowNoticeViewRunnable);
            mHandler.postDelayed(mShowNoticeViewRunnable, 500);
        }
        else {
            showNoticeView();
        }
    }

    private void resetNoticeView(String text, boolean showProgressBar) {
        mNoticeTxtView.setText(text);
        if (showProgressBar) {
            mNoticeProgressBar.setVisibility(View.VISIBLE);
        }else {
            mNoticeProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the overlay layout once and keeps its child views for later text, spinner and image
     * changes.
     */
    private void initNoticeView() {
        mNoticeLayout = (LinearLayout) View.inflate(mContext, R.layout.page_noticeview_layout, null);
        mNoticeContentLayout = mNoticeLayout.findViewById(R.id.content_layout);
        mNoticeTopView = (TextView) mNoticeLayout.findViewById(R.id.top_textView);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);
        ((LinearLayout.LayoutParams) mNoticeTopView.getLayoutParams()).height = mNoticeContentTopMargin;
        // The empty listener makes the overlay swallow taps that would otherwise reach the table.
        mNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        }
        });
        mNoticeBtnView.setVisibility(View.GONE);
    }

    /**
     * Only locks or unlocks touches on the table. The overlay's own visibility is handled
     * separately.
     */
    private void setPageEnable(boolean value) {
        mTableView.setAllowUserInteraction(value);
    }

    /**
     * Replaces the default right title button with the count badge. It starts invisible until
     * onResume decides to show it.
     */
    protected void initTopViewRightBtn() {
        mCustomTopRightView = PickSongUtil.createCustomSelectedEntryView(mContext);
        mCustomTopRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the selected-songs page in the same tab.
                getOwnerController().requestCreate(SelectedSongPage.class, new AppPage.AppPageParam(getTabIndex()));
            }
        });

        m_topView.getRightButton().setVisibility(View.GONE);
        m_topView.setCustomRightItem(mCustomTopRightView);

        mCustomTopRightView.setVisibility(View.INVISIBLE);
        showSelectedNum();
    }

    /**
     * Reads the last synced count from StbSyncUtil. A null or empty count shows as "0".
     */
    protected void showSelectedNum() {
        String selectedNum = StbSyncUtil.getSelectedNum();

        if (!EvStringUtil.isEmpty(selectedNum)) {
            mCustomTopRightView.getUpTextView().setText(selectedNum);
        } else {
            mCustomTopRightView.getUpTextView().setText("0");
        }
    }

    /**
     * Each call starts a new load task and keeps it in mGetDataAsyncTask, so onDestroy cancels the
     * latest one.
     */
    private void getOrderedHistoryDatas() {
        mGetDataAsyncTask = new AsyncTaskCompat<Object, Object, Object>() {
            boolean isActived = true;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Uses the delayed overlay, so a fast database read finishes without the loading
                // text ever appearing.
                showNoticeView("正在加载...", true, true);
            }

            @Override
            protected Object doInBackground(Object... arg0) {
                // Fills mLoadedDatas off the UI thread. The result is read in onPostExecute, not
                // returned.
                getDataFromDB();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A load that left mLoadedDatas null keeps the current list.
                if (mLoadedDatas != null) {
                    mDatas = mLoadedDatas;
                }
                hideNoticeView();
                // An empty history replaces the loading overlay at once with the empty-list
                // message, its top spacer and its image. It is made non-clickable, unlike the
                // request overlay.
                if (mDatas.size() == 0)
                {
                    mNoticeBtnView.setImageResource(R.drawable.notice_image_empty);
                    showNoticeView(mContext.getResources().getString(R.string.em_result_none_song_ordered_history), false, false);
                    mNoticeTopView.setVisibility(View.VISIBLE);
                    mNoticeLayout.setClickable(false);
                    mNoticeBtnView.setVisibility(View.VISIBLE);
                }

                if (isActived) {

                }
                // The table is unlocked even when the empty notice is showing, then reloaded from
                // mDatas.
                mTableView.setAllowUserInteraction(true);
                mTableView.reloadData();
            }

            @Override
            protected void onCancelled() {
                isActived = false;
                super.onCancelled();
            }

        };
        mGetDataAsyncTask.executeParallely();
    }

    /**
     * Runs on a background thread and leaves the result in mLoadedDatas for the UI thread to take
     * over. Without a company id it loads history for no venue; with one it filters by id and
     * type. A null result becomes an empty list.
     */
    private void getDataFromDB() {
        List<AppData.OrderedSongData> datas = null;
        if (EvStringUtil.isEmpty(mCompanyId)) {
            // 获取常点的歌曲，无任何场所信息
            datas = ResManager.getInstance().getOrderedSongWithoutCompany();

            if (checkLogOut()) {
                EvLog.i(TAG, "here, " + ((datas != null) ? datas.size() : 0));
            }
        }
        else {
            // 根据场所信息获取常点歌曲
            datas = ResManager.getInstance().getOrderedSongDatasWithCompany(mCompanyId, mCompanyType);
        }

        if (null == datas) {
            datas = new ArrayList<AppData.OrderedSongData>();
        }
        // Published through the volatile field for onPostExecute on the UI thread.
        mLoadedDatas = datas;
    }

    /**
     * Returns null for an index at or past the end of the list, after logging a warning.
     */
    private String getSongID(int index) {
        String songId = null;
        if (index >= mDatas.size()) {
            EvLog.w(TAG, "index invalid !!!");
        } else {
            songId =  mDatas.get(index).m_songId;
        }

        return songId;
    }

    /**
     * True only for song type 1; an index at or past the end gives false.
     */
    private boolean isPFEnable(int index) {
        boolean ret = false;
        if (index >= mDatas.size()) {
            EvLog.w(TAG, "index invalid !!!");
        } else {
            int songType =  mDatas.get(index).m_songType;
            ret = (songType == 1);
        }

        return ret;
    }

    /**
     * Maps song type to the flag sent with a room request. Type 2 gives "13", type 3 gives "14",
     * type 1 gives "8" and any other type gives "0". The list is read at index without a range
     * check.
     */
    private String getPingfenFlagOnSTB(int index) {
        int songType = mDatas.get(index).m_songType;

        return (songType == 2 ?
                "13" :
                (songType == 3 ?
                        "14" :
                        (isPFEnable(index) ? "8" : "0")));
    }

    private int getSelectedIndex() {
        return mSelectedIndex;
    }

    private String getSelectedkey() {
        return mSelectedKey;
    }

    /**
     * With index -1 or out of range, only the key and index change, and mSelectedSongData keeps
     * its old value.
     */
    private void setSelectedKey(String key, int index) {
        if (checkLogOut()) {
            EvLog.v(TAG, "set select :" + key);
        }

        mSelectedKey = key;
        mSelectedIndex = index;

        if ((index >= 0) && (index < mDatas.size())) {
            mSelectedSongData = mDatas.get(index);
        }
    }

    /**
     * Opens the private song page for collection list type "0" in this tab, without the add-song
     * option and with the bottom bar.
     */
    private void jumpToCollectionPage() {
        CommonSongPage.CommonSongPageParam p = new CommonSongPage.CommonSongPageParam(getTabIndex());
        p.collectionTypeID = "0";  // 收藏歌曲列表类型
        p.addSongEnable = false;
        p.withBottom = true;
        p.title = "收藏";
        getOwnerController().requestCreate(PrivateSongPage.class, p);
    }

    /**
     * Opens the login page in this tab and hands it the listener to call with the login result.
     */
    private void toLogin(UserLoginPage.OnLoginResultListener listener) {
        UserLoginPage.UserLoginPageParam loginParam = new UserLoginPage.UserLoginPageParam(getTabIndex());
        loginParam.onLoginResultListener = listener;
        getOwnerController().requestCreate(UserLoginPage.class, loginParam);
    }

    /**
     * A tap on the collect entry opens the collection directly when the user is logged in.
     * Otherwise it goes through login first and opens the collection only after a successful
     * login.
     */
    private void initCollectionEntryCell(CollectEntryCell cell) {
        cell.setOnClickCellListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                    toLogin(new UserLoginPage.OnLoginResultListener() {
                        public void onLoginResult(LoginResult result) {

                            if (result != null && result.isLoginSuccess) {
                                jumpToCollectionPage();
                            }
                        }
                    });
                }
                else {
                    jumpToCollectionPage();
                }
            }
        });
    }

    /**
     * Adds the button with a weight-1 spacer after it, plus one before it for the first button.
     * For three buttons this gives spacer, button, spacer, button, spacer, button, spacer, so the
     * four equal spacers spread the buttons evenly.
     */
    private void _addButton(LinearLayout layout, View button, boolean isFirst) {
        if (isFirst) {
            layout.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
        }
        layout.addView(button);
        ((LinearLayout.LayoutParams) (button.getLayoutParams())).gravity = Gravity.CENTER;
        layout.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
    }

    /**
     * Builds the expand menu for one row: collect, then top when the song type allows it, then
     * delete.
     */
    private View getMenuView(AppData.OrderedSongData data) {

        LinearLayout layout = new LinearLayout(mContext);

        layout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        // Only the top padding is set, from the common style's widget space, to separate the menu
        // from the row above it.
        layout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
        ImageButton btn = null;

        // 收藏歌曲
        btn = new ImageButton(mContext);
        btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
        btn.setImageResource(R.drawable.cell_hidden_menu_collect);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignored while a request is running. collectSong reads the selected key and index
                // before this row is deselected.
                if (!mIsLoading) {
                    collectSong();
                    mTableView.deselectCell(0, getSelectedIndex());
                }
            }
        });
        _addButton(layout, btn, true);

        // Types 2 and 3 get no top button. A null song still gets one.
        if ((data == null) || ((data.m_songType != 2) && (data.m_songType != 3))) {
            // 置顶
            btn = new ImageButton(mContext);
            btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
            btn.setImageResource(R.drawable.cell_hidden_menu_top);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!mIsLoading) {
                        // The index and key are read before deselecting, because the deselect
                        // listener resets both.
                        int selectedIndex = getSelectedIndex();
                        String selectedKey = getSelectedkey();
                        topSong(selectedIndex, selectedKey);
                        mTableView.deselectCell(0, getSelectedIndex());
                    }

                }
            });
            _addButton(layout, btn, false);
        }

        // 删除歌曲
        btn = new ImageButton(mContext);
        btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
        btn.setImageResource(R.drawable.cell_hidden_menu_delete);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index and key are read first, because the deselect listener resets both.
                // Unlike the other two buttons, this one does not check mIsLoading.
                int selectedIndex = getSelectedIndex();
                String selectedKey = getSelectedkey();
                mTableView.deselectCell(0, selectedIndex);
                deleteSong(selectedKey);
            }
        });
        _addButton(layout, btn, false);

        return layout;
    }

    /**
     * A reload is a full database read through the same task and overlay path as a resume.
     */
    private void reloadView() {
        getOrderedHistoryDatas();
    }

    /**
     * Sends the song to the bound room. With no room bound, or while a demo is showing, it only
     * offers the bind prompt.
     */
    private void addSong(String selectedKey, int selectedIndex, String pfFlag) {

        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {

            // The animation runs only if a row rect was found for the tap.
            if (mClickedBtnRect != null) {
                SelectSongAnimation.start(getOwnerController(), mClickedBtnRect);
            }

            startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add, selectedKey, pfFlag,
                    mDatas.get(selectedIndex).m_songName, mDatas.get(selectedIndex).m_singerName, m_onStbSongOptFinishListener);

            // Sets up the delayed overlay after the request starts. The finish or timeout listener
            // hides it again.
            showNoticeView("请稍后", true, true);
            mIsLoading = true;
            setPageEnable(false);

            // Logs a pick for statistics, with the song type mapped by getStaticLogSongType.
            int type = mDatas.get(selectedIndex).m_songType;
            StatisticLog.onSongOptEvent(mContext, selectedKey,
                    StatisticLog.OPTTYPE_DIANGE, getStaticLogSongType(type));

        }
        else {
            if (checkLogOut()) {
                EvLog.w(TAG, "没有绑定包厢");
            }

            showNoticeMsgBox();
        }
    }

    /**
     * Moves the song to the top of the room's queue. It uses the same bound check, animation and
     * finish listener as addSong.
     */
    private void topSong(int selectedIndex, String selectedKey) {
        // The flag is computed before the bound check, so this index must already be in range even
        // when the bind prompt is shown.
        String pfFlag = getPingfenFlagOnSTB(selectedIndex);

        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {

            if (mClickedBtnRect != null) {
                SelectSongAnimation.start(getOwnerController(), mClickedBtnRect);
            }

            startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top, selectedKey, pfFlag,
                    mDatas.get(selectedIndex).m_songName, mDatas.get(selectedIndex).m_singerName, m_onStbSongOptFinishListener);
            showNoticeView("请稍后", true, true);

            StatisticLog.onSongOptEvent(mContext, selectedKey, StatisticLog.OPTTYPE_TOPSONG,
                    getStaticLogSongType(mDatas.get(selectedIndex).m_songType));
        }
        else {
            if (checkLogOut()) {
                EvLog.w(TAG, "没有登录，也没有绑定包厢");
            }

            showNoticeMsgBox();
        }
    }

    /**
     * An offline room only shows a toast. Otherwise the song is collected at once when the user is
     * logged in, or after a successful login.
     */
    private void collectSong() {

        // An offline set-top box refuses collecting before the login state is even checked.
        if (EvAppState.getInstance().getStbState().isOfflineStb()) {

            EvToast.show(mContext, "当前场所不支持此功能");
        }
        else {
            final String selectedKey = getSelectedkey();

            if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                if (checkLogOut()) {
                    EvLog.w(TAG, "没有登录");
                }

                // The key and song type are captured before opening login, because the selection
                // may be cleared before the login result arrives.
                final String songType = getStaticLogSongType(mDatas.get(mSelectedIndex).m_songType);
                UserLoginPage.UserLoginPageParam p = new UserLoginPage.UserLoginPageParam(getTabIndex());
                // After a successful login, the collect request starts without the overlay or the
                // table lock.
                p.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                    @Override
                    public void onLoginResult(LoginResult result) {

                        if (result != null && result.isLoginSuccess) {
                            // 用户登陆成功
                            startCollectSongOptOperation(CollectSongOptOperation.CollectOptType.CollectOptType_Add, selectedKey, m_onCollectSongOptFinishListener);

                            StatisticLog.onSongOptEvent(mContext, selectedKey, StatisticLog.OPTTYPE_COLLECT,
                                    songType);
                        }
                    }
                };

                getOwnerController().requestCreate(UserLoginPage.class, p);
            }
            else {
                // The logged-in path locks the table and shows the overlay until the collect
                // finish listener runs.
                showNoticeView("请稍后", true, true);
                mIsLoading = true;
                setPageEnable(false);

                startCollectSongOptOperation(CollectSongOptOperation.CollectOptType.CollectOptType_Add, selectedKey, m_onCollectSongOptFinishListener);

                StatisticLog.onSongOptEvent(mContext, selectedKey, StatisticLog.OPTTYPE_COLLECT,
                        getStaticLogSongType(mDatas.get(mSelectedIndex).m_songType));
            }
        }
    }

    /**
     * Deletes the song from the local history. On success it reloads the list; on failure it shows
     * "删除失败".
     */
    private void deleteSong(String selectedKey) {

        EvLog.i(TAG, "delete " + selectedKey);
        if (ResManager.getInstance().deleteSong(selectedKey)) {
            reloadView();
        } else {
            EvToast.show(mContext, "删除失败");
            EvLog.i(TAG, "delete fail");
        }
    }

    // 启动收藏歌曲操作
    private void startCollectSongOptOperation(CollectSongOptOperation.CollectOptType type,  String songId, EvOperation.EvOperationEventListener listener) {

        // Sends the logged-in customer id with the request, so the customer state must be logged
        // in when this is called.
        CollectSongOptOperation.CollectSongOptOperationParam param = new CollectSongOptOperation.CollectSongOptOperationParam();

        param.customId = EvAppState.getInstance().getCustomerState().getCustomID();
        param.type = type;
        param.songId = songId;

        CollectSongOptOperation.CollectSongOptOperationObserver observer = new CollectSongOptOperation.CollectSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = listener;
        CollectSongOptOperation.getInstance().start(param, observer);
    }

    // 启动点歌操作
    private void startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType type, String ctrlValue, String pingfenFlag,
                                          String songName, String singerName,
                                          EvOperation.EvOperationEventListener listener) {

        // The current room bind code goes into every request.
        StbSongOptOperation.StbSongOptOperationParam param = new StbSongOptOperation.StbSongOptOperationParam();

        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = type;
        param.ctrlValue = ctrlValue;
        param.pingfenFlag = pingfenFlag;

        // A move to the top carries the customer id only when the user is logged in.
        if ((type == StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top) && EvAppState.getInstance().getCustomerState().isLogin()) {
            // 置顶时携带登录customid
            param.songusrId = EvAppState.getInstance().getCustomerState().getCustomID();
        }

        // Only flags "13" and "14", which come from song types 2 and 3, carry a SongInfo with the
        // song and singer names.
        if ("13".equals(pingfenFlag) || "14".equals(pingfenFlag)) {
            // 在线歌曲需携带歌名和歌手
            param.songInfo = new SongInfo();
            param.songInfo.songName = songName;
            param.songInfo.singerName = singerName;
        }

        // The observer is owned by this page, and its finish listener is the one the caller passed
        // in.
        StbSongOptOperation.StbSongOptOperationObserver observer = new StbSongOptOperation.StbSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = listener;
        StbSongOptOperation.getInstance().start(param, observer);

        // A local timeout runs only when the room is not connected over TCP.
        if (!EvAppState.getInstance().getStbState().isStbNetType_TCP()) {
            startUDPTimeOutDetector(m_onAddSongTimeOutListener);
        }
    }

    /**
     * Saves a copy of the picked song, stamped with the current time, back into the history.
     * Nothing is saved when no song is picked.
     */
    private void saveOrderedHistory() {
        if (mSelectedSongData != null) {
            AppData.OrderedSongData data = new AppData.OrderedSongData(mSelectedSongData);
            data.m_modifyTime = System.currentTimeMillis();

            ResManager.getInstance().addOrderedSongData(data);
        }
    }


    /**
     * Waits REQUEST_TIME_OUT ms on a background task and then calls the listener on the UI thread,
     * unless the task was cancelled first.
     */
    private void startUDPTimeOutDetector(final IOnUdpTimeOutListener listener) {
        mAsyncTask = new AsyncTaskCompat<Object, Object, Object>() {
            boolean isActived = true;

            @Override
            protected Object doInBackground(Object... params) {

                // Cancelling with interruption can wake the sleep early. The exception is only
                // printed, and isActived stops the listener from firing.
                try {
                    Thread.sleep(REQUEST_TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                isActived = false;
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Object result) {
                // onCancelled clears isActived, so a cancelled wait never reports a timeout.
                if (isActived && listener != null) {
                    listener.onTimeOut();
                }
                super.onPostExecute(result);
            }
        };

        // Runs in parallel, so the wait does not queue behind other tasks such as the list load.
        mAsyncTask.executeParallely();
        mTaskRunning = true;
    }

    /**
     * Cancels only a task started since the last stop, and always clears the running flag.
     */
    private void stopUDPTimeOutDetector() {
        if (mAsyncTask != null && mTaskRunning) {
            EvLog.i(TAG, "cancel udp timeout detector.");
            mAsyncTask.cancel(true);
        }
        mTaskRunning = false;
    }

    /**
     * Shown when an action needs a bound room. One button does nothing; the other opens the QR
     * scan page accepting all code types.
     */
    protected void showNoticeMsgBox() {
        AppMessageBox msgbox = new AppMessageBox(mContext);
        msgbox.setContentText("请先绑定包厢");
        msgbox.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        msgbox.addButton("扫描二维码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KTVTool.JumpToQrcodeScanPage(getOwnerController(), CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
            }
        });

        // Both show and hide animations are set to null.
        msgbox.setAniShow(null);
        msgbox.setAniHide(null);
        msgbox.show();
    }

    /**
     * Maps song type to a statistics label: 2 gives the online MP3 label, 3 gives the online MTV
     * label and every other type gives the other label.
     */
    private String getStaticLogSongType(int type) {
        String songType = null;

        if (type == 2) {
            songType = StatisticLog.SONG_TYPE_ONLINE_MP3;
        }
        else if (type == 3) {
            songType = StatisticLog.SONG_TYPE_ONLINE_MTV;
        }
        else {
            songType = StatisticLog.SONG_TYPE_OTHER;
        }

        return songType;
    }

    /** 常点页面参数
     *
     */
    public static class OrderedHistoryPageParam extends AppPage.AppPageParam {
        /**
         * The defaults mean no venue, so the page keeps its own defaults and loads the history for
         * no venue. onCreate copies only a non-null id and a type of zero or more.
         */
        public String companyUUId = EvDataConstants.STRING_NOT_INIT;
        public int companyType = -5;

        /**
         * Only the tab index is passed to the base parameter. The venue fields are set afterwards
         * by the caller.
         */
        public OrderedHistoryPageParam(int tabIndex) {
            super(tabIndex);
        }
    }
}
