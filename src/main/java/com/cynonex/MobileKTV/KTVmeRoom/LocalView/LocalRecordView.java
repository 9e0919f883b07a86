/*
 * Shows the recordings stored on the device as a one-section list. A tap opens a replay page, a
 * long press offers deletion, and the share icon opens an upload page, going through login first
 * when the user is logged out. Each onResume runs a background database query. Its result replaces
 * m_LocalList and is rebuilt into m_pageDatas, sorted newest first, which is the only list the
 * table data source, selection, deletion and sharing index by row. The shared m_loading flag
 * blocks long presses while a query runs. The three nested view classes inflate layouts to build
 * the label and accessory parts of each cell.
 */
package com.cynonex.MobileKTV.KTVmeRoom.LocalView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPage;
import com.cynonex.MobileKTV.KTVmeRoom.utils.CommonTool;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordUploadPage;
import com.cynonex.MobileKTV.Record.RecordUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.CommonListPageView;
import com.cynonex.common.DB.EvDataConstants;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalRecordView extends CommonListPageView {

    private static final String TAG = LocalRecordView.class.getSimpleName();
    // cell 中index的view的大小（宽和高），单位dip
    private static final int CELL_INDEX_VIEW_SIZE = 30;

    /**
     * Held weakly, so each use calls get() to reach the Context taken from the owner page in the
     * constructor.
     */
    private WeakReference<Context> m_context = null;

    /**
     * Weak reference to the hosting page; its tab index and controller are used to open the
     * replay, login and upload pages.
     */
    private WeakReference<AppPage> m_ownerPage = null;

    /**
     * 录音列表TableView 相关
     */
    private DragUpdateTableView m_tableView = null;

    /**
     * 本地数据
     */
    private List<DataItem> m_LocalList = new ArrayList<DataItem>();

    /**
     * Rows the table shows, in display order after sorting; every row index coming from the table
     * or a cell tag refers to this list, not to m_LocalList.
     */
    private List<RecordUtil.MixData> m_pageDatas = new ArrayList<RecordUtil.MixData>();

    /**
     * Maps a record key (the resource id as text) to its index in m_LocalList, taken before
     * sorting, so the values do not follow m_pageDatas order; a duplicate resource id keeps the
     * later index.
     */
    private Map<String, Integer> m_itemDataMap = new HashMap<String, Integer>();

    /**
     * Set by each finished query and cleared by addLocalDataToMixDatas, so the rebuild runs once
     * per query result.
     */
    private boolean m_bNeedToAddLocalDataToMixDatas = false;

    private boolean m_showWaitDialogEnable = true;

    /**
     * True from the start of a query until its result is applied; long presses are ignored
     * meanwhile.
     */
    private boolean m_loading = false;

    /**
     * Pixel size of the row-number icon, derived in the constructor from CELL_INDEX_VIEW_SIZE.
     */
    private int m_indexViewSize = -1;

    /**
     * Kept in a field because the login callback in checkUserLogin reads it later; a later share
     * tap replaces it.
     */
    private RecordUploadPage.RecordUploadPageParam m_shareToKmeCloudParam = null;

    /**
     * Cleared after the first finished query, so the empty-list notice is built and attached only
     * once per instance.
     */
    private boolean m_setEmptyViewToTableviewEnable = true;

    private EvDialog m_optItemsDialog = null;

    /**
     * Row of the last long press, read by the delete item of m_optItemsDialog.
     */
    private int m_selectedIndex = -1;

    /**
     * Pairs the statistics page-start from onResume with the page-end in onPause, so a pause
     * without a resume logs no end.
     */
    private boolean m_isResume = false;

    /**
     * With a null owner the constructor only logs and returns, so no views, dialog or listeners
     * are set up.
     */
    public LocalRecordView(AppPage ownerPage) {
        super();
        if (ownerPage == null) {
            EvLog.w(TAG, "param error!!!");
            return;
        }

        // For example, a screen density of 2.0 gives 30 × 2.0 = 60 pixels.
        m_indexViewSize = (int) (CELL_INDEX_VIEW_SIZE * EvUIKit.getScreenDensity());
        m_ownerPage = new WeakReference<AppPage>(ownerPage);
        m_context = new WeakReference<Context>(m_ownerPage.get().getContext());
        initPageViews();
        setViewListeners();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onResume(boolean forceUpdate) {
        m_isResume = true;
        StatisticLog.onPageStart("练歌房->作品");
        // The list is reloaded from the database on every resume, so recordings made or removed
        // elsewhere appear when the page returns.
        getLocalDataFromDB();
    }

    @Override
    public void onPause() {
        if(m_isResume){
            StatisticLog.onPageEnd("练歌房->作品");
        }
        m_isResume = false;
        super.onPause();
    }

    @Override
    public void onDestory() {
        super.onDestory();
    }

    /**
     * Builds the root layout holding the table view and prepares the long-press dialog; listeners
     * are attached separately afterwards.
     */
    private void initPageViews() {
        mViewerLayout = new LinearLayout(m_context.get());
        mViewerLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());

        m_tableView = new DragUpdateTableView(m_context.get(), EvTableView.EvTableViewType.Plain);
        mViewerLayout.addView(m_tableView);

        /* 不加载更多 */
        m_tableView.setFooterLoadEnabled(false);
        // Both pull-to-load ends are off because the whole list comes from one local query.
        m_tableView.setHeaderLoadEnabled(false);

        //弹出框初始化
        initOptDialog();
    }

    /**
     * Builds a full-width, dimmed dialog with a single delete row; touching outside hides it, and
     * show/hide run without animation.
     */
    private void initOptDialog() {
        m_optItemsDialog = new EvDialog(m_context.get());
        m_optItemsDialog.setDialogBackgroundDrawable(null);
        m_optItemsDialog.setDialogWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout dialogLayout = new LinearLayout(m_context.get());
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        int margin_5 = (int)(5 * EvUIKit.getScreenDensity());
        int height_48 = (int)(48 * EvUIKit.getScreenDensity());

        LinearLayout.LayoutParams layoutParams = null;

        LinearLayout item = new LinearLayout(m_context.get());

        TextView view = new TextView(m_context.get());
        view.setText("删除此录音");
        view.setTextColor(Color.BLACK);
        view.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = margin_5 * 2;
        view.setMinimumHeight(height_48);
        view.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        item.addView(view,layoutParams);
        item.setBackgroundResource(R.drawable.ev_style_tableview_grouped_cell_bg_one_normal);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden before deleting, and the row index comes from the long
                // press that opened it.
                m_optItemsDialog.hide();
                delete(m_selectedIndex);
            }
        });
        dialogLayout.addView(item, layoutParams);

        m_optItemsDialog.setContentView(dialogLayout);
        m_optItemsDialog.setHideWhenTouchOutside(true);
        m_optItemsDialog.setAniShow(null);
        m_optItemsDialog.setAniHide(null);
        m_optItemsDialog.setDimBackground(true);
    }

    /**
     * Inflates the shared notice layout, hides its image and sets the no-recordings text, so the
     * table shows this view when it has no rows.
     */
    private void setEmptyViewForTableview() {
        LinearLayout emptyLayout = (LinearLayout) View.inflate(m_context.get(), R.layout.page_noticeview_layout, null);

        TextView textView = (TextView) emptyLayout.findViewById(R.id.notice_label);
        ImageView imageView = (ImageView) emptyLayout.findViewById(R.id.notice_image);

        imageView.setVisibility(View.GONE);
        textView.setText(m_context.get().getResources().getString(R.string.em_result_none_record));

        m_tableView.setEmptyView(emptyLayout);
    }

    private void setViewListeners() {
        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        m_tableView.setOnLongPressCellListener(m_TableViewOnLongPressListener);
    }

    /**
     * Runs the recording query off the UI thread. onPreExecute and onPostExecute both run on the
     * UI thread and bracket the query by toggling m_loading and table interaction.
     */
    private void getLocalDataFromDB() {
        new AsyncTaskCompat<Object, Object, Object>() {
            protected void onPreExecute() {
                super.onPreExecute();

                if (m_showWaitDialogEnable) {
                    m_showWaitDialogEnable = false;
                }

                m_loading = true;
                // Touches are blocked while the rows are being replaced, so a tap cannot reach an
                // index into a list that is changing.
                m_tableView.setAllowUserInteraction(false);

                // The list is emptied on the UI thread before the finished query refills it, so
                // each load starts from an empty list and does not append to the previous one.
                m_LocalList.clear();
            }

            @Override
            protected Object doInBackground(Object... arg0) {
                List<DataItem> localList = new ArrayList<DataItem>();
                // Fills a new local list rather than m_LocalList, so the background thread never
                // touches the list the UI reads.
                ResManager.getInstance().getLiangefangRecordList(localList);
                return localList;
            }

            protected void onCancelled() {
                super.onCancelled();
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // Cleared again before adding because the query result fully replaces whatever the
                // list holds.
                m_LocalList.clear();
                m_LocalList.addAll((List<DataItem>) result);
                // The flag must be set just before the call, since addLocalDataToMixDatas returns
                // at once without it.
                m_bNeedToAddLocalDataToMixDatas = true;
                addLocalDataToMixDatas();

                m_loading = false;
                m_tableView.setAllowUserInteraction(true);
                // Attaching the empty view only after the first result keeps the no-recordings
                // notice from showing while the first query is still running.
                if (m_setEmptyViewToTableviewEnable) {
                    m_setEmptyViewToTableviewEnable = false;
                    setEmptyViewForTableview();
                }
                m_tableView.reloadData();
            }
        }.executeParallely();
    }

    /**
     * Rebuilds m_pageDatas and m_itemDataMap from m_LocalList, copying each item's fields into a
     * local MixData, then sorts the rows newest first; an empty m_LocalList leaves both cleared.
     */
    private void addLocalDataToMixDatas() {
        if (!m_bNeedToAddLocalDataToMixDatas) {
            return;
        }

        m_bNeedToAddLocalDataToMixDatas = false;

        final int Size = m_LocalList.size();
        EvLog.v(TAG, "local data size = " + Size);
        m_pageDatas.clear();
        m_itemDataMap.clear();

        for (int i = 0; i < Size; i++) {
            final DataItem dataItem = m_LocalList.get(i);
            RecordUtil.MixData item = new RecordUtil.MixData();

            item.isLocal = true;

            // status begin===
            item.status = 1;
            // Every item is marked with status 1, and the file information for its resource id is
            // updated in the local store on each rebuild.
            ResManager.getInstance().UpdateFileInfoToLocal(dataItem.getResID());
            // status end ===

            item.key = String.valueOf(dataItem.getResID());
            item.resId = dataItem.getResID();
            item.resName = dataItem.getResName();
            item.songName = dataItem.getSongName();
            item.singerName = dataItem.getSingerName();
            item.score = dataItem.getScore();
            item.duration = dataItem.getTimeLength();
            item.recordTime = dataItem.getResTime();
            item.songId = dataItem.getSongID();
            item.companyCode = dataItem.getCompanyCode();

            item.recordSource = dataItem.getRecordSourceName();
            item.shareCode = dataItem.getShareCode();
            item.shareCodeId = dataItem.getShareCodeID();

            item.recordType = dataItem.getRecordType();

            EvLog.v(TAG, "resid=" + item.resId + ",sharecodeid=" + item.shareCodeId + ",extendId=" + dataItem.getExtendID());

            m_pageDatas.add(item);
            // key => position
            m_itemDataMap.put(item.key, i);
        }

        // 按时间排序
        sortListData(m_pageDatas);
    }

    /**
     * Orders rows by recordTime descending by comparing rhs to lhs: with lhs time "b" and rhs time
     * "a", "a".compareTo("b") is negative, so lhs, the later one, comes first. A null item or null
     * time on either side returns -1, placing lhs first.
     */
    private Comparator<RecordUtil.MixData> comparator = new Comparator<RecordUtil.MixData>() {

        /**
         * 按时间降序排列
         *
         */
        @Override
        public int compare(RecordUtil.MixData lhs, RecordUtil.MixData rhs) {
            if (null == lhs || null == rhs || null == lhs.recordTime || null == rhs.recordTime) {
                return -1;
            }
            return rhs.recordTime.compareTo(lhs.recordTime);
        }
    };

    private void sortListData(List<RecordUtil.MixData> dataList) {
        Collections.sort(dataList, comparator);
    }

    /**
     * Serves the table one section with one row per entry of m_pageDatas and no section header or
     * footer views.
     */
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return m_pageDatas.size();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            EvTableViewCell cell = null;
            // Reuse is keyed by this instance's hash code, so only cells created here are handed
            // back.
            cell = tableView.dequeueReusableCellWithIdentifier(LocalRecordView.this.hashCode());
            if (cell == null) {
                // One-time setup for a new cell: no expand views, highlight on touch, single-line
                // labels and the row-number icon size; per-row content is set in initRecordCell.
                cell = new EvTableViewCell(m_context.get(), LocalRecordView.this.hashCode());
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);

                cell.setExpandViewMargin(EvMargin.Zero);

                cell.setHighlightable(true);
                cell.getCenterMainLabel().setSingleLine(true);
                cell.getCenterSubLabel().setSingleLine(true);
                cell.setIconSize(m_indexViewSize);
            }

            // The background is cleared on every bind, reused cells included.
            cell.setBackgroundDrawable(null);
            initRecordCell(cell, row);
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

    /**
     * Fills a cell for one row. Each custom part is replaced only when it is missing or of the
     * wrong class, so a reused cell keeps its views and only gets new text, listener and tag. Rows
     * outside m_pageDatas leave the cell unchanged.
     */
    private void initRecordCell(EvTableViewCell cell, int row) {
        if (row < m_pageDatas.size()) {
            final RecordUtil.MixData item = m_pageDatas.get(row);

            // 当前的未播放是序号
            cell.getIconView().setVisibility(View.GONE);
            // The standard icon is hidden but its space is kept, so the custom row-number view
            // sits in that slot.
            cell.setIconViewReserveSpace(true);

            View cIconV = cell.getCustomIconView();
            // For example, row 0 is labeled from the number 1, formatted by CommonTool.
            if (cIconV == null || !(cIconV instanceof TextView)) {// 重置时可能会删除，再用的时会为null
                cIconV = new TextView(m_context.get());
                ((TextView) cIconV).setGravity(Gravity.CENTER);
                cell.setCustomIconView(cIconV);
            }
            ((TextView) cIconV).setText(CommonTool.getFormatStringWithInteger(row + 1));

            View cmainL = cell.getCustomCenterMainLabel();
            if (cmainL == null || !(cmainL instanceof RecordMainLabelView)) {
                cmainL = new RecordMainLabelView(m_context.get());
                cell.setCustomCenterMainLabel(cmainL);
            }
            // The resource name is preferred; an empty or null one falls back to the song name.
            if (item.resName != null && item.resName.length() > 0) {
                ((RecordMainLabelView) cmainL).setLeftViewText(item.resName);
            } else {
                ((RecordMainLabelView) cmainL).setLeftViewText(item.songName);
            }
            String rStr = "";
            // A negative score, or a recordType matching "0", leaves the right text empty; a score
            // of 87.5 otherwise shows as "87.50分".
            if ((item.score >= 0) && !RecordUtil.matchString(item.recordType, "0")) {
                // 歌词模式无分数
                rStr = String.format("%.2f", item.score) + "分";
            }
            ((RecordMainLabelView) cmainL).setRightViewText(rStr);

            // The sub label is a RecordSubLabelView, which extends RecordMainLabelView, so the
            // casts below to either class work on it.
            cmainL = cell.getCustomCenterSubLabel();
            if (cmainL == null || !(cmainL instanceof RecordSubLabelView)) {
                cmainL = new RecordSubLabelView(m_context.get());
                cell.setCustomCenterSubLabel(cmainL);
            }
            ((RecordSubLabelView) cmainL).setLeftViewText(item.singerName);
            ((RecordMainLabelView) cmainL).setRightViewText(RecordUtil.formatRecordTime(item.recordTime));

            // The stock accessory is hidden and a share view takes its place. Its tag is set to
            // the row below, so the shared click listener can tell which row was tapped.
            cell.getAccessoryView().setVisibility(View.GONE);
            View ac = cell.getCustomAccessoryView();
            if (ac == null || !(ac instanceof RecordAccessoryView)) {
                ac = new RecordAccessoryView(m_context.get());
                cell.setCustomAccessoryView(ac);
            }
            ((RecordAccessoryView) ac).setOnShareListener(m_onShareRecordListener);
            ((RecordAccessoryView) ac).setShareIconTag(row);
        }
    }

    /**
     * Stores the row and opens the delete dialog, but only when no query is in progress.
     */
    private EvTableView.OnLongPressCellListener m_TableViewOnLongPressListener = new EvTableView.OnLongPressCellListener() {
        @Override
        public void onLongPressCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
            if (!m_loading) {
                m_selectedIndex = row;
                m_optItemsDialog.show();
            }
        }
    };

    /**
     * Opens the replay page for the tapped row, passing its ids, names and record type. It first
     * checks whether a mixed MP3 already exists for the resource.
     */
    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

        @Override
        public void onSelectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
            final RecordUtil.MixData item = m_pageDatas.get(row);

            IntonationPage.IntonationPageParam param = new IntonationPage.IntonationPageParam(m_ownerPage.get().getTabIndex());
            param.resId = item.resId;
            // The resource id is cast to int for the file lookup.
            param.hasMixRecord = checkMixRecord((int)param.resId);
            param.recordId = item.key;
            param.songId = item.songId;
            param.songName = item.songName;
            param.singerName = item.singerName;
            param.resIdType = IntonationPage.IntonationPageParam.RES_ID_TYPE_RECORD;
            param.recordType = item.recordType;
            param.type = IntonationPage.IntonationPageType.Replay;
            m_ownerPage.get().getOwnerController().requestCreate(IntonationPage.class, param);
        }

    };

    private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {

        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
            return;
        }
    };

    /**
     * Ignores indexes outside m_pageDatas. It then deletes the file by resource id and removes
     * only the display row, so m_LocalList and m_itemDataMap keep the entry until the next query
     * rebuilds them.
     */
    private void delete(int index) {
        if (index < 0 || index >= m_pageDatas.size()) {
            EvLog.w(TAG, "index error : " + index);
            return;
        }

        RecordUtil.MixData item = m_pageDatas.get(index);

        ResManager.getInstance().deleteFile(item.resId);
        m_pageDatas.remove(index);
        m_tableView.reloadData();
    }

    // 本地是否存在合成录音
    private boolean checkMixRecord(int resid) {

        List<DataItem> fileList = new ArrayList<DataItem>();
        ResManager.getInstance().getFileInfoWithResId(resid, fileList);
        for (int i = 0; i < fileList.size(); i++) {
            DataItem dataItem = fileList.get(i);
            int itemType = dataItem.getFileType();
            if (itemType == EvDataConstants.LOCALFILETYPE_MIXRECORD_MP3) {
                // 本地存在合成
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the row's id, duration, name, score and type into a new upload-page parameter held in
     * m_shareToKmeCloudParam. Only the upper bound is checked, because the click listener already
     * rejects negative rows.
     */
    private boolean getSharePageParam(int index) {
        if(index >= m_pageDatas.size()){
            EvLog.w(TAG ,"index error!!!");
            return false;
        }

        RecordUtil.MixData item = m_pageDatas.get(index);

        m_shareToKmeCloudParam = new RecordUploadPage.RecordUploadPageParam(m_ownerPage.get().getTabIndex());
        m_shareToKmeCloudParam.resId = item.resId;
        m_shareToKmeCloudParam.recordDuration = item.duration;
        m_shareToKmeCloudParam.recordName = item.resName;
        m_shareToKmeCloudParam.recordScore = item.score;
        m_shareToKmeCloudParam.recordType = item.recordType;
        return true;
    }

    /**
     * The tag read here is the row index that initRecordCell stored on the share icon, unboxed
     * from Integer.
     */
    private View.OnClickListener m_onShareRecordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index < 0) {
                EvLog.w(TAG, "row illegal!!! row=" + index);
                return;
            }

            checkUserLogin(index);
        }
    };

    // 用户点击分享时，跳转到分享页
    private void checkUserLogin(int index) {

        if(!getSharePageParam(index)){
            EvLog.w(TAG ,"error!!!");
            return;
        }

        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
            EvToast.show(m_context.get(), "您还未登录，请先登录！");
            UserLoginPage.UserLoginPageParam pageParam = new UserLoginPage.UserLoginPageParam(m_ownerPage.get().getTabIndex());
            // After a successful login the upload page opens with whatever m_shareToKmeCloudParam
            // holds at that moment. A null or failed result opens nothing.
            pageParam.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                @Override
                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
                    if (loginResult != null && (loginResult.isLoginSuccess)) {
                        m_ownerPage.get().getOwnerController().requestCreate(RecordUploadPage.class, m_shareToKmeCloudParam);
                    }
                }
            };
            m_ownerPage.get().getOwnerController().requestCreate(UserLoginPage.class, pageParam);

            return;
        }

        m_ownerPage.get().getOwnerController().requestCreate(RecordUploadPage.class, m_shareToKmeCloudParam);
    }

    /**
     * Same two-text layout as RecordMainLabelView, styled smaller and lighter for the second line
     * of a cell.
     */
    private static class RecordSubLabelView extends RecordMainLabelView {

        public RecordSubLabelView(Context context) {
            super(context);
        }

        /**
         * This runs from the base constructor's init, after leftView and rightView are found, so
         * it must not rely on fields declared in this subclass.
         */
        @Override
        protected void initTextSizeAndColor() {
            leftView.setTextColor(Color.LTGRAY);
            leftView.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
            rightView.setTextSize(10);
        }

    }

    /**
     * Inflates a layout with left and right text views into itself; subclasses restyle it by
     * overriding initTextSizeAndColor.
     */
    private static class RecordMainLabelView extends RelativeLayout {
        protected TextView leftView = null;
        protected TextView rightView = null;

        public RecordMainLabelView(Context context) {
            super(context);
            this.init(context);
        }

        private void init(Context context) {
            inflate(context, R.layout.record_local_main_layout, this);

            this.leftView = (TextView) findViewById(R.id.left_view);
            this.rightView = (TextView) findViewById(R.id.right_view);

            // Styling comes last, because the overridable hook needs both text views already
            // found.
            initTextSizeAndColor();
        }

        protected void initTextSizeAndColor() {
            leftView.setTextColor(Color.BLACK);
            leftView.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
            rightView.setTextColor(Color.RED);
            rightView.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
        }

        public void setLeftViewText(String text) {
            this.leftView.setText(text);
        }

        public void setRightViewText(String text) {
            this.rightView.setText(text);
        }
    }


    /**
     * Cell accessory holding the share icon; the score and time labels start hidden.
     */
    private static class RecordAccessoryView extends LinearLayout {
        private TextView mScoreLabel = null;
        private ImageView mShareImage = null;
        private ImageView mVline = null;
        private TextView mTimeLabel = null;

        // 可以修改MIN_CELL_HEIGHT 来调整所有MIN_CELL_HEIGHT的高度
        private static final int MIN_CELL_HEIGHT = 48;
        /**
         * Static, so it is computed once from the screen density by the first instance and shared
         * by all later ones; at density 2.0 it is 96 pixels.
         */
        private static int mMinCellHeight = -1;

        public RecordAccessoryView(Context context) {
            super(context);
            // The value -1 marks it as not yet computed.
            if(mMinCellHeight <=0){
                mMinCellHeight = (int)(MIN_CELL_HEIGHT * EvUIKit.getScreenDensity());
            }

            if (mMinCellHeight > 0)
                setMinimumHeight(mMinCellHeight);
            this.init(context);
        }

        private void init(Context context) {
            inflate(context, R.layout.record_local_accessory_layout, this);

            this.mScoreLabel = (TextView) findViewById(R.id.score_label);
            this.mShareImage = (EvImageView) findViewById(R.id.share_image);
            this.mVline = (ImageView) findViewById(R.id.line_vertical);
            this.mTimeLabel = (TextView) findViewById(R.id.time_Label);

            this.mScoreLabel.setVisibility(View.GONE);
            this.mTimeLabel.setVisibility(View.GONE);

            // The share icon gets the state-list drawable used for top buttons as its background.
            this.mShareImage.setBackgroundDrawable(KTVTool.getStateListDrawableForTopButtonBg());
        }

        public void setShareIconTag(Object tag) {
            mShareImage.setTag(tag);
        }
        public void setOnShareListener(OnClickListener l) {
            mShareImage.setOnClickListener(l);

        }

        public void setScoreLabelText(String text) {
            // A null or empty text hides the score label instead of showing a blank one; any other
            // text shows it.
            if (text == null || text.length() == 0) {
                mScoreLabel.setVisibility(View.GONE);
                return;
            }
            mScoreLabel.setVisibility(View.VISIBLE);
            mScoreLabel.setText(text);
        }

        public void setTimeLabelText(String text) {
            this.mTimeLabel.setText(text);
        }
    }

}
