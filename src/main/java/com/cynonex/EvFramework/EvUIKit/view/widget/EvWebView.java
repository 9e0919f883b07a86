/*
 * Wraps one WebView subclass inside a RelativeLayout and forwards most WebView calls to it. init
 * creates the inner view through an overridable factory and adds it to fill the layout. It then
 * installs chrome and page clients from overridable factories, and applies a transparent
 * background and default size, alignment and margin. The page client sends page start, page finish
 * and errors to this view's listeners through a weak owner reference. loadUrl adds a "version"
 * header holding the app's version name unless told not to. The back key moves back through the
 * page history when it can. destroy tears the inner view down and sets it to null.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class EvWebView extends RelativeLayout {

    public interface OnLoadStartListener {
        void onLoadStart(EvWebView webView, String url, Bitmap favicon);
    }

    public interface OnLoadStopListener {
        void onLoadStop(EvWebView web, String url);
    }

    public interface OnReceivedErrorListener {
        void onReceivedError(EvWebView web, int errorCode, String description, String failingUrl);
    }

    /**
     * Adds nothing beyond a weak owner reference that subclasses can use.
     */
    public static class EvWebChromeClient extends WebChromeClient {

        /**
         * Held weakly, so get() returns null once the owner has been collected.
         */
        protected WeakReference<EvWebView> owner = null;

        public EvWebChromeClient(EvWebView owner) {
            this.owner = new WeakReference<EvWebView>(owner);
        }
    }

    public static class EvWebViewClient extends WebViewClient {

        /**
         * Held weakly, like the chrome client's owner. The callbacks below read the listener
         * fields straight through get().
         */
        protected WeakReference<EvWebView> owner = null;

        public EvWebViewClient(EvWebView owner) {
            this.owner = new WeakReference<EvWebView>(owner);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reports page start with the owner view, the URL and the favicon, but only if a start
            // listener is set.
            if (owner.get()._onLoadStartListener != null)
                owner.get()._onLoadStartListener.onLoadStart(owner.get(), url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reports page finish to the stop listener, if one is set.
            if (owner.get()._onLoadStopListener != null)
                owner.get()._onLoadStopListener.onLoadStop(owner.get(), url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Passes the error code, description and failing URL on unchanged.
            if (owner.get()._onReceivedErrorListener != null)
                owner.get()._onReceivedErrorListener.onReceivedError(owner.get(), errorCode, description, failingUrl);
        }
    }

    // a proxy for WebView
    protected static class EvWebViewInternal extends WebView {

        public EvWebViewInternal(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public EvWebViewInternal(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public EvWebViewInternal(Context context) {
            super(context);
        }
    }

    /**
     * Created in init and set to null by destroy.
     */
    private EvWebViewInternal _webViewInternal = null;

    // 记录WebView的对齐模式
    private int _webViewInternalAlign = 0;

    // 记录WebView的边界
    private EvMargin _webViewInternalMargin = new EvMargin();
    /**
     * Version name is looked up lazily on the first loadUrl that adds the header, then reused.
     */
    private String _packageVersionName = null;

    // set when a key down was handled, so that its matching up key is absorbed
    private boolean _backKeyDownProcessed = false;
    private boolean _menuKeyDownProcessed = false;

    private OnLoadStartListener _onLoadStartListener = null;
    private OnLoadStopListener _onLoadStopListener = null;
    private OnReceivedErrorListener _onReceivedErrorListener = null;

    public EvWebView(Context context) {
        super(context);
        init(context);
    }

    public EvWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called exactly once from init, before the clients are installed. Subclasses can return their
     * own EvWebViewInternal subclass.
     */
    protected EvWebViewInternal onWebViewInternalCreate(Context context) {
        return new EvWebViewInternal(context);
    }

    protected void onWebViewInternalUpdate(EvWebViewInternal webViewInternal) {
        // Order matters. setWebViewInternalAlign builds new LayoutParams from the current width
        // and height, so size is set first. The margin comes last because replacing the params
        // resets margins to zero.
        webViewInternal.setBackgroundColor(Color.TRANSPARENT);
        // 设置默认尺寸
        setWebViewInternalWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setWebViewInternalHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置默认对齐模式
        setWebViewInternalAlign(EvAlign.Center);
        // 设置默认边界
        setWebViewInternalMargin(EvMargin.Zero);
    }

    protected EvWebViewInternal _webViewInternal() {
        return _webViewInternal;
    }

    /**
     * 设置WebView的流式宽度
     *
     * @param width
     *            流式宽度
     */
    public void setWebViewInternalWidth(int width) {
        ((LayoutParams) _webViewInternal.getLayoutParams()).width = width;
    }

    /**
     * 获取WebView的流式宽度
     *
     * @return 流式宽度
     */
    public int getWebViewInternalWidth() {
        // Width and height are read straight from the inner view's current LayoutParams, so they
        // show the latest setter or alignment change.
        return ((LayoutParams) _webViewInternal.getLayoutParams()).width;
    }

    /**
     * 设置WebView的流式高度
     *
     * @param height
     *            流式高度
     */
    public void setWebViewInternalHeight(int height) {
        ((LayoutParams) _webViewInternal.getLayoutParams()).height = height;
    }

    /**
     * 获取WebView的流式高度
     *
     * @return 流式高度
     */
    public int getWebViewInternalHeight() {
        return ((LayoutParams) _webViewInternal.getLayoutParams()).height;
    }

    public WebView getWebView() {
        return _webViewInternal;
    }

    /**
     * 设置WebView的对齐模式，对流式布局生效
     *
     * @param align
     *            EvAlign的对齐模式
     */
    public void setWebViewInternalAlign(int align) {
        // The stored value is only the flags; getWebViewInternalAlign returns it as given.
        _webViewInternalAlign = align;

        // The fresh params keep only width and height, dropping earlier margins and rules.
        // Example: set margin 10, then change alignment, and the margin in the layout is back to 0
        // while getWebViewInternalMargin still reports 10.
        LayoutParams lp = new LayoutParams(getWebViewInternalWidth(), getWebViewInternalHeight());

        // 转换对齐模式
        EvAlign.setupRelativeLayoutParam(align, lp);

        // 更新布局
        _webViewInternal.setLayoutParams(lp);
    }

    /**
     * 获取WebView的对齐模式
     *
     * @return 对齐模式
     */
    public int getWebViewInternalAlign() {
        return this._webViewInternalAlign;
    }

    /**
     * 设置WebView的四边边界
     *
     * @param margin
     *            四边边界
     */
    public void setWebViewInternalMargin(EvMargin margin) {
        // Stores a copy, so later edits to the caller's object do not change the stored margin.
        // The layout params take the passed values as they are now.
        _webViewInternalMargin = new EvMargin(margin);

        // 更新布局参数
        ((LayoutParams) _webViewInternal.getLayoutParams()).setMargins(margin.left, margin.top, margin.right,
                margin.bottom);
    }

    /**
     * 获取WebView的四边边界
     *
     * @return 四边边界
     */
    public EvMargin getWebViewInternalMargin() {
        // Returns the stored copy itself, so edits to it change what later calls return but not
        // the layout. It is null after destroy.
        return _webViewInternalMargin;
    }

    public void addJavascriptInterface(Object object, String name) {
        _webViewInternal.addJavascriptInterface(object, name);
    }

    public boolean canGoBack() {
        return _webViewInternal.canGoBack();
    }

    public boolean canGoBackOrForward(int steps) {
        return _webViewInternal.canGoBackOrForward(steps);
    }

    public boolean canGoForward() {
        return _webViewInternal.canGoForward();
    }

    /**
     * destroy the webview object
     */
    public void destroy() {
        // 把要显示的url设置为空
        _webViewInternal.getSettings().setJavaScriptEnabled(false);
        // After destroy the inner view is null and is not removed from this layout. Methods that
        // call it directly throw NullPointerException, except _pauseTimers and _resumeTimers. With
        // the clients cleared, no more listener callbacks happen.
        _webViewInternal.loadUrl("");
        _webViewInternal.reload();
        _webViewInternal.stopLoading();
        _webViewInternal.setWebViewClient(null);
        _webViewInternal.setWebChromeClient(null);

        // 设置访问脚本关闭
        _webViewInternal.getSettings().setJavaScriptEnabled(false);
        _webViewInternal.freeMemory();
        _webViewInternal.clearCache(false);
        _webViewInternal.destroy();
        _webViewInternal = null;

        _webViewInternalMargin = null;

        _onLoadStartListener = null;
        _onLoadStopListener = null;
        _onReceivedErrorListener = null;
    }

    /**
     * Pauses the WebView timers.
     */
    public void _pauseTimers() {
        // The null check turns this into a no-op after destroy.
        if (null != _webViewInternal) {
            _webViewInternal.pauseTimers();
        }
    }

    /**
     * Resumes the WebView timers.
     */
    public void _resumeTimers() {
        // Likewise does nothing after destroy.
        if (null != _webViewInternal) {
            _webViewInternal.resumeTimers();
        }
    }

    public void freeMemory() {
        _webViewInternal.freeMemory();
    }

    public int getProgress() {
        return _webViewInternal.getProgress();
    }

    public WebSettings getSettings() {
        return _webViewInternal.getSettings();
    }

    public String getUrl() {
        return _webViewInternal.getUrl();
    }

    public void goBack() {
        _webViewInternal.goBack();
    }

    public void goBackOrForward(int steps) {
        _webViewInternal.goBackOrForward(steps);
    }

    public void goForward() {
        _webViewInternal.goForward();
    }

    public void loadData(String data, String mimeType, String encoding) {
        _webViewInternal.loadData(data, mimeType, encoding);
    }

    public void loadUrl(String url) {
        // With null headers, the three-argument form creates a map and adds the version header.
        loadUrl(url, null);
    }

    public void loadUrl(String url, Map<String, String> extraHeaders) {
        loadUrl(url, extraHeaders, true);
    }

    public void loadUrl(String url, Map<String, String> extraHeaders, boolean isAddVersionEnable) {

        // 添加版本信息
        if (isAddVersionEnable) {
            // A map passed in by the caller gets the "version" entry put into it directly.
            if (null == extraHeaders) {
                extraHeaders = new HashMap<String, String>(1);
            }

            // If the package is not found, the error is printed and the name stays null. null is
            // then sent as the header value, and the lookup is tried again on the next call
            // because isEmpty(null) is true.
            if (TextUtils.isEmpty(_packageVersionName)) {
                try {
                    _packageVersionName = getContext().getPackageManager()
                            .getPackageInfo(getContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            extraHeaders.put("version", _packageVersionName);
        }

        // When isAddVersionEnable is false, the caller's headers, even null, go through unchanged.
        _webViewInternal.loadUrl(url, extraHeaders);
    }

    public void reload() {
        _webViewInternal.reload();
    }

    public void stopLoading() {
        _webViewInternal.stopLoading();
    }

    public void setWebChromeClient(WebChromeClient client) {
        _webViewInternal.setWebChromeClient(client);
    }

    /**
     * Returns true only when the history allowed a back step and goBack was called.
     */
    public boolean onBackKeyClick() {
        boolean bProcessed = false;

        if (canGoBack()) {
            goBack();
            bProcessed = true;
        }

        return bProcessed;
    }

    /**
     * Always returns false here; a subclass can override it to take the menu key.
     */
    public boolean onMenuKeyClick() {
        boolean bProcessed = false;

        return bProcessed;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A down that onBackKeyClick or onMenuKeyClick handles returns true and sets the flag. The
        // matching up then clears the flag and returns false without passing it to the children.
        // Example: back pressed with history goes back on down, and the up is absorbed. Without
        // history both events reach super.
        boolean ret = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (onBackKeyClick()) {
                    _backKeyDownProcessed = true;
                    return ret;
                }
            } else {
                // This branch covers any non-down action. If the down was not handled the flag is
                // false and the event falls through to super.
                if (_backKeyDownProcessed) {
                    _backKeyDownProcessed = false;
                    return false;
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (onMenuKeyClick()) {
                    _menuKeyDownProcessed = true;
                    return ret;
                }
            } else {
                if (_menuKeyDownProcessed) {
                    _menuKeyDownProcessed = false;
                    return false;
                }
            }
        }

        // Every other key, and any back or menu event not handled above, goes to the normal child
        // dispatch.
        ret = super.dispatchKeyEvent(event);

        return ret;
    }

    public void setOnLoadStartListener(OnLoadStartListener listener) {
        _onLoadStartListener = listener;
    }

    public OnLoadStartListener getOnLoadStartListener() {
        return _onLoadStartListener;
    }

    public void setOnLoadStopListener(OnLoadStopListener listener) {
        _onLoadStopListener = listener;
    }

    public OnLoadStopListener getOnLoadStopListener() {
        return this._onLoadStopListener;
    }

    public void setOnReceivedErrorListener(OnReceivedErrorListener listener) {
        _onReceivedErrorListener = listener;
    }

    public OnReceivedErrorListener getOnReceivedErrorListener() {
        return this._onReceivedErrorListener;
    }

    /**
     * Overridable factory; a subclass returns its own EvWebChromeClient to add behaviour.
     * setWebChromeClient can replace it later.
     */
    protected EvWebChromeClient onCreateWebChromeClient() {
        return new EvWebChromeClient(this);
    }

    /**
     * Overridable factory; a subclass can extend EvWebViewClient and keep the listener forwarding
     * by calling super.
     */
    protected EvWebViewClient onCreateWebViewClient() {
        return new EvWebViewClient(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        _webViewInternal = onWebViewInternalCreate(context);
        // Added to fill the layout. onWebViewInternalUpdate then sets its final size, alignment
        // and margin.
        this.addView(_webViewInternal, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _webViewInternal.setWebChromeClient(onCreateWebChromeClient());
        _webViewInternal.setWebViewClient(onCreateWebViewClient());

        // Runs after the clients are set, so an overriding subclass sees a fully wired inner view.
        onWebViewInternalUpdate(_webViewInternal);
    }
}
