/*
 * Shows a single URL inside an app page, using an EvWebViewWithCtrl as its content. onCreate keeps
 * the WebViewPageParam and builds the view in initPageView. The first onResume then loads the URL,
 * and later resumes keep whatever the web view shows. onPause stops loading, onDestroy destroys
 * the web view, and the title bar's refresh button reloads the param URL.
 */
package com.cynonex.MobileKTV.WebPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;

public class WebViewPage extends AppPage
{
    private static final String TAG = WebViewPage.class.getSimpleName();
    private WebViewPageParam m_param = null;
    private Context m_context = null;

    private EvWebViewWithCtrl m_webView = null;
    /**
     * One-shot load flag: cleared on the first resume with a param, even if its url is empty, so
     * an empty url is never retried.
     */
    private boolean m_needToLoad = true;

    public static class WebViewPageParam extends AppPage.AppPageParam
    {
        public String url = null;
        public String title = null;
        public boolean withCtrlBar = false;

        public WebViewPageParam(int tabIdx)
        {
            super(tabIdx);
        }
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        m_context = getContext();

        // A param of any other type leaves m_param null, which gives an empty title, a hidden
        // control bar and no load.
        if (param != null && param instanceof WebViewPageParam)
        {
            m_param = (WebViewPageParam) param;
            EvLog.i(TAG, "url=" + m_param.url);
        }
        initPageView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        if (m_param != null && m_needToLoad)
        {
            m_needToLoad = false;
            if (m_param.url != null && m_param.url.length() > 0)
            {
                m_webView.loadUrl(m_param.url);
            }
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        // Any load still in progress is stopped before the page pauses.
        m_webView.stopLoading();
        super.onPause(reason);
    }

    @Override
    protected String getTitleText()
    {
        // Falls back to an empty string when no param or title is set.
        return (m_param != null && m_param.title != null && m_param.title.length() > 0) ? m_param.title
                                                                                       : "";
    }

    @Override
    protected void onDestroy()
    {
        if (m_webView != null)
        {
            // The web view is destroyed once and the reference cleared, so a repeated onDestroy
            // skips it.
            m_webView.destroy();
            m_webView = null;
        }
        m_param = null;
        m_context = null;

        super.onDestroy();
    }

    private void initPageView()
    {
        m_webView = new EvWebViewWithCtrl(m_context);
        setContentView(m_webView);

        WebSettings webSettings = m_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // Cached copies are used whenever present, even if expired, and the network only on a
        // miss; zoom is allowed but without on-screen zoom controls.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        m_webView.requestFocus();
        // The control bar follows withCtrlBar and stays off without a param.
        if (m_param != null)
        {
            m_webView.setCtrlViewEnabled(m_param.withCtrlBar);
        }
        else
        {
            m_webView.setCtrlViewEnabled(false);
        }

        m_webView.setOnLoadStartListener(new EvWebView.OnLoadStartListener()
        {
            @Override
            public void onLoadStart(EvWebView webView, String url, Bitmap bitmap)
            {
                EvLog.i(TAG, "WebView onPageStarted...");
                EvLog.i(TAG, "URL = " + url);
                showHintView("加载中...");
            }
        });
        m_webView.setOnLoadStopListener(new EvWebView.OnLoadStopListener()
        {
            @Override
            public void onLoadStop(EvWebView webView, String newUrl)
            {
                EvLog.w(TAG, "onPageFinished URL: " + newUrl);
                hideHintView();
            }
        });

        m_topView.getRightButton().setIcon(m_context.getResources()
                                           .getDrawable(R.drawable.title_refresh_icon));
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Refresh reloads the param URL, not the current page, so after in-page navigation
                // it returns to the start address.
                if (m_param != null && m_param.url != null && m_param.url.length() > 0)
                {
                    m_webView.loadUrl(m_param.url);
                }
            }
        });

        setBottomViewVisible(false);
    }

    private void showHintView(String hint)
    {
        if (!isResume())
        {
        }
    }

    private void hideHintView()
    {
    }
}
