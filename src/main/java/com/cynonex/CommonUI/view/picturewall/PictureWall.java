/*
 * Shows a list of items as a wall of image cells inside a refreshable list: the first list row
 * holds one wide cell, the second two, and every later row three. The caller passes sizes through
 * setOption and a PictureWallAdapter through setAdapter. The inner BaseAdapter turns list
 * positions into rows, maps each row's columns to item positions and asks the PictureWallAdapter
 * for the cell views. It stamps each cell with its owner and location so that clicks report back
 * through the OnCellViewClickListener. Top and bottom refresh events from the TryRefreshableView
 * are forwarded to the PictureWallRefreshListener.
 */
package com.cynonex.CommonUI.view.picturewall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cynonex.common.R;

public class PictureWall extends LinearLayout {
    private static final String TAG = PictureWall.class.getSimpleName();
    private static final int TYPE_ROW0 = 0;
    private static final int TYPE_ROW1 = 1;
    private static final int TYPE_ROW_OTHER = 2;

    private ListView mListView;

    /**
     * Cells per row for row 0, row 1 and all later rows; getView hard-codes the same 1, 2 and 3
     * counts.
     */
    private int[] mColumnNumArray = new int[]{
            1, 2, 3
    };

    /**
     * Height-to-width ratio per row kind; getRowHWRatio uses the last entry for any row index past
     * the end.
     */
    private float[] mRowHWRatioArray = new float[]{
            0.7f, 0.7f, 0.9f
    };

    private int mMarginBetweenCells;

    /**
     * Filled by setOption: the cell width for each row kind, after the margins between cells are
     * taken off.
     */
    private int mCellWidthArray[];

    private int mRowHeightArray[];

    private PictureWallAdapter mPictureWallAdapter;

    OnCellViewClickListener mCellViewClickListener;

    private int mPicWallWidth;

    private TryRefreshableView mTryRV;

    private PictureWallRefreshListener mRefreshListener;

    public static class PictureWallOption {
        public int width;
        public int marginBetweenCells;
    }

    public PictureWall(Context context) {
        super(context);
        init(context);
    }

    public PictureWall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Must run before rows are built, because getView sizes new rows from mPicWallWidth and
     * mMarginBetweenCells, which default to 0. The margin also becomes the list divider, so the
     * vertical gaps match the horizontal ones.
     */
    public void setOption(PictureWallOption option) {
        mMarginBetweenCells = option.marginBetweenCells;
        mPicWallWidth = option.width;

        mListView.setDividerHeight(mMarginBetweenCells);

        mCellWidthArray = new int[mColumnNumArray.length];
        for (int i = 0; i < mCellWidthArray.length; i++) {
            int columnNum = mColumnNumArray[i];
            // With width 300 and margin 6, one column gives 300, two give (300 - 6) / 2 = 147 and
            // three give (300 - 12) / 3 = 96; integer division drops any remainder.
            mCellWidthArray[i] = (mPicWallWidth - mMarginBetweenCells * (columnNum - 1)) / columnNum;
        }

        mRowHeightArray = new int[mRowHWRatioArray.length];
        for (int i = 0; i < mRowHeightArray.length; i++) {
            // Same example: 0.7 * 300 = 210, 0.7 * 147 = 102.9 truncated to 102, and 0.9 * 96 =
            // 86.4 truncated to 86.
            mRowHeightArray[i] = (int) (mRowHWRatioArray[i] * getCellWidth(i));
        }
    }

    public void performTopDownRefresh() {
        mTryRV.performDownRefresh();
    }

    public static interface PictureWallRefreshListener {
        void onTopDownRefresh();

        void onBottomUpRefresh();
    }

    public void setRefreshListener(PictureWallRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public static interface OnCellViewClickListener {
        void onCellViewClick(PictureWall parent, PictureWallCellView cellView, int position, int row, int col);
    }

    public void setOnCellViewClickListener(OnCellViewClickListener l) {
        mCellViewClickListener = l;
    }

    public void finishRefresh() {
        mTryRV.finishRefresh();
    }

    /**
     * The list is bound to the inner mBaseAdapter, which reads counts and views from the given
     * adapter. Its getCount uses that adapter with no null check, so the adapter is stored before
     * the list is bound.
     */
    public void setAdapter(PictureWallAdapter adapter) {
        mPictureWallAdapter = adapter;
        mListView.setAdapter(mBaseAdapter);
    }

    /**
     * Clamps out-of-range rows to the last entry, so every row from 2 on gets the three-column
     * width. Needs setOption first, because the array is null until then.
     */
    private int getCellWidth(int row) {
        int length = mCellWidthArray.length;
        return row >= 0 && row < length ? mCellWidthArray[row] : mCellWidthArray[length - 1];
    }


    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.widget_picture_wall, this);
        mTryRV = (TryRefreshableView) v.findViewById(R.id.tryRV);
        mListView = (ListView) v.findViewById(R.id.list_view);
        // When a row goes to the scrap heap, every cell in it is reset to its default drawable, so
        // a reused row does not show old images while new ones load. The cast expects each list
        // child to be a PictureWallRow.
        mListView.setRecyclerListener(new ListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                PictureWallRow row = (PictureWallRow) view;
                row.recycle();
            }
        });
        mTryRV.lv = mListView;
        // Refresh events are forwarded only when a listener is set; a refresh that happens before
        // setRefreshListener reaches no one.
        mTryRV.setRefreshListener(new TryRefreshableView.RefreshListener() {
            @Override
            public void onDownRefresh() {
                if (mRefreshListener != null) {
                    mRefreshListener.onTopDownRefresh();
                }
            }
        });

        mTryRV.setOnBottomListener(new TryRefreshableView.OnBottomListener() {
            @Override
            public void onBottom() {
                if (mRefreshListener != null) {
                    mRefreshListener.onBottomUpRefresh();
                }
            }
        });
    }

    public void notifyDataSetChanged() {
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
        }
    }

    private float getRowHWRatio(int row) {
        int length = mRowHWRatioArray.length;
        return row >= 0 && row < length ? mRowHWRatioArray[row] : mRowHWRatioArray[length - 1];
    }

    /**
     * One list item here is one row of the wall, not one picture.
     */
    private BaseAdapter mBaseAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int rowIndex = position;
            int type = getItemViewType(position);

            PictureWallRow row;
            // convertView is reused only when its type matches, so the reused row has the column
            // count this row needs; otherwise a new row is built.
            if (rowIndex == 0) {
                if (convertView != null && type == TYPE_ROW0) {
                    row = (PictureWallRow) convertView;
                } else {
                    row = new PictureWallRow(getContext(), 1, mMarginBetweenCells, mPicWallWidth, getRowHWRatio(rowIndex));
                }

                // The row's current cell, which is null in a new row, is passed as convertView so
                // the PictureWallAdapter can rebind it; setCellView swaps views only if a
                // different one comes back.
                PictureWallCellView cellView = mPictureWallAdapter.getView(0, rowIndex, 0, row.getCellView(0), row.getColumn(0));
                cellView.setOwner(PictureWall.this);
                cellView.setLocation(0, rowIndex, 0);
                row.setCellView(0, cellView);
            } else if (rowIndex == 1) {
                if (convertView != null && type == TYPE_ROW1) {
                    row = (PictureWallRow) convertView;
                } else {
                    row = new PictureWallRow(getContext(), 2, mMarginBetweenCells, mPicWallWidth, getRowHWRatio(rowIndex));
                }

                for (int i = 0; i < 2; i++) {
                    // Row 1 holds items 1 and 2. With only two items the loop stops, and the
                    // second column is left without any visibility change.
                    if (i + 1 >= mPictureWallAdapter.getCount()) {
                        break;
                    }
                    PictureWallCellView cellView = mPictureWallAdapter.getView(i + 1, rowIndex, i, row.getCellView(i), row.getColumn(i));
                    cellView.setOwner(PictureWall.this);
                    cellView.setLocation(i + 1, rowIndex, i);
                    row.setCellView(i, cellView);
                }
            } else {
                if (convertView != null && type == TYPE_ROW_OTHER) {
                    row = (PictureWallRow) convertView;
                } else {
                    row = new PictureWallRow(getContext(), 3, mMarginBetweenCells, mPicWallWidth, getRowHWRatio(rowIndex));
                }

                // rows from index 2 on hold three items each, after the 1 + 2 items of the first two rows
                int start = (rowIndex - 2) * 3 + 3;

                // For row 3, start = 1 * 3 + 3 = 6, so its columns hold items 6, 7 and 8.
                for (int i = 0; i < 3; i++) {
                    // The last row may be only partly filled. Columns past the item count are
                    // hidden.
                    if (start + i >= mPictureWallAdapter.getCount()) {
                        row.getColumn(i).setVisibility(View.INVISIBLE);
                        continue;
                    }
                    // Shown again because a reused row may have had this column hidden as a partly
                    // filled last row.
                    row.getColumn(i).setVisibility(View.VISIBLE);
                    PictureWallCellView cellView = mPictureWallAdapter.getView(start + i, rowIndex, i, row.getCellView(i), row.getColumn(i));
                    cellView.setOwner(PictureWall.this);
                    cellView.setLocation(start + i, rowIndex, i);
                    row.setCellView(i, cellView);
                }
            }
            return row;
        }

        @Override
        public int getItemViewType(int position) {
            // The types follow the three row shapes, so ListView only hands getView a convertView
            // of the same shape.
            int rowIndex = position;
            if (rowIndex == 0) {
                return TYPE_ROW0;
            } else if (rowIndex == 1) {
                return TYPE_ROW1;
            }
            return TYPE_ROW_OTHER;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Rows needed for the item count: 1 row for one item, 2 rows for two or three, then
            // two rows plus a rounded-up third of the rest. For 7 items, (7 - 3 + 2) / 3 + 2 = 4
            // rows, and the last row holds only item 6.
            int count = mPictureWallAdapter.getCount();
            if (count == 1) {
                return 1;
            } else if (count == 2 || count == 3) {
                return 2;
            } else if (count > 3) {
                return (count - 3 + 2) / 3 + 2;
            }
            // A zero or negative count gives an empty list.
            return 0;
        }
    };

}
