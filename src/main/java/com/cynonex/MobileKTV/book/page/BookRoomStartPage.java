/*
 * Collects an arrival time, contact name and phone number for booking one room type at a KTV,
 * shows that room's cost in a web view, and sends the booking request. onCreate takes the shared
 * BookRoomStartPageParam, prefills the fields and hands off to initListener, which wires three
 * buttons. Picking a time writes mPageParam.arriveTime and reloads the cost URL. The contact
 * button fills the name and phone from the contacts provider. The start button validates the
 * input, saves the customer details, registers mDataListner and sends request "D586"; the reply
 * either opens ConfirmBookRoomPage or shows an error.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvTextUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 订房起始页
 */
public class BookRoomStartPage extends AppPage {
    private static final String TAG = BookRoomStartPage.class.getSimpleName();

    private static final boolean DEBUG = false;

    private KtvButton mArriveTime;
    private EditText mPhoneNum;
    private Button mPickContact;
    private EditText mContactName;
    private Button mStartBook;
    private EvWebViewWithCtrl mRoomCostInfo;

    /**
     * Cached in onCreate and used by every listener for resources, toasts and dialogs.
     */
    private Context mContext;

    /**
     * Shared page state: roomInfo and ktvInfo are read for the title, the URL and the request, and
     * arriveTime is replaced each time the user picks a time.
     */
    private BookRoomStartPageParam mPageParam;

    /**
     * Callers fill ktvInfo and roomInfo before the page is created, because getTitleText,
     * getRoomCostInfoUrl and the button handlers dereference them without null checks.
     */
    public static class BookRoomStartPageParam extends AppPage.AppPageParam {

        /**
         * Not used on this page except to be copied unchanged into ConfirmBookRoomPageParam.
         */
        public String orderId;

        public KtvInfo ktvInfo;

        public KtvRoomInfo roomInfo;

        // 用户预选的时间
        public Calendar arriveTime;

        public BookRoomStartPageParam(int nTabIndex) {
            super(nTabIndex);

        }
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        // With any other parameter type the page logs and returns before building its layout, so
        // mPageParam stays null.
        if (param instanceof BookRoomStartPageParam) {
            mPageParam = (BookRoomStartPageParam) param;
        } else {
            EvLog.e(TAG, "param is not instance of " + BookRoomStartPageParam.class.getSimpleName());
            return;
        }

        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
        setContentView(R.layout.book_room_start_page);
        mRoomCostInfo = (EvWebViewWithCtrl)findViewById(R.id.room_cost_info);
        // getRoomCostInfoUrl reads this view's layout params, so the URL can only be built after
        // findViewById has returned it; arriveTime may still be null here, and then the date is
        // left out of the URL.
        mRoomCostInfo.loadUrl(getRoomCostInfoUrl());
        mStartBook = (Button)findViewById(R.id.start_book);
        mStartBook.setBackgroundDrawable(Utils.getStateListDrawableOrangeColor());
        mArriveTime = (KtvButton)findViewById(R.id.arrive_time);
        // A time chosen on an earlier page is shown at once, in the local display format.
        if (mPageParam.arriveTime != null) {
            String str = Utils.getFormatTime(mContext, R.string.local_arrive_ktv_time_format, mPageParam.arriveTime);
            mArriveTime.setRightText(str);
        }
        mPhoneNum = (EditText)findViewById(R.id.phone);
        mPickContact = (Button)findViewById(R.id.pick_contace);
        mContactName = (EditText)findViewById(R.id.name);
        // Prefills the name and phone that the start button's handler saved on a previous
        // validated booking attempt.
        mContactName.setText(DataHelper.getCustomerName(mContext, ""));
        mPhoneNum.setText(DataHelper.getCustomerPhone(mContext, ""));

        this.initListener();
    }

    /**
     * Attaches the click handlers; onCreate calls it only after all views are assigned, since each
     * handler reads those fields.
     */
    private void initListener() {
        mArriveTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the KTV's allowed arrival window and the current choice so the picker can
                // bound and preselect the time.
                SelectArriveKtvTimePage.SelectArriveKtvTimePageParam param = new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam(getTabIndex());
                param.calendarStart = mPageParam.ktvInfo.arriveTimeStart;
                param.calendarEnd = mPageParam.ktvInfo.arriveTimeEnd;
                param.calendarSelect = mPageParam.arriveTime;
                param.onResultListener = new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam.OnResultListener() {
                    @Override
                    public void onResult(Calendar selectedTime) {
                        // A null result leaves the earlier time in place; a new time also reloads
                        // the cost page so its date parameter matches.
                        if (selectedTime != null) {
                            mPageParam.arriveTime = selectedTime;
                            String str = Utils.getFormatTime(mContext, R.string.local_arrive_ktv_time_format,
                                    selectedTime);
                            mArriveTime.setRightText(str);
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
                // ACTION_PICK on Contacts.CONTENT_URI returns the picked contact's URI in the
                // result Intent's data.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(Contacts.CONTENT_URI);
                startActivityForResult(intent, 0, new EvPageControllerBase.OnPageControllerResultListener() {

                    @Override
                    public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                        // A cancelled pick gives no data or no URI, and the fields are left as
                        // they were.
                        if (null == data) {
                            return;
                        }
                        Uri contactPersonUri = data.getData();
                        if (contactPersonUri == null) {
                            return;
                        }
                        String[] projection = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER };
                        Cursor cursor = getOwnerController().getContentResolver().query(contactPersonUri, projection,
                                null, null, null);
                        // Only the first row of the picked contact is read; the name is applied
                        // even when the contact has no phone number.
                        if (cursor.moveToFirst()) {
                            // 取得联系人名字
                            int nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                            String name = cursor.getString(nameColumn);

                            if (name != null) {
                                mContactName.setText(name);
                            }

                            // 取得电话号码
                            int phoneNumIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
                            int hasPhoneNum = cursor.getInt(phoneNumIndex);
                            // HAS_PHONE_NUMBER is non-zero only when the contact has numbers, and
                            // they must be fetched from the Phone table by contact_id.
                            if (hasPhoneNum != 0) {
                                int idIndex = cursor.getColumnIndex(Contacts._ID);
                                String id = cursor.getString(idIndex);
                                // The contact cursor is closed before the variable is reused for
                                // the phone query.
                                cursor.close();

                                cursor = getContext().getContentResolver().query(Phone.CONTENT_URI,
                                        new String[] { Phone.NUMBER }, "contact_id=?", new String[] { id }, null);
                                ArrayList<String> phoneNumList = new ArrayList<String>(cursor.getCount());
                                while (cursor.moveToNext()) {
                                    phoneNumList.add(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                                }
                                cursor.close();
                                // With no numbers nothing changes, one number fills the field
                                // directly, and two or more (for example three) open a list in
                                // which the tapped entry fills the field.
                                if (phoneNumList.size() == 0) {
                                    return;
                                } else if(phoneNumList.size() == 1){
                                    mPhoneNum.setText(phoneNumList.get(0));
                                } else {
                                    // The box closes on back or an outside touch, and its cancel
                                    // button leaves the phone field unchanged.
                                    final EvMessageBox messageBox = new EvMessageBox(mContext);
                                    messageBox.setAutoHideWhenClickBack(true);
                                    messageBox.setHideWhenTouchOutside(true);
                                    ListView listView = new ListView(mContext);
                                    listView.setCacheColorHint(0);
                                    listView.setAdapter(new ArrayAdapter<String>(mContext,
                                            android.R.layout.simple_list_item_1, phoneNumList)); 
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            messageBox.hide();
                                            mPhoneNum.setText(phoneNumList.get(position));
                                        }
                                        
                                    });
                                    messageBox.setContentView(listView);
                                    messageBox.addCancelButton("取消");
                                    messageBox.show();
                                }
                            }
                        }
                    }

                });
            }
        });

        mStartBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String phoneNum;
                String contactName;
                // The arrival time is checked first; name and phone are checked only after a time
                // has been chosen.
                if (mPageParam.arriveTime == null) {
                    String string = mContext.getResources().getString(R.string.not_select_arrive_time_hint);
                    EvToast.show(mContext, string);
                    return;
                }

                phoneNum = mPhoneNum.getText().toString();
                contactName = mContactName.getText().toString();
                // Both fields must be non-empty before the phone format check; otherwise a toast
                // says the details are incomplete.
                if (null != phoneNum && null != contactName && phoneNum.length() != 0 && contactName.length() != 0) {
                    if (!EvTextUtils.isPhoneNumber(phoneNum)) {
                        EvToast.show(mContext, R.string.invaild_phone_num_hint);
                        return;
                    }
                    // Disabled so that repeated taps cannot send duplicate requests; mDataListner
                    // re-enables the button 500 ms after the "D586" reply arrives.
                    mStartBook.setClickable(false);
                    // 记录本次选择
                    DataHelper.setCustomerName(mContext, contactName);
                    DataHelper.setCustomerPhone(mContext, phoneNum);

                    RequestParam param = new RequestParam();
                    param.mMsgID = "D586";
                    // The arrival time uses the network format here, unlike the display and URL
                    // formats used elsewhere.
                    String str = Utils.getFormatTime(mContext, R.string.net_arrive_ktv_time_format, mPageParam.arriveTime);
                    param.mRequestMap.put("arrive", str);
                    param.mRequestMap.put("typeid", mPageParam.roomInfo.typeId);
                    // The listener is registered before the request is sent so that the reply
                    // cannot arrive unheard.
                    DataProxy.getInstance().addDataEventListener(mDataListner);
                    DataProxy.getInstance().requestData(param);
                } else {
                    EvToast.show(mContext, "资料没填写完整");
                }
            }

        });
    }

    /**
     * Receives every DataProxy event while registered and reacts only to "D586" replies, then
     * unregisters so that each request is handled once.
     */
    private IDataListener mDataListner = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (recvInfo != null && "D586".equals(recvInfo.mMsgID)) {
                DataProxy.getInstance().removeDataEventListener(mDataListner);
                if (nErrorCode == 0) {
                    // On success, the reply body's orderhash and remind attributes go with the
                    // page's KTV, room and time to the confirm page; name and phone are read from
                    // the fields again when the reply arrives.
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
                    messageBox.addButton("取消预订", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            messageBox.hide();
                            KTVTool.resumePageClearAboutPage(getOwnerController(), KtvHomePage.class);
                        }
                    });
                    messageBox.addButton("更改包厢类型", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    messageBox.show();
                } else {
                    EvToast.show(mContext, recvInfo.mErrorMsg);
                }

                // Runs after every "D586" reply, whether it succeeded or failed, so the start
                // button becomes usable again after half a second.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStartBook.setClickable(true);
                    }
                }, 500);

            }
        }
    };

    @Override
    protected String getTitleText() {
        // String.valueOf makes a null ktvName appear as "null" instead of throwing; a space then
        // separates it from the room type name.
        return new StringBuilder(String.valueOf(mPageParam.ktvInfo.ktvName)).append(" ").append(mPageParam.roomInfo.typeName).toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds urlHead?shop=&type=[&date=]&width=&height=. For example, a 1080x1920 display at
     * density 3.0 with 10 as each side margin gives width 1080/3-10-10=340 and height 1920/3=640.
     */
    private String getRoomCostInfoUrl() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRoomCostInfo.getLayoutParams();
        // The display width is divided by density before the margins are subtracted, and the
        // result is then truncated to int.
        int width = (int)(getOwnerController().getWindowManager().getDefaultDisplay().getWidth()/EvUIKit.getScreenDensity() - lp.leftMargin - lp.rightMargin);
        int height = (int)(getOwnerController().getWindowManager().getDefaultDisplay().getHeight()/EvUIKit.getScreenDensity());
        StringBuilder builder = new StringBuilder(this.mPageParam.roomInfo.urlHead);
        builder.append("?shop=").append(mPageParam.ktvInfo.ktvId).append("&type=").append(mPageParam.roomInfo.typeId);
        if(mPageParam.arriveTime != null) {
            String str = Utils.getFormatTime(mContext, R.string.room_cost_info_date_format, mPageParam.arriveTime);
            builder.append("&date=").append(str);
        }
        builder.append("&width=").append(width).append("&height=").append(height);
        return builder.toString();
    }
}
