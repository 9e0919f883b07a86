/*
 * Builds a song-list page: a RelativeLayout holding a DragUpdateTableView fed from mData, with a
 * notice overlay on top for loading and retry messages. Subclasses supply the header, the content
 * of each row through initCell, row clicks, the footer height and pull-down support by overriding
 * the protected hooks at the end. update() shows the loading notice and asks the model for its
 * first request only while the model reports a first load; after that it just reloads the table.
 * Row images load asynchronously through setUrlImage, which links each view to its URL so that
 * late results cannot land on a reused cell. finish() cancels those loads, recycles bitmaps,
 * clears the data and detaches the data source.
 */
package com.cynonex.MobileKTV.PickSong.CommonSongType;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonSongTypeView {

    /* 默认图片 */
    protected static final int DEFAULT_AD_PIC_ID = R.drawable.default_image_640x350;
    protected static final int DEFAULT_ICON_ID = R.drawable.default_image_170;

    private static String TAG = CommonSongTypeView.class.getSimpleName();

    //列表
    protected DragUpdateTableView mTableView = null;
    protected LinearLayout mTableViewHeaderView = null;
    protected View mTableViewFooterView = null;

    protected EvImageView mHeaderImageView = null;
    /**
     * Owned by this view and recycled in finish(), so it must not be handed to anything that
     * outlives the page.
     */
    protected Bitmap mHeaderImageBitmap = null;
    /**
     * Header image height as 35/64 of the screen width, e.g. 1080 px wide gives 1080*35/64 = 590
     * px; also used as the notice overlay's top spacer height.
     */
    protected int mTopPicHeight = 0;
    /**
     * Maps each URL to the last view that requested it, so a later request for the same URL
     * replaces the earlier view; null after finish(), which makes the map helpers no-ops.
     */
    private Map<String, View> mLoadViewMap = null;
    /**
     * Distinct URLs requested on this page, kept so finish() can cancel and recycle them all.
     */
    protected List<String> mLoadUrls = null;
    //提示视图
    private LinearLayout mNoticeLayout = null;
    protected TextView mNoticeTopView = null;
    private TextView mNoticeTxtView = null;
    private ImageView mNoticeBtnView = null;
    private ProgressBar mNoticeProgressBar = null;
    /**
     * True only while the overlay shows the loading state, so hideLoadingView() does not hide a
     * notice shown through showNoticeView(true).
     */
    private boolean mIsLoadingViewShowing = false;

    /**
     * Holds the context weakly; initNoticeView and cellForRow read it through get().
     */
    protected WeakReference<Context> mContextReference = null;
    protected CommonSongTypeModel mModel = null;
    protected CommonSongTypeData mData = null;
    protected View mContentView = null;

    /**
     * Order matters: mTopPicHeight must be set before initView, which passes it to initNoticeView,
     * and setViewListener needs mTableView from initView. Overrides of getFooterViewHeight and
     * isPullDownToRefreshEnable run during this constructor, before any subclass field
     * initializers, so they must not depend on subclass fields.
     */
    public CommonSongTypeView(Context context, CommonSongTypeModel model, CommonSongTypeData data) {
        mContextReference = new WeakReference<Context>(context);
        mModel = model;
        mData = data;
        mLoadUrls = new ArrayList<>();
        mLoadViewMap = new HashMap<>();
        int screenWidth = KTVTool.getScreenWidth();
        mTopPicHeight = screenWidth * 35 / 64;
        initView(context);
        setViewListener();
    }

    public View getContentView(){
        return mContentView;
    }

    public void refresh(){
         mTableView.reloadData();
    }

    /**
     * The notice overlay stays up until a subclass calls hideLoadingView() once the model has
     * answered.
     */
    public void update(){
        if (mModel.isFirstLoad()) {
            showLoadingView("正在加载...");
            mModel.update(CustomListeners.ModelUpdateType.Update_FirstRequest);
        } else {
            refresh();
        }
    }

    /*
     * 缩小的时候停止刷新
     */
    public void pause() {
        mTableView.headerNotifyLoadFinish();
        mTableView.setAllowUserInteraction(true);
    }

    /**
     * Cancels loads before recycling their bitmaps so no callback can hand out a recycled bitmap;
     * with the map set to null, any late callback finds no view. The table is left without a data
     * source, so refresh() afterwards shows nothing.
     */
    public void finish() {
        if (mLoadViewMap != null) {
            mLoadViewMap.clear();
            mLoadViewMap = null;
        }
        if (mLoadUrls != null) {
            for (int i = 0; i < mLoadUrls.size(); i++) {
                EvImageLoader.getInstance().CancelImageLoad(mLoadUrls.get(i));
            }
            EvImageLoader.getInstance().recycleBitmap(mLoadUrls);    //清理
            mLoadUrls.clear();
            mLoadUrls = null;
        }
        if (mHeaderImageBitmap != null && !mHeaderImageBitmap.isRecycled()) {
            EvLog.i(TAG, "recycle bitmap");
            mHeaderImageBitmap.recycle();
        }
        mHeaderImageBitmap = null;
        mData.datas.clear();
        mTableView.setDataSource(null);
    }


    /**
     * Hiding the plain notice first also clears the loading flag, which the next call sets again.
     */
    protected void showLoadingView(String notice) {
        showNoticeView(false);
        showLoadNoticeView(true, notice);
    }

    protected void hideLoadingView() {
        showLoadNoticeView(false, null);

    }

    /**
     * The notice layout is added after the table, so it draws above it, and it starts hidden.
     */
    private void initView(Context context) {
        RelativeLayout contentView = new RelativeLayout(context);
        contentView.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        //列表
        mTableView = new DragUpdateTableView(context, EvTableView.EvTableViewType.Plain);
        mTableView.setFooterLoadEnabled(false);
        contentView.addView(mTableView, new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
        mTableViewFooterView = new View(context);
        mTableViewFooterView.setMinimumWidth(1);
        // A hook value of zero or less removes the footer from layout; a positive value sets its
        // minimum height in pixels.
        int hightHeight = getFooterViewHeight();
        if (hightHeight <=0){
            mTableViewFooterView.setVisibility(View.GONE);
        }else{
            mTableViewFooterView.setMinimumHeight(hightHeight);
            mTableViewFooterView.setVisibility(View.VISIBLE);
        }
        mContentView = contentView;
        initNoticeView(mTopPicHeight);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentView.addView(mNoticeLayout, rlp);
        showNoticeView(false);

    }
    /**
     * 列表头部，显示默认头部图片
     */
    protected void initTableViewHeaderView(Context context) {
        mTableViewHeaderView = new LinearLayout(context);
        mTableViewHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderImageView = new EvImageView(context);
        mHeaderImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mHeaderImageBitmap = KTVTool.getBitmapFromResource(context,DEFAULT_AD_PIC_ID);
        if (mHeaderImageBitmap != null) {
            mHeaderImageView.setImageBitmap(mHeaderImageBitmap);
        } else {
            mHeaderImageView.setImageResource(DEFAULT_AD_PIC_ID);
        }
        mTableViewHeaderView.addView(mHeaderImageView);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mHeaderImageView.getLayoutParams();
        llp.height = mTopPicHeight;
    }


    /**
     * Whether pull-down refresh is enabled is read once, here, from the hook.
     */
    private void setViewListener() {
        mTableView.setDataSource(m_TableViewDataSource);
        mTableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        mTableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        mTableView.setHeaderLoadEnabled(isPullDownToRefreshEnable());
        mTableView.setHeaderOnLoadListener(m_TableViewHeaderOnConfirmUpdateListener);
    }

    /**
     * Showing only makes the overlay visible and leaves the text and spinner as they are; hiding
     * also clears the loading flag.
     */
    protected void showNoticeView(boolean show) {
        if (show) {
            mNoticeLayout.setVisibility(View.VISIBLE);
        } else {
            mIsLoadingViewShowing = false;
            mNoticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner shows only with non-empty text; the pull-down listener passes null, so the
     * overlay shows neither text nor spinner. Hiding does nothing unless the loading state is up,
     * which keeps error or retry notices visible.
     */
    protected void showLoadNoticeView(boolean show, String str) {
        if (show) {
            mIsLoadingViewShowing = true;
            if (EvStringUtil.isEmpty(str)) {
                mNoticeProgressBar.setVisibility(android.view.View.GONE);
            } else {
                mNoticeProgressBar.setVisibility(android.view.View.VISIBLE);
            }
            mNoticeBtnView.setVisibility(android.view.View.GONE);
            mNoticeTxtView.setText(str);
            mNoticeLayout.setVisibility(android.view.View.VISIBLE);
        } else {
            if (mIsLoadingViewShowing) {
                mIsLoadingViewShowing = false;
                mNoticeProgressBar.setVisibility(android.view.View.GONE);
                mNoticeLayout.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * Returns the same overlay in both cases; the text is replaced only when the string is
     * non-empty.
     */
    protected View getNoticeView(String str) {
        if (str != null && str.length() > 0) {
            mNoticeTxtView.setText(str);
            return mNoticeLayout;
        }
        return mNoticeLayout;
    }

    /**
     * Changes the text and the retry button only; the caller must still make the overlay visible
     * with showNoticeView(true).
     */
    protected void resetNoticeView(String str, boolean bRefreshEnable) {
        mNoticeTxtView.setText(str);
        if (bRefreshEnable) {
            mNoticeBtnView.setVisibility(View.VISIBLE);
        } else {
            mNoticeBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * The top text view's height is set to the header height so the message sits below where the
     * header image would be, but the view starts hidden. Tapping the retry image shows the loading
     * notice and asks the model for the newest first page.
     */
    protected void initNoticeView(int topviewHeight) {
        mNoticeLayout = (LinearLayout) View.inflate(mContextReference.get(), R.layout.page_noticeview_layout, null);
        mNoticeTopView = (TextView) mNoticeLayout.findViewById(R.id.top_textView);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mNoticeTopView.getLayoutParams();
        llp.height = topviewHeight;
        mNoticeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView("正在加载...");
                mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest);
            }
        });
        mNoticeBtnView.setVisibility(View.GONE);
        mNoticeTopView.setVisibility(View.GONE);

    }

    /**
     * Hook that fills a row; cells are reused, so an override must set every field it uses for
     * each row, not only the ones that differ.
     */
    protected void initCell(SongTypeCustomCell cell, int row) {

    }

    private void addLoadViewMap(String url, View v) {
        if (mLoadViewMap != null)
            mLoadViewMap.put(url, v);
    }

    private View getLoadViewMapView(String url) {
        View ret = null;
        if (mLoadViewMap != null) {
            ret = mLoadViewMap.get(url);
        }
        return ret;
    }

    private void removeLoadViewMap(String url) {
        if (mLoadViewMap != null && mLoadViewMap.containsKey(url))
            mLoadViewMap.remove(url);
    }

    /**
     * When a reused view still carries an older URL, that load is cancelled and its map entry
     * dropped. For example, a cell moving from row 3 (URL A) to row 9 (URL B) cancels A and is
     * then mapped and tagged with B. The callback looks the view up by URL and sets the bitmap
     * only if the view's tag still equals that URL and the view is an ImageView.
     */
    protected void setUrlImage(final String url, final int cell, View v) {
        String s = null;
        if (v.getTag() != null && v.getTag() instanceof String)
            s = (String) v.getTag();
        if (s != null && !s.equals(url)) {
            EvImageLoader.getInstance().CancelImageLoad(s); //停止对当前的处理
            removeLoadViewMap(s);
        }
        addLoadViewMap(url, v);
        v.setTag(url);
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        imageLoadParam.exObject = cell;
        imageLoadParam.url = url;
        imageLoadParam.mRoundEnable = false;
        imageLoadParam.mUsingSoftRef = true;

        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    View v = getLoadViewMapView(url);
                    if (v != null) {
                        String s = (String) v.getTag();
                        String sTmp2 = url;
                        if (!sTmp2.equals(s)) {
                            EvLog.i(TAG, "saved=" + s + ",cur=" + sTmp2);
                            return;
                        }
                        if (v instanceof ImageView)
                            ((ImageView) v).setImageBitmap(result.bitmap);
                    }
                }
            }
        };
        addLoadUrl(url);
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }

    /**
     * Ignores empty URLs and duplicates; the list is created again if finish() has set it to null.
     */
    protected void addLoadUrl(String str) {
        if (!EvStringUtil.isEmpty(str)) {
            if (mLoadUrls == null)
                mLoadUrls = new ArrayList<>();
            else if (mLoadUrls.contains(str))
                return;
            mLoadUrls.add(str);
        }
    }

    /**
     * One section, whose row count follows mData.size().
     */
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView view) {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView view, int nInSection) {
            return mData.size();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView view, int nInSection, int nInRow) {
            // All cells share the reuse id from the hook; the setup for new cells (no expand
            // views, highlightable) runs once per created cell.
            SongTypeCustomCell cell = (SongTypeCustomCell) view.dequeueReusableCellWithIdentifier(getTableViewReuseId());
            if (cell == null) {
                cell = new SongTypeCustomCell(mContextReference.get(), getTableViewReuseId());
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setHighlightable(true);
            }
            // Only the last row gets a one-pixel bottom margin, e.g. with 5 rows only row 4; both
            // branches are needed because a reused cell may carry the last row's margin.
            if (nInRow == mData.size() - 1) {
                cell.enableBottomPadding(true);
            } else {
                cell.enableBottomPadding(false);
            }

            initCell(cell, nInRow);
            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView view, int nInSection) {
            return getTableViewHeaderView();
        }

        @Override
        public View footerViewForSection(EvTableView view, int nInSection) {
            return mTableViewFooterView;
        }
    };

    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

        @Override
        public void onSelectCell(EvTableView view, int nInSection, int nInRow, EvTableView.EvTableViewCellStatus status) {
            onClickCell(nInRow);
        }
    };

    private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {

        @Override
        public void onDeselectCell(EvTableView view, int nInSection, int nInRow, EvTableView.EvTableViewCellStatus status) {
            // Clears the selected and expand-view flags on the status the table passes in.
            status.bSelected = false;
            status.bShowExpandViewLeft = false;
            status.bShowExpandViewTop = false;
            status.bShowExpandViewRight = false;
            status.bShowExpandViewBottom = false;
        }
    };

    /**
     * Locks touch input while the newest first page loads; in this code only pause() turns it back
     * on.
     */
    private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewHeaderOnConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

        @Override
        public void onLoad(EvAutoUpdateTableViewBase view) {
            mTableView.setAllowUserInteraction(false);
            showLoadingView(null);
            mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest);
        }
    };

    protected boolean isIconEnable() {
        return true;
    }

    protected String getCellIconUrl(int row) {
        return null;
    }

    protected void onClickCell(int nInRow) {
    }

    protected String getTag() {
        return TAG;
    }

    /**
     * Default reuse id is the hash code of CommonSongTypePage's class, so all pages that keep this
     * default share one cell pool id.
     */
    protected int getTableViewReuseId() {
        return CommonSongTypePage.class.hashCode();
    }

    protected String getMsgId(){
        return "D330";
    }

    protected View getTableViewHeaderView(){
        return null;
    }
    protected boolean isPullDownToRefreshEnable(){
        return false;
    }

    protected int getFooterViewHeight(){
        return 0;
    }
}
