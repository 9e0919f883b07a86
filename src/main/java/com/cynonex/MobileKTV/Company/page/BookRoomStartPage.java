/*
 * Collects an arrival time, a contact name and a phone number for booking one KTV room type, shows
 * a web page with that room's costs, and sends the booking request to the server. The page
 * parameter carries the KTV, the room type, the arrival time and the order id, and it stays the
 * page's shared state: the time picker and the room type picker write their results back into it,
 * and each change reloads the cost view, because the cost URL is built from those values.
 * Submitting checks the inputs, saves name and phone through DataHelper, registers mDataListner on
 * DataProxy and sends a "D586" request. The listener removes itself when the matching reply
 * arrives, then opens ConfirmBookRoomPage, offers a room type change, or shows the server's
 * message. The start button is made unclickable on submit and clickable again 500 ms after the
 * reply.
 */
package com.cynonex.MobileKTV.Company.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.KtvCustomerInfo;
import com.cynonex.MobileKTV.Company.KtvInfo;
import com.cynonex.MobileKTV.Company.KtvRoomInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.widget.KtvButton;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Page for entering booking details. It holds the form widgets and the page parameter, which is
 * read and updated in place by the listeners below.
 */
public class BookRoomStartPage extends AppPage {
    private static final boolean DEBUG = false;
    private static final String TAG = BookRoomStartPage.class.getSimpleName();

    /**
     * Input for the page. arriveTime and roomInfo are overwritten by this page when the user picks
     * a new time or room type, so the object always holds the current choices.
     */
    public static class BookRoomStartPageParam extends AppPage.AppPageParam{
        public KtvInfo ktvInfo;
        // 到达KTV时间
        public Calendar arriveTime;
        // 包厢类型信息
        public KtvRoomInfo roomInfo;
        /**
         * Not used here except to be passed on unchanged to the confirm page.
         */
        public String orderId;
        public BookRoomStartPageParam(int nTabIndex) {
            super(nTabIndex);
        }
    }

    private Context mContext;
    private EditText mPhoneNum;
    private EditText mContactName;
    private Button mPickContact;
    private KtvButton mArriveTime;
    private EvWebViewWithCtrl mRoomCostInfo;
    private BookRoomStartPageParam mPageParam;
    private Button mStartBook;
    /**
     * Makes sure the cost page is loaded from onResume only once; later reloads come from the time
     * and room type result listeners.
     */
    private boolean mFirstTimeIn = true;

    /**
     * The layout is only set up when the parameter has the expected type; otherwise the mismatch
     * is just logged.
     */
    protected void onCreate(EvPageBase.EvPageParamBase pageParam){
        super.onCreate(pageParam);
        mContext = getContext();
        if(pageParam instanceof BookRoomStartPageParam){
            mPageParam = (BookRoomStartPageParam) pageParam;

            m_topView.getRightButton().setVisibility(View.GONE);
            setBottomViewVisible(false);

            setContentView(R.layout.book_room_start_page);
            mRoomCostInfo = (EvWebViewWithCtrl) findViewById(R.id.room_cost_info);
            mRoomCostInfo.setCtrlViewEnabled(false);   // 禁用Url加载控件
            mStartBook = (Button) findViewById(R.id.start_book);
            mStartBook.setBackgroundDrawable(Utils.getStateListDrawableOrangeColor());

            mArriveTime = (KtvButton) findViewById(R.id.arrive_time);
            // A null arrival time leaves the button's default text until the user picks a time.
            if(mPageParam.arriveTime != null){
                String arriveTimeStr = Utils.getFormatTime(mContext, R.string.local_arrive_ktv_time_format, mPageParam.arriveTime);
                mArriveTime.setRightText(arriveTimeStr);
            }

            mPhoneNum = (EditText) findViewById(R.id.phone);
            mPickContact = (Button) findViewById(R.id.pick_contace);
            mContactName = (EditText) findViewById(R.id.name);
            // Prefills the fields with the name and phone saved by an earlier submit, or with
            // empty strings.
            mContactName.setText(DataHelper.getCustomerName(mContext,""));
            mPhoneNum.setText(DataHelper.getCustomerPhone(mContext,""));

            // Registered last, because the listeners use the views bound above.
            initListener();
        }else{
            EvLog.e(TAG, "param is not instance of " + BookRoomStartPageParam.class.getSimpleName());
        }
    }

    protected void onResume(EvPageBase.ResumeReason resumeReason){
        super.onResume(resumeReason);
        // The first load waits until resume; getRoomCostInfoUrl reads the view's layout params and
        // the display size.
        if(mFirstTimeIn == true){
            mFirstTimeIn = false;
            mRoomCostInfo.loadUrl(getRoomCostInfoUrl());
        }
    }

    private void initListener(){
        mArriveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 到达KTV时间
                SelectArriveKtvTimePage.SelectArriveKtvTimePageParam param = new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam(getTabIndex());
                // The picker is limited to the KTV's allowed arrival window, and it preselects the
                // current time, which may be null.
                param.calendarStart = mPageParam.ktvInfo.arriveTimeStart;
                param.calendarEnd = mPageParam.ktvInfo.arriveTimeEnd;
                param.calendarSelect = mPageParam.arriveTime;
                param.onResultListener = new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam.OnResultListener() {
                    @Override
                    public void onResult(Calendar cal) {
                        // A null result means nothing was chosen, so the previous time is kept. A
                        // new time changes the date in the cost URL, so the cost view is reloaded.
                        if(cal != null){
                            mPageParam.arriveTime = cal;
                            mArriveTime.setRightText(Utils.getFormatTime(mContext,R.string.local_arrive_ktv_time_format,cal));
                            mRoomCostInfo.loadUrl(getRoomCostInfoUrl());
                        }
                    }
                };
                getOwnerController().requestCreate(SelectArriveKtvTimePage.class,param);
            }
        });

        mPickContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.PICK");
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                // Opens the system contact picker with request code 0, and reads the chosen
                // contact's URI from the result intent.
                startActivityForResult(intent,0,new EvPageControllerBase.OnPageControllerResultListener() {
                    @Override
                    public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                        if (data != null){
                            Uri uri = data.getData();
                            if(uri != null){
                                // Reads only the id, display name and phone-number flag of the
                                // picked contact.
                                Cursor cursor = getOwnerController().getContentResolver().query(uri, new String[]{
                                        ContactsContract.Contacts._ID,
                                        ContactsContract.Contacts.DISPLAY_NAME,
                                        ContactsContract.Contacts.HAS_PHONE_NUMBER
                                }, null, null, null);
                                if(cursor.moveToFirst()){
                                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                    // A new name clears the old phone, so a number from a previous
                                    // contact is never paired with this name; if this contact has
                                    // no number, the phone field stays empty.
                                    if(displayName != null){
                                        mContactName.setText(displayName);
                                        // 清空旧号码
                                        mPhoneNum.setText("");
                                    }

                                    int hasPhoneNum = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                                    // A non-zero flag means the contact has numbers. The first
                                    // cursor is closed before the variable is reused for the phone
                                    // query, and every branch below closes whichever cursor is
                                    // open.
                                    if (hasPhoneNum != 0) {
                                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                        cursor.close();
                                        // Selects all phone rows whose contact_id equals the
                                        // picked contact's id.
                                        cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                                                ContactsContract.CommonDataKinds.Phone.NUMBER
                                        }, "contact_id="+id,null,null);

                                        final ArrayList<String> PhoneNumList = new ArrayList<>(cursor.getCount());
                                        while (cursor.moveToNext()) {
                                            String temp = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            // stripSeparators removes formatting characters, so
                                            // "555-123 4567" becomes "5551234567" before it is
                                            // shown or checked.
                                            PhoneNumList.add(PhoneNumberUtils.stripSeparators(temp));
                                        }
                                        cursor.close();
                                        // With no numbers the field stays empty, with one it is
                                        // filled directly, and with several the user picks one
                                        // from a dialog.
                                        if(PhoneNumList.size() == 0){
                                            //无号码
                                        }else if(PhoneNumList.size() == 1){
                                            mPhoneNum.setText(PhoneNumList.get(0));
                                        }else{
                                            AlertDialog dlg = new AlertDialog.Builder(getContext())
                                                    .setTitle(displayName)
                                                    .setAdapter(new BaseAdapter() {

                                                        @Override
                                                        public View getView(int position, View convertView, ViewGroup parent) {
                                                            TextView textView = null;
                                                            // A recycled TextView is reused and only its text is
                                                            // changed; the styling below is applied only to
                                                            // newly created views.
                                                            if(convertView != null && (convertView instanceof TextView)){
                                                                textView = (TextView) convertView;
                                                            }else{
                                                                textView = new TextView(getContext());
                                                                int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
                                                                textView.setPadding(padding,padding,padding,padding);
                                                                textView.setTextColor(Color.BLACK);
                                                                // The plain setTextSize(float) overload is in scaled
                                                                // pixels, so 20 means 20sp.
                                                                textView.setTextSize(20);
                                                            }
                                                            textView.setText(PhoneNumList.get(position));
                                                            return textView;
                                                        }

                                                        @Override
                                                        public long getItemId(int position) {
                                                            // The dialog selects by position in its click
                                                            // listener, so item ids and item objects are never
                                                            // needed.
                                                            return 0;
                                                        }

                                                        @Override
                                                        public Object getItem(int position) {
                                                            return null;
                                                        }

                                                        @Override
                                                        public int getCount() {
                                                            return PhoneNumList.size();
                                                        }
                                                    }, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // which is the row position, and that index matches
                                                            // PhoneNumList.
                                                            mPhoneNum.setText(PhoneNumList.get(which));
                                                        }
                                                    }).create();
                                            dlg.show();
                                        }
                                    } else {
                                        cursor.close();
                                    }
                                } else {
                                    cursor.close();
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
                // Checks run in a fixed order: arrival time first, then a non-empty phone and
                // name, then the phone format; the request is sent only if all pass.
                if (mPageParam.arriveTime == null) {//未选择到达时间
                    EvToast.show(mContext,mContext.getResources().getString(R.string.not_select_arrive_time_hint));
                } else {
                    String phoneNumStr = mPhoneNum.getText().toString();
                    String nameStr = mContactName.getText().toString();
                    if (phoneNumStr == null || nameStr == null ||phoneNumStr.length() == 0 || nameStr.length() == 0) {
                        EvToast.show(mContext, getString(R.string.em_info_not_completed));
                    } else {
                        if(!EvStringUtil.isPhoneNumber(phoneNumStr)){ // 非法号码
                            EvToast.show(mContext,R.string.invaild_phone_num_hint);
                        }else {//信息完整
                            // 屏蔽start按钮
                            mStartBook.setClickable(false);
                            // 保存姓名电话
                            DataHelper.setCustomerName(mContext,nameStr);
                            DataHelper.setCustomerPhone(mContext, phoneNumStr);
                            // 通知服务器预定包厢.
                            RequestParam param = new RequestParam();
                            param.mMsgID = "D586";
                            // Uses the network time format, which is a separate resource from the
                            // format used for the button text.
                            String arriveTimeStr = Utils.getFormatTime(mContext,R.string.net_arrive_ktv_time_format,mPageParam.arriveTime);
                            param.mRequestMap.put("arrive",arriveTimeStr);
                            param.mRequestMap.put("typeid",mPageParam.roomInfo.typeId);
                            // Registered just before the request; the listener unregisters itself
                            // only when a "D586" reply arrives.
                            DataProxy.getInstance().addDataEventListener(mDataListner);
                            DataProxy.getInstance().requestData(param);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected String getTitleText() {
        // Used for the initial title. After a room type change, the top bar's center button text
        // is updated directly instead.
        return mPageParam.roomInfo.typeName;
    }

    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Builds the cost page URL and sizes it to the screen in density-independent units. For
     * example, a display 1080 px wide with density 3.0 gives 360; left and right margins of 8 each
     * are subtracted, giving width 344. The height is the whole display height divided by density.
     */
    private String getRoomCostInfoUrl(){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRoomCostInfo.getLayoutParams();
        float base = getOwnerController().getWindowManager().getDefaultDisplay().getWidth()/EvUIKit.getScreenDensity();
        int webViewWidth = (int) (base - lp.leftMargin - lp.rightMargin);
        int webViewHeight = (int) (getOwnerController().getWindowManager().getDefaultDisplay().getHeight()/EvUIKit.getScreenDensity());
        // Resulting form: urlHead?shop=<ktvId>&type=<typeId>[&date=<date>]&width=<w>&height=<h>.
        StringBuilder builder = new StringBuilder(mPageParam.roomInfo.urlHead);
        builder.append("?shop=").append(mPageParam.ktvInfo.ktvId).append("&type=").append(mPageParam.roomInfo.typeId);
        // The date parameter is left out while no arrival time has been chosen.
        if(mPageParam.arriveTime != null){
            String date = Utils.getFormatTime(mContext, R.string.room_cost_info_date_format, mPageParam.arriveTime);
            builder.append("&date=").append(date);
        }
        builder.append("&width=").append(webViewWidth).append("&height=").append(webViewHeight);
        return builder.toString();
    }

    /**
     * Listens on the shared DataProxy, so it handles only replies whose message id is "D586".
     * Other replies are ignored, and the listener stays registered for them.
     */
    private IDataListener mDataListner = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if(recvInfo != null &&
                    "D586".equals(recvInfo.mMsgID)){
                DataProxy.getInstance().removeDataEventListener(mDataListner);
                // Code 0 is success. The confirm page gets the server's orderhash and remind
                // attributes together with this page's KTV, room type, arrival time and order id.
                if(nErrorCode == 0){
                    // 进入确认预定界面
                    ConfirmBookRoomPage.ConfirmBookRoomPageParam param = new ConfirmBookRoomPage.ConfirmBookRoomPageParam(getTabIndex());
                    param.orderId = mPageParam.orderId;
                    param.orderHash = recvInfo.mXmlInfo.getBodyAttribute("orderhash");
                    param.remind = recvInfo.mXmlInfo.getBodyAttribute("remind");
                    param.ktvInfo = mPageParam.ktvInfo;
                    param.roomInfo = mPageParam.roomInfo;
                    param.customerInfo = new KtvCustomerInfo();
                    // Name and phone are read from the fields when the reply arrives, not copied
                    // when the request was sent.
                    param.customerInfo.name= mContactName.getText().toString();
                    param.customerInfo.phoneNum = mPhoneNum.getText().toString();
                    param.arriveTime = mPageParam.arriveTime;
                    getOwnerController().requestCreate(ConfirmBookRoomPage.class,param);
                }else if(nErrorCode == 7){//当前时段无剩余包厢
                    AppMessageBox messageBox = new AppMessageBox(mContext);
                    messageBox.setTitleText(mContext.getResources().getString(R.string.ct_notice));
                    messageBox.setContentText(mContext.getResources().getString(R.string.em_no_room_left_current_time));
                    messageBox.addButton(mContext.getResources().getString(R.string.ct_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageBox.hide();
                        }
                    });
                    messageBox.addButton(mContext.getResources().getString(R.string.ct_change_room), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChangeRoomTypePage.ChangeRoomTypePageParam param = new ChangeRoomTypePage.ChangeRoomTypePageParam(getTabIndex());
                            param.ktvId = mPageParam.ktvInfo.ktvId;
                            param.roomInfo = mPageParam.roomInfo;
                            param.arriveTime = mPageParam.arriveTime;
                            param.onResultListener = new ChangeRoomTypePage.ChangeRoomTypePageParam.OnResultListener() {
                                @Override
                                public void onResult(KtvRoomInfo roomType) {
                                    if(roomType != null){
                                        // A chosen room type replaces the current one, updates the
                                        // visible title and reloads the costs, because the type is
                                        // part of the cost URL.
                                        mPageParam.roomInfo = roomType;
                                        m_topView.getCenterButton().setText(mPageParam.roomInfo.typeName);
                                        // 刷新费用信息
                                        mRoomCostInfo.loadUrl(getRoomCostInfoUrl());
                                    }
                                }
                            };
                            getOwnerController().requestCreate(ChangeRoomTypePage.class, param);
                        }
                    });
                    messageBox.show();
                }
                else{
                    // Any other code shows the server's error message as a toast.
                    EvToast.show(mContext, recvInfo.mErrorMsg);
                }

                // 0.5秒后解除start按钮的屏蔽状态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStartBook.setClickable(true);
                    }
                },500);
            }
        }
    };
}
