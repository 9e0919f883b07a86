/*
 * Opens a web page whose address depends on the network mode. Internal test mode gets the test
 * address, other internal modes get the development address, and external mode gets the public
 * address. On API 11 and later, the web view is switched to software rendering before the page
 * loads.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import android.os.Build;
import android.view.View;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.WebPage.AppWebPageBase;
import com.cynonex.common.net.EvNetworkConst;

public class MyPointsWebPage extends AppWebPageBase {
    private static String URL_DEV_INT =  "http://192.168.84.72/home.php/Event/integral";
    private static String URL_TEST_INT =  "http://192.168.84.174/home.php/Event/integral";
    private static String URL_EXT =  "http://www.points-portal.example/home.php/Event/integral";

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // The development address is the fallback, and internal non-test mode keeps it.
        String url = URL_DEV_INT;
        if (EvNetworkConst.isDCInternalModel()) {
            if (EvNetworkConst.isDCInternalTestModel()) {
                url = URL_TEST_INT;
            }
        } else {
            url = URL_EXT;
        }

        // setLayerType exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        loadWebPage(url);
    }
}
