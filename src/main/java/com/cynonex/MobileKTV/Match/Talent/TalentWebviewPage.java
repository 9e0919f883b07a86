/*
 * Shows the "达人榜" talent chart as a web page and runs the native side of its "jointalent" command.
 * On each resume until a reply arrives, it fetches the chart's base URL with a D622 request. It
 * then loads that URL with a company code and an optional custom id, and reads the code back from
 * every loaded chart URL. Joining checks three things in order: room binding, company match and
 * login. It resolves each failed check by a QR scan, a dialog or the login page, and otherwise
 * opens song selection. One listener handles the D622, D016 and D574 replies and unregisters
 * itself on each, while the member flags steer what happens after each reply.
 */
package com.cynonex.MobileKTV.Match.Talent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.KtvInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Match.Talent.TalentSong.TalentSongPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.WebPage.AppWebPageBase;
import com.cynonex.MobileKTV.qrcode.CaptureQrCodeActivity;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.jsbridge.JavascriptBridge;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.PacketInfo;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TalentWebviewPage extends AppWebPageBase {

    private static final String TAG = TalentWebviewPage.class
            .getSimpleName();

    /**
     * Set in onCreate only when the param has the right type. loadPage(String) reads companyCode
     * and customId from it for every chart URL it builds.
     */
    private TalentWebviewPageParam m_param = null;

    private Context m_context = null;

    /**
     * Stays true until a D622 reply arrives, whether it succeeds or fails, so onResume keeps
     * asking for the chart URL until then.
     */
    private boolean mNeedReloadPage = true;

    /**
     * One-shot switch read by loadPage(String). When true, the URL carries the bound set-top box's
     * company code instead of the page param's code, and the flag is cleared at once.
     */
    private boolean mUsingNewCodeEnable = false;
    
    /**
     * Passed to RequestParam.createWithCache for the D016 and D574 requests.
     */
    private static final long CACHE_DURATION = 3600L;
    
    /**
     * Snapshots taken again at the start of every handleJoinTalent call, so each join attempt sees
     * the current bind, login and company state.
     */
    private boolean mIsBindRoom;
    private boolean mIsLogin;
    private boolean mIsSameCompany;
    private boolean mHasBindedRoom;
    
    /**
     * Starts as the param's company code and is replaced by the code parsed from each loaded chart
     * URL. handleJoinTalent compares it with the bound company code.
     */
    private String mCurrentCompanyCode;
    
    /**
     * Set only by the "去看看" dialog button. After a successful D016 reply it picks between
     * reloading the chart and re-running handleJoinTalent.
     */
    private boolean mLoadPageAfterGetConfig;
    private CompanyConfig mCompanyConfig;
    private KtvInfo mKtvInfo;
    
    /**
     * Base chart URL taken from the D622 reply. It is the prefix tested in onLoadWebStop and the
     * base that loadPage(String) appends query parameters to.
     */
    private String mDaRenBangUrl;
    
    /**
     * Set after a successful QR bind so that a successful D016 reply also requests the company
     * details (D574). It is cleared once that request is sent, or when D016 fails.
     */
    private boolean mNeedFollowed;
    /*
     * 处理打榜页面中加入比赛请求的命令：jointalent
     */
    JavascriptBridge.Function handleJoinTalent = new JavascriptBridge.Function() {
        
        @Override
        public void execute(JSONObject params, String callbackId,
                JavascriptBridge jsb) {
            // The params and callbackId from the page are not read; the whole join flow runs on
            // the native side.
            handleJoinTalent();
        }
    };

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        m_context = getContext();
        // A missing or wrongly typed param closes the page before any view setup, so the other
        // methods can rely on m_param being set.
        if (param == null || !(param instanceof TalentWebviewPageParam)) {
            EvLog.e(TAG, "param isn't instanceof "
                    + TalentWebviewPageParam.class.getSimpleName());
            finish();
        } else {
            m_param = (TalentWebviewPageParam) param;
            mCurrentCompanyCode = m_param.companyCode;
            mHasBindedRoom = EvAppState.getInstance().getStbState().isBindRoom();
            initPageView();
        }
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        // The page url is fetched on each resume until its reply arrives. Later resumes keep the
        // current web content unless this flag is set again.
        if (mNeedReloadPage) {
            loadPage();
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onPause(reason);
    }

    @Override
    protected String getTitleText() {
        return "达人榜";
    }
    
    @Override
    protected void onDestroy() {
        m_param = null;
        m_context = null;
        super.onDestroy();
    }
    
    @Override
    protected void onLoadWebStop(EvWebView view, String url) {
        
        if (!EvStringUtil.isEmpty(url)
                && !EvStringUtil.isEmpty(mDaRenBangUrl)
                && url.startsWith(mDaRenBangUrl)) {
            int start = url.indexOf("?code=", mDaRenBangUrl.length());
            // The +6 steps past the six characters of "?code=". If no "&" follows, the code runs
            // to the end of the url.
            int end = url.indexOf("&", start + 6);
            if (end == -1) {
                end = url.length();
            }
            
            mCurrentCompanyCode = url.substring(start + 6, end);
            EvLog.v(TAG, "mCurrentCompanyCode = " + mCurrentCompanyCode);
        }
        
        super.onLoadWebStop(view, url);
    }

    @Override
    protected void initPageView() {
        super.initPageView();

        // Routes "jointalent" commands from the web page's JavaScript bridge to handleJoinTalent.
        // This runs during onCreate, before any page is loaded.
        addCmdToMetchMap("jointalent", handleJoinTalent);
    }

    private boolean loadPage() {
        // 请求达人榜地址
        DataProxy.getInstance().addDataEventListener(mDataListener, "D622");
        RequestParam requestParam = new RequestParam();
        requestParam.exMsg = TAG;
        requestParam.mMsgID = "D622";
        requestParam.mRequestMap.put("darenbangurl", "1");
        DataProxy.getInstance().requestData(requestParam);
        return true;
    }
    
    /**
     * 处理加入比赛的请求
     */
    private void handleJoinTalent() {

        // A room counts as unbound while the demo is showing, even if a box is bound.
        mIsBindRoom = EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing();
        mIsLogin = EvAppState.getInstance().getCustomerState().isLogin();
        // equals is called on mCurrentCompanyCode, so the page param or a parsed chart URL must
        // have set it before the page sends "jointalent".
        mIsSameCompany = mCurrentCompanyCode.equals(EvAppState.getInstance().getStbState().getCompanyCode());

        EvLog.v(TAG, "isBindRoom = " + mIsBindRoom + ",mIsSameCompany="
                + mIsSameCompany + ",cur=" + mCurrentCompanyCode + ",binded="
                + EvAppState.getInstance().getStbState().getCompanyCode());

        // Only the first failing check is handled. The QR and dialog paths continue through the
        // D016 reply, and a successful D016 may call this method again to go on to the next check.
        if (!mIsBindRoom) {
            EvLog.v(TAG, "start qrcode");
            Intent intent = new Intent(getOwnerController(),
                    CaptureQrCodeActivity.class);
            intent.putExtra("SHOWDEMOFLAG",
                    false);
            startActivityForResult(intent, 65518,
                    new EvPageControllerBase.OnPageControllerResultListener() {

                        @Override
                        public void onPageControllerResult(int requestCode, int resultCode,
                                Intent data) {
                            // -1 is Android's Activity.RESULT_OK, so a cancelled scan leaves
                            // everything unchanged.
                            if (resultCode == -1) {
                                mNeedFollowed = true;
                                // 已绑定sn成功，需要获取机顶盒绑定的商家配置信息，判断是否支持打榜，是否允许选歌参赛
                                requestCompanyConfig(EvAppState.getInstance()
                                        .getStbState().getCompanyCode());
                            }
                        }
                    });
        } else if (!mIsSameCompany) {
            // 所在商家与当前商家不一致时显示提示
            AppMessageBox mb = new AppMessageBox(getContext());
            mb.setTitleText("提示");
            mb.setContentText("很抱歉，您只能参与您当前所在场所提供的达人榜比赛");
            mb.addButton("取消", null);
            mb.addButton("去看看", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both flags are set so that a successful D016 reply reloads the chart with
                    // the bound company's code instead of re-running the join checks.
                    mLoadPageAfterGetConfig = true;
                    mUsingNewCodeEnable = true;
                    requestCompanyConfig(EvAppState.getInstance()
                            .getStbState().getCompanyCode());
                }
            });
            mb.show();
        } else if (!mIsLogin) {
            UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                @Override
                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
                    // After a successful login the chart is reloaded with the param's code, since
                    // the flag is cleared, and song selection opens straight away.
                    if (loginResult != null && loginResult.isLoginSuccess) {
                        mUsingNewCodeEnable = false;
                        loadPage(mDaRenBangUrl);
                        enterTalentSongListPage();
                    }
                }
            };

            getOwnerController().requestCreate(UserLoginPage.class, param);
        } else {
            // 已绑定sn成功，已登录，进入选歌页面
            enterTalentSongListPage();
        }
    }

    private void enterTalentSongListPage() {
        // 进入选歌页面
        CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(
                getTabIndex());
        param.typeCode = "21";
        param.title = "选歌参赛";
        param.withBottom = false;
        param.searchEnable = true;
        param.searchInCurPage = true;

        // The param is built as CommonSongPage's param type, but the page created from it is
        // TalentSongPage.
        getOwnerController().requestCreate(TalentSongPage.class, param);
    }
    
    /**
     * Builds {"cmd":"jointalent","data":{"companycode":<bound code>}} and returns null if the JSON
     * cannot be built.
     */
    private String getJoinTalentResponseJSON() {
        String s = null;
        
        try {
            JSONObject respObj = new JSONObject();
            respObj.put("cmd", "jointalent");
            JSONObject dataObj = new JSONObject();
            dataObj.put("companycode",
                    EvAppState.getInstance().getStbState().getCompanyCode());
            respObj.put("data", dataObj);
            s = respObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return s;
    }

    private void loadPage(String url) {
        
        // Example: param code "A1", bound code "B2", flag set, customId "7" gives url +
        // "?code=B2&customid=7". With the flag clear the same inputs give "?code=A1&customid=7".
        String code = m_param.companyCode;
        if (mUsingNewCodeEnable) {
            mUsingNewCodeEnable = false;
            code = EvAppState.getInstance().getStbState().getCompanyCode();
        }
        
        StringBuilder sb = new StringBuilder(url);
        sb.append("?code=").append(code);
        if (!TextUtils.isEmpty(m_param.customId)) {
            sb.append("&customid=").append(m_param.customId);
        }

        loadWebPage(sb.toString());
    }
    
    /** 获取机顶盒绑定的商家配置信息
     * 
     */
    private void requestCompanyConfig(String companyCode) {
        // A cached request, so repeating it for the same company within the cache duration may not
        // reach the server.
        RequestParam param = RequestParam.createWithCache(CACHE_DURATION);
        param.mMsgID = "D016";
        param.mRequestMap.put("companycode", companyCode);
        // Registered without a message filter, unlike the D622 request; onDataEvent tells the
        // replies apart by mMsgID.
        DataProxy.getInstance().addDataEventListener(mDataListener);
        DataProxy.getInstance().requestData(param);
    }
    
    private void requestCompanyInfo(String companyId) {
        RequestParam ktvDetailsParam = RequestParam.createWithCache(CACHE_DURATION);
        ktvDetailsParam.mMsgID = "D574";
        ktvDetailsParam.mRequestMap.put("id", companyId);
        DataProxy.getInstance().addDataEventListener(mDataListener);
        DataProxy.getInstance().requestData(ktvDetailsParam);
    }

    private IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Every branch unregisters the shared listener when its reply arrives, so each
            // registration serves a single reply.
            if ("D622".equals(recvInfo.mMsgID)) {
                DataProxy.getInstance().removeDataEventListener(mDataListener);
                // Cleared on error too, so a failed chart-URL request is only shown as a toast and
                // is not retried on the next resume.
                mNeedReloadPage = false;
                if (nErrorCode != 0) {
                    EvToast.show(m_context, recvInfo.mErrorMsg);
                } else {
                    mDaRenBangUrl = recvInfo.mXmlInfo
                            .getBodyAttribute("darenbangurl");
                    mUsingNewCodeEnable = false;
                    loadPage(mDaRenBangUrl);
                }
            } else if ("D016".equals(recvInfo.mMsgID)) {
                DataProxy.getInstance().removeDataEventListener(mDataListener);
                if (nErrorCode != 0) {
                    mNeedFollowed = false;
                    EvToast.show(m_context, recvInfo.mErrorMsg);
                    mUsingNewCodeEnable = false;
                } else {
                    if (mCompanyConfig == null) {
                        mCompanyConfig = new CompanyConfig();
                    }
                    mCompanyConfig.companyId = recvInfo.mXmlInfo
                            .getBodyAttribute("companyid");
                    // "0" means enabled. For example, darenflag "0" gives true, while "1" or a
                    // missing attribute gives false.
                    mCompanyConfig.enableDaRen = "0"
                            .equals(recvInfo.mXmlInfo
                                    .getBodyAttribute("darenflag"));
                    
                    // The result is stored in app-wide state as well as in the local config.
                    EvAppState.getInstance().getStbState().setDarenbangSupported(mCompanyConfig.enableDaRen);
                    
                    // When unsupported, only the dialog is shown and neither the reload nor the
                    // join continues. The D574 follow-up below still runs if mNeedFollowed is set.
                    if (!mCompanyConfig.enableDaRen) {
                        AppMessageBox msgBox = new AppMessageBox(m_context);
                        msgBox.setTitleText("您绑定的商家暂不支持达人榜");
                        msgBox.setContentText("您绑定的商家暂不支持达人榜\n仅限参与您当前所在的场所提供的达人榜活动");
                        msgBox.addButton("我知道了", null);
                        msgBox.show();
                    } else {
                        if (mLoadPageAfterGetConfig) {
                            EvLog.v(TAG, "可以打榜，loadPage");
                            loadPage(mDaRenBangUrl);
                        } else {
                            EvLog.v(TAG, "可以打榜，继续处理 handleJoinTalent");
                            handleJoinTalent();
                        }
                    }
                    
                    // Reached only after a successful D016, so mCompanyConfig.companyId is the id
                    // the D574 request needs.
                    if (mNeedFollowed) {
                        mNeedFollowed = false;
                        requestCompanyInfo(mCompanyConfig.companyId);
                    }
                }
            } else if ("D574".equals(recvInfo.mMsgID)) {
                DataProxy.getInstance().removeDataEventListener(mDataListener);
                if (nErrorCode != 0) {
                    EvToast.show(m_context, recvInfo.mErrorMsg);
                } else {
                    if (mKtvInfo == null) {
                        mKtvInfo = new KtvInfo();
                    }
                    
                    PacketInfo ktvDetails = recvInfo.mXmlInfo;
                    // The id comes from the earlier D016 reply, not from this one, so it depends
                    // on mCompanyConfig having been filled first.
                    mKtvInfo.ktvId = mCompanyConfig.companyId;
                    mKtvInfo.companyCode = ktvDetails.getBodyAttribute("companycode");
                    String logoUrlHead = ktvDetails.getBodyAttribute("picurlhead");
                    String filedId = ktvDetails.getBodyAttribute("logoid");
                    mKtvInfo.logoUrl = logoUrlHead + "?fileid=" + filedId;
                    mKtvInfo.ktvName = ktvDetails.getBodyAttribute("shop");
                    mKtvInfo.enableBook = "0".equals(ktvDetails
                            .getBodyAttribute("book"));
                    mKtvInfo.enableKm = "0".equals(ktvDetails
                            .getBodyAttribute("km"));
                    mKtvInfo.arriveTimeStart = Utils.parseFormatTime(m_context,
                            R.string.net_arrive_ktv_time_format,
                            ktvDetails.getBodyAttribute("start"));
                    mKtvInfo.arriveTimeEnd = Utils.parseFormatTime(m_context,
                            R.string.net_arrive_ktv_time_format,
                            ktvDetails.getBodyAttribute("end"));
                    mKtvInfo.ktvAddress = ktvDetails.getBodyAttribute("addr");
                    mKtvInfo.ktvPhone = ktvDetails.getBodyAttribute("phone");
                    mKtvInfo.ktvLatitude = Double.valueOf(ktvDetails
                            .getBodyAttribute("lat"));
                    mKtvInfo.ktvLongitude = Double.valueOf(ktvDetails
                            .getBodyAttribute("lon"));
                    mKtvInfo.ktvBusinessHours = ktvDetails
                            .getBodyAttribute("establish");
                    mKtvInfo.ktvBrief = ktvDetails.getBodyAttribute("brief");
                    
                    // 与绑定商家一致时保存商家id和名称
                    if (EvStringUtil.isEqual(mKtvInfo.companyCode, EvAppState
                                                                                    .getInstance()
                                                                                    .getStbState()
                                                                                    .getCompanyCode(), false)) {                                          

                        EvAppState.getInstance().getStbState()
                            .setCompanyId(mKtvInfo.ktvId);
                        EvAppState.getInstance().getStbState()
                            .setCompanyName(mKtvInfo.ktvName);

                    }   
                }
            }
        }
    };

    /**
     * Carries the company code used in chart URLs and, when non-empty, a custom id that is added
     * as "customid".
     */
    public static class TalentWebviewPageParam extends AppPage.AppPageParam {

        /**
         * company_code
         */
        public String companyCode = null;

        public String customId = null;

        public TalentWebviewPageParam(int tabIdx) {
            super(tabIdx);
        }

    }
    
    /**
     * Filled from a D016 reply and kept between replies; a later D574 reply reads its companyId.
     */
    public static class CompanyConfig {
        public String companyId;
        public boolean enableDaRen;
    }
}
