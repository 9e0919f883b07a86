/*
 * Shows the details of one unconsumed order and lets the user change or cancel it. onCreate checks
 * the page parameter, binds views in initView, registers mDataListener with the shared DataProxy
 * and sends the detail request. The listener receives every proxy response, picks out replies by
 * message ID, and either fills the views or handles a deletion. The status code and coordinates
 * kept from the detail reply later govern the modify, delete and map buttons. onDestroy
 * unregisters the listener and tells the caller, through the parameter's callback, whether a
 * deletion succeeded.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.KtvInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.activity.KtvMapViewActivity;
import com.cynonex.MobileKTV.Company.widget.KtvInfoItemView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.DataTransform;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.PacketInfo;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * 该类实现了：未消费订单的详情页面
 */
public class OrderDetailsPage extends AppPage {

    private static final String TAG = OrderDetailsPage.class.getSimpleName();
    private OrderDetailsPageParam mPageParam;

    private TextView mOrderStatus;  // 订单状态
    private TextView mOrderNum;
    private TextView mArriveTime;   // 到店时间
    private TextView mRoomType;     // 包房类型
    private TextView mOrderPhone;   // 预定人手机号
    private TextView mOrderPerson;  // 预定人姓名
    private TextView mOrderTime;    // 下单时间
    /**
     * Stays null until the detail reply arrives, so the modify button is allowed before then,
     * because "1".equals(null) is false.
     */
    private String mOrderStatusCode; // 订单状态代码，为"1"时不可修改、不可删除

    private KtvInfoItemView mKtvAddress;    // KTV地址
    private KtvInfoItemView mKtvPhone;  // KTV电话
    /**
     * Both stay 0.0 until a detail reply parses them. If parsing fails part way they can be mixed:
     * latitude parsed, longitude still 0.0. The map button sends whatever is stored.
     */
    private double mKtvLatitude;  // KTV纬度
    private double mKtvLongitude; // KTV经度

    private Context mContext;

    private ViewGroup mModifyOrderContainer; // 修改订单的容器
    private Button mModifyOrder; // 修改订单
    private Button mDeleteOrder; // 删除订单
    /**
     * Set to true only after a successful delete reply, and reported to the caller in onDestroy.
     */
    private boolean isOrderDeleted = false; // 是否删除了订单

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // A wrong parameter type ends the page at once, before any view is built, the listener is
        // registered or a request is sent.
        if (param instanceof OrderDetailsPageParam) {
            mPageParam = (OrderDetailsPageParam) param;
        } else {
            EvLog.e(TAG, "param not instance of " + OrderDetailsPageParam.class.getSimpleName());
            finish();
            return;
        }
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
        mContext = getContext();
        setContentView(R.layout.page_order_details2);

        initView();

        // Registered before the request goes out so the reply can reach it; onDestroy removes it
        // again.
        DataProxy.getInstance().addDataEventListener(mDataListener);
        requestOrderDetails();
    }

    @Override
    protected String getTitleText() {

        return mPageParam.ktvName;
    }

    @Override
    protected String getPageName() {

        return "未消费订单详情";
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {

        DataProxy.getInstance().removeDataEventListener(mDataListener);
        // Called on destroy whenever a callback was supplied, so false is passed when the user
        // leaves without deleting or the delete request fails.
        if (mPageParam != null && mPageParam.deleteOrderListener != null) {
            mPageParam.deleteOrderListener.onDeleteOrder(isOrderDeleted);
        }
        super.onDestroy();
    }

    /**
     * 初始化显示视图
     */
    private void initView() {

        mOrderStatus = (TextView) findViewById(R.id.order_status);
        mOrderNum = (TextView) findViewById(R.id.order_num);
        mArriveTime = (TextView) findViewById(R.id.arrive_time);
        mRoomType = (TextView) findViewById(R.id.room_type);
        mOrderPhone = (TextView) findViewById(R.id.order_phone);
        mOrderPerson = (TextView) findViewById(R.id.order_person);
        mOrderTime = (TextView) findViewById(R.id.order_time);

        mModifyOrder = (Button) findViewById(R.id.modify_order);
        mDeleteOrder = (Button) findViewById(R.id.delete_order);


        mKtvAddress = (KtvInfoItemView) findViewById(R.id.ktv_address);
        mKtvPhone = (KtvInfoItemView) findViewById(R.id.ktv_phone);
        // Opens the map activity with the KTV id and name from the parameter, plus the address,
        // phone and coordinates shown here. Before the detail reply arrives, these are not yet
        // filled.
        mKtvAddress.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KtvMapViewActivity.KtvInfo ktvInfo = new KtvMapViewActivity.KtvInfo();
                ktvInfo.ktvId = mPageParam.ktvId;
                ktvInfo.ktvName = mPageParam.ktvName;
                ktvInfo.ktvPhone = mKtvPhone.getText();
                ktvInfo.ktvAddress = mKtvAddress.getText();
                ktvInfo.ktvLatitude = mKtvLatitude;
                ktvInfo.ktvLongitude = mKtvLongitude;
                Intent intent = new Intent(getOwnerController(), KtvMapViewActivity.class);
                intent.putExtra("ktv", ktvInfo);
                startActivityForResult(intent, 0, null);
            }
        });

        mModifyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status "1" blocks modification with a toast. Otherwise the booking page is
                // opened with this order's id and a KtvInfo that carries only the KTV id.
                if ("1".equals(mOrderStatusCode)) {

                    EvToast.show(mContext, R.string.OrderDetailsPage_cannotModifyOrder);
                } else {
                    BookRoomMainPage.BookRoomMainPageParam param
                            = new BookRoomMainPage.BookRoomMainPageParam(getTabIndex());
                    param.orderId = mPageParam.orderId;
                    param.ktvInfo = new KtvInfo();
                    param.ktvInfo.ktvId = mPageParam.ktvId;
                    getOwnerController().requestCreate(BookRoomMainPage.class, param);
                }
            }
        });

        mDeleteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion asks for confirmation first: both buttons close the box, but only the
                // yes button sends the request.
                final AppMessageBox messageBox = new AppMessageBox(mContext);
                messageBox.setTitleText("提示");
                messageBox.setContentText("确认取消该订单？");
                messageBox.addButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.hide();
                    }
                });

                messageBox.addButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageBox.hide();
                        requestDeleteOrder();
                    }
                });
                messageBox.show();
            }
        });
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetails() {

        // The loading hint stays up until the listener receives the reply with the same message
        // ID.
        showProcessingHintView(mContext.getResources().getString(R.string.loading));
        RequestParam param = new RequestParam();
        param.mMsgID = "D592";
        // The order id from the parameter is the only request field; the same key is used by the
        // delete request.
        param.mRequestMap.put("orderid", mPageParam.orderId);
        DataProxy.getInstance().requestData(param);
    }

    /**
     * 删除订单
     */
    private void requestDeleteOrder() {

        showProcessingHintView("删除订单...");
        RequestParam param = new RequestParam();
        param.mMsgID = "D594";
        param.mRequestMap.put("orderid", mPageParam.orderId);
        DataProxy.getInstance().requestData(param);
    }

    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Every DataProxy response reaches this listener, so replies are matched by message ID
            // and a null packet is ignored.
            if (recvInfo != null) {
                if ("D592".equals(recvInfo.mMsgID)) {

                    hideProcessingHintView();
                    // A failed detail request shows the server's message and closes the page
                    // instead of showing empty fields.
                    if (nErrorCode != 0) {
                        EvToast.show(mContext, recvInfo.mErrorMsg);
                        finish();
                    } else {
                        PacketInfo info = recvInfo.mXmlInfo;
                        mOrderStatusCode = info.getBodyAttribute("statuscode");
                        mOrderStatus.setTextColor(Utils.getOrderStatusTextColor(mContext, mOrderStatusCode));
                        // Status "1" hides the delete button; the modify button stays visible, but
                        // its click handler refuses.
                        if ("1".equals(mOrderStatusCode)) {
                            mDeleteOrder.setVisibility(View.GONE);
                        }

                        mOrderStatus.setText(info.getBodyAttribute("status"));
                        mOrderNum.setText(info.getBodyAttribute("destinenum"));
                        mArriveTime.setText(info.getBodyAttribute("arrive"));
                        // Type name and type info are combined through a format string resource
                        // into one room-type line.
                        mRoomType.setText(mContext.getResources().getString(R.string.ktv_room_type_format,
                                info.getBodyAttribute("typename"),
                                info.getBodyAttribute("typeinfo")));
                        mOrderPhone.setText(info.getBodyAttribute("phone"));
                        mOrderPerson.setText(info.getBodyAttribute("customer"));
                        mOrderTime.setText(info.getBodyAttribute("ordertime"));

                        // A bad coordinate string is only logged; the page still shows the address
                        // and phone below.
                        try {
                            mKtvLatitude = DataTransform.stringToDouble(info.getBodyAttribute("lat"));
                            mKtvLongitude = DataTransform.stringToDouble(info.getBodyAttribute("lon"));
                        } catch (NumberFormatException nfe) {
                            EvLog.e(TAG, nfe.toString());
                        }

                        mKtvAddress.setText(info.getBodyAttribute("addr"));
                        mKtvPhone.setText(info.getBodyAttribute("companyphone"));
                    }
                } else if ("D594".equals(recvInfo.mMsgID)) {
                    hideProcessingHintView();
                    // The server's message is shown whether or not deletion succeeded. Only
                    // success marks the order deleted and closes the page, which makes onDestroy
                    // report true.
                    EvToast.show(mContext, recvInfo.mErrorMsg);
                    if (nErrorCode == 0) {
                        isOrderDeleted = true;
                        finish();
                    }
                }
            }
        }
    };

    /**
     * 该类实现了：未消费订单详情页面的参数
     */
    public static class OrderDetailsPageParam extends AppPage.AppPageParam {
        public String orderId;
        public String ktvId;
        public String ktvName;
        public boolean canModifyOrder; // 订单是否可以修改
        /**
         * Implemented by the caller; the page calls it from onDestroy with the deletion outcome.
         */
        public interface OnDeleteOrderListener {

            /**
             * @param isDeleted 订单是否删除成功
             */
            void onDeleteOrder(boolean isDeleted);
        }
        public OnDeleteOrderListener deleteOrderListener;


        public OrderDetailsPageParam(int tabIndex) {
            super(tabIndex);
        }
    }
}
