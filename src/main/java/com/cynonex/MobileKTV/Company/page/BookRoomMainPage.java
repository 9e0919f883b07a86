/*
 * Shows the room-booking list for one venue as a three-section table: an arrival-time row, one row
 * per room type (or a single placeholder row), and a hint header. On the first resume the page
 * either runs the base page's network request, which reaches onRequestNetworkData and loads venue
 * details followed by the room list, or it loads only the room list. Background tasks write shared
 * fields such as mKtvInfo, mRoomInfoList, mUrlHead, mErrorMsg and the cached time window. The
 * table's data source reads those fields each time onPostExecute calls reloadData. Picking an
 * arrival time loads the list again, and booking a room needs an arrival time and a logged-in
 * customer before BookRoomStartPage opens.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.KtvInfo;
import com.cynonex.MobileKTV.Company.KtvRoomInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.widget.KtvButton;
import com.cynonex.MobileKTV.Company.widget.NetworkDataPage;
import com.cynonex.MobileKTV.Company.widget.TableView;
import com.cynonex.MobileKTV.Company.widget.TableViewCell;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.DataTransform;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.PacketInfo;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 包厢首页
 * 
 */
public class BookRoomMainPage extends NetworkDataPage {
    private static final String TAG = BookRoomMainPage.class.getSimpleName();
    private static final boolean DEBUG = false;
    private Context mContext;
    /**
     * Each map is one room-type record from the D584 reply, read by keys such as "typeid" and
     * "price". A null list and an empty list both show one placeholder row, but with different
     * text.
     */
    private List<Map<String, String>> mRoomInfoList;
    private TableView mBookRoomTableView;
    /**
     * Stays null until the user picks a time. When set, it is sent as the "arrive" parameter, and
     * booking is blocked while it is null.
     */
    private Calendar mArriveTime;// 到店时间
    /**
     * Makes the first load run only on the first onResume, so returning from the time picker or
     * the login page does not reload.
     */
    private boolean mFirstTimeIn = true;
    /**
     * The "urlhead" body attribute from the last successful room reply; enterBookRoomPage passes
     * it on in KtvRoomInfo.
     */
    private String mUrlHead;
    /**
     * When non-null, the first load also fetches venue details, and the back key returns to
     * KtvHomePage. It is also forwarded to BookRoomStartPage.
     */
    private String mOrderId;
    /**
     * Taken from the page param, and replaced as a whole object by the details task. Its ktvId
     * keys every request, so it must be non-null before any request runs.
     */
    private KtvInfo mKtvInfo;
    /**
     * Set only by requestRoomInfo on a server error. When non-null, the placeholder row shows the
     * message with a tap-to-refresh action.
     */
    private String mErrorMsg;

    /**
     * The handle is kept so a new room request cancels the previous one, and so onDestroy can
     * cancel it.
     */
    private AsyncTaskCompat mRequestRoomInfoTask;

    /**
     * The handle is kept so a repeated details request cancels the running one, and so onDestroy
     * can cancel it.
     */
    private AsyncTaskCompat mRequestKtvDetaislTask;
    /**
     * The cached bookable window from the D626 reply. If either end is null, the next
     * requestRoomInfo fetches the window again.
     */
    private Calendar mArriveTimeStart;
    private Calendar mArriveTimeEnd;

    /**
     * 参数类
     * 
     */
    public static class BookRoomMainPageParam extends AppPage.AppPageParam {
        public KtvInfo ktvInfo;
        /**
         * Left null for a plain booking. A non-null value changes the first load and the back-key
         * behaviour of the page.
         */
        public String orderId = null;

        /**
         * The int is passed straight to AppPageParam; the other params in this file are built with
         * getTabIndex().
         */
        public BookRoomMainPageParam(int arg0) {
            super(arg0);
        }
    }

    // 包间状态，0为普通，1为热销，2为特价
    public static final String ROOM_STATUS_NORMAL = "0";
    /**
     * Compared as strings against the "status" value of each room record in
     * RoomInfoCell.setRoomStatus.
     */
    public static final String ROOM_STATUS_HOT = "1";
    public static final String ROOM_STATUS_PRIVILEGE = "2";

    /**
     * Each ordinal is a section index, and the declaration order is the display order. NUM is not
     * shown; its ordinal (3) is the section count.
     */
    enum Section {
        ARRIVE_TIME, ROOM_INFO, HINT, NUM
    }

    /**
     * Reads the param, hides the top-right button and the bottom bar, and sets up the table. No
     * request runs here; loading waits for the first onResume.
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {

        super.onCreate(param);
        mContext = getContext();
        if (param instanceof BookRoomMainPageParam) {
            BookRoomMainPageParam pageParam = (BookRoomMainPageParam) param;
            mOrderId = pageParam.orderId;
            mKtvInfo = pageParam.ktvInfo;
        }
        else {
            EvLog.e(TAG, "param is not instance of " + BookRoomMainPageParam.class.getSimpleName());
            finish();
        }
        // 隐藏右上按钮
        m_topView.getRightButton().setVisibility(View.GONE);
        // 没有底部栏
        setBottomViewVisible(false);

        setPageContentView(R.layout.book_room_main_page);

        mBookRoomTableView = (TableView)findViewById(R.id.book_room_table_veiw);
        // The data source must be set before any reloadData, because the table pulls its rows and
        // cells from it.
        mBookRoomTableView.setDataSource(mDataSource);

        showPageContentView();

    }

    /**
     * With an order id, back resumes KtvHomePage, clears the pages above it and reports the key as
     * handled. Otherwise the base handling applies.
     */
    @Override
    protected boolean onBackKeyClick() {
        boolean ishandle;
        if (mOrderId != null) {
            KTVTool.resumePageClearAbovePage(this.getOwnerController(), KtvHomePage.class);
            ishandle = true;
        }
        else {
            ishandle = super.onBackKeyClick();
        }
        return ishandle;
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        if (mFirstTimeIn) {
            mFirstTimeIn = false;
            if (mOrderId != null) {
                // This goes through the base page's request path. This page's onRequestNetworkData
                // runs requestKtvDetailsAndRoomInfo, which manages the loading and error views
                // itself.
                requestNetworkData();// 有订单号时请求KTV详情和包间信息
            }
            else {
                // The content is shown at once, with only the arrival row and a blank placeholder.
                // requestRoomInfo then shows its own processing hint instead of the full loading
                // view.
                showPageContentView();
                requestRoomInfo();// 只请求包间信息
            }
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.ct_room_preorder);
    }

    @Override
    protected void onDestroy() {
        // Both tasks are stopped before base teardown. Their onCancelled callbacks check
        // isDestoryed before touching any views.
        cancelAllRequest();
        super.onDestroy();
    }

    /**
     * 网络请求：请求包间信息
     */
    private void requestRoomInfo() {
        // Cancels an earlier room request, so only the latest run (for example, after a new
        // arrival time) writes mRoomInfoList.
        Utils.cancelAsyncTask(mRequestRoomInfoTask);
        mRequestRoomInfoTask = new AsyncTaskCompat<Object, Object, Boolean>() {
            @Override
            protected void onPreExecute() {
                showProcessingHintView(mContext.getResources().getString(R.string.loading));
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Cleared at the start of every run, so a successful retry no longer shows the old
                // error text.
                mErrorMsg = null;
                // This stays true on both the error path and the success path; only a null packet
                // returns false and leaves the table unchanged.
                boolean needReloadData = true;
                // The window is fetched once per page, and fetched again only while one of its
                // ends failed to parse.
                if (mArriveTimeStart == null || mArriveTimeEnd == null) {
                    RequestParam param = new RequestParam();
                    param.mMsgID = "D626";
                    param.mRequestMap.put("id", mKtvInfo.ktvId);// KTV ID

                    ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
                    PacketInfo xmlInfo = null;
                    if (resultPacket == null) {
                        EvLog.e(TAG, "requestDataSync return null");
                    }
                    else if (resultPacket.mErrorCode != 0) {
                        EvLog.e(TAG, "bookable time request error: " + resultPacket.mErrorMsg);
                    }
                    else {
                        xmlInfo = resultPacket.mXmlInfo;
                    }

                    // Both ends are parsed with the network time format. A failed request leaves
                    // xmlInfo null, so neither field changes.
                    if (xmlInfo != null) {
                        mArriveTimeStart =
                                Utils.parseFormatTime(mContext, R.string.net_arrive_ktv_time_format,
                                        xmlInfo.getBodyAttribute("start"));

                        mArriveTimeEnd =
                                Utils.parseFormatTime(mContext, R.string.net_arrive_ktv_time_format,
                                        xmlInfo.getBodyAttribute("end"));
                    }

                    // mKtvInfo keeps its old window unless both ends parse. The fields stay null
                    // on a failed request or parse, so the next request retries the fetch.
                    if (mArriveTimeStart != null && mArriveTimeEnd != null) {
                        mKtvInfo.arriveTimeStart = mArriveTimeStart;
                        mKtvInfo.arriveTimeEnd = mArriveTimeEnd;
                    }
                    else {
                        EvLog.e(TAG, "bookable time request error");
                    }
                }

                RequestParam param = new RequestParam();
                param.mMsgID = "D584";
                param.mRequestMap.put("id", mKtvInfo.ktvId);// KTV ID
                // When no time has been chosen, as on the first load, "arrive" is left out of the
                // request map entirely.
                if (mArriveTime != null) {
                    param.mRequestMap.put("arrive", Utils.getFormatTime(mContext,
                            R.string.net_arrive_ktv_time_format, mArriveTime));
                }

                ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
                // With no packet, onPostExecute only hides the hint, and the table keeps showing
                // its previous rows.
                if (resultPacket == null) {
                    EvLog.e(TAG, "requestDataSync return null");
                    return false;
                }

                // The list is nulled and the message stored, so the single placeholder row reads
                // "<message>，点击刷新" and is tappable.
                if (resultPacket.mErrorCode != 0) {
                    EvToast.show(mContext, resultPacket.mErrorMsg, Toast.LENGTH_SHORT);
                    needReloadData = true;
                    mRoomInfoList = null;
                    mErrorMsg = resultPacket.mErrorMsg;
                }
                else {
                    // On success the list replaces the old one, even when it is empty; an empty
                    // list makes the placeholder show "没有可预订包厢".
                    mUrlHead = resultPacket.mXmlInfo.getBodyAttribute("urlhead");
                    mRoomInfoList = resultPacket.mXmlInfo.getRecordList();

                }
                return needReloadData;
            }

            @Override
            protected void onPostExecute(Boolean needReloadData) {
                hideProcessingHintView();
                if (needReloadData) {
                    // Redraws every section, so the arrival row and the placeholder text also
                    // reflect the new field values.
                    mBookRoomTableView.reloadData();
                }
            }

            @Override
            protected void onCancelled() {
                // Cancellation can come from onDestroy, so the views are touched only while the
                // page is alive.
                if (!isDestoryed()) {
                    hideProcessingHintView();
                }
            }
        };
        mRequestRoomInfoTask.executeParallely();

    }

    private void cancelAllRequest() {
        Utils.cancelAsyncTask(mRequestKtvDetaislTask);
        Utils.cancelAsyncTask(mRequestRoomInfoTask);
    }

    /**
     * 数据提供者
     */
    private EvTableView.EvTableViewDataSource mDataSource =
            new EvTableView.EvTableViewDataSource() {

                @Override
                public int numberOfSection(EvTableView tableView) {
                    return Section.NUM.ordinal();
                }

                @Override
                public int numberOfRow(EvTableView tableView, int section) {
                    // HINT gets zero rows and shows only its header. For example, a list of 4
                    // records gives 4 room rows, while a null or empty list gives 1 placeholder
                    // row.
                    int num = 0;
                    if (section == Section.ARRIVE_TIME.ordinal()) {
                        num = 1;
                    }
                    else if (section == Section.ROOM_INFO.ordinal()) {
                        if (mRoomInfoList == null || mRoomInfoList.size() == 0) {
                            num = 1;//显示没有数据提示
                        }
                        else {
                            num = mRoomInfoList.size();
                        }
                    }
                    return num;
                }

                @Override
                public View headerViewForSection(EvTableView tableView, int section) {
                    // ARRIVE_TIME gets a blank spacer of spacing_medium height. ROOM_INFO has no
                    // header. HINT's inflated layout is the whole content of that section.
                    View headerView = null;
                    if (section == Section.ARRIVE_TIME.ordinal()) {
                        TextView emptyView = new TextView(mContext);
                        emptyView.setHeight(getContext().getResources().getDimensionPixelSize(
                                R.dimen.spacing_medium));
                        headerView = emptyView;
                    }
                    else if (section == Section.ROOM_INFO.ordinal()) {
                        // 没有header
                    }
                    else if (section == Section.HINT.ordinal()) {
                        headerView =
                                LayoutInflater.from(mContext).inflate(
                                        R.layout.book_room_main_page_hint_view, null);
                    }

                    return headerView;
                }

                @Override
                public View footerViewForSection(EvTableView tableView, int section) {
                    return null;
                }

                @Override
                public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
                    TableViewCell cell = null;
                    if (section == Section.ARRIVE_TIME.ordinal()) {
                        // The reuse identifier is each cell class's hashCode, so arrival cells and
                        // room cells are kept in separate reuse queues.
                        ArriveTimeCell arriveTimeCell = (ArriveTimeCell)
                                tableView.dequeueReusableCellWithIdentifier(ArriveTimeCell.class
                                        .hashCode());

                        if (arriveTimeCell == null) {
                            arriveTimeCell =
                                    new ArriveTimeCell(mContext, ArriveTimeCell.class.hashCode());

                        }
                        // Set on every bind, because a reused cell may still show an older time. A
                        // null time clears the text.
                        arriveTimeCell.setArriveTime(mArriveTime);
                        cell = arriveTimeCell;

                    }
                    else if (section == Section.ROOM_INFO.ordinal()) {// 加载包厢信息

                        if (mRoomInfoList == null || mRoomInfoList.size() == 0) {// 没有包厢数据

                            // The placeholder is made fresh every time and never reused. Its click
                            // listener captures this particular textView.
                            cell =
                                    new TableViewCell(mContext, TableViewCell.class.hashCode());
                            final TextView textView = new TextView(getContext());

                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(Color.BLACK);
                            textView.setTextSize(18);

                            // There are three outcomes. With an error, the text offers a refresh;
                            // with an empty list, it reports no rooms. With a null list and no
                            // error, the text stays blank, as before the first reply or after a
                            // null packet.
                            if (mErrorMsg != null) {
                                textView.setText(mErrorMsg + "，点击刷新");
                                cell
                                        .setOnCellClickListener(new TableViewCell.OnCellClickListener() {
                                            @Override
                                            public void onCellClick() {
                                                // Clears the text right away. The reload after the
                                                // new result builds a fresh placeholder or room
                                                // rows.
                                                textView.setText("");
                                                requestRoomInfo();
                                            }
                                        });
                            }
                            else if (mRoomInfoList != null && mRoomInfoList.size() == 0) {
                                textView.setText("没有可预订包厢");
                            }

                            cell.setCustomContentView(textView);

                        }
                        else {
                            RoomInfoCell roomInfoCell = (RoomInfoCell)
                                    tableView.dequeueReusableCellWithIdentifier(RoomInfoCell.class
                                            .hashCode());

                            if (roomInfoCell == null) {
                                roomInfoCell =
                                        new RoomInfoCell(mContext, RoomInfoCell.class.hashCode());
                            }

                            // The row index goes straight into the list. Record keys that are
                            // absent give null, which the setters receive as-is.
                            final Map<String, String> roomInfo = mRoomInfoList.get(row);
                            final String roomTypeId = roomInfo.get("typeid");
                            final String roomTypeName = roomInfo.get("typename");
                            final String roomTypeInfo = roomInfo.get("typeinfo");

                            RoomInfoCell roomCell = roomInfoCell;
                            roomCell.setRoomTypeName(roomTypeName);
                            roomCell.setRoomStatus(roomInfo.get("status"));
                            roomCell.setRoomTypeInfo(roomTypeInfo);
                            // The "book" value "0" means bookable, the same convention the details
                            // task uses for its flags. For example, book="1" shows ct_full with
                            // the button disabled.
                            roomCell.setRoomBookable("0".equals(roomInfo.get("book")));
                            roomCell.setRoomPrice(mContext.getResources().getString(
                                    R.string.room_price_format, roomInfo.get("price")));
                            // The listener is replaced on every bind, so a reused cell's button
                            // books the current row's type through the captured final values.
                            roomCell.setBookRoomClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 进入订包厢界面
                                    if (mArriveTime == null) {// 请先选择到店时间
                                        EvToast.show(mContext, mContext.getResources().getString(R.string.ct_select_order_time_first));
                                    }
                                    else if (EvAppState.getInstance().getCustomerState()
                                            .getCustomID() == null) {// 没有登录
                                        UserLoginPage.UserLoginPageParam mParam =
                                                new UserLoginPage.UserLoginPageParam(getTabIndex());
                                        mParam.onLoginResultListener =
                                                new UserLoginPage.OnLoginResultListener() {
                                                    @Override
                                                    public void onLoginResult(final UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
                                                        if (loginResult == null
                                                                || !loginResult.isLoginSuccess) {
                                                        }
                                                        else {
                                                            enterBookRoomPage(roomTypeId,
                                                                    roomTypeName, roomTypeInfo);
                                                        }
                                                    }
                                                };
                                        getOwnerController().requestCreate(UserLoginPage.class,
                                                mParam);
                                    }
                                    else {
                                        enterBookRoomPage(roomTypeId, roomTypeName,
                                                roomTypeInfo);
                                    }
                                }
                            });

                            cell = roomCell;
                        }

                    }

                    return cell;
                }
            };

    /**
     * 包厢信息
     */
    private class RoomInfoCell extends TableViewCell {
        private TextView mRoomTypeName;
        private TextView mRoomTypeInfo;
        private ImageView mRoomStatus;
        private TextView mRoomPrice;
        private Button mBookRoom;
        private StateListDrawable sld = null;

        public RoomInfoCell(Context context, int reuseId) {
            super(context, reuseId);
            init(context);
        }

        public void setRoomTypeName(String roomTypeName) {
            mRoomTypeName.setText(roomTypeName);
        }

        /**
         * For example, "1" shows the hot image and "2" shows the sale image. "0", null, empty or
         * any other value hides the image, which also clears any state left from reuse.
         */
        public void setRoomStatus(String roomStatus) {
            if (roomStatus == null || roomStatus.length() == 0) {
                mRoomStatus.setVisibility(View.GONE);
            }
            else {
                if (roomStatus.equals(ROOM_STATUS_NORMAL)) {
                    mRoomStatus.setVisibility(View.GONE);
                }
                else if (roomStatus.equals(ROOM_STATUS_HOT)) {
                    mRoomStatus.setImageResource(R.drawable.hot);
                    mRoomStatus.setVisibility(View.VISIBLE);
                }
                else if (roomStatus.equals(ROOM_STATUS_PRIVILEGE)) {
                    mRoomStatus.setImageResource(R.drawable.sale);
                    mRoomStatus.setVisibility(View.VISIBLE);
                }
                else {
                    mRoomStatus.setVisibility(View.GONE);
                }
            }
        }

        public void setRoomTypeInfo(String roomTypeInfo) {
            mRoomTypeInfo.setText(roomTypeInfo);
        }

        /**
         * A disabled button also takes the disabled colour from the cell's state-list background.
         */
        public void setRoomBookable(boolean bookable) {
            if (bookable) {
                mBookRoom.setText(R.string.ct_preorder);
                mBookRoom.setEnabled(true);
            }
            else {
                mBookRoom.setText(R.string.ct_full);
                mBookRoom.setEnabled(false);
            }
        }

        public void setRoomPrice(String roomPrice) {
            mRoomPrice.setText(roomPrice);
        }

        public void setBookRoomClickListener(View.OnClickListener listener) {
            mBookRoom.setOnClickListener(listener);

        }

        private void init(Context context) {
            // Whole-row clicks are turned off, so only the booking button reacts.
            setClickEnabled(false);
            LayoutInflater inf = LayoutInflater.from(context);
            View view = inf.inflate(R.layout.book_ktv_room_view, null, false);
            mRoomTypeName = (TextView)view.findViewById(R.id.room_type_name);
            // The view is cast to EvImageView, so the layout's room_status must be of that type.
            mRoomStatus = (EvImageView)view.findViewById(R.id.room_status);
            mRoomTypeInfo = (TextView)view.findViewById(R.id.room_type_info);
            mRoomPrice = (TextView)view.findViewById(R.id.room_price);
            mBookRoom = (Button)view.findViewById(R.id.book_room);

            // 订包厢按钮的背景
            int normalColor = Color.rgb(106, 181, 19);
            int pressedColor = Color.rgb(58, 106, 2);
            int disabledColor = Color.rgb(128, 128, 128);

            // A StateListDrawable uses the first entry whose states match, in the order added.
            // Enabled, unpressed and unchecked gives normalColor; pressed gives pressedColor;
            // disabled gives disabledColor; checked and enabled gives pressedColor.
            sld = new StateListDrawable();
            sld.addState(new int[] {
                    -android.R.attr.state_checked, android.R.attr.state_enabled,
                    -android.R.attr.state_pressed
            }, new ColorDrawable(normalColor));
            sld.addState(new int[] {
                    -android.R.attr.state_checked, android.R.attr.state_enabled,
                    android.R.attr.state_pressed
            }, new ColorDrawable(pressedColor));
            sld.addState(
                    new int[] {
                            -android.R.attr.state_checked, -android.R.attr.state_enabled
                    },
                    new ColorDrawable(disabledColor));
            sld.addState(
                    new int[] {
                            android.R.attr.state_checked, android.R.attr.state_enabled
                    },
                    new ColorDrawable(pressedColor));
            mBookRoom.setBackgroundDrawable(sld);

            setCustomContentView(view);

        }

    }

    /**
     * 到店时间cell
     */

    private class ArriveTimeCell extends TableViewCell {
        private KtvButton mArriveTimeButton;

        public ArriveTimeCell(Context context, int reuseId) {
            super(context, reuseId);
            setContentMargin(new EvMargin(0, 0, 0, 0));
            setPadding(0, 0, 0, 0);
            setBackgroundDrawable(null);
            setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));
            setClickEnabled(false);

            mArriveTimeButton = new KtvButton(context);
            mArriveTimeButton.setLeftMainText(context.getResources().getString(
                    R.string.arrive_ktv_time_text));
            mArriveTimeButton.setRightHint(R.string.select_hint);
            mArriveTimeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 进入到达KTV时间设置界面
                    SelectArriveKtvTimePage.SelectArriveKtvTimePageParam mParam =
                            new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam(getTabIndex());
                    // Read at click time, so the picker gets the window from whichever request
                    // last set it on mKtvInfo, plus the current selection.
                    mParam.calendarStart = mKtvInfo.arriveTimeStart;
                    mParam.calendarEnd = mKtvInfo.arriveTimeEnd;
                    mParam.calendarSelect = mArriveTime;

                    mParam.onResultListener =
                            new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam.OnResultListener() {

                                @Override
                                public void onResult(Calendar selectedTime) {
                                    // A null result changes nothing: the shown time, mArriveTime
                                    // and the list all stay as they were.
                                    if (selectedTime != null) {
                                        setArriveTime(selectedTime);
                                        mArriveTime = selectedTime;
                                        // The list reloads with the new "arrive" value. While the
                                        // window is cached, only the D584 request runs again.
                                        requestRoomInfo();// 从新获取列表
                                    }

                                }

                            };
                    getOwnerController().requestCreate(SelectArriveKtvTimePage.class, mParam);
                }
            });
            setCustomContentView(mArriveTimeButton);
        }

        /**
         * The time is shown with the local display format, while requests send it with the network
         * format.
         */
        public void setArriveTime(Calendar time) {
            if (time == null) {
                mArriveTimeButton.setRightText("");
            }
            else {
                mArriveTimeButton.setRightText(Utils.getFormatTime(getContext(),
                        R.string.local_arrive_ktv_time_format, time));
            }

        }

    }

    /**
     * The base page's hook for its network request. Here it runs the combined details and rooms
     * request.
     */
    @Override
    public void onRequestNetworkData() {
        requestKtvDetailsAndRoomInfo();

    }

    /**
     * 网络请求，服务器请求KTV详情和包间信息
     */
    private void requestKtvDetailsAndRoomInfo() {

        // Cancels a running details task, so only one of these runs writes mKtvInfo and the list
        // at a time.
        Utils.cancelAsyncTask(mRequestKtvDetaislTask);
        mRequestKtvDetaislTask = new AsyncTaskCompat<Object, Object, Boolean>() {

            // Error text for this task only, shown by showLoadErrorView. It stays null when no
            // packet came back.
            private String mErrMsg;

            @Override
            protected void onPreExecute() {
                showLoadingView();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Stays false until the room request returns a packet. Every earlier failure leads
                // to the error view, and the room request is then skipped.
                boolean needReloadData = false;
                RequestParam param = new RequestParam();
                param.mMsgID = "D574";
                param.mRequestMap.put("id", mKtvInfo.ktvId);// KTV ID

                ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
                if (resultPacket == null) {
                    EvLog.e(TAG, "requestDataSync return null");
                    return needReloadData;
                }
                else if (resultPacket.mErrorCode != 0) {
                    mErrMsg = resultPacket.mErrorMsg;
                    return needReloadData;
                }

                PacketInfo xmlInfo = resultPacket.mXmlInfo;
                if (xmlInfo == null) {
                    return needReloadData;
                }

                // Builds a fresh object instead of editing the old one. Besides ktvId, copied from
                // the old object, it holds only the attributes read here.
                KtvInfo ktvInfo = new KtvInfo();
                ktvInfo.ktvId = mKtvInfo.ktvId;
                ktvInfo.ktvName = xmlInfo.getBodyAttribute("shop");
                // Each flag is true only when its attribute is exactly "0". A missing attribute or
                // any other value gives false.
                ktvInfo.enableBook = "0".equals(xmlInfo.getBodyAttribute("book"));
                ktvInfo.enableDaBang = "0".equals(xmlInfo.getBodyAttribute("dabang"));
                ktvInfo.enableKm = "0".equals(xmlInfo.getBodyAttribute("km"));
                ktvInfo.arriveTimeStart =
                        Utils.parseFormatTime(mContext, R.string.net_arrive_ktv_time_format,
                                xmlInfo.getBodyAttribute("start"));
                ktvInfo.arriveTimeEnd =
                        Utils.parseFormatTime(mContext, R.string.net_arrive_ktv_time_format,
                                xmlInfo.getBodyAttribute("end"));
                ktvInfo.ktvAddress = xmlInfo.getBodyAttribute("addr");
                ktvInfo.ktvPhone = xmlInfo.getBodyAttribute("phone");
                ktvInfo.ktvLatitude = DataTransform.stringToDouble(xmlInfo.getBodyAttribute("lat"));
                ktvInfo.ktvLongitude =
                        DataTransform.stringToDouble(xmlInfo.getBodyAttribute("lon"));
                ktvInfo.ktvBusinessHours = xmlInfo.getBodyAttribute("establish");
                ktvInfo.ktvBrief = xmlInfo.getBodyAttribute("brief");

                // Replaced before the room request, so enterBookRoomPage and the time picker then
                // use these details and this time window.
                mKtvInfo = ktvInfo;

                // 开始请求包厢信息
                param = new RequestParam();
                param.mMsgID = "D584";
                param.mRequestMap.put("id", mKtvInfo.ktvId);// KTV ID
                if (mArriveTime != null) {
                    param.mRequestMap.put("arrive", Utils.getFormatTime(mContext,
                            R.string.net_arrive_ktv_time_format, mArriveTime));
                }

                resultPacket = DataProxy.getInstance().requestDataSync(param);
                if (resultPacket == null) {
                    EvLog.e(TAG, "requestDataSync return null");
                    return needReloadData;
                }

                // A server error on the room list still returns true. The content view appears
                // with the placeholder row, and the toast shows the message.
                if (resultPacket.mErrorCode != 0) {
                    mErrMsg = resultPacket.mErrorMsg;
                    EvToast.show(mContext, resultPacket.mErrorMsg, Toast.LENGTH_SHORT);
                    needReloadData = true;
                    mRoomInfoList = null;
                }
                else {
                    mUrlHead = resultPacket.mXmlInfo.getBodyAttribute("urlhead");
                    mRoomInfoList = resultPacket.mXmlInfo.getRecordList();
                    needReloadData = true;
                }
                return needReloadData;

            }

            @Override
            protected void onPostExecute(Boolean success) {
                // True once the room request returns any packet, error or not. False shows the
                // error view with mErrMsg, which may be null.
                if (success) {
                    mBookRoomTableView.reloadData();
                    showPageContentView();
                }
                else {
                    showLoadErrorView(mErrMsg);
                }
            }

            @Override
            protected void onCancelled() {
                if (!isDestoryed()) {
                    // Shows the error view with an empty message unless the page was destroyed,
                    // because onDestroy also cancels this task.
                    showLoadErrorView("");
                }
            }

        };
        mRequestKtvDetaislTask.executeParallely();
    }

    /**
     * 进入订包厢界面
     */
    private void enterBookRoomPage(String roomTypeId, String roomTypeName, String roomTypeInfo) {
        BookRoomStartPage.BookRoomStartPageParam param = new BookRoomStartPage.BookRoomStartPageParam(getTabIndex());
        param.orderId = mOrderId;
        param.ktvInfo = mKtvInfo;
        KtvRoomInfo ktvRoomInfo = new KtvRoomInfo();
        ktvRoomInfo.urlHead = mUrlHead;
        ktvRoomInfo.typeId = roomTypeId;
        ktvRoomInfo.typeName = roomTypeName;
        ktvRoomInfo.typeInfo = roomTypeInfo;
        param.roomInfo = ktvRoomInfo;
        param.arriveTime = mArriveTime;
        getOwnerController().requestCreate(BookRoomStartPage.class, param);
    }

}
