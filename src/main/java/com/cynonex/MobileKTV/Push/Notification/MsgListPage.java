package com.cynonex.MobileKTV.Push.Notification;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchDetailPage;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.Push.ParseMessageManager;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgListPage extends AppPage{

    static private String TAG = MsgListPage.class.getSimpleName();

    private final static int REQUEST_MSG_NUM = 20;//一次请求的消息数量

    private static final long CACHE_TIME = 3600 * 24 * 7 * 2;	//缓存有效期，两周（秒）

    protected String m_requestTag = null;		// 请求标识

    private DragUpdateTableView m_tableView = null; //表格

    private LinearLayout m_tableViewHeaderView = null;//表格头部view

    private LinearLayout m_friendLinkView = null;//粉丝连接view
    private EvButton m_friendUnreadNumView = null;//粉丝未读消息数目显示的view
    private String m_friendUnreadNumString = null;//粉丝未读消息数目

    private LinearLayout m_commentLinkView = null;//评论连接view
    private EvButton m_commentUnreadNumView = null;//评论未读消息数目显示的view
    private String m_commentUnreadNumString = null;//评论未读消息数目

    private LinearLayout m_commendLinkView = null;//赞连接view
    private EvButton m_commendUnreadNumView = null;//赞未读消息数目显示的view
    private String m_commendUnreadNumString = null;//赞未读消息数目

    private List<MsgUtil.MsgData> m_datas = new ArrayList<MsgUtil.MsgData>(); // 数据

    private EvDialog m_optItemsDialog = null;//长按抬起后弹出的操作选项框
    private int mSelectedIndex = -1;//长按选择的列表

    private LinearLayout mNoticeLayout = null;
    private TextView mNoticeTxtView = null;
    private ImageView mNoticeBtnView = null;

    private boolean mShowWaitDialogEnable = true;
    private boolean mLoading = false;
    private boolean mGetNewestListEnable = false;
    private boolean mLoadListEnable = true;

    private  Context mContext = null;

    private int mUnReadedNum = -1;
    private boolean mHasNewMsg = false;

    @Override
    protected String getTitleText() {
        return "消息";
    }

    @Override
    protected String getPageName() {
        return "消息列表";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        m_datas = new ArrayList<MsgUtil.MsgData>();
        // The tag combines this instance's hash code and the creation time, so two instances of
        // the page never share a tag and each only accepts replies to its own requests.
        m_requestTag = hashCode() + "_" + System.currentTimeMillis();

        initPageViews();
        setViewListeners();

        DataProxy.getInstance().addDataEventListener(m_dataListener);

        // 有未读消息时标记有新消息
        AppSyncUtil.EvNewEventData data = AppSyncUtil.getNewEventData(mContext);
        // Any stored unread count other than null or "0" marks the page as having new messages.
        if (data != null && data.unreadMsgNum != null && !"0".equals(data.unreadMsgNum)) {
            mHasNewMsg = true;
        }
    }

    @Override
    protected  void onResume(ResumeReason reason)
    {
        super.onResume(reason);
        if(mLoadListEnable){
            getResultList(true);
        }
        else
        {
            setFriendUnreadNum();
            setCommentUnreadNum();
            setCommendUnreadNum();

            m_tableView.reloadData();
        }
    }

    @Override
    protected  void onPause(PauseReason reason) {
        hideHintView();
        // Leaving the page clears the loading flag so that, if a reply never arrives, taps still
        // work after returning.
        mLoading =false;
        super.onPause(reason);

    }

    @Override
    protected void onDestroy() {
        // The listener is removed on destroy so the shared proxy no longer calls back into a dead
        // page.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onDestroy();
    }

    /**
     * A total of 0 is stored as null (no badge), a positive total as its digits, and the initial
     * -1 (never loaded) leaves the stored count untouched.
     */
    private void finishPage(){
        String text = null;

        if(mUnReadedNum > 0){
            text = String.valueOf(mUnReadedNum);
        }

        if(mUnReadedNum >= 0){
            AppSyncUtil.setUnReadMsgNum(mContext, text);
        }

        finish();
    }

    @Override
    protected boolean onBackKeyClick() {
        finishPage();
        return true;
    }

    /**
     * 显示加载提示
     */
    private void showHintView(String hintString) {
        // The loading hint is only shown while the page is resumed; the empty view is removed
        // first so the "no messages" notice does not show under the spinner.
        if (isResume()) {
            m_tableView.setEmptyView(null);
            showProcessingHintView(hintString);
        }
    }

    /**
     * 隐藏提示信息
     */
    private void hideHintView() {
        // The empty view is reset on every hide, so an empty list shows the notice; the processing
        // hint is only torn down while the page is still alive.
        m_tableView.setEmptyView(getNoticeView(null));
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }

    private void initPageViews()
    {
        Context context = getOwnerController();
        mContext = context;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        setContentView(layout);

        m_tableViewHeaderView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.msglistheader_layout, null);

        m_friendLinkView = (LinearLayout)m_tableViewHeaderView.findViewById(R.id.friend_layout);
        m_friendUnreadNumView = (EvButton)m_friendLinkView.findViewById(R.id.friend_unreadnum_view);

        m_commentLinkView = (LinearLayout)m_tableViewHeaderView.findViewById(R.id.comment_layout);
        m_commentUnreadNumView = (EvButton)m_commentLinkView.findViewById(R.id.comment_unreadnum_view);

        m_commendLinkView = (LinearLayout)m_tableViewHeaderView.findViewById(R.id.commend_layout);
        m_commendUnreadNumView = (EvButton)m_commendLinkView.findViewById(R.id.commend_unreadnum_view);

        // 消息列表屏蔽粉丝部分
        m_friendLinkView.setVisibility(View.GONE);

        m_tableView = new DragUpdateTableView(context, EvTableView.EvTableViewType.Plain);
        layout.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));

        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);

        setBottomViewVisible(false);
        m_topView.getRightButton().setVisibility(View.GONE);

        m_friendUnreadNumView.setClickable(false);
        m_commentUnreadNumView.setClickable(false);
        m_commendUnreadNumView.setClickable(false);

        initOptDialog();

        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    private void initOptDialog(){
        m_optItemsDialog = new EvDialog(mContext);

        m_optItemsDialog.setDialogBackgroundDrawable(null);
        m_optItemsDialog.setDialogWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout dialogLayout = new LinearLayout(mContext);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);


        final int margin_5 = (int)(5 * EvUIKit.getScreenDensity());
        final int height_48 = (int)(48 * EvUIKit.getScreenDensity());


        {//删除view
            LinearLayout item  =new LinearLayout(mContext);
            TextView view = new TextView(mContext);
            view.setText("删除此会话");
            view.setTextColor(0xff000000);
            view.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = margin_5 *2;
            view.setMinimumHeight(height_48);
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            item.addView(view,layoutParams);
            item.setBackgroundResource(R.drawable.ev_style_tableview_grouped_cell_bg_one_normal);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is hidden before deleting so it does not stay over the "deleting"
                    // hint; the index comes from the last long press.
                    m_optItemsDialog.hide();
                    delete(mSelectedIndex);
                }
            });
            dialogLayout.addView(item,layoutParams);
        }

        m_optItemsDialog.setContentView(dialogLayout);
        m_optItemsDialog.setHideWhenTouchOutside(true);
        m_optItemsDialog.setAniShow(null); //关闭动画
        m_optItemsDialog.setAniHide(null);
        m_optItemsDialog.setDimBackground(true);
    }

    private void setViewListeners()
    {
        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        m_tableView.setFooterOnLoadListener(m_TableViewFooterConfirmUpdateListener);
        m_tableView.setHeaderOnLoadListener(m_TableViewHeaderConfirmUpdateListener);
        m_tableView.setOnLongPressCellListener(m_TableViewOnLongPressListener);

        m_friendLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoading) {
                    EvLog.i(TAG, "loading...");
                } else {
                    if(!EvAppState.getInstance().getCustomerState().isLogin()){
                        toLogin(new UserLoginPage.OnLoginResultListener() {
                            @Override
                            public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                                if(result != null){
                                    if(result.isLoginSuccess){
                                        jumpToFriendMsgListPage();
                                    }
                                }
                            }
                        });
                    }else{
                        jumpToFriendMsgListPage();
                    }
                }
            }
        });

        m_commentLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoading) {
                    EvLog.i(TAG, "loading...");
                } else  {
                    if(!EvAppState.getInstance().getCustomerState().isLogin()){
                        toLogin(new UserLoginPage.OnLoginResultListener() {
                            @Override
                            public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                                if(result != null){
                                    if(result.isLoginSuccess){
                                        jumpToCommentMsgListPage();
                                    }
                                }
                            }
                        });
                    }else{
                        jumpToCommentMsgListPage();
                    }
                }
            }
        });

        m_commendLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoading) {
                    EvLog.i(TAG, "loading...");
                } else  {
                    if(!EvAppState.getInstance().getCustomerState().isLogin()){
                        toLogin(new UserLoginPage.OnLoginResultListener() {
                            @Override
                            public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                                if(result != null){
                                    if(result.isLoginSuccess){
                                        jumpToCommendMsgListPage();
                                    }
                                }
                            }
                        });
                    }else{
                        jumpToCommendMsgListPage();
                    }
                }
            }
        });
    }

    private void jumpToFriendMsgListPage(){
        MemberMsgListPage.MemberMsgListPageParam param = new MemberMsgListPage.MemberMsgListPageParam(getTabIndex());

        param.onLoadListener = new IOnEventListener(){

            @Override
            public void onEvent(Object o) {
                if(o != null && (o instanceof Boolean)) {
                    boolean modified = (Boolean) o;
                    // Only a Boolean true from the child page clears that category's count and
                    // recomputes the total; anything else leaves the counts unchanged.
                    if(modified){
                        EvLog.i(TAG, "modified!");
                        m_friendUnreadNumString = null;
                        updateUnreadedNum();
                    }else{
                        EvLog.i(TAG, "not modified!");
                    }
                }
            }
        };

        getOwnerController().requestCreate(FriendMsgListPage.class, param);
    }

    private void jumpToCommentMsgListPage(){
        MemberMsgListPage.MemberMsgListPageParam param = new MemberMsgListPage.MemberMsgListPageParam(getTabIndex());

        param.onLoadListener = new IOnEventListener(){

            @Override
            public void onEvent(Object o) {
                if(o != null && (o instanceof Boolean)){
                    boolean modified = (Boolean) o;
                    if(modified){
                        EvLog.i(TAG, "modified!");
                        m_commentUnreadNumString = null;
                        updateUnreadedNum();
                    }else{
                        EvLog.i(TAG, "not modified!");
                    }
                }
            }

        };

        getOwnerController().requestCreate(CommentMsgListPage.class, param);
    }

    private void jumpToCommendMsgListPage(){
        MemberMsgListPage.MemberMsgListPageParam param = new MemberMsgListPage.MemberMsgListPageParam(getTabIndex());

        param.onLoadListener = new IOnEventListener(){

            @Override
            public void onEvent(Object o) {
                if(o != null && (o instanceof Boolean)){
                    boolean modified = (Boolean) o;
                    if(modified){
                        EvLog.i(TAG, "modified!");
                        m_commendUnreadNumString= null;
                        updateUnreadedNum();
                    }else{
                        EvLog.i(TAG, "not modified!");
                    }
                }
            }

        };

        getOwnerController().requestCreate(CommendMsgListPage.class, param);
    }

    private void toLogin(UserLoginPage.OnLoginResultListener listener){
        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());

        param.onLoginResultListener = listener;
        getOwnerController().requestCreate(UserLoginPage.class, param);
    }

    //从服务器获取消息列表
    private void getResultList(boolean bloadingView) {
        int startPos = getRealRequestStartPos(); // 起始位置从1开始
        RequestParam param = new RequestParam();
        param.mMsgID = "D830"; // 消息ID
        param.exMsg = m_requestTag; // 序列号
        // The request is keyed by the current customer id and fetches up to 20 messages per page.
        param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
        param.mRequestMap.put("startpos", String.valueOf(startPos));
        param.mRequestMap.put("requestnum", String.valueOf(REQUEST_MSG_NUM));

        // This flag is set before sending and cleared only by a D830 reply or onPause. While it is
        // set, clicks, long presses and further loads are ignored.
        mLoading = true;

        // The wait dialog is shown at most once per enable; the flag is cleared here so paging and
        // pull-to-refresh load without a blocking hint.
        if(mShowWaitDialogEnable){
            mShowWaitDialogEnable = false;
            showHintView("加载中...");
        }

        EvLog.i(TAG, "send : D830");
        DataProxy.getInstance().requestData(param);
    }

    private void getMoreResult(){
        mShowWaitDialogEnable = false;
        getResultList(false);
    }

    private int getRealRequestStartPos() {
        // Positions are 1-based. A refresh always asks from 1; paging asks from just after the
        // rows already held, e.g. with 20 rows the next request starts at 21.
        return mGetNewestListEnable ?  1 : getDataCount() + 1;
    }

    private int getDataCount() {
        if (this.m_datas == null) {
            EvLog.i(TAG, "Count=0");
            return 0;
        } else {
            EvLog.i(TAG, "Count=" + m_datas.size());
            return this.m_datas.size();
        }
    }

    private String getNoticeString() {
        return  mContext.getResources().getString(R.string.em_notification_none);
    }

    /**
     * 获取提示信息View
     *
     * @param hintMsg
     *            提示信息
     * @return
     */
    private View getNoticeView(final String hintMsg) {
        if (mNoticeLayout == null) {
            initNoticeView();
        }
        if (hintMsg != null && hintMsg.length() > 0) {
            mNoticeTxtView.setText(hintMsg);
        }
        return mNoticeLayout;
    }

    private void resetNoticeView(String msg, boolean bRefreshEnable) {
        if (mNoticeLayout == null) {
            initNoticeView();
        }

        mNoticeTxtView.setText(msg);
        if (bRefreshEnable) {
            mNoticeBtnView.setVisibility(View.VISIBLE);
        } else {
            mNoticeBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载提示信息布局
     */
    private void initNoticeView() {
        mNoticeLayout =(LinearLayout) inflate(R.layout.page_noticeview_layout);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView)mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the notice re-enables the wait dialog so the user sees progress on
                // this explicit reload.
                mShowWaitDialogEnable = true;
                getResultList(true);
            }
        });

        mNoticeBtnView.setVisibility(View.GONE);
    }

    private void setFriendUnreadNum(){
        // A "0" count leaves the badge as it was rather than hiding it, so an earlier number can
        // stay visible; only an empty or null count hides it.
        if(EvStringUtil.isEmpty(m_friendUnreadNumString)){
            m_friendUnreadNumView.setVisibility(View.GONE);
        }else if(!m_friendUnreadNumString.equals("0")){
            m_friendUnreadNumView.setVisibility(View.VISIBLE);
            m_friendUnreadNumView.setText(m_friendUnreadNumString);
        }
    }

    private void setCommentUnreadNum(){
        if(EvStringUtil.isEmpty(m_commentUnreadNumString)){
            m_commentUnreadNumView.setVisibility(View.GONE);
        }else if(!m_commentUnreadNumString.equals("0")){
            m_commentUnreadNumView.setVisibility(View.VISIBLE);
            m_commentUnreadNumView.setText(m_commentUnreadNumString);
        }
    }

    private void setCommendUnreadNum(){
        if(EvStringUtil.isEmpty(m_commendUnreadNumString)){
            m_commendUnreadNumView.setVisibility(View.GONE);
        }else if(!m_commendUnreadNumString.equals("0")){
            m_commendUnreadNumView.setVisibility(View.VISIBLE);
            m_commendUnreadNumView.setText(m_commendUnreadNumString);
        }
    }

    /**
     * 初始化列表
     *
     * @param cell
     * @param position
     */
    private void initCell(CustomMsgCell cell, int position) {

        MsgUtil.MsgData data = m_datas.get(position);

        int iconId = MsgUtil.getIconWithType(data.m_type);
        if (iconId > 0) {
            cell.setRectIconImage(iconId);
        }
        cell.setReadedFlag(data.m_readed);

        String title = MsgUtil.getTitleWithType(data.m_type);

        if (title == null) {
            // A type with no known title falls back to the sender name; an empty type leaves the
            // title null.
            if (!EvStringUtil.isEmpty(data.m_type)) {
                // 类型没有对应标题时显示发送方名称
                title = data.m_sender;
            }
        }
        cell.setMainLabelText(title);

        cell.setBottomLabelText(null);

        String timeStr = MsgUtil.formatMsgTime(data.m_time);
        cell.setTimeLabelText(timeStr);

        cell.setContentLabelText(data.m_content);
    }

    /**
     *
     *  cell点击事件
     */
    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener =
            new EvTableView.OnSelectCellListener(){

                @Override
                public void onSelectCell(EvTableView tableView,
                                         int section, int row,
                                         EvTableView.EvTableViewCellStatus cellstatus) {
                    if (mLoading) {
                        EvLog.i(TAG, "loading...");
                        return;
                    }

                    // Guards against a tap landing on a row after the list shrank, such as during
                    // a refetch.
                    if (m_datas == null || row >= m_datas.size()) {
                        EvLog.w(TAG, "out of range");
                        return;
                    }

                    EvTableViewCell tmpCell = tableView.getCell(section, row);

                    if (tmpCell != null) {
                        CustomMsgCell cell = (CustomMsgCell)tmpCell;
                        cell.setReadedFlag(true);
                    }

                    MsgUtil.MsgData data = m_datas.get(row);
                    data.m_readed = true;

                    // m_type is assumed non-null here; a record without a "type" field would throw
                    // on this line.
                    if(data.m_type.equals(ParseMessageManager.PUSH_MSG_TYPE_KGE_ONLINE)) {
                        //打开赛事界面
                        MatchDetailPage.MatchDetailPageParam param = new MatchDetailPage.MatchDetailPageParam(getTabIndex());
                        if(data.m_mDataDetail != null){
                            param.matchId = data.m_mDataDetail.mid;
                            param.url = data.m_mDataDetail.murl;
                        }
                        getOwnerController().requestCreate(MatchDetailPage.class,param);
                    }else {
                        String url = data.m_url;

                        // Types 1, 2, 4, 5 and 3 take no special action and fall through to the
                        // shared web page below when a url is present.
                        if(data.m_type.equals(ParseMessageManager.PUSH_MSG_TYPE_DEFAULT) ||
                                data.m_type.equals(ParseMessageManager.PUSH_MSG_TYPE_UPDATE) ||
                                data.m_type.equals(ParseMessageManager.PUSH_MSG_TYPE_AD) ||
                                data.m_type.equals(ParseMessageManager.PUSH_MSG_TYPE_COUPON)) {
                            //打开公用网页

                        }else if(data.m_type.equals(ParseMessageManager.PUSH_MSG_TYPE_TALENT_RANK_CHANGED) || data.m_type.equals(ParseMessageManager.PUSH_MSG_TYPE_TALENT_RANK_MISSING_OUT)){
                            //打开才艺
                            TalentWebviewPage.TalentWebviewPageParam param = new TalentWebviewPage.TalentWebviewPageParam(getTabIndex());
                            param.companyCode = data.m_requestId;
                            param.customId = data.m_data;
                            getOwnerController().requestCreate(TalentWebviewPage.class,param);
                            return;
                        }else if(data.m_type.equals(ParseMessageManager.PUSH_MSG_TYPE_HTML)){

                        }

                        // 有url的都跳转到公用网页
                        if (!EvStringUtil.isEmpty(url)) {
                            //打开公用网页
                            CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(getTabIndex());
                            param.title = data.m_sender;
                            param.url = url;
                            getOwnerController().requestCreate(CommonWebPage.class,param);

                        }
                    }

                }
            };

    /**
     *  cell取消选中触发事件
     */
    private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener =
            new EvTableView.OnDeselectCellListener () {
                @Override
                public void onDeselectCell(EvTableView tableView,
                                           int section, int row,
                                           EvTableView.EvTableViewCellStatus cellstatus) {
                    cellstatus.bSelected = false;
                    cellstatus.bShowExpandViewLeft = false;
                    cellstatus.bShowExpandViewTop = false;
                    cellstatus.bShowExpandViewRight = false;
                    cellstatus.bShowExpandViewBottom = false;
                }
            };

    /**
     *  长按事件触发
     */
    private EvTableView.OnLongPressCellListener m_TableViewOnLongPressListener =
            new EvTableView.OnLongPressCellListener(){
                @Override
                public void onLongPressCell(EvTableView tableView, int section, int row,
                                            EvTableView.EvTableViewCellStatus cellstatus) {
                    if (mLoading) {
                        EvLog.i(TAG, "loading...");
                    } else  {
                        // The pressed row is stored for the dialog's delete action, which runs
                        // later.
                        mSelectedIndex = row;
                        m_optItemsDialog.show();
                    }
                }
            };

    /**
     *  表格视图数据
     */
    private EvTableView.EvTableViewDataSource m_TableViewDataSource =
            new EvTableView.EvTableViewDataSource(){

                @Override
                public int numberOfSection(EvTableView tableView) {
                    return 1;
                }

                @Override
                public int numberOfRow(EvTableView tableView, int section) {
                    return getDataCount();
                }

                @Override
                public EvTableViewCell cellForRow(EvTableView tableView,int section, int row) {
                    // This page's hash code is the reuse identifier, so cells are only recycled
                    // within this table.
                    CustomMsgCell cell = (CustomMsgCell) tableView.dequeueReusableCellWithIdentifier(MsgListPage.this.hashCode());
                    if (cell == null) {
                        cell = new CustomMsgCell(getContext(), MsgListPage.this.hashCode());

                        cell.setExpandViewLeft(null);
                        cell.setExpandViewTop(null);
                        cell.setExpandViewRight(null);
                        cell.setExpandViewBottom(null);
                        cell.setExpandViewMargin(EvMargin.Zero);
                        cell.setHighlightable(true);
                    }
                    // If the row is out of range, the cell is returned without being refilled and
                    // may still show an earlier row's content.
                    if(!(m_datas == null || row >= m_datas.size())){
                        initCell(cell, row);
                    } else {
                        EvLog.w(TAG, "out of range");
                    }

                    return cell;
                }


                @Override
                public View headerViewForSection(EvTableView tableView,int section) {
                    //判断是否登陆
                    return EvAppState.getInstance().getCustomerState().isLogin() ? m_tableViewHeaderView : null;
                }

                @Override
                public View footerViewForSection(EvTableView tableView, int section) {
                    return null;
                }
            };

    /**
     * 响应列表中按下"上拉加载更多"按钮的事件。
     */
    private EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            if (mLoading) {
                EvLog.i(TAG, "loading...");
            } else  {
                getMoreResult();
            }
        }
    };

    /**
     * 响应列表中按下"下拉刷新"按钮的事件。
     */
    private EvAutoUpdateTableViewBase.OnLoadListener m_TableViewHeaderConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            if (mLoading) {
                EvLog.i(TAG, "loading...");
            } else  {
                // Pull-to-refresh shows its own header indicator, so the wait dialog is
                // suppressed.
                mShowWaitDialogEnable = false;
                mGetNewestListEnable = true;
                getResultList(false);
            }

        }
    };


    //将返回的记录列表填充入m_datas里
    private void fillMsgData(List<Map<String, String>> list) {
        int size = 0;
        if(list != null)
            size = list.size();
        if (size != 0)  {
            EvLog.i(TAG, "fill data before : " + m_datas.size());
            for (int i = 0; i < size; ++i)  {
                Map<String, String> record =  list.get(i);
                // Null records are skipped, so fewer rows than the server sent may be added.
                if (record != null) {
                    MsgUtil.MsgData data = new MsgUtil.MsgData();
                    data.m_msgId = record.get("msgid");
                    data.m_type = record.get("type");
                    data.m_content = record.get("alert");
                    data.m_sender = record.get("s");
                    data.m_time = record.get("time");
                    //read
                    String tmpsString = record.get("readflag");
                    // Only a readflag of exactly "1" marks a message read; missing or any other
                    // value leaves it unread.
                    if (!EvStringUtil.isEmpty(tmpsString)) {
                        if (EvStringUtil.isEqual(tmpsString, "1", false)) {
                            data.m_readed = true;
                        }
                    }
                    data.m_data = record.get("data");
                    data.m_ver = record.get("ver");
                    data.m_url = record.get("url");
                    data.m_requestId = record.get("id");
                    data.m_mData = record.get("mdata");

                    // The structured part of the message is parsed from its raw "mdata" text into
                    // the detail fields used when opening a match.
                    MsgUtil.parseMdataFromJson(data, data.m_mData);

                    m_datas.add(data);
                }
            }

            EvLog.i(TAG, "fill data after : " + m_datas.size());
        }else{
            EvLog.i(TAG, "size=0");
        }
    }

    private void updateUnreadedNum(){
        int friendMsgNum = 0, commentNum = 0, commendNum = 0;

        // A count that is empty or not a number adds 0 rather than failing.
        if(!EvStringUtil.isEmpty(m_commentUnreadNumString)){
            try {
                commentNum = Integer.valueOf(m_commentUnreadNumString);
            }catch (NumberFormatException e){

            }
        }

        if(!EvStringUtil.isEmpty(m_commendUnreadNumString)){
            try {
                commendNum = Integer.valueOf(m_commendUnreadNumString);
            }catch (NumberFormatException e){

            }
        }

        // The friend count always stays 0 here, matching the hidden friend section; only comment
        // and like counts make up the total.
        mUnReadedNum = friendMsgNum + commentNum + commendNum;
    }

    private void delete(final int pos){
        if (m_datas == null || pos >= m_datas.size()) {
            EvLog.w(TAG, "out of range");
            return;
        }

        MsgUtil.MsgData data = m_datas.get(pos);

        RequestParam param = new RequestParam();
        param.mMsgID = "D836"; // 消息ID
        param.exMsg = m_requestTag; // 序列号
        // The row index travels with the request and comes back in the reply, which is how the
        // D836 handler knows which row to remove.
        param.mUserInfo = pos;
        param.mRequestMap.put("msgid", data.m_msgId);
        showHintView("正在删除...");
        DataProxy.getInstance().requestData(param);
    }

    private IDataListener m_dataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {//收到服务器返回的消息
            // Replies are matched by the per-instance request tag, so responses to other pages'
            // D830/D836 requests, or to an earlier instance of this page, are ignored; any
            // non-String extra object is dropped too.
            if (recvInfo != null && recvInfo.mExObject != null &&
                    recvInfo.mExObject instanceof String) {

                // 是否是当前页面发送的请求
                if (!EvStringUtil.isEqual(m_requestTag, (String)recvInfo.mExObject, false)) {
                    return;
                }

                if (recvInfo.mMsgID.equals("D830")) {
                    EvLog.i(TAG, "receive : D830");

                    hideHintView();
                    mLoading = false;

                    m_tableView.headerNotifyLoadFinish();

                    // Any non-zero event counts as failure. The load-failed notice with its retry
                    // button only appears when no rows are shown, and the refresh flag is reset so
                    // the next request pages instead of restarting.
                    if (nEvent != 0)  {
                        //请求错误
                        if (getDataCount() <= 0) {
                            resetNoticeView(mContext.getResources().getString(R.string.em_load_failed), true);
                        }

                        if (recvInfo.mErrorMsg != null) {
                            EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
                        }
                        mGetNewestListEnable = false;
                        m_tableView.footerNotifyLoadFinish();
                        m_tableView.setFooterLoadEnabled(true);
                    } else  {
                        String tmpString;

                        mHasNewMsg = false;
                        // After the first successful load, resuming the page only redraws from
                        // memory instead of asking the server again.
                        mLoadListEnable = false;

                        m_friendUnreadNumString = recvInfo.mXmlInfo.getBodyAttribute("friend");
                        m_commentUnreadNumString = recvInfo.mXmlInfo.getBodyAttribute("comment");
                        m_commendUnreadNumString = recvInfo.mXmlInfo.getBodyAttribute("commend");

                        //获取的未读消息
                        updateUnreadedNum();

                        List<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
                        if(mGetNewestListEnable){
                            EvLog.i(TAG, "clear data");
                            // A pull-to-refresh (or a refetch after a delete) replaces the list:
                            // the old rows are cleared only once a successful reply arrives, so a
                            // failed refresh leaves the current rows in place.
                            m_datas.clear();
                            mGetNewestListEnable = false;
                        }

                        fillMsgData(tmpList);

                        // 获取总数
                        int total = 0;
                        tmpString = recvInfo.mXmlInfo.getRecordsAttribute("total");
                        if (tmpString != null && tmpString.length() > 0) {
                            // A total that is not a plain integer throws NumberFormatException
                            // here, since this parse is not guarded.
                            total = Integer.valueOf(tmpString);
                        }

                        m_tableView.footerNotifyLoadFinish();
                        // The footer "load more" is turned off once the rows held reach the
                        // server's total; a missing total counts as 0, which also turns it off.
                        if (total <= getDataCount()) {
                            m_tableView.setFooterLoadEnabled(false);
                        } else {
                            m_tableView.setFooterLoadEnabled(true);
                        }

                        resetNoticeView(getNoticeString(), false);

                        setFriendUnreadNum();
                        setCommentUnreadNum();
                        setCommendUnreadNum();

                        m_tableView.reloadData();
                    }
                } else if (recvInfo.mMsgID.equals("D836")) {
                    EvToast.show(mContext, recvInfo.mErrorMsg);
                    hideHintView();
                    if(nEvent == 0){
                        if(recvInfo.mUserInfo != null && recvInfo.mUserInfo instanceof Integer){
                            int pos = (Integer) recvInfo.mUserInfo;
                            // The position was captured when the delete was sent; it is checked
                            // against the current size because the list may have changed while the
                            // request was in flight.
                            if (pos >= 0 &&  pos < m_datas.size()) {
                                m_datas.remove(pos);

                                // After a delete leaves 10 rows or fewer (half of 20) and the
                                // server still has more, the whole list is refetched from position
                                // 1 so the screen is not left sparse; otherwise only the table is
                                // redrawn.
                                if(m_datas.size() <= REQUEST_MSG_NUM / 2 && m_tableView.isFooterLoadEnabled()){
                                    mShowWaitDialogEnable = true;
                                    mGetNewestListEnable = true;
                                    getResultList(false);
                                }else{
                                    m_tableView.reloadData();
                                }
                            }
                        }
                    }
                }
            }
        }
    };


    public static class MsgListPageParam extends AppPageParam {
        public String title = null;

        public MsgListPageParam(int tabIndex) {
            super(tabIndex);
        }
    }
}
