/*
 * Page that shows a single web address in an EvWebViewWithCtrl, taking its URL and title from a
 * WebViewPageParam. onCreate keeps the param and builds the web view, the first onResume loads the
 * URL, and the refresh item in the top bar loads it again on demand. onDestroy releases the web
 * view before the page itself is torn down. Without a WebViewPageParam nothing is loaded and the
 * title falls back to "WebView".
 */
package com.cynonex.MobileKTV.page;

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
import com.cynonex.MobileKTV.view.KTVAppTopView;

public class WebViewPage extends AppPage {
    private static final String TAG = WebViewPage.class.getSimpleName();

    /**
     * Filled in by the caller: url is what gets loaded, and a non-empty title replaces the default
     * page title.
     */
    public static class WebViewPageParam extends AppPageParam {

        public WebViewPageParam(int tabIdx) {
            super(tabIdx);
        }

        public String url = null;
        public String title = null;
    }

    private WebViewPageParam m_param = null;

    private Context m_context = null;

    private EvWebViewWithCtrl m_webView = null;
    /**
     * Cleared on the first resume, so each later resume leaves the current content in place.
     */
    private boolean m_needToLoad = true;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        m_context = getContext();

        // Any other param type leaves m_param null, which turns off loading, the refresh action
        // and the custom title.
        if (param != null && param instanceof WebViewPageParam) {
            m_param = (WebViewPageParam) param;
            EvLog.i(TAG, "url=" + m_param.url);
        }

        initPageView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        if (m_param != null) {
            if (m_needToLoad) {
                m_needToLoad = false;
                if (m_param.url != null && m_param.url.length() > 0) {
                    m_webView.loadUrl(m_param.url);
                }
            }
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    @Override
    protected String getTitleText() {
        if (m_param != null && m_param.title != null && m_param.title.length() > 0) {
            return m_param.title;
        } else {
            return "WebView";
        }
    }

    @Override
    protected void onDestroy() {
        if (m_webView != null) {
            m_webView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Has to run inside onCreate, before the first onResume calls loadUrl on m_webView.
     */
    private void initPageView() {

        m_webView = new EvWebViewWithCtrl(m_context);
        setContentView(m_webView);

        WebSettings webSettings = m_webView.getSettings();
        // JavaScript is on; zoom is supported but the built-in zoom controls stay hidden; the wide
        // viewport lets pages use their own viewport width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        m_webView.requestFocus();
        m_webView.setCtrlViewEnabled(false);
        m_webView.setOnLoadStartListener(new EvWebView.OnLoadStartListener() {
            @Override
            public void onLoadStart(EvWebView view, String url, Bitmap favicon) {
                EvLog.i(TAG, "WebView onPageStarted...");
                EvLog.i(TAG, "URL = " + url);
                showHintView("加载中...");
            }
        });
        m_webView.setOnLoadStopListener(new EvWebView.OnLoadStopListener() {
            @Override
            public void onLoadStop(EvWebView view, String url) {
                EvLog.w(TAG, "onPageFinished URL: " + url);
                hideHintView();
            }
        });

        // Swaps the stock right button for the custom right item. The cast assumes the page's top
        // view is a KTVAppTopView.
        m_topView.getRightButton().setVisibility(View.GONE);
        m_topView.getCustomRightItem().setVisibility(View.VISIBLE);
        ((KTVAppTopView) m_topView).setCustomRightViewImage(R.drawable.title_refresh_icon);
        ((KTVAppTopView) m_topView).setOnClickCustomRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the original url rather than the page currently shown, and does nothing
                // when that url is null or empty.
                if (m_param != null && m_param.url != null && m_param.url.length() > 0) {
                    m_webView.loadUrl(m_param.url);
                }
            }
        });

        setBottomViewVisible(false);
    }

    private void showHintView(String text) {
        if (isResume()) {
        }
    }

    private void hideHintView() {
    }
}
