/*
 * A concrete single-row horizontal list with no behaviour beyond TwoWayAbsListView; the
 * context-only constructor passes null attributes.
 */
package com.cynonex.CommonUI.view.gridview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向滚动的单行网格
 */
public class TwoWayGridView extends TwoWayAbsListView {
    public TwoWayGridView(Context context) {
        super(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
