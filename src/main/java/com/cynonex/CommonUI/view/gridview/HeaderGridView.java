/*
 * A GridView that puts header views above its data by wrapping the adapter. Each header fills one
 * whole row of cells: the first cell holds the header inside a full-width frame, and the rest hold
 * invisible placeholders. Whether to wrap is decided in setAdapter, so headers must be added
 * before it is called; with no headers the adapter passes through unchanged. The wrapper then
 * reads the header list live to map grid positions to data positions.
 */
package com.cynonex.CommonUI.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部视图的 GridView：每个头部独占一行（占 numColumns 个位置，首格放头部、其余为空格），
 * 因此数据项的位置 = 网格位置 - getNumColumnsCompat() * getHeaderViewCount()。
 */
public class HeaderGridView extends GridView {
    private final List<View> mHeaderViews = new ArrayList<View>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect only for an adapter set after this call, because setAdapter decides whether to
     * wrap.
     */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    public int getNumColumnsCompat() {
        // getNumColumns can be zero or negative; using at least 1 keeps the header-cell count and
        // the division in getView valid.
        return Math.max(getNumColumns(), 1);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(mHeaderViews.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    /** 头部宽度取整个网格的宽度 */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the header to the grid's inner width instead of one column's width; the
            // height keeps the grid's spec.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Changes in the wrapped adapter are passed on, so the grid refreshes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int headerCells() {
            // For example, 3 columns and 2 headers reserve 6 leading cells, so grid position 7 is
            // data position 1.
            return getNumColumnsCompat() * mHeaderViews.size();
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells use IGNORE_ITEM_VIEW_TYPE so the grid does not recycle them, and
            // getView builds a new container or placeholder each time.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return mAdapter.getView(position - headerCells(), convertView, parent);
            }
            int columns = getNumColumnsCompat();
            // Integer division maps each cell to its header row; with 3 columns, cells 3 to 5
            // belong to header 1.
            View header = mHeaderViews.get(position / columns);
            if (position % columns == 0) {
                FullWidthLayout container = new FullWidthLayout(getContext());
                // A view can have only one parent, so the header is detached from any earlier
                // container before it is wrapped again.
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                container.addView(header);
                return container;
            }
            // 行内其余格子留空，高度与头部相同
            View placeholder = new View(getContext());
            // INVISIBLE, unlike GONE, keeps the cell taking up space in the row.
            placeholder.setVisibility(View.INVISIBLE);
            placeholder.setMinimumHeight(header.getHeight());
            return placeholder;
        }
    }
}
