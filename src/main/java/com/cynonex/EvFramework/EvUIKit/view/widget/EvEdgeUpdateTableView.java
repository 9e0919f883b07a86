package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleTableView;

import java.util.List;

abstract public class EvEdgeUpdateTableView extends EvAutoUpdateTableViewBase {
    /**
     * Created by the subclass factories in init; each must also be a View, because init casts it
     * in order to add it to its container.
     */
    protected LoadViewProtocol headerLoadView = null;
    protected LoadViewProtocol footerLoadView = null;

    private _LoadViewContainer headerLoadViewContainer = null;
    /**
     * Cached by onVisibleItemChanged, so the offset getters return 0 while that edge's row is
     * scrolled out instead of measuring a stale position.
     */
    private boolean headerLoadViewVisible = false;
    private _LoadViewContainer footerLoadViewContainer = null;
    private boolean footerLoadViewVisible = false;

    /**
     * Set by onReloadData and consumed by the next onLayout, so the footer and header fix-ups run
     * once per reload, after the new rows are laid out.
     */
    private boolean _needFixStatus = false;

    public EvEdgeUpdateTableView(Context context) {
        super(context);
        init(context);
    }


    public EvEdgeUpdateTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public EvEdgeUpdateTableView(Context context,
                                 EvTableView.EvTableViewType tableViewType) {
        super(context, tableViewType);
        init(context);
    }


    public EvEdgeUpdateTableView(Context context,
                                 EvStyleTableView style) {
        super(context, style);
        init(context);
    }


    /**
     * Holds one load view and adds _topOffset pixels of empty space above it, which
     * fixFooterHeight uses to push the footer load view below the visible area.
     */
    private static class _LoadViewContainer extends RelativeLayout {

        private int _topOffset = 0;

        public _LoadViewContainer(Context context) {
            super(context);
        }


        /**
         * Stores the offset, mirrors it into each child's topMargin and requests a layout so
         * onMeasure and onLayout pick up the new value.
         */
        public void setTopOffset(int value) {
            _topOffset = value;

            for (int i = 0; i < getChildCount(); ++i) {
                ((RelativeLayout.LayoutParams) getChildAt(i).getLayoutParams()).topMargin = value;
            }

            requestLayout();
        }


        public int getTopOffset() {
            return _topOffset;
        }


        /**
         * Width is taken from the spec unchanged; height is the offset plus the tallest child
         * measured with unbounded height, e.g. offset 300 and a 60-pixel load view give 360.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
            int childHeight = 0;

            for (int i = 0; i < getChildCount(); ++i) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                childHeight = Math.max(childHeight, getChildAt(i).getMeasuredHeight());
            }

            setMeasuredDimension(selfWidth, _topOffset + childHeight);
        }


        /**
         * Every child spans the full width, from _topOffset down to the container's bottom.
         */
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); ++i) {
                getChildAt(i).layout(0, _topOffset, r - l, b - t);
            }
        }


        /**
         * overrideEnableFlag blocks automatic loading until the next touch down, up or cancel;
         * loadFailedFlag and loadNoMoreDataFlag block it until the edge is reset or re-enabled.
         */
        public boolean overrideEnableFlag = false;
        public boolean loadFailedFlag = false;
        public boolean loadNoMoreDataFlag = false;
    }


    /**
     * Clears both block flags. With resetPos it also scrolls any showing part of the header back
     * out, setting the override flag first so that this scroll cannot retrigger loading.
     */
    private void headerReset(boolean resetPos) {
        headerLoadViewContainer.loadFailedFlag = false;
        headerLoadViewContainer.loadNoMoreDataFlag = false;
        if (resetPos && headerGetOffset() > 0) {
            headerLoadViewContainer.overrideEnableFlag = true;
            headerSetOffset(0, true);
        }
    }


    /**
     * Pixels of the header load view showing below the list's top edge, e.g. load view bottom 150
     * and list top 100 give 50; returns 0 when header loading is disabled or the header row is not
     * visible.
     */
    private int headerGetOffset() {
        int ret = 0;

        if (isHeaderLoadEnabled() && headerLoadViewVisible) {
            Rect loadViewRect = EvUIKit.getViewPos((View) headerLoadView);
            Rect listViewRect = EvUIKit.getViewPos(getInternalListView());
            ret = Math.max(loadViewRect.bottom - listViewRect.top, 0);
        }

        return ret;
    }


    /**
     * Passes offset minus the load view's height as the scroll target, e.g. 0 - 60 = -60 when
     * fixHeaderOffset hides a 60-pixel view, and 60 - 60 = 0 for a manual start.
     */
    private void headerSetOffset(int offset, boolean animated) {
        if (isHeaderLoadEnabled()) {
            scrollItemToPosition(-1, -1, offset - headerLoadView.onGetHeight());
        }
    }


    protected void headerOnEnableStateChanged(boolean value) {
        // Both override flags are set so that the list change from swapping the header view cannot
        // auto-trigger loading at either edge.
        headerLoadViewContainer.overrideEnableFlag = true;
        footerLoadViewContainer.overrideEnableFlag = true;

        if (value) {
            setTableHeaderView(headerLoadViewContainer);
        } else {
            setTableHeaderView(null);
        }


        headerLoadViewContainer.loadFailedFlag = false;
        headerLoadViewContainer.loadNoMoreDataFlag = false;
        // When enabling, any part of the header that is already showing is hidden without
        // animation.
        if (value && headerGetOffset() > 0) {
            headerSetOffset(0, false);
        }
    }


    /**
     * Clears the block flags without moving the view, so the load view stays in place while
     * loading.
     */
    protected void headerOnLoading() {
        headerReset(false);
        headerLoadView.notifyLoading();
    }


    /**
     * Scrolls the header fully into view; the override flag keeps that scroll from starting a
     * second automatic load.
     */
    protected void headerOnManuallyStartLoading() {
        headerLoadViewContainer.overrideEnableFlag = true;
        headerSetOffset(headerLoadView.onGetHeight(), true);
    }


    protected void headerOnLoadFinish() {
        headerReset(true);
        headerLoadView.notifyLoadFinished();
    }


    /**
     * The failure flag stops a header that is still showing from auto-triggering again until the
     * next reset or enable change.
     */
    protected void headerOnLoadFailed() {
        headerReset(false);
        headerLoadViewContainer.loadFailedFlag = true;
        headerLoadView.notifyLoadFailed();
    }


    protected void headerOnLoadNoMoreData() {
        headerReset(false);
        headerLoadViewContainer.loadNoMoreDataFlag = true;
        headerLoadView.notifyLoadNoMoreData();
    }


    /**
     * Behaves the same as a finished load: flags are cleared, the header is scrolled out and the
     * view shows its finished state.
     */
    protected void headerOnLoadReset() {
        headerReset(true);
        headerLoadView.notifyLoadFinished();
    }


    /**
     * Footer counterpart of headerReset, with the same flag and scroll order.
     */
    private void footerReset(boolean resetPos) {
        footerLoadViewContainer.loadFailedFlag = false;
        footerLoadViewContainer.loadNoMoreDataFlag = false;
        if (resetPos && footerGetOffset() > 0) {
            footerLoadViewContainer.overrideEnableFlag = true;
            footerSetOffset(0, true);
        }
    }


    /**
     * Pixels of the footer load view showing above the list's bottom edge, e.g. list bottom 800
     * and load view top 760 give 40.
     */
    private int footerGetOffset() {
        int ret = 0;

        if (isFooterLoadEnabled() && footerLoadViewVisible) {
            Rect loadViewRect = EvUIKit.getViewPos((View) footerLoadView);
            Rect listViewRect = EvUIKit.getViewPos(getInternalListView());
            ret = Math.max(listViewRect.bottom - loadViewRect.top, 0);
        }

        return ret;
    }


    private void footerSetOffset(int offset, boolean animated) {
        if (isFooterLoadEnabled()) {
            // The target subtracts the container's padding as well, e.g. height 800, offset 60 and
            // padding 0 give 740.
            scrollItemToPosition(-1, -4, getHeight() - offset - footerLoadViewContainer.getTopOffset());
        }
    }


    protected void footerOnEnableStateChanged(boolean value) {
        headerLoadViewContainer.overrideEnableFlag = true;
        footerLoadViewContainer.overrideEnableFlag = true;

        if (value) {
            setTableFooterView(footerLoadViewContainer);
        } else {
            setTableFooterView(null);
        }

        footerLoadViewContainer.loadFailedFlag = false;
        footerLoadViewContainer.loadNoMoreDataFlag = false;
        if (value && footerGetOffset() > 0) {
            footerSetOffset(0, false);
        }
    }


    protected void footerOnLoading() {
        footerReset(false);
        footerLoadView.notifyLoading();
    }


    /**
     * Scrolls the footer into view; the override flag keeps that scroll from starting another
     * automatic load.
     */
    protected void footerOnManuallyStartLoading() {
        footerLoadViewContainer.overrideEnableFlag = true;
        footerSetOffset(footerLoadView.onGetHeight(), true);
    }


    protected void footerOnLoadFinish() {
        footerReset(true);
        footerLoadView.notifyLoadFinished();
    }


    /**
     * The failure flag keeps a footer that is still showing from auto-triggering until it is reset
     * or re-enabled.
     */
    protected void footerOnLoadFailed() {
        footerReset(false);
        footerLoadViewContainer.loadFailedFlag = true;
        footerLoadView.notifyLoadFailed();
    }


    protected void footerOnLoadNoMoreData() {
        footerReset(false);
        footerLoadViewContainer.loadNoMoreDataFlag = true;
        footerLoadView.notifyLoadNoMoreData();
    }


    protected void footerOnLoadReset() {
        footerReset(true);
        footerLoadView.notifyLoadFinished();
    }


    /**
     * Contract for the views returned by the factories. onGetHeight supplies the height used for
     * scroll targets, and setOnLoadListener receives the listener that starts loading for that
     * edge.
     */
    public interface LoadViewProtocol {
        public void notifyLoading();

        public void notifyLoadNoMoreData();

        public void notifyLoadFailed();

        public void notifyLoadFinished();

        public int onGetHeight();

        public void setOnLoadListener(OnLoadListener listener);

        public void setIsHeaderLoadView(boolean isHeaderLoadView);
    }

    /**
     * Called from init during this class's constructor, before any subclass field initializers
     * have run.
     */
    abstract protected LoadViewProtocol headerLoadViewOnCreate(Context context);

    abstract protected LoadViewProtocol footerLoadViewOnCreate(Context context);

    /**
     * Wraps each load view in its own container as a full-width child, and routes each view's load
     * listener to headerNotifyLoading or footerNotifyLoading.
     */
    private void init(Context context) {
        headerLoadView = headerLoadViewOnCreate(context);
        footerLoadView = footerLoadViewOnCreate(context);

        headerLoadViewContainer = new _LoadViewContainer(context);
        headerLoadViewContainer.addView((View) headerLoadView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) ((View) headerLoadView).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        footerLoadViewContainer = new _LoadViewContainer(context);
        footerLoadViewContainer.addView((View) footerLoadView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) ((View) footerLoadView).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        headerLoadView.setIsHeaderLoadView(true);
        headerLoadView.setOnLoadListener(new OnLoadListener() {
            public void onLoad(EvAutoUpdateTableViewBase tableView) {
                headerNotifyLoading();
            }
        });
        footerLoadView.setIsHeaderLoadView(false);
        footerLoadView.setOnLoadListener(new OnLoadListener() {
            public void onLoad(EvAutoUpdateTableViewBase tableView) {
                footerNotifyLoading();
            }
        });
    }


    /**
     * Clears both override flags at the start and end of each gesture, so a user drag can trigger
     * loading while programmatic scrolls between gestures cannot. Other actions pass straight
     * through.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                headerLoadViewContainer.overrideEnableFlag = false;
                footerLoadViewContainer.overrideEnableFlag = false;
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                headerLoadViewContainer.overrideEnableFlag = false;
                footerLoadViewContainer.overrideEnableFlag = false;
            }
            break;
        }


        return super.dispatchTouchEvent(ev);
    }


    protected void onReloadData() {
        _needFixStatus = true;

        // The null checks cover a call made before init has created the containers.
        if (headerLoadViewContainer != null) {
            headerLoadViewContainer.overrideEnableFlag = true;
        }
        if (footerLoadViewContainer != null) {
            footerLoadViewContainer.overrideEnableFlag = true;
        }

        super.onReloadData();
    }


    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (_needFixStatus) {
            _needFixStatus = false;

            // The fix-ups run in posted runnables after this layout pass. The header fix is posted
            // again, so fixHeaderOffset measures positions after any footer padding change has
            // been applied.
            post(new Runnable() {
                public void run() {
                    fixFooterHeight();

                    post(new Runnable() {
                        public void run() {
                            fixHeaderOffset();
                        }
                    });
                }
            });
        }
    }


    protected void onVisibleItemChanged() {
        super.onVisibleItemChanged();

        // The visibility of the header and footer views is cached here for the offset getters.
        headerLoadViewVisible = (getItem(SECTION_TABLEVIEW, ROW_TABLE_HEADERVIEW) != null);
        footerLoadViewVisible = (getItem(SECTION_TABLEVIEW, ROW_TABLE_FOOTERVIEW) != null);

        // fix footer
        if (isFooterLoadEnabled()) {
            // Whenever the footer row leaves view, its padding is dropped.
            if (!footerLoadViewVisible) {
                if (footerLoadViewContainer.getTopOffset() != 0) {
                    footerLoadViewContainer.setTopOffset(0);
                }
            }
        }

        // A pull of more than one pixel with no block flag starts loading. The override flag is
        // set before posting so that later visibility changes in the same gesture post nothing
        // more.
        if (isHeaderLoadEnabled()
                && !headerLoadViewContainer.loadFailedFlag
                && !headerLoadViewContainer.loadNoMoreDataFlag
                && !headerLoadViewContainer.overrideEnableFlag
                && headerLoadViewVisible && headerGetOffset() > 1) {
            headerLoadViewContainer.overrideEnableFlag = true;
            post(new Runnable() {
                public void run() {
                    headerNotifyLoading();
                }
            });
        }
        if (isFooterLoadEnabled()
                && !footerLoadViewContainer.loadFailedFlag
                && !footerLoadViewContainer.loadNoMoreDataFlag
                && !footerLoadViewContainer.overrideEnableFlag
                && footerLoadViewVisible && footerGetOffset() > 1) {
            footerLoadViewContainer.overrideEnableFlag = true;
            post(new Runnable() {
                public void run() {
                    footerNotifyLoading();
                }
            });
        }
    }


    private void fixHeaderOffset() {
        if (headerGetOffset() > 0) {
            headerSetOffset(0, false);
        }
    }


    /**
     * When the footer is visible but the rows do not fill the list, this pads the footer container
     * by table height plus the header showing minus the footer's distance from the list top, e.g.
     * 800 + 0 - 500 = 300.
     */
    private void fixFooterHeight() {
        // fix footer
        if (isFooterLoadEnabled() && footerLoadViewVisible) {
            EvTableViewCell firstCell = getCell(0, 0);
            if (firstCell != null) {
                // The first cell lies above the list top, so the list is already scrolled into its
                // rows and the padding is left as it is.
                if (EvUIKit.getViewPos(firstCell).top < EvUIKit.getViewPos(getInternalListView()).top) {
                    return;
                }
            } else {
                // Without a first cell, any visible entry with non-negative section and row means
                // rows are showing without row 0, so the padding is left unchanged.
                List<EvTableView.IndexPath> visibleItems = getVisibleItem();
                for (int i = 0; i < visibleItems.size(); ++i) {
                    if (visibleItems.get(i).section >= 0 && visibleItems.get(i).row >= 0) {
                        return;
                    }
                }
            }

            Rect footerLoadViewRect = EvUIKit.getViewPos(footerLoadViewContainer);
            Rect listViewRect = EvUIKit.getViewPos(getInternalListView());
            int newOffset = Math.max(0,
                    getHeight() + headerGetOffset()
                            - (footerLoadViewRect.top - listViewRect.top));

            // The padding and reloadStatus are applied only when the value actually changes.
            if (newOffset != footerLoadViewContainer.getTopOffset()) {
                footerLoadViewContainer.setTopOffset(newOffset);
                reloadStatus();
            }
        } else {
            // A footer that is hidden or disabled loses its padding.
            if (footerLoadViewContainer.getTopOffset() != 0) {
                footerLoadViewContainer.setTopOffset(0);
            }
        }
    }
}
