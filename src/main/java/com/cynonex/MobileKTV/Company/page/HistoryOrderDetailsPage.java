/*
 * Shows the details of one past booking. onCreate takes the order id, venue id and venue name from
 * a HistoryOrderDetailsPageParam and binds the views. It then registers mDataListener with the
 * shared DataProxy and sends a D598 request for that order. The listener fills the text views from
 * the reply's body attributes, or shows the error and closes the page, and it reveals the feedback
 * button only when the status code is "5". onDestroy removes the listener.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.PacketInfo;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * 历史订单详情页
 *
 */
public class HistoryOrderDetailsPage extends AppPage{
	private static final String TAG = HistoryOrderDetailsPage.class.getSimpleName();
	/** 参数对象 */
	private HistoryOrderDetailsPageParam mPageParam;
	/** 上下文 */
	private Context mContext;
	/** 订单状态以及预订时间 */
	private TextView mStatusBookTime;
	/** 订单状态 */
	private TextView mStatus;
	/** 预订的人数以及时间 */
	private TextView mArriveTime;
	/** 预订的包厢类型 */
	private TextView mRoomType;
	/** 预订人电话 */
	private TextView mBookPhone;
	/** 预订人姓名 */
	private TextView mBookPeopleName;
	/** 预订的时间以及人数 */
	private TextView mBookTime;
	/** 去评价 */
	private Button mFeedback;
	/**
	 * 消息处理类
	 */
	private IDataListener mDataListener = new IDataListener(){
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			// The listener receives every DataProxy event while registered, so anything that is
			// not a D598 reply is ignored.
			if (recvInfo != null) {
				// 历史订单详情
				if("D598".equals(recvInfo.mMsgID)) {
					// Both branches end the loading state started in requestHistoryOrderDetails,
					// so the hint is dismissed whether the request fails or succeeds.
					hideProcessingHintView();
					// A nonzero code means the request failed: the server message is shown and the
					// page closes rather than showing empty fields.
					if (nErrorCode != 0) {
						EvToast.show(mContext, recvInfo.mErrorMsg);
						finish();
					} else {
						PacketInfo packetInfo = recvInfo.mXmlInfo ;
						
						// 预订时间
						mStatusBookTime.setText(packetInfo.getBodyAttribute("ordertime"));
						
						// 订单状态
						final String statusCode = packetInfo.getBodyAttribute("statuscode");
						// The colour comes from the machine-readable "statuscode" attribute, while
						// the visible text comes from the separate "status" attribute.
						mStatus.setTextColor(Utils.getOrderStatusTextColor(mContext, statusCode));
						mStatus.setText(packetInfo.getBodyAttribute("status"));
						
						// 到店时间
						mArriveTime.setText(packetInfo.getBodyAttribute("time"));
						
						// 包厢类型
						mRoomType.setText(mContext.getResources().getString(R.string.ktv_room_type_format, packetInfo.getBodyAttribute("typename"), packetInfo.getBodyAttribute("typeinfo")));
						
						// 预订人电话
						mBookPhone.setText(packetInfo.getBodyAttribute("phone"));
						
						// 预订人姓名
						mBookPeopleName.setText(packetInfo.getBodyAttribute("customer"));
						
						// 预订时间
						mBookTime.setText(packetInfo.getBodyAttribute("ordertime"));
						
						// The button stays GONE from onCreate for every other status. Only status
						// "5" attaches the click handler and makes it visible.
						if("5".equals(statusCode)) {
							mFeedback.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The feedback page is keyed by the venue id from this page's
									// parameters, not by anything in the reply.
									KtvFeedbackPage.KtvFeedbackPageParam param = new KtvFeedbackPage.KtvFeedbackPageParam(getTabIndex());
									param.companyId = mPageParam.ktvId;
									getOwnerController().requestCreate(KtvFeedbackPage.class, param);
								}
							});
							mFeedback.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	};
	
	@Override
	protected String getTitleText() {
		// Relies on onCreate having stored mPageParam.
		return mPageParam.ktvName;
	}
	
	@Override
	protected String getPageName() {
		return getString(R.string.ct_history_order_detail);
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		// A parameter of the wrong type is logged and the page finishes. The return skips the view
		// setup and the request, which would otherwise dereference a null mPageParam.
		if (param instanceof HistoryOrderDetailsPageParam) {
			mPageParam = (HistoryOrderDetailsPageParam) param;
		} else {
			EvLog.e(TAG, "param is not instance of " + HistoryOrderDetailsPageParam.class.getSimpleName());
			finish();
			return ;
		}
		m_topView.getRightButton().setVisibility(View.GONE);
		setBottomViewVisible(false);
		
		mContext = getContext();
		
		// 设置页面
		setContentView(R.layout.page_history_order_details);
		
		mStatusBookTime = (TextView) this.findViewById(R.id.status_book_time);
		mStatus = (TextView) this.findViewById(R.id.status);
		mArriveTime = (TextView) this.findViewById(R.id.order_details_arrive_time);
		mRoomType = (TextView) this.findViewById(R.id.order_details_room_type);
		mBookPhone = (TextView) this.findViewById(R.id.order_details_book_phone);
		mBookPeopleName = (TextView) this.findViewById(R.id.order_details_book_people_name);
		mBookTime = (TextView) this.findViewById(R.id.order_details_book_time);
		mFeedback = (Button) this.findViewById(R.id.feedback);
		// Hidden until a reply proves the order qualifies for feedback.
		mFeedback.setVisibility(View.GONE);
		
		// Registered before the request is sent, so the reply has a listener to reach.
		DataProxy.getInstance().addDataEventListener(mDataListener);
		
		requestHistoryOrderDetails();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering here stops a late reply from touching views of a destroyed page.
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		super.onDestroy();
	}
	
	/**
	 * 请求历史订单详情
	 */
	private void requestHistoryOrderDetails() {
		// The hint is dismissed by the D598 handler in mDataListener.
		showProcessingHintView(mContext.getResources().getString(R.string.loading));
		RequestParam param = new RequestParam();
		param.mMsgID = "D598";
		// The order id from the page parameters is the only request field.
		param.mRequestMap.put("orderid",mPageParam.orderId);
		DataProxy.getInstance().requestData(param);
	}
	
	/**
	 * 历史订单详情页参数类
	 */
	public static class HistoryOrderDetailsPageParam extends AppPageParam {
		/** 订单ID */
		public String orderId;
		/** 场所ID */
		public String ktvId;
		/** 场所名称 */
		public String ktvName;
		/**
		 * 构造方法
		 * @param tabIndex 页面管理器处于的tab位置 
		 */
		public HistoryOrderDetailsPageParam(int tabIndex) {
			super(tabIndex);
		}
		
	}
}
