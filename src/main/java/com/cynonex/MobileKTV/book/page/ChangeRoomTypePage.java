/*
 * Lets the user pick a room type for a venue and arrival time on a wheel, then reports the choice
 * to a listener when the page is destroyed. Each resume registers a data listener and sends a
 * "D584" request. The reply fills mRoomInfoList, installs the wheel adapter, preselects the row
 * matching the room type passed in, and copies that row into mSelectedRoomInfo. Scroll-finish and
 * change events both go through updateRoomInfo, which keeps mSelectedRoomInfo and the room-type
 * button text in step with the wheel. The done button sets mIsSaveRoomType before finishing, so
 * onDestroy hands back either the selection or null.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.wheel.OnWheelChangedListener;
import com.cynonex.CommonUI.view.wheel.OnWheelScrollListener;
import com.cynonex.CommonUI.view.wheel.WheelView;
import com.cynonex.CommonUI.view.wheel.adapters.AbstractWheelTextAdapter;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.KtvRoomInfo;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.widget.KtvButton;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ChangeRoomTypePage extends AppPage
{
	private static final String TAG = ChangeRoomTypePage.class.getSimpleName();
	
	private ChangeRoomTypePageParam mPageParam;
	private Context mContext;
	private KtvButton mRoomTypeBtn;
	private WheelView mRoomTypeWheelView;
	/**
	 * Created on the first successful D584 reply and then overwritten in place by updateRoomInfo.
	 * If no reply has arrived it is still null, and the done button then reports null.
	 */
	private KtvRoomInfo mSelectedRoomInfo;
	/**
	 * Rows of the last D584 reply, one map per room type keyed by "typeid", "typename", "status",
	 * "typeinfo", "price" and "book"; wheel index i shows row i.
	 */
	private List<Map<String, String>> mRoomInfoList;
	/**
	 * Set only by the done button; onDestroy reads it to choose between reporting the selection
	 * and reporting null.
	 */
	private boolean mIsSaveRoomType=false;
	/**
	 * True between onScrollingStarted and onScrollingFinished. While it is true, onChanged skips
	 * per-item updates during a drag, and the finish callback applies the final index once.
	 */
	private boolean mIsScrolling=false;//是否正在滚动
	
	/**
	 * Page input: the venue id and optional arrival time sent with the request, the room type
	 * already chosen (used for the initial button text and wheel preselection), and the listener
	 * that receives the result.
	 */
	public static class ChangeRoomTypePageParam extends AppPageParam
	{
		public String ktvId;
		public Calendar arriveTime;
		public KtvRoomInfo roomInfo;
		public OnResultListener onResultListener;

		public ChangeRoomTypePageParam(int tabIndex)
		{
			super(tabIndex);
		}

		public interface OnResultListener
		{
			public void onResult(KtvRoomInfo roomInfo);
		}
	}
	
	@Override
	protected String getTitleText()
	{
		return mContext.getResources().getString(R.string.change_room_type_title_text);
	}

	@Override
	protected void onCreate(EvPageParamBase param)
	{
		super.onCreate(param);
		
		// Any other param type logs and finishes, leaving mPageParam null; onDestroy checks for
		// that before calling the listener.
		if(param instanceof ChangeRoomTypePageParam)
		{
			mPageParam = (ChangeRoomTypePageParam) param;
			mContext=getContext();
			
			if(m_topView.getCustomLeftItem() != null)
			{
				m_topView.setLeftButtonAutoUpdate(false);
				m_topView.getLeftButton().setBackgroundResource(R.drawable.topview_right_btn);
				m_topView.getLeftButton().setText(R.string.close);
				m_topView.getLeftButton().setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						});
			}
			
			m_topView.getRightButton().setText(R.string.select_arrive_ktv_time_page_topView_rightButton_text_accomplish);
			m_topView.getRightButton().setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							//如果选择的是不可预定房间
							if(mSelectedRoomInfo != null && !mSelectedRoomInfo.bookable)
							{
								EvToast.show(mContext, R.string.change_room_type_select_unbookable_room_hint, EvToast.LENGTH_SHORT);
							}
							else
							{
								// The flag must be set before finish(), because onDestroy reads it
								// to decide what to report.
								mIsSaveRoomType=true;
								finish();
							}
						}
					});
			
			setBottomViewVisible(false);
			setContentView(R.layout.page_change_room_type);
			
			mRoomTypeBtn = (KtvButton) findViewById(R.id.room_type);
			// Shows the room type passed in until a server reply makes updateRoomInfo replace the
			// text.
			if(mPageParam.roomInfo != null)
			{
				mRoomTypeBtn.setRightText(mContext.getResources().getString(
						R.string.ktv_room_type_format,
						mPageParam.roomInfo.typeName, mPageParam.roomInfo.typeInfo));
			}
			
			mRoomTypeWheelView=(WheelView)findViewById(R.id.room_type_wheel);
			mRoomTypeWheelView.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
					mIsScrolling=true;
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					mIsScrolling=false;
					int wheelIndex=wheel.getCurrentItem();
					updateRoomInfo(wheelIndex);
				}
			});
			
			// Item changes outside a scroll update the selection at once; changes during a scroll
			// are left to onScrollingFinished.
			mRoomTypeWheelView.addChangingListener(new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if(!mIsScrolling){
						updateRoomInfo(newValue);
					}
				}
			});
			
			prepareSelfAnimation();
		}
		else
		{
			EvLog.e(TAG, "param is not instance of "+ChangeRoomTypePageParam.class.getSimpleName());
			finish();
		}
	}

	@Override
	protected void onResume(ResumeReason reason)
	{
		super.onResume(reason);
		
		DataProxy.getInstance().addDataEventListener(mDataListener);
		
		// Runs on every resume, so coming back to the page reloads the list and resets the wheel
		// to the room type passed in.
		requestRoomType();
	}
	
	@Override
	protected void onPause(PauseReason reason)
	{
		// Unregisters before pausing, so replies that arrive while the page is paused are not
		// handled here.
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		
		super.onPause(reason);
	}
	
	@Override
	protected void onDestroy()
	{
		// Reports the saved selection after the done button, and null otherwise; with an invalid
		// param nothing is reported.
		if(mPageParam != null && mPageParam.onResultListener != null)
		{
			if(mIsSaveRoomType){
				mPageParam.onResultListener.onResult(mSelectedRoomInfo);
			}else{
				mPageParam.onResultListener.onResult(null);
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * Reacts only to "D584" replies; packets with other message ids are ignored.
	 */
	private IDataListener mDataListener = new IDataListener()
	{
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
		{
			if( null == recvInfo )
			{
				return;
			}
			String msgId = recvInfo.mMsgID;
			
			//包房类型
			if( "D584".equals(msgId) )
			{
				hideProcessingHintView();
				// On error the server message is shown, and the previous list and selection stay
				// as they were.
				if( 0 != nErrorCode )
				{
					EvToast.show(mContext, recvInfo.mErrorMsg);
				}
				else
				{
					// Reuses an existing object, so a reload overwrites its fields in place.
					if(mSelectedRoomInfo == null)
					{
						mSelectedRoomInfo = new KtvRoomInfo();
					}
					
					mSelectedRoomInfo.urlHead = recvInfo.mXmlInfo.getBodyAttribute("urlhead");
					
					mRoomInfoList=recvInfo.mXmlInfo.getRecordList();
					// An empty or missing record list leaves the wheel's old adapter and selection
					// untouched.
					if(mRoomInfoList != null && mRoomInfoList.size() != 0)
					{
						mRoomTypeWheelView.setViewAdapter(new RoomTypeWheelAdapter(mContext));
						// Example: if the passed-in typeId matches row 2, the wheel starts at row
						// 2 and that row becomes the selection; with no match it starts at row 0.
						int currentIndex = getWheelViewItemIndex();
						mRoomTypeWheelView.setCurrentItem(currentIndex);
						updateRoomInfo(currentIndex);
					}
				}

			}
		}
	};
	
	/**
	 * Draws each wheel row from mRoomInfoList, reading the outer field on every call.
	 */
	class RoomTypeWheelAdapter extends AbstractWheelTextAdapter{

		protected RoomTypeWheelAdapter(Context context) {
			super(context, R.layout.room_type_wheel_view, 0);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			TextView roomTypeName=(TextView)view.findViewById(R.id.room_type_name);
			TextView roomTypeInfo=(TextView)view.findViewById(R.id.room_type_info);
			TextView bookableStatus=(TextView)view.findViewById(R.id.bookale_status);
			Map<String, String> roomInfo = mRoomInfoList.get(index);
			roomTypeName.setText(roomInfo.get("typename"));
			roomTypeInfo.setText(mContext.getResources().getString(R.string.room_type_info_format, roomInfo.get("typeinfo")));
			
			// "book" equal to "0" marks a bookable room, the same test updateRoomInfo uses. Any
			// other value, including a missing one, is drawn grey as unbookable.
			if("0".equals(roomInfo.get("book"))){
				bookableStatus.setText(mContext.getResources().getString(R.string.room_bookable_text));
				bookableStatus.setTextColor(0xff000000);
				roomTypeName.setTextColor(0xff000000);
				roomTypeInfo.setTextColor(0xff888888);
			}else{
				bookableStatus.setText(mContext.getResources().getString(R.string.room_unbookable_text));
				bookableStatus.setTextColor(0xff888888);
				roomTypeName.setTextColor(0xff888888);
				roomTypeInfo.setTextColor(0xff888888);
			}
			
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Empty, because getItem fills the row's own TextViews instead.
			return "";
		}

		@Override
		public int getItemsCount() {
			// Zero rows until the first successful reply.
			return mRoomInfoList == null ? 0 : mRoomInfoList.size();
		}
	}
	
	/*
	 * 向服务器请求包房类型
	 */
	private void requestRoomType()
	{
		// The D584 handler hides this hint on both success and error.
		showProcessingHintView(mContext.getResources().getString(R.string.loading));
		
		//请求参数
		RequestParam roomTypeParam = new RequestParam();
		roomTypeParam.mMsgID = "D584";
		roomTypeParam.mRequestMap.put("id", mPageParam.ktvId);
		// Arrival time is optional; without it the request carries only the venue id.
		if(mPageParam.arriveTime != null){
			roomTypeParam.mRequestMap.put("arrive",
					Utils.getFormatTime(mContext, R.string.net_arrive_ktv_time_format, mPageParam.arriveTime));
		}
		
		DataProxy.getInstance().requestData(roomTypeParam);
	}
	
	/**
	 * Expects mRoomInfoList and mSelectedRoomInfo to be non-null and index to be in range; the
	 * reply handler sets both before it calls this.
	 */
	private void updateRoomInfo(int index)
	{
		Map<String, String> roomInfo = mRoomInfoList.get(index);
		
		mSelectedRoomInfo.typeId = roomInfo.get("typeid");
		mSelectedRoomInfo.typeName = roomInfo.get("typename");
		mSelectedRoomInfo.status = roomInfo.get("status");
		mSelectedRoomInfo.typeInfo = roomInfo.get("typeinfo");
		mSelectedRoomInfo.price = roomInfo.get("price");
		// True only when "book" is "0", which matches the adapter's colouring.
		mSelectedRoomInfo.bookable = "0".equals(roomInfo.get("book"));
		
		mRoomTypeBtn.setRightText(mContext.getResources().getString(
				R.string.ktv_room_type_format,
				mSelectedRoomInfo.typeName, mSelectedRoomInfo.typeInfo));
	}
	
	/**
	 * Linear search for the first row whose "typeid" equals the passed-in room's typeId. Returns 0
	 * when there is no passed-in room, no typeId or no match.
	 */
	private int getWheelViewItemIndex(){
		int index=0;
		if(mPageParam.roomInfo != null && mRoomInfoList != null){
			for(int i=0;i<mRoomInfoList.size();i++){
				String typeId=mPageParam.roomInfo.typeId;
				if(typeId != null && typeId.equals(mRoomInfoList.get(i).get("typeid"))){
					index=i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Slides the page in from a Y offset of 1.0 when it is shown or brought back, and out to 1.0
	 * when it is sent to the background or before destroy. The second animation hides the page
	 * after it stops.
	 */
	private void prepareSelfAnimation()
	{
		EvBasicAnimation ani;
		
		ani = new EvBasicAnimation();
		ani.translateYFrom = 1.0f;
		setAniShowByRequest(ani);
		setAniShowFromBackground(ani);
		
		ani = new EvBasicAnimation();
		ani.translateYTo = 1.0f;
		setAniHideSentToBackground(ani);
		setAniHideBeforeDestroy(ani);
		
		ani.setHideTargetAfterStop(true);
	}
	
	@Override
	public void onPrepareAnimationOnSiblingPageResume(EvPage siblingPage, ResumeReason reason)
	{
		// Except on activity resume or rotation, the resuming sibling is given a dummy, delayed
		// animation.
		if( reason != ResumeReason.ByActivityResume && reason !=ResumeReason.ByActivityRotate)
		{
			EvAnimation ani = new EvAnimation();
			ani.setDummyAnimation(true);
			ani.setDummyAnimationUseDelay(true);
			
			siblingPage.setAnimation(ani);
		}
	}
	
	@Override
	public void onPrepareAnimationOnSiblingPagePause(EvPage siblingPage, PauseReason reason)
	{
		// Same rule for a pausing sibling, excluding activity pause and rotation.
		if( reason != PauseReason.ByActivityPause && reason !=PauseReason.ByActivityRotate )
		{
			EvAnimation ani = new EvAnimation();
			ani.setDummyAnimation(true);
			ani.setDummyAnimationUseDelay(true);
			
			siblingPage.setAnimation(ani);
		}
	}
	
	@Override
	public EvPageAnimationPriority onGetAnimationPriority()
	{
		return EvPageAnimationPriority.VeryHigh;
	}
}
