/*
 * Base class for horizontally scrolling adapter views. Subclasses store the adapter through the
 * abstract getAdapter and setAdapter, and read the shared protected listener when an item is
 * tapped.
 */
package com.cynonex.CommonUI.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的适配器视图基类：各项由适配器给出，点击某项时通知 OnItemClickListener
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Null until it is set, so subclasses check it before calling it.
     */
    protected OnItemClickListener mOnItemClickListener;

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);
}
