/*
 * Package-private grouped table style that uses this app's background drawables for the top,
 * center and bottom cells of a section, and for a section's lone cell.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;

import com.cynonex.EvFramework.res.style.EvStyleTableViewTypeGrouped;
import com.cynonex.MobileKTV.R;

class TableViewTypeGrouped extends EvStyleTableViewTypeGrouped
{
    public TableViewTypeGrouped(Context context)
    {
        super( context );

        setCellBgTop( R.drawable.section_cell_bg_top );
        setCellBgCenter( R.drawable.section_cell_bg_center );
        setCellBgBottom( R.drawable.section_cell_bg_bottom );
        setCellBgOne( R.drawable.section_cell_bg_single );
    }
}
