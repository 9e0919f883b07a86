/*
 * Grouped table style that replaces the top, center, bottom and single-cell backgrounds with this
 * app's section drawables.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;

import com.cynonex.EvFramework.res.style.EvStyleTableViewTypeGrouped;
import com.cynonex.MobileKTV.R;

class TableViewTypeGrouped extends EvStyleTableViewTypeGrouped {
    public TableViewTypeGrouped(Context ctx) {
        super(ctx);

        setCellBgTop(R.drawable.section_cell_bg_top);
        setCellBgCenter(R.drawable.section_cell_bg_center);
        setCellBgBottom(R.drawable.section_cell_bg_bottom);
        setCellBgOne(R.drawable.section_cell_bg_single);
    }
}
