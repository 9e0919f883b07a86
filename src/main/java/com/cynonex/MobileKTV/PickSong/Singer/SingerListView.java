/*
 * Builds a one-section list of singers from SingerListData, with a centered notice overlay for the
 * loading, empty and error states, and a round avatar loaded per row. update() asks
 * SingerListModel for a page, and the model reports back through mUpdateFinishListener, which
 * reloads the table, sets the footer state and decides whether the overlay shows. Scrolling to the
 * footer asks the model for the next page through the same path. Avatar loads are tracked by URL
 * in mLoadUrls and mLoadViewMap, so late results for reused cells are dropped and bitmaps off
 * screen can be recycled on pause(). finish() cancels pending work and releases bitmaps, and no
 * further use is expected after it.
 */
package com.cynonex.MobileKTV.PickSong.Singer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoadUtil;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingerListView {
    private static final String TAG = SingerListView.class.getSimpleName();
    private static final int DEFAULT_ICON_ID = R.drawable.member_avatar_80;


    private View mContentView = null;
    private AppEdgeUpdateTableView mTableView = null;
    private LinearLayout mNoticeLayout = null;
    private TextView mNoticeTxtView = null;
    private ImageView mNoticeBtnView = null;
    private ProgressBar mNoticeProgressBar = null;
    /**
     * URLs passed to the image loader, ordered from oldest to most recently shown; recycling on
     * pause, on finish and past 30 entries works from this list.
     */
    private List<String> mLoadUrls = null;

    /**
     * URL to the icon view that last asked for it; a load callback looks up its view here, so when
     * two views share a URL only the later one is updated.
     */
    private Map<String, View> mLoadViewMap = null;

    private SingerListData mData = null;
    private Bitmap mDefaultIconBitmap = null;
    /**
     * Set to 54 dp in pixels at the end of the constructor; cells read it when they are first
     * created in cellForRow.
     */
    private int mDefaultIconSize = 0;
    private SingerListModel mModel = null;
    private WeakReference<Context> mContextReference = null;
    /**
     * Set by update() when the letter changes; the next successful load scrolls to row 0 and
     * clears it.
     */
    private boolean mScrollToTopEnable = false;
    private IOnEventListener mJumpToSingerSongPageListener = null;

    /**
     * Created without a Looper argument, so it posts to the thread that constructs this object.
     */
    protected Handler mHandler = new Handler();

    /**
     * Posted with a 500 ms delay, so a load that finishes sooner never flashes the overlay.
     */
    private Runnable mShowNoticeViewRunnable = new Runnable() {
        @Override
        public void run() {
            showNoticeView(true, true);
        }
    };

    private EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            // Only one section exists, so its row count is simply the data size.
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return mData.size();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            final int index = row;

            // The reuse identifier is this object's hash code, so cells are shared only among this
            // list's rows.
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(SingerListView.this.hashCode());
            if (cell == null) {
                // This setup runs only for newly created cells; reused cells keep it.
                cell = new EvTableViewCell(mContextReference.get(), SingerListView.this.hashCode());
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setIconViewReserveSpace(true);
                cell.setHighlightable(true);
                cell.setIconMaskWithRoundedRect(false);
                EvMargin margin = cell.getContentMargin();
                // Widens the left content margin by 4 dp, for example 8 px at density 2.
                margin.left = margin.left + (int)(4 * EvUIKit.getScreenDensity());
                cell.setContentMargin(margin);
                FrameLayout.LayoutParams mainLabelParams = (FrameLayout.LayoutParams)cell.getCenterMainLabel().getLayoutParams();
                mainLabelParams.leftMargin = (int)(8 * EvUIKit.getScreenDensity());
                cell.setIconSize(mDefaultIconSize);
                cell.getAccessoryView().setClickable(false);
                cell.getAccessoryView().setIcon(mContextReference.get().getResources().getDrawable(R.drawable.arrow_right_darkgray));
                cell.getAccessoryView().setVisibility(View.VISIBLE);
                cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
            }

            View iconView = cell.getCustomIconView();
            // Installs an EvImageView as the custom icon when the cell has none or has another
            // kind, and hides the built-in icon view in its place.
            if (iconView == null || (iconView instanceof EvImageView) == false) {
                iconView = new EvImageView(mContextReference.get());
                ((EvImageView) iconView).setDefaultResId(DEFAULT_ICON_ID);
                cell.getIconView().setVisibility(View.GONE);
                iconView.setClickable(false);
                cell.setCustomIconView(iconView);
            }

            // 默认头像设置
            if (mDefaultIconBitmap != null) {
                ((EvImageView) iconView).setImageBitmap(mDefaultIconBitmap);
            } else {
                ((EvImageView) iconView).setImageResource(DEFAULT_ICON_ID);
            }

            // The default avatar set just above goes in before any load, so a reused cell never
            // shows the previous row's picture while the new one arrives; a null URL clears the
            // tag so pause-time recycling and load callbacks skip this view.
            String url = mData.getSingerMIconUrl(index);
            if (url != null) {
                setUrlImage(url, index, iconView);
            } else {
                iconView.setTag(null);
            }

            cell.getCenterMainLabel().setText(mData.getSingerName(index));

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
     * Forwards only the row index to the jump listener, since there is one section.
     */
    private EvTableView.OnSelectCellListener mTableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) {


            if (mJumpToSingerSongPageListener != null) {
                mJumpToSingerSongPageListener.onEvent(row);
            }
        }
    };

    private EvTableView.OnDeselectCellListener mTableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {
        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row,
                                 EvTableView.EvTableViewCellStatus cellStatus) {

        }
    };

    /**
     * The footer load asks the model for the next page; the result comes back through
     * mUpdateFinishListener, which resets the footer state.
     */
    private EvAutoUpdateTableViewBase.OnLoadListener mTableViewFooterConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase autoTableView) {
            mModel.update(CustomListeners.ModelUpdateType.Update_NextPage);
        }
    };

    public View getContentView() {
        return mContentView;
    }

    /**
     * The context reference must be set before initDefaultIconBitmap reads it, and initView must
     * create mTableView before setViewListener attaches to it.
     */
    public SingerListView(Context context, SingerListModel model, SingerListData data) {
        mModel = model;
        if (mModel != null) {
            mModel.setFinishListener(mUpdateFinishListener);
        }

        mData = data;
        mContextReference = new WeakReference<>(context);

        this.initDefaultIconBitmap();
        this.initView(context);
        this.setViewListener();
        mDefaultIconSize = (int)(54 * EvUIKit.getScreenDensity());
        mLoadUrls = new ArrayList<>();
        mLoadViewMap = new HashMap<>();
    }

    /**
     * Removes the pending notice so it cannot show later, and nulls the view map so late load
     * callbacks find no view. It then cancels and recycles every tracked URL, clears visible
     * icons, ignoring any exception from that step, and finally recycles the default bitmap.
     */
    public void finish() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mShowNoticeViewRunnable);
        }
        if (mLoadViewMap != null) {
            mLoadViewMap.clear();
            mLoadViewMap = null;
        }
        if (mLoadUrls != null) {
            for (int i = 0; i < mLoadUrls.size(); i++) {
                EvImageLoader.getInstance().CancelImageLoad(mLoadUrls.get(i));
            }

            EvImageLoader.getInstance().recycleBitmap(mLoadUrls);
            mLoadUrls.clear();
        }

        try {
            checkAndReleasePicWhenPause(true);
        }catch (Exception e) {
            ;
        }

        if (mDefaultIconBitmap != null && mDefaultIconBitmap.isRecycled() == false) {
            mDefaultIconBitmap.recycle();
        }
        mDefaultIconBitmap = null;
    }

    public void setScrollToTopEnable(boolean enable) {
        mScrollToTopEnable = enable;
    }

    public void setJumpToPageListener(IOnEventListener listener) {
        this.mJumpToSingerSongPageListener = listener;
    }

    public void refresh() {
        mTableView.reloadData();
    }

    /**
     * On a letter change the table first reloads with the current data, the next result is marked
     * to scroll to the top, and the newest first page is requested. Otherwise a first request is
     * made only on the model's first load, and later calls just reload.
     */
    public void update(boolean isSingerLetterChanged) {
        if (isSingerLetterChanged) {
            this.refresh();
            mScrollToTopEnable = true;
            this.showLoadingNoticeView(true);
            mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest);
        }else {
            if (mModel.isFirstLoad()) {
                this.showLoadingNoticeView(true);
                mModel.update(CustomListeners.ModelUpdateType.Update_FirstRequest);
            }else {
                this.refresh();
            }
        }
    }

    /**
     * Hides the overlay and cancels its pending show, then recycles bitmaps for URLs not on
     * screen.
     */
    public void pause() {
        this.showNoticeView(false, false);
        this.checkAndReleasePicWhenPause(false);
    }

    /**
     * 检查表格可视项对应的图片是否需要释放掉
     */
    private void checkAndReleasePicWhenPause(boolean isFinished) {
        List<EvTableView.IndexPath> list = mTableView.getVisibleItem();

        List<String> urls = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            EvTableView.IndexPath item = list.get(i);
            int section = item.section;
            int row = item.row;
            EvTableViewCell cell = mTableView.getCell(section, row);
            if (cell == null) {
                EvLog.w("cell null:section=" + section + ",row=" + row);
                continue;
            }

            // Ends the whole pass, including the recycle step below, as soon as a visible cell has
            // no custom icon view.
            if (cell.getCustomIconView() == null) {
                return;
            }

            // On finish, each visible icon is cleared with resource 0; otherwise each distinct,
            // non-empty URL tag on screen is collected.
            if (isFinished) {
                ((EvImageView) cell.getCustomIconView()).setImageResource(0);
            }else {
                Object tag = cell.getCustomIconView().getTag();
                if (tag != null && (tag instanceof String) && EvStringUtil.isEmpty((String)tag) == false) {
                    String url = (String)tag;
                    if (urls.contains(url) == false) {
                        urls.add(url);
                    }
                }
            }
        }

        // Recycles and removes every tracked URL that is not on screen. The index advances only
        // when a URL is kept, because removal shifts the rest down. For example, [a,b,c] with b
        // visible recycles a and c, leaving [b] and num 2. When nothing visible has a URL, nothing
        // is recycled.
        if (isFinished == false) {
            int num = 0;
            if (urls.size() > 0) {
                List<String> tmpList = new ArrayList<>();
                for (int i = 0; i < mLoadUrls.size(); ) {
                    String url = mLoadUrls.get(i);
                    if (urls.contains(url)) {
                        ++i;
                        continue;
                    }

                    tmpList.clear();
                    tmpList.add(url);
                    EvImageLoader.getInstance().recycleBitmap(tmpList);
                    mLoadUrls.remove(i);
                    ++num;
                }
            }
            EvLog.i("ImageCacheManager", "recycle:" + num + ",except:" + urls.size());
        }
    }

    /**
     * The table fills the page, and the notice layout is added after it so that it draws on top.
     */
    private void initView(Context context) {
        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        mContentView = mainLayout;

        mTableView = new AppEdgeUpdateTableView(context, EvTableView.EvTableViewType.Plain);
        mTableView.setFooterLoadEnabled(true);
        mTableView.setHeaderLoadEnabled(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(mTableView, layoutParams);

        initNoticeView();
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.addView(mNoticeLayout, layoutParams);
        // The overlay starts hidden, and the table starts interactive.
        this.showNoticeView(false, false);
    }

    private void setViewListener() {
        mTableView.setDataSource(mTableViewDataSource);
        mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
        mTableView.setOnDeselectCellListener(mTableViewDeSelectCellListener);
        mTableView.setFooterOnLoadListener(mTableViewFooterConfirmUpdateListener);
    }

    private void initDefaultIconBitmap() {
        mDefaultIconBitmap = KTVTool.getBitmapFromResource(mContextReference.get(), DEFAULT_ICON_ID);
    }

    /**
     * Removing before posting makes repeated calls restart the 500 ms wait instead of queueing
     * several shows.
     */
    private void delayShowNoticeView() {
        mHandler.removeCallbacks(mShowNoticeViewRunnable);
        mHandler.postDelayed(mShowNoticeViewRunnable, 500L);
    }

    /**
     * The text is set at once, but the overlay appears only after the delay; onFinish hides it and
     * cancels the pending show.
     */
    private void showLoadingNoticeView(boolean visible) {
        if (visible) {
            this.resetNoticeView("正在加载...", false);
            this.delayShowNoticeView();
        }else {
            this.showNoticeView(false, false);
        }
    }

    /**
     * While the overlay is visible the table refuses user interaction; hiding also cancels any
     * delayed show.
     */
    private void showNoticeView(boolean visible, boolean withProgressBar) {
        if (visible) {
            if (withProgressBar) {
                mNoticeProgressBar.setVisibility(View.VISIBLE);
            }else {
                mNoticeProgressBar.setVisibility(View.GONE);
            }
            mNoticeLayout.setVisibility(View.VISIBLE);
            mTableView.setAllowUserInteraction(false);
        }else {
            mHandler.removeCallbacks(mShowNoticeViewRunnable);
            mNoticeLayout.setVisibility(View.GONE);
            mNoticeProgressBar.setVisibility(View.GONE);
            mTableView.setAllowUserInteraction(true);
        }
    }

    /**
     * Inflates the overlay lazily if needed; the retry button is shown only when bRefreshEnable is
     * true.
     */
    private void resetNoticeView(String text, boolean bRefreshEnable) {
        if (mNoticeLayout == null) {
            this.initNoticeView();
        }
        mNoticeTxtView.setText(text);
        if (bRefreshEnable) {
            mNoticeBtnView.setVisibility(View.VISIBLE);
        }else {
            mNoticeBtnView.setVisibility(View.GONE);
        }
    }

    private void initNoticeView() {
        mNoticeLayout = (LinearLayout)View.inflate(mContextReference.get(), R.layout.page_noticeview_layout, null);
        mNoticeTxtView = (TextView)mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView)mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);


        // Swallow clicks so they do not reach the table underneath
        mNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Retry requests the newest first page; resetNoticeView shows this button only for a
        // failed load with no data.
        mNoticeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest);
            }
        });

        mNoticeBtnView.setVisibility(View.GONE);
    }

    /**
     * Hides the overlay first. On success it sets the empty-result text, reloads the table and
     * shows that text without a spinner only when there are no rows, then marks the footer as
     * finished or as having more, and scrolls to the top once if asked. On failure it toasts obj
     * when it is a String, and otherwise toasts null. With no rows it shows the network-error text
     * and retry button; with rows it marks the footer as failed.
     */
    private CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {
        @Override
        public void onFinish(CustomListeners.ModelResultType resultType, Object obj) {
            showNoticeView(false, false);
            if (resultType == CustomListeners.ModelResultType.Result_Success) {
                resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_none), false);
                mTableView.reloadData();
                if (mData.size() == 0) {
                    showNoticeView(true, false);
                }else {
                    showNoticeView(false, false);
                }

                if (mData.isFinished()) {
                    mTableView.footerNotifyLoadNoMoreData();
                }else {
                    mTableView.footerNotifyLoadFinish();
                }

                if (mScrollToTopEnable) {
                    mScrollToTopEnable = false;
                    mTableView.scrollItemToPosition(0, 0, 0);
                }
            }else {
                String msg = null;
                if (obj != null && (obj instanceof String)) {
                    msg = (String)obj;
                }
                EvToast.show(mContextReference.get(), msg);

                if (mData.size() <= 0) {
                    resetNoticeView(mContextReference.get().getResources().getString(R.string.em_network_error), true);
                    showNoticeView(true, false);
                }else {
                    mTableView.footerNotifyLoadFailed();
                }
            }

        }
    };

    /**
     * This and the two helpers below do nothing once finish() has nulled the map.
     */
    private void addLoadViewMap(String key,  View view) {
        if (mLoadViewMap != null) {
            mLoadViewMap.put(key, view);
        }
    }

    private View getLoadViewMapView(String key) {
        return mLoadViewMap != null ? mLoadViewMap.get(key) : null;
    }

    private void removeLoadViewMap(String key) {
        if (mLoadViewMap != null && mLoadViewMap.containsKey(key)) {
            mLoadViewMap.remove(key);
        }
    }

    /**
     * Rebinding a view to a new URL cancels the load for its old URL and drops that map entry. The
     * view is then tagged with the new URL, and the callback checks this tag so results for rows
     * the view no longer shows are ignored.
     */
    protected void setUrlImage(final String url, int index, View view) {
        // 删除之前的下载条目
        String olderUrl = null;
        if (view.getTag() != null && (view.getTag() instanceof String)) {
            olderUrl = (String) view.getTag();
        }
        if (olderUrl != null && olderUrl.equals(url) == false) {
            EvImageLoader.getInstance().CancelImageLoad(olderUrl);
            this.removeLoadViewMap(olderUrl);
        }
        this.addLoadViewMap(url, view);

        view.setTag(url);
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        // The row index rides along in exObject; the callback itself matches on URL only.
        imageLoadParam.exObject = index;
        imageLoadParam.url = url;
        imageLoadParam.mRoundEnable = true;
        imageLoadParam.mUsingCacheEnable = true;
        imageLoadParam.mResizeEnable = false;
        imageLoadParam.mUsingSoftRef = true;
        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    View refView = getLoadViewMapView(url);
                    if (refView != null) {
                        String savedTag = (String)refView.getTag();
                        String curTag = url;
                        // A mismatch means the view was rebound to another URL after this request,
                        // so the result is discarded.
                        if (curTag.equals(savedTag) == false) {
                            EvLog.i(TAG, "saved=" + savedTag + ",cur=" + curTag);
                            return;
                        }

                        if (refView instanceof EvImageView) {
                            ((EvImageView) refView).setImageBitmap(result.bitmap);
                        }
                    }
                }
            }
        };

        // Removing then re-adding moves the URL to the newest end. Past 30 entries,
        // EvImageLoadUtil is asked to recycle with bounds 0 and 10, which lie at the oldest end of
        // the list.
        if (EvStringUtil.isEmpty(url) == false) {
            mLoadUrls.remove(url);
            mLoadUrls.add(url);

            if (mLoadUrls.size() > 30) {
                EvImageLoadUtil.recycleBitmap(mLoadUrls, 0, 10);
            }
        }

        // The request is for a rounded, cached, unresized image held by soft reference.
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }
}
