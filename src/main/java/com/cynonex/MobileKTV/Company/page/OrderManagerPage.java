/*
 * Loads a company's active orders and its paged order history from the network and shows them in a
 * three-section table: a company header, the unexpired orders, and the history. The first onResume
 * calls requestNetworkData, and the onRequestNetworkData override starts requestOrderList. That
 * task runs two synchronous requests in the background and fills mUnexpiredOrderList,
 * mOrderHistoryList and mOrderHistoryTotal; reloadData then makes mDataSource rebuild its rows
 * from those fields. The trailing "more" cell appends further history pages to the same list.
 * Tapping a cell opens a detail page, and a delete reported from the detail page reruns the full
 * request.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.KtvInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.widget.NetworkDataPage;
import com.cynonex.MobileKTV.Company.widget.SectionView;
import com.cynonex.MobileKTV.Company.widget.TableView;
import com.cynonex.MobileKTV.Company.widget.TableViewCell;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;

import java.util.List;
import java.util.Map;

public class OrderManagerPage extends NetworkDataPage {
    private static final String TAG = OrderManagerPage.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Passed in when this page is created. ktvInfo supplies the header name and logo and the
     * companyid sent with every request; a null ktvInfo sends an empty companyid and hides the
     * header. pageToReturn, if set, makes finishPage jump back to that page instead of only
     * finishing this one.
     */
    public static class OrderManagerPageParam extends AppPage.AppPageParam {
        public KtvInfo ktvInfo;
        public Class<? extends AppPage> pageToReturn;

        public OrderManagerPageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    /**
     * Section indexes come from ordinal(), so the declaration order sets the table order. NUM is
     * not a real section; its ordinal (3) is the section count, so any new section must be
     * declared before it.
     */
    enum Section {
        COMPANY_TITLE,
        UNEXPIRED_ORDER,
        ORDER_HISTORY,
        NUM,
    }

    @Override
    protected String getTitleText() {
        return this.getString(R.string.order_manager_page_title);
    }

    @Override
    protected String getPageName() {
        return "我的订单";
    }

    /**
     * Set once in onCreate. The data source, both request tasks and finishPage read it directly,
     * so onCreate must have received a non-null OrderManagerPageParam.
     */
    private OrderManagerPageParam mPageParam;

    private TableView mOrderTableView;
    /**
     * Stays true until the first requestOrderList succeeds. It chooses between the full-screen
     * loading and error views and the lighter hint overlay used for later refreshes.
     */
    private boolean mIsFirstRequestOrderList = true;
    /**
     * Used as requestnum by both the initial request and the load-more request. With 1-based start
     * positions, successive pages start at 1, 7, 13 and so on.
     */
    private static final int REQUEST_ORDER_HISTORY_NUM = 6; // 每次请求的历史订单个数
    /**
     * Each handle is kept so a new run can cancel the previous one and onDestroy can cancel both.
     * The second handle holds the load-more history task started by MoreOrderHistoryCell.
     */
    private AsyncTaskCompat mRequestOrderListTask;
    private AsyncTaskCompat mRequestUnexpiredOrderListTask;
    /**
     * Each list holds the server's record maps, one per order. The lists are written inside
     * background tasks and read by mDataSource, and they stay null until the first successful
     * load.
     */
    private List<Map<String, String>> mUnexpiredOrderList;
    private List<Map<String, String>> mOrderHistoryList;
    /**
     * Total history count taken from the response's "total" attribute. A value of 0 suppresses the
     * "more" row even when the list is non-empty.
     */
    private long mOrderHistoryTotal = 0;

    /**
     * Makes sure the automatic network load runs only on the first resume. Later refreshes come
     * from order deletion or the "more" cell.
     */
    private boolean mFirstPageIn = true;
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        /* ---- 获得 param ---- */
        mPageParam = (OrderManagerPageParam)param;
        // Returning here skips all view setup, so no content view or table is created for a
        // missing param.
        if (mPageParam == null) {
            EvLog.e(TAG, "param == null");
            return;
        }

        mContext = this.getContext();

        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);

        // The left button goes through finishPage, so pageToReturn is honoured in the same way as
        // for the back key.
        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishPage();
            }
        });

        setPageContentView(R.layout.page_order_manager);

        mOrderTableView = (TableView)findViewById(R.id.order_list);
        // The table reads only the shared fields through mDataSource. Nothing is shown until
        // reloadData is called after a request.
        mOrderTableView.setDataSource(mDataSource);
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        if (mFirstPageIn) {
            mFirstPageIn = false;
            requestNetworkData();
        }
    }

    private View mCompanyTitle;
    /**
     * Fills the company header: it sets the name directly and starts an asynchronous logo load. On
     * any non-success status the listener swaps in the default drawable; a null result leaves the
     * view as the loader left it. It needs ktvInfo to be non-null, which the caller checks.
     */
    private void initCompanyTitle(final View view) {
        final EvImageView logo = (EvImageView)view.findViewById(R.id.logo_imageview);
        final TextView name = (TextView)view.findViewById(R.id.name);
        name.setText(mPageParam.ktvInfo.ktvName);

        ImageLoadParam imageLoadParam = new ImageLoadParam();
        imageLoadParam.url = mPageParam.ktvInfo.logoUrl;
        imageLoadParam.resId = R.drawable.default_image_170;
        imageLoadParam.listener = new IOnImageLoadListener() {

            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null) {
                    if (result.status != ImageLoadStatus.ImageLoadStatus_Success) {
                        logo.setImageResource(R.drawable.default_image_170);
                        return;
                    }
                    logo.setImageBitmap(result.bitmap);
                }
            }
        };
        EvImageLoader.getInstance(mContext).DisplayImage(imageLoadParam);
    }

    /**
     * Maps the shared order fields onto table sections and rows. An empty or null list still
     * yields one row, which shows the shared placeholder cell.
     */
    private EvTableView.EvTableViewDataSource mDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            // Evaluates to 3: the header, unexpired and history sections.
            return Section.NUM.ordinal();
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            // COMPANY_TITLE is matched by neither branch and keeps 0 rows, so it shows only its
            // header view.
            int number = 0;
            if (section == Section.UNEXPIRED_ORDER.ordinal()) {
                if (mUnexpiredOrderList == null || mUnexpiredOrderList.size() <= 0) {
                    // 数据为空
                    number = 1;
                } else {
                    number = mUnexpiredOrderList.size();
                }
            } else if (section == Section.ORDER_HISTORY.ordinal()) {
                if (mOrderHistoryList == null || mOrderHistoryList.size() <= 0) {
                    // 数据为空
                    number = 1;
                } else {
                    number = mOrderHistoryList.size();

                    // Adds the "more" row only while fewer records are loaded than the total.
                    // Example: total 10 and 6 loaded gives 7 rows, the last being the "more" cell;
                    // total 6 and 6 loaded gives 6 rows.
                    if (mOrderHistoryTotal != 0 && mOrderHistoryList.size() < mOrderHistoryTotal) {
                        number++; // 显示"获取更多历史订单"
                    }
                }
            }
            return number;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            // 设置标题
            SectionView sectionView = new SectionView(mContext);
            // Defaults to the plain section title view. For COMPANY_TITLE it is replaced by the
            // cached company view, which may be null.
            View header = sectionView;
            if (section == Section.UNEXPIRED_ORDER.ordinal()) {
                sectionView.setText(R.string.unexpired_section_text);
            } else if (section == Section.ORDER_HISTORY.ordinal()) {
                sectionView.setText(R.string.order_history_section_text);
            } else if (section == Section.COMPANY_TITLE.ordinal()) {
                // Inflated and filled only once, then reused on later reloads. When ktvInfo is
                // null nothing is inflated and the section returns a null header.
                if (mCompanyTitle == null && mPageParam.ktvInfo != null) {
                    mCompanyTitle = LayoutInflater.from(mContext).inflate(
                            R.layout.order_manager_page_company_title_item, null);
                    initCompanyTitle(mCompanyTitle);
                }
                header = mCompanyTitle;
            }
            return header;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            EvTableViewCell cell = null;
            if (section == Section.UNEXPIRED_ORDER.ordinal()) {
                // 待确认单
                if (mUnexpiredOrderList == null || mUnexpiredOrderList.size() == 0) {
                    cell = getEmptyCell(tableView);
                } else {
                    UnexpiredOrderCell temp = null;
                    // A reused cell of the wrong class throws ClassCastException here; it is
                    // logged and cell stays null, so a new cell is created below.
                    try {
                        temp = (UnexpiredOrderCell)tableView
                                .dequeueReusableCellWithIdentifier(UnexpiredOrderCell.class
                                        .hashCode());
                        cell = temp;
                    } catch (ClassCastException e) {
                        EvLog.e(TAG, e.toString());
                    }
                    if (cell == null) {
                        // Each cell class uses its own hashCode as reuse id, so unexpired,
                        // history, "more" and empty cells draw from separate pools.
                        temp = new UnexpiredOrderCell(mContext, UnexpiredOrderCell.class.hashCode());
                        cell = temp;
                    }

                    // A row outside the list, or a null list, gives a null orderInfo, and the cell
                    // then shows "Error" as its name.
                    Map<String, String> orderInfo = null;
                    try {
                        orderInfo = mUnexpiredOrderList.get(row);
                    } catch (IndexOutOfBoundsException iofbe) {
                        EvLog.e(TAG, iofbe.toString());
                    } catch (NullPointerException npe) {
                        EvLog.e(TAG, npe.toString());
                    }

                    if (orderInfo == null) {
                        temp.setKtvName("Error");
                    } else {
                        temp.setKtvId(orderInfo.get("id"));
                        temp.setOrderId(orderInfo.get("orderid"));
                        temp.setOrderNumber(orderInfo.get("destinenum"));
                        temp.setKtvName(orderInfo.get("shop"));
                        temp.setBookState(orderInfo.get("status"), orderInfo.get("statuscode"));
                        temp.setArriveTime(orderInfo.get("arrive"));
                        String roomTypeName = orderInfo.get("typename");
                        String roomTypeInfo = orderInfo.get("typeinfo");
                        // Combines the type name and type info through a format string resource,
                        // so the resource must accept two string arguments.
                        String roomType = mContext.getResources().getString(
                                R.string.ktv_room_type_format, roomTypeName, roomTypeInfo);
                        temp.setRoomType(roomType);
                        temp.setRemindText(orderInfo.get("remind"));
                    }
                }
            } else if (section == Section.ORDER_HISTORY.ordinal()) {
                // 订单历史
                if (mOrderHistoryList == null || mOrderHistoryList.size() == 0) {
                    cell = getEmptyCell(tableView);
                } else {
                    // A row equal to the list size can only be the extra row that numberOfRow adds
                    // while more history remains.
                    if (row == mOrderHistoryList.size()) {
                        // 显示"获取更多历史订单"
                        cell = null;
                        try {
                            cell = (MoreOrderHistoryCell)tableView
                                    .dequeueReusableCellWithIdentifier(MoreOrderHistoryCell.class
                                            .hashCode());
                        } catch (ClassCastException e) {
                            EvLog.e(TAG, e.toString());
                        }
                        if (cell == null) {
                            cell = new MoreOrderHistoryCell(mContext, MoreOrderHistoryCell.class
                                    .hashCode());
                        }
                    } else {
                        OrderHistoryCell temp = null;
                        try {
                            temp = (OrderHistoryCell)tableView
                                    .dequeueReusableCellWithIdentifier(OrderHistoryCell.class
                                            .hashCode());
                            cell = temp;
                        } catch (ClassCastException e) {
                            EvLog.e(TAG, e.toString());
                        }
                        if (cell == null) {
                            temp = new OrderHistoryCell(mContext, OrderHistoryCell.class.hashCode());
                            cell = temp;
                        }

                        Map<String, String> orderHistoryInfo = null;
                        try {
                            orderHistoryInfo = mOrderHistoryList.get(row);
                        } catch (IndexOutOfBoundsException iofbe) {
                            EvLog.e(TAG, iofbe.toString());
                        } catch (NullPointerException npe) {
                            EvLog.e(TAG, npe.toString());
                        }

                        if (orderHistoryInfo == null) {
                            temp.setKtvName("Error");
                        } else {
                            temp.setKtvId(orderHistoryInfo.get("id"));
                            temp.setOrderId(orderHistoryInfo.get("orderid"));
                            temp.setKtvName(orderHistoryInfo.get("shop"));
                            String status = orderHistoryInfo.get("status");
                            String statusCode = orderHistoryInfo.get("statuscode");
                            temp.setStatus(status, statusCode);
                            temp.setBrief(orderHistoryInfo.get("brief"));
                        }
                    }
                }
            } else {
                // Also reached for COMPANY_TITLE, which has zero rows, so this path runs only for
                // an unexpected index.
                EvLog.e(TAG, "Invalid section = " + section);
                cell = new EvTableViewCell(mContext);
            }
            return cell;
        }
    };

    private Context mContext;

    /**
     * Cancels both network tasks before the base teardown. Their onCancelled handlers check
     * isDestoryed so they skip view updates after this point.
     */
    @Override
    protected void onDestroy() {
        Utils.cancelAsyncTask(mRequestOrderListTask);
        Utils.cancelAsyncTask(mRequestUnexpiredOrderListTask);
        super.onDestroy();
    }

    @Override
    protected boolean onBackKeyClick() {
        finishPage();
        return true;
    }

    /**
     * Returns the "no data" cell shared by both list sections, pooled under this page class's
     * hashCode. Its labels and hidden views are set only when the cell is created, so reused cells
     * keep that setup.
     */
    private EvTableViewCell getEmptyCell(EvTableView parentView) {
        EvTableViewCell cell = null;
        try {
            cell = parentView.dequeueReusableCellWithIdentifier(OrderManagerPage.class.hashCode());
        } catch (ClassCastException e) {
            EvLog.e(TAG, e.toString());
        }
        if (cell == null) {
            cell = new EvTableViewCell(mContext, OrderManagerPage.class.hashCode());
            cell.setIconViewReserveSpace(false);
            cell.getIconView().setVisibility(View.GONE);
            cell.getCenterSubLabel().setVisibility(View.GONE);
            cell.getAccessoryView().setVisibility(View.GONE);
            cell.getCenterMainLabel().setText("　暂无数据");
        }
        return cell;
    }

    /**
     * Shows one unexpired order. The ids live in fields because they are not displayed but are
     * needed when the order is opened. Taps on the inner container open OrderDetailsPage.
     */
    class UnexpiredOrderCell extends TableViewCell {
        private String mKtvId;
        private String mOrderId;
        private TextView mOrderNum;
        private TextView mKtvName;
        private TextView mBookState;
        private TextView mArriveTime;
        private TextView mRoomType;
        private TextView mRemindText;

        /**
         * Raw status code kept only for the click handler, which passes it to
         * Utils.canModifyOrder.
         */
        private String mBookStateCode;

        public UnexpiredOrderCell(Context context, int reuseId) {
            super(context, reuseId);
            init(context);
        }

        public void setKtvId(String ktvId) {
            mKtvId = ktvId;
        }

        public String getKtvId() {
            return mKtvId;
        }

        public void setOrderId(String orderId) {
            mOrderId = orderId;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public void setOrderNumber(String orderNumber) {
            mOrderNum.setText(orderNumber);
        }

        public String getOrderNumber() {
            return mOrderNum.getText().toString();
        }

        public void setKtvName(String ktvName) {
            mKtvName.setText(ktvName);
        }

        public String getKtvName() {
            return mKtvName.getText().toString();
        }

        public void setBookState(String bookState, String statusCode) {
            mBookStateCode = statusCode;
            mBookState.setText(bookState);
        }

        public String getBookState() {
            return mBookState.getText().toString();
        }

        public void setArriveTime(String arriveTime) {
            mArriveTime.setText(arriveTime);
        }

        public String getArriveTime() {
            return mArriveTime.getText().toString();
        }

        public void setRoomType(String roomType) {
            mRoomType.setText(roomType);
        }

        public String getRoomType() {
            return mRoomType.getText().toString();
        }

        public void setRemindText(String remind) {
            mRemindText.setText(remind);
        }

        private void init(Context context) {
            // Removes the cell's margins, padding and backgrounds so the inflated layout fills it.
            // It also disables cell-level clicks, so taps are handled only by the container
            // listener below.
            this.setContentMargin(new EvMargin(0, 0, 0, 0));
            this.setPadding(0, 0, 0, 0);
            this.setBackgroundResource(0);
            this.setCellBackgroundImage(new ColorDrawable(0));
            this.setClickEnabled(false);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.order_manager_page_unexpired_order_item, null);
            View container = view.findViewById(R.id.container);

            mOrderNum = (TextView)view.findViewById(R.id.order_number);
            mKtvName = (TextView)view.findViewById(R.id.ktv_name);
            mBookState = (TextView)view.findViewById(R.id.book_state);
            mArriveTime = (TextView)view.findViewById(R.id.arrive_time);
            mRoomType = (TextView)view.findViewById(R.id.room_type);
            mRemindText = (TextView)view.findViewById(R.id.remind);

            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OrderDetailsPage.OrderDetailsPageParam param = new OrderDetailsPage.OrderDetailsPageParam(
                            OrderManagerPage.this.getTabIndex());
                    param.orderId = getOrderId();
                    param.ktvId = getKtvId();
                    param.ktvName = getKtvName();
                    // Whether the detail page allows edits is derived from the status code
                    // captured by setBookState.
                    param.canModifyOrder = Utils.canModifyOrder(mBookStateCode);
                    param.deleteOrderListener = new OrderDetailsPage.OrderDetailsPageParam.OnDeleteOrderListener() {

                        @Override
                        public void onDeleteOrder(boolean delete) {
                            // Only a confirmed delete triggers a refresh, which reloads both lists
                            // from the first history page.
                            if (delete) {
                                OrderManagerPage.this.requestNetworkData();
                            }
                        }
                    };
                    OrderManagerPage.this.getOwnerController().requestCreate(OrderDetailsPage.class, param);
                }
            });
            setCustomContentView(view);
        }
    }

    /**
     * Shows one history order. A cell-level click listener opens HistoryOrderDetailsPage with the
     * stored ids and the displayed name.
     */
    class OrderHistoryCell extends TableViewCell {
        private String mKtvId;
        private String mOrderId;
        private TextView mKtvName;
        private TextView mStatus;
        private TextView mBrief;

        private OnCellClickListener listener = new OnCellClickListener() {

            @Override
            public void onCellClick() {
                HistoryOrderDetailsPage.HistoryOrderDetailsPageParam param = new HistoryOrderDetailsPage.HistoryOrderDetailsPageParam(
                        OrderManagerPage.this.getTabIndex());
                param.ktvId = getKtvId();
                param.ktvName = getKtvName();
                param.orderId = getOrderId();
                OrderManagerPage.this.getOwnerController().requestCreate(HistoryOrderDetailsPage.class, param);
            }
        };

        public OrderHistoryCell(Context context, int reuseId) {
            super(context, reuseId);
            init(context);
        }

        public void setKtvId(String ktvId) {
            mKtvId = ktvId;
        }

        public String getKtvId() {
            return mKtvId;
        }

        public void setOrderId(String orderId) {
            mOrderId = orderId;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public void setKtvName(String ktvName) {
            mKtvName.setText(ktvName);
        }

        public String getKtvName() {
            return mKtvName.getText().toString();
        }

        public void setStatus(String status, String statusCode) {
            // The text color depends on the status code, not on the status text, so the two server
            // fields must agree.
            mStatus.setTextColor(Utils.getOrderStatusTextColor(OrderManagerPage.this.mContext, statusCode));
            mStatus.setText(status);
        }

        public void setBrief(String brief) {
            mBrief.setText(brief);
        }

        private void init(Context context) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.order_manager_page_order_history_item, null);
            mKtvName = (TextView)view.findViewById(R.id.ktv_name);
            mStatus = (TextView)view.findViewById(R.id.status);
            mBrief = (TextView)view.findViewById(R.id.brief);
            setCustomContentView(view);
            setOnCellClickListener(listener);
        }
    }

    /**
     * The trailing history row that loads the next page. Its flipper swaps to the second child
     * while the request runs and back when it ends.
     */
    class MoreOrderHistoryCell extends TableViewCell {
        private ViewFlipper mFlipper; // 文字 / ProgressBar

        public MoreOrderHistoryCell(Context context, int reuseId) {
            super(context, reuseId);
            init(context);
        }

        private void init(Context context) {
            mFlipper = (ViewFlipper)LayoutInflater.from(context).inflate(
                    R.layout.order_manager_page_more_order_history_item, null);
            setCustomContentView(mFlipper);
            setOnCellClickListener(listener);
        }

        private OnCellClickListener listener = new OnCellClickListener() {

            @Override
            public void onCellClick() {
                // Cancels any load-more task already running before starting a new one, so only
                // the latest one appends results.
                Utils.cancelAsyncTask(mRequestUnexpiredOrderListTask);

                mRequestUnexpiredOrderListTask = new AsyncTaskCompat<Object, Object, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        // Clicks are disabled and the progress child is shown before the request,
                        // so repeated taps cannot start overlapping loads.
                        MoreOrderHistoryCell.this.setClickEnabled(false);
                        mFlipper.showNext();
                    }

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        RequestParam param = new RequestParam();
                        param.mMsgID = "D596";
                        // The start position is 1-based and follows the records already held.
                        // Example: 6 loaded records give startpos 7; a null list gives 1.
                        int startPos = 1;
                        if (mOrderHistoryList != null) {
                            startPos = mOrderHistoryList.size() + 1;
                        }
                        param.mRequestMap.put("startpos", String.valueOf(startPos));
                        param.mRequestMap.put("requestnum", String.valueOf(REQUEST_ORDER_HISTORY_NUM));
                        param.mRequestMap.put("companyid", mPageParam.ktvInfo == null ? ""
                                : mPageParam.ktvInfo.ktvId);
                        ResultPacket result = DataProxy.getInstance().requestDataSync(param);
                        if (result == null) {
                            EvLog.e(TAG, "requestDataSync return null");
                            return false;
                        }

                        if (result.mErrorCode != 0) {
                            EvToast.show(OrderManagerPage.this.mContext, result.mErrorMsg);
                            return false;
                        }

                        // A null list means no history was ever loaded. This request is then
                        // treated as the first page: the total is read and the list is replaced
                        // rather than appended.
                        if (mOrderHistoryList == null) {
                            // first time
                            // 获得订单历史总个数
                            try {
                                mOrderHistoryTotal = Long.valueOf(result.mXmlInfo
                                        .getRecordsAttribute("total"));
                            } catch (NumberFormatException nfe) {
                                EvLog.e(TAG, nfe.toString());
                                // An unparsable total aborts before the list is touched.
                                // onPostExecute then skips reloadData but still restores the
                                // flipper.
                                return false;
                            }

                            mOrderHistoryList = result.mXmlInfo.getRecordList();
                        } else {
                            // load more
                            for (Map<String, String> map : result.mXmlInfo.getRecordList()) {
                                mOrderHistoryList.add(map);
                            }
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        if (success) {
                            mOrderTableView.reloadData();
                        }
                        // The text child and clicking are restored whether or not the load
                        // succeeded.
                        mFlipper.showPrevious();
                        MoreOrderHistoryCell.this.setClickEnabled(true);
                    };

                    @Override
                    protected void onCancelled() {
                        // The view is touched only while the page is alive, because onDestroy
                        // cancels this task.
                        if (!OrderManagerPage.this.isDestoryed()) {
                            mFlipper.showPrevious();
                            MoreOrderHistoryCell.this.setClickEnabled(true);
                        }
                    }
                }.executeParallely();
            }
        };
    }

    @Override
    public void onRequestNetworkData() {
        requestOrderList();
    }

    /**
     * Reloads both sections from scratch and cancels any refresh still running. The unexpired
     * request must succeed before the history request is sent.
     */
    private void requestOrderList() {
        Utils.cancelAsyncTask(mRequestOrderListTask);
        mRequestOrderListTask = new AsyncTaskCompat<Object, Object, Boolean>() {
            private String mErrMsg;

            @Override
            protected void onPreExecute() {
                // The first load shows the full loading view; later refreshes keep the table
                // visible behind a processing hint.
                if (mIsFirstRequestOrderList) {
                    showLoadingView();
                } else {
                    showProcessingHintView(getContext().getResources().getString(R.string.loading));
                }
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // 待确认、已确认订单
                RequestParam param = new RequestParam();
                param.mMsgID = "D590";
                param.mRequestMap.put("companyid", mPageParam.ktvInfo == null ? ""
                        : mPageParam.ktvInfo.ktvId);
                ResultPacket result = DataProxy.getInstance().requestDataSync(param);
                if (result == null) {
                    EvLog.e(TAG, "requestDataSync return null");
                    return false;
                }

                if (result.mErrorCode != 0) {
                    mErrMsg = result.mErrorMsg;
                    return false;
                }

                // Replaced before the history request. If that request then fails, the new
                // unexpired list is kept but the task still reports failure.
                mUnexpiredOrderList = result.mXmlInfo.getRecordList();

                // 历史订单
                RequestParam param2 = new RequestParam();
                param2.mMsgID = "D596";
                // Always starts from page 1, so a refresh drops any pages appended through the
                // "more" cell.
                param2.mRequestMap.put("startpos", "1");
                param2.mRequestMap.put("requestnum", String.valueOf(REQUEST_ORDER_HISTORY_NUM));
                param2.mRequestMap.put("companyid", mPageParam.ktvInfo == null ? ""
                        : mPageParam.ktvInfo.ktvId);
                result = DataProxy.getInstance().requestDataSync(param2);
                if (result == null) {
                    EvLog.e(TAG, "requestDataSync return null");
                    return false;
                }

                if (result.mErrorCode != 0) {
                    mErrMsg = result.mErrorMsg;
                    return false;
                }

                // 获得订单历史总个数
                try {
                    // On a parse failure the method returns before the history list is replaced,
                    // leaving the previous list in place.
                    mOrderHistoryTotal = Long.valueOf(result.mXmlInfo.getRecordsAttribute("total"));
                } catch (NumberFormatException nfe) {
                    EvLog.e(TAG, nfe.toString());
                    return false;
                }

                mOrderHistoryList = result.mXmlInfo.getRecordList();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // On the first load, success shows the content and clears the first-load flag,
                // while failure shows the error view with mErrMsg, which is null when the packet
                // itself was null. The table is reloaded in both cases.
                if (mIsFirstRequestOrderList) {
                    if (success) {
                        EvLog.i(TAG, "first request order list success");
                        showPageContentView();
                        mIsFirstRequestOrderList = false;
                    } else {
                        showLoadErrorView(mErrMsg);
                    }
                    mOrderTableView.reloadData();
                } else {
                    // On later refreshes the hint is always hidden, and on failure the previously
                    // shown data stays in the table.
                    hideProcessingHintView();
                    if (success) {
                        EvLog.i(TAG, "request order list success");
                        mOrderTableView.reloadData();
                    }
                }
            }

            @Override
            protected void onCancelled() {
                // A cancelled load on a live page shows the error view with an empty message.
                if (!isDestoryed()) {
                    showLoadErrorView("");
                }
            }
        }.executeParallely();
    }

    /**
     * Closes this page. With pageToReturn set, the helper resumes that page and clears the pages
     * above it, this one included; otherwise only this page is finished.
     */
    private void finishPage() {
        if (mPageParam.pageToReturn != null) {
            /* 注意：使用该方法会导致本页面被 finish */
            KTVTool.resumePageClearAbovePage(getOwnerController(), mPageParam.pageToReturn);
        } else {
            this.finish();
        }
    }
}
