/*
 * Adapts PagerAdapter to plain View pages. The view that getView returns is added to the container
 * and also serves as the page key. On destroy that view is detached from the container first, and
 * only then does the subclass receive it in destroyView.
 */
package com.cynonex.CommonUI.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以 View 为页面的 PagerAdapter：子类给出每页的视图，并在页面移除时回收
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    public abstract View getView(ViewGroup container, int position);

    public abstract void destroyView(ViewGroup container, int position, View view);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        destroyView(container, position, (View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
