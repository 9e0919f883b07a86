/*
 * Shows a paginated list of the contests and activities that one customer has joined, fetched
 * through DataProxy with message "D812". onCreate reads the customer id from the page parameter
 * and builds the table and notice view. onResume registers memberInfoDataListener and, until a
 * first successful response, requests the next page. Each response is appended to mJoinActDatas,
 * which the table data source reads for its row count and cells. The footer loader and the refresh
 * button both request from m_curNumOfData + 1. Cell logos come from a per-page image cache or the
 * async loader, and onDestroy recycles the held bitmaps.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleTableView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchDetailPage;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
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
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberActivityListPage extends AppPage {
    private static final String TAG = MemberActivityListPage.class.getSimpleName();

    /**
     * Sent as "requestnum" in every D812 request; with 20 per page, the second page starts at
     * position 21.
     */
    protected static final int DEFAULT_REQUEST_NUM = 20; // 每次请求的数据个数

    /**
     * 8 density-independent pixels converted to screen pixels; cellForRow puts half of it above
     * and half below each cell's content.
     */
    private static final int LAYOUT_MARGIN = (int) (8 * EvUIKit.getScreenDensity());

    private Context m_context = null;

    private DragUpdateTableView _tableView = null;

    /**
     * Set only when onCreate receives a JoinActivitiesPageParams; requestData reads its customerid
     * for every request.
     */
    private JoinActivitiesPageParams params = null;

    /**
     * Rows shown by the table, in server order. Successful responses only append to it, so a row
     * index is also a list index.
     */
    private List<MemberActivityData> mJoinActDatas = null;

    private ImageCacheManager mImageCacheManager = null;

    private LinearLayout m_NoticeLayout = null;
    private TextView m_noticeTxtView = null;
    private ImageView m_noticeBtnView = null;
    /**
     * Re-synced to the list size after each successful response. Next-page requests use this plus
     * one as a 1-based start, so 40 loaded rows ask for startpos 41.
     */
    private int m_curNumOfData = 0; // 当前数据的个数

    // 加载对话框显示时为false，避免重复显示加载对话框
    private boolean m_ShowWaitDialogEnable = true;

    private boolean m_isPageEnable = true;

    /**
     * Cleared after the first successful response, so later resumes only re-register the listener
     * and do not fetch again.
     */
    private boolean m_requestEnable = true; // 根据该参数确定是否要进行请求数据，onResume时请求

    private List<Bitmap> mBitmaps = null;

    private Bitmap mUserIconBitmap = null;

    private boolean mIsLoginUser = false;

    /**
     * Page parameter naming the customer whose activities are listed; compared with the logged-in
     * customer's id in onCreate.
     */
    public static class JoinActivitiesPageParams extends EvPage.EvPageParam {
        public String customerid = null;

        public JoinActivitiesPageParams(int tabIndex) {
            super(tabIndex);
        }
    }

    /**
     * Exposes one section when there is at least one row and no sections otherwise; the row count
     * is the list size.
     */
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            return (getDataCount() > 0) ? 1 : 0;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return getDataCount();
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, final int row) {
            // A new cell and a freshly inflated join_activity_cell are built on every call, and
            // the row layout is placed inside a LinearLayout that carries the background and the
            // click handler.
            EvTableViewCell cell = new EvTableViewCell(m_context);
            LinearLayout cellLayout = new LinearLayout(m_context);
            LinearLayout.LayoutParams subViewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            subViewLayoutParams.setMargins(0, LAYOUT_MARGIN / 2, 0, LAYOUT_MARGIN / 2);
            View subview = LayoutInflater.from(m_context).inflate(R.layout.join_activity_cell,
                    null, false);
            cellLayout.addView(subview, subViewLayoutParams);

            if (row == 0) { // first activity
                cellLayout.setBackgroundResource(R.drawable.personal_home_cell_bg_top);
            }
            // The last row gets the bottom background, and every other row gets the centre-line
            // background.
            if (row == getDataCount() - 1) {
                cellLayout.setBackgroundResource(R.drawable.join_activity_cell_bg_bottom_n);
            } else {
                cellLayout.setBackgroundResource(R.drawable.join_activity_cell_bg_center_line_n);
            }
            cellLayout.setClickable(true);
            // The row's data is stored as the view tag so the shared click listener can read it
            // back from the clicked view.
            cellLayout.setTag(mJoinActDatas.get(row));
            cellLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MemberActivityData data = null;
                    if ((v.getTag() != null) || (v.getTag() instanceof MemberActivityData)) {
                        data = (MemberActivityData) v.getTag();
                    }

                    if (data != null) {
                        // Type "0" opens the talent web page with the row's company code, and type
                        // "1" opens match detail with the row's id and url; any other type does
                        // nothing.
                        if (EvStringUtil.isEqual(data.type, "0", false)) {
                            TalentWebviewPage.TalentWebviewPageParam param = new TalentWebviewPage.TalentWebviewPageParam(
                                    getTabIndex());
                            param.companyCode = data.companycode;
                            param.customId = null;
                            getOwnerController().requestCreate(TalentWebviewPage.class, param);
                        } else if (EvStringUtil.isEqual(data.type, "1", false)) {
                            MatchDetailPage.MatchDetailPageParam param = new MatchDetailPage.MatchDetailPageParam(getTabIndex());
                            param.matchId = data.id;
                            param.url = data.url;
                            getOwnerController().requestCreate(MatchDetailPage.class, param);
                        }
                    }

                }
            });

            ImageView logoImg = (ImageView) subview.findViewById(R.id.img_join_activity_logo);
            TextView actName = (TextView) subview.findViewById(R.id.join_activity_name);
            TextView songName = (TextView) subview.findViewById(R.id.join_activity_songname);
            TextView score = (TextView) subview.findViewById(R.id.join_activity_score);

            MemberActivityData data = mJoinActDatas.get(row);
            // The logo URL joins the response-wide picurlhead with the row's fid. The placeholder
            // is set first so a reused or slow image never shows stale content while LoadImg runs.
            String Url = data.picurlhead + "?fileid=" + data.fid;
            logoImg.setImageResource(R.drawable.default_image_170);
            EvLog.i(TAG, "url=" + Url);
            LoadImg(logoImg, Url, R.drawable.default_image_170);
            actName.setText(data.title);
            songName.setText("《" + data.songname + "》");
            score.setText(data.songscore + "分");
            cell.setContentMargin(new EvMargin(0, 0, 0, 0));
            cell.setCustomContentView(cellLayout);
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
     * Reloads from the first position; initView turns header loading off and never attaches this
     * listener.
     */
    private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewHeaderOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            requestData(1);
        }
    };

    /**
     * Fired when the user drags past the end of the table; it fetches the page after the rows
     * already loaded.
     */
    private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            requestData(m_curNumOfData + 1);
        }
    };

    // 网络请求协议返回监听
    public IDataListener memberInfoDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Packets with any other message id are ignored.
            if (recvInfo.mMsgID.equals("D812")) {
                if (nErrorCode != 0) {
                    // hideHintView resets the notice text to the empty-list message, so the
                    // failure text must be set after this call.
                    hideHintView();
                    m_noticeTxtView.setText(getString(R.string.em_load_failed));
                    m_noticeBtnView.setImageResource(R.drawable.refresh_list);
                    m_noticeBtnView.setVisibility(View.VISIBLE);
                    m_noticeBtnView.setClickable(true);
                    _tableView.footerNotifyLoadFinish();
                    _tableView.setFooterLoadEnabled(true);
                    _tableView.reloadData();
                    EvToast.show(m_context, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
                } else {
                    m_requestEnable = false;
                    fixJoinActivitiesData(recvInfo);
                }
            }
        }

    };

    /*
     * 显示提示框
     */
    private void showHintView(String msg) {
        if (m_isPageEnable) {
            m_ShowWaitDialogEnable = false;
            showProcessingHintView(msg);
        }
    }

    /*
     * 隐藏提示框
     */
    protected void hideHintView() {
        // Re-enables the wait dialog for the next request and installs the notice layout as the
        // table's empty view, with the no-activities message, after every response.
        m_ShowWaitDialogEnable = true;
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
        _tableView.setEmptyView(getNoticeView("还没参加任何比赛活动噢"));
    }

    /*
     * 获取空白View
     */
    private View getNoticeView(String msg) {
        if (null == m_NoticeLayout) {
            initNoticeView();
        }

        m_noticeTxtView.setText(msg);
        return m_NoticeLayout;
    }

    private void initNoticeView() {
        m_NoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
        m_noticeTxtView = (TextView) m_NoticeLayout.findViewById(R.id.notice_label);
        m_noticeBtnView = (ImageView) m_NoticeLayout.findViewById(R.id.notice_image);
        // Tapping the icon retries from the next unloaded position; fixJoinActivitiesData makes it
        // unclickable after a success, and the failure branch re-enables it.
        m_noticeBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestData(m_curNumOfData + 1);
            }
        });
        m_noticeBtnView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase pageParam) {
        super.onCreate(pageParam);
        // Other parameter types leave params null.
        if (pageParam instanceof JoinActivitiesPageParams) {
            params = (JoinActivitiesPageParams) pageParam;
            // Marks the page as showing the logged-in customer's own activities when the requested
            // id equals the current customer id.
            if (EvStringUtil.isEqual(params.customerid, EvAppState.getInstance().getCustomerState()
                    .getCustomID(), false)) {
                mIsLoginUser = true;
            }
        }
        m_context = getOwnerController();
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
        // The list must exist before initView sets the data source, because the source reads its
        // size.
        mJoinActDatas = new ArrayList<MemberActivityData>();
        mBitmaps = new ArrayList<Bitmap>();
        mImageCacheManager = new ImageCacheManager();
        initView(m_context);
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason type) {
        // The listener is added before requesting, so a response cannot arrive while no listener
        // is registered.
        DataProxy.getInstance().addDataEventListener(memberInfoDataListener);
        if (m_requestEnable) {
            requestData(m_curNumOfData + 1);
        }

        super.onResume(type);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason type) {
        DataProxy.getInstance().removeDataEventListener(memberInfoDataListener);
        super.onPause(type);
    }

    @Override
    protected void onDestroy() {

        // Bitmaps held in mBitmaps are removed from the front and recycled one by one until the
        // list is empty; then the cache manager recycles its own bitmaps.
        if (mUserIconBitmap != null && !mUserIconBitmap.isRecycled()) {
            mUserIconBitmap.recycle();
            mUserIconBitmap = null;
        }

        if (mBitmaps != null) {
            while (mBitmaps.size() > 0) {
                Bitmap bitmap = mBitmaps.get(0);
                mBitmaps.remove(0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        if (mImageCacheManager != null) {
            mImageCacheManager.recycledBitmaps();
        }

        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return "参与活动";
    }

    @Override
    protected String getPageName() {
        return "参与活动列表";
    }

    /**
     * Builds a full-size table inside a plain layout. Pull-to-refresh at the top is off, and more
     * rows load only from the footer.
     */
    private void initView(Context context) {
        LinearLayout mainLayout = new LinearLayout(context);
        setContentView(mainLayout);
        mainLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());

        initNoticeView();

        _tableView = new DragUpdateTableView(getContext(), EvTableView.EvTableViewType.Plain);
        LinearLayout.LayoutParams tableViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(_tableView, tableViewParams);
        _tableView.setBackgroundColor(KTVTool.getDefaultPageBgColor());

        _tableView.setupWithStyle(CreateStyleTable(context));

        _tableView.setDataSource(m_TableViewDataSource);

        _tableView.setHeaderLoadEnabled(false);
        _tableView.setFooterOnLoadListener(m_TableViewFooterOnLoadListener);

    }

    /**
     * Shows the loading hint unless one is already showing, then sends an asynchronous D812
     * request. The start position goes as a string and the page size as an int. The reply arrives
     * in memberInfoDataListener.
     */
    private void requestData(int startPos) {
        if (m_ShowWaitDialogEnable) {
            showHintView("加载中...");
        }

        // 请求参数
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D812";
        requestParam.mRequestMap.put("customerid", params.customerid);
        requestParam.mRequestMap.put("startpos", String.valueOf(startPos));
        requestParam.mRequestMap.put("requestnum", DEFAULT_REQUEST_NUM);

        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * Default cell backgrounds for top, centre, bottom and single-row cells with no margins;
     * cellForRow then sets its own backgrounds on each row layout.
     */
    private EvStyleTableView CreateStyleTable(Context context) {
        EvStyleTableView blankStyle = new EvStyleTableView(context);
        blankStyle.setCellBackgroundMargin(new EvMargin(0, 0, 0, 0));

        blankStyle.setCellBgTop(R.drawable.personal_home_cell_bg_center_n);
        blankStyle.setCellBgCenter(R.drawable.personal_home_cell_bg_center_n);
        blankStyle.setCellBgBottom(R.drawable.personal_home_cell_bg_bottom_n);
        // 设定只有一行数据时的背景图片
        blankStyle.setCellBgOne(R.drawable.personal_event_cell_bg_single_n);
        return blankStyle;
    }

    /**
     * Appends every record in the response to the list. Each record's fields come from its map,
     * while picurlhead, total and return are response-wide and are copied into every row. It then
     * updates the count, switches the notice icon to the non-clickable empty image, hides the hint
     * and sets the footer state.
     */
    private void fixJoinActivitiesData(ResultPacket recvInfo) {
        if (mJoinActDatas == null) {
            mJoinActDatas = new ArrayList<MemberActivityData>();
        }

        String PicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
        String total = recvInfo.mXmlInfo.getRecordsAttribute("total");
        String returns = recvInfo.mXmlInfo.getRecordsAttribute("return");
        ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
        MemberActivityData data = null;
        Map<String, String> map = null;
        int size = tmpList.size();
        for (int i = 0; i < size; i++) {
            map = tmpList.get(i);
            data = new MemberActivityData();
            data.id = map.get("id");
            data.picurlhead = PicUrlHead;
            data.total = total;
            data.returns = returns;
            data.type = map.get("type");// 根据type= 0 或1 来区别比赛活动
            data.companycode = map.get("code"); // companycode
            data.id = map.get("id");
            data.fid = map.get("fid");
            data.title = map.get("title");
            data.songname = map.get("songname");
            data.songscore = map.get("songscore");
            data.currank = map.get("currank");
            data.url = map.get("url");
            EvLog.i(TAG, "currank=" + data.currank);
            mJoinActDatas.add(data);
        }

        m_curNumOfData = getDataCount();
        m_noticeBtnView.setImageResource(R.drawable.notice_image_empty);
        m_noticeBtnView.setClickable(false);
        hideHintView();

        // data stays null only when the response held no records; footer loading is then left on.
        if (data == null) {
            _tableView.footerNotifyLoadFinish();
            _tableView.setFooterLoadEnabled(true);
            _tableView.reloadData();
        } else {
            // total and returns are taken from the last appended row; all rows of one response
            // carry the same values.
            SetTableViewStatus(Integer.parseInt(data.total), Integer.parseInt(data.returns));
            _tableView.reloadData();
        }
    }

    /**
     * 设置EvTableView状态
     * 
     * @param totalNum 总的条数
     * @param returnNum 当前返回的条数
     */
    protected void SetTableViewStatus(int totalNum, int returnNum) {
        if ((m_curNumOfData < totalNum) && (returnNum <= 0)) {
            _tableView.footerNotifyLoadFinish();
            _tableView.setFooterLoadEnabled(true);
        } else if (m_curNumOfData < totalNum) {
            _tableView.footerNotifyLoadFinish();
            _tableView.setFooterLoadEnabled(true);
        } else if (m_curNumOfData == totalNum) {
            _tableView.footerNotifyLoadFinish();
            _tableView.setFooterLoadEnabled(false);
        } else {
            _tableView.footerNotifyLoadFinish();
            _tableView.setFooterLoadEnabled(true);
            EvToast.show(m_context, "数据出错了！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Uses a cached bitmap directly when it is still alive, and drops a recycled or null cache
     * entry before loading. Otherwise it starts an async load with the placeholder as default. The
     * callback sets the image only if the result's tagged URL equals the requested one, and on
     * failure shows the default resource when it is non-zero.
     */
    private void LoadImg(final ImageView imgView, final String Url, int defaultResId) {
        if (mImageCacheManager.isExistInCache(Url)) {
            Bitmap bitmap = mImageCacheManager.getBitmapFromCache(Url);
            if (bitmap != null && !bitmap.isRecycled()) {
                imgView.setImageBitmap(bitmap);
                return;
            } else {
                mImageCacheManager.removeBitmap(Url);
            }
        }

        ImageLoadParam imageLoadParam = new ImageLoadParam();
        imageLoadParam.exObject = Url;
        imageLoadParam.url = Url;
        imageLoadParam.resId = defaultResId;
        imageLoadParam.mRoundEnable = false;
        imageLoadParam.mResizeEnable = false;
        imageLoadParam.mUsingSoftRef = true;
        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null) {
                    if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                        String url = (String) result.exObject;
                        if (url.equals(Url)) {
                            imgView.setImageBitmap(result.bitmap);
                        }
                    } else {
                        if (result.defaultResId != 0) {
                            imgView.setImageResource(result.defaultResId);
                        }
                    }
                }
            }
        };

        // Registers the URL with this page's cache manager before the load starts.
        mImageCacheManager.addPagePicUrl(Url);
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }

    /**
     * Moves a bitmap to the end of mBitmaps without duplicating it, so onDestroy recycles it; if
     * the list is gone, the bitmap is recycled at once.
     */
    private void addUnUsedBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (mBitmaps == null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                mBitmaps.remove(bitmap);
                mBitmaps.add(bitmap);
            }

        }
    }

    private int getDataCount() {
        return mJoinActDatas.size();
    }
}
