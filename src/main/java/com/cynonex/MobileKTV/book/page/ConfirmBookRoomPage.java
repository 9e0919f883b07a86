/*
 * Shows a summary of a pending room booking and submits it. onCreate sets up the title bar and
 * calls initView, which fills the views from the page param and wires the confirm button. If no
 * customer id is stored, the button opens the login page and books only after a successful login.
 * requestBookKtvRoom sends a "D588" request. The data listener, registered only between onResume
 * and onPause, handles the reply: on error it re-enables the button; on success it flags a new
 * order and offers a dialog to go home or open the order list.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.KtvCustomerInfo;
import com.cynonex.MobileKTV.book.KtvInfo;
import com.cynonex.MobileKTV.book.KtvRoomInfo;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.data.DataHelper;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.Calendar;

public class ConfirmBookRoomPage extends AppPage
{
	private static final boolean DEBUG = false;
	private static final String TAG = ConfirmBookRoomPage.class.getSimpleName();
	private ConfirmBookRoomPageParam mPageParam;
	private Context mContext;
	
	// UI
	private ImageView mKtvLogo;
	private TextView mKtvName;
	private TextView mArriveTime;
	private TextView mTimeDistance;
	private TextView mRemindText;
	private TextView mRoomType;
	private TextView mCustomerPhone;
	private TextView mCustomerName;
	private TextView mBookTime;
	private Button mConfirmBook;
	
	/**
	 * initView and requestBookKtvRoom read ktvInfo, roomInfo, customerInfo and arriveTime without
	 * null checks, so these must be set. orderId may be null and is then sent as an empty string.
	 */
	public static class ConfirmBookRoomPageParam extends AppPageParam
	{
		public KtvInfo ktvInfo;
		public KtvRoomInfo roomInfo; 
		public KtvCustomerInfo customerInfo;
		public Calendar arriveTime;
		public String remind;
		public String orderId;
		public String orderHash;
		
		public ConfirmBookRoomPageParam(int tabIndex)
		{
			super(tabIndex);
		}
	}

	@Override
	protected String getTitleText()
	{
		return mContext.getResources().getString(R.string.confirm_book_room_page_title);
	}

	@Override
	protected void onCreate(EvPageParamBase param)
	{
		super.onCreate(param);
		mContext=getContext();
		
		// Any other param type only logs; no content view or listeners are set up.
		if(param instanceof ConfirmBookRoomPageParam)
		{
			mPageParam = (ConfirmBookRoomPageParam) param;
			
			if(m_topView.getCustomLeftItem() != null)
			{
				m_topView.setLeftButtonAutoUpdate(false);
				// The left button shows the chosen room type's name.
				m_topView.getLeftButton().setText(mPageParam.roomInfo.typeName);
			}
			
			m_topView.getRightButton().setVisibility(View.GONE);
			
			setBottomViewVisible(false);
			setContentView(R.layout.page_confirm_book_room);
			
			initView();
		}
		else
		{
			EvLog.e(TAG, "param is not instance of "+ConfirmBookRoomPageParam.class.getSimpleName());
		}
		
	}

	@Override
	protected void onPause(PauseReason reason)
	{
		// The listener is active only while the page is resumed, so a D588 reply that arrives
		// while paused is not handled here.
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		super.onPause(reason);
	}

	@Override
	protected void onResume(ResumeReason reason)
	{
		super.onResume(reason);
		DataProxy.getInstance().addDataEventListener(mDataListener);
	}

	private void initView(){
		mKtvLogo=(ImageView)findViewById(R.id.ktv_logo);
		mKtvName=(TextView)findViewById(R.id.ktv_name);
		mArriveTime=(TextView)findViewById(R.id.arrive_time);
		mTimeDistance=(TextView)findViewById(R.id.time_distance);
		mRemindText=(TextView)findViewById(R.id.remind);
		mRoomType=(TextView)findViewById(R.id.room_type);
		mCustomerPhone=(TextView)findViewById(R.id.customer_phone);
		mCustomerName=(TextView)findViewById(R.id.customer_name);
		mBookTime=(TextView)findViewById(R.id.book_time);
		mConfirmBook=(Button)findViewById(R.id.confirm_book);
		mConfirmBook.setBackgroundDrawable(Utils.getStateListDrawableOrangeColor());
		
		// One instant is used for both the time-distance text and the booking time shown, so the
		// two agree.
		Calendar currentTime=Calendar.getInstance();
		String timeDistanceStr=getTimeDistanceStr(mPageParam.arriveTime, currentTime);
		
		mKtvName.setText(mPageParam.ktvInfo.ktvName);
		mArriveTime.setText(Utils.getFormatTime(mContext, R.string.local_arrive_ktv_time_format, mPageParam.arriveTime));
		mTimeDistance.setText(timeDistanceStr);
		mRemindText.setText(mPageParam.remind);
		mRoomType.setText(mConfirmBook.getResources().getString(R.string.ktv_room_type_format,
				mPageParam.roomInfo.typeName,mPageParam.roomInfo.typeInfo));
		mCustomerPhone.setText(mPageParam.customerInfo.phoneNum);
		mCustomerName.setText(mPageParam.customerInfo.name);
		mBookTime.setText(Utils.getFormatTime(mContext, R.string.ktv_book_time_text_format, currentTime));
		
		mConfirmBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String customId=EvAppState.getInstance().getCustomID();
				if(customId != null){
					requestBookKtvRoom();
				}else{
					UserLoginPage.UserLoginPageParam userLoginParam=new UserLoginPage.UserLoginPageParam(getTabIndex());
					// A failed login does nothing more; the user can press confirm again.
					userLoginParam.onLoginResultListener=new UserLoginPage.OnLoginResultListener() {
						
						@Override
						public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
							if(bSuccess){
								requestBookKtvRoom();
							}
						}
					};
					getOwnerController().requestCreate(UserLoginPage.class, userLoginParam);
				}
			}
		});
	}
	
	private void requestBookKtvRoom(){
		// Disabled until the reply comes; re-enabled on error, or 500 ms after success.
		mConfirmBook.setClickable(false);
		showProcessingHintView("正在下单...");
		RequestParam param=new RequestParam();
		param.mMsgID="D588";
		// A null orderId is sent as an empty string.
		if(mPageParam.orderId != null){
			param.mRequestMap.put("orderid", mPageParam.orderId);
		}else{
			param.mRequestMap.put("orderid", "");
		}
		param.mRequestMap.put("orderhash", mPageParam.orderHash);
		param.mRequestMap.put("customer", mPageParam.customerInfo.name);
		param.mRequestMap.put("phone", mPageParam.customerInfo.phoneNum);
		param.mRequestMap.put("id", mPageParam.ktvInfo.ktvId);
		param.mRequestMap.put("arrive",
				Utils.getFormatTime(mContext, R.string.net_arrive_ktv_time_format, mPageParam.arriveTime));
		param.mRequestMap.put("typeid", mPageParam.roomInfo.typeId);
		
		DataProxy.getInstance().requestData(param);
	}
	
	private IDataListener mDataListener=new IDataListener() {
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			if(recvInfo == null){
				return;
			}

			if("D588".equals(recvInfo.mMsgID)){
				hideProcessingHintView();
				if(nErrorCode != 0){
					EvToast.show(mContext, recvInfo.mErrorMsg);
					// Lets the user retry after a server error.
					mConfirmBook.setClickable(true);
				}else{
					//下单完成
					DataHelper.setHasNewOrder(mContext, true);
					EvMessageBox messageBox = new EvMessageBox(mContext);
					messageBox.setTitleText("预订成功");
					messageBox.setContentText("您已成功预订包厢，您可以在“我的订单”中查看相关订单");
					messageBox.addButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							KTVTool.resumePageClearAboutPage(getOwnerController(), KtvHomePage.class);
						}
					});
					messageBox.addButton("进入我的订单", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							KTVTool.resumePageClearAboutPage(getOwnerController(), BookRoomMainPage.class);
							// The order list is opened with companyId set to this venue's id.
							OrderManagerPage.OrderManagerPageParam param=new OrderManagerPage.OrderManagerPageParam(getTabIndex());
							param.companyId=mPageParam.ktvInfo.ktvId;
							getOwnerController().requestCreate(OrderManagerPage.class, param);
						}
					});
					messageBox.show();
					// Re-enables the confirm button 500 ms after the success dialog is shown.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mConfirmBook.setClickable(true);
						}
					}, 500);
				}
			}
		}
	};
	
	/*
	 * 通过到店时间和当前时间计算时间间隔文本
	 */
	private String getTimeDistanceStr(Calendar arriveTime, Calendar currentTime){
		// Example: an arrival 95,400,000 ms ahead gives 1 day, then (95,400,000 − 86,400,000) /
		// 3,600,000 = 2 hours, then (9,000,000 − 7,200,000) / 60,000 = 30 minutes. A past arrival
		// gives zero or negative parts because division truncates toward zero: −90 minutes gives
		// 0, −1, −30.
		long distanceMillis=arriveTime.getTimeInMillis() - currentTime.getTimeInMillis();
		long millisOneDay = 24 * 60 * 60 * 1000;
		long millisOneHour = 60 * 60 * 1000;
		long millisOneMinute = 60 * 1000;
		long distanceDay=distanceMillis / millisOneDay;
		long distanceHour=(distanceMillis - distanceDay * millisOneDay) / millisOneHour;
		long distanceMinute=(distanceMillis - distanceDay * millisOneDay - distanceHour * millisOneHour) / millisOneMinute;
		
		return mContext.getResources().getString(R.string.arrive_time_and_current_time_distance_text_format, 
				distanceDay, distanceHour, distanceMinute);
	}
}
