/*
 * Supplies the item count and a cell view for each item's row and column.
 */
package com.cynonex.CommonUI.view.picturewall;

import android.view.ViewGroup;

public interface PictureWallAdapter {

    int getCount();

    PictureWallCellView getView(int position, int row, int col, PictureWallCellView convertView, ViewGroup parent);

}
