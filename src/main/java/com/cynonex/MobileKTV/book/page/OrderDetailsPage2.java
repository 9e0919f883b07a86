/*
 * Shows one booking order, loaded by id with a D592 request through the shared DataProxy. It lets
 * the user open the venue on a map, modify the order or cancel it through a D594 request. The data
 * listener is registered in onCreate and removed in onDestroy, and replies are routed by message
 * id. Field values from the D592 reply (status code, address, phone, coordinates) feed the click
 * handlers. On destroy the caller's deleteOrderListener learns whether the order was deleted.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.KtvInfo;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.activity.KtvMapViewActivity;
import com.cynonex.MobileKTV.book.widget.KtvInfoItemView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.xml.PacketInfo;

public class OrderDetailsPage2 extends AppPage {

	private static final String TAG = OrderDetailsPage2.class.getSimpleName();
	
	/**
	 * orderId is sent with both requests. ktvId and ktvName go to the map and booking pages, and
	 * ktvName is also the title. canModifyOrder decides whether the modify and cancel buttons
	 * appear.
	 */
	public static class OrderDetailsPage2Param extends AppPageParam {
		
		public boolean canModifyOrder; // 是否可以修改、取消订单
		
		public String orderId; // 查看哪个订单详情
		
		public String ktvId;
		public String ktvName;
		
		public interface OnDeleteOrderListener {
	        public void onDeleteOrder(boolean isDeleted);
	    }
	    /**
	     * Called once from onDestroy; it gets true only after a successful D594 reply.
	     */
	    public OnDeleteOrderListener deleteOrderListener;
		
		public OrderDetailsPage2Param(int tabIndex) {
			super(tabIndex);
		}
	}
	
	private OrderDetailsPage2Param mPageParam;
	/**
	 * Status code from the last D592 reply; it stays null until the details arrive.
	 */
	private String mOrderStatusCode;
	
	private Context mContext;
	
	private TextView mOrderStatus;
	private TextView mOrderNum;
	private TextView mArriveTime;
	private TextView mRoomType;
	private TextView mOrderPhone;
	private TextView mOrderPerson;
	private TextView mOrderTime;
	private ViewGroup mModifyOrderContainer;
	
	/**
	 * These stay 0.0 until a D592 reply parses, and keep their old values if parsing fails.
	 */
	private double mKtvLatitude;
	private double mKtvLongitude;
	private KtvInfoItemView mKtvAddress;
	private KtvInfoItemView mKtvPhone;
	
	private Button mModifyOrder;
	private Button mDeleteOrder;
	
	/**
	 * Set only by a successful D594 reply, just before finish.
	 */
	private boolean isOrderDeleted = false;
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		
		if (param instanceof OrderDetailsPage2Param) {
			mPageParam = (OrderDetailsPage2Param) param;
		} else {
			EvLog.e(TAG, "param not instance of " + OrderDetailsPage2Param.class.getSimpleName());
			
			finish();
			return;
		}
		
		m_topView.getRightButton().setVisibility(View.GONE);
		setBottomViewVisible(false);
		
		mContext = getContext();
		setContentView(R.layout.page_order_details2);
		
		initView();
		
		// Registered before the request is sent, so the D592 reply cannot arrive with no listener.
		DataProxy.getInstance().addDataEventListener(mDataListener);
		
		requestOrderDetails();
		
	}
	
	@Override
	protected String getTitleText() {
		return mPageParam.ktvName;
	}
	
	@Override
	protected String getPageName() {
	    return "未消费订单详情页面";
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
		// Unregisters first so later packets no longer reach this page's views, then reports the
		// deletion result to the caller.
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		
		if (mPageParam.deleteOrderListener != null) {
			mPageParam.deleteOrderListener.onDeleteOrder(isOrderDeleted);
		}
		
		super.onDestroy();
	}
	
	private void initView() {
		mOrderStatus = (TextView) findViewById(R.id.order_status);
		mOrderNum = (TextView) findViewById(R.id.order_num);
		mArriveTime = (TextView) findViewById(R.id.arrive_time);
		mRoomType = (TextView) findViewById(R.id.room_type);
		mOrderPhone = (TextView) findViewById(R.id.order_phone);
		mOrderPerson = (TextView) findViewById(R.id.order_person);
		mOrderTime = (TextView) findViewById(R.id.order_time);
		mModifyOrderContainer = (ViewGroup) findViewById(R.id.modify_order_container);
		mModifyOrder = (Button) findViewById(R.id.modify_order);
		mDeleteOrder = (Button) findViewById(R.id.delete_order);
		mKtvAddress = (KtvInfoItemView) findViewById(R.id.ktv_address);
		mKtvPhone = (KtvInfoItemView) findViewById(R.id.ktv_phone);
		
		// The container holds both the modify and the cancel buttons, so both are hidden together.
		if (mPageParam.canModifyOrder) {
			mModifyOrderContainer.setVisibility(View.VISIBLE);
		} else {
			mModifyOrderContainer.setVisibility(View.GONE);
		}
		
		// 添加按钮监听事件
		mKtvAddress.setRightButtonOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Venue data for the map comes from the caller's param plus the address and phone
				// text and the coordinates filled in by the D592 reply.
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
		
		mModifyOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Status code "1" blocks modification with a toast. Any other code, including null
				// before the details load, opens the booking page with this order id and venue id.
				if ("1".equals(mOrderStatusCode)) {
					EvToast.show(mContext, R.string.OrderDetailsPage_cannotModifyOrder);
				} else {
					BookRoomMainPage.BookRoomMainPageParam params = new BookRoomMainPage.BookRoomMainPageParam(getTabIndex());
					params.orderId = mPageParam.orderId;
					params.ktvInfo = new KtvInfo();
					params.ktvInfo.ktvId = mPageParam.ktvId;
					
					getOwnerController().requestCreate(BookRoomMainPage.class, params);
				}
				
			}
		});
		
		mDeleteOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A confirmation box where both buttons close it and only the yes button sends the
				// cancel request.
				final EvMessageBox messageBox = new EvMessageBox(mContext);
				
				messageBox.setTitleText("确认取消该订单？");
				
				messageBox.addButton("否", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						messageBox.hide();
					}
				});
				
				messageBox.addButton("是", new OnClickListener() {
					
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
	 * Null packets are ignored, and other message ids fall through untouched. A failed D592 shows
	 * the error and closes the page. A D594 always shows the server message, and on success flags
	 * the deletion and finishes. Each matched reply hides the processing hint.
	 */
	private IDataListener mDataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			if (recvInfo == null) {
				return;
			}
			
			if ("D592".equals(recvInfo.mMsgID)) {
				hideProcessingHintView();
				
				if (nErrorCode == 0) {
					PacketInfo info = recvInfo.mXmlInfo;
					
					mOrderStatusCode = info.getBodyAttribute("statuscode");
					mOrderStatus.setTextColor(Utils.getOrderStatusTextColor(mContext, mOrderStatusCode));
					mOrderStatus.setText(info.getBodyAttribute("status"));
					
					mOrderNum.setText(info.getBodyAttribute("destinenum"));
					mArriveTime.setText(info.getBodyAttribute("arrive"));
					mRoomType.setText(mContext.getResources().getString(
							R.string.ktv_room_type_format,
							info.getBodyAttribute("typename"),
							info.getBodyAttribute("typeinfo")));
					
					mOrderPhone.setText(info.getBodyAttribute("phone"));
					mOrderPerson.setText(info.getBodyAttribute("customer"));
					
					mOrderTime.setText(info.getBodyAttribute("ordertime"));
					
					// Both coordinates are parsed in one try, so a bad latitude leaves the
					// longitude unparsed as well.
					try {
						mKtvLatitude = Double.valueOf(info.getBodyAttribute("lat"));
						mKtvLongitude = Double.valueOf(info.getBodyAttribute("lon"));
					} catch (NumberFormatException nfe) {
						EvLog.e(TAG, nfe.toString());
					}
					mKtvAddress.setText(info.getBodyAttribute("addr"));
					
					mKtvPhone.setText(info.getBodyAttribute("companyphone"));
				} else {
					EvToast.show(mContext, recvInfo.mErrorMsg);
					
					finish();
				}
				
			} else if ("D594".equals(recvInfo.mMsgID)) {
				hideProcessingHintView();
				
				EvToast.show(mContext, recvInfo.mErrorMsg);
				
				if (nErrorCode == 0) {
					isOrderDeleted = true;
					finish();
				}
			}
		}
		
	};
	
	/**
	 * The loading hint stays up until the listener receives the D592 reply.
	 */
	private void requestOrderDetails() {
		showProcessingHintView(mContext.getResources().getString(R.string.loading));
		
		RequestParam param = new RequestParam();
		param.mMsgID = "D592";
		param.mRequestMap.put("orderid", mPageParam.orderId);
		
		DataProxy.getInstance().requestData(param);
	}
	
	/**
	 * The hint is hidden when the D594 reply reaches the listener, whatever its result.
	 */
	private void requestDeleteOrder() {
		showProcessingHintView("删除订单...");
		
		RequestParam param = new RequestParam();
		param.mMsgID = "D594";
		param.mRequestMap.put("orderid", mPageParam.orderId);
		
		DataProxy.getInstance().requestData(param);
	}
	
}
