/*
 * Table view that, on every cell selection, clears the selected state at once. For TableViewCell
 * instances it then calls respondCellClick, so click handling goes through each cell's own
 * listener. The XML constructor reads a style integer and sets up either a plain type or a grouped
 * style with custom backgrounds.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;

public class TableView extends EvTableView {

    public TableView(Context context) {
        super(context);
        init(context);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setCustomAttrs(context, attrs);
    }

    private void init(Context context) {
        setOnSelectCellListener(new OnSelectCellListener() {
            @Override
            public void onSelectCell(EvTableView tableView, int section, int row, EvTableViewCellStatus cellStatus) {
                EvTableViewCell cell = tableView.getCell(section, row);
                // clear the selection state right away
                cell.setSelected(false);
                if (cell instanceof TableViewCell) {
                    TableViewCell ktvTableViewCell = ((TableViewCell) cell);
                    ktvTableViewCell.respondCellClick();
                }
            }
        });
    }

    private void setCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BookTableView);
        // The value is compared with enum ordinals, so XML values must follow EvTableViewType
        // order. The default of -1 matches neither and leaves the base setup unchanged.
        final int style = ta.getInteger(0, -1);
        ta.recycle();

        if (style == EvTableViewType.Plain.ordinal()) {
            setupWithType(EvTableViewType.Plain);
        } else if (style == EvTableViewType.Grouped.ordinal()) {
            setupWithStyle(new TableViewTypeGrouped(context));
        }
    }
}
