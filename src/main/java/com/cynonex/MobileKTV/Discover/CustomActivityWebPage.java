/*
 * Shows an activity web site as one tab of the bottom-tab home screen, choosing the address by
 * network mode when the page is created and marking its tab as checked. The back key walks the web
 * history and sends the app to the background once none is left, and the menu key toggles the
 * shared home menu. Tapping the bottom tab again rewinds to the first history entry, reloading
 * only if already there.
 */
package com.cynonex.MobileKTV.Discover;

import android.view.View;
import android.webkit.WebView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Home.HomeUtil;
import com.cynonex.MobileKTV.WebPage.AppWebPageBase;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.MobileKTV.view.KTVAppHomeMenuView;
import com.cynonex.common.net.EvNetworkConst;

public class CustomActivityWebPage extends AppWebPageBase {

    public static String TAG = CustomActivityWebPage.class.getSimpleName();
    private static final String URL_EXT = "http://www.song-activity.example/home.php/Acti/KCrazy";
    private static final String URL_INT_DEV = "http://192.168.84.72/home.php/Acti/KCrazy";
    private static final String URL_INT_TEST = "http://192.168.84.174/home.php/Acti/KCrazy";

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        setTopViewVisible(true);
        setBottomViewVisible(true, false);
        loadActivityWeb();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason resumeReason) {
        super.onResume(resumeReason);
    }

    /**
     * Address choice: outside the internal mode it uses URL_EXT; in the internal develop mode it
     * uses URL_INT_DEV; any other internal mode keeps the default URL_INT_TEST.
     */
    private void loadActivityWeb() {
        String url = URL_INT_TEST;
        if (!EvNetworkConst.isDCInternalModel()) {
            url = URL_EXT;
        } else {
            if (EvNetworkConst.isDCInternalDevelopModel()) {
                url = URL_INT_DEV;
            }
        }

        // The bottom view must be a KTVAppBottomView or this cast throws.
        loadWebPage(url);
        ((KTVAppBottomView)m_bottomView).setCheckedTab(HomeActivity.TabIndex.CustomActivityTab.ordinal());
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        m_topView.setCustomLeftItem(null);
        // INVISIBLE, not GONE, so the hidden left button still keeps its space in the top bar.
        m_topView.getLeftButton().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void processPageMsgClickBottomTab() {
        boolean bHome = true;
        // Jumps back to the first history entry in one step; bHome stays true only when there was
        // nothing to go back to, meaning the page was already on its first entry.
        int backSteps = getWebView().copyBackForwardList().getCurrentIndex();
        // For example, a current index of 3 gives goBackOrForward(-3), landing on entry 0 in a
        // single move.
        if (backSteps > 0) {
            getWebView().goBackOrForward(-backSteps);
            bHome = false;
        }
        EvLog.i(TAG, "isWebHomePage=" + bHome);

        if (bHome) {
            reloadPage();
        } else {
            // When history was rewound the page is not reloaded; the current city and login JSON
            // are passed to require instead.
            require(getCurrentCityResponseJson(), null);
            require(getCurrentLoginJson(), null);
        }
    }

    @Override
    protected boolean onBackKeyClick() {
        WebView webView = getWebView();

        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no web history left, the app goes to the background instead of leaving this
            // page.
            HomeUtil.switchToBackground(getOwnerController());
        }
        // Returns true in both branches, so the key is always consumed here.
        return true;
    }

    @Override
    protected boolean onMenuKeyClick() {
        EvLog.i(TAG, "Press menu key");
        // The menu is a shared singleton, so the toggle uses its current state.
        if (KTVAppHomeMenuView.getInstance().isShow()) {
            EvLog.i(TAG, "show==>hide");
            KTVAppHomeMenuView.getInstance().hide();
        } else{
            EvLog.i(TAG, "hide==>show");
            KTVAppHomeMenuView.getInstance().show();
        }
        return true;
    }

    @Override
    protected boolean checkLoginInfoEnable() {
        return true;
    }

    @Override
    protected boolean checkCityInfoEnable() {
        return true;
    }

    @Override
    protected boolean resizeLayoutWhenKeyboardShowEnable() {
        return false;
    }
}
