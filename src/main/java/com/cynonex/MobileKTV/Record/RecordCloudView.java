/*
 * Shows a user's cloud recordings as a paged table with pull-down refresh, pull-up loading of more
 * rows, swipe deletion and album thumbnails. onResume calls getRecordList, which starts a
 * RecordOperation from an offset of 20 rows per page; mOnGetCloudRecordListener parses the reply
 * into mPageDatas, updates the loaded and total counters and reloads the table, whose data source
 * binds rows from mPageDatas. Pull-down sets mGetNewestEnable so the next request restarts at 0
 * and replaces the rows, and a delete runs RecordOptOperation and then does the same refresh.
 * mLoading and setAllowUserInteraction keep input locked while the first page or a delete is
 * pending. Thumbnails go through setUrlImage, which tags each ImageView with its URL, and
 * setViewBitmap, which gives a loaded bitmap only to views whose tag still matches.
 */
package com.cynonex.MobileKTV.Record;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EditMode;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EditModeDeleteProtocol;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.IndexPath;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnScrollStateChangedListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase.OnLoadListener;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.UserLoginPageParam;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordPlayPage.RecordPlayPageParam;
import com.cynonex.MobileKTV.Record.RecordUtil.MixData;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.CommonListPageView;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.Operation.RecordOperation.RecordOperation;
import com.cynonex.common.Operation.RecordOperation.RecordOperation.RecordOperationParam;
import com.cynonex.common.Operation.RecordOperation.RecordOperation.RecordOperationResult;
import com.cynonex.common.Operation.RecordOptOperation.RecordOptOperation;
import com.cynonex.common.Operation.RecordOptOperation.RecordOptOperation.RecordOptOperationParam;
import com.cynonex.common.Operation.RecordOptOperation.RecordOptOperation.RecordOptOperationResult;
import com.cynonex.common.Operation.RecordOptOperation.RecordOptOperation.RecordOptType;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 云端录音作品列表 功能:列表界面显示, 处理下拉刷新,上拉加载更多,Edit模式 */
public class RecordCloudView extends CommonListPageView {

    private static final String TAG = RecordCloudView.class.getSimpleName();

    /** 上下文引用 */
    private WeakReference<Context> mContext = null;

    /** 所属页面 **/
    private WeakReference<AppPage> mOwnerPage = null;

    /** 用户id */
    private String mCustomId = null;

    /** 是否是我的录音 默认值为true */
    protected boolean mIsMyRecords = true;

    /** 列表上当前的歌曲个数 */
    private int mCurNumOnLine = 0; // 在线

    /** 列表上歌曲总个数 */
    private int mTotalNumOnLine = 0; // 在线

    /** 图片的下载http url 的开头部分 */
    private String mPicUrlHead = null;

    /** 下拉刷新控件 */
    private DragUpdateTableView mTableView = null;

    /** 列表头 */
    private View mGapViewHead = null;

    /** 列表尾 */
    private View mGapViewTail = null;

    /**
     * Background task handle; onDestory cancels it with interruption when it is non-null.
     */
    private AsyncTaskCompat<Object, Object, Object> mAsyncTaskCompat = null;

    /**
     * Rows that back the table: numberOfRow returns its size and a row index reads it directly.
     * addCloudDataToMixDatas appends to it and clearPageDatas(false) empties it.
     */
    private List<RecordUtil.MixData> mPageDatas = new ArrayList<RecordUtil.MixData>(); // 界面存放的区域

    /** 是否显示等待Dialog的控制项 */
    private boolean mShowWaitDialogEnable = true;

    /** 是否获取最新数据标志 */
    private boolean mGetNewestEnable = false;

    /** 正在拉取数据,加载中... */
    private boolean mLoading = false;

    /** 页面是否使能 */
    private boolean mIsPageEnable = true;

    /** 是否是编辑页面 */
    private boolean mIsEditMode = false;

    /** 是否需要请求数据 */
    private boolean mIsNeedToGetData = true;

    /** 空数据显示 */
    private LinearLayout mNoticeLayout = null;

    /** 空数据文本 */
    private TextView mNoticeTxtView = null;

    /** 空数据按钮 */
    private ImageView mNoticeBtnView = null;

    /** 所有加载中View的维护Map */
    private Map<String, List<View>> mLoadViews = null;

    /** 图片内存缓存器 */
    private ImageCacheManager mImageCacheManager = null;

    /**
     * When true, initRecordCell starts the album image load while binding a cell. onResume sets
     * it, and so does a successful load once the list holds more than 20 rows.
     */
    private boolean m_bNeedToLoadImageWhenGetCell = true;

    /** 是否有新歌录制 */
    private boolean mHasNewRecord = false;

    /** 获取云端录音列表操作监听 */
    private EvOperationEventListener mOnGetCloudRecordListener = new EvOperationEventListener() {
        // Completion callback for list requests started by getCloudRecordList. On failure it
        // unlocks the table and shows a retry notice; on success it resets or extends the
        // counters, appends rows and sets whether the footer may load more.
        @Override
        public void onEvent(EvOperationData operationData) {
            // When the result is null, nothing below runs.
            if (null != operationData.result) {
                RecordOperationResult appResult = (RecordOperationResult) operationData.result;

                // 操作提示
                String msg = appResult.mErrorMsg;

                // 隐藏各种刷新控件
                mTableView.headerNotifyLoadFinish();

                // Any result type other than Success takes the failure path.
                if (null == operationData.result
                        || appResult.resultType != EvOperationResult.EvOperationResultType.Success) {
                    mLoading = false;
                    mTableView.setAllowUserInteraction(true);
                    hideHintView();
                    // 遇到网络错误的情况下，就不再重新获取最新列表
                    mGetNewestEnable = false;

                    // 提示加载失败
                    mNoticeTxtView.setText(mContext.get().getResources().getString(R.string.em_network_error));
                    // The notice image becomes a refresh button here. Its click handler in
                    // initNoticeView calls getRecordList(false), which requests again from
                    // mCurNumOnLine.
                    mNoticeBtnView.setVisibility(View.VISIBLE);
                    mNoticeBtnView.setImageResource(R.drawable.refresh_list);
                    mNoticeBtnView.setClickable(true);

                    mTableView.footerNotifyLoadFinish();
                    // The footer stays enabled, so pulling up again also retries.
                    mTableView.setFooterLoadEnabled(true);

                    // 加载失败，若没有数据，清除界面内部分数据，并重新布局
                    if (0 == mCurNumOnLine) {
                        // If no row was loaded yet, the row list is emptied so the empty view
                        // shows the network error text; rows already shown stay on screen.
                        clearPageDatas(false);
                    }
                    mTableView.reloadData();
                    // The server message is toasted only when one came back.
                    if (null != msg) {
                        EvToast.show(mContext.get(), msg, EvToast.LENGTH_SHORT);
                    }
                    return;
                }
                // A successful load uses up the new-record flag, so later requests send
                // hasNewRecord only on a pull-down refresh.
                mHasNewRecord = false; // 每次加载之后，将新录置为false

                // 分析返回结果
                mIsNeedToGetData = false;
                // The empty-result text differs for the user's own recordings and other
                // recordings; it is seen only when the list ends up empty and the notice is the
                // empty view.
                if (mIsMyRecords) {
                    mNoticeTxtView.setText(mContext.get().getResources().getString(R.string.em_result_none_my_record));
                } else {
                    mNoticeTxtView.setText(mContext.get().getResources().getString(R.string.em_result_none_record));
                }
                mNoticeBtnView.setVisibility(View.VISIBLE);
                mNoticeBtnView.setImageResource(R.drawable.notice_image_empty);
                // In the empty state the image is decoration, not a retry button.
                mNoticeBtnView.setClickable(false);

                // 获取最新数据时，从头开始计数
                if (mGetNewestEnable) {
                    // Refresh restarts the count. Example: 40 rows shown, pull-down sends startPos
                    // 0, the count is reset here, and the zero check below empties the list so the
                    // first page replaces it.
                    mGetNewestEnable = false;
                    mCurNumOnLine = 0;
                }

                // 首次加载，先清空一次
                if (0 == mCurNumOnLine) {
                    // Reached on the first page or after a refresh. For the user's own recordings
                    // it also stores null as the synced record number through AppSyncUtil.
                    clearPageDatas(false);
                    if (mIsMyRecords) {
                        AppSyncUtil.setRecordNum(mContext.get(), null);
                    }
                }

                // 图片头
                mPicUrlHead = appResult.mPicUrlHead;
                // Each map is one recording keyed by server field names; addCloudDataToMixDatas
                // turns them into MixData rows.
                List<Map<String, String>> tmpList = appResult.mResultList;
                int curLoaded = tmpList.size();
                int total = appResult.mTotalNum;
                // 累计已加载个数
                mCurNumOnLine += curLoaded;
                // The server total replaces the old one on every reply, while the loaded count
                // adds up page by page.
                mTotalNumOnLine = total;
                addCloudDataToMixDatas(tmpList);

                // Example with a total of 45: after page one the count is 20 < 45, so the footer
                // stays enabled; after page three it is 45 >= 45, so footer loading is turned off.
                mTableView.footerNotifyLoadFinish();

                // 可以继续拉取
                if (mCurNumOnLine >= mTotalNumOnLine) {
                    mTableView.setFooterLoadEnabled(false);
                } else {
                    mTableView.setFooterLoadEnabled(true);
                }

                mLoading = false;
                mTableView.setAllowUserInteraction(true);
                hideHintView();

                // More than 20 rows means at least a second page arrived (requestNum is 20), so
                // image loading at bind time is switched on again.
                if (mPageDatas.size() > 20) {
                    m_bNeedToLoadImageWhenGetCell = true;
                }
                // 跟新数据
                mTableView.reloadData();
            }
        }
    };

    /**
     * Both ownerPage and parentLayout are needed. If either is null it only logs a warning and
     * builds no views or state.
     */
    public RecordCloudView(AppPage ownerPage, LinearLayout parentLayout, String customId) {
        if (null == ownerPage || (null == parentLayout)) {
            EvLog.w(TAG, "param error!!!");
        } else {
            mOwnerPage = new WeakReference<AppPage>(ownerPage);
            // Both references are weak, so every later mContext.get() and mOwnerPage.get() depends
            // on the page still being reachable.
            mContext = new WeakReference<Context>(mOwnerPage.get().getContext());

            mCustomId = customId;

            // 初始化
            mLoadViews = new HashMap<String, List<View>>();
            mImageCacheManager = new ImageCacheManager();

            // The views must exist before setViewListeners attaches the data source and listeners
            // to mTableView.
            initPageViews(parentLayout);
            setViewListeners();

            // 判断,是否有新歌
            AppSyncUtil.EvNewEventData data = AppSyncUtil.getNewEventData(mContext.get());
            // A stored record number that is present and not "0" marks a new recording, so the
            // first request sends hasNewRecord for the user's own list.
            if (null != data && null != data.recordNum && !"0".equals(data.recordNum)) {
                mHasNewRecord = true;
            }
        }
    }

    @Override
    public void onCreate() {
        // Only passes the call to the superclass.
        super.onCreate();
    }

    /** 页面被重新唤起 */
    @Override
    public void onResume(boolean forceRefreshEnable) {
        // Image loading at bind time is turned back on with every resume.
        m_bNeedToLoadImageWhenGetCell = true;
        // 重新进入页面，判断是否需要重新拉取数据
        if (mIsNeedToGetData) {
            // mIsNeedToGetData starts true and is cleared only by a successful load, so the first
            // resume, or one after only failed loads, fetches page one from scratch.
            mIsPageEnable = true;

            mCurNumOnLine = 0;
            mTotalNumOnLine = 0;
            getRecordList(false);
        } else {
            // Data already loaded is only bound again, with no network request.
            mTableView.reloadData();
        }
    }

    /** 界面已经被其它页面挡住 */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Teardown steps: cancel the background task, stop pending operations owned by this view, drop
     * the URL-to-views map, recycle cached bitmaps, then clear the images of visible cells.
     */
    @Override
    public void onDestory() {
        // 关闭后台线程
        if (null != mAsyncTaskCompat) {
            mAsyncTaskCompat.cancel(true);
        }

        cancelAllOperation();

        if (null != mLoadViews) {
            mLoadViews.clear();
            // With the map null, addLoadViewMap, getLoadViews and removeLoadViewMap do nothing, so
            // image callbacks that arrive late find no views to update.
            mLoadViews = null;
        }

        // 释放缓存
        if (null != mImageCacheManager) {
            mImageCacheManager.recycledBitmaps();
        }
        // Visible album views are cleared after the cache recycles its bitmaps, so they stop
        // holding those bitmaps.
        clearImageRes();
    }

    /** 清除资源 */
    protected void clearImageRes() {
        // Walks the visible index paths and sets resource 0, which means no drawable, on each
        // RecordCustomCell album view. A null or empty visible list returns at once.
        List<IndexPath> list = mTableView.getVisibleItem();
        int section, row;
        if (null == list || 0 == list.size()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            IndexPath item = list.get(i);
            section = item.section;
            row = item.row;
            EvTableViewCell cell = mTableView.getCell(section, row);
            if (null != cell && cell instanceof RecordCustomCell) {
                ((RecordCustomCell) cell).getAlbumImageView().setImageResource(0);
            } else {
                // Cells that are null or of another type are only logged.
                EvLog.w("cell null:section=" + section + ",row=" + row);
            }
        }
    }

    @Override
    public void setTableviewEditMode(EditMode mode) {
        // The table gets the mode as given; mIsEditMode is true only for EditMode.Delete.
        mTableView.setEditMode(mode);
        if (mode == EditMode.Delete) {
            mIsEditMode = true;
        } else {
            mIsEditMode = false;
        }
    }

    @Override
    public EditMode getTableviewEditMode() {
        return mTableView.getEditMode();
    }

    private void initPageViews(LinearLayout parentLayout) {
        // Wraps the table in a full-size LinearLayout with the default page background, then adds
        // it to the parent.
        LinearLayout layout = new LinearLayout(mContext.get());
        layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        parentLayout.addView(layout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // 距离屏幕上方多少距离
        mGapViewHead = new View(mContext.get());
        // A 5 dp gap converted to pixels; at density 2.0 this is 10 px. The data source returns
        // the head and tail gaps only while rows exist.
        mGapViewHead.setMinimumHeight((int) (5 * EvUIKit.getScreenDensity()));

        // 距离屏幕下方多少距离
        mGapViewTail = new View(mContext.get());
        mGapViewTail.setMinimumHeight((int) (5 * EvUIKit.getScreenDensity()));

        // Plain style table with drag-to-update header and footer.
        mTableView = new DragUpdateTableView(mContext.get(), EvTableViewType.Plain);

        layout.addView(mTableView);

        // 设置刷新UI
        mTableView.setHeaderLoadEnabled(isHeaderDragLoadEnable());
        // The notice view is built here, so mNoticeTxtView and mNoticeBtnView exist before any
        // result callback writes to them.
        initNoticeView();
    }

    /**
     * Wires the data source, cell listeners, header and footer loaders, scroll listener and delete
     * protocol to the table.
     */
    private void setViewListeners() {
        // datasource
        mTableView.setDataSource(m_TableViewDataSource);

        // selectlistener
        mTableView.setOnSelectCellListener(m_TableViewSelectCellListener);

        // deSelectlistener
        mTableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);

        // headerListener
        if (isHeaderDragLoadEnable()) {
            // The pull-down loader is attached only when isHeaderDragLoadEnable returns true;
            // subclasses may override it.
            mTableView.setHeaderOnLoadListener(m_TableViewHeaderOnLoadListener);
        }
        // footerListener
        mTableView.setFooterOnLoadListener(m_TableViewFooterOnLoadListener);
        // 滚动状态监听
        mTableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);

        // 删除协议
        mTableView.setEditModeDeleteProtocol(m_EditModeDeleteProtocol);
    }

    /** 获取录音列表 */
    private void getRecordList(boolean isMoreData) {
        // isMoreData is passed on, but getCloudRecordList takes its offset from mGetNewestEnable
        // and mCurNumOnLine.
        getCloudRecordList(isMoreData);
    }

    /** 获取云端录制歌曲列表 */
    private void getCloudRecordList(boolean isMoreData) {
        // 获取首次,显示等待图标，其它，仅仅在列表后面显示图标
        if (0 == mCurNumOnLine) {
            // The loading hint is shown only for the first page; later pages use the footer
            // indicator.
            mShowWaitDialogEnable = true; // 显示提示
        }

        RecordOperationParam param = new RecordOperationParam();
        param.customId = mCustomId;
        if (mGetNewestEnable) {
            // A refresh asks from 0; otherwise it asks from the count already loaded. Example: 40
            // loaded gives startPos 40, and requestNum 20 covers rows 40 to 59.
            param.startPos = 0;
        } else {
            param.startPos = mCurNumOnLine;
        }
        param.requestNum = 20;

        // 我的录音,才通知服务端是否有新录
        if (mIsMyRecords) {
            // 判断是否有新录
            if (mHasNewRecord || mGetNewestEnable) {
                // The server is told of a new recording only for the user's own list, and only
                // when one was flagged or on refresh.
                param.hasNewRecord = true;
            }
        }
        EvOperationObserver observer = new EvOperationObserver();
        // Owning the observer lets cancelAllOperation stop this request through stop(this).
        observer.setOwner(this);
        observer.onFinishListener = mOnGetCloudRecordListener;
        // The reply arrives in mOnGetCloudRecordListener.
        RecordOperation.getInstance().start(param, observer);

        // 数据未加载完成，不允许再进行操作
        if (mShowWaitDialogEnable) {
            // Uses up the flag. Only a first-page request sets mLoading and locks the table here,
            // so later pages leave mLoading as it was.
            mShowWaitDialogEnable = false;
            showHintView("加载中...");
            mLoading = true;
            mTableView.setAllowUserInteraction(false);
        }
    }

    // TableView监听器
    private EvTableViewDataSource m_TableViewDataSource = new EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            // The table has one section, so a row index is a list index.
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return mPageDatas.size();
        }

        // Cells are reused under this instance's hashCode, so only this view's RecordCustomCells
        // are taken from the queue and the cast holds.
        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            // 首先从重用队列中获取TableViewCell实例
            RecordCustomCell cell = (RecordCustomCell) tableView
                    .dequeueReusableCellWithIdentifier(RecordCloudView.this.hashCode());

            // 如果队列中没有可重用对象，则新建一个TableViewCell实例
            if (null == cell) {
                cell = new RecordCustomCell(mContext.get(), RecordCloudView.this.hashCode());
            }

            // 绑定数据
            cell.setBackgroundResource(0);
            // The cell is bound again fully, because a reused cell still shows its previous row.
            initRecordCell(cell, row);
            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            // Spacers appear only when rows exist, so an empty list shows just the notice.
            return ((mPageDatas.size() > 0) ? mGapViewHead : null);
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return ((mPageDatas.size() > 0) ? mGapViewTail : null);
        };
    };

    private OnSelectCellListener m_TableViewSelectCellListener = new OnSelectCellListener() {

        @Override
        public void onSelectCell(EvTableView tableView, int section, int row, EvTableViewCellStatus cellStatus) {
            // Opens RecordPlayPage for the tapped row with its id, song name and score. A score of
            // 0 or below is passed as an empty string; 87.5 becomes "87.5".
            RecordUtil.MixData data = mPageDatas.get(row);
            RecordPlayPageParam pageParam = new RecordPlayPageParam(mOwnerPage.get().getTabIndex());
            pageParam.recordId = data.key;
            pageParam.songName = data.songName;
            pageParam.score = data.score > 0 ? String.valueOf(data.score) : "";
            mOwnerPage.get().getOwnerController().requestCreate(RecordPlayPage.class, pageParam);
        }
    };

    private OnDeselectCellListener m_TableViewDeSelectCellListener = new OnDeselectCellListener() {

        // Deselection needs no action.
        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row, EvTableViewCellStatus cellStatus) {
        }
    };

    private OnLoadListener m_TableViewHeaderOnLoadListener = new OnLoadListener() {

        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            // Pull-down is ignored while a first-page load or a delete is pending.
            if (mLoading) {
                EvLog.i(TAG, "loading...");
            } else {
                // 下拉刷新，获取最新数据
                mGetNewestEnable = true;
                // The table is unlocked again by the list callback, on success and on failure
                // alike.
                mTableView.setAllowUserInteraction(false);
                getRecordList(false);
            }
        }
    };

    private OnLoadListener m_TableViewFooterOnLoadListener = new OnLoadListener() {

        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            // Pull-up loads more only while the loaded count is below the server total.
            if (mCurNumOnLine < mTotalNumOnLine) {
                getRecordList(true); // 上拉加载更多
            }
        }
    };

    /** 删除录音 */
    private EditModeDeleteProtocol m_EditModeDeleteProtocol = new EditModeDeleteProtocol() {

        @Override
        public boolean canDeleteCell(EvTableView tableView, int section, int row) {
            // Every row may be deleted.
            return true;
        }

        @Override
        public void onDeleteCell(EvTableView tableView, int section, int row) {
            // A delete is ignored while a load is pending; the selection is cleared before the
            // request starts.
            if (!mLoading) {
                tableView.deselectAllCell();
                delete(row);
            }
        }
    };

    /** 滚动状态监听 */
    private OnScrollStateChangedListener m_onScrollStateChangedListener = new OnScrollStateChangedListener() {

        // Scroll state changes need no action.
        @Override
        public void onScrollStateChanged(EvTableView tableView, int scrollState) {
        }
    };

    /** 是否允许下拉刷新 */
    protected boolean isHeaderDragLoadEnable() {
        // Read in initPageViews and setViewListeners, so an override changes both the header UI
        // and its loader.
        return true;
    }

    /** 是否允许编辑 */
    protected boolean isEditEnable() {
        // 默认为true
        return true;
    }

    /** 初始化Cell */
    private void initRecordCell(RecordCustomCell cell, int index) {
        // An index past the end of the rows is only logged.
        if (index < mPageDatas.size()) {
            RecordUtil.MixData data = mPageDatas.get(index);

            // 重置上一次图片
            cell.getAlbumImageView().setImageResource(R.drawable.record_album_default);

            // The default album image is set first, so a reused cell does not show another row's
            // album while loading or when there is no valid URL.
            if (m_bNeedToLoadImageWhenGetCell) {
                // 设置歌曲图片
                if (KTVTool.isPicUrlValid(mPicUrlHead, data.albumId)) {
                    // The image URL is the head returned with the list plus "?fileid=" and the
                    // album id, built only when KTVTool.isPicUrlValid accepts both.
                    String url = mPicUrlHead + "?" + "fileid=" + data.albumId;

                    // 加载专辑图片
                    setUrlImage(url, cell.getAlbumImageView());
                }
            }

            // 设置歌曲名称
            if (!EvStringUtil.isEmpty(data.resName)) {
                // The display name prefers the record name and falls back to the song name when
                // the record name is empty.
                cell.setRecordName(data.resName);
            } else {
                cell.setRecordName(data.songName);
            }

            // The counts arrive as strings and are formatted by EvStringUtil.formatNumFromString.
            cell.setCommentCount(EvStringUtil.formatNumFromString(data.commentCount));
            cell.setPraiseCount(EvStringUtil.formatNumFromString(data.praiseCount));
            cell.setPlayCount(EvStringUtil.formatNumFromString(data.playCount));
            // 设置公司名称
            cell.setCompanyName(data.recordSource);

            // 时间
            cell.setTime(RecordUtil.formatRecordTime(data.recordTime));

            // 设置分数
            String scoreText = "";
            // A score of 0 or above is shown with two decimals, so 87.5 becomes "87.50". A
            // negative score, or record type "0", leaves the score blank.
            if (data.score >= 0 && (!RecordUtil.matchString(data.recordType, "0"))) // 类型为0的作品不显示分数
            {
                scoreText = String.format("%.2f", data.score);
            }
            cell.setScore(scoreText);
        } else {
            EvLog.i(TAG, "index error:" + index);
        }
    }

    /** 重新获取列表上的专辑图片 */
    private void getIconImageResource(EvTableView tableView) {
        // Reloads album images for visible cells the same way initRecordCell does, but whatever
        // m_bNeedToLoadImageWhenGetCell holds.
        List<IndexPath> list = tableView.getVisibleItem();
        int section;
        int row;
        for (int i = 0; i < list.size(); i++) {
            IndexPath item = list.get(i);
            section = item.section;
            row = item.row;
            {
                // Cells the table returns as null are skipped.
                RecordCustomCell cell = (RecordCustomCell) tableView.getCell(section, row);
                if (null == cell) {
                    EvLog.w(TAG, "cell null");
                    continue;
                }
                if (row < mPageDatas.size()) {
                    RecordUtil.MixData data = mPageDatas.get(row);

                    // 重置上一次图片
                    cell.getAlbumImageView().setImageResource(R.drawable.record_album_default);

                    // 设置歌曲图片
                    if (KTVTool.isPicUrlValid(mPicUrlHead, data.albumId)) {
                        String url = mPicUrlHead + "?" + "fileid=" + data.albumId;
                        setUrlImage(url, cell.getAlbumImageView());
                    }
                } else {
                    EvLog.i(TAG, "index error:" + row);
                }
            }
        }
    }

    /** 显示等待功能 */
    private void showHintView(String text) {
        // 只有页面是可以交互的情况下才显示加载中
        if (mIsPageEnable) {
            // 加载中不显示空数据提示
            mTableView.setEmptyView(null);
            // The hint shows only while the page is enabled. Setting the empty view to null keeps
            // the "no data" notice from showing under the loading hint; the inherited listener
            // draws the text.
            if (null != mOnShowHintViewListener) {
                mOnShowHintViewListener.onShow(true, text);
            }
        }
    }

    /** 隐藏等待功能 */
    private void hideHintView() {
        if (null != mOnShowHintViewListener) {
            // The notice becomes the empty view again only when the listener's onShow returns true
            // for hiding.
            if (mOnShowHintViewListener.onShow(false, null)) {
                mTableView.setEmptyView(getNoticeView(null));
            }
        }
    }

    /**
     * Builds the notice view on first use; null text keeps the current text.
     */
    private View getNoticeView(String text) {
        if (null == mNoticeLayout) {
            initNoticeView();
        }

        if (null != text) {
            mNoticeTxtView.setText(text);
        }
        return mNoticeLayout;
    }

    /**
     * Sets the text, and shows the given image or hides the button when the id is 0.
     */
    private View getNoticeView(String text, int btnNoticeID) {
        if (null == mNoticeLayout) {
            initNoticeView();
        }
        mNoticeTxtView.setText(text);
        if (btnNoticeID != 0) {
            mNoticeBtnView.setImageResource(btnNoticeID);
            mNoticeBtnView.setVisibility(View.VISIBLE);
        } else {
            mNoticeBtnView.setVisibility(View.GONE);
        }

        return mNoticeLayout;
    }

    private void initNoticeView() {
        // Inflates the shared notice layout and looks up its label and image.
        mNoticeLayout = (LinearLayout) View.inflate(mContext.get(), R.layout.page_noticeview_layout, null);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);

        // 刷新事件触发
        mNoticeBtnView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests again from the current offset; after a first-page failure this reloads
                // page one.
                getRecordList(false);
            }
        });

        // 默认显示数据为空
        mNoticeTxtView.setText(mContext.get().getResources().getString(R.string.em_result_none_record));
        // Default state until a result callback sets the text and button.
        mNoticeBtnView.setVisibility(View.GONE);
    }

    /** 删除一个录制歌曲 */
    private void delete(int index) {
        // Out-of-range rows are only logged.
        if (index < 0 || index >= mPageDatas.size()) {
            EvLog.w(TAG, "index error : " + index);
        } else {
            MixData data = mPageDatas.get(index);
            // With resetLocalEnable false, the callback never resets the local ResManager entry.
            boolean resetLocalEnable = false;

            // The record type string depends only on whether the score is negative.
            deleteRecordOnLine(resetLocalEnable, data.key, data.score < 0 ? "0" : "8");
        }
    }

    /** 删除服务端上的录制歌曲 */
    private void deleteRecordOnLine(final boolean resetLocalEnable, final String recordId, final String recordType) {
        // A logged-in customer is required; without one it toasts, opens the login page and sends
        // no request.
        String customerId = EvAppState.getInstance().getCustomerState().getCustomID();
        if (null == customerId) {
            EvToast.show(mContext.get(), R.string.invalid_login, EvToast.LENGTH_SHORT);

            mOwnerPage.get().getOwnerController()
                    .requestCreate(UserLoginPage.class, new UserLoginPageParam(mOwnerPage.get().getTabIndex()));
            return;
        }

        RecordOptOperationParam param = new RecordOptOperationParam();
        // The delete uses the logged-in customer id, not mCustomId.
        param.customId = customerId;
        // recordList carries the single record id being deleted.
        param.recordList = recordId;
        param.type = RecordOptType.RecordOptType_Delete;

        EvOperationObserver observer = new EvOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = new EvOperationEventListener() {
            @Override
            public void onEvent(EvOperationData operationData) {
                RecordOptOperationResult appResult = null;
                if (null != operationData.result) {
                    appResult = (RecordOptOperationResult) operationData.result;
                }

                // A null result or a nonzero error code counts as failure; the lock is released
                // here at once.
                if (null == appResult || appResult.mErrorCode != 0) {
                    EvToast.show(mContext.get(), R.string.delete_failure, EvToast.LENGTH_SHORT);// 删除失败
                    hideHintView();
                    mLoading = false;
                    mTableView.setAllowUserInteraction(true);
                } else {
                    EvToast.show(mContext.get(), R.string.delete_success, EvToast.LENGTH_SHORT);
                    EvLog.i(TAG, "here, recordId=" + recordId);
                    if (resetLocalEnable && null != recordId && recordId.length() > 0) {
                        // 将本地ResDetail重置为仅本地
                        ResManager.getInstance().UpdateResDetailSetToLocallOnly(recordId);
                    }
                }

                // After either outcome, the counters are zeroed but the rows are kept, and a
                // refresh from 0 follows. Because the count is now 0, getCloudRecordList shows the
                // loading hint again, and the list callback replaces the rows and unlocks the
                // table.
                clearPageDatas(true);
                mGetNewestEnable = true;
                getRecordList(true);
            }
        };

        // Clears the wait flag.
        if (mShowWaitDialogEnable) {
            mShowWaitDialogEnable = false;
        }
        // 删除中，请稍候
        showHintView(mContext.get().getResources().getString(R.string.deleting));
        // mLoading blocks pull-down and further deletes until the next list callback clears it.
        mLoading = true;
        mTableView.setAllowUserInteraction(false);
        RecordOptOperation.getInstance().start(param, observer);
    }

    /** 重置界面数据 */
    private void clearPageDatas(boolean clearDataNumOnly) {
        // With clearDataNumOnly true, the rows stay visible while the counters reset; with false,
        // the rows are emptied as well.
        if (!clearDataNumOnly) {
            // 清理之前界面效果
            mPageDatas.clear();
        }
        mCurNumOnLine = 0;
        mTotalNumOnLine = 0;
    }

    /**
     * Turns each server map into a MixData and appends it in server order. recordtime and
     * recordscore must be numeric strings, because Integer.valueOf and Float.valueOf throw
     * NumberFormatException otherwise.
     */
    private void addCloudDataToMixDatas(List<Map<String, String>> list) {
        int size = list.size();
        Map<String, String> map;
        MixData data;
        String tmpString;
        int mixFlag = 0;
        for (int i = 0; i < size; i++) {
            map = list.get(i);
            data = new MixData();

            data.isLocal = false;

            data.key = map.get("soundrecordid");
            data.resName = map.get("recordname");
            data.recordTime = map.get("uploaddatetime");
            data.songName = map.get("songname");
            data.singerName = map.get("songstername");
            data.duration = Integer.valueOf(map.get("recordtime"));
            data.score = Float.valueOf(map.get("recordscore"));
            data.songId = map.get("songid");
            // 服务端作品，有合唱标志
            tmpString = map.get("mixflag");
            // The mix flag is reset for each row. An absent or empty mixflag gives 0, "1" sets
            // hasMixRecord, and any other number leaves it false.
            mixFlag = 0;
            if (null != tmpString && tmpString.length() > 0) {
                mixFlag = Integer.valueOf(tmpString);
            }
            data.hasMixRecord = mixFlag == 1 ? true : false;
            data.recordSource = map.get("companyname");

            // 服务端作品，才有的标志
            data.shareCodeId = map.get("sharecodeid");
            // Every parsed row is marked as existing only on the server, with isLocal false.
            data.status = RecordUtil.STATUS_ONLINE_ONLY; // 服务端作品

            // 更多信息
            data.recordType = map.get("type");
            data.commentCount = map.get("comment");
            data.praiseCount = map.get("praise");
            data.playCount = map.get("play");
            data.albumId = map.get("album");

            mPageDatas.add(data);
        }
    }

    /** 获取所有的Operation,stop掉 */
    private void cancelAllOperation() {
        // stop(this) matches the owner set on the observers of both the list and the delete
        // requests.
        RecordOperation.getInstance().stop(this);
        RecordOptOperation.getInstance().stop(this);
    }

    // ============================== 列表加载背景图片代码 ======================================
    /** 增加ImageView */
    private void addLoadViewMap(String tag, View view) {
        // Keeps one list of views per URL and adds a view to it once. Does nothing after destroy.
        if (null == mLoadViews) {
            return;
        }
        List<View> lists = null;
        if (!mLoadViews.containsKey(tag)) {
            lists = new ArrayList<View>();
            mLoadViews.put(tag, lists);
        } else {
            lists = mLoadViews.get(tag);
        }

        if (null != lists && (!lists.contains(view))) {
            lists.add(view);
        }
    }

    private List<View> getLoadViews(String tag) {
        if (null == mLoadViews) {
            return null;
        }
        return mLoadViews.get(tag);
    }

    /** 移除ImageView */
    private void removeLoadViewMap(String tag, View view) {
        // Does nothing after destroy or for a URL with no list.
        if (null == mLoadViews) {
            return;
        }
        if (mLoadViews.containsKey(tag)) {
            List<View> lists = mLoadViews.get(tag);
            if (null != lists && lists.contains(view)) {
                lists.remove(view);
            }
        }
    }

    /** 全部图片显示 */
    private void setViewBitmap(ImageLoadResult imageLoadResult) {
        // Applies a loaded bitmap to every view registered for its URL. A view whose tag now holds
        // another URL was bound to another row and is removed without advancing the index.
        // Example: for URL u, the list [A tagged u, B tagged v] gives A the bitmap and drops B.
        List<View> lists = getLoadViews(imageLoadResult.url);
        if (null == lists || 0 == lists.size()) {
            return;
        }
        String savedUrl;
        View view;
        for (int i = 0; i < lists.size();) {
            view = lists.get(i);
            if (null == view) {
                i++;
                continue;
            }

            savedUrl = (String) view.getTag();
            if (!EvStringUtil.isEqual(imageLoadResult.url, savedUrl, false)) {
                EvLog.i(TAG, "saved=" + savedUrl + ",cur=" + imageLoadResult.url);
                lists.remove(i);
                continue;
            }
            ((ImageView) view).setImageBitmap(imageLoadResult.bitmap);
            i++;
        }

        // 如果加载结束，直接删除整个view列表
        if (imageLoadResult.status != ImageLoadStatus.ImageLoadStatus_Loading) {
            // setUrlImage passes only Success results here, so the URL's list is dropped after
            // they are applied.
            if (null != mLoadViews) {
                mLoadViews.remove(imageLoadResult.url);
            }
        }
    }

    /** 设置图片URL，缓存中存在则直接显示，否则进行异步加载 */
    protected void setUrlImage(String url, View view) {

        // A view's tag holds the URL last requested for it.
        String oldUrl = null;
        if (view.getTag() != null && view.getTag() instanceof String) {
            oldUrl = (String) view.getTag();
        }

        // When a view moves to a new URL, the old pending load is cancelled and the view leaves
        // the old list. A repeat of the same URL keeps both.
        if (!EvStringUtil.isEqual(oldUrl, url, false)) {
            // 停止还没有执行完的加载作业
            EvImageLoader.getInstance().CancelImageLoad(oldUrl);
            removeLoadViewMap(oldUrl, view);
        }
        addLoadViewMap(url, view);

        // 记录cellView和url的映射
        view.setTag(url);

        // 判断Image是否存在，存在则直接加载
        if (mImageCacheManager.isExistInCache(url)) {
            Bitmap bitmap = mImageCacheManager.getBitmapFromCache(url);
            if (null != bitmap && !bitmap.isRecycled()) {
                mImageCacheManager.addPicUrl(url, false);
                ((ImageView) view).setImageBitmap(bitmap);
                return;
            }
            mImageCacheManager.removeBitmap(url);
        }

        // 异步加载图片
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        // The URL rides along as exObject. The default album image is the placeholder, with
        // rounded corners, cache use, no resizing and soft references.
        imageLoadParam.exObject = url;
        imageLoadParam.url = url;
        imageLoadParam.resId = R.drawable.record_album_default;
        imageLoadParam.mRoundEnable = true;
        imageLoadParam.mUsingCacheEnable = true;
        imageLoadParam.mResizeEnable = false;
        imageLoadParam.mUsingSoftRef = true;
        // Only Success results reach the views; other statuses leave the placeholder.
        imageLoadParam.listener = new IOnImageLoadListener() {

            @Override
            public void onLoad(ImageLoadResult result) {
                if (null != result) {
                    if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                        setViewBitmap(result);
                    }
                }
            }
        };

        // The URL is recorded with the cache manager before the loader starts displaying it.
        mImageCacheManager.addPagePicUrl(url);
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }
}
