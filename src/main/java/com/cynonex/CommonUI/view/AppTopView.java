/*
 * Builds a horizontal bar of three full-height FrameLayout slots weighted 1:2:1, each holding a
 * button aligned left, center or right. A click on the left button calls onBackKeyClick on the
 * page held in ownerPage, unless that was turned off with setLeftButtonUseDefaultListener(false).
 * A custom view is added into a slot on top of its button and recorded in mCustomItems, so the
 * next call can remove it. The image helpers reuse one ImageView per side.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.CommonRes;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvTipButton;

import java.lang.ref.WeakReference;

/**
 * 页面顶部视图：左、中、右三个位置各有一个按钮，也可放入自定义视图。
 * 左按钮默认执行所属页面的返回。
 */
public class AppTopView extends LinearLayout {
    /**
     * Held as a weak reference, so this view does not keep the page reachable. When it is null or
     * cleared, the left button does nothing by default.
     */
    WeakReference<AppPage> ownerPage = null;

    /**
     * Index 0 is left, 1 is center and 2 is right, matching the gravity arrays in init and
     * setCustomItem.
     */
    private final FrameLayout[] mSlots = new FrameLayout[3];
    /**
     * The current custom view for each slot, or null. It is kept so the old view can be removed
     * when it is replaced.
     */
    private final View[] mCustomItems = new View[3];
    private EvButton mLeftButton;
    private EvButton mCenterButton;
    private EvTipButton mRightButton;
    /**
     * Created on first use and then reused, so repeated calls swap the image instead of stacking
     * views.
     */
    private ImageView mCustomLeftImage;
    private ImageView mCustomRightImage;

    private boolean mLeftButtonAutoUpdate = true;
    private boolean mCenterButtonAutoUpdate = true;
    private boolean mLeftButtonUseDefaultListener = true;

    public AppTopView(Context context) {
        super(context);
        init(context);
    }

    public AppTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        // A resource id of 0 means none is configured, so the background is left as it is.
        if (CommonRes.CommonRes_topview_bg != 0) {
            setBackgroundResource(CommonRes.CommonRes_topview_bg);
        }

        mLeftButton = new EvButton(context);
        mCenterButton = new EvButton(context);
        mRightButton = new EvTipButton(context);
        mCenterButton.setBackgroundDrawable(null);
        if (CommonRes.CommonRes_topview_btn != 0) {
            mLeftButton.setBackgroundResource(CommonRes.CommonRes_topview_btn);
            mRightButton.setBackgroundResource(CommonRes.CommonRes_topview_btn);
        }
        // The flag is read at click time, so setLeftButtonUseDefaultListener takes effect without
        // reinstalling the listener. Calling setOnClickListener on getLeftButton replaces this
        // default listener entirely.
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 默认返回：与按下返回键相同
                if (mLeftButtonUseDefaultListener && ownerPage != null && ownerPage.get() != null) {
                    ownerPage.get().onBackKeyClick();
                }
            }
        });

        View[] buttons = { mLeftButton, mCenterButton, mRightButton };
        int[] gravities = { Gravity.LEFT, Gravity.CENTER, Gravity.RIGHT };
        for (int i = 0; i < 3; i++) {
            mSlots[i] = new FrameLayout(context);
            // The button wraps its width and fills the height; it is aligned horizontally by slot
            // and centered vertically.
            mSlots[i].addView(buttons[i], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, gravities[i] | Gravity.CENTER_VERTICAL));
            // Width 0 with a weight, so the slots divide the bar's width by weight alone.
            addView(mSlots[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Overrides the weight of 1 each slot was added with. For example, on a 400 px bar the
        // slots get 100, 200 and 100 px.
        setItemWeight(1.0f, 2.0f, 1.0f);
    }

    public EvButton getLeftButton() {
        return mLeftButton;
    }

    public EvButton getCenterButton() {
        return mCenterButton;
    }

    public EvTipButton getRightButton() {
        return mRightButton;
    }

    /**
     * 左、中、右三个位置所占宽度的比例
     */
    public void setItemWeight(float left, float center, float right) {
        // Assumes the slot params are LinearLayout.LayoutParams, as init adds them.
        float[] weights = { left, center, right };
        for (int i = 0; i < 3; i++) {
            ((LinearLayout.LayoutParams) mSlots[i].getLayoutParams()).weight = weights[i];
        }
        // Changing the weight in the params does not re-measure on its own, so a new layout is
        // requested.
        requestLayout();
    }

    public void setLeftButtonAutoUpdate(boolean value) {
        mLeftButtonAutoUpdate = value;
    }

    public boolean isLeftButtonAutoUpdate() {
        return mLeftButtonAutoUpdate;
    }

    public void setCenterButtonAutoUpdate(boolean value) {
        mCenterButtonAutoUpdate = value;
    }

    public boolean isCenterButtonAutoUpdate() {
        return mCenterButtonAutoUpdate;
    }

    public void setLeftButtonUseDefaultListener(boolean value) {
        mLeftButtonUseDefaultListener = value;
    }

    /**
     * 自定义视图放在该位置的按钮之上；传 null 时移除，只留按钮
     */
    private void setCustomItem(int index, View item) {
        // Removes the previous custom view first, so each slot holds at most one; the slot's
        // button stays.
        if (mCustomItems[index] != null) {
            mSlots[index].removeView(mCustomItems[index]);
        }
        mCustomItems[index] = item;
        if (item != null) {
            // A view can have only one parent, so it is detached from its current one before being
            // added.
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            int[] gravities = { Gravity.LEFT, Gravity.CENTER, Gravity.RIGHT };
            // Added after the button, so the FrameLayout draws it on top of the button.
            mSlots[index].addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, gravities[index] | Gravity.CENTER_VERTICAL));
        }
    }

    public void setCustomLeftItem(View item) {
        setCustomItem(0, item);
    }

    public View getCustomLeftItem() {
        return mCustomItems[0];
    }

    public void setCustomCenterItem(View item) {
        setCustomItem(1, item);
    }

    public View getCustomCenterItem() {
        return mCustomItems[1];
    }

    public void setCustomRightItem(View item) {
        setCustomItem(2, item);
    }

    public View getCustomRightItem() {
        return mCustomItems[2];
    }

    /**
     * 以图片作左侧自定义视图
     */
    public void setCustomLeftViewImage(int resId) {
        if (mCustomLeftImage == null) {
            mCustomLeftImage = new ImageView(getContext());
        }
        mCustomLeftImage.setImageResource(resId);
        setCustomLeftItem(mCustomLeftImage);
    }

    public void setOnClickCustomLeftViewListener(OnClickListener listener) {
        if (mCustomLeftImage == null) {
            // Creates and installs the ImageView with resource id 0 first, so the listener has a
            // view to attach to.
            setCustomLeftViewImage(0);
        }
        // Attaches to the reused image view whether or not that view is still the slot's custom
        // item.
        mCustomLeftImage.setOnClickListener(listener);
    }

    /**
     * 以图片作右侧自定义视图
     */
    public void setCustomRightViewImage(int resId) {
        if (mCustomRightImage == null) {
            mCustomRightImage = new ImageView(getContext());
        }
        mCustomRightImage.setImageResource(resId);
        setCustomRightItem(mCustomRightImage);
    }

    public void setOnClickCustomRightViewListener(OnClickListener listener) {
        if (mCustomRightImage == null) {
            // Same as on the left: creates and installs the ImageView with resource id 0 so the
            // listener has a view.
            setCustomRightViewImage(0);
        }
        mCustomRightImage.setOnClickListener(listener);
    }
}
