package com.cynonex.MobileKTV.book.widget;

import android.content.Context;

import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;

public class TableViewCell extends EvTableViewCell {
    private OnCellClickListener mOnCellClickListener;
    private boolean mClickEnabled = true;

    public TableViewCell(Context context, int reuseIdentifier) {
        super(context, reuseIdentifier);
    }

    /**
     * handle the click event on the cell
     * <p>
     * If this cell is clickable, run its {@link OnCellClickListener#onCellClick()}
     * </p>
     * 
     * @return
     *         <p>
     *         true if this cell is clickable
     *         </p>
     *         <p>
     *         If not clickable, return false and do nothing
     *         </p>
     */
    public final boolean respondCellClick() {
        boolean ret = false;

        // A disabled cell returns false and its listener is not called.
        if (mClickEnabled) {
            ret = true;
            if (mOnCellClickListener != null) {
                mOnCellClickListener.onCellClick();
            }
        }

        return ret;
    }

    /**
     * set the OnCellClickListener of this cell
     * 
     * @param onClickListener
     *            OnCellClickListener for this cell
     */
    public void setOnCellClickListener(OnCellClickListener onClickListener) {
        this.mOnCellClickListener = onClickListener;
    }

    /**
     * enable/disable cell click
     * 
     * @param enabled
     *            true for enabling this cell, false for disabling
     */
    public void setClickEnabled(boolean enabled) {
        // Highlighting follows the enabled flag and only changes when the flag does.
        if (this.mClickEnabled != enabled) {
            this.mClickEnabled = enabled;

            if (enabled) {
                setHighlightable(true);
            } else {
                setHighlightable(false);
            }
        }
    }

    /**
     * the cell listener for respond a cell click event
     * 
     */
    public static interface OnCellClickListener {
        /**
         * Called when a cell has been clicked.
         */
        void onCellClick();
    }
}
