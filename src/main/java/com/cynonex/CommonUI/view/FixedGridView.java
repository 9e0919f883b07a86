/*
 * Lays out adapter views in a fixed grid of rows × cols cells built from nested LinearLayouts with
 * equal weights, so every row and every cell gets the same share of space. setOption stores the
 * options, listens for adapter changes and builds the grid. Each rebuild first hands all
 * previously created cell views to the recycle listener and then asks the adapter for fresh ones.
 * setOption must run before reloadView, since building reads the options.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class FixedGridView extends LinearLayout {

    private LinkedList<View>  mLoadedViews        = new LinkedList<View>();
    private ViewRecycleListener    mViewRecycleListener;

    private Option            mOption;

    public static class Option {
        public BaseAdapter                  adapter;
        public int                          rows;
        public int                          cols;
    }
    public FixedGridView(Context context) {
        super(context);
        init(context);
    }

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOption( Option option ) {
        mOption = option;
        // Only onChanged rebuilds the grid; onInvalidated does nothing beyond the base call.
        if ( mOption.adapter != null ) {
            mOption.adapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onInvalidated() {
                    super.onInvalidated();
                }

                @Override
                public void onChanged() {
                    initView();
                }

            });
        }
        initView();
    }

    public void setOnViewRecycleListener( ViewRecycleListener l ) {
        mViewRecycleListener = l;
    }

    public static interface ViewRecycleListener {
        public void onViewRecycle( View view );
    }

    private void init(Context context) {
        setOrientation( LinearLayout.VERTICAL );
    }

    private void initView() {
        // 先清理之前的View
        recycleAllViews();

        for ( int i = 0; i < mOption.rows; ++i ) {
            LinearLayout rowLayout = new LinearLayout( getContext() );
            rowLayout.setOrientation( LinearLayout.HORIZONTAL );
            // Rows get height 0 with weight 1, and cells get width 0 with weight 1, splitting the
            // space evenly.
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f );
            addView( rowLayout, rowParams );

            for ( int j = 0; j < mOption.cols; ++j ) {
                LinearLayout cellLayout = new LinearLayout( getContext() );
                cellLayout.setOrientation( LinearLayout.VERTICAL );
                LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f );
                rowLayout.addView( cellLayout, cellLayoutParams );

                // Items fill the grid row by row: with cols = 3, row 1, column 0 holds item 3.
                // Cells past the adapter's count, or all cells when no adapter is set, stay as
                // empty containers.
                int itemIndex = mOption.cols * i + j;
                if ( mOption.adapter != null && itemIndex < mOption.adapter.getCount() ) {

                    // convertView is always null, so the adapter creates a new view for each cell
                    // on every rebuild.
                    View cellView = mOption.adapter.getView( itemIndex, null, cellLayout );
                    if ( cellView != null ) {
                        mLoadedViews.add( cellView );
                        LinearLayout.LayoutParams cellViewParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
                        cellLayout.addView( cellView, cellViewParams );
                    }
                }
            }
        }

    }

    public void reloadView() {
        initView();
    }

    public void recycleAllViews() {
        // The rows are removed from this layout before the listener sees any view, and each cell
        // view stays inside its detached cell container. Views are handed over in the order they
        // were added, and are dropped without notice when no listener is set.
        removeAllViews();
        while ( !mLoadedViews.isEmpty() ) {
            recycleView( mLoadedViews.remove() );
        }
    }

    protected void recycleView( View v ) {
        if ( v!=null && mViewRecycleListener!=null ) {
            mViewRecycleListener.onViewRecycle( v );
        }
    }

}
