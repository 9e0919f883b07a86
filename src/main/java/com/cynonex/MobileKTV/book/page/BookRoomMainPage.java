/*
 * Shows one venue's room booking screen: a table with an arrival-time picker row and one row per
 * room type, filled from network responses. onCreate reads the page param and takes one of two
 * paths. With an order id it asks the base class for network data, and onRequestNetworkData then
 * runs the details-then-rooms task. Without one it shows the content at once and loads only the
 * room list. Both background tasks write shared fields (mKtvInfo, mUrlHead, mRoomInfoList,
 * mErrorMsg), and mDataSource reads them when the table reloads. Picking an arrival time, or
 * tapping a retry row, sends the room request again, while booking and order management pass
 * through a login check first.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.KtvInfo;
import com.cynonex.MobileKTV.book.KtvRoomInfo;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.widget.KtvButton;
import com.cynonex.MobileKTV.book.widget.NetworkDataPage;
import com.cynonex.MobileKTV.book.widget.SectionView;
import com.cynonex.MobileKTV.book.widget.TableView;
import com.cynonex.MobileKTV.book.widget.TableViewCell;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.xml.PacketInfo;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A NetworkDataPage whose table content comes only from mDataSource, so any change to the list or
 * time fields shows only after mBookRoomTableView.reloadData().
 */
public class BookRoomMainPage extends NetworkDataPage {
    private static final String TAG = BookRoomMainPage.class.getSimpleName();
    private static final boolean DEBUG = false;
    // 请求
    private AsyncTask mRequestKtvDetaislTask;
    /**
     * Replaced each time requestRoomInfo runs and handed to Utils.cancelAsyncTask, with the
     * details task, in onDestroy.
     */
    private AsyncTask mRequestRoomInfoTask;
    /**
     * Null means the last room-only request had no error; any non-null value, even the empty
     * string set for a null packet, turns the placeholder row into a tap-to-retry row.
     */
    private String mErrorMsg;
    /**
     * A non-null order id selects the full details-and-rooms load in onCreate and is passed on to
     * BookRoomStartPage.
     */
    private String mOrderId;
    /**
     * Comes from the page param and may be replaced by the details task with a freshly built
     * KtvInfo; its ktvId keys every request and its arrive bounds limit the time picker.
     */
    private KtvInfo mKtvInfo;
    // 视图
    private TableView mBookRoomTableView;
    //到店时间
    private Calendar mArriveTime;
    // 包厢类型列表
    private String mUrlHead;
    /**
     * Null means not loaded or failed, and empty means loaded with no rooms; the placeholder cell
     * uses this to pick its text. Each map is read by the keys typeid, typename, typeinfo, status,
     * book and price.
     */
    private List<Map<String, String>> mRoomInfoList;
    /**
     * Set at the start of onCreate, before any cell, header or task can use it.
     */
    private Context mContext;
    //包厢状态(正常，热销，优惠)
    public static final String ROOM_STATUS_NORMAL = "0";
    public static final String ROOM_STATUS_HOT = "1";
    public static final String ROOM_STATUS_PRIVILEGE = "2";
    // 适配器
    private EvTableView.EvTableViewDataSource mDataSource = new EvTableView.EvTableViewDataSource() {
        @Override
        public int numberOfSection(EvTableView tableView) {
            // NUM is the last constant, so its ordinal counts the ones before it: 3 sections
            // (ARRIVE_TIME 0, ROOM_INFO 1, ORDER 2), where ORDER gets 0 rows and a null header.
            return Section.NUM.ordinal();
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            if (section == Section.ARRIVE_TIME.ordinal()) {
                return 1;
            } else if (section == Section.ROOM_INFO.ordinal()) {
                // One row is kept for a null or empty list so the placeholder cell has somewhere
                // to show; 4 records give 4 rows, 0 records give 1.
                if (mRoomInfoList == null || mRoomInfoList.size() == 0) {
                    return 1;
                } else {
                    return mRoomInfoList.size();
                }
            }
            return 0;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            View view = null;
            if (section == Section.ARRIVE_TIME.ordinal()) {
                TextView textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.spacing_medium));
                textView.setText(R.string.ktv_details_page_room_select_time_title);
                // The dimension is already in pixels from getDimensionPixelSize, so the unit is
                // set to PX to stop the size from being scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.textSize_medium));
                textView.setTextColor(Color.rgb(0x9f, 0x9f, 0x9f));
                view = textView;
            } else if (section == Section.ROOM_INFO.ordinal()) {
                SectionView sectionView = new SectionView(mContext);
                sectionView.setText("包厢类型");
                view = sectionView;
            }
            return view;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            // No section has a footer.
            return null;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            EvTableViewCell cell = null;
            if (section == Section.ARRIVE_TIME.ordinal()) {
                // Cells are reused by the class hash code that was also given as the reuse id at
                // construction, so a dequeued cell has the type being cast to.
                ArriveTimeCell arriveTimeCell =
                        (ArriveTimeCell) tableView.dequeueReusableCellWithIdentifier(ArriveTimeCell.class.hashCode());
                if (arriveTimeCell == null) {
                    arriveTimeCell = new ArriveTimeCell(mContext, ArriveTimeCell.class.hashCode());
                }
                // Set on every bind because a reused cell may still show an earlier time.
                arriveTimeCell.setArriveTime(mArriveTime);
                cell = arriveTimeCell;
            } else if (section == Section.ROOM_INFO.ordinal()) {
                if (mRoomInfoList == null || mRoomInfoList.size() == 0) {
                    // The placeholder is built fresh each time rather than dequeued, so an old
                    // click listener never carries over.
                    TableViewCell tableViewCell = new TableViewCell(mContext, TableViewCell.class.hashCode());
                    final TextView textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(18);
                    // The error check comes first, so a failure message wins over the no-rooms
                    // text; with a null list and a null mErrorMsg the text stays empty and the row
                    // has no listener.
                    if (mErrorMsg != null) {
                        textView.setText(mErrorMsg + "，点击刷新");
                        tableViewCell.setOnCellClickListener(new TableViewCell.OnCellClickListener() {
                            @Override
                            public void onCellClick() {
                                // Clears the message at once; requestRoomInfo then reloads the
                                // table, which builds a new placeholder from the new state.
                                textView.setText("");
                                requestRoomInfo();
                            }
                        });
                    } else if (mRoomInfoList != null && mRoomInfoList.size() == 0) {
                        textView.setText("没有可预订包厢");
                    }
                    tableViewCell.setCustomContentView(textView);
                    cell = tableViewCell;
                } else {
                    RoomInfoCell roomInfoCell =
                            (RoomInfoCell) tableView.dequeueReusableCellWithIdentifier(RoomInfoCell.class.hashCode());
                    if (roomInfoCell == null) {
                        roomInfoCell = new RoomInfoCell(mContext, RoomInfoCell.class.hashCode());
                    }
                    // row is always below the list size here, because numberOfRow returned that
                    // size for this section.
                    Map<String, String> roomInfo = mRoomInfoList.get(row);
                    final String roomTypeId = roomInfo.get("typeid");// 包厢类型id
                    final String roomTypeName = roomInfo.get("typename"); // 包厢类型名称
                    final String roomTypeInfo = roomInfo.get("typeinfo"); // 包厢类型描述
                    roomInfoCell.setRoomTypeName(roomTypeName);
                    roomInfoCell.setRoomStatus(roomInfo.get("status"));
                    roomInfoCell.setRoomTypeInfo(mContext.getResources().getString(R.string.room_type_info_format, roomTypeInfo));
                    // A "book" value of "0" means bookable, the same convention the details
                    // response uses for the venue.
                    roomInfoCell.setRoomBookable("0".equals(roomInfo.get("book")));
                    roomInfoCell.setRoomPrice(mContext.getResources().getString(R.string.room_price_format, roomInfo.get("price")));
                    roomInfoCell.setBookRoomClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 检测是否登录
                            if (EvAppState.getInstance().getCustomID() == null) {
                                UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
                                param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                                    @Override
                                    public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
                                        if (bSuccess) {
                                            enterBookRoomPage(roomTypeId, roomTypeName, roomTypeInfo);
                                        }
                                    }
                                };
                                getOwnerController().requestCreate(UserLoginPage.class, param);
                            } else {
                                enterBookRoomPage(roomTypeId, roomTypeName, roomTypeInfo);
                            }
                        }
                    });
                    cell = roomInfoCell;
                }
            }
            return cell;
        }
    };

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        mContext = getContext();
        // A param of another type is logged and the page is finished; mOrderId and mKtvInfo then
        // stay null.
        if (param instanceof BookRoomMainPageParam) {
            BookRoomMainPageParam pageParam = (BookRoomMainPageParam) param;
            mOrderId = pageParam.orderId;// 预订单id
            mKtvInfo = pageParam.ktvInfo;// ktv信息
        } else {
            EvLog.e(TAG, "param is not instance of " + BookRoomMainPageParam.class.getSimpleName());
            finish();
        }
        // top view
        if (m_topView.getCustomLeftItem() == null) {
            m_topView.setLeftButtonAutoUpdate(false);
            m_topView.getLeftButton().setVisibility(View.VISIBLE);
            m_topView.getLeftButton().setText(R.string.back);
        }
        m_topView.getRightButton().setText("订单管理");
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The param is built before the login check so the same object serves both the
                // direct path and the post-login listener.
                final OrderManagerPage.OrderManagerPageParam orderManagerPageParam = new OrderManagerPage.OrderManagerPageParam(getTabIndex());
                orderManagerPageParam.companyId = mKtvInfo.ktvId;
                // 检测是否登录
                if (EvAppState.getInstance().getCustomID() == null) {
                    UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
                    param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                        @Override
                        public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
                            if (bSuccess) {
                                // 进入预订单管理页
                                getOwnerController().requestCreate(OrderManagerPage.class, orderManagerPageParam);
                            }
                        }
                    };
                    getOwnerController().requestCreate(UserLoginPage.class, param);
                } else {
                    // 进入预订单管理页
                    getOwnerController().requestCreate(OrderManagerPage.class, orderManagerPageParam);
                }
            }
        });
        setBottomViewVisible(false);
        // 页面
        setPageContentView(R.layout.book_room_main_page);
        mBookRoomTableView = (TableView) findViewById(R.id.book_room_table_veiw);
        // The data source is attached before any request starts, so a finished task's reloadData
        // has something to read.
        mBookRoomTableView.setDataSource(mDataSource);
        // 请求
        if (mOrderId != null) {
            requestNetworkData();
        } else {
            // The content is shown at once; the room request covers loading with its own
            // processing hint, not the full loading view.
            showPageContentView();
            requestRoomInfo();
        }
    }

    @Override
    protected String getTitleText() {
        return "包厢预订";
    }

    @Override
    protected String getPageName() {
        return "包厢预订页面";
    }

    @Override
    protected void onDestroy() {
        // Both tasks are cancelled before the base teardown; by AsyncTask rules a cancelled task
        // runs onCancelled instead of onPostExecute.
        cancelAllRequest();
        super.onDestroy();
    }

    private void requestRoomInfo() {
        // The previous task is handed to Utils.cancelAsyncTask before the field is overwritten, so
        // the reference is not lost while it may still be running.
        Utils.cancelAsyncTask(mRequestRoomInfoTask);
        mRequestRoomInfoTask = new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread; the hint is hidden again in both onPostExecute and
                // onCancelled, so it never stays up.
                showProcessingHintView(mContext.getResources().getString(R.string.loading));
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                boolean result = true;
                // Reset first so an error from an earlier attempt does not linger after a success;
                // each failure branch below sets it again.
                mErrorMsg = null;
                // 查询包厢数量信息（包厢类型还有包厢数量(是否可预订也从这里返回)）
                RequestParam _requestParam = new RequestParam();
                _requestParam.mMsgID = "D584";
                _requestParam.mRequestMap.put("id", mKtvInfo.ktvId);
                // "arrive" is sent only once a time has been picked, so the first request carries
                // only the venue id.
                if (mArriveTime != null) {
                    _requestParam.mRequestMap.put("arrive",
                            Utils.getFormatTime(mContext, R.string.net_arrive_ktv_time_format, mArriveTime));
                }
                ResultPacket _resultPacket = DataProxy.getInstance().requestDataSync(_requestParam);
                // A null packet is treated like a failed request, so the placeholder row offers a
                // retry.
                if (_resultPacket == null) {
                    EvLog.e(TAG, "requestDataSync return null");
                    mRoomInfoList = null;
                    mErrorMsg = "";
                    result = true;
                } else if (_resultPacket.mErrorCode != 0) {
                    // The server message is both toasted and kept, so the placeholder reads that
                    // message followed by "，点击刷新".
                    EvToast.show(mContext, _resultPacket.mErrorMsg, Toast.LENGTH_SHORT);
                    mRoomInfoList = null;
                    mErrorMsg = _resultPacket.mErrorMsg;
                    result = true;
                } else {
                    // urlhead is kept for enterBookRoomPage, and the record list replaces the old
                    // one; mErrorMsg stays null.
                    mUrlHead = _resultPacket.mXmlInfo.getBodyAttribute("urlhead");
                    mRoomInfoList = _resultPacket.mXmlInfo.getRecordList();
                    result = true;
                }
                // Every branch returns true, so the table reloads after each request that
                // completes, whether it failed or not.
                return result;
            }

            @Override
            protected void onPostExecute(Boolean needReloadData) {
                hideProcessingHintView();
                if (needReloadData) {
                    mBookRoomTableView.reloadData();
                }
            }

            @Override
            protected void onCancelled() {
                // A cancelled request only hides the hint; the table keeps showing the previous
                // data.
                hideProcessingHintView();
            }
        }.execute();
    }

    private void cancelAllRequest() {
        Utils.cancelAsyncTask(mRequestKtvDetaislTask);
        Utils.cancelAsyncTask(mRequestRoomInfoTask);
    }

    //进入预订包厢页面
    private void enterBookRoomPage(final String roomTypeId, final String roomTypeName, final String roomTypeInfo) {
        // Only id, name and arrive bounds are copied into a new KtvInfo, so the next page gets its
        // own object, not mKtvInfo.
        BookRoomStartPage.BookRoomStartPageParam param = new BookRoomStartPage.BookRoomStartPageParam(getTabIndex());
        param.orderId = mOrderId;
        KtvInfo ktvInfo = new KtvInfo();
        ktvInfo.ktvId = mKtvInfo.ktvId;
        ktvInfo.ktvName = mKtvInfo.ktvName;
        ktvInfo.arriveTimeStart = mKtvInfo.arriveTimeStart;
        ktvInfo.arriveTimeEnd = mKtvInfo.arriveTimeEnd;
        param.ktvInfo = ktvInfo;

        KtvRoomInfo roomInfo = new KtvRoomInfo();
        // Taken from the last successful room response; it can be null if none has succeeded.
        roomInfo.urlHead = mUrlHead;
        roomInfo.typeId = roomTypeId;
        roomInfo.typeName = roomTypeName;
        roomInfo.typeInfo = roomTypeInfo;
        param.roomInfo = roomInfo;
        // Null when the user booked without picking a time.
        param.arriveTime = mArriveTime;

        getOwnerController().requestCreate(BookRoomStartPage.class, param);
    }

    // NetworkDataPage
    @Override
    public void onRequestNetworkData() {
        // Base-class hook; here it always runs the combined details-then-rooms load.
        requestKtvDetailsAndRoomInfo();
    }

    //请求包厢相关信息
    private void requestKtvDetailsAndRoomInfo() {
        // 先查询ktv信息，然后查询房间信息
        Utils.cancelAsyncTask(mRequestKtvDetaislTask);
        // Both requests run one after the other in a single background call, so the room request
        // always uses the ktvId from the just-parsed details.
        mRequestKtvDetaislTask = new AsyncTask<Object, Object, Boolean>() {
            // Held only by this task and shown by the error view; it stays null when the details
            // packet itself is null.
            private String mErrMsg;

            @Override
            protected void onPreExecute() {
                // Uses the full-page loading view rather than the processing hint used by
                // requestRoomInfo.
                showLoadingView();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                boolean result;
                RequestParam _requestParam = new RequestParam();
                _requestParam.mMsgID = "D574";
                _requestParam.mRequestMap.put("id", mKtvInfo.ktvId);
                ResultPacket _resultPacket = DataProxy.getInstance().requestDataSync(_requestParam);
                if (_resultPacket == null) {
                    EvLog.e(TAG, "requestDataSync return null");
                    result = false;
                } else if (_resultPacket.mErrorCode != 0) {
                    mErrMsg = _resultPacket.mErrorMsg;
                    result = false;
                } else {
                    PacketInfo packetInfo = _resultPacket.mXmlInfo;
                    if (packetInfo == null) {
                        result = false;
                    } else {
                        //shop   s文本 门店名称
                        KtvInfo ktvInfo = new KtvInfo();
                        ktvInfo.ktvId = mKtvInfo.ktvId;
                        ktvInfo.ktvName = packetInfo.getBodyAttribute("shop");//门店名称
                        //book  s文本  门店是否可预订
                        ktvInfo.enableBook = "0".equals(packetInfo.getBodyAttribute("book"));//门店是否可预订  0可预订，1不可预订
                        // As with "book", "0" means the feature is enabled and any other value, or
                        // a missing one, means disabled.
                        ktvInfo.enableDaBang = "0".equals(packetInfo.getBodyAttribute("dabang"));
                        ktvInfo.enableKm = "0".equals(packetInfo.getBodyAttribute("km"));

                        // Parsed with the same network format used to send "arrive", so the picker
                        // bounds and the request value match.
                        ktvInfo.arriveTimeStart = Utils.parseFormatTime(mContext, R.string.net_arrive_ktv_time_format, packetInfo.getBodyAttribute("start"));//最早到店时间
                        ktvInfo.arriveTimeEnd = Utils.parseFormatTime(mContext, R.string.net_arrive_ktv_time_format, packetInfo.getBodyAttribute("end"));//最迟到店时间

                        ktvInfo.ktvAddress = packetInfo.getBodyAttribute("addr"); //门店地址
                        ktvInfo.ktvPhone = packetInfo.getBodyAttribute("phone");
                        // Double.valueOf throws on a missing or non-numeric "lat" or "lon"
                        // attribute; the coordinates are then left unset.
                        try {
                            ktvInfo.ktvLatitude = Double.valueOf(packetInfo.getBodyAttribute("lat"));  // 纬度
                            ktvInfo.ktvLongitude = Double.valueOf(packetInfo.getBodyAttribute("lon"));// 经度
                        } catch (RuntimeException e) {
                            EvLog.e(TAG, "invalid lat or lon: " + e);
                        }
                        ktvInfo.ktvBusinessHours = packetInfo.getBodyAttribute("establish"); // 营业时间时间
                        ktvInfo.ktvBrief = packetInfo.getBodyAttribute("brief");

                        // Replaced only after a full parse, before the room request below reads
                        // ktvId from it.
                        mKtvInfo = ktvInfo;

                        // The same room request as requestRoomInfo, including "arrive" when a time
                        // has been set.
                        RequestParam requestRoomParam = new RequestParam();
                        requestRoomParam.mMsgID = "D584";
                        requestRoomParam.mRequestMap.put("id", mKtvInfo.ktvId);
                        if (mArriveTime != null) {
                            requestRoomParam.mRequestMap.put("arrive",
                                    Utils.getFormatTime(mContext, R.string.net_arrive_ktv_time_format, mArriveTime));
                        }
                        ResultPacket requestRoomResultPacket = DataProxy.getInstance().requestDataSync(requestRoomParam);
                        // A room error still returns true, so the page shows its content with a
                        // placeholder row; the message goes into this task's mErrMsg, not
                        // mErrorMsg.
                        if (requestRoomResultPacket.mErrorCode != 0) {
                            mErrMsg = requestRoomResultPacket.mErrorMsg;
                            EvToast.show(mContext, requestRoomResultPacket.mErrorMsg, Toast.LENGTH_SHORT);
                            mRoomInfoList = null;
                            result = true;
                        } else {
                            //获取包厢信息列表
                            mUrlHead = requestRoomResultPacket.mXmlInfo.getBodyAttribute("urlhead");
                            mRoomInfoList = requestRoomResultPacket.mXmlInfo.getRecordList();
                            result = true;
                        }
                    }
                }
                // False only when the details step fails, which moves the whole page to the error
                // view.
                return result;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    // Reloaded before the content is shown, so the first frame already holds the
                    // new rows.
                    mBookRoomTableView.reloadData();
                    showPageContentView();
                } else {
                    showLoadErrorView(mErrMsg);
                }
            }

            @Override
            protected void onCancelled() {
                // A cancelled load shows the error view with an empty message.
                showLoadErrorView("");
            }
        }.execute();
    }

    //到店时间
    private class ArriveTimeCell extends TableViewCell {
        private KtvButton mArriveTimeButton;

        /**
         * The cell has no margin, padding or visible background and is not clickable, so only the
         * inner button reacts to taps.
         */
        public ArriveTimeCell(Context context, int reuseId) {
            super(context, reuseId);
            setContentMargin(new EvMargin(0, 0, 0, 0));
            setPadding(0, 0, 0, 0);
            setBackgroundDrawable(null);
            setCellBackgroundImage(new ColorDrawable(0));
            setClickEnabled(false);

            mArriveTimeButton = new KtvButton(context);
            mArriveTimeButton.setLeftMainText(context.getResources().getString(R.string.arrive_ktv_time_text));
            mArriveTimeButton.setRightHint(R.string.select_hint);
            mArriveTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击到店时间
                    SelectArriveKtvTimePage.SelectArriveKtvTimePageParam param = new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam(getTabIndex());
                    // The picker is bounded by the venue's earliest and latest arrival and opens
                    // on the current choice, which may be null.
                    param.calendarStart = mKtvInfo.arriveTimeStart;
                    param.calendarEnd = mKtvInfo.arriveTimeEnd;
                    param.calendarSelect = mArriveTime;
                    param.onResultListener = new SelectArriveKtvTimePage.SelectArriveKtvTimePageParam.OnResultListener() {
                        @Override
                        public void onResult(Calendar selectedTime) {
                            // A null result leaves the time and the list as they were; otherwise
                            // the button, the field and the room list are all updated for the new
                            // time.
                            if (selectedTime != null) {
                                // The button text is set directly because the table reloads only
                                // when the new room request finishes.
                                setArriveTime(selectedTime);
                                mArriveTime = selectedTime;
                                requestRoomInfo();// 请求包厢信息
                            }
                        }
                    };
                    getOwnerController().requestCreate(SelectArriveKtvTimePage.class, param);
                }
            });
            setCustomContentView(mArriveTimeButton);
        }

        /**
         * A null time clears the text, so a reused cell does not show an older time.
         */
        public void setArriveTime(Calendar time) {
            if (time == null) {
                mArriveTimeButton.setRightText("");
            } else {
                mArriveTimeButton.setRightText(Utils.getFormatTime(getContext(), R.string.local_arrive_ktv_time_format, time));
            }
        }
    }

    /**
     * One room-type row: name, status icon, description, price and a book button; the cell itself
     * is not clickable.
     */
    private class RoomInfoCell extends TableViewCell {
        private TextView mRoomTypeName;
        private ImageView mRoomStatus;
        private TextView mRoomTypeInfo;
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
         * Null, empty, "0" or any unknown code hides the icon; "1" shows the hot image and "2" the
         * sale image.
         */
        public void setRoomStatus(String roomStatus) {
            if (roomStatus == null || roomStatus.length() == 0) {
                mRoomStatus.setVisibility(View.GONE);
            } else {
                if (roomStatus.equals(ROOM_STATUS_NORMAL)) {
                    mRoomStatus.setVisibility(View.GONE);
                } else if (roomStatus.equals(ROOM_STATUS_HOT)) {
                    mRoomStatus.setImageResource(R.drawable.hot);
                    mRoomStatus.setVisibility(View.VISIBLE);
                } else if (roomStatus.equals(ROOM_STATUS_PRIVILEGE)) {
                    mRoomStatus.setImageResource(R.drawable.sale);
                    mRoomStatus.setVisibility(View.VISIBLE);
                } else {
                    mRoomStatus.setVisibility(View.GONE);
                }
            }
        }

        public void setRoomTypeInfo(String roomTypeInfo) {
            mRoomTypeInfo.setText(roomTypeInfo);
        }

        /**
         * A disabled button takes the disabled colour from the StateListDrawable built in init.
         */
        public void setRoomBookable(boolean bookable) {
            if (bookable) {
                mBookRoom.setText("预订");
                mBookRoom.setEnabled(true);
            } else {
                mBookRoom.setText("满");
                mBookRoom.setEnabled(false);
            }
        }

        public void setRoomPrice(String roomPrice) {
            mRoomPrice.setText(roomPrice);
        }

        public void setBookRoomClickListener(View.OnClickListener listener) {
            mBookRoom.setOnClickListener(listener); //进入预订页面
        }
        //RoomInfoCell
        private void init(Context context) {
            setClickEnabled(false);
            // Inflated with no parent and not attached, then set as this cell's custom content
            // view.
            View roomInfoView = LayoutInflater.from(context).inflate(R.layout.book_ktv_room_view, null, false);
            mRoomTypeName = (TextView) roomInfoView.findViewById(R.id.room_type_name);      //包厢类型名
            mRoomStatus = (ImageView) roomInfoView.findViewById(R.id.room_status);          //包厢状态
            mRoomTypeInfo = (TextView) roomInfoView.findViewById(R.id.room_type_info);      //包厢类型描述
            mRoomPrice = (TextView) roomInfoView.findViewById(R.id.room_price);             //包厢价格
            mBookRoom = (Button) roomInfoView.findViewById(R.id.book_room);          //预订按钮

            int normalColor = Color.rgb(0x6a, 0xb5, 0x13);
            int pressColor = Color.rgb(0x3a, 0x6a, 0x02);
            int disAbleColor = Color.rgb(0x80, 0x80, 0x80);
            // 创建 StateListDrawable
            sld = new StateListDrawable();
            // 设置状态StateListDrawable对应的状态
            // 非选中状态, 可以点击
            sld.addState(new int[]{-android.R.attr.state_checked,
                            android.R.attr.state_enabled,
                            -android.R.attr.state_pressed},
                    new ColorDrawable(normalColor));
            // 非选中状态，点击
            sld.addState(new int[]{-android.R.attr.state_checked,
                            android.R.attr.state_enabled,
                            android.R.attr.state_pressed},
                    new ColorDrawable(pressColor));
            // 非选中状态 , 不可以点击
            sld.addState(new int[]{-android.R.attr.state_checked,
                            -android.R.attr.state_enabled},
                    new ColorDrawable(disAbleColor));
            // 选中, 可以点击
            sld.addState(new int[]{android.R.attr.state_checked,
                            android.R.attr.state_enabled},
                    new ColorDrawable(pressColor));
            // StateListDrawable uses the first entry whose states all match: an enabled,
            // unchecked, pressed button fails the first entry, which needs not-pressed, and gets
            // the press colour from the second; a disabled, unchecked one gets the grey third.
            mBookRoom.setBackgroundDrawable(sld);

            setCustomContentView(roomInfoView);
        }
    }

    /**
     * page param
     */
    public static class BookRoomMainPageParam extends AppPage.AppPageParam {
        /**
         * Left null, the page takes the room-only path and skips the details reload.
         */
        public String orderId = null;
        /**
         * Must carry ktvId, because every request and the order manager page read it.
         */
        public KtvInfo ktvInfo;

        public BookRoomMainPageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    /**
     * 枚举
     */
    enum Section {
        ARRIVE_TIME,
        ROOM_INFO,
        ORDER,
        /**
         * NUM is a count marker and not a real section; its ordinal is the section count.
         */
        NUM,
    }
}
