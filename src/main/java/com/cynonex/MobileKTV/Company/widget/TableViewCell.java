/*
 * Adds an enable flag and an optional click listener to a framework table cell. TableView calls
 * respondCellClick when the cell is selected, and the flag also turns the cell's highlighting on
 * or off.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;

import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;

public class TableViewCell extends EvTableViewCell
{
    public interface OnCellClickListener
    {
        public void onCellClick();
    }

    private OnCellClickListener mOnCellClickListener;
    private boolean             mClickEnabled = true;

    public TableViewCell(Context context, int reuseIdentifier)
    {
        super( context, reuseIdentifier );
    }

    public final boolean respondCellClick()
    {
        // Returns true whenever clicks are enabled, even if no listener is set. While clicks are
        // disabled it returns false and the listener is not called.
        boolean isHandled = false;
        if( mClickEnabled )
        {
            if( mOnCellClickListener != null )
            {
                mOnCellClickListener.onCellClick();
            }
            isHandled = true;
        }

        return isHandled;
    }

    public void setOnCellClickListener(OnCellClickListener onCellClickListener)
    {
        this.mOnCellClickListener = onCellClickListener;
    }

    public void setClickEnabled(final boolean clickEnabled)
    {
        // Setting the same value again does nothing, so highlighting changes only when the flag
        // actually changes.
        if( mClickEnabled != clickEnabled )
        {
            this.mClickEnabled = clickEnabled;
            if( mClickEnabled )
                setHighlightable( true );
            else
                setHighlightable( false );
        }
    }
}
