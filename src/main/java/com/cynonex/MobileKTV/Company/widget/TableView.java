/*
 * Extends the framework table view so that selecting any cell clears its selected state at once
 * and, for TableViewCell instances, runs that cell's click handling. When the view is built from
 * XML, an integer attribute picks either the plain layout type or the grouped style with this
 * app's cell backgrounds.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;

public class TableView extends EvTableView
{

    public TableView(Context context, AttributeSet attrs)
    {
        super( context, attrs );

        init( context );
        setCustomAttrs( context, attrs );
    }

    public TableView(Context context)
    {
        super( context );

        init( context );
    }

    private void init(final Context context)
    {
        this.setOnSelectCellListener( new OnSelectCellListener()
        {

            @Override
            public void onSelectCell(EvTableView tableView, int section, int row, EvTableViewCellStatus cellStatus)
            {
                EvTableViewCell cell = tableView.getCell( section, row );
                // Deselecting right away stops the cell from staying selected after the tap; cells
                // of any other class get only this step.
                cell.setSelected( false );
                if( cell instanceof TableViewCell )
                    ((TableViewCell) cell).respondCellClick();
            }
        } );
    }

    private void setCustomAttrs(final Context context, final AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.BookTableView );
        // The value is compared against enum ordinals, so the attribute's integer values must
        // follow the declaration order of EvTableViewType. The default of -1, or any unmatched
        // value, leads to no setup call.
        int index = ta.getInteger( 0, -1 );
        ta.recycle();
        if( index == EvTableViewType.Plain.ordinal() )
        {
            this.setupWithType( EvTableViewType.Plain );
        }
        else if( index == EvTableViewType.Grouped.ordinal() )
        {
            this.setupWithStyle( new TableViewTypeGrouped( context ) );
        }
    }
}
