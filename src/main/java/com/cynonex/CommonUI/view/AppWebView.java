/*
 * Supplies a chrome client whose onReceivedTitle first runs the base handling and then passes the
 * page title to the listener set on this view. The client reaches this view through its owner
 * reference. It drops the title when the owner or the listener is null.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;

/**
 * 应用的网页视图：在 EvWebViewWithCtrl 之上报告网页标题
 */
public class AppWebView extends EvWebViewWithCtrl {

    public interface IOnReceiveWebTitleListener {
        void onReceiveTitle(String title);
    }

    private IOnReceiveWebTitleListener mOnReceiveWebTitleListener;

    public AppWebView(Context context) {
        super(context);
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnReceiveWebTitleListener(IOnReceiveWebTitleListener listener) {
        mOnReceiveWebTitleListener = listener;
    }

    @Override
    protected EvWebView.EvWebChromeClient onCreateWebChromeClient() {
        // Passes this view as the owner, which is how the client finds the listener.
        return new EvWebViewWithCtrl.EvWebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Looked up each time a title arrives, so a listener set or cleared later is
                // honoured.
                AppWebView owner = (AppWebView) this.owner.get();
                if (owner != null && owner.mOnReceiveWebTitleListener != null) {
                    owner.mOnReceiveWebTitleListener.onReceiveTitle(title);
                }
            }
        };
    }
}
