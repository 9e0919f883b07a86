/*
 * Shows a URL in its own Activity, with a title bar holding close and refresh buttons.
 * gotoWebviewPage puts a Serializable param into the starting Intent. onCreate reads it back,
 * builds the layout in prepareSubviews, then wires buttons and the web view in prepareLogic, which
 * needs the views prepareSubviews created. Each onResume loads the URL again and starts statistics
 * for the title; onPause ends them and stops loading, and onDestroy destroys the web view.
 */
package com.cynonex.MobileKTV.WebPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppTopView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvStringUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class WebViewPageActivity extends Activity
{
    public static final boolean UseStandaloneProcess = false;

    private static final String PARAM_KEY = "param";

    /**
     * Starts the activity with param stored under PARAM_KEY; with a null param the activity loads
     * nothing and leaves the title unset.
     */
    public static void gotoWebviewPage(Context context,
                                       WebViewPageActivityParam param)
    {
        Intent intent = new Intent(context, WebViewPageActivity.class);
        intent.putExtra(PARAM_KEY, param);
        context.startActivity(intent);
    }

    public static class WebViewPageActivityParam implements Serializable
    {
        /**
         * A fixed serial version keeps instances passed through an Intent readable by this class.
         */
        private static final long serialVersionUID = -1714906810448647285L;

        public String url = null;
        public String title = null;

        public WebViewPageActivityParam()
        {
        }

        public WebViewPageActivityParam(String url, String title)
        {
            this.url = url;
            this.title = title;
        }
    }

    private WebViewPageActivityParam m_param = null;
    /**
     * The views are referenced weakly, but the layout set as content view holds them strongly, so
     * get() returns them while that view tree exists.
     */
    private WeakReference<AppTopView> m_topView = null;
    private WeakReference<EvWebViewWithCtrl> m_webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Null when the Intent has no param; each later use of m_param checks it for null first.
        m_param = (WebViewPageActivityParam) getIntent()
            .getSerializableExtra(PARAM_KEY);

        prepareSubviews(WebViewPageActivity.this);
        prepareLogic(WebViewPageActivity.this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Page start, and the matching end in onPause, are recorded only for a non-empty title, so
        // both calls stay paired under the same name.
        if (m_param != null && !EvStringUtil.isEmpty(m_param.title))
        {
            StatisticLog.onPageStart(m_param.title);
        }
        if (m_param != null)
        {
            // Loading on every resume means returning to this activity starts again from the param
            // URL.
            m_webView.get().loadUrl(m_param.url);
        }
    }

    @Override
    protected void onPause()
    {
        if (m_param != null && !EvStringUtil.isEmpty(m_param.title))
        {
            StatisticLog.onPageEnd(m_param.title);
        }

        m_webView.get().stopLoading();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        m_param = null;
        // After clear, the weak reference yields null.
        m_webView.get().destroy();
        m_webView.clear();
        super.onDestroy();
    }

    private void prepareSubviews(Context context)
    {
        LinearLayout ll = new LinearLayout(context);
        setContentView(ll);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(KTVTool.getDefaultPageBgColor());

        m_topView = new WeakReference<AppTopView>(new KTVAppTopView(context));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the title bar spans the width at its
        // natural height.
        ll.addView(m_topView.get(), new LinearLayout.LayoutParams(-1, -2));

        m_webView = new WeakReference<EvWebViewWithCtrl>(new EvWebViewWithCtrl(context));
        // Zero height with weight 1 makes the web view fill all the vertical space left below the
        // title bar.
        ll.addView(m_webView.get(), new LinearLayout.LayoutParams(-1, 0, 1));
    }

    private void prepareLogic(final Context context)
    {
        // Custom items are cleared so the top view's own left, center and right buttons are used.
        m_topView.get().setCustomLeftItem(null);
        m_topView.get().setCustomCenterItem(null);
        m_topView.get().setCustomRightItem(null);

        // Auto update and the default listener are turned off so the left button only finishes
        // this activity.
        m_topView.get().setLeftButtonAutoUpdate(false);
        m_topView.get().setLeftButtonUseDefaultListener(false);
        m_topView.get().getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        m_topView.get().getLeftButton().setVisibility(View.VISIBLE);

        m_topView.get().setCenterButtonAutoUpdate(false);
        // With no param the center text is left unset.
        if (m_param != null)
            m_topView.get().getCenterButton().setText(m_param.title);

        m_topView.get().getRightButton().setVisibility(View.VISIBLE);
        m_topView.get()
            .getRightButton()
            .setIcon(
                     context.getResources()
                         .getDrawable(R.drawable.title_refresh_icon));
        m_topView.get().getRightButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Refresh reloads the param URL rather than the page currently shown.
                if (m_param != null)
                {
                    m_webView.get().loadUrl(m_param.url);
                }
            }
        });

        final WebSettings webSettings = m_webView.get().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // JavaScript is on, zoom works without built-in controls, and cached copies are used when
        // present even if expired; the control bar is always off here.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        m_webView.get().requestFocus();
        m_webView.get().setCtrlViewEnabled(false);

        m_webView.get().setOnLoadStartListener(new EvWebView.OnLoadStartListener()
        {
            @Override
            public void onLoadStart(EvWebView webView, String url, Bitmap bitmap)
            {
                EvLog.i(WebViewPageActivity.class.getSimpleName(),
                        "WebView onPageStarted...");
                EvLog.i(WebViewPageActivity.class.getSimpleName(), "URL = "
                    + url);
            }
        });
        m_webView.get().setOnLoadStopListener(new EvWebView.OnLoadStopListener()
        {
            @Override
            public void onLoadStop(EvWebView view, String newUrl)
            {
                EvLog.w(WebViewPageActivity.class.getSimpleName(),
                        "onPageFinished URL: " + newUrl);
            }
        });
        // The load and error listeners do nothing but log; errors are logged with code,
        // description and failing URL.
        m_webView.get().setOnReceivedErrorListener(new EvWebView.OnReceivedErrorListener()
        {
            @Override
            public void onReceivedError(EvWebView view, int errorCode,
                                        String description, String failingUrl)
            {
                EvLog.w(
                        WebViewPageActivity.class.getSimpleName(),
                        "onPageReceiveError,errorCode="
                                + errorCode);
                EvLog.w(
                        WebViewPageActivity.class.getSimpleName(),
                        "onPageReceiveError,description="
                                + description);
                EvLog.w(
                        WebViewPageActivity.class.getSimpleName(),
                        "onPageReceiveError,failingUrl="
                                + failingUrl);
            }
        });
    }
}
