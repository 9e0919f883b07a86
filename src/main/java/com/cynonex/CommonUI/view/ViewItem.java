/*
 * Wraps one View as a list item that also records whether it is clickable and whether it shows an
 * arrow. Both flags start true and change only through the setters.
 */
package com.cynonex.CommonUI.view;

import android.view.View;

import com.cynonex.common.Interfaces.IListItem;

public class ViewItem implements IListItem {

    private View mView;
    private boolean existArrow = true;
    private boolean mClickable = true;
    
    public ViewItem(View v) {
        mView = v;
    }
    
    public View getView() {
        return mView;
    }

    @Override
    public boolean isClickable() {
        return mClickable;
    }

    @Override
    public boolean hasArrow() {
        return existArrow;
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    @Override
    public void setArrow(boolean has) {
        existArrow = has;
    }
    
}
