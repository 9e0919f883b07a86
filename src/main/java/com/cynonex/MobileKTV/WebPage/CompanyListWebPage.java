/*
 * Shows the booking web page for the user's chosen city, with a city button in the title bar.
 * initTopView builds the button, restores the recently visited city and loads at once if one is
 * found. Otherwise onCreate opens SelectCityPage, whose result stores the city, relabels the
 * button and loads. loadCompanyListWeb picks the address by network environment and marks the
 * Company bottom tab. Bottom-tab clicks and the back key are handled against the web view's
 * history, and the menu key toggles a shared menu.
 */
package com.cynonex.MobileKTV.WebPage;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.page.SelectCityPage;
import com.cynonex.MobileKTV.Home.HomeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.ActivityUtil;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.MobileKTV.view.KTVAppHomeMenuView;
import com.cynonex.common.net.EvNetworkConst;

public class CompanyListWebPage extends AppWebPageBase
{
    public static String TAG = CompanyListWebPage.class.getSimpleName();
    private Button mCityBtn = null;
    /**
     * City currently shown; null until one is restored from recent visits or picked on
     * SelectCityPage.
     */
    private CityInfo mCityInfo = null;

    private static final String URL_EXT = "http://www.songbook.example/home.php/Event/book";
    private static final String URL_INT_DEV = "http://192.168.84.72/home.php/Event/book";
    private static final String URL_INT_TEST = "http://192.168.84.174/home.php/Event/book";

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);

        setTopViewVisible(true);
        setBottomViewVisible(true, false);

        // Only when no city is held: after a failed network setup the page returns without loading
        // anything, otherwise the city picker opens and a non-null result triggers the first load.
        if (mCityInfo == null)
        {
            boolean isNetInitSuc = ActivityUtil.isNetworkInitSuccess(getContext());
            if (!isNetInitSuc)
            {
                EvLog.w(TAG, "network init fail!!!");
                return;
            }

            SelectCityPage.SelectCityPageParam pageParam = new SelectCityPage.SelectCityPageParam(getTabIndex());
            pageParam.onResultListener = new SelectCityPage.SelectCityPageParam.OnResultListener()
            {
                @Override
                public void onResult(CityInfo cityInfo)
                {
                    if (cityInfo != null)
                    {
                        mCityInfo = cityInfo;
                        mCityBtn.setText(mCityInfo.cityName);
                        loadCompanyListWeb();
                    }
                }
            };
            getOwnerController().requestCreate(SelectCityPage.class, pageParam);
        }
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
    }

    @Override
    protected void doUpdateWhenCityChanged(String cityName)
    {
        super.doUpdateWhenCityChanged(cityName);
        mCityBtn.setText(cityName);
    }

    @Override
    protected void initTopView()
    {
        super.initTopView();

        // Pressed and focused states share one red; normal and disabled stay white.
        int normalColor = Color.WHITE;
        int pressedColor = Color.rgb(245, 20, 80);
        int focusedColor = Color.rgb(245, 20, 80);
        int disableColor = Color.WHITE;

        m_topView.getLeftButton().setVisibility(View.GONE);
        // Left, center and right title items get a 2:3:2 width ratio, so the center takes the
        // widest share.
        m_topView.setItemWeight(2.0f, 3.0f, 2.0f);

        mCityBtn = new Button(getContext());
        mCityBtn.setText("城市");
        mCityBtn.setTextSize(EvStyleCommon.defaultStyle().textSizeVerySmall);
        mCityBtn.setTextColor(KTVTool.createColorStateList(normalColor, pressedColor, focusedColor, disableColor));
        // A transparent background leaves the state-dependent text color and the down arrow, drawn
        // to the right of the text, to mark it as a button.
        mCityBtn.setBackgroundColor(0x00000000);
        mCityBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                         getContext().getResources().getDrawable(R.drawable.icon_down_arrow),
                                                         null);
        m_topView.setCustomLeftItem(mCityBtn);
        // A stored recent city loads the booking page straight away; without one the button asks
        // the user to select a city.
        mCityInfo = DataHelper.getRecentlyVisitedCity(getContext());
        if (mCityInfo != null)
        {
            mCityBtn.setText(mCityInfo.cityName);
            loadCompanyListWeb();
        }
        else
        {
            mCityBtn.setText(R.string.select_city);
        }

        mCityBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                SelectCityPage.SelectCityPageParam pageParam = new SelectCityPage.SelectCityPageParam(getTabIndex());
                pageParam.onResultListener = new SelectCityPage.SelectCityPageParam.OnResultListener()
                {
                    @Override
                    public void onResult(CityInfo cityInfo)
                    {
                        // A city counts as changed only when its name differs from the button
                        // text, so picking the shown city again does nothing; a change loads the
                        // external address and checks the Company tab.
                        if (cityInfo != null && !mCityBtn.getText().equals(cityInfo.cityName))
                        {
                            mCityInfo = cityInfo;
                            mCityBtn.setText(cityInfo.cityName);
                            loadWebPage(URL_EXT);

                            ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Company.ordinal());
                        }
                    }
                };
                getOwnerController().requestCreate(SelectCityPage.class, pageParam);
            }
        });
    }

    private void loadCompanyListWeb()
    {
        String url;

        // Choose the booking page address by the network environment
        if (!EvNetworkConst.isDCInternalModel())
        {
            url = URL_EXT;
        }
        else
        {
            if (EvNetworkConst.isDCInternalDevelopModel())
            {
                url = URL_INT_DEV;
            }
            else
            {
                url = URL_INT_TEST;
            }
        }

        // After loading, the Company tab is checked in the bottom view, which must be a
        // KTVAppBottomView for the cast to hold.
        loadWebPage(url);

        ((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Company.ordinal());
    }

    @Override
    protected boolean isReceivePageMsgEnable()
    {
        // Returns true so this page receives page messages such as the bottom-tab click handled
        // below.
        return true;
    }

    @Override
    protected void processPageMsgClickBottomTab()
    {
        boolean isWebHomePage = true;

        // Jumps back to the first history entry in one step, so isWebHomePage stays true only when
        // there was nothing to go back to.
        int backSteps = getWebView().copyBackForwardList().getCurrentIndex();
        // Example: at history index 3, goBackOrForward(-3) lands on entry 0; at index 0 the page
        // is reloaded instead.
        if (backSteps > 0)
        {
            isWebHomePage = false;
            getWebView().goBackOrForward(-backSteps);
        }
        EvLog.i(TAG, "isWebHomePage=" + isWebHomePage);
        if (isWebHomePage)
        {
            reloadPage();
        }
        else
        {
            // After a history jump the page is not reloaded; the current city and login JSON are
            // passed to require again.
            require(getCurrentCityResponseJson(), null);
            require(getCurrentLoginJson(), null);
        }
    }

    @Override
    protected boolean onBackKeyClick()
    {
        WebView webView = getWebView();
        // Back walks the web history first; with none left HomeUtil.switchToBackground is called
        // instead, and true is returned either way.
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
        {
            HomeUtil.switchToBackground(getOwnerController());
        }

        return true;
    }

    @Override
    protected boolean onMenuKeyClick()
    {
        EvLog.i(TAG, "Press menu key");

        // Toggles the shared menu singleton between shown and hidden, and reports the key as
        // handled.
        if (KTVAppHomeMenuView.getInstance().isShow())
        {
            EvLog.i(TAG, "show==>hide");
            KTVAppHomeMenuView.getInstance().hide();
        }
        else
        {
            EvLog.i(TAG, "hide==>show");
            KTVAppHomeMenuView.getInstance().show();
        }
        return true;
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected boolean checkLoginInfoEnable()
    {
        // Both flags turn on the base class checks for login info and city info for this page.
        return true;
    }

    @Override
    protected boolean checkCityInfoEnable()
    {
        return true;
    }

    @Override
    protected boolean resizeLayoutWhenKeyboardShowEnable()
    {
        // Keeps the layout from resizing when the soft keyboard appears.
        return false;
    }
}
