/*
 * Shows the phone's address book as a sectioned, letter-indexed list and lets the user invite each
 * contact by SMS or send a friend request. On the first resume after the stored read consent,
 * ContactAsyncTask reads the contacts off the UI thread, and its result is sent to the server as a
 * D856 request. The D856 reply sets each contact's status, and reloadPageData then rebuilds the
 * section tables that the table data source, getIndex and the right-hand letter bar all read.
 * Search filters the full list kept in mFletterList without touching the server. A floating
 * overlay in the WindowManager shows the letter being touched on the bar.
 */
package com.cynonex.MobileKTV.Discover;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.view.RightCharacterListView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @brief 添加通讯录页面
 */
public class ContactsPage extends AppPage {
    /**
     * Log tag passed to every EvLog call in this page.
     */
    private static final String tag = "addlin";

    /**
     * Width of the right-hand letter bar in dp; initPageView multiplies it by the screen density
     * to get pixels.
     */
    private static final int RIGHTCHARVIEW_WIDTH = 22;
    /**
     * 上下文环境
     */
    private Context mContext;
    /**
     * 搜索控件
     */
    private EvSearchView mSearchView;
    /**
     * 列表View
     */
    private DragUpdateTableView mContactTableView;
    /**
     * 显示字母索引View
     */
    private RightCharacterListView mRightCharListView = null;
    /**
     * 屏幕中间显示的索引
     */
    private TextView mOverLayView = null;

    /**
     * Sizes in dp that onCreate converts to pixels once, so at a density of 2 the 66 becomes 132.
     */
    private int mAccessoryViewMinWidth = 66;
    private int mAccessoryViewHeight = 34;
    /**
     * Cell height and icon size in pixels, computed on the first cell creation as 54 dp; -1 means
     * not yet computed.
     */
    private int m_iconSize = -1;

    /**
     * 异步获取联系人信息
     */
    private ContactAsyncTask mContactTask;
    /**
     * 表名
     */
    private static String fileName = "contact_permission";
    /**
     * 键名
     */
    private static final String KEY = "isAuthor";

    /**
     * mOverLayView 是否已被添加到 WindowManager 中
     */
    private boolean mAddOverLay = false;

    /**
     * Letter last touched on the right-hand bar; LetterListViewListener writes it and AppearThread
     * reads it.
     */
    private String mSelectedChar;

    /**
     * Reused Runnables, so the listener can cancel a pending show or hide with removeCallbacks
     * before posting a new one.
     */
    private AppearThread mShowOveryLayThread;
    private DisAppearThread mHideOveryLayThread;
    private Handler mHandler;

    /**
     * TableView每个Section的数量或每个字母对应的list的数量
     */
    private Map<String, Integer> mSectionSizeMap = new HashMap<String, Integer>();
    /**
     * 右侧索引的数据
     */
    private List<String> mRightCharListViewDataSource = new ArrayList<String>();
    /**
     * 索引对应的TableView起始显示位置
     */
    private List<Integer> mStartIndexList = new ArrayList<Integer>();
    /**
     * 按首字母和#号排序后的联系人列表
     */
    private List<ContactInfo> mSortedList = new ArrayList<ContactInfo>();
    /**
     * 全部联系人列表
     */
    private List<ContactInfo> mFletterList = new ArrayList<ContactInfo>();

    /**
     * fLetter marker given to contacts with status 1, so that reloadPageData puts them in the
     * first section.
     */
    private String SHARP_STRING = "#";
    /**
     * fLetter marker given to contacts with status 2, so that reloadPageData puts them in the last
     * section.
     */
    private String END_STRING = "*";

    /**
     * Stays true until the first D856 success; while true, search input is ignored and each resume
     * starts the contact load again.
     */
    private boolean isFirst = true;

    /**
     * Position in mSortedList of the contact last tapped, used when the D824 reply arrives; -1
     * means none has been tapped.
     */
    private int mSelectIndex = -1;

    /**
     * @Fields phone: 发送短信的号码
     */
    private String phone = "";

    /* 要读取的联系人电话号码字段 */
    private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER,
            Phone.CONTACT_ID, Phone.SORT_KEY_PRIMARY, };

    /***************** 重载接口 *****************/
    private EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource() {
        // Index 0 of mRightCharListViewDataSource is always "#", so it only counts as a section
        // when some contacts carry "#"; otherwise it is skipped. For example, ["#","a","b"] with
        // no "#" contacts gives 2 sections.
        @Override
        public int numberOfSection(EvTableView tableView) {
            // Section总数
            int numOfSharp = getNumOfSharp();
            return numOfSharp > 0 ? mRightCharListViewDataSource.size() : mRightCharListViewDataSource.size() - 1;
        }

        // Finds the row count by looking up the section's letter in mSectionSizeMap, shifted by
        // one when the "#" entry is skipped, so it stays consistent with numberOfSection and
        // getIndex.
        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            // Section对应的Row数
            Integer size;
            if (getNumOfSharp() > 0) {
                size = mSectionSizeMap.get(mRightCharListViewDataSource.get(section));
            } else {
                size = mSectionSizeMap.get(mRightCharListViewDataSource.get(section + 1));
            }
            return size != null ? size.intValue() : 0;
        }

        // Headers follow the same shift: the "#" section is titled as contacts not yet added, the
        // "*" section as added contacts, and the rest show their letter.
        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            TextView view = null;
            if (section >= 0 && section < mRightCharListViewDataSource.size()) {
                view = new TextView(mContext);
                view.setBackgroundResource(R.drawable.section_title_bg);
                view.setTextColor(0xff000000);
                view.setTextSize(20);
                int numOfSharp = getNumOfSharp();
                if (numOfSharp > 0) {
                    if (mRightCharListViewDataSource.get(section).equals(SHARP_STRING)) {
                        view.setText("未添加的联系人");
                    } else {
                        String temp = mRightCharListViewDataSource.get(section);
                        if (temp.equals(END_STRING)) {
                            view.setText("已添加的联系人");
                        } else {
                            view.setText(temp);
                        }
                    }
                } else {
                    String temp = mRightCharListViewDataSource.get(section + 1);
                    if (temp.equals(END_STRING)) {
                        view.setText("已添加的联系人");
                    } else {
                        view.setText(temp);
                    }
                }
                view.setPadding(20, 0, 0, 0);
            }
            return view;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        // Cells are reused per page, keyed by this page's hashCode; the one-time setup below runs
        // only when a new cell has to be created.
        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, final int section, final int row) {
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(ContactsPage.this.hashCode());
            if (cell == null) {
                cell = new EvTableViewCell(getContext(), ContactsPage.this.hashCode());
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setIconViewReserveSpace(true);
                cell.setIconMaskWithRoundedRect(false);
                cell.setHighlightable(false);
                // The icon is hidden, but m_iconSize still sets the minimum cell height of 54 dp.
                if (m_iconSize <= 0) {
                    m_iconSize = (int) (EvUIKit.getScreenDensity() * 54);
                }
                if (m_iconSize >= 0) {
                    cell.setIconSize(m_iconSize);
                }

                cell.getIconView().setClickable(false);
                cell.getAccessoryView().setClickable(false);
                cell.getAccessoryView().setTextSize(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_SIZE);
                cell.getAccessoryView().setGravity(Gravity.CENTER);
                cell.setIconViewReserveSpace(false);
                cell.setMinimumHeight(m_iconSize);
                cell.getIconView().setVisibility(View.GONE);
                cell.getCenterMainLabel().setPadding(20, 0, 0, 0);
                cell.getCenterSubLabel().setPadding(20, 0, 0, 0);

                EvMargin margin = new EvMargin();
                margin.right = (int) (30 * EvUIKit.getScreenDensity());
                cell.setContentMargin(margin);

            }
            // Maps the section and row to a flat position in mSortedList through mStartIndexList.
            final int index = getIndex(section, row);

            final ContactInfo contactInfo = mSortedList.get(index);
            cell.getCenterMainLabel().setText(contactInfo.phoneName);
            cell.getCenterSubLabel().setText(contactInfo.kName);

            // Status 0 shows an invite button, 1 an add-friend button, and anything else a
            // non-clickable "added" label.
            final int sindex = contactInfo.status;
            if (sindex == 0) {// 邀请
                cell.getAccessoryView().setBackgroundResource(R.drawable.follow_btn_bg);
                cell.getAccessoryView().setClickable(true);
                cell.getAccessoryView().setText(" 邀    请");
                cell.getAccessoryView().setTextColor(0xff000000);
                cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (sindex == 1) {// 加为好友
                cell.getAccessoryView().setBackgroundResource(R.drawable.follow_btn_bg);
                cell.getAccessoryView().setClickable(true);
                cell.getAccessoryView().setText("加为好友");
                cell.getAccessoryView().setTextColor(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_COLOR);
                cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                cell.getAccessoryView().setClickable(false);
                cell.getAccessoryView().setText(" 已添加");
                cell.getAccessoryView().setTextColor(MyKmeUtil.PAGE_LIST_HAS_FOLLOWED_TEXT_COLOR);
                cell.getAccessoryView().setBackgroundResource(R.color.transparent);
                cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // The listener is set again on every bind so that it captures this row's index and
            // status; a reused cell would otherwise act on an earlier contact.
            cell.getAccessoryView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectIndex = index;
                    if (sindex != 2) {
                        requestControll(contactInfo);
                    }
                }
            });

            return cell;
        }
    };

    private final IDataListener mDataListener = new IDataListener() {
        // Called by DataProxy for every reply while this page is resumed; only D856 and D824 are
        // handled.
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (recvInfo.mMsgID.equals("D856")) {
                if (nErrorCode != 0) {
                    EvLog.i(tag, "error");
                    hideHintView();

                } else {
                    // Records are matched to contacts by position, so the server reply must list
                    // them in the same order as the tokens sent in onPostExecute.
                    ArrayList<Map<String, String>> list = recvInfo.mXmlInfo.getRecordList();
                    EvLog.e(tag, "xmlInfo:" + recvInfo.mXmlInfo.toString());
                    if (list != null && list.size() != 0) {
                        int len = list.size();
                        for (int i = 0; i < len; i++) {
                            Map<String, String> map = list.get(i);
                            ContactInfo info = mSortedList.get(i);

                            info.kName = map.get("n");
                            info.kId = map.get("id");

                            // A missing or non-numeric "isadd" leaves status at 0, which makes the
                            // contact invitable.
                            int status = 0;
                            try {
                                status = Integer.valueOf(map.get("isadd"));
                            } catch (Exception e) {
                            }
                            // Status 1 and 2 change fLetter to "#" or "*", which moves the contact
                            // to the first or last section in reloadPageData; status 0 keeps its
                            // letter.
                            if (status == 1) {
                                info.fLetter = SHARP_STRING;
                            } else if (status == 2) {
                                info.fLetter = END_STRING;
                            }
                            info.status = status;

                        }
                    }

                    // mFletterList keeps the full, status-filled list in its current order, so
                    // search and the empty-query reset can later rebuild mSortedList from it.
                    mFletterList.addAll(mSortedList);
                    reloadPageData();
                    // Clearing isFirst enables search and stops later resumes from reading the
                    // contacts again.
                    isFirst = false;

                    mContactTableView.reloadData();
                    hideHintView();

                }
            } else if (recvInfo.mMsgID.equals("D824")) {
                // A failed D824 only shows the server's error message and leaves all statuses as
                // they were.
                if (nErrorCode != 0) {
                    hideHintView();
                    EvToast.show(mContext, recvInfo.mErrorMsg);
                } else {
                    if (mSelectIndex != -1) {

                        // Marks the tapped contact as added, and also every entry in the full list
                        // with the same number string, so the change survives a later search or
                        // reset.
                        mSortedList.get(mSelectIndex).status = 2;
                        int len = mFletterList.size();
                        for (int i = 0; i < len; i++) {
                            ContactInfo info = mFletterList.get(i);
                            if (info.phoneNumber.equals(mSortedList.get(mSelectIndex).phoneNumber)) {
                                info.status = 2;
                            }
                        }

                    }
                    mContactTableView.reloadData();
                    hideHintView();
                }
            }
        }
    };

    private EvTableView.OnSelectCellListener mTableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

        // Taps on a whole row act like taps on its button; positions outside mSortedList are
        // logged and ignored.
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) {
            int index = getIndex(section, row);
            if (index >= 0 && index < mSortedList.size()) {
                mSelectIndex = index;
                ContactInfo contactInfo = mSortedList.get(mSelectIndex);
                requestControll(contactInfo);
            } else {
                EvLog.w(tag, "invalida index!!!");
            }
        }
    };

    @Override
    protected String getTitleText() {
        return "我的通讯录";
    }

    @Override
    protected void onCreate(com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        // The int fields are multiplied by a float, so the compound assignment truncates the
        // result back to an int.
        mAccessoryViewMinWidth *= EvUIKit.getScreenDensity();
        mAccessoryViewHeight *= EvUIKit.getScreenDensity();

        initPageView();
        setViewListeners();

        // The Handler is created here so the overlay Runnables are posted to the thread that runs
        // onCreate.
        mHandler = new Handler();
        mShowOveryLayThread = new AppearThread();
        mHideOveryLayThread = new DisAppearThread();
    }

    @Override
    protected void onResume(com.cynonex.EvFramework.util.EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        // The listener is registered on each resume and removed in onPause, so server replies are
        // not handled while the page is paused.
        DataProxy.getInstance().addDataEventListener(mDataListener);
        initOverLay();
        // Consent is stored in SharedPreferences and defaults to false, so the dialog appears
        // until the user confirms once.
        if (getPermission(mContext)) {
            // 打开通讯录
            reloadDataSrc(null, isFirst);
            mOverLayView.setVisibility(View.GONE);
        } else {
            // 提示用户打开通讯录权限
            AppMessageBox mb = new AppMessageBox(mContext);
            mb.setTitleText("提示");
            mb.setContentText("是否允许获取通讯录?");
            // Declining closes the page, and no consent is stored.
            mb.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });

            mb.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves consent before loading, so later resumes go straight to reloadDataSrc.
                    savePermission(mContext, true);
                    reloadDataSrc(null, isFirst);
                    mOverLayView.setVisibility(View.GONE);
                }
            });
            mb.show();
        }
    }

    @Override
    protected void onPause(com.cynonex.EvFramework.util.EvPageBase.PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        // The overlay lives in the WindowManager rather than in this page's layout, so it must be
        // removed on pause; resetting the flag lets initOverLay add a new one on resume.
        if (mAddOverLay) {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mOverLayView);
            mAddOverLay = false;
        }
        super.onPause(reason);
    }

    @Override
    protected boolean onBackKeyClick() {
        // A running load is cancelled on back; onCancelled then clears the task's flag.
        if (mContactTask != null && (mContactTask.getStatus() == AsyncTaskCompat.Status.RUNNING)) {
            mContactTask.cancel(true);
        }
        return super.onBackKeyClick();
    }

    /**
     * Builds the search bar, the table below it and the letter bar on the right, all positioned
     * relative to search_layout.
     */
    private void initPageView() {
        RelativeLayout layout = (RelativeLayout) inflate(R.layout.discover_contact_page);
        setContentView(layout);
        setBottomViewVisible(false);

        mSearchView = new EvSearchView(mContext, 3);
        mSearchView.setHintText("搜索用户");
        mSearchView.setId(ContactsPage.class.hashCode());
        LinearLayout searchLayout = (LinearLayout) (layout.findViewById(R.id.search_layout));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1);
        searchLayout.addView(mSearchView, params);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mSearchView.getLayoutParams();
        lParams.gravity = Gravity.CENTER_VERTICAL;
        mContactTableView = new DragUpdateTableView(mContext, EvTableView.EvTableViewType.Plain);
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        tParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.search_layout);
        tParams.addRule(RelativeLayout.BELOW, R.id.search_layout);
        layout.addView(mContactTableView, tParams);

        // 初始化右侧字母Bar
        mRightCharListView = new RightCharacterListView(mContext);
        mRightCharListView.setBackgroundColor(0x00000000);
        RelativeLayout.LayoutParams tParams1 = new RelativeLayout.LayoutParams((int) (RIGHTCHARVIEW_WIDTH * EvUIKit
                .getScreenDensity()), LayoutParams.WRAP_CONTENT);
        tParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tParams1.addRule(RelativeLayout.BELOW, R.id.search_layout);
        layout.addView(mRightCharListView, tParams1);

        // Adds the overlay now; the call in onResume does nothing while mAddOverLay is still true.
        initOverLay();
        m_topView.getRightButton().setVisibility(View.GONE);

    }

    /**
     * Inflates a new overlay only when none is attached; it is not focusable and does not take
     * touches, so it never blocks the list underneath.
     */
    private void initOverLay() {
        if (!mAddOverLay) {
            mOverLayView = (TextView) inflate(R.layout.singer_popup_char);
            mOverLayView.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(mOverLayView, lp);
            mAddOverLay = true;
        }
    }

    private void setViewListeners() {
        // 搜索框事件监听
        mSearchView.setOnClickSearchBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.hideSoftKeyBoard();
            }
        });
        mSearchView.setDataListener(new EvSearchView.IOnInputDataListener() {
            @Override
            public void onTextEmpty() {

            }

            @Override
            public void onTextChange() {
                // The lists are searched only after the first load has finished.
                if (isFirst) {
                    return;
                }
                // A non-empty query filters the cached list; an empty query puts the full list
                // back and rebuilds the sections.
                String text = mSearchView.getSearchText();
                if (text != null && text.length() > 0) {
                    getSortedContactList(text, false);
                } else {
                    mSortedList.clear();
                    mSortedList.addAll(mFletterList);
                    reloadPageData();
                    mContactTableView.reloadData();
                }
            }
        });

        mContactTableView.setDataSource(mTableViewDataSource);
        mContactTableView.setFooterLoadEnabled(false);
        mContactTableView.setHeaderLoadEnabled(false);
        mContactTableView.setOnSelectCellListener(mTableViewSelectCellListener);
        mRightCharListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

    }

    /**
     * Does nothing unless the page is resumed; otherwise it blocks table input, clears the empty
     * view and shows a progress hint.
     */
    private void showHintView(String text) {
        if (isResume()) {
            mContactTableView.setEmptyView(null);
            mContactTableView.setAllowUserInteraction(false);
            showProcessingHintView(text);
        }
    }

    /**
     * Always restores input and the "no result" empty view, but hides the progress hint only while
     * the page still exists.
     */
    private void hideHintView() {
        mContactTableView.setAllowUserInteraction(true);
        mContactTableView.setEmptyView(getNoticeView(getString(R.string.em_result_none)));
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }

    /**
     * 通讯录列表无数据时的空view
     */
    private View getNoticeView(String text) {
        RelativeLayout noticeLayout = new RelativeLayout(mContext);
        TextView label = new TextView(mContext);
        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tmpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        label.setText(text);
        label.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
        label.setTextColor(0xffc8c8c8);
        noticeLayout.addView(label, tmpParams);
        return noticeLayout;
    }

    /**
     * Only the first-time path does any work, so a resume after a successful load keeps the lists
     * already built.
     */
    private void reloadDataSrc(String keyWord, boolean isFirstTime) {
        if (isFirstTime) {
            getSortedContactList(keyWord, isFirstTime);
        }
    }

    /**
     * The first-time path loads contacts asynchronously and leaves the hint showing until the D856
     * reply; the other path searches locally and finishes in the same call.
     */
    private void getSortedContactList(String keyWord, boolean isFirstTime) {
        // 获取通讯录数据
        showHintView("加载中...");
        if (isFirstTime) {
            EvLog.e(tag, "getPhoneContacts");
            mContactTask = new ContactAsyncTask();
            mContactTask.executeParallely(keyWord);// 加入线程集合并发执行
            EvLog.e(tag, "getPhoneContacts2");
        } else {
            // 在已经从服务器获取到所有数据中搜索
            int length = keyWord.length();
            EvLog.e(tag, "length:" + length);
            List<ContactInfo> temp = new ArrayList<ContactInfo>();
            // Matches the query as typed against the start of each contact's lowercase initials;
            // for example, "zs" matches letters "zsan".
            int size = mFletterList.size();

            // 先按拼音首字母筛选
            for (int i = 0; i < size; i++) {
                if (mFletterList.get(i).letters.startsWith(keyWord)) {
                    temp.add(mFletterList.get(i));
                }
            }
            // 拼音无匹配时,按联系人姓名查询
            if (temp.size() == 0) {
                // Only when no initials match are names matched by prefix, so a query never mixes
                // both kinds of result.
                for (int i = 0; i < size; i++) {
                    if (mFletterList.get(i).phoneName.startsWith(keyWord)) {
                        temp.add(mFletterList.get(i));
                    }
                }
            }
            EvLog.e(tag, "temp:" + temp.size());
            mSortedList.clear();
            mSortedList.addAll(temp);
            reloadPageData();

            mContactTableView.reloadData();
            hideHintView();
        }
    }

    /**
     * Rebuilds mSortedList and the three index tables from scratch; every change to mSortedList
     * must be followed by this call before the table reloads.
     */
    private void reloadPageData() {

        // A stable three-way split that keeps the relative order inside each group: "#" contacts
        // first, lettered contacts next, "*" contacts last.
        List<ContactInfo> sTemp = new ArrayList<ContactInfo>();
        List<ContactInfo> oTemp = new ArrayList<ContactInfo>();
        List<ContactInfo> eTemp = new ArrayList<ContactInfo>();
        int length = mSortedList.size();
        for (int i = 0; i < length; i++) {
            ContactInfo info = mSortedList.get(i);
            String fLetter = info.fLetter;
            if (fLetter.equals(SHARP_STRING)) {
                sTemp.add(info);
            } else if (fLetter.equals(END_STRING)) {
                eTemp.add(info);
            } else {
                oTemp.add(info);
            }
        }
        mSortedList.clear();
        mSortedList.addAll(sTemp);
        mSortedList.addAll(oTemp);
        mSortedList.addAll(eTemp);

        ArrayList<String> charList = new ArrayList<String>();
        String[] rightCharListViewDataSource = new String[] {};

        mSectionSizeMap.clear();
        mRightCharListViewDataSource.clear();
        // "#" always has an entry, 0 when there are no such contacts, so getNumOfSharp never sees
        // null after this runs.
        mSectionSizeMap.put(SHARP_STRING, 0);
        int len = mSortedList.size();
        EvLog.v(tag, "len>>>>:" + len);
        for (int i = 0; i < len; i++) {
            String key = mSortedList.get(i).fLetter;
            if (!charList.contains(key)) {
                charList.add(key);
                mSectionSizeMap.put(key, 1);
            } else {
                int size = mSectionSizeMap.get(key);
                size++;
                mSectionSizeMap.put(key, size);
            }
        }

        // 初始化mStartIndexList
        mStartIndexList.clear();
        // mStartIndexList[k] is the first mSortedList position of mRightCharListViewDataSource[k];
        // both lists start with the "#" entry at 0.
        mStartIndexList.add(0);

        int i = 0;
        mRightCharListViewDataSource.add(SHARP_STRING);

        // Because "#" contacts come first, a "#" in charList is always at index 0; skipping it
        // avoids adding "#" to the bar twice.
        if (charList.contains(SHARP_STRING)) {
            i += 1;
        }

        // Each start is the previous start plus the previous group's size. For 2 "#", 3 "a", 1 "b"
        // and 1 "*", starts are [0,2,5,6]; with no "#" and 3 "a" and 1 "b", they are [0,0,3].
        for (; i < charList.size(); i++) {
            mRightCharListViewDataSource.add(charList.get(i));
            // When the previous key is "#" or there is none, the start is the "#" count, 2 or 0 in
            // the examples above.
            if (i != 0 && !(charList.get(i - 1)).equals(SHARP_STRING)) {
                int count = mStartIndexList.get(mStartIndexList.size() - 1);
                mStartIndexList.add(count + mSectionSizeMap.get(charList.get(i - 1)));
            } else {
                mStartIndexList.add(mSectionSizeMap.get(SHARP_STRING));
            }
        }
        // The bar gets the same list as the table, "#" included, so a touched letter can be found
        // with indexOf.
        rightCharListViewDataSource = mRightCharListViewDataSource.toArray(rightCharListViewDataSource);

        mRightCharListView.setDataSrc(rightCharListViewDataSource);
    }

    /**
     * Returns 0 before the first reloadPageData as well, when the map has no "#" key yet.
     */
    private int getNumOfSharp() {
        // 获取以#号开头的联系人数量
        Integer numOfSharp = mSectionSizeMap.get(SHARP_STRING);
        return numOfSharp != null ? numOfSharp.intValue() : 0;
    }

    /**
     * When there are no "#" contacts, section k uses start k+1. For example, with starts [0,0,3],
     * section 1 row 0 maps to position 3.
     */
    private int getIndex(int section, int row) {
        // 计算下标
        if (mSectionSizeMap != null && mRightCharListViewDataSource != null) {
            int numOfSharp = getNumOfSharp();
            if (numOfSharp > 0) {
                row += mStartIndexList.get(section);
            } else {
                row += mStartIndexList.get(section + 1);
            }

        }
        return row;
    }

    /**
     * Runs on the task's background thread. It reads every contact, joins their numbers, derives
     * fLetter and letters from the sort key, and returns the contacts ordered by fLetter. The
     * keyword is not used.
     */
    private List<ContactInfo> getPhoneContacts(String keyWord) {
        List<ContactInfo> sortedList = new ArrayList<ContactInfo>();
        // 得到ContentResolver对象
        ContentResolver resolver = mContext.getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor phoneCursor = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
        EvLog.e(tag, "phoneCursor:>>>:" + (phoneCursor == null));
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                ContactInfo info = new ContactInfo();
                // 取得联系人姓名
                String name = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DISPLAY_NAME));

                // 取得联系人ID
                String contactId = phoneCursor.getString(phoneCursor.getColumnIndex(Contacts._ID));
                // A second query per contact collects all of that contact's numbers.
                Cursor phone = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contactId, null, null);

                String key = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.SORT_KEY_PRIMARY));

                String Number = "";
                // 取得电话号码(可能存在多个号码)
                while (phone.moveToNext()) {

                    String phoneNumer = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                    // Separators are removed, so "138-1234-5678" is stored as "13812345678" and
                    // can pass isMobileNumber.
                    phoneNumer = PhoneNumberUtils.stripSeparators(phoneNumer);
                    Number += (phoneNumer + ",");

                }
                EvLog.v(tag, "contactId:" + contactId);
                phone.close();
                // Contacts without any number are left out of the list.
                if (TextUtils.isEmpty(Number)) {
                    continue;
                }

                // Drops the trailing comma, so two numbers are stored as
                // "13800000000,13900000000".
                info.phoneNumber = Number.substring(0, Number.length() - 1);
                info.phoneName = name;

                String stemp = "   ";
                // Triple spaces are removed before the key is split into single-space segments.
                key = key.replaceAll(stemp, "");
                String keys[] = key.split(" ");
                int len = keys.length;
                EvLog.v(tag, "enter:" + len + ",letter:" + keys[0].charAt(0));

                // The first character of the first segment, lowercased, becomes the section
                // letter; MyComparator later sorts by it.
                info.fLetter = String.valueOf(keys[0].charAt(0)).toLowerCase(Locale.CHINA);

                // When the sort key equals the name, the initials are the first character of each
                // segment.
                if (name.equals(key)) {
                    String temp = "";
                    for (int i = 0; i < len; i++) {
                        if (keys[i].length() > 0) {
                            temp += keys[i].charAt(0);
                        }
                    }
                    info.letters = temp.toLowerCase();
                } else {
                    // 跳过中文字符,只取其余各段的首字符
                    String temp = "";
                    EvLog.e(tag, "len>>>>>>>:" + len);
                    for (int i = 0; i < len; i++) {
                        if (keys[i].length() > 0) {

                            char ch = keys[i].charAt(0);
                            // Segments whose first character lies in the CJK range checked here
                            // are skipped. For a key like "ZHANG 张 SAN 三", only Z and S are kept,
                            // giving "zs".
                            if ('\u4e00' <= ch && ch < '\u9fa5') {
                                EvLog.e(tag, "这是一个中文字符");
                            } else {
                                temp += ch;
                            }
                        }
                    }
                    info.letters = temp.toLowerCase();
                }
                sortedList.add(info);

            }
            phoneCursor.close();
        }

        // Collections.sort is stable, so contacts with the same fLetter stay in the order the
        // cursor returned them.
        MyComparator com = new MyComparator();
        Collections.sort(sortedList, com);

        return sortedList;

    }

    private void requestContactsList(String tokens, String nickNames) {
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D856";

        // tokens and nickname are bracketed, comma-separated lists built in onPostExecute, in the
        // same order as mSortedList.
        requestParam.mRequestMap.put("type", 0);
        requestParam.mRequestMap.put("tokens", tokens);
        requestParam.mRequestMap.put("nickname", nickNames);

        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * Status 0 invites by SMS and status 1 opens the friend request page for the server id; status
     * 2 has no case, so tapping an added contact does nothing.
     */
    private void requestControll(ContactInfo contactInfo) {
        int index = contactInfo.status;
        switch (index) {
        case 0:// 该手机号码未注册,发送短信邀请
            sendBySMS(contactInfo);
            break;
        case 1:// 该手机号码已注册,直接向该用户发送好友请求
            FriendValidPage.FriendValidPageParam params = new FriendValidPage.FriendValidPageParam(getTabIndex());
            params.friendId = contactInfo.kId;
            getOwnerController().requestCreate(FriendValidPage.class, params);
            break;

        }
    }

    private boolean isMobileNumber(String number) {
        String regex = "^(13|15|18)\\d{9}$"; // 号码以13或15或18开头，共11位数
        // Spaces are removed before matching, so only 11-digit numbers starting with 13, 15 or 18
        // pass: "13812345678" passes, "17012345678" does not.
        return number.replaceAll(" ", "").matches(regex);
    }

    /**
     * 选中的联系人对应的一个或多个手机号
     */
    private void sendBySMS(ContactInfo contactInfo) {
        // phoneNumber holds one or more numbers joined with commas by getPhoneContacts.
        String[] phoneNumbers = contactInfo.phoneNumber.split(",");
        int len = phoneNumbers.length;

        List<String> mobileNumbers = new ArrayList<String>();

        // Keeps only the numbers that pass isMobileNumber; when none pass, no SMS is offered.
        for (int i = 0; i < len; i++) {
            if (isMobileNumber(phoneNumbers[i])) {
                mobileNumbers.add(phoneNumbers[i]);
            }
        }
        int size = mobileNumbers.size();
        if (size != 0) {
            String[] numbers = new String[size];
            for (int i = 0; i < size; i++) {
                numbers[i] = mobileNumbers.get(i);
            }

            int length = size;
            EvLog.e(tag, "选择的通讯录号码length:" + length);

            // A single mobile number is sent to at once; with more than one, the user picks in a
            // dialog first.
            if (length == 1) {
                phone = numbers[0];
                sendSMS();
            } else {
                // phone is preset to the first number, which the dialog also selects by default,
                // so confirming without a choice sends to it.
                phone = numbers[0];
                // 弹出对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                builder.setTitle("请选择要发送的号码");
                // The radio list only updates phone; the SMS is sent by the button that runs
                // ConfirmListener.
                builder.setSingleChoiceItems(numbers, 0, new DialogListener(numbers));
                builder.setNegativeButton("确定", new ConfirmListener());
                builder.setPositiveButton("取消", new CancelListener());
                builder.create().show();
            }
        }
    }

    /**
     * Sends the invitation to the number held in phone, embedding the current user's custom name
     * in the message.
     */
    private void sendSMS() {

        String content = "快去下载#K米#APP，能在KTV包厢点歌，唱评分歌曲练歌，K歌必备，不好玩我不会推荐，赶紧下载吧http://m.karaoke-app.example/invitesm 搜索\""
                + EvAppState.getInstance().getCustomerState().getCustomName() + "\"关注我哦！";

        // ACTION_SENDTO with an smsto: URI opens an SMS app with the recipient and the sms_body
        // text filled in, so the user still sends it.
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", content);
        // Devices with no SMS activity get a toast instead of a crash.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EvToast.show(mContext, "当前设备不支持短信功能");
        }
    }

    /**
     * 用户允许app访问通讯录信息
     */
    private void savePermission(Context context, boolean isAuthor) {
        // commit writes synchronously, so the next getPermission call already sees the value.
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY, isAuthor);
        editor.commit();
    }

    /**
     * 获取通讯录读取权限
     */
    private boolean getPermission(Context context) {
        // Returns false until savePermission has stored true.
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.getBoolean(KEY, false);
    }

    /**
     * One address-book contact together with its server data; the same objects are shared between
     * mSortedList and mFletterList.
     */
    private class ContactInfo {
        /**
         * Not always a pinyin letter: it is set to "#" or "*" from the D856 status.
         */
        public String fLetter;// 拼音首字母
        public String letters;// 全拼
        public String phoneNumber;// 手机号码
        public String phoneName;// 联系人姓名

        /**
         * Server-side name and id from the D856 reply; kId is what a friend request uses.
         */
        public String kName;
        public String kId;

        public int status;// 0:未注册用户:邀请号码,1:已注册用户,添加好友,2:已经添加过的好友

    }

    /**
     * 用户选择要发送短信的号码,回调函数
     */
    private class DialogListener implements DialogInterface.OnClickListener {
        /**
         * Numbers shown in the dialog; which is an index into this array.
         */
        private String[] phoneNumbers;

        public DialogListener(String[] numbers) {
            phoneNumbers = numbers;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            phone = phoneNumbers[which];
        }

    }

    /**
     * Sends to whatever phone holds at the time of the click, then closes the dialog.
     */
    private class ConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendSMS();
            dialog.dismiss();
        }
    }

    /**
     * Closes the dialog without sending; phone keeps its last value.
     */
    private class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Orders contacts by lowercase fLetter only; for example "a" comes before "z", and "#" sorts
     * ahead of letters.
     */
    private class MyComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            ContactInfo info1 = (ContactInfo) o1;
            ContactInfo info2 = (ContactInfo) o2;
            return info1.fLetter.toLowerCase().compareTo(info2.fLetter.toLowerCase());
        }

    }

    /**
     * Posted on mHandler to show the touched letter in the overlay.
     */
    private class AppearThread implements Runnable {
        @Override
        public void run() {
            mOverLayView.setText(mSelectedChar);
            mOverLayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted with a 500 ms delay after the finger lifts, so the letter stays briefly visible.
     */
    private class DisAppearThread implements Runnable {
        @Override
        public void run() {
            mOverLayView.setVisibility(View.INVISIBLE);
        }
    }

    private class LetterListViewListener implements RightCharacterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Any pending show is cancelled before a new one is posted, so only the latest letter
            // is displayed.
            mSelectedChar = s;
            mHandler.removeCallbacks(mShowOveryLayThread);
            mHandler.postDelayed(mShowOveryLayThread, 0);

            // Converts the bar index to a table section. When there are no "#" contacts, sections
            // are shifted down by one, and "#" itself maps to section 0.
            int section = mRightCharListViewDataSource.indexOf(s);
            if (section >= 0) {
                int numOfSharp = getNumOfSharp();
                if (numOfSharp <= 0) {
                    if (section < 1) {
                        section = 0;
                    } else {
                        section -= 1;
                    }
                }
                mContactTableView.scrollItemToPosition(section, -2, 0);
            }
        }

        @Override
        public void onTouchEventChanged(MotionEvent event) {
            // A null event and ACTION_UP or ACTION_OUTSIDE all schedule the hide; other actions
            // leave the overlay as it is.
            if (event == null) {
                mHandler.removeCallbacks(mHideOveryLayThread);
                mHandler.postDelayed(mHideOveryLayThread, 500);
            } else {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE: {
                    mHandler.removeCallbacks(mHideOveryLayThread);
                    mHandler.postDelayed(mHideOveryLayThread, 500);
                    break;
                }
                default:
                    break;
                }
            }
        }

    }

    /**
     * Reads the contacts off the UI thread, then sends the result to the server on the UI thread.
     */
    private class ContactAsyncTask extends AsyncTaskCompat<String, Void, List<ContactInfo>> {
        /**
         * Volatile because onCancelled sets it on the UI thread while doInBackground reads it on
         * the worker.
         */
        private volatile boolean running = true;

        @Override
        protected List<ContactInfo> doInBackground(String... params) {
            // The flag is checked only before the read starts, so a cancel during the read does
            // not stop it.
            return running ? getPhoneContacts(params[0]) : null;
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected void onPostExecute(List<ContactInfo> result) {
            // A null result, from a cancel before the read, leaves the page unchanged and the hint
            // still showing.
            if (result != null) {
                mSortedList.clear();
                // The task's list becomes mSortedList, and the D856 reply later fills it in place
                // by position.
                mSortedList = result;
                String tokens = "";
                String nickNames = "";
                int len = mSortedList.size();
                for (int i = 0; i < len; i++) {
                    // Each contact becomes one bracketed item, so numbers joined with commas stay
                    // inside one token, as in "[13800000000,13900000000],[13700000000]".
                    tokens += "[" + mSortedList.get(i).phoneNumber + "],";
                    nickNames += "[" + mSortedList.get(i).phoneName + "],";
                }

                // tokens is empty only when no contact had a number; then no request is sent and
                // the "no data" view is shown.
                if (!TextUtils.isEmpty(tokens)) {
                    tokens = tokens.substring(0, tokens.length() - 1);
                    nickNames = nickNames.substring(0, nickNames.length() - 1);
                    requestContactsList(tokens, nickNames);
                } else {
                    hideHintView();
                    mContactTableView.setEmptyView(getNoticeView("没有数据"));
                }

            }

        }
    }

}
