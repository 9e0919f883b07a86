/*
 * Hosts the friend-dynamic feed and its publish button. onCreate takes the launch parameter and
 * defaults its appPage to this page. It then builds one FriendDynamicData from the parameter and
 * hands it, with a FriendDynamicModel, to a FriendDynamicView whose content becomes the page body.
 * Lifecycle calls are passed to the view, and pausing also cancels the model's request. The
 * title-bar button opens the release page, going through login first when no customer id is set,
 * and a successful release reloads the first page of the feed.
 */
package com.cynonex.MobileKTV.MyKme.friendDynamic;

import android.content.Context;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Discover.ReleaseDynamicPage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;

/**  
 * @ClassName: FriendDynamicPage 
 * @Description: 好友动态主页面
 *
 */
public class FriendDynamicPage extends AppPage {

    /**
     * Launch parameter; initPageView copies its fields into FriendDynamicData.
     */
    public static class FriendDynamicPageParam extends AppPage.AppPageParam {

        public int entrance = 0;           // 来源0为广场 1为kme
        public String type = null;         // 请求好友（0）或者自己（1）的动态
        public String customerid = null;   // 当前点击头像用户id
        public String companycode = null;

        public AppPage appPage = null; // 调用KmePage页面来源

        public FriendDynamicPageParam(int tabIndex) {
            super(tabIndex);
        }

    }

    private Context mContext = null;

    private FriendDynamicData mData = null;
    private FriendDynamicModel mModel = null;
    private FriendDynamicView mView = null;

    private FriendDynamicPageParam mPageParam = null;

    @Override
    protected String getTitleText() {
        return "好友动态";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // 获取当前环境
        mContext = super.getOwnerController();

        if (param instanceof FriendDynamicPageParam) {

            mPageParam = (FriendDynamicPageParam)param;

            // 赋值页面Page
            if (mPageParam.appPage == null) {
                // When no appPage is given, this page is recorded as the source passed on to the
                // data object.
                mPageParam.appPage = this;
            }
        }

        // 没参数页面返回
        if (mPageParam == null) {
            this.finish();
        }

        // 设置TAB页是否可见
        super.setBottomViewVisible(false);

        initTopView();

        initPageView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason aReason) {
        super.onResume(aReason);
        // Resume is forwarded to the view after the base class has resumed. On pause the order is
        // reversed: view first, then the base class.
        mView.doOnResume();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason aReason) {
        mView.doOnPause();

        // 取消所有网络请求操作
        cancelAllOperation();

        super.onPause(aReason);

    }

    @Override
    protected void onDestroy() {

        if (mView != null) {
            mView.doOnDestroy();
        }

        super.onDestroy();

    }

    // 取消所有网络请求
    private void cancelAllOperation() {
        mModel.stopOperation();
    }

    // 初始化头部视图
    private void initTopView() {
        // 设置发帖图标
        m_topView.getRightButton().setIcon(getDrawable(R.drawable.title_publish_black));
        // 设置发帖监听
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // The click is logged before the login check, so it is recorded even if the user
                // then abandons login.
                StatisticLog.onDiscoverPageFriendTabOptEvent(mContext, StatisticLog.DISCOVERPAGE_OPT_TYPE_RELEASE);

                final ReleaseDynamicPage.ReleaseDynamicParam releaseDynamicParam = new ReleaseDynamicPage.ReleaseDynamicParam(getTabIndex());
                releaseDynamicParam.finishListener = new IOnEventListener() {

                    @Override
                    public void onEvent(Object arg) {
                        // Only a Boolean true from the release page triggers a reload; null, false
                        // or any other type is ignored.
                        if (arg != null) {
                            if (arg instanceof Boolean) {
                                boolean isSuccess = (Boolean)arg;
                                if (isSuccess) {
                                    // Reloads from position 0 as a refresh, so the stored list is
                                    // replaced and newestNum reports how many items are newer than
                                    // the previous first item.
                                    mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest, true,
                                            true);
                                }
                            }
                        }
                    }
                };

                // A null customer id is taken as logged out. The login page opens first, and the
                // release page opens only if the login result reports success, reusing the same
                // parameter and its listener.
                if (EvAppState.getInstance().getCustomerState().getCustomID() == null) {
                    // 用户未登录
                    UserLoginPage.UserLoginPageParam loginPageParam = new UserLoginPage.UserLoginPageParam(getTabIndex());
                    loginPageParam.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                        @Override
                        public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                            if (result != null) {
                                if (result.isLoginSuccess) {
                                    // 登录成功后跳转到发动态页面
                                    getOwnerController().requestCreate(ReleaseDynamicPage.class,
                                            releaseDynamicParam);
                                }
                            }
                        }
                    };
                    // 打开登录页面
                    getOwnerController().requestCreate(UserLoginPage.class, loginPageParam);
                }
                else {
                    getOwnerController().requestCreate(ReleaseDynamicPage.class,
                            releaseDynamicParam);
                }
            }
        });
    }

    // 初始化页面视图
    private void initPageView() {

        // 创建页面数据对象
        mData = new FriendDynamicData();
        // Page parameter values are copied into the data object before the model and view are
        // built from it.
        mData.setEntrance(mPageParam.entrance);
        mData.setCompanycode(mPageParam.companycode);
        mData.setType(mPageParam.type);
        mData.setCustomerid(mPageParam.customerid);
        mData.setAppPage(mPageParam.appPage);

        // 创建业务处理对象
        mModel = new FriendDynamicModel(mData);

        // 创建界面对象
        mView = new FriendDynamicView(mContext, mData, mModel);

        // 监听跳转kme页面
        mView.setOnJumpToKmeHomePageListener(new IOnEventListener() {

            @Override
            public void onEvent(Object arg) {
                KmeHomePage.KmeHomePageParams kmeHomePageParams = new KmeHomePage.KmeHomePageParams(getTabIndex());
                // Opens the home page of the logged-in customer, not of the customerid carried in
                // the page parameter.
                kmeHomePageParams.customerid = EvAppState.getInstance().getCustomerState().getCustomID();
                kmeHomePageParams.onFinishListener = null;
                getOwnerController().requestCreate(KmeHomePage.class, kmeHomePageParams);
            }
        });
        // 设置页面展示
        super.setContentView(mView.getContentView());
    }

}
