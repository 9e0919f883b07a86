/*
 * Shows the page listing locally stored MVs: a RelativeLayout holding a DragUpdateTableView, with
 * a centred notice overlay above it. The table's data source reads the shared MVPageData. While
 * MVs are still downloading and edit mode is off, row 0 becomes an entry cell leading to the
 * loading page, and every MV row index shifts down by one. update() schedules a delayed loading
 * notice and asks MVLoadedModel to reload. The model's finish listener then reloads the table and
 * shows an empty-list notice when no MVs remain. Video thumbnails are cached in a map. pause()
 * recycles cached thumbnails that are not on screen, and finish() recycles all of them.
 */
package com.cynonex.MobileKTV.MV.Loaded;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.MV.MVPageData;
import com.cynonex.MobileKTV.MV.MVUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.data.MV.MVData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MVLoadedView {
    /**
     * Decoded once into mDefaultIconBitmap and shown for any MV whose video thumbnail cannot be
     * created.
     */
    private static final int DEFAULT_ICON_ID = R.drawable.default_mv_album;

    private static final String TAG = MVLoadedView.class.getSimpleName();

    private View mContentView = null; // 视图容器

    private DragUpdateTableView mTableView = null; // 内容列表

    /**
     * Blank spacer views returned as the section header and footer, so the list has a gap above
     * and below the MVs.
     */
    private View mGapViewHead = null;
    private View mGapViewTail = null;

    /**
     * In edit mode the table switches to delete mode and the loading-entry row is hidden.
     */
    private boolean mIsInEditMode = false; // 可编辑状态

    private LinearLayout mNoticeLayout = null; // 提示视图布局
    private TextView mNoticeTxtView = null; // 提示文字
    private ImageView mNoticeBtnView = null; // 提示视图刷新按钮
    private ProgressBar mNoticeProgressBar = null; // 提示视图进度条

    /**
     * Thumbnail cache keyed by getKey(). initCell stores the same key as the cell tag, so
     * checkAndReleasePicWhenPause can tell which entries are still on screen.
     */
    private Map<Integer, Bitmap> mAlbumImageMap = null;
    private MVPageData mData = null; // 列表数据
    private Bitmap mDefaultIconBitmap = null;

    private MVLoadedModel mModel = null;

    /**
     * Held weakly; every use fetches the context again through get().
     */
    private WeakReference<Context> mContextReference = null;
    /**
     * Receives the data position (table row minus the entry-row offset) as its event argument.
     */
    private IOnEventListener mJumpToPlayPageListener = null;
    /**
     * Fired with a null argument when the loading-entry cell is clicked.
     */
    private IOnEventListener mJumpToLoadingPageListener = null;

    /**
     * new Handler() binds to the Looper of the constructing thread; it only carries the delayed
     * notice runnable.
     */
    protected Handler mHandler = new Handler();

    /**
     * Posted 500 ms ahead by delayShowNoticeView and cancelled by any hiding call, so a load that
     * finishes quickly never flashes the loading text.
     */
    private Runnable mShowNoticeViewRunnable = new Runnable() {
        @Override
        public void run() {
            showNoticeView(true, true);
        }
    };

    private View.OnClickListener mOnClickEntryCellListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mJumpToLoadingPageListener != null) {
                mJumpToLoadingPageListener.onEvent(null);
            }
        }
    };

    private EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            // Row count is the MV count, plus one for the entry row; for example, 3 MVs with 2
            // still downloading give 4 rows, with row 0 as the entry.
            int size = mData.size();
            if (isLoadingEntryVisible()) {
                size += 1;
            }
            return size;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            EvTableViewCell cell = null;
            // Reuse ids come from this view's hashCode. The entry cell uses that value plus one,
            // so the two cell classes have separate reuse pools and the casts on dequeued cells
            // hold.
            int reuseId = MVLoadedView.this.hashCode();
            boolean isLoadingEntryVisible = isLoadingEntryVisible();
            if (row == 0 && isLoadingEntryVisible) {
                reuseId ++;
                MVLoadingEntryCell entryCell = (MVLoadingEntryCell) tableView.dequeueReusableCellWithIdentifier(reuseId);
                if (entryCell == null) {
                    entryCell = new MVLoadingEntryCell(mContextReference.get(), reuseId);
                }
                initLoadingEntryCell(entryCell);
                cell = entryCell;
            } else {
                MVLoadedCell mvCell = (MVLoadedCell) tableView.dequeueReusableCellWithIdentifier(reuseId);
                if (mvCell == null) {
                    mvCell = new MVLoadedCell(mContextReference.get(), reuseId);
                }
                // Converts the table row to a data index; with the entry visible, row 1 maps to
                // datas index 0.
                initCell(mvCell, row - (isLoadingEntryVisible ? 1 : 0));
                cell = mvCell;
            }
            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            View gapViewHead = null;
            // The top gap is used only when there are MVs and no entry row, because the entry cell
            // occupies the top of the list.
            if (mData.size() > 0 && !isLoadingEntryVisible()) {
                gapViewHead = mGapViewHead;
            }
            return gapViewHead;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            // The bottom gap appears whenever at least one MV exists, regardless of the entry row.
            return mData.size() > 0 ? mGapViewTail : null;
        }
    };

    private EvTableView.OnSelectCellListener mTableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) {
            if (mJumpToPlayPageListener != null) {
                // Applies the same entry-row offset as cellForRow, so the listener gets an index
                // into mData.datas.
                mJumpToPlayPageListener.onEvent(row - (isLoadingEntryVisible() ? 1 : 0));
            }
        }
    };

    private EvTableView.OnDeselectCellListener mTableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {

        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) {

        }
    };

    private CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {

        @Override
        public void onFinish(CustomListeners.ModelResultType resultType, Object result) {
            // Hides any visible notice and cancels a pending delayed show before the result is
            // handled.
            showNoticeView(false, false);
            // Only success reloads the list; other results leave the table unchanged with the
            // notice hidden.
            if (resultType == CustomListeners.ModelResultType.Result_Success) {
                // 提示文字
                String errStr = mContextReference.get().getResources()
                        .getString(R.string.em_result_none_local_mv);
                // Preloads the "no local MV" text without a refresh button, so the notice is ready
                // if the reload finds nothing.
                resetNoticeView(errStr, false);
                mTableView.reloadData();
                if (mData.size() == 0) {
                    showNoticeView(true, false);
                } else {
                    showNoticeView(false, false);
                }
                // 恢复footer显示
                mTableView.footerNotifyLoadFinish();
            }
        }
    };

    /**
     * The model's finish listener is registered first. The weak context must be set before
     * initDefaultIconBitmap and initView, because both read it.
     */
    public MVLoadedView(Context context, MVLoadedModel model, MVPageData data) {
        mModel = model;
        if (mModel != null) {
            mModel.setFinishListener(mUpdateFinishListener);
        }
        mData = data;
        mContextReference = new WeakReference<Context>(context);
        // 默认图片
        initDefaultIconBitmap();
        initView(context);
        setViewListener();
        // The cache is created last; getBitmap also creates it lazily if it is still null.
        mAlbumImageMap = new HashMap<>();
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Cancels the pending notice, then releases every thumbnail. Exceptions from that release are
     * swallowed so the default icon is still recycled afterwards.
     */
    public void finish() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mShowNoticeViewRunnable);
        }
        try {
            checkAndReleasePicWhenPause(true);
        } catch (Exception e) {
            // 缓存释放过程中抛出异常
        }
        // The shared fallback icon is recycled only after the cache loop and then dropped.
        if (mDefaultIconBitmap != null && !mDefaultIconBitmap.isRecycled()) {
            mDefaultIconBitmap.recycle();
        }
        mDefaultIconBitmap = null;
    }

    public void setJumpToPlayPageListener(IOnEventListener listener) {
        mJumpToPlayPageListener = listener;
    }

    public void setJumpToLoadingPageListener(IOnEventListener listener) {
        mJumpToLoadingPageListener = listener;
    }

    /**
     * Redraws from the current mData without asking the model to reload.
     */
    public void refresh() {
        mTableView.reloadData();
    }

    /**
     * Redraws the current data at once, queues the loading notice for 500 ms later, then starts
     * the model reload; the result comes back through mUpdateFinishListener.
     */
    public void update() {
        refresh();
        showLoadingNoticeView(true);
        mModel.update();
    }

    /**
     * Hides the notice, then recycles only thumbnails not bound to a visible cell.
     */
    public void pause() {
        // 关闭提示语界面
        showNoticeView(false, false);
        checkAndReleasePicWhenPause(false);
    }

    /**
     * With isFinished true, clears the image of each visible MVLoadedCell and recycles every
     * cached bitmap. With false, collects the tags of visible MVLoadedCells and recycles only
     * entries whose key is not among them, so on-screen images stay valid. Removal goes through
     * the iterator to avoid ConcurrentModificationException.
     */
    private void checkAndReleasePicWhenPause(boolean isFinished) {
        List<EvTableView.IndexPath> visibleItem = mTableView.getVisibleItem();
        List<Integer> visibleTags = new ArrayList<Integer>();
        for (int index = 0; index < visibleItem.size(); index++) {
            EvTableView.IndexPath item = visibleItem.get(index);
            int section = item.section;
            int row = item.row;
            EvTableViewCell cell = mTableView.getCell(section, row);
            // A visible index path without a cell is logged and skipped.
            if (cell == null) {
                EvLog.w("cell null:section=" + section + ",row=" + row);
                continue;
            }
            if (cell instanceof MVLoadedCell) {
                if (isFinished) {
                    ((MVLoadedCell) cell).getAlbumImageView().setImageResource(0);
                } else {
                    // The tag is the getKey() value set in initCell; entry cells are not
                    // MVLoadedCell and are ignored.
                    if (cell.getTag() != null && cell.getTag() instanceof Integer) {
                        visibleTags.add((Integer) cell.getTag());
                    }
                }
            }
        }
        if (isFinished) {
            Iterator<Integer> iterator = mAlbumImageMap.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Bitmap bitmap = mAlbumImageMap.get(key);
                // The entry is removed from the map before its bitmap is recycled.
                iterator.remove();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } else {
            Iterator<Integer> iterator = mAlbumImageMap.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                if (!visibleTags.contains(key)) {
                    Bitmap bitmap = mAlbumImageMap.get(key);
                    iterator.remove();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------
    // View Methods

    private void initView(Context context) {
        // 布局视图
        RelativeLayout parent = new RelativeLayout(context);
        // The RelativeLayout is the root returned by getContentView().
        parent.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        mContentView = parent;

        mGapViewHead = new View(mContextReference.get());
        // The gap constant is in dp; multiplying by density gives pixels, truncated to int.
        mGapViewHead.setMinimumHeight((int) (MVUtil.TABLEVIEW_HEAD_TAIL_GAP_HEIGHT * EvUIKit.getScreenDensity()));
        mGapViewTail = new View(mContextReference.get());
        mGapViewTail.setMinimumHeight((int) (MVUtil.TABLEVIEW_HEAD_TAIL_GAP_HEIGHT * EvUIKit.getScreenDensity()));

        // 列表视图
        mTableView = new DragUpdateTableView(context, EvTableView.EvTableViewType.Plain);
        // Pull-to-load is disabled at both ends; the list reloads only through update() or the
        // notice button.
        mTableView.setFooterLoadEnabled(false);
        mTableView.setHeaderLoadEnabled(false);
        // The table is added before the notice layout, so the notice draws on top of it.
        parent.addView(mTableView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));

        // 提示语视图
        initNoticeView();
        RelativeLayout.LayoutParams lpNoticeView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lpNoticeView.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(mNoticeLayout, lpNoticeView);
        // The notice stays hidden until a load starts or an empty result arrives.
        showNoticeView(false, false); // 默认不显示提示语
    }

    /**
     * 设置监听器
     */
    private void setViewListener() {
        // 列表视图
        mTableView.setDataSource(mTableViewDataSource);
        mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
        mTableView.setOnDeselectCellListener(mTableViewDeSelectCellListener);
        mTableView.setEditModeDeleteProtocol(new EvTableView.EditModeDeleteProtocol() {

            @Override
            public void onDeleteCell(EvTableView tableView, int section, int row) {
                // Deletion is ignored while the model reports it is loading.
                if (mModel.isLoading())
                    return;
                tableView.deselectAllCell();
                // The row is used directly as a data index. This holds because edit mode hides the
                // entry row, so there is no offset to subtract.
                deleteMV(row);
            }

            // Every row is reported as deletable.
            @Override
            public boolean canDeleteCell(EvTableView tableView, int section, int row) {
                // 删除检查
                return true;
            }
        });
    }

    /**
     * 初始化默认图片
     */
    private void initDefaultIconBitmap() {
        // Decoded once here and shared as the fallback image for all cells.
        mDefaultIconBitmap = KTVTool.getBitmapFromResource(mContextReference.get(), DEFAULT_ICON_ID);
    }

    /**
     * 显示提示视图
     */
    private void delayShowNoticeView() {
        // 延时显示
        mHandler.removeCallbacks(mShowNoticeViewRunnable);
        // Removing first keeps at most one pending show; repeated calls restart the 500 ms wait.
        mHandler.postDelayed(mShowNoticeViewRunnable, 500);
    }

    /**
     * 设置是否显示加载标记
     */
    private void showLoadingNoticeView(boolean bShow) {
        if (bShow) {
            // Loading text with the refresh button hidden; the notice appears only if 500 ms pass
            // without a hide.
            String errStr = "正在加载...";
            resetNoticeView(errStr, false);
            delayShowNoticeView();
        } else {
            // 关闭提示语界面
            showNoticeView(false, false);
        }
    }

    /**
     * 设置提示视图显示状态
     * 
     * @param bShow 是否显示
     * @param bShowProgressBar 显示提示语时，是否显示进度条
     */
    private void showNoticeView(boolean bShow, boolean bShowProgressBar) {
        // The progress bar is shown only when requested, so the same layout serves both the
        // loading and empty states.
        if (bShow) {
            if (bShowProgressBar) {
                mNoticeProgressBar.setVisibility(View.VISIBLE);
            } else {
                mNoticeProgressBar.setVisibility(View.GONE);
            }
            mNoticeLayout.setVisibility(View.VISIBLE);
        } else {
            // 提示语消失
            mHandler.removeCallbacks(mShowNoticeViewRunnable);
            // Hiding also cancels the delayed show, so a hide after update() wins over the queued
            // runnable.
            mNoticeLayout.setVisibility(View.GONE);
            mNoticeProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 重置提示视图
     * 
     * @param text 文本内容
     * @param bRefreshEnable 是否显示刷新按钮
     */
    private void resetNoticeView(String text, boolean bRefreshEnable) {
        // Creates the notice views if initView has not done so yet.
        if (mNoticeLayout == null) {
            // 初始化提示语视图
            initNoticeView();
        }
        // 文字
        mNoticeTxtView.setText(text);
        // Every call in this class passes false, so the refresh button stays hidden.
        if (bRefreshEnable) {
            mNoticeBtnView.setVisibility(View.VISIBLE);
        } else {
            mNoticeBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化提示视图
     */
    private void initNoticeView() {
        // 提示语视图布局
        mNoticeLayout = (LinearLayout) View.inflate(mContextReference.get(),
                R.layout.page_noticeview_layout, null);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);
        // 设置刷新按钮
        mNoticeBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The refresh button reloads through the model; the outcome is handled by
                // mUpdateFinishListener.
                mModel.update();
            }
        });
        mNoticeBtnView.setVisibility(View.GONE);
    }

    public void setEditMode(boolean editModelEnable) {
        mIsInEditMode = editModelEnable;
        // A reload is needed because isLoadingEntryVisible, the row count and the header all
        // depend on mIsInEditMode.
        mTableView.setEditMode(mIsInEditMode ? EvTableView.EditMode.Delete : EvTableView.EditMode.None);
        mTableView.reloadData();
    }

    public boolean isEditMode() {
        return mIsInEditMode;
    }

    // --------------------------------------------------------------------------------------------------------------------------------

    // 可以点击去加载界面，即正在加载不为0并且不在编辑状态就显示入口
    private boolean isLoadingEntryVisible() {
        // Depends on both fields, so any change to numOfLoadingMV or edit mode needs a reloadData
        // to update the rows.
        return !mIsInEditMode && mData.numOfLoadingMV > 0;
    }

    private void initLoadingEntryCell(MVLoadingEntryCell cell) {
        cell.setLoadingNum(mData.numOfLoadingMV);
        cell.setOnClickCellListener(mOnClickEntryCellListener);
    }

    /**
     * 初始化MV cell内容
     * 
     * @param position 数据position
     */
    private void initCell(MVLoadedCell cell, int position) {
        // The position has already been adjusted for the entry row by the caller.
        final MVData data = mData.datas.get(position);
        cell.setMVName(data.name);
        int color = MVUtil.COLOR_NORMAL_TEXT;
        StringBuilder builder = new StringBuilder();
        // The sub label shows only the formatted file size.
        builder.append(MVUtil.getFileSize(data.fileSize));
        cell.setSubLabelText(builder.toString(), color);
        cell.setCompanyName(data.companyName);
        cell.setSubLabelLeftIcon(null);
        cell.setDurationLabelText(MVUtil.formatMVDuration(data.duration));
        cell.setTime(MVUtil.formatMVLoadTime(data.time));
        // 加载第一帧图片
        cell.getAlbumImageView().setImageBitmap(
                getBitmap(data.remoteId, data.companyCode, data.localPath));
        // Tags the cell with the same key used in mAlbumImageMap, so pause can match visible cells
        // to cache entries.
        cell.setTag(getKey(data.remoteId, data.companyCode, data.localPath));
    }

    /**
     * 获取第一针图片
     * 
     * @return 如果图片获取失败，获取默认图片
     */
    private Bitmap getBitmap(String mvId, String companyCode, String localPath) {
        // The key is computed from the same three fields as the cell tag.
        int key = getKey(mvId, companyCode, localPath);
        if (mAlbumImageMap == null) {
            mAlbumImageMap = new HashMap<>();
        }
        Bitmap bitmap = null;
        // A cached entry that is null or already recycled is dropped and rebuilt below.
        if (mAlbumImageMap.containsKey(key)) {
            bitmap = mAlbumImageMap.get(key);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = null;
                mAlbumImageMap.remove(key);
            } else {
                return bitmap;
            }
        }
        // 加载第一帧
        bitmap = ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Images.Thumbnails.MINI_KIND);
        // On failure the default icon is returned but not cached, so the next bind retries the
        // decode.
        if (bitmap == null) {
            // 移除缓存
            mAlbumImageMap.remove(key);
            // 加载默认图片
            bitmap = mDefaultIconBitmap;
        } else {
            mAlbumImageMap.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * 根据参数计算key值
     */
    private int getKey(String mvId, String companyCode, String localPath) {
        // StringBuilder.append writes "null" for a null String, so null fields still produce a
        // key.
        StringBuilder builder = new StringBuilder();
        builder.append(mvId);
        builder.append(companyCode);
        builder.append(localPath);
        return builder.toString().hashCode();
    }

    /**
     * 删数据
     */
    private void deleteMV(int position) {
        // The position is a data index; the record is deleted from the database by dbResId, and
        // update() then reloads the whole list through the model.
        MVData data = mData.datas.get(position);
        // 删除数据，刷新列表
        ResManager.getInstance().deleteMVData(data.dbResId);
        update();
    }
}
