/*
 * A horizontally scrolling list that holds every adapter item at once in a single LinearLayout row
 * inside the scroll view. Setting an adapter, or any data change, rebuilds the whole row through
 * populate. The old children are offered to the RecyclerListener and removed. Then one fresh view
 * is created for each position, with no reuse, and each gets a click listener that reports to the
 * inherited OnItemClickListener.
 */
package com.cynonex.CommonUI.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排成一行的列表：适配器数据改变时重建各项，旧的项交给 RecyclerListener 回收
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

    public interface RecyclerListener {
        void onMovedToScrapHeap(View view);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * The only direct child of the scroll view; all item views live here.
     */
    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private RecyclerListener mRecyclerListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        // A HorizontalScrollView takes a single child, so the row wraps its content width and
        // fills the height.
        addView(mRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setRecyclerListener(RecyclerListener listener) {
        mRecyclerListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its changes from rebuilding this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    private void populate() {
        for (int i = 0; i < mRow.getChildCount(); i++) {
            if (mRecyclerListener != null) {
                mRecyclerListener.onMovedToScrapHeap(mRow.getChildAt(i));
            }
        }
        mRow.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // A null convert view means no recycling: every rebuild asks the adapter for a new
            // view.
            final View view = mAdapter.getView(i, null, mRow);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position and view are captured for each item, so the listener
                        // reports the index the view had when it was created.
                        mOnItemClickListener.onItemClick(TwoWayAbsListView.this, view, position, mAdapter.getItemId(position));
                    }
                }
            });
            mRow.addView(view);
        }
    }
}
