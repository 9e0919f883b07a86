/*
 * Shows a web page inside an app page. onCreate keeps the param only when it is a TalentPageParam,
 * then builds an EvWebViewWithCtrl and sets it as the content view. The first onResume that has a
 * param loads its url, and a flag stops later resumes from reloading it. The load start and stop
 * callbacks log the URL and call the hint show and hide methods. onDestroy releases the web view
 * before the base class is torn down.
 */
package com.cynonex.MobileKTV.page.Talent;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;

public class TalentPage extends AppPage
{
    
    private final static String TAG = TalentPage.class.getSimpleName();
    private TalentPageParam m_param = null;
    private Context m_context = null;
    private EvWebViewWithCtrl m_webView = null;
    /**
     * Starts true so the first resume with a param loads the url; it is cleared before loading, so
     * the load happens at most once per page instance.
     */
    private boolean m_needToReload = true;
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
    	super.onCreate(param);
        m_context = getContext();
        // A null param or another param type leaves m_param null, so onResume never loads
        // anything.
        if (param != null && (param instanceof TalentPageParam))
        {
            m_param = (TalentPageParam)param;
        }
        
        initPageView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        
        if (m_param != null && m_needToReload)
        {
            m_needToReload = false;
            // A null or empty url still clears the reload flag, so the page stays blank on every
            // later resume as well.
            if (m_param.url != null && m_param.url.length() > 0)
            {
                m_webView.loadUrl(m_param.url);
            }
        }
    }
    
    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        super.onPause(reason);
    }
    
    @Override
    protected String getTitleText()
    {
        return "达人主页";
    }
    
    @Override
    protected void onDestroy()
    {
        if (m_webView != null)
        {
            // Releases the web view that initPageView created; the null check covers a page that
            // is destroyed before onCreate built it.
            m_webView.destroy();
        }
        super.onDestroy();
    }

    private void initPageView()
    {
        m_webView = new EvWebViewWithCtrl(m_context);
        
        setContentView(m_webView);
        
        WebSettings settings = m_webView.getSettings();
        // Pages get JavaScript and honor their viewport width; pinch zoom is allowed but the
        // on-screen zoom buttons are not shown.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        m_webView.requestFocus();
        
        m_webView.setCtrlViewEnabled(true);
        
        //开始加载回调
        m_webView.setOnLoadStartListener(new EvWebView.OnLoadStartListener()
        {
            @Override
            public void onLoadStart(EvWebView webview, String url, Bitmap favicon)
            {
                EvLog.i(TAG, "WebView onPageStarted...");
                EvLog.i(TAG, "URL = " + url);
                showHintView("加载中...");
            }
        });
        
        
        //停止加载回调
        m_webView.setOnLoadStopListener(new EvWebView.OnLoadStopListener()
        {
            @Override
            public void onLoadStop(EvWebView webview, String url)
            {
                EvLog.w(TAG , "onPageFinished URL: " + url);
                hideHintView();
            }
            
        });
        
        // Hides the top bar's right button and the bottom view, leaving only the title bar and the
        // web content.
        m_topView.getRightButton().setVisibility(View.GONE);
        
        setBottomViewVisible(false);
    }
    
    private void showHintView(String hint)
    {
        // Hints are ignored while the page is not in the resumed state.
        if (!isResume())
        {
            return;
        }

        
    }
    
    private void hideHintView()
    {
    }
    

    /**
     * Carries the url that is loaded on first resume; this page never reads songName or title.
     */
    public static class TalentPageParam extends AppPageParam
    {
        public String songName = null;
        public String url = null;
        public String title = null;
       
        public TalentPageParam(int pageId)
        {
            super(pageId);
        }
    }
}
