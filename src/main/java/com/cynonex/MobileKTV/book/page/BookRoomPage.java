/*
 * Lets a user book a room type at a venue. It shows a web view of the room's cost and collects an
 * arrival time, a contact name and a phone number, then sends a booking request through the shared
 * DataProxy. onCreate fills the form from stored customer details and wires three click handlers.
 * The arrival-time and room-type sub-pages report back through callbacks that update mPageParam
 * and reload the cost web view. Pressing the book button disables it and registers mDataListner;
 * the reply opens the confirmation page, shows a room-type dialog, or shows the error, and the
 * button is re-enabled half a second later.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.KtvCustomerInfo;
import com.cynonex.MobileKTV.book.KtvInfo;
import com.cynonex.MobileKTV.book.KtvRoomInfo;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.data.DataHelper;
import com.cynonex.MobileKTV.book.widget.KtvButton;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvTextUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class BookRoomPage extends AppPage {
	private static final String TAG = BookRoomPage.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Carries the room, venue, optional preselected arrival time and order id. roomInfo and
	 * ktvInfo must be non-null because the title, the cost URL and the click handlers dereference
	 * them; arriveTime may be null until the user picks one.
	 */
	public static class BookRoomPageParam extends AppPage.AppPageParam {
		public KtvRoomInfo roomInfo;
		public Calendar arriveTime;
		public KtvInfo ktvInfo;
		public String orderId;

		public BookRoomPageParam(int tabindex) {
			super(tabindex);
		}
	}

	/**
	 * Shared, mutable page state: the time-picker and room-type callbacks overwrite arriveTime and
	 * roomInfo here, and the booking request and cost URL read them back.
	 */
	private BookRoomPageParam mPageParam;
	private Context mContext;
	private View mContainer;
	private EvWebViewWithCtrl mRoomCostInfo;
	private KtvButton mArriveTime;
	private EditText mPhoneNum;
	private Button mPickContact;
	private EditText mContactName;
	private Button mStarBook;

	@Override
	protected String getTitleText() {
		// Read when the title is built; after a room-type change the listener sets the centre
		// button text directly instead.
		return mPageParam.roomInfo.typeName;
	}

	@Override
	protected String getPageName() {
		return "包厢预订页面";
	}

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		mContext = getContext();

		// With any other param type no layout is set and no listeners are attached, so every view
		// field stays null.
		if (param instanceof BookRoomPageParam) {
			mPageParam = (BookRoomPageParam) param;

			m_topView.getRightButton().setVisibility(View.GONE);
			setContentView(R.layout.page_book_room);
			mContainer = findViewById(R.id.container);
			mRoomCostInfo = (EvWebViewWithCtrl) findViewById(R.id.room_cost_info);
			mArriveTime = (KtvButton) findViewById(R.id.arrive_time);
			mPhoneNum = (EditText) findViewById(R.id.phone);
			mPickContact = (Button) findViewById(R.id.pick_contace);
			mContactName = (EditText) findViewById(R.id.name);
			mStarBook = (Button) findViewById(R.id.start_book);

			// Prefills the values saved at the last validated submit, or empty strings if none
			// were stored.
			mContactName.setText(DataHelper.getCustomerName(mContext, ""));
			mPhoneNum.setText(DataHelper.getCustomerPhone(mContext, ""));
			// Loaded here and again whenever the arrival time or room type changes, because the
			// URL embeds both.
			mRoomCostInfo.loadUrl(getRoomCostInfoUrl());

			if (mPageParam.arriveTime != null)
				mArriveTime.setRightText(Utils.getFormatTime(mContext, R.string.local_arrive_ktv_time_format,
						mPageParam.arriveTime));

			mArriveTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The picker is bounded by the venue's arrival window and starts at the
					// current choice; a null result leaves the time and the cost view unchanged.
					SelectArriveKtvTimePage.SelectArriveKtvTimePageParam param = new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam(
							getTabIndex());

					param.calendarStart = mPageParam.ktvInfo.arriveTimeStart;
					param.calendarEnd = mPageParam.ktvInfo.arriveTimeEnd;
					param.calendarSelect = mPageParam.arriveTime;
					param.onResultListener = new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam.OnResultListener() {
						@Override
						public void onResult(Calendar calendar) {
							if (calendar != null) {
								mPageParam.arriveTime = calendar;
								mArriveTime.setRightText(Utils.getFormatTime(mContext,
										R.string.local_arrive_ktv_time_format, calendar));

								mRoomCostInfo.loadUrl(getRoomCostInfoUrl());
							}
						}
					};

					getOwnerController().requestCreate(SelectArriveKtvTimePage.class, param);
				}
			});

			mPickContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the system contact picker; the returned contact URI is then queried
					// for its ID, display name and whether it has a phone number.
					Intent i = new Intent();
					i.setAction(Intent.ACTION_PICK);
					i.setData(ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(i, 0, new EvPageControllerBase.OnPageControllerResultListener() {
						@Override
						public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
							String contactId = "";
							String contactName = "";
							String phoneNo = "";
							if (data != null) {
								Uri uri = data.getData();
								int hasPhoneNumber;
								if (uri != null) {
									final String[] projection = new String[] { ContactsContract.Contacts._ID,
											ContactsContract.Contacts.DISPLAY_NAME,
											ContactsContract.Contacts.HAS_PHONE_NUMBER };

									Cursor cursor = getOwnerController().getContentResolver().query(uri,
											projection, null, null, null);
									// The name is filled in even when the contact has no number; a
									// contact without numbers stops here and leaves the phone
									// field as it was.
									if (cursor.moveToFirst()) {
										contactName = cursor.getString(cursor
												.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
										if (contactName != null) {
											mContactName.setText(contactName);
										}
										hasPhoneNumber = cursor.getInt(cursor
												.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
										if (0 == hasPhoneNumber) {
											return;
										} else {
											contactId = cursor.getString(cursor
													.getColumnIndex(ContactsContract.Contacts._ID));
											cursor.close();
											// 取得电话号码
											final String[] projectionNo = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
											// Second query: every phone row whose CONTACT_ID
											// equals the picked contact's _ID.
											cursor = getContext().getContentResolver().query(
													ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projectionNo,
													ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
													null, null);

											final ArrayList<String> phoneNumList = new ArrayList(cursor.getCount());
											while (cursor.moveToNext()) {
												phoneNo = cursor.getString(cursor
														.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
												phoneNumList.add(phoneNo);
											}
											cursor.close();

											// Zero numbers leave the field alone, one is filled in
											// directly, and two or more open a list to choose
											// from. For example, a contact with two numbers shows
											// two rows, and the tapped index selects from
											// phoneNumList.
											if (phoneNumList.size() == 0) {
												return;
											} else if (phoneNumList.size() == 1) {
												mPhoneNum.setText(phoneNumList.get(0));
											} else {
												final EvMessageBox messageBox = new EvMessageBox(mContext);
												messageBox.setAutoHideWhenClickBack(true);
												messageBox.setHideWhenTouchOutside(true);
												ListView listView = new ListView(mContext);
												listView.setCacheColorHint(0);
												listView.setAdapter(new ArrayAdapter(mContext,
														android.R.layout.simple_list_item_1, phoneNumList));
												listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

													@Override
													public void onItemClick(AdapterView<?> adapterView,
															View currentView, int index, long rowId) {
														messageBox.hide();
														mPhoneNum.setText(phoneNumList.get(index));
													}
												});
												messageBox.setContentView(listView);
												messageBox.addCancelButton("取消");
												messageBox.show();
											}
										}

									}
								}
							}
						}
					});
				}
			});

			mStarBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order: arrival time chosen, then both fields non-empty, then
					// phone format. A request is sent only when all three pass.
					if (mPageParam.arriveTime == null) {
						EvToast.show(mContext, mContext.getResources().getString(R.string.not_select_arrive_time_hint));
					} else {
						String phone = mPhoneNum.getText().toString();
						String name = mContactName.getText().toString();
						if (phone != null && name != null && phone.length() != 0 && name.length() != 0) {
							if (!EvTextUtils.isPhoneNumber(phone)) {
								EvToast.show(mContext, R.string.invaild_phone_num_hint);
							} else {
								// Disabling the button blocks repeat submits and also tells
								// onPause that a reply is pending, so the listener stays
								// registered.
								mStarBook.setClickable(false);
								// Stored before the reply arrives, so they prefill the form next
								// time even if the booking fails.
								DataHelper.setCustomerName(mContext, name);
								DataHelper.setCustomerPhone(mContext, phone);

								RequestParam param = new RequestParam();
								// The reply handler filters on this same message id; the request
								// carries the arrival time in the network format plus the room
								// type id.
								param.mMsgID = "D586";
								param.mRequestMap.put("arrive",
										Utils.getFormatTime(mContext, R.string.net_arrive_ktv_time_format,
												mPageParam.arriveTime));
								param.mRequestMap.put("typeid", mPageParam.roomInfo.typeId);
								// Added on each submit. It is removed by its own handler on a
								// matching reply, or in onPause while the button is clickable.
								DataProxy.getInstance().addDataEventListener(mDataListner);
								DataProxy.getInstance().requestData(param);
							}
						} else {
							EvToast.show(mContext, "资料没填写完整");
						}
					}
				}
			});

		} else {
			EvLog.e(TAG, "param is not instance of " + BookRoomPageParam.class.getSimpleName());
		}
	}

	@Override
	protected void onResume(com.cynonex.EvFramework.util.EvPageBase.ResumeReason reason) {
		super.onResume(reason);
	}

	@Override
	protected void onPause(com.cynonex.EvFramework.util.EvPageBase.PauseReason reason) {
		// The listener is kept while a booking reply is still awaited, so a reply that arrives
		// while another page is on top is still handled; the listener removes itself on that reply.
		if (mStarBook == null || mStarBook.isClickable())
			DataProxy.getInstance().removeDataEventListener(mDataListner);
		super.onPause(reason);
	}

	/**
	 * Builds the cost-page URL from the room's urlHead, venue id, type id, optional date and a
	 * size in density-independent units. For example, a 1080-pixel-wide display at density 3 gives
	 * width 1080 / 3 - 10 = 350, which yields
	 * urlHead?shop=<ktvId>&type=<typeId>&width=350&height=250 when no time is set.
	 */
	private String getRoomCostInfoUrl() {
		int grayLine = 5;
		int webViewLinePadding = 5;

		int needLine = grayLine + webViewLinePadding;
		int width = (int) (getOwnerController().getWindowManager().getDefaultDisplay().getWidth()
				/ EvUIKit.getScreenDensity() - needLine);

		// Height is fixed regardless of screen size; only the width adapts.
		int height = 250;

		StringBuilder roomCostInfoUrl = new StringBuilder(mPageParam.roomInfo.urlHead);
		roomCostInfoUrl.append("?shop=").append(mPageParam.ktvInfo.ktvId).append("&type=")
				.append(mPageParam.roomInfo.typeId);
		// The date parameter is omitted until an arrival time exists.
		if (mPageParam.arriveTime != null) {
			roomCostInfoUrl.append("&date=").append(
					Utils.getFormatTime(mContext, R.string.room_cost_info_date_format, mPageParam.arriveTime));
		}
		roomCostInfoUrl.append("&width=").append(width).append("&height=").append(height);

		return roomCostInfoUrl.toString();
	}

	/**
	 * Handles booking replies. Replies with any other message id are ignored and leave the
	 * listener registered.
	 */
	private IDataListener mDataListner = new IDataListener() {
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			if (recvInfo != null && "D586".equals(recvInfo.mMsgID)) {
				// Removed before acting, so each submit handles only one matching reply.
				DataProxy.getInstance().removeDataEventListener(mDataListner);
				if (nErrorCode == 0) {
					// On success, the confirmation page gets the server's orderhash and remind
					// attributes. The name and phone are read from the fields at reply time, along
					// with the current room, venue and arrival time.
					ConfirmBookRoomPage.ConfirmBookRoomPageParam param = new ConfirmBookRoomPage.ConfirmBookRoomPageParam(getTabIndex());
					param.orderId = mPageParam.orderId;
					param.orderHash = recvInfo.mXmlInfo.getBodyAttribute("orderhash");
					param.remind = recvInfo.mXmlInfo.getBodyAttribute("remind");
					param.ktvInfo = mPageParam.ktvInfo;
					param.roomInfo = mPageParam.roomInfo;
					param.customerInfo = new KtvCustomerInfo();
					param.customerInfo.name = mContactName.getText().toString();
					param.customerInfo.phoneNum = mPhoneNum.getText().toString();
					param.arriveTime = mPageParam.arriveTime;
					getOwnerController().requestCreate(ConfirmBookRoomPage.class, param);
				} else if (nErrorCode == 7) {
					final EvMessageBox messageBox = new EvMessageBox(mContext);
					messageBox.setTitleText("没有符合条件的包厢");
					messageBox.setContentText("请选择其他的包厢类型或更改预到达时间");
					messageBox.addButton("关闭", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							messageBox.hide();
						}
					});
					messageBox.addButton("更改包厢类型", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChangeRoomTypePage.ChangeRoomTypePageParam param = new ChangeRoomTypePage.ChangeRoomTypePageParam(getTabIndex());
							param.ktvId = mPageParam.ktvInfo.ktvId;
							param.roomInfo = mPageParam.roomInfo;
							param.arriveTime = mPageParam.arriveTime;

							param.onResultListener = new ChangeRoomTypePage.ChangeRoomTypePageParam.OnResultListener() {
								@Override
								public void onResult(KtvRoomInfo roomInfo) {
									if (roomInfo != null) {
										mPageParam.roomInfo = roomInfo;
										m_topView.getCenterButton().setText(mPageParam.roomInfo.typeName);
										mRoomCostInfo.loadUrl(getRoomCostInfoUrl());
									}
								}
							};
							getOwnerController().requestCreate(ChangeRoomTypePage.class, param);
						}
					});
					messageBox.show();
				} else {
					// Any other non-zero code shows the server's error message.
					EvToast.show(mContext, recvInfo.mErrorMsg);
				}

				// Runs after every matching reply, whatever its code, re-enabling the book button
				// after 500 ms. new Handler() binds to the Looper of the thread that delivers the
				// reply.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mStarBook.setClickable(true);
					}
				}, 500);
			}
		}
	};
}
