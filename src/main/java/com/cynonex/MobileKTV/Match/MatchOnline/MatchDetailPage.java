/*
 * Hosts a web page for an online karaoke match and takes the user through the steps needed to join
 * it. onCreate chooses the page URL in one of three ways: the param's URL unchanged, a cached
 * event URL, or one fetched with a "D622" request whose reply is cached and then loaded. Built
 * URLs get match, vendor, type, STB IP and room-code query parameters. The web page's "joinmatch"
 * command runs handleJoinMatch. That method checks login, bound phone, phone confirmation and room
 * binding in that order. It opens a page or activity for the first unmet step and calls itself
 * again from that step's success callback, then finally opens the match song list.
 * mNeedBindPhoneNumberConfirm is state shared between these steps.
 */
package com.cynonex.MobileKTV.Match.MatchOnline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageController;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchSong.MatchSongPage;
import com.cynonex.MobileKTV.MyKme.Member.UserBindPhoneNumberPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.WebPage.AppWebPageBase;
import com.cynonex.MobileKTV.qrcode.CaptureQrCodeActivity;
import com.cynonex.MobileKTV.utils.CommonUrl;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.jsbridge.JavascriptBridge;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchDetailPage extends AppWebPageBase {
    private static final String TAG = MatchDetailPage.class.getSimpleName();
    /**
     * Index of the view flipper child shown when the URL request fails.
     */
    private static final int ERROR_PAGE = 1;
    private MatchDetailPageParam mParam;
    private String mMatchId;
    /**
     * Starts true, so the first join on this page shows the confirm page once a phone is bound. A
     * fresh bind or a confirmation sets it false.
     */
    private boolean mNeedBindPhoneNumberConfirm = true;
    /**
     * Set false only when the caller supplies a URL; that URL is then loaded without added query
     * parameters.
     */
    private boolean mNeedBuildUrl = true;
    private Context mContext = null;

    public static class MatchDetailPageParam extends AppPage.AppPageParam {
        public MatchDetailPageParam(int tabIndex) {
            super(tabIndex);
        }

        public String matchId;
        public String matchType;
        public String name;
        public String url;
    }

    /**
     * create回调
     *
     * @param param create参数
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // An invalid param returns before anything loads, so mParam stays null. Later code checks
        // mParam before using it.
        if (param == null || !(param instanceof MatchDetailPageParam)) {
            EvLog.e(TAG, "param is invalid");
            return;
        }
        mContext = getContext();
        mParam = (MatchDetailPageParam) param;
        mMatchId = mParam.matchId;
        // 如果没有url需要自己构造
        if(TextUtils.isEmpty(mParam.url)) {
            // Non-empty only if an earlier D622 reply was cached. Empty means the URL must be
            // requested.
            String url = CommonUrl.getEventUrl(getContext());
            if(TextUtils.isEmpty(url)) {
                requestMatchUrl();
            } else {
                mParam.url = url;
                loadWebPage();
            }
        } else {
            mNeedBuildUrl = false;
            loadWebPage();
        }
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // The D622 listener is dropped only here, since that request is not sent again on resume:
        // a reply that comes while paused still loads the page.
        DataProxy.getInstance().removeDataEventListener(mDataListener);

        super.onDestroy();
    }


    @Override
    protected  String getPageName() {
        return "联网K歌赛";
    }

    /**
     * Compares the customer and phone stored for matches with the current ones. A different
     * customer id clears the stored match info and requires confirmation. The same customer with
     * the same phone skips confirmation. The same customer with a changed phone requires
     * confirmation again.
     */
    private void checkLoginUser() {
        String oldCustomerId = MatchUtil.getMatchCustomerId(mContext);
        String oldPhoneNum = MatchUtil.getMatchPhoneNumber(mContext);
        String newCustomerId = EvAppState.getInstance().getCustomerState().getCustomID();
        String newPhoneNum = EvCustomerState.getPhoneNumber(mContext);
        if(!EvStringUtil.isEqual(oldCustomerId, newCustomerId, false)) {
            MatchUtil.clearMatchUserInfo(mContext);
            mNeedBindPhoneNumberConfirm = true;
        } else if(EvStringUtil.isEqual(oldPhoneNum, newPhoneNum, true)) {
            mNeedBindPhoneNumberConfirm = false;
        } else {
            mNeedBindPhoneNumberConfirm = true;
        }
    }

    private void loadWebPage() {
        StringBuilder url = new StringBuilder(mParam.url);

        if(mNeedBuildUrl) {
            // The "?" is appended directly, so the base URL is expected to have no query string.
            // For example, match id 12 with type 2 and no vendor, IP or room code gives base +
            // "?matchid=12&type=2". Each optional parameter is added only when non-empty.
            url.append("?matchid=")
                    .append(mParam.matchId);

            // 遥控器厂商信息
            String companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
            if(!TextUtils.isEmpty(companyCode)) {
                url.append("&code=")
                        .append(companyCode);
            }

            if (!TextUtils.isEmpty(mParam.matchType)) {
                url.append("&type=").append(mParam.matchType);
            }

            // 房间ip
            String ip = EvAppState.getInstance().getStbState().getSTBIP();
            if (!TextUtils.isEmpty(ip)) {
                url.append("&stbip=").append(ip);
            }

            String roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
            if (!TextUtils.isEmpty(roomBindCode)) {
                url.append("&barcode=").append(roomBindCode);
            }
        }

        loadWebPage(url.toString());
    }

    @Override
    protected void initPageView() {
        super.initPageView();

        // Connects the page's "joinmatch" JavaScript command to the native join flow.
        addCmdToMetchMap("joinmatch", handleJoinMatch);
    }

    private void requestMatchUrl() {

        RequestParam param = new RequestParam();
        param.mMsgID = "D622";
        param.mRequestMap.put("event", "1");
        // The listener is registered before the request is sent, so the reply cannot arrive while
        // no listener is attached.
        DataProxy.getInstance().addDataEventListener(mDataListener, "D622");
        DataProxy.getInstance().requestData(param);
    }

    private final IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // On the first D622 reply, success or failure, the listener removes itself, so later
            // D622 events are ignored.
            if ("D622".equals(recvInfo.mMsgID)) {
                DataProxy.getInstance().removeDataEventListener(mDataListener);
                if (nErrorCode != 0) {
                    // 处理请求失败
                    if(mViewFlipper != null) {
                        mViewFlipper.setDisplayedChild(ERROR_PAGE);
                    }
                } else {
                    // 处理请求成功
                    mParam.url = recvInfo.mXmlInfo.getBodyAttribute("eventurl");
                    CommonUrl.setEventUrl(getContext(), mParam.url);
                    loadWebPage();
                }
            }
        }
    };


    JavascriptBridge.Function handleJoinMatch = new JavascriptBridge.Function() {
        @Override
        public void execute(JSONObject params, String callbackId, JavascriptBridge jsb) {
            try {
                // On a parse error, mMatchId keeps its earlier value (the param's match id), and
                // the join flow still runs.
                JSONObject jsonObject = params.getJSONObject("data");
                mMatchId = jsonObject.getString("matchid");
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
            // needBindRoom is true, so the room-binding step applies, and success leads to the
            // song list.
            handleJoinMatch(true, new Runnable() {
                @Override
                public void run() {
                    enterMatchSongListPage();
                }
            });

        }
    };

    private void handleJoinMatch(final boolean needBindRoom, final Runnable successRunnable) {

        // The state is read fresh on each call, so a call made again after login, bind or scan
        // sees the updated values.
        String phoneNumber = EvCustomerState.getPhoneNumber(getContext());
        boolean isBindRoom = EvAppState.getInstance().getStbState().isBindRoom();
        boolean isBindPhoneNumber = false;
        if(!TextUtils.isEmpty(phoneNumber)) {
            isBindPhoneNumber = true;
        }

        // Not logged in: opens the login page, and a successful login restarts the whole check
        // sequence.
        if(!EvAppState.getInstance().getCustomerState().isLogin()) {
            UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
            param.registerHint = getContext().getString(R.string.UserQuickRegisterPage_matchHint);
            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                @Override
                public void onLoginResult(LoginResult loginResult) {
                    if (loginResult.isLoginSuccess) {
                        handleJoinMatch(needBindRoom, successRunnable);
                    }
                }
            };
            getOwnerController().requestCreate(UserLoginPage.class, param);
        }
        // 已经登录需要验证手机号码
        else if(!isBindPhoneNumber) {
            // Logged in without a phone: opens the bind page with the match id and type when
            // known.
            UserBindPhoneNumberPage.UserBindPhoneNumberPageParam param = new UserBindPhoneNumberPage.UserBindPhoneNumberPageParam(getTabIndex());
            param.hint = getContext().getResources().getString(R.string.match_user_bind_phone_page_hint);
            param.onBindResultListener = new UserBindPhoneNumberPage.OnBindResultListener() {
                @Override
                public void onBindResult(boolean bSuccess, Object onBindResultParam) {
                    if(bSuccess) {
                        // A successful fresh bind counts as confirmation. The current customer id
                        // and phone are recorded before the checks restart.
                        mNeedBindPhoneNumberConfirm = false;
                        MatchUtil.setMatchCustomerId(mContext, EvAppState.getInstance().getCustomerState().getCustomID());
                        MatchUtil.setMatchPhoneNumber(mContext, EvCustomerState.getPhoneNumber(mContext));
                        handleJoinMatch(needBindRoom, successRunnable);
                    }
                }
            };

            if(mParam != null) {
                param.activityId = mParam.matchId;
                param.activityType = mParam.matchType;
            }
            getOwnerController().requestCreate(UserBindPhoneNumberPage.class, param);
        }
        else if(mNeedBindPhoneNumberConfirm) {
            // A phone is bound but not yet confirmed on this page instance, so the confirm page is
            // shown with the match id and type.
            BindedPhoneNumberConfirmPage.BindedPhoneNumberConfirmPageParam param = new BindedPhoneNumberConfirmPage.BindedPhoneNumberConfirmPageParam(getTabIndex());
            param.OnConfirmNextStepOnClickListener = new BindedPhoneNumberConfirmPage.OnConfirmNextStepOnClickListener() {
                @Override
                public void onConfirmNextStepOnClick(final AppPage bindedPhoneNumberConfirmPage) {
                    EvLog.i(TAG, "here");
                    ((EvPageController) getOwnerController()).addOnPageAnimationFinishedListener(new EvPageController.OnPageAnimationFinishedListener() {
                        @Override
                        public void onPageAnimationFinished(Object extraData) {
                            EvLog.i(TAG, "here");
                            if(bindedPhoneNumberConfirmPage != null && !bindedPhoneNumberConfirmPage.isDestoryed()) {
                                EvLog.i(TAG, "here");
                                bindedPhoneNumberConfirmPage.finish();
                            }
                        }
                    });
                    EvLog.i(TAG, "here");
                    mNeedBindPhoneNumberConfirm = false;
                    MatchUtil.setMatchCustomerId(mContext, EvAppState.getInstance().getCustomerState().getCustomID());
                    MatchUtil.setMatchPhoneNumber(mContext, EvCustomerState.getPhoneNumber(mContext));
                    handleJoinMatch(needBindRoom, successRunnable);
                }
            };

            if(mParam != null) {
                param.matchId = mParam.matchId;
                param.matchType = mParam.matchType;
            }
            getOwnerController().requestCreate(BindedPhoneNumberConfirmPage.class, param);
        }
        // 已经确认了手机但是没绑定房间也需要绑定
        else if(!isBindRoom && needBindRoom) {
            // Room binding runs through the QR scan activity, with its demo flag off. Only
            // RESULT_OK restarts the checks; any other result ends the flow.
            Intent it = new Intent(getOwnerController(), CaptureQrCodeActivity.class);
            it.putExtra("SHOWDEMOFLAG", false);
            startActivityForResult(it, 65518, new EvPageControllerBase.OnPageControllerResultListener() {


                @Override
                public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        handleJoinMatch(needBindRoom, successRunnable);
                    }
                }
            });
            //绑定房间成功后再继续加入逻辑
        } else {
            // Every required step is met, so the caller's action runs. A null runnable makes this
            // a no-op.
            if(successRunnable != null) {
                successRunnable.run();
            }
        }
    }


    /**
     * Opens the match song list for mMatchId, which the web page's joinmatch data may have
     * replaced. The list has search turned on and no bottom bar.
     */
    private void enterMatchSongListPage() {

        CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getTabIndex());
        param.title = "选歌参赛";
        param.matchId = mMatchId;
        param.withBottom = false;
        param.searchEnable = true;
        param.searchInCurPage = true;
        getOwnerController().requestCreate(MatchSongPage.class, param);

    }
}
