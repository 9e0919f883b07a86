/*
 * A web view that adds two overlay children: a progress bar and a bottom navigation bar with back,
 * forward, refresh and stop buttons. Each constructor calls init, which creates both children
 * through overridable factory hooks, adds them and then applies default size, alignment and
 * margins. The ctrl bar starts disabled. On each page-load progress change, the chrome client
 * scales the value to a 0–1 fraction for the progress bar and asks the ctrl bar to refresh its
 * button states. Back, menu and touch events go to overridable ctrl hooks first and reach the base
 * web view only if a hook declines them.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.res.style.EvStyleWebViewWithCtrl;

import java.lang.ref.WeakReference;

/**
 * Every progress/ctrl setter and getter dereferences the child views, so they are valid only
 * between init and destroy.
 */
public class EvWebViewWithCtrl extends EvWebView {

    /**
     * Filled by onProgressViewCreate during init; onProgressUpdate casts it to EvProgressView, so
     * an override returning another view type must also override onProgressUpdate.
     */
    protected View progressView = null;
    /**
     * When false, onProgressUpdate skips the view entirely, so page loads neither update nor
     * reveal it.
     */
    private boolean _progressViewEnabled = true;
    /**
     * Cached only for the getter; the real placement lives in the rules that EvAlign writes into
     * the view's layout params.
     */
    private int _progressViewAlign = 0;
    /**
     * Holds a separate EvMargin built by the setter; the getter returns this stored object, not
     * the one the caller passed in.
     */
    private EvMargin _progressViewMargin = new EvMargin();

    /**
     * onCtrlUpdate refreshes this only when it is a CtrlView, so an override may return any view
     * without breaking progress callbacks.
     */
    protected View ctrlView = null;
    private boolean _ctrlViewEnabled = true;
    private int _ctrlViewAlign = 0;
    private EvMargin _ctrlViewMargin = new EvMargin();

    public EvWebViewWithCtrl(Context context) {
        super(context);
        // Runs after super returns, so the progress and ctrl views are created after the base web
        // view's own setup.
        init(context);
    }

    public EvWebViewWithCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvWebViewWithCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // ------------------------------------------------------------------------
    // Progress View
    // ------------------------------------------------------------------------

    protected View onProgressViewCreate(Context ctx) {
        // Default factory; the returned view is added with whatever layout params addView assigns,
        // and the setters below cast those to RelativeLayout.LayoutParams.
        return new EvProgressView(ctx);
    }

    /**
     * Order matters: width and height are written into the existing params before
     * setProgressViewAlign replaces them. The margin comes last because the params built by the
     * align setter carry no margins, so a margin set earlier would be dropped.
     */
    protected void onProgressViewUpdate(View progressView) {
        this.setProgressViewEnabled(true);
        this.setProgressViewWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setProgressViewHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setProgressViewAlign(EvAlign.TopInner);
        this.setProgressViewMargin(EvMargin.Zero);
    }

    /**
     * progress is a fraction from the chrome client, e.g. newProgress 45 gives 0.45 and the bar is
     * shown; 100 gives 1.0 and 0 gives 0.0, and both hide it, so the bar appears only mid-load.
     */
    protected void onProgressUpdate(float progress) {
        if (this._progressViewEnabled) {
            // set progress
            ((EvProgressView) progressView).setProgress(progress);

            // show/hide progress view
            if ((progress <= 0) || (progress >= 1)) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes visibility immediately; while enabled, onProgressUpdate may hide and show the bar
     * again on later loads.
     */
    public void setProgressViewEnabled(boolean enabled) {
        this._progressViewEnabled = enabled;
        this.progressView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public boolean isProgressViewEnabled() {
        return this._progressViewEnabled;
    }

    /**
     * Edits the current params in place instead of replacing them, so alignment rules and margins
     * already set are kept.
     */
    public void setProgressViewWidth(int width) {
        ((RelativeLayout.LayoutParams) this.progressView.getLayoutParams()).width = width;
    }

    public int getProgressViewWidth() {
        return ((RelativeLayout.LayoutParams) this.progressView.getLayoutParams()).width;
    }

    public void setProgressViewHeight(int height) {
        ((RelativeLayout.LayoutParams) this.progressView.getLayoutParams()).height = height;
    }

    public int getProgressViewHeight() {
        return ((RelativeLayout.LayoutParams) this.progressView.getLayoutParams()).height;
    }

    /**
     * Builds fresh params from the current width and height and lets EvAlign add the rules. Any
     * earlier margin is discarded, so call setProgressViewMargin after this.
     */
    public void setProgressViewAlign(int align) {
        this._progressViewAlign = align;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                this.getProgressViewWidth(), this
                .getProgressViewHeight());
        EvAlign.setupRelativeLayoutParam(align, lp);
        this.progressView.setLayoutParams(lp);
    }

    public int getProgressViewAlign() {
        return this._progressViewAlign;
    }

    public void setProgressViewMargin(EvMargin margin) {
        // Stored as a new EvMargin built from the argument, while the values passed to setMargins
        // are read from the argument itself.
        this._progressViewMargin = new EvMargin(margin);
        ((RelativeLayout.LayoutParams) this.progressView.getLayoutParams()).setMargins(
                margin.left, margin.top, margin.right, margin.bottom
                );
    }

    public EvMargin getProgressViewMargin() {
        return this._progressViewMargin;
    }

    // ------------------------------------------------------------------------
    // Ctrl View
    // ------------------------------------------------------------------------

    protected View onCtrlViewCreate(Context ctx) {
        // Passes this view as owner; CtrlView keeps it only through a weak reference.
        return new CtrlView(ctx, this);
    }

    /**
     * Unlike the progress defaults, visibility is left alone here; init disables the bar later
     * through setCtrlViewEnabled(false).
     */
    protected void onCtrlViewUpdate(View ctrlView) {
        this.setCtrlViewWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setCtrlViewHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setCtrlViewAlign(EvAlign.BottomInner);
        this.setCtrlViewMargin(EvMargin.Zero);
    }

    /**
     * Returning true consumes the back key before the web view sees it; the default lets the base
     * class handle it.
     */
    protected boolean onCtrlBackKey() {
        return false;
    }

    protected boolean onCtrlMenuKey() {
        return false;
    }

    /**
     * Returning true swallows the whole touch event, so neither the web page nor either overlay
     * bar receives it.
     */
    protected boolean onCtrlTouchEvent(MotionEvent evt) {
        return false;
    }

    /**
     * Reached from the chrome client on every progress change, which keeps the button states in
     * step with loading.
     */
    protected void onCtrlUpdate() {
        if (this.ctrlView instanceof CtrlView) {
            ((CtrlView) this.ctrlView).onUpdate();
        }
    }

    /**
     * Toggles the bar and keeps the web view's bottom internal margin in step with it, so page
     * content is not hidden under the bar.
     */
    public void setCtrlViewEnabled(boolean enabled) {
        this._ctrlViewEnabled = enabled;
        this.ctrlView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (enabled) {
            // measure ctrl view
            this.ctrlView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            // set webview margin so that the ctrl view remains on the screen
            this.setWebViewInternalMargin(new EvMargin(0, 0, 0, this.ctrlView.getMeasuredHeight()));
        } else {
            // reset webview  margin
            this.setWebViewInternalMargin(EvMargin.Zero);
        }
    }

    public boolean isCtrlViewEnabled() {
        return this._ctrlViewEnabled;
    }

    public void setCtrlViewWidth(int width) {
        ((RelativeLayout.LayoutParams) this.ctrlView.getLayoutParams()).width = width;
    }

    public int getCtrlViewWidth() {
        return ((RelativeLayout.LayoutParams) this.ctrlView.getLayoutParams()).width;
    }

    public void setCtrlViewHeight(int height) {
        ((RelativeLayout.LayoutParams) this.ctrlView.getLayoutParams()).height = height;
    }

    public int getCtrlViewHeight() {
        return ((RelativeLayout.LayoutParams) this.ctrlView.getLayoutParams()).height;
    }

    /**
     * Same rebuild as setProgressViewAlign: new params keep the width and height but drop margins,
     * so set the margin after this.
     */
    public void setCtrlViewAlign(int align) {
        this._ctrlViewAlign = align;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                this.getCtrlViewWidth(), this
                .getCtrlViewHeight());
        EvAlign.setupRelativeLayoutParam(align, lp);
        this.ctrlView.setLayoutParams(lp);
    }

    public int getCtrlViewAlign() {
        return this._ctrlViewAlign;
    }

    public void setCtrlViewMargin(EvMargin margin) {
        this._ctrlViewMargin = new EvMargin(margin);
        ((RelativeLayout.LayoutParams) this.ctrlView.getLayoutParams()).setMargins(
                margin.left, margin.top, margin.right, margin.bottom
                );
    }

    public EvMargin getCtrlViewMargin() {
        return this._ctrlViewMargin;
    }

    // ------------------------------------------------------------------------
    // Override methods
    // ------------------------------------------------------------------------

    @Override
    public void destroy() {
        // The base class is destroyed first, then the child and margin references are cleared; any
        // setter or getter called afterwards dereferences null.
        super.destroy();
        this.progressView = null;
        this._progressViewMargin = null;
        this.ctrlView = null;
        this._ctrlViewMargin = null;
    }

    @Override
    public boolean onBackKeyClick() {
        // The ctrl hook gets the first chance, and only a false result falls through to the base
        // web view's handling.
        if (this.onCtrlBackKey()) {
            // handle on ctrl
            return true;
        }
        // handle on webview
        return super.onBackKeyClick();
    }

    @Override
    public boolean onMenuKeyClick() {
        if (this.onCtrlMenuKey()) {
            // handle on ctrl
            return true;
        }
        // handle on webview
        return super.onMenuKeyClick();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Intercepts at dispatch, before any child including the ctrl buttons, so a true result
        // from the hook blocks every touch in this view.
        if (this.onCtrlTouchEvent(ev)) {
            // handle on ctrl
            return true;
        }
        // handle on webview
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected EvWebView.EvWebChromeClient onCreateWebChromeClient() {
        // Returns the subclass whose onProgressChanged drives both the progress bar and the ctrl
        // bar refresh.
        return new EvWebChromeClient(this);
    }

    @Override
    protected EvWebView.EvWebViewClient onCreateWebViewClient() {
        return new EvWebViewClient(this);
    }

    // ------------------------------------------------------------------------
    // Private methods
    // ------------------------------------------------------------------------

    private void init(Context ctx) {
        // create progress view
        this.progressView = this.onProgressViewCreate(ctx);
        // Added before onProgressViewUpdate because the update's setters cast and mutate the
        // layout params that addView assigns.
        this.addView(this.progressView);
        this.onProgressViewUpdate(this.progressView);

        // create ctrl view
        this.ctrlView = this.onCtrlViewCreate(ctx);
        this.addView(this.ctrlView);
        this.onCtrlViewUpdate(this.ctrlView);

        // set webview align and margin
        int ctrlView_Height = EvStyleWebViewWithCtrl.defaultStyle()
                .backgroundImage().getIntrinsicHeight();
        this.setWebViewInternalAlign(EvAlign.TopInner);
        this.setWebViewInternalMargin(new EvMargin(0, 0, 0, ctrlView_Height));

        // disable ctrl view by default
        this.setCtrlViewEnabled(false);
    }

    // ========================================================================
    // class EvWebViewClient
    // ========================================================================

    public static class EvWebViewClient extends EvWebView.EvWebViewClient {
        /**
         * Adds no behaviour; it exists so onCreateWebViewClient returns a type declared by this
         * class.
         */
        public EvWebViewClient(EvWebView owner) {
            super(owner);
        }
    }

    // ========================================================================
    // class EvWebChromeClient
    // ========================================================================

    public static class EvWebChromeClient extends EvWebView.EvWebChromeClient {
        public EvWebChromeClient(EvWebView owner) {
            super(owner);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs 0–100 and is divided by 100, so 60 becomes 0.6. The owner is read
            // from the base client's weak reference and cast, so it must be an EvWebViewWithCtrl.
            super.onProgressChanged(view, newProgress);
            ((EvWebViewWithCtrl) super.owner.get())
                    .onProgressUpdate(((float) newProgress) / 100.0f);
            ((EvWebViewWithCtrl) super.owner.get())
                    .onCtrlUpdate();
        }
    }

    // ========================================================================
    // class CtrlView
    // ========================================================================

    protected static class CtrlView extends LinearLayout {

        /**
         * Weak so the bar does not keep the web view alive; every use calls get() and assumes the
         * owner still exists.
         */
        private WeakReference<EvWebView> _owner = null;

        private EvButton _backBtn = null;
        private EvButton _forwardBtn = null;
        private EvButton _refreshBtn = null;
        private EvButton _stopBtn = null;

        // --------------------------------------------------------------------
        // Constructor
        // --------------------------------------------------------------------

        public CtrlView(Context context, EvWebView owner) {
            super(context);
            // save owner
            this._owner = new WeakReference<EvWebView>(owner);
            // init
            this.init(context);
        }

        // --------------------------------------------------------------------
        // Public methods
        // --------------------------------------------------------------------

        public void onUpdate() {
            // refresh/stop button
            boolean loading = false;
            // The page counts as loading only when progress is strictly between 0 and 100. For
            // example, 37 sets loading, which hides refresh and shows stop; 100 shows refresh
            // again.
            if ((this._owner.get().getProgress() != 100) && (this._owner.get().getProgress() != 0)) {
                loading = true;
            }
            this._backBtn.setEnabled(this._owner.get().canGoBack());
            this._forwardBtn.setEnabled(this._owner.get().canGoForward());
            // Refresh is enabled only when a non-empty URL is loaded; a null or empty URL disables
            // it.
            if ((this._owner.get().getUrl() != null) && (this._owner.get().getUrl().length() > 0)) {
                this._refreshBtn.setEnabled(true);
            } else {
                this._refreshBtn.setEnabled(false);
            }
            this._refreshBtn.setVisibility(loading ? View.GONE : View.VISIBLE);
            this._stopBtn.setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        // --------------------------------------------------------------------
        // Private methods
        // --------------------------------------------------------------------

        private void init(Context ctx) {
            // Subviews must exist before prepareResource styles them and prepareLogic wires their
            // click listeners.
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.prepareSubView(ctx);
            this.prepareResource(ctx);
            this.prepareLogic();
        }

        private void prepareSubView(Context ctx) {
            RelativeLayout container;
            // back btn
            container = new RelativeLayout(ctx);
            // Each cell has width 0 and weight 1, so the three cells split the bar's width
            // equally.
            this.addView(container, new LinearLayout.LayoutParams(
                    0, RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0f
            ));
            this._backBtn = new EvButton(ctx);
            container.addView(this._backBtn, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            ((RelativeLayout.LayoutParams) this._backBtn.getLayoutParams()).addRule(
                    RelativeLayout.CENTER_IN_PARENT
            );
            // forward btn
            container = new RelativeLayout(ctx);
            this.addView(container, new LinearLayout.LayoutParams(
                    0, RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0f
            ));
            this._forwardBtn = new EvButton(ctx);
            container.addView(this._forwardBtn, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            ((RelativeLayout.LayoutParams) this._forwardBtn.getLayoutParams()).addRule(
                    RelativeLayout.CENTER_IN_PARENT
            );
            // refresh/stop btn
            container = new RelativeLayout(ctx);
            this.addView(container, new LinearLayout.LayoutParams(
                    0, RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0f
            ));
            this._refreshBtn = new EvButton(ctx);
            container.addView(this._refreshBtn, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            ((RelativeLayout.LayoutParams) this._refreshBtn.getLayoutParams()).addRule(
                    RelativeLayout.CENTER_IN_PARENT
            );
            // Stop shares the third cell with refresh, and both are centred on the same spot;
            // onUpdate shows exactly one of them.
            this._stopBtn = new EvButton(ctx);
            container.addView(this._stopBtn, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            ((RelativeLayout.LayoutParams) this._stopBtn.getLayoutParams()).addRule(
                    RelativeLayout.CENTER_IN_PARENT
            );

            // layout all sub view
            for (int i = 0; i < this.getChildCount(); i++) {
                View view = this.getChildAt(i);
                ((LinearLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER;
            }

            // by default, hide stop btn
            this._stopBtn.setVisibility(View.GONE);
        }

        private void prepareResource(Context ctx) {
            EvStyleWebViewWithCtrl style = EvStyleWebViewWithCtrl.defaultStyle();
            // The same background drawable's intrinsic height is the bar-height estimate used in
            // the outer init.
            this.setBackgroundDrawable(style.backgroundImage());
            this._backBtn.setBackgroundDrawable(style.backButtonImage());
            this._forwardBtn.setBackgroundDrawable(style.forwardButtonImage());
            this._refreshBtn.setBackgroundDrawable(style.refreshButtonImage());
            this._stopBtn.setBackgroundDrawable(style.stopButtonImage());
        }

        private void prepareLogic() {
            this._backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each handler forwards directly to the owner's navigation method; enabling
                    // and disabling the buttons is left to onUpdate.
                    CtrlView.this._owner.get().goBack();
                }
            });
            this._forwardBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CtrlView.this._owner.get().goForward();
                }
            });
            this._refreshBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CtrlView.this._owner.get().reload();
                }
            });
            this._stopBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CtrlView.this._owner.get().stopLoading();
                }
            });
        }

    }
}
