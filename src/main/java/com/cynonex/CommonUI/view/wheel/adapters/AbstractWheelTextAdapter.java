/*
 * Base for WheelView data: subclasses give the item count and each item's text, and getItem builds
 * or refills the row view. A new row is inflated from the item layout, or is a plain TextView when
 * that id is NO_RESOURCE. The text goes to the view with the text id, or, when no text id is set,
 * to the row itself if it is a TextView.
 */
package com.cynonex.CommonUI.view.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * WheelView 的数据适配器：每项由布局 itemResource 生成，文字写入其中的 itemTextResource（或布局本身的 TextView）
 */
public abstract class AbstractWheelTextAdapter {
    public static final int NO_RESOURCE = 0;

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = itemResourceId == NO_RESOURCE ? new TextView(context)
                    : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView textView = null;
        if (itemTextResourceId != NO_RESOURCE) {
            textView = (TextView) view.findViewById(itemTextResourceId);
        } else if (view instanceof TextView) {
            textView = (TextView) view;
        }
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text clears the row instead of leaving a reused view's old text. When the
            // text id is not found, the text is not set.
            textView.setText(text == null ? "" : text);
        }
        return view;
    }
}
