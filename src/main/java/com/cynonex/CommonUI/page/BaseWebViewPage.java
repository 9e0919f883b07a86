/*
 * Routes the back key through the page's web view history: while getWebView returns a view that
 * can go back, back navigates that view; otherwise the page's default back handling runs.
 */
package com.cynonex.CommonUI.page;

import android.webkit.WebView;

import com.cynonex.CommonUI.view.AppPage;

public abstract class BaseWebViewPage extends AppPage
{

    @Override
    protected boolean onBackKeyClick()
    {
        WebView webView = getWebView();
        if (null != webView && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
        {
            return super.onBackKeyClick();
        }
    }

    protected abstract WebView getWebView();

}
