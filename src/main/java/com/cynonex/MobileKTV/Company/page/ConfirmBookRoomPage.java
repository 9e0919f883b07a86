/*
 * Shows a booking summary built from the page parameter and, on confirm, sends the booking to the
 * server. The confirm button first checks for a logged-in customer; if there is none, it opens the
 * login page and books only after a successful login. requestBookKtvRoom disables the button and
 * sends the request. The data listener, registered only while the page is resumed, re-enables the
 * button on error; on success it flags a new order and offers a choice between returning home and
 * viewing orders.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.KtvCustomerInfo;
import com.cynonex.MobileKTV.Company.KtvInfo;
import com.cynonex.MobileKTV.Company.KtvRoomInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.Calendar;

public class ConfirmBookRoomPage extends AppPage {
	private static final boolean DEBUG = false;
	private static final String TAG = ConfirmBookRoomPage.class.getSimpleName();

	private Context mContext;
	private TextView mKtvName;
	private TextView mArriveTime;
	private TextView mTimeDistance;
	private TextView mRemindText;
	private TextView mRoomType;
	private TextView mCustomerPhone;
	private TextView mCustomerName;
	private TextView mBookTime;
	private Button mConfirmBook;
	private ConfirmBookRoomPageParam mPageParam;
	
	@Override
	protected String getTitleText() {
		return mContext.getResources().getString(R.string.confirm_book_room_page_title);
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		
		mContext = getContext();
		
		// Any other parameter type stops setup here, leaving the layout unset and mPageParam null.
		if (param instanceof ConfirmBookRoomPageParam) {
			mPageParam = (ConfirmBookRoomPageParam)param;
		} else {
			EvLog.e(TAG, "param is not instance of " + ConfirmBookRoomPageParam.class.getSimpleName());
			return;
		}
		
		m_topView.getRightButton().setVisibility(View.GONE);
		
		setBottomViewVisible(false);
		setContentView(R.layout.page_confirm_book_room);
		
		initView();
	}
	
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		
		super.onPause(reason);
	}
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		
		// The listener is active only between resume and pause, so a response that arrives while
		// the page is paused is not handled here.
		DataProxy.getInstance().addDataEventListener(mDataListener);
	}
	
	private void initView() {
		mKtvName = (TextView)findViewById(R.id.ktv_name);
		mArriveTime = (TextView)findViewById(R.id.arrive_time);
		mTimeDistance = (TextView)findViewById(R.id.time_distance);
		mRemindText = (TextView)findViewById(R.id.remind);
		mRoomType = (TextView)findViewById(R.id.room_type);
		mCustomerPhone = (TextView)findViewById(R.id.customer_phone);
		mCustomerName = (TextView)findViewById(R.id.customer_name);
		mBookTime = (TextView)findViewById(R.id.book_time);
		mConfirmBook = (Button)findViewById(R.id.confirm_book);
		mConfirmBook.setBackgroundDrawable(Utils.getStateListDrawableOrangeColor());
		
		// One current time feeds both the countdown and the displayed booking time, so the two
		// agree.
		Calendar currentTime = Calendar.getInstance();
		String timeDistanceStr = getTimeDistanceStr(mPageParam.arriveTime, currentTime);
		
		// initView dereferences ktvInfo, roomInfo, customerInfo and arriveTime, so the caller must
		// set all of them in the parameter.
		mKtvName.setText(mPageParam.ktvInfo.ktvName);
		mArriveTime.setText(Utils.getFormatTime(mContext, R.string.local_arrive_ktv_time_format, 
				mPageParam.arriveTime));
		mTimeDistance.setText(timeDistanceStr);
		mRemindText.setText(mPageParam.remind);
		mRoomType.setText(mConfirmBook.getResources().getString(R.string.ktv_room_type_format, 
				mPageParam.roomInfo.typeName, mPageParam.roomInfo.typeInfo));
		mCustomerPhone.setText(mPageParam.customerInfo.phoneNum);
		mCustomerName.setText(mPageParam.customerInfo.name);
		mBookTime.setText(Utils.getFormatTime(mContext, R.string.ktv_book_time_text_format, currentTime));
		
		mConfirmBook.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A null customer id means nobody is logged in; booking then waits for the login
				// callback and is skipped when the result is null or unsuccessful.
				if (EvAppState.getInstance().getCustomerState().getCustomID() == null) {
					UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
					param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
						@Override
						public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
							if (loginResult != null && loginResult.isLoginSuccess) {
								requestBookKtvRoom();
							}
						}};
					getOwnerController().requestCreate(UserLoginPage.class, param);
				} else {
					requestBookKtvRoom();
				}
			}});
	}
	
	private void requestBookKtvRoom() {
		// The button is disabled before sending so repeated taps cannot submit the order twice;
		// the data listener re-enables it.
		mConfirmBook.setClickable(false);
		
		showProcessingHintView("正在下单...");
		
		RequestParam param = new RequestParam();
		param.mMsgID = "D588";
		// A missing order id is sent as an empty string.
		if (mPageParam.orderId != null) {
			param.mRequestMap.put("orderid", mPageParam.orderId);
		} else {
			param.mRequestMap.put("orderid", "");
		}
		param.mRequestMap.put("orderhash", mPageParam.orderHash);
		// The id is read at send time rather than captured earlier, so after the login flow the
		// newly logged-in id is used.
		param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
		param.mRequestMap.put("customer", mPageParam.customerInfo.name);
		param.mRequestMap.put("phone", mPageParam.customerInfo.phoneNum);
		param.mRequestMap.put("id", mPageParam.ktvInfo.ktvId);
		param.mRequestMap.put("arrive", Utils.getFormatTime(mContext, R.string.net_arrive_ktv_time_format, 
				mPageParam.arriveTime));
		param.mRequestMap.put("typeid", mPageParam.roomInfo.typeId);
		
		DataProxy.getInstance().requestData(param);
	}
	
	private IDataListener mDataListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			// Responses with other message ids are ignored and the hint stays visible.
			if (recvInfo == null || !"D588".equals(recvInfo.mMsgID)) {
				return ;
			}
			
			hideProcessingHintView();
			
			if (nErrorCode != 0) {
				EvToast.show(mContext, recvInfo.mErrorMsg);
				// On failure the button is re-enabled at once so the user can retry.
				mConfirmBook.setClickable(true);
			} else {
				// Records through DataHelper that a new order exists, before the dialog is shown.
				DataHelper.setHasNewOrder(mContext, true);
				
				AppMessageBox messageBox = new AppMessageBox(mContext);
				messageBox.setContentText("您的订单已提交成功，请等待KTV场所电话或短信通知您预订结果。");
				messageBox.addButton(mContext.getResources().getString(R.string.ct_confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns to KtvHomePage and clears the pages above it.
						KTVTool.resumePageClearAbovePage(getOwnerController(), KtvHomePage.class);
					}});
				messageBox.addButton("查看", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderManagerPage.OrderManagerPageParam param = new OrderManagerPage.OrderManagerPageParam(getTabIndex());
						param.ktvInfo = mPageParam.ktvInfo;
						param.pageToReturn = KtvHomePage.class;
						getOwnerController().requestCreate(OrderManagerPage.class, param);
					}});
				messageBox.show();
				
				// After a successful submit, the button becomes clickable again 500 ms later
				// instead of at once.
				new Handler().postDelayed(new Runnable(){
					public void run() {
						mConfirmBook.setClickable(true);
					}}, 500);
			}
		}
	};
	
	/**
	 * 获取两个日期之间的差距
	 */
	private String getTimeDistanceStr(Calendar arriveTime, Calendar currentTime) {
		// Splits the millisecond gap into whole days, hours and minutes and drops the seconds; for
		// example, 90,061,000 ms gives 1 day (86,400,000), leaving 3,661,000 ms, which is 1 hour
		// and 1 minute.
		long distance = arriveTime.getTimeInMillis() - currentTime.getTimeInMillis();
		long day = distance / (24*60*60*1000);
		distance -= day * 24*60*60*1000;
		long hour = distance / (60*60*1000);
		distance -= hour * 60*60*1000;
		long minute = distance / (60*1000);
		
		return mContext.getResources().getString(
				R.string.arrive_time_and_current_time_distance_text_format, day, hour, minute);
	}
	
	/**
	 * Holds everything the summary and the booking request need; orderId may be null.
	 */
	public static class ConfirmBookRoomPageParam extends AppPageParam {
		public KtvInfo ktvInfo;
		public KtvRoomInfo roomInfo;
		public KtvCustomerInfo customerInfo;
		public Calendar arriveTime;
		public String orderId;
		public String orderHash;
		public String remind;
		
		public ConfirmBookRoomPageParam(int arg0) {
			super(arg0);
		}
	}
}
