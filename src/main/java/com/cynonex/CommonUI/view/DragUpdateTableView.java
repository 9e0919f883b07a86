/*
 * Passes each constructor straight through to EvDragUpdateTableView. It also exposes the base
 * class's header and footer prompt-text setters under setDrag* names. Each of these setters
 * forwards its text unchanged to the matching base method, so either name has the same effect.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.res.style.EvStyleTableView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;

/**
 * 应用的拖动加载表格：头部下拉加载前面的数据，底部上拉加载后面的数据
 */
public class DragUpdateTableView extends EvDragUpdateTableView {
    public DragUpdateTableView(Context context) {
        super(context);
    }

    public DragUpdateTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The table type is handed to the base constructor as it is.
     */
    public DragUpdateTableView(Context context, EvTableView.EvTableViewType tableType) {
        super(context, tableType);
    }

    /**
     * The style object is handed to the base constructor as it is.
     */
    public DragUpdateTableView(Context context, EvStyleTableView tableViewStyle) {
        super(context, tableViewStyle);
    }

    public void setDragHeaderTextDragToLoad(String text) {
        setHeaderTextDragToLoad(text);
    }

    public void setDragHeaderTextReleaseToLoad(String text) {
        setHeaderTextReleaseToLoad(text);
    }

    public void setDragFooterTextDragToLoad(String text) {
        setFooterTextDragToLoad(text);
    }

    public void setDragFooterTextReleaseToLoad(String text) {
        setFooterTextReleaseToLoad(text);
    }
}
