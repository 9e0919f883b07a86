/*
 * Shows the details of one past booking. onCreate checks the page parameter, binds the text views
 * and wires the button that opens the venue's home page. It then registers a data listener and
 * sends a D598 request keyed by the order id. When the D598 reply arrives, the listener hides the
 * loading hint and does one of two things: on error it toasts the server message and closes the
 * page, otherwise it fills every field from the reply's body attributes. The listener stays
 * registered until onDestroy removes it, so while the page lives every D598 reply updates these
 * views.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.widget.KtvButton;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.xml.PacketInfo;

public class HistoryOrderDetailsPage extends AppPage {
    private static final String TAG = HistoryOrderDetailsPage.class.getSimpleName();
    /**
     * Assigned only when onCreate receives a parameter of the matching type; getTitleText and the
     * button handler both read it.
     */
    private HistoryOrderDetailsPageParam mPageParam;
    private Context mContext;
    private TextView mStatusBookTime;
    private TextView mStatus;
    private KtvButton mKtvDetails;
    private TextView mArriveTime;
    private TextView mRoomType;
    private TextView mBookPhone;
    private TextView mBookPeopleName;
    private TextView mBookTime;

    @Override
    protected String getTitleText() {
        // Reads mPageParam, so the title is the venue name carried in the page parameter.
        return mPageParam.ktvName;
    }

    @Override
    protected String getPageName() {
        return "历史订单详情页面";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // On a type mismatch nothing is inflated or requested: the error is logged and the page
        // finishes.
        if (param instanceof HistoryOrderDetailsPageParam) {
            mPageParam = (HistoryOrderDetailsPageParam) param;
            // The right title button and the bottom bar are hidden, so the page shows only the
            // back navigation and the order details.
            m_topView.getRightButton().setVisibility(View.GONE);
            setBottomViewVisible(false);
            mContext = getContext();
            setContentView(R.layout.page_history_order_details);
            mStatusBookTime = (TextView) findViewById(R.id.status_book_time);
            mStatus = (TextView) findViewById(R.id.status);
            mKtvDetails = (KtvButton) findViewById(R.id.ktv_details);
            mArriveTime = (TextView) findViewById(R.id.order_details_arrive_time);
            mRoomType = (TextView) findViewById(R.id.order_details_room_type);
            mBookPhone = (TextView) findViewById(R.id.order_details_book_phone);
            mBookPeopleName = (TextView) findViewById(R.id.order_details_book_people_name);
            mBookTime = (TextView) findViewById(R.id.order_details_book_time);
            mKtvDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the stored venue id is passed on; companyCode is left null, and this
                    // page's title, the venue name, becomes fromPageTitle.
                    KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
                    param.id = mPageParam.ktvId;
                    param.companyCode = null;
                    param.fromPageTitle = getTitleText();
                    // The cast assumes the shared bottom view is a KTVAppBottomView.
                    KtvHomePage.requestCreatePage(HistoryOrderDetailsPage.this, param, (KTVAppBottomView) m_bottomView);
                }
            });
            // The listener is added before the request is sent, so the reply cannot arrive before
            // anyone is listening.
            DataProxy.getInstance().addDataEventListener(mDataListener);
            requestHistoryOrderDetails();
        } else {
            EvLog.e(TAG, "param is not instance of " + HistoryOrderDetailsPageParam.class.getSimpleName());
            finish();
        }
    }

    /**
     * DataProxy delivers every data event to this listener, so it acts only on non-null packets
     * whose message id is D598.
     */
    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (recvInfo != null) {
                if ("D598".equals(recvInfo.mMsgID)) {
                    hideProcessingHintView();
                    // A non-zero error code shows the server's message and closes the page instead
                    // of showing empty fields.
                    if (nErrorCode != 0) {
                        EvToast.show(mContext, recvInfo.mErrorMsg);
                        finish();
                    } else {
                        PacketInfo orderDetails = recvInfo.mXmlInfo;
                        // The ordertime attribute fills both the header booking time and mBookTime
                        // below.
                        mStatusBookTime.setText(orderDetails.getBodyAttribute("ordertime"));
                        // The colour comes from Utils using statuscode, while the visible text
                        // comes from the separate status attribute.
                        mStatus.setTextColor(Utils.getOrderStatusTextColor(mContext, orderDetails.getBodyAttribute("statuscode")));
                        mStatus.setText(orderDetails.getBodyAttribute("status"));
                        mArriveTime.setText(orderDetails.getBodyAttribute("time"));
                        // typename and typeinfo are merged through the ktv_room_type_format string
                        // resource.
                        mRoomType.setText(mContext.getResources().getString(R.string.ktv_room_type_format, orderDetails.getBodyAttribute("typename"), orderDetails.getBodyAttribute("typeinfo")));
                        mBookPhone.setText(orderDetails.getBodyAttribute("phone"));
                        mBookPeopleName.setText(orderDetails.getBodyAttribute("customer"));
                        mBookTime.setText(orderDetails.getBodyAttribute("ordertime"));
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the listener before the base teardown stops DataProxy from calling back into a
        // destroyed page.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onDestroy();
    }

    private void requestHistoryOrderDetails() {
        // This hint stays up until the listener hides it on a D598 reply.
        showProcessingHintView(mContext.getResources().getString(R.string.loading));
        RequestParam param = new RequestParam();
        param.mMsgID = "D598";
        param.mRequestMap.put("orderid", mPageParam.orderId);
        DataProxy.getInstance().requestData(param);
    }

    /**
     * Carries orderId for the request, ktvId for the home-page button and ktvName for the title;
     * pageType goes to the base class.
     */
    public static class HistoryOrderDetailsPageParam extends AppPage.AppPageParam {
        public String orderId;
        public String ktvId;
        public String ktvName;

        public HistoryOrderDetailsPageParam(int pageType) {
            super(pageType);
        }
    }
}
