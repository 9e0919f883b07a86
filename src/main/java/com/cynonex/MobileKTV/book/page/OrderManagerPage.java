/*
 * Shows a booking-order management page for one company as a two-section table: unexpired orders
 * on top and a paged order history below. onCreate sets up the top bar, inflates the layout, binds
 * the anonymous data source to the table and starts a network load. requestOrderList then fetches
 * the unexpired orders and the first history page in one background task, and reloads the table.
 * The history section adds a trailing "more" row while fewer records are held than the server's
 * total; tapping it fetches the next page and appends it. Both tasks write the list fields that
 * the data source reads, and onDestroy cancels both.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.widget.NetworkDataPage;
import com.cynonex.MobileKTV.book.widget.SectionView;
import com.cynonex.MobileKTV.book.widget.TableView;
import com.cynonex.MobileKTV.book.widget.TableViewCell;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.List;
import java.util.Map;

/**
 * 订单管理页面
 */
public class OrderManagerPage extends NetworkDataPage {
    private static final boolean DEBUG = false;

    private static final String TAG = OrderManagerPage.class.getSimpleName();
    /**
     * Page size for history requests. Both the initial load and each "more" request send it as
     * requestnum.
     */
    private static final int REQUEST_ORDER_HISTORY_NUM = 6;

    /**
     * Navigation parameter for this page. companyId is sent as the companyid value in every
     * request this page makes.
     */
    public static class OrderManagerPageParam extends AppPage.AppPageParam {

        public String companyId;

        public OrderManagerPageParam(int tabId) {
            super(tabId);
        }
    }

    /**
     * Each constant's ordinal is its section index in the table, and NUM's ordinal (2) is the
     * section count. A new section must be declared before NUM.
     */
    enum Section {
        UNEXPIRED_ORDER,// 无效期订单
        ORDER_HISTORY,// 历史订单
        NUM// Section数量
    }

    private Context mContext;

    private OrderManagerPageParam mPageParam;

    /**
     * Running tasks are kept so that a new request can cancel the previous one and onDestroy can
     * cancel both. The second field holds the task started by the "more" history cell.
     */
    private AsyncTask mRequestOrderListTask;
    private AsyncTask mRequestUnexpiredOrderListTask;

    private TableView mOrderTableView;

    /**
     * Each map is one record keyed by field name, such as "shop" or "status". Both lists stay null
     * until a request fills them, so the data source treats null as zero rows.
     */
    private List<Map<String, String>> mUnexpiredOrderList;
    private List<Map<String, String>> mOrderHistoryList;
    /**
     * Server-reported count of all history records, read from the first history page. While it is
     * 0, no "more" row is shown.
     */
    private long mOrderHistoryTotal = 0;

    private EvTableView.EvTableViewDataSource mDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            // Returns 2, one per real section.
            return Section.NUM.ordinal();
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            int number = 0;

            if (section == Section.UNEXPIRED_ORDER.ordinal()) {
                if (mUnexpiredOrderList != null) {
                    number = mUnexpiredOrderList.size();
                }
            } else if (section == Section.ORDER_HISTORY.ordinal()) {
                if (mOrderHistoryList != null) {
                    number = mOrderHistoryList.size();
                    // Adds one extra row for the "more" cell while records remain on the server.
                    // For example, total 10 with 6 held gives 7 rows, and row 6 is the "more"
                    // cell. Once 10 are held, or if the total is 0, no extra row is added.
                    if (mOrderHistoryTotal != 0 && mOrderHistoryList.size() < mOrderHistoryTotal) {
                        number++;
                    }
                }
            }

            return number;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            // Builds a new header view on each call, with its text picked by section index. Any
            // other index gets a header with no text set.
            SectionView view = new SectionView(mContext);

            if (section == Section.UNEXPIRED_ORDER.ordinal()) {
                view.setText(R.string.unexpired_section_text);
            } else if (section == Section.ORDER_HISTORY.ordinal()) {
                view.setText(R.string.order_history_section_text);
            }

            return view;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            EvTableViewCell cell = null;

            if (section == Section.UNEXPIRED_ORDER.ordinal()) {
                UnexpiredOrderCell orderCell = null;
                try {
                    // Cells are reused by an identifier equal to the cell class's hashCode. A
                    // failed cast is logged, and the null check below then creates a fresh cell,
                    // the same as when nothing was dequeued.
                    orderCell = (UnexpiredOrderCell) tableView.dequeueReusableCellWithIdentifier(UnexpiredOrderCell.class.hashCode());
                    cell = orderCell;
                } catch (ClassCastException cce) {
                    EvLog.e(TAG, cce.toString());
                }

                if (orderCell == null) {
                    orderCell = new UnexpiredOrderCell(mContext, UnexpiredOrderCell.class.hashCode());
                    cell = orderCell;
                }

                Map<String, String> map = null;
                try {
                    // A null list or an out-of-range row is logged rather than thrown. The cell
                    // then shows "Error" as its name and keeps whatever other text it already had.
                    map = mUnexpiredOrderList.get(row);
                } catch (IndexOutOfBoundsException iofbe) {
                    EvLog.e(TAG, iofbe.toString());
                } catch (NullPointerException npe) {
                    EvLog.e(TAG, npe.toString());
                }

                if (map == null) {
                    orderCell.setKtvName("Error");
                } else {
                    orderCell.setKtvId(map.get("id"));
                    orderCell.setOrderId(map.get("orderid"));
                    orderCell.setOrderNumber(map.get("destinenum"));
                    orderCell.setKtvName(map.get("shop"));
                    orderCell.setBookState(map.get("status"), map.get("statuscode"));
                    orderCell.setArriveTime(map.get("arrive"));
                    String roomTypeName = map.get("typename");
                    String roomTypeInfo = map.get("typeinfo");
                    // Combines the room type name and info through a format string resource into
                    // the single line shown.
                    String roomType = mContext.getResources().getString(R.string.ktv_room_type_format, roomTypeName, roomTypeInfo);
                    orderCell.setRoomType(roomType);
                    orderCell.setRemindText(map.get("remind"));
                }

            } else if (section == Section.ORDER_HISTORY.ordinal()) {
                // A row index equal to the held count can only be the extra row added by
                // numberOfRow, so it gets the "more" cell. numberOfRow returns rows for this
                // section only when the list is non-null, so the size call here has a list to
                // read.
                if (row == mOrderHistoryList.size()) {
                    MoreOrderHistoryCell orderCell = null;
                    cell = null;
                    try {
                        orderCell = (MoreOrderHistoryCell) tableView.dequeueReusableCellWithIdentifier(MoreOrderHistoryCell.class.hashCode());
                        cell = orderCell;
                    } catch (ClassCastException cce) {
                        EvLog.e(TAG, cce.toString());
                    }

                    if (orderCell == null) {
                        orderCell = new MoreOrderHistoryCell(mContext, MoreOrderHistoryCell.class.hashCode());
                        cell = orderCell;
                    }

                } else {
                    OrderHistoryCell orderCell = null;
                    try {
                        orderCell = (OrderHistoryCell) tableView.dequeueReusableCellWithIdentifier(OrderHistoryCell.class.hashCode());
                        cell = orderCell;
                    } catch (ClassCastException cce) {
                        EvLog.e(TAG, cce.toString());
                    }

                    if (orderCell == null) {
                        orderCell = new OrderHistoryCell(mContext, OrderHistoryCell.class.hashCode());
                        cell = orderCell;
                    }

                    Map<String, String> map = null;
                    try {
                        map = mOrderHistoryList.get(row);
                    } catch (IndexOutOfBoundsException iofbe) {
                        EvLog.e(TAG, iofbe.toString());
                    } catch (NullPointerException npe) {
                        EvLog.e(TAG, npe.toString());
                    }

                    if (map == null) {
                        orderCell.setKtvName("Error");
                    } else {
                        orderCell.setKtvId(map.get("id"));
                        orderCell.setOrderId(map.get("orderid"));
                        orderCell.setKtvName(map.get("shop"));
                        String status = map.get("status");
                        String statusCode = map.get("statuscode");
                        orderCell.setStatus(status, statusCode);
                        orderCell.setBrief(map.get("brief"));
                    }
                }
            } else {
                // Any section index outside the enum is logged and given a plain empty cell, so
                // the table still receives a non-null cell.
                EvLog.e(TAG, "Invalid section = " + section);
                cell = new EvTableViewCell(mContext);
            }

            return cell;
        }

    };

    @Override
    protected String getTitleText() {
        // Reads the title through the global resource context, not mContext, because getTitleText
        // may run before onCreate sets mContext.
        return EvResourceManager.getContext().getString(R.string.order_manager_page_title);
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // A null parameter is logged, and the method returns before any view setup. The page then
        // has no content, table or request.
        mPageParam = (OrderManagerPageParam) param;
        if (mPageParam == null) {
            EvLog.e(TAG, "param == null");
            return;
        }

        mContext = this.getContext();

        // 初始化标题为返回首页
        if (m_topView.getCustomLeftItem() == null) {
            // This branch runs only when no custom left item is set. Auto-update is switched off
            // so the "back to home" text set here is not replaced, and a click finishes the whole
            // owner controller rather than going back one page.
            m_topView.setLeftButtonAutoUpdate(false);
            m_topView.getLeftButton().setVisibility(View.VISIBLE);
            m_topView.getLeftButton().setText(R.string.back_to_home_page_top_left_button_text);
            m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View wview) {
                    EvPageControllerBase pageController = getOwnerController();
                    if (pageController != null) {
                        pageController.finish();
                    }
                }
            });
        }

        // Hides the right button, so the bar offers only the left action.
        m_topView.getRightButton().setVisibility(View.GONE);

        // 设置底栏隐藏
        this.setBottomViewVisible(false);

        // 设置内容视图
        this.setPageContentView(R.layout.page_order_manager);

        // The table view exists only after setPageContentView has inflated the layout, so this
        // lookup must follow it.
        mOrderTableView = (TableView) findViewById(R.id.order_list);
        mOrderTableView.setDataSource(mDataSource);

        // Starts the first load only after the table and its data source are in place, because the
        // task's result callbacks reload mOrderTableView.
        requestNetworkData();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running load before base teardown.
        Utils.cancelAsyncTask(mRequestOrderListTask);
        Utils.cancelAsyncTask(mRequestUnexpiredOrderListTask);
        super.onDestroy();
    }

    /**
     * Cancels any earlier load, then runs two blocking requests in order on a background thread:
     * unexpired orders first, then the first history page. If the first request fails, the second
     * is not sent. If the history request fails, the unexpired list already replaced stays in
     * place.
     */
    private void requestOrderList() {
        Utils.cancelAsyncTask(mRequestOrderListTask);
        mRequestOrderListTask = new AsyncTask<Object, Object, Boolean>() {

            // Holds the server's error text for onPostExecute. It stays null when a request
            // returned no packet at all.
            private String mErrMsg;

            @Override
            protected void onPreExecute() {
                showLoadingView();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                Boolean result;

                // 请求预定消息
                RequestParam param = new RequestParam();
                // Request for the unexpired orders, filtered by company.
                param.mMsgID = "D590";
                param.mRequestMap.put("companyid", mPageParam.companyId);
                ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);

                if (resultPacket == null) {
                    result = false;
                    EvLog.e(TAG, "requestDataSync return null");
                    return result;
                }

                // A non-zero error code is treated as failure, and its message is passed on to the
                // error view.
                if (resultPacket.mErrorCode != 0) {
                    result = false;
                    mErrMsg = resultPacket.mErrorMsg;
                    return result;
                }

                // Written on the background thread. The data source reads it on the UI thread only
                // after reloadData in onPostExecute.
                mUnexpiredOrderList = resultPacket.mXmlInfo.getRecordList();

                RequestParam param2 = new RequestParam();
                param2.mMsgID = "D596";
                // The history request always starts at position 1 here, so any records already
                // held are replaced below.
                param2.mRequestMap.put("startpos", "1");
                param2.mRequestMap.put("requestnum", String.valueOf(REQUEST_ORDER_HISTORY_NUM));
                param2.mRequestMap.put("companyid", mPageParam.companyId);

                resultPacket = DataProxy.getInstance().requestDataSync(param2);

                if (resultPacket == null) {
                    result = false;
                    EvLog.e(TAG, "requestDataSync return null");
                    return result;
                }

                if (resultPacket.mErrorCode != 0) {
                    result = false;
                    mErrMsg = resultPacket.mErrorMsg;
                    return result;
                }

                // This is the first page of history again, so its total and records replace any
                // held before.
                mOrderHistoryList = null;
                if (mOrderHistoryList == null) {
                    try {
                        // The total comes from the "total" attribute of the records element. A
                        // non-numeric value fails the load, and because the list was just set to
                        // null, the history section then shows no rows.
                        mOrderHistoryTotal = Long.valueOf(resultPacket.mXmlInfo.getRecordsAttribute("total"));
                    } catch (NumberFormatException e) {
                        EvLog.e(TAG, e.toString());
                        result = false;
                        return result;
                    }

                    mOrderHistoryList = resultPacket.mXmlInfo.getRecordList();
                } else {
                    // 加入解析出来的数据
                    for (Map<String, String> recordItem : resultPacket.mXmlInfo.getRecordList()) {
                        mOrderHistoryList.add(recordItem);
                    }
                }

                result = true;
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On success the content is shown, and on failure the error view is shown with the
                // server message. The table is reloaded in both cases, so any list set before a
                // failure is still displayed.
                if (result) {
                    showPageContentView();
                } else {
                    showLoadErrorView(mErrMsg);
                }

                mOrderTableView.reloadData();
            }

            @Override
            protected void onCancelled() {
                // A cancelled load shows the error view with an empty message.
                showLoadErrorView("");
            }

        }.execute();
    }

    @Override
    public void onRequestNetworkData() {
        // Network-load hook of the base page. Every reload, including the one after an order is
        // deleted, goes through requestOrderList and so refetches both sections.
        requestOrderList();
    }

    /**
     * Row for one unexpired order. The ids and status code live in fields, and the visible values
     * live in TextViews. The getters read them back when building the detail page parameter.
     */
    class UnexpiredOrderCell extends TableViewCell {

        private String mKtvId;
        private String mOrderId;
        /**
         * Status code kept so the click handler can decide whether the order may be modified.
         */
        private String mBookStateCode;

        private TextView mOrderNum;
        private TextView mKtvName;
        private TextView mBookState;
        private TextView mArriveTime;
        private TextView mRoomType;
        private TextView mRemindText;

        public UnexpiredOrderCell(Context context, int reuseIdentifier) {
            super(context, reuseIdentifier);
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

            // The text color is chosen from the status code, and the visible text from the status
            // label.
            mBookState.setTextColor(Utils.getOrderStatusTextColor(OrderManagerPage.this.mContext, statusCode));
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
            // Strips the cell's own margins, padding and background, so the inflated layout alone
            // defines the look.
            setContentMargin(new EvMargin(0, 0, 0, 0));
            setPadding(0, 0, 0, 0);
            setBackgroundDrawable(null);
            setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));

            // Cell-level clicks are turned off. Only the inner container's listener below reacts
            // to taps.
            this.setClickEnabled(false);

            // Inflated without a parent. It is attached through setCustomContentView at the end of
            // init, after all lookups and listeners are set.
            View container = LayoutInflater.from(context).inflate(R.layout.order_manager_page_unexpired_order_item, null);

            View contentView = container.findViewById(R.id.container);
            mOrderNum = (TextView) container.findViewById(R.id.order_number);
            mKtvName = (TextView) container.findViewById(R.id.ktv_name);
            mBookState = (TextView) container.findViewById(R.id.book_state);
            mArriveTime = (TextView) container.findViewById(R.id.arrive_time);
            mRoomType = (TextView) container.findViewById(R.id.room_type);
            mRemindText = (TextView) container.findViewById(R.id.remind);

            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 转向订单详情页面
                    OrderDetailsPage2.OrderDetailsPage2Param param = new OrderDetailsPage2.OrderDetailsPage2Param(OrderManagerPage.this.getTabIndex());

                    param.orderId = getOrderId();
                    param.ktvId = getKtvId();
                    param.ktvName = getKtvName();
                    // Whether the detail page allows changes is decided from the status code
                    // stored in setBookState.
                    param.canModifyOrder = Utils.canModifyOrder(mBookStateCode);
                    param.deleteOrderListener = new OrderDetailsPage2.OrderDetailsPage2Param.OnDeleteOrderListener() {

                        @Override
                        public void onDeleteOrder(boolean delete) {
                            // Only a reported deletion triggers a reload, which refetches both
                            // sections and the first history page.
                            if (delete) {
                                OrderManagerPage.this.requestNetworkData();
                            }
                        }
                    };

                    // Opens the detail page through the owning controller, in the same tab as this
                    // page.
                    OrderManagerPage.this.getOwnerController().requestCreate(OrderDetailsPage2.class, param);
                }
            });

            this.setCustomContentView(container);
        }

    }

    /**
     * Row for one past order. The whole cell is clickable and opens the history detail page.
     */
    class OrderHistoryCell extends TableViewCell {

        private String mKtvId;
        private String mOrderId;

        private TextView mKtvName;
        private TextView mStatus;
        private TextView mBrief;

        public OrderHistoryCell(Context context, int reuseIdentifier) {
            super(context, reuseIdentifier);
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

        /**
         * The color comes from the status code, as in the unexpired cell, and the text from the
         * status label.
         */
        public void setStatus(String status, String statusCode) {
            mStatus.setTextColor(Utils.getOrderStatusTextColor(OrderManagerPage.this.mContext, statusCode));
            mStatus.setText(status);
        }

        public void setBrief(String brief) {
            mBrief.setText(brief);
        }

        private void init(Context context) {
            View container = LayoutInflater.from(context).inflate(R.layout.order_manager_page_order_history_item, null);

            mKtvName = (TextView) container.findViewById(R.id.ktv_name);
            mStatus = (TextView) container.findViewById(R.id.status);
            mBrief = (TextView) container.findViewById(R.id.brief);

            this.setCustomContentView(container);

            // listener is already set at this point: field initializers run after the superclass
            // constructor returns and before the constructor calls init.
            this.setOnCellClickListener(listener);
        }

        private OnCellClickListener listener = new OnCellClickListener() {

            @Override
            public void onCellClick() {
                // Passes the row's shop id, name and order id to the history detail page, in the
                // same tab.
                HistoryOrderDetailsPage.HistoryOrderDetailsPageParam param = new HistoryOrderDetailsPage.HistoryOrderDetailsPageParam(OrderManagerPage.this.getTabIndex());
                param.ktvId = getKtvId();
                param.ktvName = getKtvName();
                param.orderId = getOrderId();

                OrderManagerPage.this.getOwnerController().requestCreate(HistoryOrderDetailsPage.class, param);
            }
        };
    }

    /**
     * Trailing history row that loads the next page. Its content is a ViewFlipper that moves to
     * its next child while loading and back to the previous child when done.
     */
    class MoreOrderHistoryCell extends TableViewCell {

        private ViewFlipper mFlipper;

        public MoreOrderHistoryCell(Context context, int reuseIdentifier) {
            super(context, reuseIdentifier);
            init(context);
        }

        private void init(Context context) {
            mFlipper = (ViewFlipper) LayoutInflater.from(context).inflate(R.layout.order_manager_page_more_order_history_item, null);
            setCustomContentView(mFlipper);
            // As in OrderHistoryCell, listener is initialized before init runs, so a non-null
            // listener is registered.
            setOnCellClickListener(listener);
        }

        private OnCellClickListener listener = new OnCellClickListener() {

            @Override
            public void onCellClick() {
                // 请求更多的历史订单消息
                Utils.cancelAsyncTask(mRequestUnexpiredOrderListTask);
                // Cancels any earlier "more" load, then starts a new one. Clicks on this cell are
                // disabled from onPreExecute until the task ends or is cancelled, so taps cannot
                // stack requests.
                mRequestUnexpiredOrderListTask = new AsyncTask<Object, Object, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        MoreOrderHistoryCell.this.setClickEnabled(false);
                        mFlipper.showNext();
                    }

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        Boolean result;

                        // 请求预定消息
                        RequestParam param = new RequestParam();
                        param.mMsgID = "D596";
                        // Start positions are 1-based and continue after the held records. For
                        // example, with 6 held, startpos is 7 and requestnum is 6, which asks for
                        // records 7 to 12.
                        int startPos = 1;
                        if (mOrderHistoryList != null) {
                            startPos = mOrderHistoryList.size() + 1;
                        }
                        param.mRequestMap.put("startpos", String.valueOf(startPos));
                        // This request carries the companyid, like the initial history request.
                        param.mRequestMap.put("requestnum", String.valueOf(REQUEST_ORDER_HISTORY_NUM));
                        param.mRequestMap.put("companyid", mPageParam.companyId);
                        ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);

                        if (resultPacket == null) {
                            result = false;
                            EvLog.e(TAG, "requestDataSync return null");
                            return result;
                        }

                        if (resultPacket.mErrorCode != 0) {
                            result = false;
                            EvToast.show(OrderManagerPage.this.mContext, resultPacket.mErrorMsg);
                            return result;
                        }

                        // The total is read only when no history is held yet. Otherwise the new
                        // records are appended to the existing list. For example, total 10 with 6
                        // held and 4 returned gives 10 held, so numberOfRow drops the "more" row.
                        if (mOrderHistoryList == null) {
                            try {
                                mOrderHistoryTotal = Long.valueOf(resultPacket.mXmlInfo.getRecordsAttribute("total"));
                            } catch (NumberFormatException e) {
                                EvLog.e(TAG, e.toString());
                                result = false;
                                return result;
                            }

                            mOrderHistoryList = resultPacket.mXmlInfo.getRecordList();
                        } else {
                            // 加入解析出来的数据
                            for (Map<String, String> recordItem : resultPacket.mXmlInfo.getRecordList()) {
                                mOrderHistoryList.add(recordItem);
                            }
                        }

                        result = true;
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            // The table is reloaded only on success. The flipper and click state
                            // are restored on both outcomes.
                            mOrderTableView.reloadData();
                        }

                        // 回到ViewFlipper的第0个view
                        mFlipper.showPrevious();
                        MoreOrderHistoryCell.this.setClickEnabled(true);
                    }

                    @Override
                    protected void onCancelled() {
                        // A cancelled load also returns the flipper to its previous child and
                        // re-enables clicks, so the cell is not left stuck in its loading state.
                        mFlipper.showPrevious();
                        MoreOrderHistoryCell.this.setClickEnabled(true);
                    }

                }.execute();
            }
        };
    }

}
