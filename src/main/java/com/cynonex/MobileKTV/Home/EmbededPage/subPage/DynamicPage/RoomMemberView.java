/*
 * Shows a scrolling list of room members, each row with an avatar, a name, a text and an optional
 * picture, under a login bar, with a centred overlay for loading and failure states. The owner
 * calls update() to start or redraw, and pause() and finish() on lifecycle changes. Pulling the
 * table down or up asks the model for the newest or next page, and the model's finish listener
 * then chooses between rows, the empty notice, or an error with a retry button. Pictures come
 * through an image cache and loader, and a url-to-views map lets one finished load fill every view
 * still tagged with that url.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.DynamicPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.Operation.RoomMemberOperation.RoomMemberInfo;
import com.cynonex.common.Operation.RoomMemberOperation.RoomMemberOperation;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomMemberView {
    private static final String TAG = "RoomMemberView";

    /**
     * Held weakly, so get() can return null once the context is gone; it is read for inflating,
     * toasts and resource strings.
     */
    private WeakReference<Context> mContextReference = null;
    private RoomMemberData mData = null;
    private RoomMemberModel mModel = null;

    private RelativeLayout mMainLayout = null;
    private DragUpdateTableView mTableView = null;

    private RelativeLayout mLoginLayout = null;

    private LinearLayout mNoticeLayout = null;
    private TextView mNoticeTxtView = null;
    private ImageView mNoticeBtnView = null;
    private ProgressBar mNoticeProgressBar = null;

    private RelativeLayout mNoLoginNoticeLayout = null;
    private Button mLoginBtn = null;
    private View mHeadLoginBtn = null;

    /**
     * Height of the login bar in pixels: 54 times the screen density, so a density of 2.0 gives
     * 108.
     */
    private int mDefaultIconSize = 0;

    private ImageCacheManager mImageCacheManager = null;
    /**
     * Maps each requested url to the views waiting for it; finish() sets it to null, which makes
     * the add, get and remove helpers do nothing.
     */
    private Map<String, List<View>> mLoadViews = null;

    private CustomListeners.IJumpToPageListener mJumpToPageListener = null;

    public RoomMemberView(Context context, RoomMemberData data, RoomMemberModel model) {
        mContextReference = new WeakReference<Context>(context);
        mData = data;
        mModel = model;
        if (mModel != null) {
            // Load results from the model come back through mUpdateFinishListener, which updates
            // the table and notices.
            mModel.setFinishListener(mUpdateFinishListener);
        }
        // This must run before initView, which reads mDefaultIconSize as the login bar height.
        mDefaultIconSize = (int) (54 * EvUIKit.getScreenDensity());
        initView(context);
        setViewListener();
        mLoadViews = new HashMap<String, List<View>>();
        mImageCacheManager = new ImageCacheManager();
    }

    public void finish() {
        if (mLoadViews != null) {
            mLoadViews.clear();
            mLoadViews = null;
        }
        if (mImageCacheManager != null) {
            mImageCacheManager.recycledBitmaps();
        }
        if (mLoginLayout != null) {
            mLoginLayout.setBackgroundResource(0);
        }
        if (mHeadLoginBtn != null) {
            mHeadLoginBtn.setBackgroundResource(0);
        }
        // Passing true makes the helper blank cell image views instead of building a keep list for
        // the cache.
        checkAndReleasePicWhenPause(true);
    }

    public void update() {
        EvLog.w("addlin", "update");
        // Login bar visibility is checked again on every update, so a login or logout made
        // elsewhere shows up here.
        if (EvAppState.getInstance().getCustomerState().isLogin() == false) {
            mLoginLayout.setVisibility(View.VISIBLE);
        } else {
            mLoginLayout.setVisibility(View.GONE);
        }
        // On a first load the overlay shows the loading text with a spinner and no retry button,
        // and the first page is requested; otherwise the table only redraws from mData.
        if (mModel.isFirstLoad()) {
            showNoticeView(true, "\u6b63\u5728\u52a0\u8f7d...", false, true);
            EvLog.w(TAG, "\u6267\u884c\u5230\u8fd9\u6765");
            mModel.update(CustomListeners.ModelUpdateType.Update_FirstRequest);
        } else {
            refresh();
        }
    }

    /**
     * Opens the login page through mJumpToPageListener, so setJumpToPageListener must be called
     * before either login button can be tapped.
     */
    private void login() {
        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(0);
        param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                if (loginResult.isLoginSuccess == true) {
                    // On success this runs the same reset as a pull-down: mark first load,
                    // re-enable the footer, clear rows and the operation cache, then request the
                    // first page with the loading overlay shown.
                    mModel.setFirstLoad();
                    mTableView.setFooterLoadEnabled(true);
                    mData.clear();
                    mTableView.reloadData();
                    RoomMemberOperation.getInstance().clearCache();
                    showNoticeView(true, "\u6b63\u5728\u52a0\u8f7d...", false, true);
                    mModel.update(CustomListeners.ModelUpdateType.Update_FirstRequest);
                }
            }
        };
        mJumpToPageListener.onJump(UserLoginPage.class, param);
    }

    public void refresh() {
        mTableView.reloadData();
    }

    public void pause() {
        // Trims cached bitmaps to the urls of visible cells, then ends any pending header refresh
        // state.
        checkAndReleasePicWhenPause(false);
        mTableView.headerNotifyLoadFinish();
    }

    /**
     * Collects the url tags of visible cells' avatar and picture views without duplicates and asks
     * the cache to recycle every bitmap not in that list. For example, visible rows with avatars a
     * and b and picture c keep [a, b, c].
     */
    private void checkAndReleasePicWhenPause(boolean isFinish) {
        List<EvTableView.IndexPath> list = mTableView.getVisibleItem();
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            EvTableView.IndexPath item = list.get(i);
            int section = item.section;
            int row = item.row;

            RoomMemberCell cell = (RoomMemberCell) mTableView.getCell(section, row);
            if (cell == null) {
                EvLog.w("cell null:section=" + section + ",row=" + row);
                continue;
            }
            if (isFinish == true) {
                if (cell.mDynamicIcon != null) {
                    cell.mDynamicIcon.setImageResource(0);
                }
                if (cell.mDynamicImage != null) {
                    cell.mDynamicImage.setImageResource(0);
                }
                return;
            }
            String url = null;
            if (cell.mDynamicIcon != null) {
                Object obj = cell.mDynamicIcon.getTag();
                // Tags are written by setUrlImage; null, non-string and empty tags are skipped so
                // they never join the keep list.
                if (obj != null && obj instanceof String && !EvStringUtil.isEmpty((String) obj)) {
                    url = (String) obj;
                    if (!urls.contains(url)) {
                        urls.add(url);
                    }
                }
            }
            if (cell.mDynamicImage != null) {
                Object obj = cell.mDynamicImage.getTag();
                if (obj != null && obj instanceof String && !EvStringUtil.isEmpty((String) obj)) {
                    url = (String) obj;
                    if (!urls.contains(url)) {
                        urls.add(url);
                    }
                }
            } else {
                return;
            }
        }
        // With no urls collected the cache is left untouched.
        if (urls.size() > 0) {
            mImageCacheManager.recycleBitmapsWithExceptlist(urls);
        }
    }

    /**
     * When visible, sets the text and retry button first and then shows the overlay; when hidden,
     * text and flags are ignored.
     */
    private void showNoticeView(boolean visible, String text, boolean refreshEnable,
            boolean withProgressBar) {
        if (visible) {
            resetNoticeView(text, refreshEnable);
            showNoticeView(true, withProgressBar);
        } else {
            showNoticeView(false, false);
        }
    }

    private void showNoticeView(boolean visible, boolean withProgressBar) {
        if (visible) {
            if (withProgressBar) {
                mNoticeProgressBar.setVisibility(View.VISIBLE);
            } else {
                mNoticeProgressBar.setVisibility(View.GONE);
            }
            mNoticeLayout.setVisibility(View.VISIBLE);
            // While the overlay is shown the table takes no touches, so the list cannot be
            // scrolled or pulled beneath it; hiding the overlay restores this.
            mTableView.setAllowUserInteraction(false);
        } else {
            mNoticeLayout.setVisibility(View.GONE);
            mNoticeProgressBar.setVisibility(View.GONE);
            mTableView.setAllowUserInteraction(true);
        }
    }

    private void resetNoticeView(String text, boolean bRefreshEnable) {
        // Builds the overlay on demand if it is missing.
        if (mNoticeLayout == null) {
            initNoticeView();
        }
        mNoticeTxtView.setText(text);
        if (bRefreshEnable) {
            mNoticeBtnView.setVisibility(View.VISIBLE);
        } else {
            mNoticeBtnView.setVisibility(View.GONE);
        }
    }

    private void initNoticeView() {
        mNoticeLayout = (LinearLayout) View.inflate(mContextReference.get(),
                R.layout.page_noticeview_layout, null);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);
        // 拦截点击，避免穿透到下层列表
        mNoticeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        mNoticeBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry resets model, footer, rows and operation cache, then calls update(), which
                // takes its first-load branch and requests the first page again.
                mModel.setFirstLoad();
                mTableView.setFooterLoadEnabled(true);
                mData.clear();
                RoomMemberOperation.getInstance().clearCache();
                update();
            }
        });
        mNoticeBtnView.setVisibility(View.GONE);
    }

    public View getContentView() {
        return mMainLayout;
    }

    /**
     * Stacks the children in a RelativeLayout, where later children draw on top: the login bar at
     * the top, the table below it, the loading overlay over the table area, and finally the
     * centred empty or not-logged-in notice.
     */
    private void initView(Context context) {
        mMainLayout = new RelativeLayout(context);
        mMainLayout.setBackgroundColor(Color.TRANSPARENT);

        mLoginLayout = (RelativeLayout) View.inflate(context,
                R.layout.room_member_dynamic_login_layout, null);
        mMainLayout.addView(mLoginLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, mDefaultIconSize));
        // The hash code serves as the view id that the BELOW rules refer to; cellForRow uses the
        // same value as its cell reuse identifier.
        mLoginLayout.setId(this.hashCode());
        mHeadLoginBtn = mLoginLayout.findViewById(R.id.room_member_login_btn);
        mHeadLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                login();
            }

        });
        // Hidden until update() checks the login state.
        mLoginLayout.setVisibility(View.GONE);

        mTableView = new DragUpdateTableView(context, EvTableView.EvTableViewType.Plain);
        mTableView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams tableViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tableViewParams.addRule(RelativeLayout.BELOW, mLoginLayout.getId());
        mMainLayout.addView(mTableView, tableViewParams);

        initNoticeView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.BELOW, mLoginLayout.getId());
        mMainLayout.addView(mNoticeLayout, params);
        // Starts hidden, which also leaves the table open to touches.
        showNoticeView(false, false);

        mNoLoginNoticeLayout = (RelativeLayout) View.inflate(context,
                R.layout.room_member_notice_layout, null);
        RelativeLayout.LayoutParams noLoginParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        noLoginParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMainLayout.addView(mNoLoginNoticeLayout, noLoginParams);
        mLoginBtn = (Button) mNoLoginNoticeLayout.findViewById(R.id.room_member_notice_login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                login();
            }

        });
        // Shown by the finish listener only after a successful load with no rows.
        mNoLoginNoticeLayout.setVisibility(View.GONE);
    }

    private void setViewListener() {
        mTableView.setDataSource(mTableViewDataSource);
        mTableView.setHeaderOnLoadListener(mTableViewHeaderUpdateListener);
        mTableView.setFooterOnLoadListener(mTableViewFooterConfirmUpdateListener);
        mTableView.setHeaderLoadEnabled(true);
        mTableView.setFooterLoadEnabled(true);
    }

    /**
     * Registers a view under a url, creating the list on first use and skipping a view already
     * present, so each result reaches a view once.
     */
    private void addLoadViewMap(String url, View view) {
        if (mLoadViews == null) {
            return;
        }
        List<View> list = null;
        if (mLoadViews.containsKey(url) == false) {
            list = new ArrayList<View>();
            mLoadViews.put(url, list);
        } else {
            list = mLoadViews.get(url);
        }
        if (list != null && list.contains(view) == false) {
            list.add(view);
        }
    }

    private List<View> getLoadViews(String url) {
        if (mLoadViews != null) {
            return mLoadViews.get(url);
        }
        return null;
    }

    /**
     * With removeAllEnable the whole entry for the url is dropped and the view argument is
     * ignored, so null is allowed; otherwise only that one view leaves the list.
     */
    private void removeLoadViewMap(String url, View view, boolean removeAllEnable) {
        if (mLoadViews == null) {
            return;
        }
        if (removeAllEnable) {
            mLoadViews.remove(url);
        } else if (mLoadViews.containsKey(url)) {
            List<View> list = mLoadViews.get(url);
            if (list != null && list.contains(view)) {
                list.remove(view);
            }
        }
    }

    /**
     * Binds a url to an image view. A reused view tagged with another url has that load cancelled
     * and leaves the old list, so a stale result cannot land in it. The view is then registered
     * and tagged. A live cached bitmap is set at once; otherwise a load is started whose listener
     * fills every still-matching view.
     */
    private void setUrlImage(String url, int cellIndex, View view, boolean isRoundEnable) {
        String oldUrl = null;
        if (view.getTag() != null && view.getTag() instanceof String) {
            oldUrl = (String) view.getTag();
        }
        if (oldUrl != null) {
            if (!oldUrl.equals(url)) {
                EvImageLoader.getInstance().CancelImageLoad(oldUrl);
                removeLoadViewMap(oldUrl, view, false);
            }
        }
        addLoadViewMap(url, view);
        view.setTag(url);
        // A cache entry whose bitmap is missing or recycled is removed, and the code falls through
        // to a fresh load.
        if (mImageCacheManager.isExistInCache(url)) {
            // load pic from cache
            Bitmap bitmap = mImageCacheManager.getBitmapFromCache(url);
            if (bitmap != null && bitmap.isRecycled() == false) {
                // set bitmap here!
                mImageCacheManager.addPicUrl(url, false);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
                return;
            }
            mImageCacheManager.removeBitmap(url);
        }

        ImageLoadParam imageLoadParam = new ImageLoadParam();
        // The row index rides along as the load's extra object; nothing in this class reads it
        // back.
        imageLoadParam.exObject = cellIndex;
        imageLoadParam.url = url;

        // 根据isRoundEnable进行设置
        imageLoadParam.mRoundEnable = isRoundEnable;
        // Round avatars fall back to the default portrait and are not resized; pictures have no
        // fallback resource and are resized.
        if (isRoundEnable) {
            imageLoadParam.mRoundRadius = -1;
            imageLoadParam.resId = R.drawable.portrait_default;
            imageLoadParam.mResizeEnable = false;
        } else {
            imageLoadParam.resId = 0;
            imageLoadParam.mResizeEnable = true;
        }

        // 使用Cache和软引用模式
        imageLoadParam.mUsingCacheEnable = true;
        imageLoadParam.mUsingSoftRef = true;

        // The result is applied whatever its status, since setViewBitmap itself chooses between
        // bitmap and fallback.
        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null) {
                    if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    }
                    // set bitmap here!
                    setViewBitmap(result);
                }
            }
        };
        // 记录本页图片url
        mImageCacheManager.addPagePicUrl(url);

        // Starts the asynchronous load; the listener above delivers the result.
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }

    /**
     * Applies a finished load to every view still waiting on its url. Views whose tag has since
     * changed are dropped, and the rest get the bitmap on success or the default resource
     * otherwise. For example, [v1 tagged u, v2 tagged w, v3 tagged u] for url u drops v2 and fills
     * v1 and v3.
     */
    private void setViewBitmap(ImageLoadResult result) {
        List<View> list = getLoadViews(result.url);
        if (list == null || list.size() == 0) {
            return;
        }
        // The index only moves when nothing was removed, because remove(i) shifts the next view
        // into slot i.
        for (int i = 0; i < list.size();) {
            View view = list.get(i);
            if (view == null) {
                i++;
                continue;
            }
            String savedTag = (String) view.getTag();
            if (EvStringUtil.isEqual(result.url, savedTag, false) == false) {
                list.remove(i);
                continue;
            }
            if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                ((ImageView) view).setImageBitmap(result.bitmap);
            } else {
                ((ImageView) view).setImageResource(result.defaultResId);
            }
            i++;
        }
        // Once a load is no longer in progress the whole entry is dropped, so the next request for
        // that url starts a new list.
        if (result.status != ImageLoadStatus.ImageLoadStatus_Loading) {
            removeLoadViewMap(result.url, null, true);
        }
    }

    public void setJumpToPageListener(CustomListeners.IJumpToPageListener listener) {
        mJumpToPageListener = listener;
    }

    /**
     * One section, one row per entry in mData, with cells reused by this view's hash code.
     */
    private EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return mData.size();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            RoomMemberCell cell = (RoomMemberCell) tableView
                    .dequeueReusableCellWithIdentifier(RoomMemberView.this.hashCode());
            if (cell == null) {
                cell = new RoomMemberCell(mContextReference.get(), RoomMemberView.this.hashCode());
            }
            // Captured as final for the avatar click handler below.
            final RoomMemberInfo roomMemberInfo = mData.mRoomMemberInfos.get(row);
            // 设置icon图标（url）
            cell.mDynamicIcon.setImageResource(R.drawable.portrait_default);
            // The avatar url is the head field plus the file id as a query, e.g. "base" and "42"
            // give "base?fileid=42".
            String iconUrl = roomMemberInfo.mMavatarurlhead + "?fileid=" + roomMemberInfo.mMavatarId;
            if (iconUrl != null) {
                setUrlImage(iconUrl, row, cell.mDynamicIcon, true);
            }
            // Tapping an avatar opens the member's home page, or shows a toast when the customer
            // id is empty; the page reports back through onFinishMemberPageListener.
            cell.mDynamicIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    String memberId = roomMemberInfo.mCustomerId;
                    if (EvStringUtil.isEmpty(memberId)) {
                        EvToast.show(mContextReference.get(), "\u4f1a\u5458\u7f16\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                    } else {
                        KmeHomePage.KmeHomePageParams params = new KmeHomePage.KmeHomePageParams(0);
                        params.customerid = memberId;
                        params.onFinishListener = onFinishMemberPageListener;
                        mJumpToPageListener.onJump(KmeHomePage.class, params);
                    }
                }
            });

            // 设置名字
            String name = roomMemberInfo.mName;
            // A null or empty name is replaced by a fixed fallback label.
            if (name == null || name.isEmpty() == true) {
                name = "\u4f5a\u540d";
            }
            cell.mDynamicName.setText(name);

            // 设置动态内容
            cell.mDynamicContent.setText(roomMemberInfo.mDynamicContent);

            String imageUrl = roomMemberInfo.mPicUrl;
            // The placeholder is set first so a reused cell never shows an old picture. With no
            // url the view is hidden and its drawable and tag cleared, so the pause trim finds no
            // url to keep for it.
            cell.mDynamicImage.setImageResource(R.drawable.event_image_default);
            if (!EvStringUtil.isEmpty(imageUrl)) {
                cell.mDynamicImage.setVisibility(View.VISIBLE);
                setUrlImage(imageUrl, row, cell.mDynamicImage, false);
            } else {
                cell.mDynamicImage.setVisibility(View.GONE);
                cell.mDynamicImage.setImageDrawable(null);
                cell.mDynamicImage.setTag(null);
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

    /**
     * Pull-down refresh empties the table at once and asks for the newest first page, without the
     * loading overlay.
     */
    private EvAutoUpdateTableViewBase.OnLoadListener mTableViewHeaderUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            mModel.setFirstLoad();
            mTableView.setFooterLoadEnabled(true);
            mData.clear();
            mTableView.reloadData();
            RoomMemberOperation.getInstance().clearCache();
            mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest);
        }
    };
    /**
     * Pull-up asks the model for the next page; no reset happens, so rows accumulate.
     */
    private EvAutoUpdateTableViewBase.OnLoadListener mTableViewFooterConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            mModel.update(CustomListeners.ModelUpdateType.Update_NextPage);
        }
    };

    /**
     * Handles every model load result. On success, rows are redrawn and the footer follows the
     * data's finished flag. On failure with no rows, the overlay shows the failure text with a
     * retry button; with rows, only the footer reports failure and the rows stay.
     */
    private CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {
        @Override
        public void onFinish(CustomListeners.ModelResultType result, Object arg) {
            if (result == CustomListeners.ModelResultType.Result_Success) {
                // Preloads the no-result text into the hidden overlay, so its text matches a
                // successful load if it is shown later.
                resetNoticeView(mContextReference.get().getResources()
                        .getString(R.string.em_result_none), false);
                mTableView.reloadData();
                // Zero rows keep the model in first-load state, so the next update() requests
                // again instead of only redrawing; footer loading is disabled and the empty notice
                // shown.
                if (mData.size() == 0) {
                    mModel.setFirstLoad();
                    mNoLoginNoticeLayout.setVisibility(View.VISIBLE);
                    showNoticeView(false, false);
                    mTableView.setFooterLoadEnabled(false);
                    mTableView.footerNotifyLoadNoMoreData();
                } else {
                    mNoLoginNoticeLayout.setVisibility(View.GONE);
                    showNoticeView(false, false);
                }
                // A finished data set stops further pull-up loads; otherwise the footer just ends
                // its loading state.
                if (mData.isFinished()) {
                    mTableView.setFooterLoadEnabled(false);
                    mTableView.footerNotifyLoadNoMoreData();
                } else {
                    mTableView.footerNotifyLoadFinish();
                }
                mTableView.headerNotifyLoadFinish();
                EvLog.w("addlin", "mData.size:" + mData.size());
            } else {
                if (mData.size() <= 0) {
                    // The overlay is made visible before its text is set, and no spinner is shown.
                    showNoticeView(true, false);
                    resetNoticeView(mContextReference.get().getResources()
                            .getString(R.string.em_load_failed), true);
                } else {
                    mTableView.footerNotifyLoadFailed();
                }
                mNoLoginNoticeLayout.setVisibility(View.GONE);
                mTableView.headerNotifyLoadFailed();
            }
        }
    };

    /**
     * When the member page reports a changed friend type, data, cache and table are cleared and
     * the model is marked with setFirstLoad, but no request is sent here; the next update() sees
     * isFirstLoad and fetches the first page.
     */
    private IOnEventListener onFinishMemberPageListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            if (arg != null && arg instanceof MyKmeUtil.MemberPageModifyResultData) {
                MyKmeUtil.MemberPageModifyResultData resultData = (MyKmeUtil.MemberPageModifyResultData) arg;
                if (resultData.isFriendTypeChanged) {
                    EvLog.i(TAG, "RoomMemberView>friendChange!");
                    mModel.setFirstLoad();
                    mTableView.setFooterLoadEnabled(true);
                    mData.clear();
                    mTableView.reloadData();
                    RoomMemberOperation.getInstance().clearCache();
                } else {
                    EvLog.i(TAG, "MyFriendListView>not friendChange!");
                }
            }
        }
    };
}
