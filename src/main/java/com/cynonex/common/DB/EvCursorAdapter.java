/*
 * Autocomplete adapter that shows one cursor column as single-line dropdown text. When filtering,
 * runQueryOnBackgroundThread hands the typed constraint to the listener's onQuery, and the cursor
 * it returns feeds the list. bindView, newView and convertToString all read the column index given
 * at construction.
 */
package com.cynonex.common.DB;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class EvCursorAdapter extends CursorAdapter
{
    public interface ICursorAdapterListener
    {
        public Cursor onQuery(CharSequence constraint);
    }

    private ICursorAdapterListener listener = null;
    /**
     * Index of the column to display; it must exist in every cursor the listener returns, or
     * getString throws.
     */
    private int columnIndex = 0;

    public EvCursorAdapter(Context context, Cursor c, int index, ICursorAdapterListener l)
    {
        super(context, c);
        columnIndex = index;
        listener = l;
    }

    public void bindView(View view, Context context, Cursor cursor)
    {
        // Runs for reused rows, which only need their text replaced from the current cursor row.
        String str = cursor.getString(columnIndex);
        TextView tv = (TextView) view;
        tv.setText(str);
    }

    public String convertToString(Cursor cursor)
    {
        return cursor.getString(columnIndex);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // The platform's one-line dropdown item has a TextView as its root, so the cast holds.
        TextView mView = (TextView) LayoutInflater.from(context).inflate(
                android.R.layout.simple_dropdown_item_1line, parent, false);
        String str = cursor.getString(columnIndex);
        mView.setText(str);
        return mView;
    }

    public void changeCursor(Cursor cursor)
    {
        super.changeCursor(cursor);
    }

    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        Cursor cursor = null;
        // A null constraint or a missing listener yields a null cursor, which CursorAdapter shows
        // as an empty list.
        if (null != constraint && listener != null)
        {
            cursor = listener.onQuery(constraint);
        }

        return cursor;
    }

}
