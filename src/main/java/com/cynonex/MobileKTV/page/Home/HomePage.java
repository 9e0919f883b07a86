/*
 * Drives the app's home screen: a picture carousel of followed companies, a row of entry cells and
 * a prompt naming a nearby company, all fed by replies that arrive through DataProxy. onCreate
 * builds the views and sends the ad (D618) and nearby-company (D608) requests. Each onResume
 * rebuilds the carousel from DataHelper and requests its pictures (D616) when the followed list
 * changed or pictures were never obtained, then registers the one data listener that onPause
 * removes. Replies fill shared fields that the adapter and click handlers read later. Leaving for
 * the company or MyKme page first plays slide-out animations and sets a flag, so the next onResume
 * slides the views back in.
 */
package com.cynonex.MobileKTV.page.Home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.page.ExitProgramDialog;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.viewflow.FlowIndicator;
import com.cynonex.CommonUI.view.viewflow.ViewFlow;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.book.CityInfo;
import com.cynonex.MobileKTV.book.FollowedCompanyInfo;
import com.cynonex.MobileKTV.book.data.DataHelper;
import com.cynonex.MobileKTV.book.page.KtvHomePage;
import com.cynonex.MobileKTV.book.page.KtvListPage;
import com.cynonex.MobileKTV.common.page.MainSongPage;
import com.cynonex.MobileKTV.page.MyKme.MyKmePage;
import com.cynonex.MobileKTV.page.SettingsPage;
import com.cynonex.MobileKTV.page.WebViewPage;
import com.cynonex.MobileKTV.utils.AnimationUtils;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvBreakPointUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomePage extends AppPage {
    private static final String TAG = HomePage.class.getSimpleName();
    /**
     * Sent as exMsg with the D608 request and compared with recvInfo.mExObject in the reply
     * branch, so only replies to this page's own request set the located company.
     */
    private static final String REQUEST_FLAG_TAG = TAG;

    /**
     * 控制“个人信息”是否开放的开关
     */
    private static final boolean SHOW_USER_INFO_ENABLE = false;

    // ================= UI控件 =================
    private Context mContext = null;
    /**
     * The views below are looked up in initPageView, which must run before setViewListeners,
     * setViewValues or any animation method touches them.
     */
    private LinearLayout mMainCellLayout = null;
    private RelativeLayout mHomeTitleLayout = null;
    private LinearLayout mDiangeLayout = null;
    private TextView mDianSubLabel = null;
    private LinearLayout mMyKmeLayout = null;
    private RelativeLayout mIntroductionLayout = null;
    private LinearLayout mLiangefangLayout = null;
    private ImageView mMyKmeIcon = null;
    private ImageView mAddImageView = null; // 添加按钮
    private TextView mMyKmeMainLabel = null;
    private TextView mMyKmeSubLabel = null;
    private ImageView mSettingImageView = null;

    // ================= 图集相关 =================
    private ViewFlow mHomePicViewFlow = null;
    private FlowIndicator mFlowIndicator = null;
    /**
     * Backs the carousel adapter: followed companies in database order, then one default item with
     * no companyId, always last. The D616 branch writes firstPicUrl into these entries in place.
     */
    private List<FollowedCompanyInfo> mCompanyInfoList = null;
    /**
     * Snapshot of the last followed-company list read from DataHelper; isNeedToRequestPicUrl
     * compares against it and replaces it. getCompanyInfoFromDB adds these same objects to
     * mCompanyInfoList, so picture URLs written to carousel items also land on the snapshot's
     * objects.
     */
    private List<FollowedCompanyInfo> mDBDataList = null; // 用来判断数据库是否有改动

    /**
     * Set from a D616 reply; each picture URL is this head plus "?fileid=" plus the record's bpic,
     * e.g. head "h" and bpic "7" give "h?fileid=7".
     */
    private String mPicUrlHead = null; // 包含company id的图集源地址
    /**
     * These two defaults serve the introduction cell until a D618 reply with a usable picture
     * replaces them.
     */
    private String mADDetailUrl = HomeUtil.URL_WANZHUANKME; // 详情页链接
    private String mADPicUrl = null; // 广告图的地址
    private String mADTitle = "一分钟玩转K米";

    // 是否需要弹框来提示位置相关的信息（比如发现用户当前处于某家公司，是否想绑定之类的提示）
    private boolean mNeedToNoticeBind = false;

    private String mLocatedCompanyId = null; // 定位到的公司id
    private String mLocatedCompanyName = null; // 定位到的公司name

    // 动画
    private Animation mTitleLayoutSlideIn = null;
    private Animation mTitleLayoutSlideOut = null;
    private Animation mLabelLayoutSlideIn = null;
    private Animation mLabelLayoutSlideOut = null;
    private Animation mMainCellLayoutSildeIn = null;
    private Animation mMainCellLayoutSlideOut = null;
    /**
     * Set just before a slide-out exit; the next onResume plays the slide-in animations once and
     * clears it.
     */
    private boolean mNeedPageInAnimation = false; // 需要pageIn的动画

    /**
     * Stays true until a successful D616 reply, so every onResume rebuilds the carousel and
     * re-requests pictures until one arrives.
     */
    private boolean mNeedToGetCompanyPicUrl = true;

    /**
     * Created on first use in processLocationResult and reused afterwards. While it is shown,
     * carousel clicks are ignored, and onPause hides it.
     */
    private EvMessageBox mMsgBox = null; // 弹框

    // ================= UI 响应 =================
    /**
     * 点击监听器
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_add:
                    getOwnerController().requestCreate(KtvListPage.class, new EvPage.EvPageParam(getTabIndex()));
                    break;
                case R.id.title_setting:
                    getOwnerController().requestCreate(SettingsPage.class, new EvPage.EvPageParam(getTabIndex()));
                    break;
                // Picks the target tab after first setting the Home tab. If the auto-binding flag
                // is set, it is cleared once and the PickSong tab opens when a room is bound,
                // otherwise the Company tab. Without the flag, a bound room opens PickSong; an
                // unbound one opens Company unless a demo is showing or the system is offline or
                // single-box, in which case PickSong opens.
                case R.id.cell_diange:
                    if (EvBreakPointUtil.getAutoBindingFlag(getContext())) {
                        EvBreakPointUtil.clearAutoBindingFlag(getContext());

                        // 取消选中点歌Tab
                        ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Home.ordinal());
                        if (EvAppState.getInstance().getStbState().isBindRoom()) {
                            // 选中点歌Tab，并跳转到点歌Tab
                            ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.PickSong.ordinal(), true);
                        } else {
                            // 选中附近Tab，并跳转到附近Tab
                            ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Company.ordinal(), true);
                        }
                    } else {
                        // 如果未绑定
                        if (!EvAppState.getInstance().getStbState().isBindRoom()) {
                            // 取消选中点歌Tab
                            ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Home.ordinal());
                            // 如果未在演示或者未在独立机
                            if (!EvAppState.getInstance().getStbState().isDemoShowing()
                                    && !EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()) {
                                // 选中附近Tab，并跳转到附近tab
                                ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Company.ordinal(), true);
                            } else {
                                // 选中点歌Tab，并跳转到点歌tab
                                ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.PickSong.ordinal(), true);
                            }
                        } else {
                            // 取消选中点歌Tab
                            ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Home.ordinal());
                            // 选中点歌Tab，并跳转到点歌tab
                            ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.PickSong.ordinal(), true);
                        }
                    }
                    break;
                // The MyKme page is only created when the slide-out animation ends.
                case R.id.cell_mykme:
                    requestCreateMyKmePageWithAnimation();
                    break;
                // Uses the default title and URL or the ones a D618 reply stored.
                case R.id.cell_introduction:
                    WebViewPage.WebViewPageParam webViewParam = new WebViewPage.WebViewPageParam(getTabIndex());
                    webViewParam.title = mADTitle;
                    webViewParam.url = mADDetailUrl;
                    getOwnerController().requestCreate(WebViewPage.class, webViewParam);
                    break;
                case R.id.cell_liangefang:
                    getOwnerController().requestCreate(MainSongPage.class,
                            new MainSongPage.KGEPageParam(getTabIndex(), "手机练歌", 2));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 跳转到一个新的page的监听器
     */
    private final KTVTool.IOnJumpToNewPageListener mJumpToNewPageListener = new KTVTool.IOnJumpToNewPageListener() {

        // Passed to KTVTool.CheckPushMsg in onResume so a push message can open its page through
        // this page's controller.
        @Override
        public void onJump(Class<? extends AppPage> page, EvPageBase.EvPageParamBase param) {
            getOwnerController().requestCreate(page, param);

        }
    };

    /**
     * 数据事件监听器
     */
    private final IDataListener m_dataListener = new IDataListener() {

        // Dispatches on the reply's message id; in every branch only nEvent 0 is acted on, and
        // other events are ignored.
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // 请求图集的响应结果
            if (recvInfo.mMsgID.equals("D616")) {
                if (nEvent == 0) {
                    // 标志已经成功获取了companyid for pic的映射关系
                    mNeedToGetCompanyPicUrl = false;

                    mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                    ArrayList<Map<String, String>> list = recvInfo.mXmlInfo.getRecordList();
                    // Each record's picture goes to the first carousel item with the same company
                    // id; records matching no item are dropped.
                    for (int i = 0; i < list.size(); i++) {
                        String picFileId = list.get(i).get("bpic");
                        String companyId = list.get(i).get("companyid");
                        String finalPicUrl = mPicUrlHead + "?fileid=" + picFileId;
                        for (int j = 0; j < mCompanyInfoList.size(); j++) {
                            if (KTVTool.isEqualAndNotNull(mCompanyInfoList.get(j).companyId, companyId)) {
                                mCompanyInfoList.get(j).firstPicUrl = finalPicUrl;
                                break;
                            }
                        }
                    }
                    ((BaseAdapter) mHomePicViewFlow.getAdapter()).notifyDataSetChanged();
                }

                // 广告信息的响应结果
            } else if (recvInfo.mMsgID.equals("D618")) {
                if (nEvent == 0) {
                    String title = recvInfo.mXmlInfo.getBodyAttribute("title");
                    String detailUrl = recvInfo.mXmlInfo.getBodyAttribute("detailurl");
                    String picUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                    String picFileId = recvInfo.mXmlInfo.getBodyAttribute("picfileid");

                    // The reply is used only if both picture parts are present and the file id is
                    // not "-1"; otherwise title and detail URL keep their defaults even if the
                    // reply carries them.
                    if (picUrlHead != null && picFileId != null && !"-1".equals(picFileId)) {
                        mADTitle = title;
                        mADDetailUrl = detailUrl;
                        mADPicUrl = picUrlHead + "?fileid=" + picFileId;
                        // The loader gets the default drawable as resId and the introduction
                        // layout as exObject. Whichever callback fires sets that layout's
                        // background, from the resource or from the loaded bitmap.
                        EvImageLoader.LoaderData data = new EvImageLoader.LoaderData();
                        data.mResizeEnable = false;
                        data.mRoundEnable = false;
                        data.url = mADPicUrl;
                        data.resId = R.drawable.home_cell_wanzhuankme;
                        data.exObject = mIntroductionLayout;
                        data.event = new EvImageLoader.IImageLoaderEvent() {

                            @Override
                            public void onData(int resId, Object exparam) {
                                ((RelativeLayout) exparam).setBackgroundResource(resId);
                            }

                            @Override
                            public void onData(Bitmap bitmap, Object exparam) {
                                ((RelativeLayout) exparam).setBackgroundDrawable(new BitmapDrawable(bitmap));
                            }
                        };
                        EvImageLoader.getInstance().DisplayImage(data);
                    }
                }

                // 请求城市列表信息的响应结果
            } else if (recvInfo.mMsgID.equals("D608")) {
                // Only successful replies whose exObject is a String equal to REQUEST_FLAG_TAG are
                // handled; replies to other pages' D608 requests pass through.
                if (nEvent == 0 && recvInfo.mExObject != null
                        && recvInfo.mExObject instanceof String) {
                    String exMsg = (String) recvInfo.mExObject; // 用标记区分本页发出的请求
                    if (REQUEST_FLAG_TAG.equals(exMsg)) {
                        List<Map<String, String>> ktvlist = recvInfo.mXmlInfo.getRecordList();
                        // An empty result returns without touching the previously located company
                        // or the prompt flag.
                        if (ktvlist == null || ktvlist.size() == 0) {
                            return;
                        }
                        // Only the first record is read; requestCityList asks for one.
                        mLocatedCompanyId = ktvlist.get(0).get("id");
                        mLocatedCompanyName = ktvlist.get(0).get("shop");

                        // 如果能得到有效的id，则需要提示绑定
                        if (mLocatedCompanyId != null && mLocatedCompanyId.length() != 0) {
                            mNeedToNoticeBind = true;

                            // While another message dialog is showing, the prompt is deferred;
                            // onResume retries as long as mNeedToNoticeBind stays true.
                            if (!KTVTool.isMsgDialogShow()) {
                                processLocationResult();
                            }

                        } else {
                            // A record without an id clears any earlier located company, so no
                            // stale name is prompted.
                            mNeedToNoticeBind = false;
                            mLocatedCompanyId = null;
                            mLocatedCompanyName = null;

                        }

                    }

                }
            }

        }
    };

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {

        // mCompanyInfoList has to exist before initPageView, whose carousel adapter reads it; at
        // this point the carousel has no items.
        super.onCreate(param);
        mContext = getContext();
        mCompanyInfoList = new ArrayList<FollowedCompanyInfo>();

        initPageView();
        setViewListeners();
        requestADInfo();
        requestCityList();
        setViewValues();
        initAnimation();

    }

    /**
     * Evaluation order matters: isNeedToRequestPicUrl always runs first and updates the snapshot
     * even when mNeedToGetCompanyPicUrl is already true. The rebuild steps run in order: list with
     * default last, picture request built from that list, then a fresh adapter.
     */
    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // 选中Tab
        ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Home.ordinal());

        if (isNeedToRequestPicUrl() || mNeedToGetCompanyPicUrl) {
            initCompanyInfo();
            requestCompanyPicUrl();
            initPicViewFlow();
        }

        setViewValues();
        // Registered here and removed in onPause, so replies reach this page only while it is in
        // the foreground.
        DataProxy.getInstance().addDataEventListener(m_dataListener);

        // 判断是否有推送，优先级别要高于提示绑定公司
        if (!KTVTool.isMsgDialogShow()
                && !KTVTool.CheckPushMsg(mContext, ((AppPage) getOwnerController().getForegroundPage()).getTabIndex(),
                        mJumpToNewPageListener) && mNeedToNoticeBind) {
            processLocationResult();
        }

        // 当页面pageIn时，需要执行pageIn的动画
        if (mNeedPageInAnimation) {
            pageInWithAnimation();
            mNeedPageInAnimation = false;
        }

    }

    /**
     * The listener is removed first so no reply can reopen the box after it is hidden. The hide
     * animation is dropped so the box disappears at once.
     */
    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        if (mMsgBox != null && mMsgBox.isShow()) {
            mMsgBox.setAniHide(null);
            mMsgBox.hide();
        }

        super.onPause(reason);
    }

    // ================= 父类 =================
    @Override
    protected String getTitleTextForAbovePage() {
        return "首页";
    }

    @Override
    protected boolean onBackKeyClick() {
        // Consumes the back key and shows the exit dialog instead of leaving the page.
        ExitProgramDialog.getInstance(getOwnerController()).show();
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    // ================= UI =================
    private void initPageView() {
        RelativeLayout layout = (RelativeLayout) EvResourceManager.inflate(R.layout.home_page);
        setContentView(layout);

        mMainCellLayout = (LinearLayout) layout.findViewById(R.id.main_cell_layout);
        mHomeTitleLayout = (RelativeLayout)layout.findViewById(R.id.home_title);
        mDiangeLayout = (LinearLayout) layout.findViewById(R.id.cell_diange);
        mDianSubLabel = (TextView) layout.findViewById(R.id.diange_sub_label);
        mMyKmeLayout = (LinearLayout) layout.findViewById(R.id.cell_mykme);
        mIntroductionLayout = (RelativeLayout) layout.findViewById(R.id.cell_introduction);
        mLiangefangLayout = (LinearLayout) layout.findViewById(R.id.cell_liangefang);

        mMyKmeIcon = (ImageView) mMyKmeLayout.findViewById(R.id.mykme_icon);
        mMyKmeMainLabel = (TextView) mMyKmeLayout.findViewById(R.id.mykme_main_label);
        mMyKmeSubLabel = (TextView) mMyKmeLayout.findViewById(R.id.mykme_sub_label);

        mHomePicViewFlow = (ViewFlow) layout.findViewById(R.id.home_pic_flow);
        mFlowIndicator = (FlowIndicator) layout.findViewById(R.id.home_flow_indicator);

        mAddImageView = (ImageView) layout.findViewById(R.id.title_add);
        mSettingImageView = (ImageView) layout.findViewById(R.id.title_setting);

        // The three cells get pressed-state backgrounds from HomeUtil.
        mDiangeLayout.setBackgroundDrawable(HomeUtil.getStateListDrawableForDiange());
        mMyKmeLayout.setBackgroundDrawable(HomeUtil.getStateListDrawableForMyKme());
        mLiangefangLayout.setBackgroundDrawable(HomeUtil.getStateListDrawableForLiangefang());

        // Binds the adapter to the still-empty list; onResume fills it and binds a new adapter.
        initPicViewFlow();

        // The page hides the shared top and bottom bars and draws its own title area.
        setTopViewVisible(false);
        setBottomViewVisible(false);

        initAnimation();

    }

    /**
     * Attaches the indicator and a new adapter that reads mCompanyInfoList live; getItem returns
     * null and getItemId returns 0, so positions alone identify items. Called once from
     * initPageView and again on each onResume rebuild.
     */
    private void initPicViewFlow() {
        mHomePicViewFlow.setFlowIndicator(mFlowIndicator);
        BaseAdapter picFlowViewAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HomeUtil.CustomFlowViewCell cell = null;
                // A recycled view is reused only if it is a CustomFlowViewCell, and its image is
                // reset with -1 first so the previous company's picture does not linger.
                if (convertView == null || !(convertView instanceof HomeUtil.CustomFlowViewCell)) {
                    cell = new HomeUtil.CustomFlowViewCell(mContext);
                } else {
                    cell = (HomeUtil.CustomFlowViewCell) convertView;
                    // 复用时先重置图片
                    cell.setImage(-1);
                }
                final FollowedCompanyInfo info = mCompanyInfoList.get(position);
                // A picture URL from D616 wins; otherwise the item's resId is shown, which for the
                // default item is home_page_top_pic.
                if (info.firstPicUrl != null) {
                    cell.setImage(info.firstPicUrl);
                } else {
                    cell.setImage(info.resId);
                }
                cell.setMainLabelText(info.name);
                cell.setSubLabelText(info.address);
                // Copied into a final local so the click listener keeps this cell's id even if the
                // list changes later.
                final String companyId = info.companyId;

                cell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EvLog.i(TAG, "click id=" + companyId);
                        // 只有当弹框消失后才能响应图集的点击事件
                        if (mMsgBox == null || !mMsgBox.isShow()) {
                            // The null-id item is the default entry and opens the company list. A
                            // company equal to the bound room's company switches to the Company
                            // tab. Any other company slides the views out and opens its home page.
                            if (companyId == null) {
                                // companyId为null的cell只有1个，为“全国K”，故直接跳转到K列表页面
                                getOwnerController().requestCreate(
                                        KtvListPage.class,
                                        new EvPage.EvPageParam(getTabIndex()));
                            } else if (EvAppState.getInstance().getStbState().isBindRoom()
                                    && KTVTool.isEqualAndNotNull(companyId, EvAppState.getInstance().getStbState()
                                            .getCompanyId())) {
                                // 选中Tab
                                ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Company.ordinal(), true);
                            } else {
                                KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
                                param.id = companyId;
                                param.companyCode = null;
                                param.fromPageTitle = HomePage.this.getTitleTextForAbovePage();
                                // May be null when no picture URL has arrived for this company
                                // yet.
                                param.companyPicUrl = info.firstPicUrl;
                                // 带动画进入K主页
                                requestCreateKtvHomePageWithAnimation(param);
                            }

                        }
                    }
                });

                return cell;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return mCompanyInfoList.size();
            }
        };
        mHomePicViewFlow.setAdapter(picFlowViewAdapter);
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {

        mTitleLayoutSlideIn = AnimationUtils.getSlideInDownAnimation();
        mTitleLayoutSlideOut = AnimationUtils.getSlideOutUpAnimation();
        // Fill-after keeps the title hidden once it slides out, until pageInWithAnimation slides
        // it back; the same holds for the label and main-cell animations below.
        mTitleLayoutSlideOut.setFillAfter(true); // 设置保持动画结束状态

        mLabelLayoutSlideIn = AnimationUtils.getSlideInLeftToRightAnimation();
        mLabelLayoutSlideOut = AnimationUtils.getSlideOutRightToLeftAnimation();
        mLabelLayoutSlideOut.setFillAfter(true); // 设置保持动画结束状态

        mMainCellLayoutSildeIn = AnimationUtils.getSlideInUpAnimation();
        mMainCellLayoutSlideOut = AnimationUtils.getSlideOutDownAnimation();
        mMainCellLayoutSlideOut.setFillAfter(true); // 设置保持动画结束状态

    }

    /**
     * Casts the carousel's selected view to CustomFlowViewCell, so the carousel must have a
     * selected cell when this runs.
     */
    private void pageInWithAnimation() {
        mHomeTitleLayout.startAnimation(mTitleLayoutSlideIn); // 开始动画
        ((HomeUtil.CustomFlowViewCell) mHomePicViewFlow.getSelectedView()).getLabelLayout().startAnimation(mLabelLayoutSlideIn);
        mMainCellLayout.startAnimation(mMainCellLayoutSildeIn);
    }

    private void requestCreateKtvHomePageWithAnimation(final KtvHomePage.KtvHomePageParam param) {
        // Set before the exit starts so the return to this page plays the slide-in.
        mNeedPageInAnimation = true;
        mHomeTitleLayout.startAnimation(mTitleLayoutSlideOut);
        ((HomeUtil.CustomFlowViewCell) mHomePicViewFlow.getSelectedView()).getLabelLayout().startAnimation(mLabelLayoutSlideOut);
        // Both exit methods reuse mMainCellLayoutSlideOut and replace its listener, so the page
        // opened is the one from the most recent call. Only the main-cell animation's end triggers
        // navigation.
        mMainCellLayoutSlideOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                KtvHomePage.requestCreatePage(HomePage.this, param, (KTVAppBottomView) m_bottomView);
            }
        });
        mMainCellLayout.startAnimation(mMainCellLayoutSlideOut);
    }

    private void requestCreateMyKmePageWithAnimation() {
        mNeedPageInAnimation = true;
        mHomeTitleLayout.startAnimation(mTitleLayoutSlideOut);
        ((HomeUtil.CustomFlowViewCell) mHomePicViewFlow.getSelectedView()).getLabelLayout().startAnimation(mLabelLayoutSlideOut);
        mMainCellLayoutSlideOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                getOwnerController().requestCreate(MyKmePage.class, new EvPage.EvPageParam(getTabIndex()));
            }
        });
        mMainCellLayout.startAnimation(mMainCellLayoutSlideOut);
    }

    private void setViewListeners() {
        mHomeTitleLayout.setOnClickListener(mOnClickListener);
        mDiangeLayout.setOnClickListener(mOnClickListener);
        mMyKmeLayout.setOnClickListener(mOnClickListener);
        mIntroductionLayout.setOnClickListener(mOnClickListener);
        mLiangefangLayout.setOnClickListener(mOnClickListener);
        mAddImageView.setOnClickListener(mOnClickListener);
        mSettingImageView.setOnClickListener(mOnClickListener);

    }

    /**
     * Bound and not in demo shows the company, e.g. company "X" gives "已绑定  X" with two spaces; a
     * null company name gives "已绑定" alone. Any other state shows the generic text.
     */
    private void setViewValues() {

        // 设置 “点歌、互动、分享歌曲”
        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            String companyName = EvAppState.getInstance().getStbState().getCompanyName();
            if (companyName != null) {
                mDianSubLabel.setText("已绑定" + "  " + companyName);
            } else {
                mDianSubLabel.setText("已绑定");
            }
        } else {
            mDianSubLabel.setText("点歌、互动、分享歌曲");
        }
    }

    // =======================================

    private void initCompanyInfo() {

        // 从数据库读取
        getCompanyInfoFromDB();

        // 添加默认的图
        FollowedCompanyInfo item = new FollowedCompanyInfo();
        // Appended after the database items so it is always last; it has no companyId, which
        // requestCompanyPicUrl relies on by stopping before the last item and the carousel click
        // treats as the company-list entry.
        item.resId = R.drawable.home_page_top_pic;
        item.name = "全国KTV";
        item.address = "千家K场 尽在\"掌\"握";
        mCompanyInfoList.add(item);

    }

    private void getCompanyInfoFromDB() {
        // Rebuilt from the snapshot each time; with an empty or null snapshot the carousel holds
        // only the default item added afterwards.
        mCompanyInfoList.clear();

        if (mDBDataList != null && mDBDataList.size() > 0) {
            for (int i = 0; i < mDBDataList.size(); i++) {
                EvLog.i(TAG, i + "," + mDBDataList.get(i).companyId + "," + mDBDataList.get(i).name);
                mCompanyInfoList.add(mDBDataList.get(i));
            }
        }

    }

    private void requestCompanyPicUrl() {

        // Joins the companies' ids with commas, skipping null or empty ids and leaving out the
        // last item. Example: ids "a", null, "b" and the default give "a,b".
        RequestParam param = new RequestParam();
        param.mMsgID = "D616";

        String companyids = "";
        // 依次取出公司id加入到参数中（最后一项是默认图，不参与）
        for (int i = 0; i < mCompanyInfoList.size() - 1; i++) {
            String id = mCompanyInfoList.get(i).companyId;
            if (id != null && id.length() > 0) {
                if (companyids.length() > 0) {
                    companyids += ",";
                }
                companyids += id;
            }

        }

        // 要求ids有效，才能发送请求
        if (companyids.length() != 0) {
            param.mRequestMap.put("companyids", companyids);
            DataProxy.getInstance().requestData(param);
        }

    }

    private void requestADInfo() {

        RequestParam param = new RequestParam();
        param.mMsgID = "D618";
        DataProxy.getInstance().requestData(param);

    }

    private void requestCityList() {

        // Without a known location no request is made, so no prompt can appear.
        CityInfo cityInfo = EvLocationManager.getInstance().getLocationInfo();
        if (cityInfo != null) {
            RequestParam param = new RequestParam();
            param.mMsgID = "D608";
            param.exMsg = REQUEST_FLAG_TAG; // 标记，用于区分本页发出的请求

            param.mRequestMap.put("cityid", cityInfo.cityId);
            param.mRequestMap.put("sorttype", "0");
            param.mRequestMap.put("lat", String.valueOf(cityInfo.latitude));
            param.mRequestMap.put("lon", String.valueOf(cityInfo.longitude));
            param.mRequestMap.put("startpos", "0");
            param.mRequestMap.put("requestnum", "1"); // 去头一个就可以

            DataProxy.getInstance().requestData(param);

        }

    }

    /**
     * Compares DataHelper's current list with the snapshot and replaces the snapshot whenever it
     * reports a change. Order counts: old [a,b] and new [b,a] differ at index 0 and return true.
     * The result is also true when empty becomes non-empty, when sizes differ, or when the list
     * becomes empty; it is false when both are empty or hold the same ids in the same order.
     */
    private boolean isNeedToRequestPicUrl() {
        boolean result = false;

        List<FollowedCompanyInfo> currentList = DataHelper.getFollowedCompanies(mContext);
        if (currentList != null && currentList.size() != 0) {
            // 刚开始表中无数据
            if (mDBDataList == null || mDBDataList.size() == 0) {
                EvLog.i(TAG, "" + (mDBDataList != null ? mDBDataList.size() : "0"));
                mDBDataList = currentList; // 更新数据
                EvLog.i(TAG, "less ==> more");
                result = true;
                // 表中有数据
            } else {
                // 虽然数量一致，但id不一致，则数据有改动
                if (mDBDataList.size() == currentList.size()) {
                    for (int i = 0; i < currentList.size(); i++) {

                        if (!KTVTool.isEqual(currentList.get(i).companyId, mDBDataList.get(i).companyId)) {
                            mDBDataList = currentList; // 更新数据
                            EvLog.i(TAG, "not equal");
                            result = true;
                            break;
                        }
                    }

                    // 表中数据发生多或少的情况都需要重新请求图集
                } else {
                    mDBDataList = currentList;
                    EvLog.i(TAG, "more or less");
                    result = true;
                }

            }
            // 表中有数据，但是又一次性全部都改了
        } else if (mDBDataList != null && mDBDataList.size() != 0) {
            // Emptied rather than reassigned, so the next comparison sees an empty snapshot.
            mDBDataList.clear();
            EvLog.i(TAG, "more ==> less");
            result = true;
        }
        return result;
    }

    private void processLocationResult() {
        EvLog.i(TAG, "here...processLocationResult");

        // 如果不是前台页，则不处理
        // 如果在前台页，用户又已经绑定房间了，需要清除绑定房间标识
        if (!isResume()) {
            return;
        } else if (EvAppState.getInstance().getStbState().isBindRoom()) {
            mNeedToNoticeBind = false;
            return;
        }

        if (mNeedToNoticeBind) {
            // Cleared before showing, so each located result is prompted at most once.
            mNeedToNoticeBind = false; // 初始化下次收到数据后的操作
            // A reused box is hidden, stripped of the previous buttons and given back the hide
            // animation that onPause removes.
            if (mMsgBox != null) {
                // 如果弹框已经显示，则先关掉
                if (mMsgBox.isShow()) {
                    mMsgBox.hide();
                }
                mMsgBox.removeAllButton();
                mMsgBox.setAniHide(new EvBasicAnimation());
            } else {
                mMsgBox = new EvMessageBox(mContext);
            }

            mMsgBox.setTitleText("我猜你是在 【" + mLocatedCompanyName + "】");
            mMsgBox.setContentText(null);
            // "否" adds no action of its own.
            mMsgBox.addButton("否", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 什么都不用做

                }
            });
            mMsgBox.addButton("是", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CityInfo info = EvLocationManager.getInstance().getLocationInfo();
                    KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
                    // The company opened is mLocatedCompanyId, the company this prompt names.
                    // It is read at click time, after the prompt was built.
                    param.id = mLocatedCompanyId;
                    param.companyCode = null;
                    param.fromPageTitle = HomePage.this.getTitleTextForAbovePage();
                    KtvHomePage.requestCreatePage(HomePage.this, param, (KTVAppBottomView) m_bottomView);
                }
            });
            // The show listener only logs the state.
            mMsgBox.setOnShowListener(new EvDialog.OnShowListener() {

                @Override
                public void onShow(EvDialog dialog) {
                    EvLog.i(TAG, "show," + isResume() + "," + mNeedToNoticeBind);
                }
            });

            mMsgBox.show();

        }
    }
}
