/*
 * Shows a list of incoming friend requests as a full-screen frame that holds a table and a notice
 * overlay on top of it. A model loads the data pages, and its finish listener decides whether the
 * overlay shows loading, empty or failed state and how the table footer behaves. Each row cell
 * asynchronously fetches the user's profile, then fills in the avatar, name, gender icon,
 * signature and an accept/added button. Avatars come either straight from a bitmap cache or from
 * the shared image loader, which reports back through a map from url to the views waiting for it.
 * Create the view, call update() to load, then call pause() and finish() to release bitmaps.
 */
package com.cynonex.MobileKTV.MyKme.MyFriend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.IndexPath;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase.OnLoadListener;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage.KmeHomePageParams;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.CustomListeners.IUpdateFinishListener;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelResultType;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelUpdateType;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.Operation.UserInfoOperation.FriendOperOperation;
import com.cynonex.common.Operation.UserInfoOperation.FriendOperOperation.FriendOperParam;
import com.cynonex.common.Operation.UserInfoOperation.NewAddFriendListOperation;
import com.cynonex.common.Operation.UserInfoOperation.UserExInfo;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoData;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation.UserInfoUpdateOperationParam;
import com.cynonex.common.Operation.UserInfoOperation.UserInfoUpdateOperation.UserInfoUpdateOperationResult;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新添好友界面
 */
public class NewFriendListView
{
    /**
     * Used as the log tag and also as the owner set on every operation observer this view creates.
     */
    private static final String TAG = "NewFriendListView";
    // 默认图标
    private final static int DEFAULT_ICON_ID = R.drawable.portrait_default;

    // 展开的按钮框的最小宽度
    private int mAccessoryViewMinWidth = 66;

    // 新添好友的内容布局
    private View mContentView = null;
    /**
     * Load-more at the footer is on and pull at the header is off; the notice overlay switches its
     * user interaction off while it is shown.
     */
    private AppEdgeUpdateTableView mTableView = null; // 列表

    // 中间提示信息
    private LinearLayout mNoticeLayout = null;
    /**
     * Label inside the notice overlay that shows loading, empty or error text.
     */
    private TextView mNoticeTxtView = null;
    /**
     * Image button in the notice overlay: a clickable refresh icon after a failure, a
     * non-clickable empty-state picture when there are no requests.
     */
    private ImageView mNoticeBtnView = null;
    /**
     * Spinner in the notice overlay, shown only for loading and request states.
     */
    private ProgressBar mNoticeProgressBar = null;


    // 数据与界面 模型
    private NewFriendListData mData = null; // 新添好友数据
    /**
     * Page source for mData; its results come back through mUpdateFinishListener, which the
     * constructor registers.
     */
    private NewFriendListModel mModel = null; // 新添好友model

    // 内部参数
    private WeakReference<Context> mContextReference = null; // 弱引用传context对象
    /**
     * Avatar size in pixels, set in the constructor as 54 dp times the screen density, e.g.
     * density 2.0 gives 108 px.
     */
    private int mDefaultIconSize = 0; // 默认图片大小
    /**
     * Bitmaps keyed by avatar url; finish() recycles all of them, and pause() recycles every one
     * not on screen.
     */
    private ImageCacheManager mImageCacheManager = null; // 图片管理
    /**
     * Maps an avatar url to the views waiting for that image; finish() sets it to null, after
     * which the helper methods below do nothing.
     */
    private Map<String, List<View>> mLoadViews = null; // 用于加载时的界面控件绑定

    // 跳转监听
    private CustomListeners.IJumpToPageListener mJumpToPageListener = null;

    /**
     * 新添好友列表构造方法
     */
    public NewFriendListView(Context context, NewFriendListModel model, NewFriendListData data)
    {
        // The listener is registered before any update can start, so the first page result already
        // reaches this view.
        mModel = model;
        if (mModel != null) {
            mModel.setFinishListener(mUpdateFinishListener);
        }

        mData = data;
        // The context is held weakly and fetched with get() at each use, e.g. when inflating
        // views, loading resources and showing toasts.
        mContextReference = new WeakReference<Context>(context);

        // 界面控件创建
        initView(context);

        // 设置响应事件
        setViewListener();

        // 默认图标的大小
        mDefaultIconSize = (int) (54 * EvUIKit.getScreenDensity());
        // Converts the 66 dp default into pixels, e.g. density 3.0 gives 198 px; setValues applies
        // it as the accessory button's minimum width.
        mAccessoryViewMinWidth = (int) (mAccessoryViewMinWidth * EvUIKit.getScreenDensity());
        mLoadViews = new HashMap<String, List<View>>();
        mImageCacheManager = new ImageCacheManager();
    }

    /**
     * 获得内容布局
     */
    public View getContentView()
    {
        return mContentView;
    }

    /**
     * 清空缓存的界面控件数据，结束加载界面
     */
    public void finish()
    {
        // Dropping the map stops setViewBitmap from applying results of loads still running,
        // because getLoadViews then returns null.
        if (mLoadViews != null) {
            mLoadViews.clear();
            mLoadViews = null;
        }

        if (mImageCacheManager != null) {
            // Recycles every bitmap this view cached.
            mImageCacheManager.recycledBitmaps();
        }

        // Any exception from the table while clearing the visible cell is swallowed, so finish()
        // always completes.
        try {
            checkAndReleasePicWhenPause(true);
        }
        catch (Exception e) {

        }
    }

    /**
     * 处理界面的更新
     */
    public void update()
    {
        // On first load the overlay shows a spinner and blocks the table until
        // mUpdateFinishListener handles the first page; later calls only rebuild the rows from
        // mData.
        if (mModel.isFirstLoad()) {
            showNoticeView(true, "正在加载...", false, true);
            mModel.update(ModelUpdateType.Update_FirstRequest);
        }
        else {
            refresh();
        }
    }

    /**
     * Reloading asks the data source for each visible row again, and each rebuilt cell starts a
     * new profile request in updateData.
     */
    public void refresh()
    {
        // 更新tableView
        mTableView.reloadData();
    }

    /**
     * 进入到后台时
     */
    public void pause()
    {
        // 释放图片
        checkAndReleasePicWhenPause(false);
    }

    /**
     * 检查并释放不在可视区域的图片，以释放出来数据空间 当Pause时执行改方法
     */
    private void checkAndReleasePicWhenPause(boolean isFinish)
    {
        // The index paths of the rows now on screen; only their cells are inspected below.
        List<IndexPath> visibleItems = mTableView.getVisibleItem();

        // With nothing visible there is no list of urls to keep, so nothing is recycled on pause.
        if (visibleItems == null) {
            return;
        }

        if (visibleItems.size() == 0) {
            return;
        }

        // 记录可视化引用列表，并释放不可视的图片数据
        IndexPath indexPath;
        int section;
        int row;
        EvTableViewCell cell;

        // Avatar urls of the visible rows with duplicates removed; these bitmaps are kept on
        // pause.
        List<String> visibleReferences = new ArrayList<String>();

        for (int index = 0; index < visibleItems.size(); index++) {
            indexPath = visibleItems.get(index);
            section = indexPath.section;
            row = indexPath.row;

            cell = mTableView.getCell(section, row);
            if (cell == null) {
                EvLog.w("cell null:section=" + section + ",row=" + row);
                continue;
            }

            // A visible cell without a custom icon ends the whole method, so nothing is recycled
            // in that pass.
            if (cell.getCustomIconView() == null)
            {
                return;
            }

            // In the finish case the first visible cell found gets its avatar and accessory
            // background cleared, and the method returns.
            if (isFinish) {
                // 释放掉图片资源
                ((EvImageView) cell.getCustomIconView()).setImageResource(0);
                EvButton accessoryView = cell.getAccessoryView();
                if (accessoryView != null) {
                    accessoryView.setBackgroundResource(0);
                }
                return;
            }
            else {
                // 记录下不能被释放的图片对应的url
                Object tag = cell.getCustomIconView().getTag();
                // setUrlImage sets the tag to the avatar url, so a non-empty string tag identifies
                // the bitmap this cell shows.
                if (tag != null && tag instanceof String && !EvStringUtil.isEmpty((String) tag)) {
                    String url = (String) tag;
                    if (!visibleReferences.contains(url)) {
                        visibleReferences.add(url);
                    }
                }
            }
        }

        // The pause path recycles cached bitmaps whose url is not in the list, e.g. visible A and
        // B with cache A, B, C frees only C; an empty list leaves the cache untouched.
        if (!isFinish && visibleReferences.size() > 0) {
            // 将不在参数表中的url对象所对应的图片资源释放掉
            mImageCacheManager.recycleBitmapsWithExceptlist(visibleReferences);
        }
    }

    /*******************************************************************************
     * 内部函数
     ******************************************************************************/

    /**
     * 初始化界面，创建控件
     */
    private void initView(Context context)
    {
        // 设置内容页面的frame布局
        FrameLayout contentFrameView = new FrameLayout(context);
        // The frame uses the app's default page color, while the table sets its own light grey
        // background below.
        contentFrameView.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        mContentView = contentFrameView;

        // 初始化列表
        mTableView = new AppEdgeUpdateTableView(context, EvTableViewType.Plain);
        // The footer lets the user load the next page; the header load is turned off.
        mTableView.setFooterLoadEnabled(true);
        mTableView.setHeaderLoadEnabled(false);

        mTableView.setBackgroundColor(Color.rgb(242, 242, 242));

        // 将列表添加到内容
        LayoutParams tableLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The table is added first, so the notice layout added next draws on top of it at the same
        // full size.
        contentFrameView.addView(mTableView, tableLayoutParams);

        // 初始化加载布局
        initNoticeView();

        // 把加载布局添加到ContentView
        LayoutParams noticeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Centers the inflated notice content inside the frame.
        noticeLayoutParams.gravity = Gravity.CENTER;
        contentFrameView.addView(mNoticeLayout, noticeLayoutParams);

        // The view starts with the overlay hidden and the table interactive; update() shows the
        // overlay for the first load.
        this.showNoticeView(false, false);
    }

    /**
     * 设置控件的 响应侦听
     */
    private void setViewListener()
    {
        // The data source and listeners are attached here, after initView has created mTableView.
        mTableView.setDataSource(mTableViewDataSource);
        mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
        mTableView.setOnDeselectCellListener(mTableViewDeSelectCellListener);
        mTableView.setFooterOnLoadListener(mTableViewFooterConfirmUpdateListener);
    }

    /**
     * 显示或隐藏提示信息
     */
    private void showNoticeView(boolean isShow, String text, boolean refreshEnable, boolean bNeedProgressBar)
    {
        // Sets the text and refresh-button state first, then shows or hides the overlay; hiding
        // ignores the text.
        if (isShow) {
            resetNoticeView(text, refreshEnable);
            showNoticeView(true, bNeedProgressBar);
        }
        else {
            showNoticeView(false, false);
        }
    }

    /**
     * While the overlay shows, the table takes no touches; hiding it always hides the spinner too
     * and turns touches back on.
     */
    private void showNoticeView(boolean isShow, boolean bNeedProgressBar)
    {
        if (isShow) {
            if (bNeedProgressBar) {
                mNoticeProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                mNoticeProgressBar.setVisibility(View.GONE);
            }
            mNoticeLayout.setVisibility(View.VISIBLE);
            mTableView.setAllowUserInteraction(false);
        }
        else {
            mNoticeLayout.setVisibility(View.GONE);
            mNoticeProgressBar.setVisibility(View.GONE);
            mTableView.setAllowUserInteraction(true);
        }
    }

    /**
     * Builds the notice views if they are missing, then sets the text and shows the refresh button
     * only when bRefreshEnable is true.
     */
    private void resetNoticeView(String text, boolean bRefreshEnable)
    {
        if (mNoticeLayout == null) {
            this.initNoticeView();
        }

        mNoticeTxtView.setText(text);
        if (bRefreshEnable) {
            mNoticeBtnView.setVisibility(View.VISIBLE);
        }
        else {
            mNoticeBtnView.setVisibility(View.GONE);
        }
    }

    /*
     * 初始化加載布局 控件引用 以及 設置響應監聽
     */
    private void initNoticeView()
    {
        // The three widgets are found by id in the page_noticeview_layout resource; the later
        // calls depend on these ids being present.
        mNoticeLayout = (LinearLayout) View.inflate(mContextReference.get(), R.layout.page_noticeview_layout, null);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);

        // An empty listener still makes the overlay clickable, so taps on it are taken by the
        // overlay and do not reach the table underneath.
        mNoticeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });

        // Refresh: reset the model to first-load, re-enable the footer, empty the data and the
        // table, clear the list operation's cache, then call update(); setFirstLoad must come
        // first so update() takes the first-load branch.
        mNoticeBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mModel.setFirstLoad();
                mTableView.setFooterLoadEnabled(true);
                mData.clear();
                mTableView.reloadData();
                NewAddFriendListOperation.getInstance().clearCache();
                // 更新
                update();
            }
        });
        // Hidden until the model reports an empty list or a failure.
        mNoticeBtnView.setVisibility(View.GONE);
    }

    /**
     * 添加url对应的界面控件绑定的map
     * 
     * @param url
     *            图片url
     * @param view
     *            控件类
     */
    private void addLoadViewMap(String url, View view)
    {
        // Creates the list for a new url on demand, and a view already in the list is not added
        // twice; this does nothing after finish().
        if (mLoadViews != null) {
            List<View> views;
            if (!mLoadViews.containsKey(url)) {
                views = new ArrayList<View>();
                mLoadViews.put(url, views);
            }
            else {
                views = mLoadViews.get(url);
            }

            if (views != null && !views.contains(view)) {
                views.add(view);
            }
        }
    }

    /**
     * 获取指定url对应的界面控件
     */
    private List<View> getLoadViews(String url)
    {
        // Returns null when finish() has dropped the map or when nothing waits for the url.
        List<View> views = null;
        if (mLoadViews != null) {
            views = mLoadViews.get(url);
        }

        return views;
    }

    /**
     * 删除url对应的界面控件
     */
    private void removeLoadViewMap(String url, View view)
    {
        // Unbinds one view from a url but leaves the url's entry, even if its list becomes empty.
        if (mLoadViews != null) {
            if (mLoadViews.containsKey(url)) {
                List<View> views = mLoadViews.get(url);
                if (views != null && views.contains(view)) {
                    views.remove(view);
                }
            }
        }
    }

    /**
     * 删除指定的url的映射
     */
    private void removeLoadViewsWithUrl(String url)
    {
        // Drops the url's whole list once its load has ended.
        if (mLoadViews != null) {
            mLoadViews.remove(url);
        }
    }

    /**
     * Binds a view to an avatar url: unbinds it from any earlier url, shows a live cached bitmap
     * at once, or else starts a loader request whose callback fills every view still tagged with
     * this url.
     */
    private void setUrlImage(String url, int cellIndex, View view)
    {
        String lastTagUrl = null;
        Object oldTag = view.getTag();
        if (oldTag != null && oldTag instanceof String) {
            lastTagUrl = (String) oldTag;
        }
        // The view moved to a different url, so its old download is cancelled and it stops waiting
        // for the old result.
        if (lastTagUrl != null && !lastTagUrl.equals(url)) {
            EvImageLoader.getInstance().CancelImageLoad(lastTagUrl);
            removeLoadViewMap(lastTagUrl, view);
        }

        // The view is registered before the load starts so the callback can find it.
        addLoadViewMap(url, view);

        // 记录当前url
        view.setTag(url);

        // 进行image的读取
        if (mImageCacheManager.isExistInCache(url)) {
            // A cached entry may hold a recycled bitmap after pause(); that entry is removed and
            // the code falls through to a fresh load.
            Bitmap oldBitmap = mImageCacheManager.getBitmapFromCache(url);
            if (oldBitmap == null || oldBitmap.isRecycled()) {
                mImageCacheManager.removeBitmap(url);
            }
            else {
                // 设置成功了
                mImageCacheManager.addPicUrl(url, false);
                // Non-ImageView views keep their url binding, but a cached bitmap is only set on
                // an ImageView.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(oldBitmap);
                }

                // Cache hit: the view still appears in mLoadViews but no loader callback will come
                // for it.
                return;
            }
        }

        // The loader shows DEFAULT_ICON_ID until the image arrives or when it fails, rounds the
        // bitmap with radius -1, uses its own cache with soft references and does not resize; the
        // row index travels in exObject.
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        imageLoadParam.exObject = cellIndex;
        imageLoadParam.url = url;
        imageLoadParam.resId = DEFAULT_ICON_ID;
        imageLoadParam.mRoundEnable = true;
        imageLoadParam.mRoundRadius = -1;
        imageLoadParam.mUsingCacheEnable = true;
        imageLoadParam.mResizeEnable = false;
        imageLoadParam.mUsingSoftRef = true;

        // 根据view 设置图像
        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult loadResult)
            {
                if (loadResult != null) {
                    if (loadResult.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    }

                    // Results of every status, including loading and failure, go to setViewBitmap.
                    setViewBitmap(loadResult);
                }
            }
        };

        // 标记为准备加载 对应的图片
        mImageCacheManager.addPagePicUrl(url);
        // The url is noted in the cache manager before the download starts, then the shared loader
        // is asked to fetch and display it.
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }

    /**
     * 图片下载结果回调，设置ImageView 的图片
     * 
     * @param loadResult
     *            图片下载结果
     */
    private void setViewBitmap(ImageLoadResult loadResult)
    {
        // Nothing to do when finish() dropped the map or every view already moved to another url.
        List<View> views = getLoadViews(loadResult.url);
        if (views == null || views.size() == 0) {
            return;
        }

        for (int index = 0; index < views.size(); index++) {
            View view = views.get(index);
            if (view == null) {
                continue;
            }

            // Tags on these views are only ever set to url strings or null, so the cast holds.
            String tagurl = (String) view.getTag();
            // A reused view now waits for another url; it is removed, and index is stepped back so
            // the next view is not skipped, e.g. with views [a,b,c] and b stale, index 1 becomes 0
            // and the loop goes on to c at index 1.
            if (!EvStringUtil.isEqual(loadResult.url, tagurl, false)) {
                // tag已变，不再设置该view
                EvLog.i(TAG, "saved=" + tagurl + ",cur=" + loadResult.url);
                views.remove(index);
                index--;
                continue;
            }

            // Success shows the downloaded bitmap; any other status shows the default resource
            // from the result.
            if (view instanceof ImageView) {
                if (loadResult.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    ((ImageView) view).setImageBitmap(loadResult.bitmap);
                }
                else {
                    ((ImageView) view).setImageResource(loadResult.defaultResId);
                }
            }
        }

        // 完成了 则进行 对应的界面控件删除
        if (loadResult.status != ImageLoadStatus.ImageLoadStatus_Loading) {
            // Every status except loading ends the binding for the url, while a loading status
            // keeps the views for the next callback.
            this.removeLoadViewsWithUrl(loadResult.url);
        }
    }

    /*******************************************************************************
     * 对外调用
     ******************************************************************************/
    public void setJumpToPageListener(CustomListeners.IJumpToPageListener listener)
    {
        // Must be set before the user taps a row or an added button, since both call onJump on
        // this listener.
        mJumpToPageListener = listener;
    }

    /*******************************************************************************
     * 表格数据提供 和 响应事件
     ******************************************************************************/

    private static final String FRIEND_NO_ADD = "0";
    /**
     * Values of the isAdd field: "0" is a pending request and "1" is already added; any other
     * value leaves the accessory button blank.
     */
    private static final String FRIEND_ADDED = "1";

    // 表格数据提供
    private EvTableViewDataSource mTableViewDataSource = new EvTableViewDataSource() {
        @Override
        public int numberOfSection(EvTableView tableView)
        {
            // The list is one flat section.
            return 1; // 默认也就只有个1个section
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section)
        {
            // One row per entry in mData.
            return mData.size();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row)
        {

            // Cells are reused under this view's own hash code, so this list only gets back cells
            // it created itself.
            NewTableViewCell cell = (NewTableViewCell) tableView.dequeueReusableCellWithIdentifier(NewFriendListView.this.hashCode());
            if (cell == null) {
                // The setup below runs only for new cells; a reused cell keeps it, and only
                // updateData runs each time.
                cell = new NewTableViewCell(mContextReference.get(), NewFriendListView.this.hashCode());
                // 延展界面焦点设置
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setIconViewReserveSpace(true);
                cell.setHighlightable(true);

                cell.setIconMaskWithRoundedRect(false);

                EvMargin contentMargin = new EvMargin();
                // The margin returned by the cell is widened by 4 dp on the left and written back;
                // the EvMargin created above is discarded.
                contentMargin = cell.getContentMargin();
                contentMargin.left = contentMargin.left + (int) (4 * EvUIKit.getScreenDensity());
                cell.setContentMargin(contentMargin);

                // The main label's layout params are changed in place to an 8 dp left margin, with
                // no further call to apply them.
                LayoutParams params = (LayoutParams) cell.getCenterMainLabel().getLayoutParams();
                params.leftMargin = (int) (8 * EvUIKit.getScreenDensity());

                cell.setIconSize(mDefaultIconSize);

                // Icon and button start non-clickable so taps reach the row; setValues makes the
                // button clickable for pending requests.
                cell.getIconView().setClickable(false);
                cell.getAccessoryView().setClickable(false);

                // 设置右侧添加的图标
                Resources resources = mContextReference.get().getResources();
                // Right arrow as the default accessory icon; setValues clears it when it sets the
                // accept state.
                cell.getAccessoryView().setIcon(resources.getDrawable(R.drawable.arrow_right_darkgray));
                cell.getAccessoryView().setVisibility(View.VISIBLE);
                cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);

            }

            // Binding starts a profile request, so the cell first shows blank or default values
            // until mUserInfoFinishListener fills it.
            UserExInfo rowData = mData.mDatas.get(row);

            // 更新显示
            cell.updateData(rowData, row);
            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section)
        {
            // No section header.
            return null;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section)
        {
            // No section footer.
            return null;
        }

    };

    // table view 选择响应
    private OnSelectCellListener mTableViewSelectCellListener = new OnSelectCellListener() {
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row, EvTableViewCellStatus status)
        {
            // Taps outside the data range are ignored.
            if (row >= 0 && row < mData.size()) {
                UserExInfo rowData = mData.mDatas.get(row);
                String playerId = rowData.userId;

                // A row without a user id only shows a toast and no jump.
                if (EvStringUtil.isEmpty(playerId)) {
                    EvToast.show(mContextReference.get(), "会员编号不能为空");
                }
                else {

                    // 跳转到个人主页
                    KmeHomePageParams params = new KmeHomePageParams(0);
                    // The home page is opened for this user id and will report back through
                    // onFinishMemberPageListener.
                    params.customerid = playerId;
                    params.onFinishListener = onFinishMemberPageListener;
                    mJumpToPageListener.onJump(KmeHomePage.class, params);

                    // Painting the row in the normal 252 grey makes a highlighted new request look
                    // read.
                    tableView.getCell(section, row).getCustomBackgroundView().setBackgroundColor(Color.rgb(252, 252, 252));
                }
            }
            return;
        }
    };

    private OnDeselectCellListener mTableViewDeSelectCellListener = new OnDeselectCellListener() {

        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row, EvTableViewCellStatus status)
        {
        }
    };

    // table view 更多加载回调
    private OnLoadListener mTableViewFooterConfirmUpdateListener = new OnLoadListener() {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView)
        {
            // 进行更新操作，发送到更新的通知
            mModel.update(ModelUpdateType.Update_NextPage);
        }
    };

    // 数据模型监听
    private IUpdateFinishListener mUpdateFinishListener = new IUpdateFinishListener() {
        @Override
        public void onFinish(ModelResultType resultType, Object resultData)
        {
            // On success with a null resultData: reload the table, show an empty-state overlay or
            // hide it, then set the footer to finished or to "no more data".
            if (resultType == ModelResultType.Result_Success) {
                if (resultData == null) {
                    // Presets the notice text with the "none" string and hides the button; the
                    // empty branch below overwrites both.
                    resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_none), false);

                    // 更新tableView
                    mTableView.reloadData();

                    // Empty list: overlay without spinner, a non-clickable empty picture and a
                    // fixed message; the table stays blocked while it shows.
                    if (mData.size() == 0) {
                        showNoticeView(true, false);

                        mNoticeBtnView.setVisibility(View.VISIBLE);
                        mNoticeBtnView.setImageResource(R.drawable.notice_image_empty);

                        mNoticeTxtView.setText("暂无新增好友申请噢");
                        mNoticeBtnView.setClickable(false);
                    }
                    else {
                        showNoticeView(false, false);
                    }

                    // 设置更新结果
                    if (mData.isLoadFinish()) {
                        mTableView.setFooterLoadEnabled(false);
                        // 设置没有更多的数据了
                        mTableView.footerNotifyLoadNoMoreData();
                    }
                    else {
                        mTableView.footerNotifyLoadFinish();
                    }
                }
            }
            else {
                // 请求失败
                // 无数据时显示刷新提示，否则提示加载失败
                if (resultData == null) {
                    // A failure with nothing loaded shows a clickable refresh button in the
                    // overlay; with rows present only the footer shows the failure so the rows
                    // stay usable.
                    if (mData.size() <= 0) {
                        showNoticeView(true, false);

                        mNoticeBtnView.setImageResource(R.drawable.refresh_list);
                        mNoticeBtnView.setClickable(true);

                        // Passing true here makes the refresh button visible and sets the failed
                        // text.
                        resetNoticeView(mContextReference.get().getResources().getString(R.string.em_load_failed), true);
                    }
                    else {
                        mTableView.footerNotifyLoadFailed();
                    }
                }
            }

        }
    };

    /**
     * Row cell: updateData starts a profile request for the row's user, and the result calls
     * setValues, which draws the avatar, background, name, signature and accept button.
     */
    private class NewTableViewCell extends EvTableViewCell
    {
        /**
         * The request record for this row; the profile result is shown together with it in
         * setValues.
         */
        private UserExInfo mUserExInfo = null;
        /**
         * Set to this cell in updateData; setValues and the click handler use it.
         */
        private NewTableViewCell instance = null;
        /**
         * Row index at bind time, used to pass the index to the image loader and to mark the row
         * as added after accepting.
         */
        private int row = 0;
        /**
         * Id of the running profile request, -1 before the first one; used to remove its observer
         * when the cell is reused.
         */
        private long operationId = -1;

        /**
         * 构造方法
         */
        public NewTableViewCell(Context context, int cellIdentifier)
        {
            super(context, cellIdentifier);
        }

        @Override
        protected void onPrepareForReuse()
        {
            // Empty records blank the name, signature and button and show the default portrait, so
            // a reused cell does not show the previous user.
            UserExInfo info = new UserExInfo();
            UserInfoData data = new UserInfoData();
            this.setValues(info, data);

            // 如果原先有的话，则删除掉
            UserInfoUpdateOperation.instance().removeObserver(operationId);

            // The observer of the old row's profile request is removed first, so a late result
            // cannot overwrite the cell's next row.
            super.onPrepareForReuse();
        }

        public void updateData(UserExInfo info, int row)
        {
            // The row data is saved because the profile result arrives later and is shown together
            // with it.
            mUserExInfo = info;
            instance = this;
            this.row = row;

            // 替换显示图片 如果原先有的话则删除掉
            View iconView = instance.getCustomIconView();

            // 看自定义的有就不要显示原先的
            instance.getIconView().setVisibility(View.GONE);

            // Makes sure the cell has its own EvImageView as a custom icon, because the built-in
            // icon view is hidden.
            if (iconView == null || !(iconView instanceof EvImageView)) {
                iconView = new EvImageView(mContextReference.get());
                instance.setCustomIconView(iconView);
            }

            ((EvImageView) iconView).setImageResource(R.drawable.portrait_default);

            // 删除原来的url
            Object oldTag = iconView.getTag();
            // The previous row's avatar download is cancelled and unbound, and the tag cleared, so
            // setUrlImage does not treat it as stale.
            if (oldTag != null && oldTag instanceof String) {
                String oldUrl = (String) oldTag;
                EvImageLoader.getInstance().CancelImageLoad(oldUrl);
                removeLoadViewMap(oldUrl, iconView);
                iconView.setTag(null);
            }

            // 进行相关数据显示
            UserInfoUpdateOperationParam param = new UserInfoUpdateOperationParam();
            // The request only needs the user id of the row.
            param.userId = info.userId;

            // The observer's result goes to this cell's mUserInfoFinishListener.
            EvOperationObserver observer = UserInfoUpdateOperation.instance().createObserver();
            observer.setOwner(TAG);
            observer.onFinishListener = mUserInfoFinishListener;

            // The id is kept so onPrepareForReuse can detach this request's observer.
            operationId = UserInfoUpdateOperation.instance().start(param, observer);
        }

        // 内部设置
        private void setValues(UserExInfo info, UserInfoData userInfoData)
        {
            // 替换显示图片
            View iconView = instance.getCustomIconView();

            // 看自定义的有就不要显示原先的
            instance.getIconView().setVisibility(View.GONE);

            // Same check as in updateData: the custom icon must be an EvImageView before its image
            // is set.
            if (iconView == null || !(iconView instanceof EvImageView)) {
                iconView = new EvImageView(mContextReference.get());
                instance.setCustomIconView(iconView);
            }
            ((EvImageView) iconView).setImageResource(R.drawable.portrait_default);

            // 取出头像的URl 若不可使用则显示默认
            String url = userInfoData.lavatarid;
            // Avatar url from the profile data; it is null after a reset with empty data.
            EvLog.w(TAG, "url:" + url);

            // A null url keeps the default portrait; any other value, even an empty one, goes
            // through setUrlImage.
            if (url != null) {

                // 可以设置新图片
                setUrlImage(url, row, instance.getCustomIconView());
            }

            // A "1" in the isNew field marks an unseen request and gets a highlighted background
            // below.
            String isNew = info.isNew;
            EvLog.w("addlin", "isNew:" + isNew);
            // Each call installs a new background view; the cast of its layout params assumes
            // setCustomBackgroundView gave it FrameLayout params, and the 1 px top margin leaves a
            // line above each row.
            View BgView = new View(mContextReference.get());
            instance.setCustomBackgroundView(BgView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) BgView.getLayoutParams();
            params.setMargins(0, 1, 0, 0);

            // New requests use a blue-grey background; everything else and every tapped row use
            // 252 grey.
            if ("1".equals(isNew)) {
                // 设置为选中背景颜色
                BgView.setBackgroundColor(Color.rgb(237, 242, 245));
            }
            else {
                BgView.setBackgroundColor(Color.rgb(252, 252, 252));
            }

            // 设置名字
            View nameLabel = instance.getCustomCenterMainLabel();
            // The nickname layout is inflated once and reused while it is still a LinearLayout.
            if (nameLabel == null || !(nameLabel instanceof LinearLayout)) {
                nameLabel = LayoutInflater.from(mContextReference.get()).inflate(R.layout.discover_add_friend_sex, null);
                instance.setCustomCenterMainLabel(nameLabel);
            }
            TextView nicknameTV = (TextView) nameLabel.findViewById(R.id.nickname);
            // Nickname at 16 sp; the gender icon is drawn to its right.
            nicknameTV.setText(userInfoData.nicekName);
            nicknameTV.setTextSize(16);

            String gender = userInfoData.gender;
            // Gender "1" shows the female icon, "0" the male icon, any other value no icon.
            if ("1".equals(gender)) {
                Drawable draw = null;
                draw = mContextReference.get().getResources().getDrawable(R.drawable.woman_sex_icon);
                nicknameTV.setCompoundDrawablesWithIntrinsicBounds(null, null, draw, null);
            }
            else if ("0".equals(gender)) {
                Drawable draw = null;
                draw = mContextReference.get().getResources().getDrawable(R.drawable.man_sex_icon);
                nicknameTV.setCompoundDrawablesWithIntrinsicBounds(null, null, draw, null);
            }
            else {
                nicknameTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // The signature reuses the same layout and its nickname TextView, in grey at 12 sp.
            View contentView = instance.getCustomCenterSubLabel();
            if (contentView == null || !(contentView instanceof LinearLayout)) {
                contentView = LayoutInflater.from(mContextReference.get()).inflate(R.layout.discover_add_friend_sex, null);
                instance.setCustomCenterSubLabel(contentView);
            }
            //显示个性签名
            String content = info.content;
            TextView contentTV = (TextView) contentView.findViewById(R.id.nickname);
            contentTV.setTextColor(Color.rgb(150, 150, 150));
            contentTV.setText(content);
            contentTV.setTextSize(12);

            // 设置同意状态
            instance.getAccessoryView().setMinWidth(mAccessoryViewMinWidth);

            // The add state is captured at bind time; the click handler below uses this value, not
            // a later change to the data.
            final String index = info.isAdd;

            // Pending: a clickable blue "同意" (agree) button with its background.
            if (FRIEND_NO_ADD.equals(index)) {
                // 等待添加
                instance.getAccessoryView().setClickable(true);
                instance.getAccessoryView().setBackgroundResource(0);
                instance.getAccessoryView().setIcon(null);
                instance.getAccessoryView().setBackgroundResource(R.drawable.follow_btn_bg);
                instance.getAccessoryView().setText("同意");
                instance.getAccessoryView().setTextColor(0xFF3BA8C7);
                instance.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            else if (FRIEND_ADDED.equals(index)) {
                // 已添加
                instance.getAccessoryView().setClickable(false);
                instance.getAccessoryView().setBackgroundResource(0);
                instance.getAccessoryView().setIcon(null);
                instance.getAccessoryView().setText("已添加");
                instance.getAccessoryView().setTextColor(0xFF969696);
                instance.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            }
            else {
                // 不展示
                instance.getAccessoryView().setClickable(false);
                instance.getAccessoryView().setBackgroundResource(0);
                instance.getAccessoryView().setIcon(null);
                instance.getAccessoryView().setText("");
                instance.getAccessoryView().setTextColor(0xFF969696);
                instance.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Centers the button text.
            instance.getAccessoryView().setGravity(Gravity.CENTER);

            // Tapping the button resets the row to the normal background; for an added friend it
            // opens the home page, otherwise it sends an agree request.
            instance.getAccessoryView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0)
                {
                    EvLog.w("addlin", "onClick:" + index);
                    instance.getCustomBackgroundView().setBackgroundColor(Color.rgb(252, 252, 252));
                    // 已添加则跳转到个人主页，否则同意好友申请
                    if (FRIEND_ADDED.equals(index)) {
                        KmeHomePageParams params = new KmeHomePageParams(0);
                        params.customerid = userInfoData.userId;
                        params.onFinishListener = onFinishMemberPageListener;
                        mJumpToPageListener.onJump(KmeHomePage.class, params);
                    }
                    else {
                        // A blocking overlay with a spinner stays up until
                        // mFriendOperFinishListener answers.
                        showNoticeView(true, "正在请求...", false, true);

                        FriendOperParam param = new FriendOperParam();
                        param.friendId = userInfoData.userId;
                        // The operation type asks the server to accept this friend request.
                        param.operType = DCMsgConst.FRIEND_OPERATION_AGREE; // 同意添加好友

                        EvOperationObserver observer = FriendOperOperation.getInstance().createObserver();
                        observer.setOwner(TAG);
                        // The result goes to this cell's mFriendOperFinishListener.
                        observer.onFinishListener = mFriendOperFinishListener;

                        FriendOperOperation.getInstance().start(param, observer);
                    }
                }
            });
        }

        // 用户资料获取完成
        private EvOperationEventListener mUserInfoFinishListener = new EvOperationEventListener() {
            @Override
            public void onEvent(EvOperationData eventData)
            {
                // Logs true when the profile request did not succeed.
                EvLog.w(TAG, "onEvent:" + (eventData.result.resultType != EvOperationResultType.Success));
                // Only a successful result fills the cell; on failure it keeps the blank values
                // and default portrait.
                if (eventData.result.resultType == EvOperationResultType.Success) {
                    // 信息获取
                    UserInfoUpdateOperationResult result = (UserInfoUpdateOperationResult) eventData.result;
                    UserInfoData resultData = result.resultData;

                    setValues(mUserExInfo, resultData);
                }
            }
        };

        // 好友请求成功
        private EvOperationEventListener mFriendOperFinishListener = new EvOperationEventListener() {
            @Override
            public void onEvent(EvOperationData eventData)
            {
                // The overlay is hidden for any result, so a failed accept only unblocks the list.
                showNoticeView(false, false);
                if (eventData.result.resultType == EvOperationResultType.Success) {

                    //操作成功，主动刷新列表
                    mModel.setmIsFriendChange(true);
                    EvLog.w("addlin", "更新");
                    // Uses the row saved at bind time and checks its range, since the data may
                    // have been cleared or reloaded since.
                    int index = row;

                    if (index >= 0 && index < mData.size()) {
                        // Setting isAdd to "1" makes the reload below show the row as added.
                        mData.mDatas.get(index).isAdd = FRIEND_ADDED;
                    }
                    // 更新tableView
                    mTableView.reloadData();

                }
            }
        };

    }

    // 个人界面返回的处理
    private IOnEventListener onFinishMemberPageListener = new IOnEventListener() {

        @Override
        public void onEvent(Object eventData)
        {
            // Acts only when the returned home page reports that the friend relation changed.
            if (eventData != null && eventData instanceof MyKmeUtil.MemberPageModifyResultData) {
                MyKmeUtil.MemberPageModifyResultData resultData = (MyKmeUtil.MemberPageModifyResultData) eventData;
                // Resets to first-load, re-enables the footer and empties the data, table and list
                // cache, as the refresh button does but without calling update(), so the next
                // update() call loads the first page again.
                if (resultData.isFriendTypeChanged == true) {
                    EvLog.i(TAG, "NewFriendListView" + ">isFriendTypeChange!");

                    // 列表刷新
                    mModel.setFirstLoad();
                    mTableView.setFooterLoadEnabled(true);
                    mData.clear();
                    mTableView.reloadData();
                    NewAddFriendListOperation.getInstance().clearCache();
                }
                else {
                    EvLog.i(TAG, "NewFriendListView" + ">not friendTypeChange!");
                }
            }
        }
    };
}
