/*
 * A top-anchored EvMenu of white text buttons, each paired with a click listener stored at the
 * same list index as its menu item. addButton, removeButton and removeAllButton change items and
 * listeners together so the indices stay aligned. The item-click callback set up in init looks the
 * listener up by that index. If a reference view is set, show pushes the menu down by that view's
 * height.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMenu;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.res.style.EvStyleDialog;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.common.R;

import java.util.ArrayList;
import java.util.List;

public class TopViewPopup extends EvMenu {

    private View _refView;

    /**
     * Parallel to the menu items: entry i handles item i. A null entry is allowed and is skipped
     * on click.
     */
    private List<OnClickListener> _listOnClickListener = new ArrayList<OnClickListener>();

    public TopViewPopup(Context context) {
        super(context);
        _refView = null;
        init(context);
    }

    public void setRefView(View view) {
        _refView = view;
    }
    public View getRefView() {
        return  _refView;
    }
    public int getButtonCount() {
        return getItemCount();
    }
    public void addButton(String text, OnClickListener onClickListener) {
        TextView itemView = new TextView(m_context);
        itemView.setText(text);
        itemView.setTextColor(Color.WHITE);
        itemView.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
        itemView.setGravity(Gravity.CENTER);
        itemView.setMinHeight((int) (40 * EvUIKit.getScreenDensity()));
        addItem(itemView);

        _listOnClickListener.add(onClickListener);
    }
    public void removeButton(int index) {
        removeItem(index);

        // Removes by index using the int overload of List.remove, so the list shifts the same way
        // as the menu items. An out-of-range index makes List.remove throw.
        _listOnClickListener.remove(index);
    }
    public void removeAllButton() {
        removeAllItem();

        _listOnClickListener.clear();
    }
    @Override
    public void show() {
        // Returns early while the menu is showing, leaving its margin and state as they are.
        if (isShow()) {
            return ;
        }

        if (_refView != null) {
            Rect pos = EvUIKit.getViewPos(_refView);
            // The top margin equals the reference view's height taken from getViewPos, so with
            // TopInner alignment the menu sits that far down. Without a reference view, the margin
            // set earlier stays.
            setDialogMargin(new EvMargin(0, pos.height(), 0, 0));
        }

        super.show();
    }

    private void init(Context context) {
        setMenuBackgroundImage(context.getResources().getDrawable(R.drawable.ev_style_dialog_bg));
        setItemBackgroundImage(R.drawable.ev_style_button_bg);
        setHideWhenClickItem(true);
        setHideWhenTouchOutside(true);
        setDimBackground(false);

        // Width is half of EvUIKit.getScreenSize(); for example, 540 when that returns 1080.
        setDialogWidth((int) (EvUIKit.getScreenSize() / 2.0f));
        setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setDialogAlign(EvAlign.TopInner);
        setDialogMargin(EvMargin.Zero);
        setDialogContentMargin(EvStyleDialog.defaultStyle().dialogContentMargin());


        // The show animation runs for 200 ms, starting from half opacity, 0.2 scale and a -2.0 Y
        // translate. The hide animation ends at those same values.
        EvBasicAnimation aniShow = new EvBasicAnimation();
        aniShow.setDuration(200L);
        aniShow.translateYFrom = -2.0f;
        aniShow.alphaFrom = 0.5f;
        aniShow.scaleXFrom = 0.2f;
        aniShow.scaleYFrom = 0.2f;
        setAniShow(aniShow);

        EvBasicAnimation aniHide = new EvBasicAnimation();
        aniHide.setDuration(200L);
        aniHide.translateYTo = -2.0f;
        aniHide.alphaTo = 0.5f;
        aniHide.scaleXTo = 0.2f;
        aniHide.scaleYTo = 0.2f;
        setAniHide(aniHide);

        setOnMenuItemClickListener(new EvMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(int index, EvMenu menu) {
                OnClickListener onClickListener = _listOnClickListener.get(index);
                if (onClickListener != null) {
                    // Listeners receive a null view, so they must not rely on their View argument.
                    onClickListener.onClick(null);
                }
            }
        });
    }
}
