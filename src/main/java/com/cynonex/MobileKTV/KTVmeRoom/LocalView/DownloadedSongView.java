/*
 * Lists the locally stored downloaded songs in a single-section table numbered from 1. Tapping a
 * row opens the intonation page in Record mode, and long-pressing it offers a one-item dialog that
 * deletes that song's file. Every onResume reloads the list from ResManager on a background task:
 * onPreExecute marks loading and blocks touches, doInBackground fetches, and onPostExecute swaps
 * the data into m_localList and reloads the table. The data source, cell filler and delete all
 * index m_localList by row. The owner page and context are held through weak references and
 * fetched with get() at each use.
 */
package com.cynonex.MobileKTV.KTVmeRoom.LocalView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnLongPressCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPage;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPage.IntonationPageParam;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPage.IntonationPageType;
import com.cynonex.MobileKTV.KTVmeRoom.utils.CommonTool;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.CommonListPageView;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.os.AsyncTaskCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadedSongView extends CommonListPageView {

    @SuppressWarnings("unused")
    private final static String TAG = DownloadedSongView.class.getSimpleName();

    /**
     * Converted to pixels in the constructor; at a density of 2.0 this gives 60 px for the number
     * column.
     */
    private static final int CELL_INDEX_VIEW_SIZE = 30;    // 图标尺寸，单位dp

    private WeakReference<Context> m_context = null;
    private WeakReference<AppPage> m_ownerPage = null;
    private DragUpdateTableView m_tableView = null;
    /**
     * Row i of the table is element i here. A load replaces the whole content, and delete removes
     * single entries.
     */
    private List<DataItem> m_localList = new ArrayList<DataItem>();
    private boolean m_showWaitDialogEnable = true;
    /**
     * True between onPreExecute and onPostExecute. Long press is ignored meanwhile, so a stored
     * row index always refers to the list being shown.
     */
    private boolean m_loading = false;
    /**
     * Stays -1 until the constructor computes the pixel size from CELL_INDEX_VIEW_SIZE.
     */
    private int m_indexViewSize = -1;
    /**
     * The empty notice is installed only after the first load completes, so "no songs" is not
     * shown before data has arrived.
     */
    private boolean m_setEmptyViewToTableviewEnable = true;  // 用于第一次设置空提示

    // 编辑项弹相框
    private EvDialog m_optItemsDialog = null;
    /**
     * Set by long press and read by the dialog's delete click; delete checks it is within range.
     */
    private int m_selectedIndex = -1;  // 用于编辑项弹出框的回调
    /**
     * Ensures onPageEnd is logged only after a matching onPageStart.
     */
    private boolean m_isResume = false;

    public DownloadedSongView(AppPage ownerPage) {
        // With a null owner only a warning is logged, and no views or listeners are built.
        if (null == ownerPage) {
            EvLog.w(TAG, "param error!!!");
        } else {
            m_indexViewSize = (int) (CELL_INDEX_VIEW_SIZE * EvUIKit.getScreenDensity());
            m_ownerPage = new WeakReference<AppPage>(ownerPage);
            m_context = new WeakReference<Context>(m_ownerPage.get().getContext());
            initPageViews();
            setViewListeners();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume(boolean refreshEnable) {
        // refreshEnable is ignored here; every resume reloads from the database.
        m_isResume = true;

        StatisticLog.onPageStart("练歌房->已点");
        getLocalDataFromDB();  // 已点界面不定时刷新
    }

    @Override
    public void onPause() {
        if (m_isResume) {
            StatisticLog.onPageEnd("练歌房->已点");
        }
        m_isResume = false;

        super.onPause();
    }

    @Override
    public void onDestory() {
        super.onDestory();
    }

    private void initPageViews() {
        mViewerLayout = new LinearLayout(m_context.get());
        mViewerLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());

        m_tableView = new DragUpdateTableView(m_context.get(), EvTableViewType.Plain);
        mViewerLayout.addView(m_tableView);

        // Drag-to-load at both ends is off, because the whole list is fetched in one go.
        m_tableView.setFooterLoadEnabled(false);
        m_tableView.setHeaderLoadEnabled(false);

        initOptDialog();
    }

    /**
     * Builds a full-width dialog with no background, holding one tappable row. It is dismissed by
     * an outside touch, has no show or hide animation and dims the page behind it.
     */
    private void initOptDialog() {
        m_optItemsDialog = new EvDialog(m_context.get());
        m_optItemsDialog.setDialogBackgroundDrawable(null);
        m_optItemsDialog.setDialogWidth(LayoutParams.MATCH_PARENT);

        LinearLayout dialogLayout = new LinearLayout(m_context.get());
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        // dp values are scaled to pixels; at a density of 3.0, MARGIN_5 is 15 px, HEIGHT_48 is 144
        // px, and the text's left margin is 30 px.
        final int MARGIN_5 = (int) (5 * EvUIKit.getScreenDensity());
        final int HEIGHT_48 = (int) (48 * EvUIKit.getScreenDensity());

        // 删除条目
        LinearLayout item = new LinearLayout(m_context.get());
        TextView view = new TextView(m_context.get());
        view.setText("删除此伴奏");
        view.setTextColor(Color.BLACK);
        view.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = MARGIN_5 * 2;
        view.setMinimumHeight(HEIGHT_48);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        item.addView(view, layoutParams);
        item.setBackgroundResource(R.drawable.ev_style_tableview_grouped_cell_bg_one_normal);

        item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is hidden first, then the row remembered at long press is deleted.
                m_optItemsDialog.hide();
                delete(m_selectedIndex);
            }
        });

        dialogLayout.addView(item, layoutParams);

        m_optItemsDialog.setContentView(dialogLayout);

        m_optItemsDialog.setHideWhenTouchOutside(true);
        m_optItemsDialog.setAniShow(null);  // 禁用弹出框的弹出动画
        m_optItemsDialog.setAniHide(null);  // 禁用弹出框的隐藏动画
        m_optItemsDialog.setDimBackground(true);  // 背景变暗
    }

    /**
     * Inflates the shared notice layout, hides its image and shows the no-local-song text as the
     * table's empty view.
     */
    private void setEmptyViewForTableview() {
        LinearLayout emptyLayout = (LinearLayout) View.inflate(m_context.get(), //
                R.layout.page_noticeview_layout, null);
        TextView textView = (TextView) emptyLayout.findViewById(R.id.notice_label);
        ImageView imageView = (ImageView) emptyLayout.findViewById(R.id.notice_image);
        imageView.setVisibility(View.GONE);
        textView.setText(m_context.get().getResources().getString(R.string.em_result_none_local_song));

        m_tableView.setEmptyView(emptyLayout);
    }

    private void setViewListeners() {
        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        m_tableView.setOnLongPressCellListener(m_TableViewOnLongPressListener);
    }

    private EvTableViewDataSource m_TableViewDataSource = new EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            // One section whose row count follows the list, so reloadData after any change to
            // m_localList updates the rows.
            return m_localList.size();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, final int section,
                final int row) {
            // The reuse identifier is this view's hashCode. A new cell gets its fixed setup once,
            // then initSongCell fills it on every call, whether new or reused.
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(DownloadedSongView.this.hashCode());
            if (cell == null) {
                cell = new EvTableViewCell(m_context.get(), DownloadedSongView.this.hashCode());

                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);
                cell.setExpandViewMargin(EvMargin.Zero);

                cell.setHighlightable(true);
                cell.getCenterMainLabel().setSingleLine(true);
                cell.getCenterSubLabel().setSingleLine(true);

                // icon尺寸
                cell.setIconSize(m_indexViewSize);
            }

            initSongCell(cell, row);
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

    private OnSelectCellListener m_TableViewSelectCellListener = new OnSelectCellListener() {

        @SuppressWarnings("rawtypes")
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableViewCellStatus cellStatus) {
            // Copies the row's res ID, song ID, song and singer names into the param with the song
            // ID type and Record mode. It then asks the owner's controller to create
            // IntonationPage under the owner's tab index.
            DataItem data = m_localList.get(row);

            IntonationPageParam param = new IntonationPageParam(m_ownerPage.get().getTabIndex());

            // 设置播放路径
            param.resId = data.getResID();
            param.songId = data.getSongID();
            param.songName = data.getSongName();
            param.singerName = data.getSingerName();

            param.resIdType = IntonationPageParam.RES_ID_TYPE_SONG;

            param.type = IntonationPageType.Record;
            m_ownerPage.get().getOwnerController().requestCreate(IntonationPage.class, param);
        }
    };

    private OnDeselectCellListener m_TableViewDeSelectCellListener = new OnDeselectCellListener() {

        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row,
                EvTableViewCellStatus cellStatus) {
        }
    };

    private OnLongPressCellListener m_TableViewOnLongPressListener = new OnLongPressCellListener() {

        @SuppressWarnings("rawtypes")
        @Override
        public void onLongPressCell(EvTableView tableView, int section,
                int row, EvTableViewCellStatus cellStatus) {
            if (!m_loading) {
                m_selectedIndex = row;
                m_optItemsDialog.show();
            }
        }
    };

    /**
     * 从本地数据库读取已点曲目
     */
    private void getLocalDataFromDB() {
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
        // only the post step touches m_localList and the table.
        new AsyncTaskCompat<Object, Object, List<DataItem>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (m_showWaitDialogEnable) {
                    m_showWaitDialogEnable = false;
                }
                m_loading = true;

                // 关闭用户交互
                m_tableView.setAllowUserInteraction(false);
            }

            @Override
            protected List<DataItem> doInBackground(Object... params) {
                List<DataItem> dataItemList = new ArrayList<DataItem>();

                // ResManager fills the list passed in rather than returning a new one.
                ResManager.getInstance().getDownloadedSongList(dataItemList);

                return dataItemList;
            }

            @Override
            protected void onPostExecute(List<DataItem> dataItemList) {
                m_loading = false;

                // 打开用户交互
                m_tableView.setAllowUserInteraction(true);

                if (m_setEmptyViewToTableviewEnable) {
                    m_setEmptyViewToTableviewEnable = false;
                    setEmptyViewForTableview();
                }

                // Clearing and refilling keeps the same list object that the data source and
                // listeners read.
                m_localList.clear();
                m_localList.addAll(dataItemList);
                m_tableView.reloadData();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

        }.executeParallely();
    }

    private void initSongCell(EvTableViewCell cell, int index) {
        // 设置序号
        cell.getIconView().setVisibility(View.GONE);
        cell.setIconViewReserveSpace(true);

        View view = cell.getCustomIconView();
        if (view == null || !(view instanceof TextView)) {
            view = new TextView(m_context.get());
            ((TextView) view).setGravity(Gravity.CENTER);

            cell.setCustomIconView(view);
        }
        ((TextView) view).setText(CommonTool.getFormatStringWithInteger(index + 1));

        DataItem item = m_localList.get(index);
        cell.getCenterMainLabel().setText(item.getSongName());
        cell.getCenterSubLabel().setText(item.getSingerName());
        cell.getAccessoryView().setVisibility(View.GONE);
    }

    /*
     * 删除已点列表
     */
    private void delete(int index) {
        // Covers the -1 that m_selectedIndex holds before any long press, as well as rows gone
        // since. The warning is logged and nothing is deleted.
        if (index < 0 || index >= m_localList.size()) {
            EvLog.w(TAG, "index error : " + index);
            return;
        }
        DataItem data = m_localList.get(index);
        EvLog.v(TAG, "delete local，resid=" + data.getResID());
        // The file is removed by its res ID, then the row is dropped and the table reloaded. The
        // rows below shift up, and their numbers update because numbers derive from the index.
        ResManager.getInstance().deleteFile(data.getResID());
        m_localList.remove(index);
        m_tableView.reloadData();
    }
}
