/*
 * Lays out one wall row as equal-weight columns, each a vertical LinearLayout holding at most one
 * cell view of fixed size. PictureWall places cells with setCellView, reads them back with
 * getCellView for reuse, and calls recycle when the row is scrapped.
 */
package com.cynonex.CommonUI.view.picturewall;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PictureWallRow extends LinearLayout {

    private int mCellWidth;

    private int mCellHeight;

    private int mColumn = 1;

    public PictureWallRow(Context context, int column, int margin, int rowWidth, float hwRatio) {
        super(context);
        mColumn = column;
        setOrientation(HORIZONTAL);
        // 透明
        setBackgroundColor(Color.TRANSPARENT);
        // With width 300, margin 6 and three columns, the cell width is 96, and with ratio 0.9 the
        // height is 86. The columns have weight 1, so each is 100 wide.
        mCellWidth = (rowWidth - (mColumn - 1) * margin) / mColumn;
        mCellHeight = (int) (mCellWidth * hwRatio);
        for (int i = 0; i < mColumn; i++) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(VERTICAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, mCellHeight);
            llp.weight = 1;
            // Left, center and right gravity push the spare column width into the gaps. The
            // 96-wide cells sit at 0, 102 and 204 inside 100-wide columns, leaving 6 between
            // cells. A single column gets LEFT.
            if (i == 0) {
                ll.setGravity(Gravity.LEFT);
            } else if (i == mColumn - 1) {
                ll.setGravity(Gravity.RIGHT);
            } else {
                ll.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            addView(ll, llp);
        }
    }

    public int getColumn() {
        return mColumn;
    }

    public int getItemWidth() {
        return mCellWidth;
    }

    public void recycle() {
        for (int i = 0; i < mColumn; i++) {
            LinearLayout column = (LinearLayout) getChildAt(i);
            PictureWallCellView cellView = (PictureWallCellView) column.getChildAt(0);
            if (cellView != null) {
                cellView.recycle();
            }
        }
    }

    public ViewGroup getColumn(int column) {
        return (ViewGroup) getChildAt(column);
    }

    public void setCellView(int column, PictureWallCellView cellView) {
        ViewGroup vg = getColumn(column);
        // The swap is skipped when the adapter returned the same view, which avoids a remove and
        // re-add on each bind.
        if (vg.getChildAt(0) != cellView) {
            vg.removeAllViews();
            vg.addView(cellView, mCellWidth, mCellHeight);
        }
    }

    public PictureWallCellView getCellView(int column) {
        ViewGroup vg = getColumn(column);
        // Null while the column is still empty; recycle checks for that as well.
        return (PictureWallCellView) vg.getChildAt(0);
    }

}
