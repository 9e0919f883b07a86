/*
 * Runs the "me" tab page, keeping one MyHomeViewData model in step with login state, box binding,
 * app update availability and new-event counts, and redrawing MyHomeView through refresh. onCreate
 * builds the view, wires the click and pull-to-refresh handlers, and registers listeners with
 * AppSyncUtil and DataProxy; onDestroy removes both, so the two must stay paired. onResume
 * compares live state with the model and redraws only on a change, then asks the server for member
 * info whenever a user is logged in. The D818 reply, matched back to this page, fills the profile
 * fields and counters. Most item clicks need a login; when logged out, the login page opens and a
 * successful login replays the same click.
 */
package com.cynonex.MobileKTV.MyKme.KmeHome;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvScrollView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Home.HomeUtil;
import com.cynonex.MobileKTV.MV.Loaded.MVLoadedPage;
import com.cynonex.MobileKTV.MyKme.Detail.MedalPage;
import com.cynonex.MobileKTV.MyKme.Detail.MyPointsWebPage;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicOperation;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.MyECardWebPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.MyFriendListPage;
import com.cynonex.MobileKTV.MyKme.MyKMallWebPage;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.MyKme.MyOrderWebPage;
import com.cynonex.MobileKTV.MyKme.MyPKMatchWebPage;
import com.cynonex.MobileKTV.MyKme.friendDynamic.FriendDynamicPage;
import com.cynonex.MobileKTV.Push.Notification.MsgListPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordListPage;
import com.cynonex.MobileKTV.Setting.SettingsPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.binding.BindProcessor;
import com.cynonex.MobileKTV.jmdns.MDNSService;
import com.cynonex.MobileKTV.jmdns.SelectKmBoxPage;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.UserBehaviourUtil;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.MobileKTV.view.KTVAppHomeMenuView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the view and its model; every handler below edits mMyHomeViewData in place and then calls
 * mMyHomeView.refresh, so the view reads the model rather than taking copies of values.
 */
public class MyHomePage extends AppPage {
    private final static String TAG = MyHomePage.class.getSimpleName();
    private final static boolean DEBUG = false;

    /**
     * Shared model, created in onCreate before any listener can fire; the event listener,
     * onResume, pull-to-refresh and the data listener all write into it.
     */
    private MyHomeViewData mMyHomeViewData;
    private MyHomeView mMyHomeView;
    private MyHomeView.OnItemViewClickListener mOnItemViewClickListener;
    /**
     * Customer ID seen at the last login check in onResume; a different ID while still logged in
     * counts as an account switch and resets the profile fields.
     */
    private String mCustomerId;

    /**
     * Called by AppSyncUtil when new-event counts change; registered in onCreate and removed in
     * onDestroy, so it only fires while the page and its view exist.
     */
    private AppSyncUtil.IOnEventDataChangedListener mOnNewEventChangedListener = new AppSyncUtil.IOnEventDataChangedListener() {
        @Override
        public void onChange(AppSyncUtil.EvNewEventData newEvent) {
            setNewEventData(newEvent);
            mMyHomeView.refresh();
        }
    };

    @Override
    protected String getTitleText() {
        return "我";
    }

    @Override
    protected void onCreate(EvPageParamBase param) {
        super.onCreate(param);

        // Init View
        mMyHomeView = new MyHomeView(getContext(), null);
        // The click and refresh handlers are attached before the view is shown, so no tap reaches
        // a view without a handler.
        setClickListener();
        setOnRefreshListener();
        setContentView(mMyHomeView.getView());
        m_topView.getLeftButton().setVisibility(View.GONE);
        m_topView.getRightButton().setIcon(getDrawable(R.drawable.title_setting_black));
        m_topView.getRightButton().setVisibility(View.VISIBLE);
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_SETTINGS);
                getOwnerController().requestCreate(SettingsPage.class, new EvPage.EvPageParam(getTabIndex()));
            }
        });
        setBottomViewVisible(true, false);
        ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Mykme.ordinal());

        // Init Data
        mMyHomeViewData = new MyHomeViewData();
        // Seeds the badge counts from the last cached event data before the first swapData; a null
        // result is replaced by an empty event object inside setNewEventData.
        setNewEventData(AppSyncUtil.getNewEventData(getContext()));
        mMyHomeView.swapData(mMyHomeViewData);

        // Monitor NewEvent Changed
        AppSyncUtil.addOnNewEventChangedListener(mOnNewEventChangedListener);

        // Monitor data responses
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }

    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);

        // Becomes true only if one of the three checks below changes the model, so an unchanged
        // resume skips the redraw.
        boolean needRefresh = false;

        // 1.判断用户的登录状态：首次进入、登录、登出
        boolean curIsLogin = EvAppState.getInstance().getCustomerState().isLogin();
        // Triggers on first entry, on login, on logout, and on a switch to another account; the ID
        // check runs only while logged in, because a logged-out ID is not compared.
        if (curIsLogin != mMyHomeViewData.isLogin
                || (curIsLogin && !EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), mCustomerId, false))) {
            // Stored before the branch so the next resume compares against this account, including
            // a null or empty ID after logout.
            mCustomerId = EvAppState.getInstance().getCustomerState().getCustomID();

            if (curIsLogin) { // 登录状态
                mMyHomeViewData.isLogin = true;
                mMyHomeViewData.myImageUrl = EvAppState.getInstance().getCustomerState().getIconUrl();
                mMyHomeViewData.myName = EvAppState.getInstance().getCustomerState().getCustomName();
                setNewEventData(AppSyncUtil.getNewEventData(getContext()));

                // The same -1 placeholder goes to friends, medals and gold coins until the
                // member-info reply fills them in.
                mMyHomeViewData.friendNum = -1; // 会自动刷新一次后更新对应的数据
                mMyHomeViewData.medalNum = -1;
                mMyHomeViewData.goldCoinNum = -1;

                needRefresh = true;
            } else {
                // On logout only the flag changes; name, picture and counters keep their old
                // values, and the view decides what to show from isLogin.
                mMyHomeViewData.isLogin = false;

                needRefresh = true;
            }
        }

        // 2.判断快米音响状态
        String bindCode = MDNSService.getInstance(getContext()).getKmBoxInfo().get("bindCode");
        // An empty or missing bindCode means no box is bound; each branch sets needRefresh only
        // when the flag actually flips.
        if(TextUtils.isEmpty(bindCode)){
            if(mMyHomeViewData.isKmBoxBinded){
                mMyHomeViewData.isKmBoxBinded = false;
                needRefresh = true;
            }
        }else{
            if(!mMyHomeViewData.isKmBoxBinded){
                mMyHomeViewData.isKmBoxBinded = true;
                needRefresh = true;
            }
        }

        // 3.判断APP更新状态
        if(AppSyncUtil.getAppNewVersionInfo(getContext()) != null){
            if(!mMyHomeViewData.hasNewAppVersion){
                mMyHomeViewData.hasNewAppVersion = true;
                needRefresh = true;
            }
        }else{
            if(mMyHomeViewData.hasNewAppVersion){
                mMyHomeViewData.hasNewAppVersion = false;
                needRefresh = true;
            }
        }

        // One redraw covers all three checks, so a resume that changes several flags still redraws
        // only once.
        if (needRefresh) {
            mMyHomeView.refresh();
        }

        // Runs on every resume while logged in, not only on a state change, so counters are
        // fetched again each time the page comes back.
        if (curIsLogin) {
            requestMemberInfo();
        }
    }

    @Override
    protected void onPause(PauseReason reason) {
        // Stops any pull-to-refresh spinner still showing, since a reply that arrives later would
        // otherwise be the only thing to stop it.
        mMyHomeView.onRefreshComplete();
        super.onPause(reason);
    }

    /**
     * Copies new-event counts into the model; the string counts go through EvStringUtil.toInt,
     * while friendDynamicNum and friendIcon are copied as they are.
     */
    private void setNewEventData(AppSyncUtil.EvNewEventData newEvent) {
        // A null argument becomes an empty event object, so every count falls back to whatever the
        // default fields convert to instead of failing.
        if (null == newEvent ) {
            newEvent = new AppSyncUtil.EvNewEventData();
        }
        mMyHomeViewData.newFriendNum = EvStringUtil.toInt(newEvent.myfriend);
        mMyHomeViewData.newDynamicNum = newEvent.friendDynamicNum;
        mMyHomeViewData.newDynamicFriendImageUrl = newEvent.friendIcon;
        mMyHomeViewData.newRecordNum = EvStringUtil.toInt(newEvent.recordNum);
        mMyHomeViewData.newOrderNum = EvStringUtil.toInt(newEvent.orderNum);
        mMyHomeViewData.newMsgNum = EvStringUtil.toInt(newEvent.unreadMsgNum);
        mMyHomeViewData.newMVNum = EvStringUtil.toInt(newEvent.newMVNum);

        //把所有新版本中的通知标记去掉
        mMyHomeViewData.hasNewAppVersion = false;
    }

    /**
     * 请求用户信息
     */
    protected void requestMemberInfo() {
        // Builds a D818 request keyed on the current customer ID and sends it without waiting; the
        // result comes back through mDataListener.
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D818";
        requestParam.mRequestMap.put("friendid", EvAppState.getInstance().getCustomerState().getCustomID());
        // The page itself is the request tag; mDataListener compares it by reference so only this
        // page's replies are handled.
        requestParam.mUserInfo = this;
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     *  settingView的点击事件监听
     */
    private void setClickListener() {

        // Each case logs a statistic event first and then opens its target page under the current
        // tab; most cases check login before opening.
        mOnItemViewClickListener = new MyHomeView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int clickType) {
                switch (clickType) {
                    case MyHomeView.CLICK_TYPE_LOGIN:
                        // To Login
                        login(false, 0);
                        break;
                    case MyHomeView.CLICK_TYPE_MY_BRIEF_LAYOUT:
                        // To personal home
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_PERSONAL_HOME);
                        KmeHomePage.KmeHomePageParams kmeHomePageParams = new KmeHomePage.KmeHomePageParams(getTabIndex());
                        kmeHomePageParams.customerid = EvAppState.getInstance().getCustomerState().getCustomID();
                        kmeHomePageParams.onFinishListener = null;
                        getOwnerController().requestCreate(KmeHomePage.class, kmeHomePageParams);
                        break;
                    case MyHomeView.CLICK_TYPE_FRIEND:
                        // To MyFriendList
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_FRIEND);
                        // When logged out, the click is handed to login with its type so it can be
                        // replayed after a successful login, and return skips the rest of the
                        // case.
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        MyFriendListPage.FriendListPageParam friendListPageParam = new MyFriendListPage.FriendListPageParam(getTabIndex());
                        friendListPageParam.memberId = EvAppState.getInstance().getCustomerState().getCustomID();
                        getOwnerController().requestCreate(MyFriendListPage.class, friendListPageParam);
                        break;
                    case MyHomeView.CLICK_TYPE_GOLD_COIN:
                        // To MyGoldCoinList
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_GOLD_COIN);
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        getOwnerController().requestCreate(MyPointsWebPage.class, new AppPageParam(getTabIndex()));
                        break;
                    case MyHomeView.CLICK_TYPE_MEDAL:
                        // To MyMedal
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_MEDAL);
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        MedalPage.MedalPageParam medalPageParam = new MedalPage.MedalPageParam(getTabIndex());
                        medalPageParam.memberId = EvAppState.getInstance().getCustomerState().getCustomID();
                        getOwnerController().requestCreate(MedalPage.class, medalPageParam);
                        break;
                    case MyHomeView.CLICK_TYPE_FRIEND_DYNAMIC:
                        // To FriendDynamic
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_FRIEND_DYNAMIC);
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        FriendDynamicPage.FriendDynamicPageParam dynamicPageParam = new FriendDynamicPage.FriendDynamicPageParam(getTabIndex());
                        dynamicPageParam.customerid = EvAppState.getInstance().getCustomerState().getCustomID();
                        dynamicPageParam.entrance = MyKmeUtil.EntranceType.discover.ordinal();
                        dynamicPageParam.type = DynamicOperation.DYNAMIC_TYPE_FRIEND_DYNAMIC;
                        // The friend-dynamic page receives a reference to this page as well as the
                        // customer ID, the entrance type and the dynamic type.
                        dynamicPageParam.appPage = MyHomePage.this;
                        getOwnerController().requestCreate(FriendDynamicPage.class, dynamicPageParam);
                        break;
                    case MyHomeView.CLICK_TYPE_RECORD:
                        // To MyRecord
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_MY_RECORD);
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        RecordListPage.RecordListPageParam recordListPageParam = new RecordListPage.RecordListPageParam(getTabIndex());
                        recordListPageParam.type = 1;
                        recordListPageParam.customerId = EvAppState.getInstance().getCustomerState().getCustomID();
                        getOwnerController().requestCreate(RecordListPage.class, recordListPageParam);
                        break;
                    case MyHomeView.CLICK_TYPE_ORDER:
                        // To MyOrder
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_MY_ORDER);
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        getOwnerController().requestCreate(MyOrderWebPage.class, new AppPageParam(getTabIndex()));
                        break;
                    case MyHomeView.CLICK_TYPE_ECARD:
                        // To MyECard
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_MY_ECARD);
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        getOwnerController().requestCreate(MyECardWebPage.class, new AppPageParam(getTabIndex()));
                        break;
                    case MyHomeView.CLICK_TYPE_MESSAGE:
                        // To MsgList
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_MESSAGE);
                        // Messages and settings open without a login check, as do the box cases
                        // below.
                        getOwnerController().requestCreate(MsgListPage.class, new AppPageParam(getTabIndex()));
                        break;
                    case MyHomeView.CLICK_TYPE_SETTINGS:
                        // To Settings
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_SETTINGS);
                        getOwnerController().requestCreate(SettingsPage.class, new EvPage.EvPageParam(getTabIndex()));
                        break;
                    case MyHomeView.CLICK_TYPE_BIND_KMEBOX:
                        // To KmBox
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_KM_BOX);
                        // Goes through requestKmBoxPage, which may refuse and show a toast instead
                        // of opening the selection page.
                        requestKmBoxPage();
                        break;
                    case MyHomeView.CLICK_TYPE_UNBIND_KMBOX:
                        // Unbind KmBox
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_KM_BOX);
                        // Clears the bind state first, then rewrites the stored box info with the
                        // same name, ip and deviceId but an empty bindCode, so the next onResume
                        // sees the box as unbound.
                        unbindKmBox();
                        Map<String, String> oldTemp = MDNSService.getInstance(getContext()).getKmBoxInfo();
                        Map<String, String> temp = new HashMap<String, String>();
                        temp.put("name", oldTemp.get("name"));
                        temp.put("ip", oldTemp.get("ip"));
                        // An empty bindCode is what onResume reads as unbound through
                        // TextUtils.isEmpty.
                        temp.put("bindCode", "");
                        temp.put("deviceId", oldTemp.get("deviceId"));
                        MDNSService.getInstance(getContext()).saveKmBoxInfo(temp);
                        requestKmBoxPage();
                        break;
                    case MyHomeView.CLICK_TYPE_MY_PK:
                        // To MyPK
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_MY_PK);
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        getOwnerController().requestCreate(MyPKMatchWebPage.class, new AppPageParam(getTabIndex()));
                        break;
                    case MyHomeView.CLICK_TYPE_MY_KMALL:// 快米商城
                        // To KMall
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_PAGE_MY_KMALL);
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        getOwnerController().requestCreate(MyKMallWebPage.class, new AppPageParam(getTabIndex()));
                        break;
                    case MyHomeView.CLICK_TYPE_MY_MV:
                        // To loaded MV
                        StatisticLog.onMineHomePageClickEvent(getContext(), StatisticLog.MINE_HOME_KM_MV);
                        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                            login(true, clickType);
                            return;
                        }
                        getOwnerController().requestCreate(MVLoadedPage.class, new EvPage.EvPageParam(getTabIndex()));
                        break;
                }
            }
        };
        mMyHomeView.setOnItemViewClickListener(mOnItemViewClickListener);
    }

    /**
     *  刷新事件
     */
    private void setOnRefreshListener() {
        // Only pull-down does anything; the spinner is stopped either right away when logged out
        // or by the member-info reply when logged in.
        mMyHomeView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<EvScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<EvScrollView> refreshView) {
                if (EvAppState.getInstance().getCustomerState().isLogin()) {
                    requestMemberInfo();
                } else {
                    mMyHomeView.onRefreshComplete();
                }
                // Event counts are reloaded and redrawn right away, without waiting for the
                // network reply.
                setNewEventData(AppSyncUtil.getNewEventData(getContext()));
                mMyHomeView.refresh();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<EvScrollView> refreshView) {
                // Do nothing
            }
        });
    }

    /**
     * 跳转到登陆页
     *
     * @param performClick 是否要执行点击事件
     * @param clickType    点击相应
     */
    private void login(final boolean performClick, final int clickType) {
        // Opens the login page with a callback; on success the counters are fetched again and,
        // when performClick is set, the original click is replayed. For example, a logged-out tap
        // on medals arrives here as login(true, CLICK_TYPE_MEDAL), and a successful login then
        // opens MedalPage.
        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
        param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                // A failed or cancelled login does nothing here, leaving the page as it was.
                if (loginResult.isLoginSuccess) {
                    requestMemberInfo();
                    // By the time of the replay isLogin is true, so the click passes its login
                    // check and does not loop back into login.
                    if (performClick) {
                        mOnItemViewClickListener.onItemViewClick(clickType);
                    }
                }
            }
        };
        getOwnerController().requestCreate(UserLoginPage.class, param);
    }

    // Select page needs WIFI and no automatic binding in progress
    private void requestKmBoxPage() {
        // Either reason, an automatic bind in progress or a network that is not WIFI, shows the
        // same toast and leaves without opening the page.
        if (BindProcessor.getInstance().isAutoBinding()
                || NetState.getInstance().getNetworkType() != NetState.NETWORK_WIFI) {
            EvToast.show(getContext(), "请先连接WIFI");
            return;
        }
        SelectKmBoxPage.SelectKmBoxPageParam param = new SelectKmBoxPage.SelectKmBoxPageParam(getTabIndex());
        getOwnerController().requestCreate(SelectKmBoxPage.class, param);
    }

    /**
     * Stops the bind timer and clears the bind status, then tells the user; the caller updates the
     * stored box info afterwards.
     */
    private void unbindKmBox() {
        UserBehaviourUtil.stopBindTimer();
        KTVTool.clearBindStatus();
        EvToast.show(getContext(), "已退出手机点歌体验\n再次使用请扫描包厢二维码");
    }

    @Override
    protected void onDestroy() {
        // Removing both listeners here balances the registrations in onCreate, so the static
        // registries do not keep calling a destroyed page.
        AppSyncUtil.removeOnNewEventChangedListener(mOnNewEventChangedListener);

        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onDestroy();
    }

    /**
     * 数据监听器，用于监听回调
     */
    public IDataListener mDataListener = new IDataListener() {
        // Receives every DataProxy event; only D818 replies tagged with this page are handled, and
        // both success and failure stop the refresh spinner.
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            if (recvInfo.mMsgID.equals("D818") && recvInfo.mUserInfo == MyHomePage.this) {
                mMyHomeView.onRefreshComplete();

                // An event code of 0 is the success path; any other code shows the server's error
                // message and leaves the model unchanged.
                if (nEvent == 0) {
                    String picUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                    String headPicId = recvInfo.mXmlInfo.getBodyAttribute("headpic");
                    mMyHomeViewData.myImageUrl = picUrlHead + "?fileid=" + headPicId;

                    String nickName = recvInfo.mXmlInfo.getBodyAttribute("name");
                    // An empty nickname keeps the name taken from the customer state in onResume.
                    if(!TextUtils.isEmpty(nickName)){
                        mMyHomeViewData.myName = nickName;
                    }

                    String bodyAttribute = recvInfo.mXmlInfo.getBodyAttribute("gender");
                    // The gender defaults to 2 whenever the attribute is missing or not a number,
                    // because the parse failure is caught and dropped, and it is saved to the
                    // customer state either way.
                    int iGender = 2;
                    try {
                        iGender = Integer.valueOf(bodyAttribute);
                    } catch (Exception e){

                    }
                    EvAppState.getInstance().getCustomerState().setGender(iGender);

                    String tmpString = recvInfo.mXmlInfo.getBodyAttribute("photo");
                    // The stored icon URL is replaced only by a non-empty photo value; the view's
                    // image URL was already set above from picurlhead and headpic.
                    if ( !EvStringUtil.isEmpty(tmpString)) {
                        EvAppState.getInstance().getCustomerState().setIconUrl(tmpString);
                    }

                    // The fields are parsed in order, so a bad value stops the rest: if "badges"
                    // fails, friends and points keep their new values, while medals, records,
                    // private count and cards keep their old ones.
                    try {
                        mMyHomeViewData.friendNum = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("friendnum"));
                        mMyHomeViewData.goldCoinNum = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("points"));
                        mMyHomeViewData.medalNum = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("badges"));

                        mMyHomeViewData.recordNum = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("recordnum"));
                        mMyHomeViewData.collectionNum = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("private"));
                        mMyHomeViewData.eCardNum = EvStringUtil.toInt(recvInfo.mXmlInfo.getBodyAttribute("cards"));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }

                    // Redraws only on success; the refresh happens even when some counters failed
                    // to parse, showing whatever values the model holds.
                    mMyHomeView.refresh();
                } else {
                    EvToast.show(getContext(), recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    protected boolean onBackKeyClick() {
        // Back sends the app to the background instead of closing this page, and true marks the
        // key as handled.
        HomeUtil.switchToBackground(getOwnerController());
        return true;
    }

    @Override
    protected boolean onMenuKeyClick() {
        EvLog.i(TAG, "Press menu key");
        // Menu toggles the shared home menu view between shown and hidden; true tells the caller
        // the key was handled.
        if (KTVAppHomeMenuView.getInstance().isShow()) {
            EvLog.i(TAG, "show==>hide");
            KTVAppHomeMenuView.getInstance().hide();
        } else {
            EvLog.i(TAG, "hide==>show");
            KTVAppHomeMenuView.getInstance().show();
        }
        return true;
    }

}
