/*
 * Lets the user pick a room type for a venue from a wheel that a server request fills, and hands
 * the choice back to the caller when the page closes. onResume registers a data listener and sends
 * the request. The listener fills mRoomInfoList, installs the wheel adapter and preselects the
 * type passed in through the page parameter. Wheel changes and scroll ends copy the chosen
 * record's fields into the shared mSelectedRoomInfo and refresh the button text. onDestroy reports
 * mSelectedRoomInfo only if the done button set mIsSaveRoomType, and reports null otherwise.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.wheel.OnWheelChangedListener;
import com.cynonex.CommonUI.view.wheel.OnWheelScrollListener;
import com.cynonex.CommonUI.view.wheel.WheelView;
import com.cynonex.CommonUI.view.wheel.adapters.AbstractWheelTextAdapter;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.KtvRoomInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.widget.KtvButton;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ChangeRoomTypePage extends AppPage {
	private static final String TAG = ChangeRoomTypePage.class.getSimpleName();
	
	private Context mContext;
	private KtvButton mRoomTypeBtn;
	private ChangeRoomTypePageParam mPageParam;
	/**
	 * One object is reused for every selection: it is created on the first successful response and
	 * overwritten field by field by updateRoomInfo, so it is null until data arrives.
	 */
	private KtvRoomInfo mSelectedRoomInfo;
	private WheelView mRoomTypeWheelView;
	private List<Map<String, String>> mRoomInfoList;
	/**
	 * Only the done button sets this, so closing the page by any other route reports null.
	 */
	private boolean mIsSaveRoomType = false;
	/**
	 * True from scroll start to scroll finish, so change callbacks during a drag are ignored and
	 * the selection is updated once when the wheel settles.
	 */
	private boolean mIsScrolling = false;
	
	@Override
	protected String getTitleText() {
		return mContext.getResources().getString(R.string.change_room_type_title_text);
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		
		// Any other parameter type ends the page before any view is set up; mPageParam then stays
		// null, and onDestroy checks for that before reporting.
		if (param instanceof ChangeRoomTypePageParam) {
			mPageParam = (ChangeRoomTypePageParam)param;
		} else {
			EvLog.e(TAG, "param is not instance of " + ChangeRoomTypePageParam.class.getSimpleName());
			finish();
			return;
		}
		
		mContext = getContext();
		
		if (m_topView.getCustomLeftItem() != null) {
			m_topView.setLeftButtonAutoUpdate(false);
			m_topView.getLeftButton().setText(R.string.close);
			m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}});
		}
		m_topView.getRightButton().setText(R.string.select_arrive_ktv_time_page_topView_rightButton_text_accomplish);
		m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While no response has arrived, mSelectedRoomInfo is null, so this check passes
				// and onDestroy reports null.
				if (mSelectedRoomInfo != null && !mSelectedRoomInfo.bookable) {
					EvToast.show(mContext, R.string.change_room_type_select_unbookable_room_hint, Toast.LENGTH_SHORT);
					return ;
				}
				
				mIsSaveRoomType = true;
				finish();
			}});
		setBottomViewVisible(false);
		
		setContentView(R.layout.page_change_room_type);
		
		mRoomTypeBtn = (KtvButton)findViewById(R.id.room_type);
		// Shows the incoming room type until the server list arrives and updateRoomInfo replaces
		// the text.
		if (mPageParam.roomInfo != null) {
			mRoomTypeBtn.setRightText(mContext.getResources().getString(R.string.ktv_room_type_format, 
					mPageParam.roomInfo.typeName, mPageParam.roomInfo.typeInfo));
		}
		
		mRoomTypeWheelView = (WheelView)findViewById(R.id.room_type_wheel);
		mRoomTypeWheelView.addScrollingListener(new OnWheelScrollListener(){
			@Override
			public void onScrollingStarted(WheelView wheel) {
				mIsScrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				mIsScrolling = false;
				// Applies the settled position once, covering the changes skipped while
				// mIsScrolling was true.
				updateRoomInfo(wheel.getCurrentItem());
			}});
		mRoomTypeWheelView.addChangingListener(new OnWheelChangedListener(){
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Handles only changes made while no scroll is in progress.
				if (!mIsScrolling) {
					updateRoomInfo(newValue);
				}
			}});
		
		setupAnimationForMovingUp();
	}
	
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		
		// The listener is registered only while the page is resumed, and the request is sent again
		// on every resume, so returning to the page reloads the list.
		DataProxy.getInstance().addDataEventListener(mDataListener);
		
		requestRoomType();
	}
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		super.onPause(reason);
	}
	@Override
	protected void onDestroy() {
		if (mPageParam != null && mPageParam.onResultListener != null) {
			if (mIsSaveRoomType) {
				mPageParam.onResultListener.onResult(mSelectedRoomInfo);
			} else {
				mPageParam.onResultListener.onResult(null);
			}
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * 向服务器请求房型
	 */
	private void requestRoomType() {
		showProcessingHintView(mContext.getResources().getString(R.string.loading));
		
		RequestParam roomTypeParam = new RequestParam();
		// This id must match the check in mDataListener, which skips packets with any other id.
		roomTypeParam.mMsgID = "D584";
		roomTypeParam.mRequestMap.put("id", mPageParam.ktvId);
		// The arrival time is sent only when the caller gave one, formatted with the network time
		// format resource.
		if (mPageParam.arriveTime != null) {
			roomTypeParam.mRequestMap.put("arrive", 
					Utils.getFormatTime(mContext, R.string.net_arrive_ktv_time_format, mPageParam.arriveTime));
		}
		DataProxy.getInstance().requestData(roomTypeParam);
	}
	
	private IDataListener mDataListener = new IDataListener(){

		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			// Packets for other message ids are skipped without hiding the loading hint.
			if (recvInfo == null || !"D584".equals(recvInfo.mMsgID)) {
				return;
			}
			
			hideProcessingHintView();
			
			if (nErrorCode != 0) {
				EvToast.show(mContext, recvInfo.mErrorMsg);
			} else {
				if (mSelectedRoomInfo == null) {
					mSelectedRoomInfo = new KtvRoomInfo();
				}
				mSelectedRoomInfo.urlHead = recvInfo.mXmlInfo.getBodyAttribute("urlhead");
				mRoomInfoList = recvInfo.mXmlInfo.getRecordList();
				// If the record list is empty or missing, the wheel gets no adapter,
				// mSelectedRoomInfo holds only urlHead, and the button keeps its previous text.
				if (mRoomInfoList == null || mRoomInfoList.size() == 0)
					return ;
				mRoomTypeWheelView.setViewAdapter(new RoomTypeWheelAdapter(mContext));
				
				// Preselects the row whose typeid matches the incoming room type, or row 0 if none
				// matches.
				int currentIndex = getWheelViewItemIndex();
				mRoomTypeWheelView.setCurrentItem(currentIndex);
				// Fills mSelectedRoomInfo from the preselected row without waiting for a wheel
				// callback.
				updateRoomInfo(currentIndex);
			}
		}
	};
	
	/**
	 * 更新房间信息
	 */
	private void updateRoomInfo(int index) {
		// index must lie within mRoomInfoList; callers pass either a wheel position or the
		// preselected index, and both come from this same list.
		Map<String, String> roomInfo = mRoomInfoList.get(index);
		mSelectedRoomInfo.typeId = roomInfo.get("typeid");
		mSelectedRoomInfo.typeName = roomInfo.get("typename");
		mSelectedRoomInfo.status = roomInfo.get("status");
		mSelectedRoomInfo.typeInfo = roomInfo.get("typeinfo");
		mSelectedRoomInfo.price = roomInfo.get("price");
		// Only a book value of exactly "0" counts as bookable; null or any other value, such as
		// "1", makes the room unbookable.
		mSelectedRoomInfo.bookable = "0".equals(roomInfo.get("book")) ? true : false;
		
		mRoomTypeBtn.setRightText(mContext.getResources().getString(R.string.ktv_room_type_format, 
				mSelectedRoomInfo.typeName, mSelectedRoomInfo.typeInfo));
	}
	
	/**
	 * 获得WheelView当前选中item索引值
	 * @return 选中item的索引值
	 */
	private int getWheelViewItemIndex() {
		// Returns 0 when there is no incoming room type or list, when its typeId is null, or when
		// no record matches; for example, typeId "3" against records with typeids "1" and "3"
		// gives 1.
		int index = 0;
		
		if (mPageParam.roomInfo == null || mRoomInfoList == null) {
			return index;
		}
		
		for (int i = 0; i < mRoomInfoList.size(); i++) {
			String typeId = mPageParam.roomInfo.typeId;
			if (typeId == null) {
				break;
			}
			
			if (typeId.equals(mRoomInfoList.get(i).get("typeid"))) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Builds each wheel row from mRoomInfoList using its own layout, so the base text is unused
	 * and getItemText returns an empty string.
	 */
	class RoomTypeWheelAdapter extends AbstractWheelTextAdapter {

		protected RoomTypeWheelAdapter(Context context) {
			super(context, R.layout.room_type_wheel_view, NO_RESOURCE);
		}

		@Override
		public int getItemsCount() {
			// Reads the page's current list, so the count follows mRoomInfoList at the moment the
			// wheel asks.
			return mRoomInfoList == null ? 0 : mRoomInfoList.size();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			
			TextView roomTypeName = (TextView)view.findViewById(R.id.room_type_name);
			TextView roomTypeInfo = (TextView)view.findViewById(R.id.room_type_info);
			TextView bookableStatus = (TextView)view.findViewById(R.id.bookale_status);
			
			Map<String, String> roomInfo = mRoomInfoList.get(index);
			roomTypeName.setText(roomInfo.get("typename"));
			roomTypeInfo.setText(mContext.getResources().getString(R.string.room_type_info_format, roomInfo.get("typeinfo")));
			// Uses the same "0" test as updateRoomInfo: bookable rows draw name and status in
			// black, while unbookable rows are all gray.
			if ("0".equals(roomInfo.get("book"))) {
				bookableStatus.setText(mContext.getResources().getString(R.string.room_bookable_text));
				bookableStatus.setTextColor(Color.BLACK);
				roomTypeName.setTextColor(Color.BLACK);
				roomTypeInfo.setTextColor(Color.GRAY);
			} else {
				bookableStatus.setText(mContext.getResources().getString(R.string.room_unbookable_text));
				bookableStatus.setTextColor(Color.GRAY);
				roomTypeName.setTextColor(Color.GRAY);
				roomTypeInfo.setTextColor(Color.GRAY);
			}
			
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}
		
	}
	
	/**
	 * The caller fills this before opening the page: ktvId and arriveTime go into the request,
	 * roomInfo preselects a row, and onResultListener receives the selection or null.
	 */
	public static class ChangeRoomTypePageParam extends AppPageParam {
		public KtvRoomInfo roomInfo;
		public String ktvId;
		public Calendar arriveTime;
		public OnResultListener onResultListener;
		
		public ChangeRoomTypePageParam(int arg0) {
			super(arg0);
		}

		public interface OnResultListener {
			/**
			 * Receives the chosen room info, or null when the page closed without the done button
			 * or before any data loaded.
			 */
			public void onResult(KtvRoomInfo selectedRoomInfo);
		}
	}
}
