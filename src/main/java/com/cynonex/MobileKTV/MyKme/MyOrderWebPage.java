/*
 * Shows the user's order list web page with the top bar visible and the bottom bar hidden. The URL
 * is chosen from the network mode when the page is created.
 */
package com.cynonex.MobileKTV.MyKme;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.WebPage.AppWebPageBase;
import com.cynonex.common.net.EvNetworkConst;

/**
 * 我的订单h5
 */
public class MyOrderWebPage extends AppWebPageBase {

    private static String TAG = MyOrderWebPage.class.getSimpleName();

    private static String URL_DEV_INT = "http://192.168.84.72/home.php/Event/book/myorder";
    private static String URL_TEST_INT = "http://192.168.84.174/home.php/Event/book/myorder";
    private static String URL_EXT = "http://www.webhost.example/home.php/Event/book/myorder";

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        setTopViewVisible(true);
        setBottomViewVisible(false);

        // The dev URL is kept only in internal non-test mode. Internal test mode takes the test
        // URL, and any non-internal mode takes the external one.
        String loadingUrl = URL_DEV_INT;

        // 内网环境下区分dev与test，否则使用外网地址
        if (EvNetworkConst.isDCInternalModel()) {
            if (EvNetworkConst.isDCInternalTestModel()) {
                loadingUrl = URL_TEST_INT;
            }
        } else {
            loadingUrl = URL_EXT;
        }

        loadWebPage(loadingUrl);
    }

    @Override
    protected String getPageName() {
        return "我的订单";
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Returns true to the base class's login-info check.
     */
    @Override
    protected boolean checkLoginInfoEnable() {
        return true;
    }
}
