/*
 * Concrete edge-update table view whose header and footer load views each show a centered loading
 * hint and status text. After a failure they also show a full-size, transparent retry button. init
 * takes the six status texts from the default EvStyleEdgeUpdateTableViewBasic style, and the
 * setters can change them later. Each setter stores its text and copies it into the matching
 * LoadView. The parent constructor creates both LoadViews through the factory methods before this
 * class's init runs, so init's setter calls can reach them.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.res.style.EvStyleEdgeUpdateTableViewBasic;
import com.cynonex.EvFramework.res.style.EvStyleTableView;

public class EvEdgeUpdateTableViewBasic extends EvEdgeUpdateTableView {
    /**
     * Kept here so the getters still return the configured text when a subclass factory returns a
     * load view other than LoadView.
     */
    private String _edgeHeaderTextLoading = null;
    private String _edgeHeaderTextLoadFailed = null;
    private String _edgeHeaderTextLoadNoMoreData = null;

    private String _edgeFooterTextLoading = null;
    private String _edgeFooterTextLoadFailed = null;
    private String _edgeFooterTextLoadNoMoreData = null;

    public EvEdgeUpdateTableViewBasic(Context context) {
        super(context);
        init(context);
    }


    public EvEdgeUpdateTableViewBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public EvEdgeUpdateTableViewBasic(Context context,
                                      EvTableView.EvTableViewType tableViewType) {
        super(context, tableViewType);
        init(context);
    }


    public EvEdgeUpdateTableViewBasic(Context context,
                                      EvStyleTableView style) {
        super(context, style);
        init(context);
    }


    /**
     * Only a LoadView receives the text, and it appears on the next matching notify call rather
     * than immediately.
     */
    public void setEdgeHeaderTextLoading(String text) {
        _edgeHeaderTextLoading = text;
        if (headerLoadView instanceof LoadView) {
            ((LoadView) headerLoadView).edgeTextLoading = text;
        }
    }

    public String getEdgeHeaderTextLoading() {
        return _edgeHeaderTextLoading;
    }

    public void setEdgeHeaderTextLoadFailed(String text) {
        _edgeHeaderTextLoadFailed = text;
        if (headerLoadView instanceof LoadView) {
            ((LoadView) headerLoadView).edgeTextLoadFailed = text;
        }
    }

    public String getEdgeHeaderTextLoadFailed() {
        return _edgeHeaderTextLoadFailed;
    }

    public void setEdgeHeaderTextLoadNoMoreData(String text) {
        _edgeHeaderTextLoadNoMoreData = text;
        if (headerLoadView instanceof LoadView) {
            ((LoadView) headerLoadView).edgeTextLoadNoMoreData = text;
        }
    }

    public String getEdgeHeaderTextLoadNoMoreData() {
        return _edgeHeaderTextLoadNoMoreData;
    }

    public void setEdgeFooterTextLoading(String text) {
        _edgeFooterTextLoading = text;
        if (footerLoadView instanceof LoadView) {
            ((LoadView) footerLoadView).edgeTextLoading = text;
        }
    }

    public String getEdgeFooterTextLoading() {
        return _edgeFooterTextLoading;
    }

    public void setEdgeFooterTextLoadFailed(String text) {
        _edgeFooterTextLoadFailed = text;
        if (footerLoadView instanceof LoadView) {
            ((LoadView) footerLoadView).edgeTextLoadFailed = text;
        }
    }

    public String getEdgeFooterTextLoadFailed() {
        return _edgeFooterTextLoadFailed;
    }

    public void setEdgeFooterTextLoadNoMoreData(String text) {
        _edgeFooterTextLoadNoMoreData = text;
        if (footerLoadView instanceof LoadView) {
            ((LoadView) footerLoadView).edgeTextLoadNoMoreData = text;
        }
    }

    public String getEdgeFooterTextLoadNoMoreData() {
        return _edgeFooterTextLoadNoMoreData;
    }

    /**
     * Runs inside the parent constructor, so each new LoadView starts with null texts until init
     * copies the style texts into it.
     */
    protected LoadViewProtocol headerLoadViewOnCreate(Context context) {
        return new LoadView(context);
    }

    protected LoadViewProtocol footerLoadViewOnCreate(Context context) {
        return new LoadView(context);
    }

    private void init(Context context) {
        EvStyleEdgeUpdateTableViewBasic style = EvStyleEdgeUpdateTableViewBasic.defaultStyle();

        setEdgeHeaderTextLoading(style.edgeHeaderTextLoading);
        setEdgeHeaderTextLoadFailed(style.edgeHeaderTextLoadFailed);
        setEdgeHeaderTextLoadNoMoreData(style.edgeHeaderTextLoadNoMoreData);
        setEdgeFooterTextLoading(style.edgeFooterTextLoading);
        setEdgeFooterTextLoadFailed(style.edgeFooterTextLoadFailed);
        setEdgeFooterTextLoadNoMoreData(style.edgeFooterTextLoadNoMoreData);
    }

    /**
     * Places a full-size, transparent button beneath a centered row that holds the loading hint
     * and status text; the notify methods switch which parts show.
     */
    private class LoadView extends RelativeLayout implements LoadViewProtocol {
        public String edgeTextLoading = null;
        public String edgeTextLoadFailed = null;
        public String edgeTextLoadNoMoreData = null;

        private OnLoadListener _onLoadListener = null;

        private Button _button = null;
        private LinearLayout _container = null;
        private EvLoadingHintView _loadingHintView = null;
        private TextView _statusView = null;

        public LoadView(Context context) {
            super(context);

            // Keeps the view at least one standard item high even when its status text is null.
            setMinimumHeight(EvStyleCommon.defaultStyle().itemSizeHintNormal);

            _button = new Button(context);
            addView(_button, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The button is visible only after notifyLoadFailed. It calls the listener with a null
            // table view, and the parent's listener ignores that argument and restarts loading for
            // its edge.
            _button.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (_onLoadListener != null) {
                        _onLoadListener.onLoad(null);
                    }
                }
            });
            // Removing the background leaves the button invisible to the eye while it still takes
            // taps.
            _button.setBackgroundDrawable(null);

            _container = new LinearLayout(context);
            addView(_container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) _container.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            _container.setOrientation(LinearLayout.HORIZONTAL);
            // Because the row is not clickable, taps over the text pass through to the button
            // beneath it.
            _container.setClickable(false);

            _loadingHintView = new EvLoadingHintView(context);
            _container.addView(_loadingHintView);
            ((LinearLayout.LayoutParams) _loadingHintView.getLayoutParams()).gravity = Gravity.CENTER;

            _statusView = new TextView(context);
            _container.addView(_statusView);
            ((LinearLayout.LayoutParams) _statusView.getLayoutParams()).gravity = Gravity.CENTER;
            _statusView.setTextColor(0xff888888);

            // Starts in the idle state: no retry button and no loading hint.
            _button.setVisibility(INVISIBLE);
            _loadingHintView.setVisibility(GONE);
        }


        /**
         * When a layout is pending, re-measures at the current width with unbounded height, so a
         * text change made just before is reflected in the returned height without waiting for
         * layout.
         */
        public int onGetHeight() {
            if (isLayoutRequested()) {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED));
            }
            return getMeasuredHeight();
        }


        /**
         * Left empty here, since header and footer look the same.
         */
        public void setIsHeaderLoadView(boolean isHeaderLoadView) {
            // just for more complex view
        }


        public void setOnLoadListener(OnLoadListener listener) {
            _onLoadListener = listener;
        }


        /**
         * Hides the retry button and starts the hint animation next to the loading text.
         */
        public void notifyLoading() {
            _button.setVisibility(INVISIBLE);
            _statusView.setText(edgeTextLoading);
            _loadingHintView.setVisibility(VISIBLE);
            _loadingHintView.startAnimating();
            updateLayout();
        }


        /**
         * Clears the text and stops and hides the hint, returning to the idle state.
         */
        public void notifyLoadFinished() {
            _button.setVisibility(INVISIBLE);
            _statusView.setText(null);
            _loadingHintView.stopAnimating();
            _loadingHintView.setVisibility(GONE);
            updateLayout();
        }


        /**
         * Shows the retry button, the only state in which a tap can restart loading.
         */
        public void notifyLoadFailed() {
            _button.setVisibility(VISIBLE);
            _statusView.setText(edgeTextLoadFailed);
            _loadingHintView.stopAnimating();
            _loadingHintView.setVisibility(GONE);
            updateLayout();
        }


        public void notifyLoadNoMoreData() {
            _button.setVisibility(INVISIBLE);
            _statusView.setText(edgeTextLoadNoMoreData);
            _loadingHintView.stopAnimating();
            _loadingHintView.setVisibility(GONE);
            updateLayout();
        }


        /**
         * Each state change alters the text or visibility, so the view asks for a layout for its
         * size to be recomputed.
         */
        private void updateLayout() {
            requestLayout();
        }
    }

}
