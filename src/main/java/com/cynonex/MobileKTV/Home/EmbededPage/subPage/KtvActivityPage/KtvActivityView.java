/*
 * Builds and drives a pull-to-refresh list of activity entries, where each cell shows a picture
 * loaded by URL and an action name. The constructor creates anonymous data-source, selection,
 * scroll, load and model-finish callbacks, then stores model, data and context, builds the views
 * and attaches the callbacks. update() asks the model for the first page, for a refreshed first
 * page, or only reloads the table; the model answers through mUpdateFinishListener, which reloads
 * the table, toggles a centered notice overlay and turns footer paging on or off. Images go
 * through setUrlImage, which keeps the current URL in the view tag and uses a cache manager plus
 * mLoadViews, a map from each pending URL to the views waiting for it. pause() and finish()
 * release bitmaps, and finish() also empties and nulls mLoadViews and recycles the default bitmap.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.KtvActivityPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.IndexPath;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnScrollTableViewListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnVisibleItemChangedListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase.OnLoadListener;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners.IUpdateFinishListener;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelResultType;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelUpdateType;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KtvActivityView {
    private static final String TAG = KtvActivityView.class.getSimpleName();
    private View mContentView;
    private DragUpdateTableView mTableView;
    private View mTopEdgeShadowView;
    private View mTableHeaderView;
    /**
     * Set by the visible-item-changed listener and cleared by the next onScroll, which uses it
     * once to force the shadow on.
     */
    private boolean mTableViewVisibleItemChanged;
    /**
     * Holds the last visibility the scroll listener gave the shadow, so setVisibility is only
     * called when the state flips.
     */
    private boolean mIsTopEdgeShadowVisible;
    private LinearLayout mNoticeLayout;
    private TextView mNoticeTxtView;
    private ImageView mNoticeBtnView;
    private ProgressBar mNoticeProgressBar;
    private Bitmap mDefaultImageBitmap;
    private ImageCacheManager mImageCacheManager;
    /**
     * URL to the image views waiting for that URL. Entries go when a load stops being Loading, or
     * for visible URLs at pause. The map is null after finish(), and each helper checks for that.
     */
    private Map<String, List<View>> mLoadViews;
    private KtvActivityData mData;
    private KtvActivityModel mModel;
    /**
     * Company code recorded at the last successful load. update() compares it with the current one
     * to decide whether the first page must be fetched again.
     */
    private String mCompanyCode;
    /**
     * The context is held weakly, but each use calls get() and dereferences the result directly,
     * so the context must still be alive whenever these callbacks run.
     */
    private WeakReference<Context> mContextReference;
    private IOnEventListener mJumpToPageListener;

    /**
     * The callbacks are built before the model, data and views are assigned. This works because
     * they only read the fields when called later. setViewListener must run after initView,
     * because it registers them on the mTableView that initView creates.
     */
    public KtvActivityView(Context context, KtvActivityModel model, KtvActivityData data) {
        mContentView = null;
        mTableView = null;
        mTopEdgeShadowView = null;
        mTableHeaderView = null;
        mTableViewVisibleItemChanged = false;
        mIsTopEdgeShadowVisible = true;
        mNoticeLayout = null;
        mNoticeTxtView = null;
        mNoticeBtnView = null;
        mNoticeProgressBar = null;
        mDefaultImageBitmap = null;
        mImageCacheManager = null;
        mLoadViews = null;
        mData = null;
        mModel = null;
        mCompanyCode = null;
        mContextReference = null;
        mJumpToPageListener = null;
        // One section whose row count is mData.size(). The same size drives the empty-notice check
        // in the finish listener.
        mTableViewDataSource = new EvTableViewDataSource() {
            @Override
            public int numberOfSection(EvTableView evTableView) {
                return 1;
            }

            @Override
            public int numberOfRow(EvTableView evTableView, int i) {
                return mData.size();
            }

            @Override
            public EvTableViewCell cellForRow(EvTableView evTableView, int i, int row) {
                // The reuse identifier is this instance's hashCode, so recycled cells are only
                // shared among cells of this view.
                EvTableViewCell cell = evTableView.dequeueReusableCellWithIdentifier(KtvActivityView.this.hashCode());
                if (cell == null) {
                    cell = new CustomActivityCell(mContextReference.get(), KtvActivityView.this.hashCode());
                }
                int index = row;
                CustomActivityCell activityCell = (CustomActivityCell) cell;
                // The image is reset to the default picture before the URL load starts, so a
                // reused cell never shows the previous row's picture while the new one loads.
                if (mDefaultImageBitmap != null) {
                    ((CustomActivityCell) cell).getImageView().setImageBitmap(mDefaultImageBitmap);
                } else {
                    ((CustomActivityCell) cell).getImageView().setImageResource(R.drawable.default_image_640x350);
                }
                // Reads mData.datas by row, which relies on datas holding at least size() entries.
                // A null URL leaves the default picture in place.
                String picFull = mData.datas.get(index).adPicUrl;
                if (picFull != null) {
                    setUrlImage(picFull, ((CustomActivityCell) cell).getImageView());
                }
                activityCell.setStatusText(mData.datas.get(index).actionName);
                return cell;
            }

            @Override
            public View headerViewForSection(EvTableView evTableView, int section) {
                // The only header is the thin spacer from initView. The scroll listener measures
                // it to decide whether the list is at its top.
                return mTableHeaderView;
            }

            @Override
            public View footerViewForSection(EvTableView evTableView, int i) {
                return null;
            }
        };
        // Only the row is forwarded to the jump listener. The section is dropped because
        // numberOfSection always returns 1.
        mTableViewSelectCellListener = new OnSelectCellListener() {
            @Override
            public void onSelectCell(EvTableView evTableView, int section, int row, EvTableViewCellStatus cell) {
                if (mJumpToPageListener != null) {
                    mJumpToPageListener.onEvent(row);
                }
            }
        };
        // The header bottom minus the table top, both from getViewPos, is positive while the
        // spacer header still sits below the table's top edge, meaning the list is at rest at its
        // top. For example, 204 - 200 = 4 hides the shadow. Once the header scrolls above, the
        // value turns negative and the shadow shows.
        mInnerScrollListener = new OnScrollTableViewListener() {
            @Override
            public void onScroll(EvTableView tableView) {
                if (mTableHeaderView != null) {
                    Rect headerPos = EvUIKit.getViewPos(mTableHeaderView);
                    int yPos = headerPos.bottom;
                    Rect tableViewPos = EvUIKit.getViewPos(mTableView);
                    int tableViewTopPos = tableViewPos.top;
                    int distance = yPos - tableViewTopPos;
                    // After the visible items change, a first visible item with row 0 or more
                    // forces distance to -1, so the shadow is shown on this scroll regardless of
                    // the header position. The flag is consumed here.
                    if (mTableViewVisibleItemChanged) {
                        mTableViewVisibleItemChanged = false;
                        List<IndexPath> visibleItems = mTableView.getVisibleItem();
                        if (visibleItems != null && visibleItems.size() > 0) {
                            IndexPath indexPath = visibleItems.get(0);
                            if (indexPath.row >= 0) {
                                distance = -1;
                            }
                        }
                    }
                    if (distance > 0) {
                        if (mIsTopEdgeShadowVisible) {
                            mIsTopEdgeShadowVisible = false;
                            mTopEdgeShadowView.setVisibility(View.GONE);
                        }
                    } else {
                        if (!mIsTopEdgeShadowVisible) {
                            mIsTopEdgeShadowVisible = true;
                            mTopEdgeShadowView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        // A header pull asks for the newest first page. A footer pull (next listener) asks for the
        // next page, so both feed the same finish listener.
        mTableViewHeaderConfirmUpdateListener = new OnLoadListener() {
            @Override
            public void onLoad(EvAutoUpdateTableViewBase base) {
                mModel.update(ModelUpdateType.Update_FirstPageNewest);
            }
        };
        mTableViewFooterConfirmUpdateListener = new OnLoadListener() {
            @Override
            public void onLoad(EvAutoUpdateTableViewBase base) {
                mModel.update(ModelUpdateType.Update_NextPage);
            }
        };
        mUpdateFinishListener = new IUpdateFinishListener() {
            @Override
            public void onFinish(ModelResultType result, Object data) {
                // The notice is hidden first, which also hides the progress bar and re-enables
                // table touches before the outcome decides what to show.
                showNoticeView(false, false);
                if (result == ModelResultType.Result_Success) {
                    mCompanyCode = EvAppState.getInstance().getStbState().getCompanyCode();

                    // The "none" text is loaded into the notice without a retry button, but it is
                    // only shown when the reload leaves zero rows.
                    String notice = mContextReference.get().getResources().getString(R.string.em_result_none);
                    resetNoticeView(notice, false);
                    mTableView.reloadData();

                    if (mData.size() == 0) {
                        showNoticeView(true, false);
                    } else {
                        showNoticeView(false, false);
                    }

                    mTableView.headerNotifyLoadFinish();

                    // When the data reports it is finished, the footer shows no-more-data and
                    // paging is disabled. Otherwise the footer is re-armed for the next page.
                    if (mData.isFinished()) {
                        mTableView.footerNotifyLoadNoMoreData();
                        mTableView.setFooterLoadEnabled(false);
                    } else {
                        mTableView.footerNotifyLoadFinish();
                        mTableView.setFooterLoadEnabled(true);
                    }
                } else {
                    // On failure the table is still reloaded. The toast text is taken from data
                    // only when data is a String, otherwise errMsg stays null.
                    mTableView.reloadData();
                    String errMsg = null;
                    if (data != null && data instanceof String) {
                        errMsg = (String) data;
                    }

                    mTableView.headerNotifyLoadFinish();
                    mTableView.setFooterLoadEnabled(false);

                    EvToast.show(mContextReference.get(), errMsg);
                    // With no rows, a network-error notice appears with its retry button. With
                    // rows already shown, only the footer reports failure, so the user can page
                    // again.
                    if (mData.size() <= 0) {
                        String notice = mContextReference.get().getResources().getString(R.string.em_network_error);
                        resetNoticeView(notice, true);
                        showNoticeView(true, false);
                    } else {
                        mTableView.footerNotifyLoadFailed();
                    }
                }
            }
        };
        mModel = model;
        // The finish listener is only registered when a model is supplied.
        if (mModel != null) {
            mModel.setFinishListener(mUpdateFinishListener);
        }
        mData = data;
        mContextReference = new WeakReference<Context>(context);
        // The default picture is decoded once here and reused for every cell, instead of reading
        // the resource per cell.
        mDefaultImageBitmap = KTVTool.getBitmapFromResource(context, R.drawable.default_image_640x350);
        initView(context);
        setViewListener();
        mImageCacheManager = new ImageCacheManager(10);
        mLoadViews = new HashMap<String, List<View>>();
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Redraws from the data already held, without asking the model for anything.
     */
    public void refresh() {
        mTableView.reloadData();
    }

    /**
     * Three cases are possible. On a first load it shows the loading notice with the progress bar
     * and requests Update_FirstRequest. If the code changed, for example from "A" to "B", it shows
     * the same notice and requests the newest first page. Otherwise it only calls refresh().
     */
    public void update() {
        boolean isCompanyCodeChanged = false;
        String curCompanyCode = EvAppState.getInstance().getStbState()
                .getCompanyCode();
        isCompanyCodeChanged = !EvStringUtil.isEqual(curCompanyCode,
                mCompanyCode, false);
        EvLog.i(TAG, "old=" + mCompanyCode + ",new=" + curCompanyCode);

        // isFirstLoad is tested first, so the first request uses Update_FirstRequest even though
        // mCompanyCode is still null and therefore differs from the current code.
        if (mModel.isFirstLoad()) {
            showNoticeView(true, "正在加载...", false, true);
            mModel.update(ModelUpdateType.Update_FirstRequest);
        } else if (isCompanyCodeChanged) {
            showNoticeView(true, "正在加载...", false, true);
            mModel.update(ModelUpdateType.Update_FirstPageNewest);
        } else {
            refresh();
        }
    }

    public void setJumpToPageListener(IOnEventListener l) {
        mJumpToPageListener = l;
    }

    /**
     * Ends any running header refresh state, then releases cached bitmaps that are not shown on
     * screen.
     */
    public void pause() {
        mTableView.headerNotifyLoadFinish();
        checkAndReleasePicWhenPause(false);
    }

    /**
     * With forcewEnable set, every visible cell's image is cleared.
     * Otherwise it gathers the URLs of visible images, drops them from mLoadViews, and recycles
     * every cached bitmap except those.
     */
    private void checkAndReleasePicWhenPause(boolean forcewEnable) {
        List<IndexPath> visiableIndex = mTableView.getVisibleItem();
        List<String> exceptUrls = new ArrayList<String>();
        int i = 0;
        while (true) {
            int size = visiableIndex.size();
            if (i >= size) {
                break;
            }
            IndexPath index = visiableIndex.get(i);
            int section = index.section;
            int row = index.row;

            // The cast assumes every cell returned for a visible index is a CustomActivityCell,
            // which is what cellForRow creates.
            CustomActivityCell cell = (CustomActivityCell) mTableView
                    .getCell(section, row);
            if (cell == null) {
                EvLog.w("cell null:section=" + section + ",row=" + row);
            } else {
                if (cell.getImageView() == null) {
                    return;
                }

                if (forcewEnable) {
                    // A resource id of 0 clears the drawable, detaching the cell from any bitmap
                    // that finish() recycles.
                    cell.getImageView().setImageResource(0);
                } else {
                    Object curObject = null;
                    curObject = cell.getImageView().getTag();

                    if (curObject != null) {
                        if (curObject instanceof String) {
                            if (!EvStringUtil
                                    .isEmpty((String) curObject)) {
                                String curString = (String) curObject;
                                if (!exceptUrls
                                        .contains(curString)) {
                                    exceptUrls.add(curString);
                                    if (mLoadViews.containsKey(curString)) {
                                        mLoadViews.remove(curString);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ++i;
        }

        if (!forcewEnable) {

            int num = 0;
            // Nothing is recycled when no visible cell carries a URL tag.
            if (exceptUrls.size() > 0) {
                mImageCacheManager
                        .recycleBitmapsWithExceptlist(exceptUrls);
            }

            EvLog.i("ImageCacheManager", "recycle:" + num + ",except:"
                    + exceptUrls.size());
        }
    }

    /**
     * The order is: drop the pending-view map, recycle every cached bitmap, clear images on the
     * visible cells (errors swallowed), then recycle the default bitmap.
     */
    public void finish() {
        if (mLoadViews != null) {
            mLoadViews.clear();
            mLoadViews = null;
        }

        if (mImageCacheManager != null) {
            mImageCacheManager.recycledBitmaps();
        }

        try {
            checkAndReleasePicWhenPause(true);
        } catch (Exception localException) {
        }

        // A null or already recycled default bitmap is only dropped. Recycling happens at most
        // once.
        if ((mDefaultImageBitmap == null) || (mDefaultImageBitmap.isRecycled())) {
            mDefaultImageBitmap = null;
            return;
        }

        mDefaultImageBitmap.recycle();
        mDefaultImageBitmap = null;
    }

    /**
     * Sets the text and retry button, then shows the notice. When hiding, the text and flags are
     * ignored.
     */
    private void showNoticeView(boolean visible, String notice, boolean refreshEnable, boolean progressEnable) {
        if (visible) {
            resetNoticeView(notice, refreshEnable);
            showNoticeView(true, progressEnable);
        } else {
            showNoticeView(false, false);
        }
    }

    /**
     * A visible notice disables table interaction. Hiding it restores interaction and always hides
     * the progress bar.
     */
    private void showNoticeView(boolean visible, boolean progressEnable) {
        if (visible) {
            if (progressEnable) {
                mNoticeProgressBar.setVisibility(View.VISIBLE);
            } else {
                mNoticeProgressBar.setVisibility(View.GONE);
            }

            mNoticeLayout.setVisibility(View.VISIBLE);
            mTableView.setAllowUserInteraction(false);
        } else {
            mNoticeLayout.setVisibility(View.GONE);
            mNoticeProgressBar.setVisibility(View.GONE);
            mTableView.setAllowUserInteraction(true);
        }
    }

    /**
     * Inflates the notice lazily if it does not exist yet. bRefreshEnable decides whether the
     * retry button is shown.
     */
    private void resetNoticeView(String notice, boolean bRefreshEnable) {
        if (mNoticeLayout == null) {
            initNoticeView();
        }

        mNoticeTxtView.setText(notice);
        if (bRefreshEnable) {
            mNoticeBtnView.setVisibility(View.VISIBLE);
        } else {
            mNoticeBtnView.setVisibility(View.GONE);
        }
    }

    private void initNoticeView() {
        // Inflated with no parent. initView attaches it to the root layout.
        mNoticeLayout = (LinearLayout) View.inflate(mContextReference.get(), R.layout.page_noticeview_layout, null);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);

        // Swallow clicks so they don't reach the table underneath
        mNoticeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The retry button asks for the newest first page. The finish listener later hides the
        // notice.
        mNoticeBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mModel.update(ModelUpdateType.Update_FirstPageNewest);
            }
        });

        mNoticeBtnView.setVisibility(View.GONE);
    }

    /**
     * The children are added in order: table, shadow, notice. In the RelativeLayout, later
     * children draw on top, so the notice covers the table and the shadow overlays its top edge.
     */
    private void initView(Context context) {
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);

        mContentView = rootLayout;
        mTableHeaderView = new View(context);
        // The spacer is 4 dp, computed as 4 × density, so a density of 2.0 gives 8 px.
        mTableHeaderView
                .setMinimumHeight((int) (4.0F * EvUIKit.getScreenDensity()));

        mTableView = new DragUpdateTableView(context,
                EvTableViewType.Plain);
        mTableView.setFooterLoadEnabled(true);
        mTableView.setHeaderLoadEnabled(true);

        rootLayout.addView(
                mTableView,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

        mTopEdgeShadowView = new View(context);
        mTopEdgeShadowView.setBackgroundResource(R.drawable.top_edge_shadow);
        // The shadow strip is 24 dp tall, for example 24 × 3.0 = 72 px, and starts hidden until
        // the scroll listener shows it.
        rootLayout.addView(mTopEdgeShadowView,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (24 * EvUIKit.getScreenDensity())));
        mTopEdgeShadowView.setVisibility(View.GONE);

        initNoticeView();

        //通知view
        RelativeLayout.LayoutParams noticeParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        noticeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(mNoticeLayout, noticeParam);

        // The notice starts hidden with table interaction on. update() shows it for the first
        // load.
        showNoticeView(false, false);
    }

    private void setViewListener() {
        mTableView.setDataSource(mTableViewDataSource);
        mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
        mTableView
                .setHeaderOnLoadListener(mTableViewHeaderConfirmUpdateListener);
        mTableView
                .setFooterOnLoadListener(mTableViewFooterConfirmUpdateListener);
        mTableView.setOnScrollTableViewListener(mInnerScrollListener);
        mTableView
                .setOnVisibleItemChangedListener(new OnVisibleItemChangedListener() {
                    @Override
                    public void onVisibleItemChanged(EvTableView tableView) {
                        mTableViewVisibleItemChanged = true;
                    }
                });
    }

    /**
     * Creates the list for a URL on first use and skips views already listed, so rebinding the
     * same view twice adds it once. It does nothing after finish().
     */
    private void addLoadViewMap(String url, View image) {
        if (mLoadViews != null) {
            List<View> lists = null;
            if (!mLoadViews.containsKey(url)) {
                lists = new ArrayList<View>();
                mLoadViews.put(url, lists);
            } else {
                lists = mLoadViews.get(url);
            }

            if (lists != null) {
                if (!lists.contains(image)) {
                    lists.add(image);
                }
            }
        }
    }

    private List<View> getLoadViews(String url) {
        if (mLoadViews != null) {
            return mLoadViews.get(url);
        }
        return null;
    }

    /**
     * bRemoveAll drops the whole URL entry. Otherwise only this view is removed and an empty list
     * can remain. A null URL is a valid HashMap key here.
     */
    private void removeLoadViewMap(String url, View image, boolean bRemoveAll) {
        if (mLoadViews != null) {
            if (bRemoveAll) {
                mLoadViews.remove(url);
            } else {
                if (mLoadViews.containsKey(url)) {
                    List<View> lists = mLoadViews.get(url);
                    if (lists != null && lists.contains(image)) {
                        lists.remove(image);
                    }
                }
            }
        }
    }

    /**
     * Applies a load result to every view still waiting on its URL. A view whose tag now names
     * another URL has been rebound, so it is removed without advancing i. For example, [v1 tag=u,
     * v2 tag=w] for result u sets v1 and removes v2.
     */
    private void setViewBitmap(ImageLoadResult result) {
        List<View> lists = getLoadViews(result.url);
        if (lists == null)
            return;
        if (lists.size() == 0) {
            return;
        }
        int i = 0;
        while (i < lists.size()) {
            View v = lists.get(i);
            if (v == null) {
                ++i;
                continue;
            }
            String curUrl = (String) v.getTag();
            if (!EvStringUtil.isEqual(result.url, curUrl, false)) {
                EvLog.i(TAG, "saved=" + curUrl + ",cur=" + result.url);
                lists.remove(i);
            } else {
                if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    ((ImageView) v).setImageBitmap(result.bitmap);
                } else {
                    ((ImageView) v).setImageResource(result.defaultResId);
                }
                ++i;
            }
        }

        // The URL's entry stays while the status is Loading and is removed once the load succeeds
        // or fails.
        if (result.status != ImageLoadStatus.ImageLoadStatus_Loading) {
            removeLoadViewMap(result.url, null, true);
        }
    }

    /**
     * The view tag is the URL the view currently wants, and setViewBitmap relies on that tag to
     * ignore stale results.
     */
    private void setUrlImage(String url, View image) {
        String oldUrl = null;

        if (image.getTag() != null && image.getTag() instanceof String) {
            oldUrl = (String) image.getTag();
        }

        // When a view is rebound to a new URL, its old load is cancelled and the view leaves the
        // old URL's waiting list.
        if (!EvStringUtil.isEqual(oldUrl, url, false)) {
            EvImageLoader.getInstance().CancelImageLoad(oldUrl);
            removeLoadViewMap(oldUrl, image, false);
        }

        addLoadViewMap(url, image);
        image.setTag(url);

        // A cached, unrecycled bitmap is shown at once and no load is started. A null or recycled
        // entry is removed and the URL is loaded again.
        if (mImageCacheManager.isExistInCache(url)) {
            Bitmap bm = mImageCacheManager.getBitmapFromCache(url);
            if (bm != null && !bm.isRecycled()) {
                mImageCacheManager.addPicUrl(url, false);
                ((ImageView) image).setImageBitmap(bm);
                return;
            }
            mImageCacheManager.removeBitmap(url);
        }

        // The load uses the loader's cache with soft references and no rounding or resizing, and
        // passes the URL as its extra object.
        ImageLoadParam param = new ImageLoadParam();
        param.url = url;
        param.exObject = url;
        param.mRoundEnable = false;
        param.mUsingCacheEnable = true;
        param.mResizeEnable = false;
        param.mUsingSoftRef = true;
        // Every non-null result, whatever its status, goes to setViewBitmap, which also ends the
        // URL's waiting list once it is no longer Loading.
        param.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null) {
                    if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    }
                    setViewBitmap(result);
                }
            }
        };

        // The URL is registered with the cache manager before the load, so pause-time recycling
        // covers it.
        mImageCacheManager.addPagePicUrl(url);
        EvImageLoader.getInstance().DisplayImage(param);
    }

    /**
     * These callback fields are declared here but assigned at the start of the constructor, before
     * setViewListener registers them.
     */
    private EvTableViewDataSource mTableViewDataSource;
    private OnSelectCellListener mTableViewSelectCellListener;
    private OnScrollTableViewListener mInnerScrollListener;
    private OnLoadListener mTableViewHeaderConfirmUpdateListener;
    private OnLoadListener mTableViewFooterConfirmUpdateListener;
    private IUpdateFinishListener mUpdateFinishListener;
}
