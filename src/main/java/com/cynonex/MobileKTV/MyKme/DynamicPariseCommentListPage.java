/*
 * Shows one dynamic post's list of likers or commenters, chosen by
 * PariseCommentListPageParam.listType, and fetches it from DataProxy in pages of mRequestNum rows.
 * Each onResume registers mDataListener and either requests the next page or just redraws. Each
 * reply is merged into mDatas, with duplicates dropped, before the table is reloaded, and the data
 * source builds every row through initCell. Avatars go through setUrlImage, which binds each view
 * to its URL by view tag and mLoadViewMap so a late load callback only paints a view still showing
 * that URL. Row taps open KmeHomePage; in like lists the accessory button opens FriendValidPage,
 * and both report back through onFinishMemberPageListener.
 */
package com.cynonex.MobileKTV.MyKme;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicPariseCommentListPage extends AppPage {
    private static final String TAG = DynamicPariseCommentListPage.class.getSimpleName();
    /**
     * Used as the page size sent as "requestnum" and as the size of the window of trailing rows
     * the D840 handler checks for duplicates.
     */
    private final int mRequestNum = 20;
    public static final String LIST_TYPE_PARISE = "0";
    public static final String LIST_TYPE_COMMENT = "1";
    private static final int CELL_MIN_HEIGHT = 48;
    private PariseCommentListPageParam mPageParam;
    private Context mContext;
    private DragUpdateTableView mTableView = null;
    private List<Map<String, String>> mDatas = null;
    /**
     * Given in dp and turned into pixels once in onCreate; the compound multiply truncates, so 66
     * at density 2.75 becomes 181.
     */
    private int mAccessoryViewMinWidth = 66;// 加为好友按钮的宽度
    private int mAccessoryViewHeight = 34;
    /**
     * Row whose accessory button was last tapped; -1 means none, and the D824 handler only edits a
     * row when this is not -1.
     */
    private int mSelectIndex = -1;
    private ImageCacheManager mImageCacheManager = null;// 图片缓冲管理
    private String mPicUrlhead;
    // 加载图片的imageView对上下文
    private Map<String, View> mLoadViewMap = null;
    /**
     * Gates avatar loading inside initCell; scrolling clears it so rows built mid-scroll keep the
     * default portrait, and it is set again on resume and after each data reply.
     */
    private boolean m_bNeedToLoadImageWhenGetCell = true;
    /**
     * Stays true until the first successful D840 reply, so each onResume before that requests
     * again; set back to true when a friend change clears the list.
     */
    private boolean mNeedRequestData = true;
    private LinearLayout mNoticeLayout;
    private TextView mNoticeTextView;
    private ImageView mNoticeBtnView;
    private IOnEventListener mOnFinishListener = null;
    /**
     * Set only by the D824 handler; onFinishPage hands it to mOnFinishListener if the same user is
     * still logged in.
     */
    private boolean mIsModified = false;// 好友信息是否有变化

    public DynamicPariseCommentListPage() {
        super();
    }

    public static class PariseCommentListPageParam extends AppPage.AppPageParam {
        public String listType = LIST_TYPE_PARISE;// 0：赞列表；1：评论列表；
        public String customerId;
        public String dynamicId;

        public PariseCommentListPageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    @Override
    protected String getTitleText() {
        // Any listType other than "0" gets the comment title.
        return mPageParam.listType.equals(LIST_TYPE_PARISE) ? "赞" : "评论";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // The page cannot run without this cast succeeding, since title, request and cell building
        // all read mPageParam.
        mPageParam = (PariseCommentListPageParam) param;

        mContext = getContext();
        mDatas = new ArrayList<Map<String, String>>();
        mImageCacheManager = new ImageCacheManager();

        mLoadViewMap = new HashMap<String, View>();

        // Converted here and nowhere else, so onCreate must run once per instance or the sizes
        // would be scaled twice.
        mAccessoryViewMinWidth *= EvUIKit.getScreenDensity();
        mAccessoryViewHeight *= EvUIKit.getScreenDensity();

        initPageViews();
        setViewListeners();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        // Registered only while resumed (onPause removes it), so replies that arrive while the
        // page is paused are never merged.
        DataProxy.getInstance().addDataEventListener(mDataListener);
        m_bNeedToLoadImageWhenGetCell = true;
        // Before the first successful load this sends a request; after that it only redraws, and
        // the reload builds avatars since the flag was just set.
        if (mNeedRequestData) {
            requestSearchList();
        } else {
            mTableView.reloadData();
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {

        // Nulling the map makes getLoadViewMapView return null, so image callbacks that finish
        // after destruction change no view.
        if (null != mLoadViewMap) {
            mLoadViewMap.clear();
            mLoadViewMap = null;
        }
        if (null != mImageCacheManager) {
            mImageCacheManager.recycledBitmaps();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected boolean onBackKeyClick() {
        onFinishPage();
        return true;
    }

    /**
     * With a listener: no saved customer id means finish without notifying; a saved id equal to
     * the current one passes mIsModified; any other id passes false, so a user switch is never
     * reported as a change.
     */
    private void onFinishPage() {
        // TODO 赞列表，有添加好友是否考虑返回刷新？
        if (null != mOnFinishListener) {
            String custom = EvAppState.getInstance().getCustomerState().getCustomID();
            if (null == EvCustomerState.getSavedCustomerId(getContext())) {
                this.finish();
                return;
            }
            // 是否同一个用户登录，而不是已经切换用户
            if (EvCustomerState.getSavedCustomerId(getContext()).equals(custom)) {
                mOnFinishListener.onEvent(mIsModified);
            } else {
                mOnFinishListener.onEvent(false);
            }
        }
        this.finish();
    }

    private void initPageViews() {
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);

        mTableView = new DragUpdateTableView(mContext, EvTableView.EvTableViewType.Plain);
        FrameLayout tableViewContainer = new FrameLayout(getContext());
        tableViewContainer.setBackgroundColor(getContext().getResources().getColor(
                R.color.bg_gray));
        tableViewContainer.addView(mTableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setContentView(tableViewContainer);
    }

    /**
     * Footer loading drives paging through getMoreResult; header pull-to-refresh is turned off, so
     * the list only grows downward.
     */
    private void setViewListeners() {
        mTableView.setDataSource(mTableViewDataSource);
        mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
        mTableView.setFooterOnLoadListener(mTableViewFooterOnLoadListener);
        mTableView.setOnScrollStateChangedListener(mOnScrollStatusChangedListener);
        mTableView.setFooterLoadEnabled(true);
        mTableView.setHeaderLoadEnabled(false);

        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishPage();
            }
        });
    }

    private int getDataCount() {
        return null == mDatas ? 0 : mDatas.size();
    }

    protected void getMoreResult() {
        requestSearchList();
    }

    /**
     * Start positions are 1-based: with 20 rows loaded, startpos is 21. The list type goes as
     * "type", so one message id serves both like and comment lists.
     */
    private void requestSearchList() {
        int startPos = getDataCount() + 1;
        EvLog.d(TAG, "startPos" + startPos);

        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D840";
        requestParam.mRequestMap.put("customerid", mPageParam.customerId);
        requestParam.mRequestMap.put("id", mPageParam.dynamicId);
        requestParam.mRequestMap.put("type", mPageParam.listType);
        requestParam.mRequestMap.put("startpos", String.valueOf(startPos));
        requestParam.mRequestMap.put("requestnum", String.valueOf(mRequestNum));
        DataProxy.getInstance().requestData(requestParam);
        // Shown after the request is sent; every D840 reply path except the duplicate restart
        // calls hideHintView, and the restart sends a new request that shows the hint again.
        showHintView("加载中...");
    }

    /**
     * Clearing the empty view while loading keeps the "no data" notice from flashing under the
     * spinner, and disabling interaction blocks taps on rows being replaced.
     */
    private void showHintView(String message) {
        // 仅在页面处于Resume状态时显示提示
        if (isResume()) {
            mTableView.setEmptyView(null);
            mTableView.setAllowUserInteraction(false);
            showProcessingHintView(message);
        }
    }

    /**
     * Restores the notice view as the empty view with its last text, since passing null leaves the
     * label unchanged.
     */
    private void hideHintView() {
        mTableView.setAllowUserInteraction(true);
        mTableView.setEmptyView(getNoticeView(null));
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }

    /**
     * Builds the notice layout lazily on first use; a null or empty message keeps the text set
     * earlier.
     */
    private View getNoticeView(String message) {
        if (mNoticeLayout == null) {
            initNoticeView();
        }
        if (message != null && message.length() > 0) {
            mNoticeTextView.setText(message);
        }
        return mNoticeLayout;
    }

    private void initNoticeView() {
        mNoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
        mNoticeTextView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeBtnView.setVisibility(View.GONE);
    }

    /**
     * Keyed by URL, so if two views request the same URL only the later one is kept and receives
     * the callback.
     */
    private void addLoadViewMap(final String url, final View view) {
        if (null != mLoadViewMap) {
            mLoadViewMap.put(url, view);
        }
    }

    private View getLoadViewMapView(final String url) {
        if (null != mLoadViewMap) {
            return mLoadViewMap.get(url);
        } else {
            return null;
        }
    }

    private void removeLoadViewMap(String url) {
        if (null != mLoadViewMap && mLoadViewMap.containsKey(url)) {
            mLoadViewMap.remove(url);
        }
    }

    /**
     * Unbinds the view from its previous URL first: if its tag held a different URL, that load is
     * cancelled and its map entry removed, so a reused cell cannot be painted with the old row's
     * avatar.
     */
    private void setUrlImage(final String url, final int cellIndex, final View view) {
        EvLog.e(TAG, "cellIndex:" + cellIndex);
        String oldUrl = null;
        if (null != view.getTag() && view.getTag() instanceof String) {
            oldUrl = (String) view.getTag();
            EvLog.d(TAG, "oldUrl:" + oldUrl);
        }
        if (null != oldUrl && !oldUrl.equals(url)) {
            EvImageLoader.getInstance().CancelImageLoad(oldUrl);
            removeLoadViewMap(oldUrl);
            EvLog.d(TAG, "oldUrl2::" + oldUrl);
        }

        addLoadViewMap(url, view);
        EvLog.d(TAG, "下载:");
        // The tag is the authority checked on success: a callback paints only if the view's tag
        // still equals its URL.
        view.setTag(url);

        // A cached bitmap that is null or already recycled is evicted and the code falls through
        // to a fresh load instead of drawing a dead bitmap.
        if (mImageCacheManager.isExistInCache(url)) {
            Bitmap bitmap = mImageCacheManager.getBitmapFromCache(url);
            if (null != bitmap && !bitmap.isRecycled()) {
                EvLog.d(TAG, "get bitmap from cache:" + url);
                mImageCacheManager.addPicUrl(url, false);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
                return;
            } else {
                mImageCacheManager.removeBitmap(url);
            }
        }
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        // The row index travels with the request as exObject; the callback itself finds its target
        // through the URL map, not this index.
        imageLoadParam.exObject = cellIndex;
        imageLoadParam.url = url;
        imageLoadParam.resId = R.drawable.portrait_default;
        imageLoadParam.mRoundEnable = true;
        imageLoadParam.mRoundRadius = -1;
        imageLoadParam.mUsingCacheEnable = true;
        imageLoadParam.mResizeEnable = false;
        imageLoadParam.mUsingSoftRef = true;
        // 图片加载结果监听者
        imageLoadParam.listener = new IOnImageLoadListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null) {
                    // On failure the mapped view, whether ImageView or Button, gets the loader's
                    // default resource; if the page was destroyed the map lookup returns null and
                    // nothing happens.
                    if (result.status != ImageLoadStatus.ImageLoadStatus_Success) {
                        // 避免退出界面后，回掉函数执行
                        View refView = getLoadViewMapView(url);
                        if (refView != null) {
                            if (refView instanceof ImageView) {
                                ((ImageView) refView).setImageResource(result.defaultResId);
                            } else if (refView instanceof Button) {
                                ((Button) refView).setBackgroundResource(result.defaultResId);
                            }
                        }
                    } else {
                        View refView = getLoadViewMapView(url);
                        if (refView != null) {
                            String savedTag = (String) refView.getTag();
                            String curTag = url;
                            // A mismatch means the view was rebound to another URL after this load
                            // started, so the result is only logged and dropped.
                            if (!curTag.equals(savedTag)) {
                                EvLog.d(TAG, "saved=" + savedTag + ",cur=" + curTag);
                            } else {
                                if (refView instanceof ImageView) {
                                    EvLog.d(TAG, "imageView");
                                    ((ImageView) refView).setImageBitmap(result.bitmap);
                                }
                            }
                        }
                    }
                }
            }
        };
        mImageCacheManager.addPagePicUrl(url);
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }

    /**
     * Runs after scrolling reaches state 0 to fill avatars for the visible cells only; it indexes
     * mDatas by row alone because the table has one section.
     */
    private void getIconImageResource(EvTableView tableView) {
        List<EvTableView.IndexPath> list = tableView.getVisibleItem();
        for (int i = 0; i < list.size(); i++) {
            EvTableView.IndexPath item = list.get(i);
            int section = item.section;
            int row = item.row;
            EvTableViewCell cell = tableView.getCell(section, row);
            if (null != cell) {
                String fileid = mDatas.get(row).get("mavatarid");
                ImageView imageView = (ImageView) cell.getCustomIconView();
                // Reset to the default first so a cell without a valid avatar URL does not keep a
                // previous row's picture.
                imageView.setImageResource(R.drawable.portrait_default);
                if (KTVTool.isPicUrlValid(mPicUrlhead, fileid)) {
                    String url = mPicUrlhead + "?fileid=" + fileid;
                    setUrlImage(url, row, cell.getCustomIconView());
                }
            }
        }
    }

    // 登录结果监听器，登录成功后刷新列表
    private UserLoginPage.OnLoginResultListener onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
        @Override
        public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
            if (loginResult != null && loginResult.isLoginSuccess) {
                mTableView.reloadData();
            }
        }
    };

    // 多按钮组合的列表vewcell
    private EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource() {
        @Override
        public int numberOfSection(EvTableView tableView) {
            // Always one section with no header or footer views, so rows map directly to mDatas
            // indexes.
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return getDataCount();
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, final int row) {
            // The page's hash code is the reuse identifier, so every row shares one cell type and
            // the setup below runs only for newly created cells.
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(
                    DynamicPariseCommentListPage.this.hashCode());
            if (cell == null) {
                cell = new EvTableViewCell(mContext, DynamicPariseCommentListPage.this.hashCode());
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setHighlightable(false);
                cell.getIconView().setClickable(false);

                EvMargin contentMargin = new EvMargin();
                contentMargin = cell.getContentMargin();
                contentMargin.left += (int) (6 * EvUIKit.getScreenDensity());
                cell.setContentMargin(contentMargin);
                cell.getCenterMainLabel().setSingleLine(true);
                cell.getCenterMainLabel().setPadding((int) (10 * EvUIKit.getScreenDensity()), 0, 0,
                        0);

                cell.getAccessoryView().setGravity(Gravity.CENTER);
                cell.getAccessoryView().setTextSize(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_SIZE);

                android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, (int) (36 * EvUIKit
                                .getScreenDensity()));
                params.rightMargin = (int) (10 * EvUIKit.getScreenDensity());
                cell.getAccessoryView().setLayoutParams(params);
                cell.setMinimumHeight((int) (CELL_MIN_HEIGHT * EvUIKit.getScreenDensity()));
            }
            // Runs on both new and reused cells, overwriting every per-row field so reused cells
            // show the current row.
            initCell(cell, row);
            return cell;

        }
    };

    private EvTableView.OnSelectCellListener mTableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) {
            // table有点击加载图标，为了防止崩溃，做一下判断
            if (row >= 0 && row < getDataCount()) {
                String memberId = mDatas.get(row).get("customerid");
                if (EvStringUtil.isEmpty(memberId)) {
                    EvLog.w(TAG, "会员编号不能为空");
                    EvToast.show(mContext, "会员编号不能为空");
                } else {
                    // 点击单元格进入好友状态页面
                    KmeHomePage.KmeHomePageParams param = new KmeHomePage.KmeHomePageParams(getTabIndex());
                    param.customerid = memberId;
                    // Sharing onFinishMemberPageListener with the add-friend path means any
                    // friend-type change made on the member page clears this list.
                    param.onFinishListener = onFinishMemberPageListener;
                    getOwnerController().requestCreate(KmeHomePage.class, param);
                }
            } else {
                EvLog.w(TAG, "invalid index!!!");
            }
        }
    };

    // 会员页面结束监听器
    private IOnEventListener onFinishMemberPageListener = new IOnEventListener() {
        @Override
        public void onEvent(Object sender) {
            // Ignores any sender that is not a MemberPageModifyResultData, including null.
            if (null != sender && sender instanceof MyKmeUtil.MemberPageModifyResultData) {
                final MyKmeUtil.MemberPageModifyResultData result = (MyKmeUtil.MemberPageModifyResultData) sender;
                if (result.isFriendTypeChanged) {
                    EvLog.i(TAG, "DynamicPariseCommentListPage>isFriendTypeChanged");
                    // Clearing mDatas with the flag set makes the next onResume refetch from
                    // startpos 1 rather than append to stale rows.
                    mNeedRequestData = true;
                    mDatas.clear();
                    mTableView.reloadData();
                } else {
                    EvLog.i(TAG, "not modified!");
                }
            }
        }
    };

    private EvTableView.OnScrollStateChangedListener mOnScrollStatusChangedListener = new EvTableView.OnScrollStateChangedListener() {
        @Override
        public void onScrollStateChanged(EvTableView tableView, int state) {
            // Any scroll state change stops initCell from loading images; only state 0 loads
            // avatars for what is on screen.
            m_bNeedToLoadImageWhenGetCell = false;
            if (state == 0) {
                getIconImageResource(tableView);
            }
        }
    };

    private EvAutoUpdateTableViewBase.OnLoadListener mTableViewFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            getMoreResult();
        }
    };

    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(final int nErrorCode, final ResultPacket recvInfo) {
            // Replies for every request pass through DataProxy, so each one is filtered by message
            // id; ids other than D840 and D824 are ignored.
            if (recvInfo.mMsgID.equals("D840")) {
                if (nErrorCode != 0) {
                    EvLog.d(TAG, recvInfo.mErrorMsg);
                    mTableView.footerNotifyLoadFinish();
                    hideHintView();
                    EvToast.show(getContext(), recvInfo.mErrorMsg);
                } else {
                    ArrayList<Map<String, String>> list = recvInfo.mXmlInfo.getRecordList();
                    EvLog.d(TAG, "xmlInfo:" + recvInfo.mXmlInfo.toString());
                    // The avatar URL prefix is refreshed on every successful reply and combined
                    // with each row's "mavatarid" as prefix?fileid=id.
                    mPicUrlhead = recvInfo.mXmlInfo.getBodyAttribute("mavatarurlhead");
                    if (null != list && list.size() != 0) {
                        int len = list.size();
                        int size = mDatas.size();
                        List<Map<String, String>> temp = new ArrayList<Map<String, String>>();
                        int tempInt = 0;

                        // The duplicate window holds all rows when fewer than 20 are loaded,
                        // otherwise the last 20 taken from the end backwards; its order does not
                        // matter because each check is a membership test.
                        if (size < mRequestNum) {
                            for (int k = 0; k < size; k++) {
                                temp.add(mDatas.get(k));
                            }
                        } else {
                            for (int i = 1; i <= mRequestNum; i++) {
                                temp.add(mDatas.get(size - i));
                            }
                        }

                        int tempSize = temp.size();
                        // Each incoming record is compared by "customerid" in like lists or "id"
                        // in comment lists; a match is counted in tempInt and skipped, every other
                        // record is appended. E.g. 20 received with 5 matching appends 15.
                        for (int i = 0; i < len; i++) {
                            boolean isExist = false;
                            for (int j = 0; j < tempSize; j++) {
                                if (mPageParam.listType.equals(DynamicPariseCommentListPage.LIST_TYPE_PARISE)) {
                                    if (temp.get(j).get("customerid")
                                            .equals(list.get(i).get("customerid"))) {
                                        isExist = true;
                                        tempInt++;
                                        break;
                                    }
                                } else if (mPageParam.listType
                                        .equals(DynamicPariseCommentListPage.LIST_TYPE_COMMENT)) {
                                    if (temp.get(j).get("id").equals(list.get(i).get("id"))) {
                                        isExist = true;
                                        tempInt++;
                                        break;
                                    }
                                }
                            }

                            if (!isExist) {
                                mDatas.add(list.get(i));
                            }
                        }

                        // If every received record was already present, the loaded data is treated
                        // as stale: the list is cleared and fetched again from startpos 1. E.g. 40
                        // rows loaded and a page of 20 all matching the last 20 restarts the list.
                        if (tempInt == len) {
                            mDatas.clear();
                            EvToast.show(mContext, "已经更新到最新数据");
                            getMoreResult();
                            return;
                        }
                    }

                    String totalStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                    // The server's "total" decides paging: with total 35 and 20 rows loaded the
                    // footer stays on; once 35 or more are loaded it turns off.
                    int total = Integer.valueOf(totalStr);
                    mTableView.footerNotifyLoadFinish();
                    if (total <= getDataCount()) {
                        mTableView.setFooterLoadEnabled(false);
                    } else {
                        mTableView.setFooterLoadEnabled(true);
                    }
                    m_bNeedToLoadImageWhenGetCell = true;
                    // The "no data" notice is set only when nothing is loaded; hideHintView then
                    // keeps it as the empty view.
                    if (getDataCount() == 0) {
                        mTableView.setEmptyView(getNoticeView("没有数据"));
                    }
                    mNeedRequestData = false;
                    mTableView.reloadData();
                    hideHintView();
                }
            } else if (recvInfo.mMsgID.equals("D824")) {
                if (nErrorCode != 0) {
                    hideHintView();
                    EvToast.show(mContext, recvInfo.mErrorMsg);
                } else {
                    // Toggles the selected row's "p" between "0" and "1"; any non-zero value
                    // becomes "0". A row without "p" fails the integer parse.
                    if (mSelectIndex != -1) {
                        int p = Integer.valueOf(mDatas.get(mSelectIndex).get("p"));
                        if (0 == p) {
                            mDatas.get(mSelectIndex).put("p", "1");
                        } else {
                            mDatas.get(mSelectIndex).put("p", "0");
                        }
                        mIsModified = true;
                    }
                    m_bNeedToLoadImageWhenGetCell = true;
                    mTableView.reloadData();
                    hideHintView();
                    List<EvTableView.IndexPath> list = mTableView.getVisibleItem();
                    // If every row fits on screen there is no scroll to trigger footer loading, so
                    // the next page is requested directly.
                    if (list.size() == getDataCount()) {
                        getMoreResult();
                    }
                }
            }
        }
    };

    private void initCell(EvTableViewCell cell, final int row) {
        // row must be a valid mDatas index; the table only asks for rows below getDataCount().
        final Map<String, String> map = mDatas.get(row);
        View view = cell.getCustomIconView();
        cell.getIconView().setVisibility(View.GONE);
        // Swaps in an EvImageView once per cell, and resets it to the default portrait for each
        // row before any avatar load.
        if (view == null || !(view instanceof EvImageView)) {
            view = new EvImageView(mContext);
            cell.setCustomIconView(view);
        }
        ((EvImageView) view).setImageResource(R.drawable.portrait_default);

        String name = map.get("name");

        // 再次更新为View TextView
        View mLabel = cell.getCustomCenterMainLabel();
        // The custom label is inflated only when the cell lacks a LinearLayout one, so reused
        // cells keep the inflated layout and only have text and icon updated.
        if (mLabel == null || !(mLabel instanceof LinearLayout)) {
            mLabel = LayoutInflater.from(mContext).inflate(R.layout.discover_add_friend_sex, null);
            cell.setCustomCenterMainLabel(mLabel);
        }
        TextView text = (TextView) mLabel.findViewById(R.id.nickname);
        text.setText(name);
        String gender = map.get("gender");
        // Gender "1" gets the woman icon, "0" the man icon, and any other or missing value clears
        // the drawable so a reused cell does not keep the old one.
        if ("1".equals(gender)) {
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources()
                    .getDrawable(R.drawable.woman_sex_icon), null);
        } else if ("0".equals(gender)) {
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources()
                    .getDrawable(R.drawable.man_sex_icon), null);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (DynamicPariseCommentListPage.LIST_TYPE_COMMENT.equals(mPageParam.listType)) {
            cell.getCenterSubLabel().setText(map.get("p"));
        } else if (DynamicPariseCommentListPage.LIST_TYPE_PARISE.equals(mPageParam.listType)) {
            // The listener captures this row and map, so reassigning it on every bind keeps a
            // reused cell's button tied to its current row.
            cell.getAccessoryView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectIndex = row;
                    FriendValidPage.FriendValidPageParam param = new FriendValidPage.FriendValidPageParam(
                            getTabIndex());
                    param.friendId = map.get("customerid");
                    param.onFinishListener = onFinishMemberPageListener;
                    getOwnerController().requestCreate(FriendValidPage.class, param);
                }
            });

            cell.getAccessoryView().setMinWidth(mAccessoryViewMinWidth);
            // Defaults to 1, so a missing or non-numeric "isadd" shows "已添加" with the button
            // disabled; any other parsed value than 1 shows the clickable "加为好友" button.
            int isadd = 1;
            try {
                isadd = Integer.valueOf(map.get("isadd"));
            } catch (Exception e) {
                // int值转化时异常，不处理
            }
            // 是否已经加为好友 1：是 0：否
            if (isadd == 1) {
                cell.getAccessoryView().setClickable(false);
                cell.getAccessoryView().setBackgroundResource(0);
                cell.getAccessoryView().setText("已添加");
                cell.getAccessoryView().setTextColor(MyKmeUtil.PAGE_LIST_HAS_FOLLOWED_TEXT_COLOR);
                cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        null);
            } else {
                cell.getAccessoryView().setClickable(true);
                cell.getAccessoryView().setBackgroundResource(R.drawable.follow_btn_bg);
                cell.getAccessoryView().setText("加为好友");
                cell.getAccessoryView().setTextColor(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_COLOR);
                cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        null);
            }

            // 隐藏自己的“加为好友”按钮
            String custom = EvAppState.getInstance().getCustomerState().getCustomID();
            // Visibility is set in both branches because cells are reused; a row for the logged-in
            // customer id hides the button.
            if (EvStringUtil.isEqual(custom, map.get("customerid"), false)) {
                cell.getAccessoryView().setVisibility(View.GONE);
            } else {
                cell.getAccessoryView().setVisibility(View.VISIBLE);
            }
        }

        // Skipped while scrolling; getIconImageResource fills in the visible avatars at state 0.
        if (m_bNeedToLoadImageWhenGetCell) {
            String fileid = map.get("mavatarid");
            if (KTVTool.isPicUrlValid(mPicUrlhead, fileid)) {
                String url = mPicUrlhead + "?fileid=" + fileid;
                setUrlImage(url, row, cell.getCustomIconView());
            }
        }
    }

}
