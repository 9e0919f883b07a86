/*
 * Gives each page of the horizontal pager a title string and an optional data object. They are
 * kept in two lists whose indexes follow the page order. Every add appends to both lists, and
 * every remove or clear updates both after the superclass has changed its pages. The getters
 * return null for an out-of-range index instead of throwing.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPager;

import java.util.ArrayList;

/*
 * 嵌入式主界面的水平滑动UI框架(增加了title设置)
 */
public class HomeHorizontalPager extends EvHorizontalPager {

    /**
     * Entry i is the title of page i; a null title is stored as given and returned by
     * getPageTitle.
     */
    private ArrayList<String> mPageTitles = null; // 页标题
    private ArrayList<Object> mPageDatas = null; // 页数据

    public HomeHorizontalPager(Context context) {
        super(context);
        init();
    }

    public HomeHorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeHorizontalPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPageTitles = new ArrayList<String>();
        mPageDatas = new ArrayList<Object>();
    }

    /**
     * Every overload adds an entry to mPageDatas (null when no data is given), so the data list
     * stays parallel to the title list; this one then stores the data in that entry.
     */
    public void addPage(View page, String title, Object data) {
        addPage(page, title);
        // The overload just appended a null entry, so the last index is the slot that belongs to
        // this page.
        mPageDatas.set(mPageDatas.size() - 1, data);
    }

    public void addPage(View page, String title) {
        super.addPage(page);
        mPageTitles.add(title);
        mPageDatas.add(null);
    }

    public void addPage(View page, ViewGroup.LayoutParams params, String title) {
        super.addPage(page, params);
        mPageTitles.add(title);
        mPageDatas.add(null);
    }

    @Override
    public void removePage(int index) {
        super.removePage(index);
        // The superclass removes the page first; an index outside either list leaves that list
        // untouched.
        if (index >= 0 && index < mPageTitles.size()) {
            mPageTitles.remove(index);
        }
        if (index >= 0 && index < mPageDatas.size()) {
            mPageDatas.remove(index);
        }
    }

    @Override
    public void removePage(View page) {
        // The position is looked up before the superclass removes the page, so it is the slot the
        // page held; a negative result skips both list updates.
        int index = _pager.indexOfChild(page);
        super.removePage(page);
        if (index >= 0 && index < mPageTitles.size()) {
            mPageTitles.remove(index);
        }
        if (index >= 0 && index < mPageDatas.size()) {
            mPageDatas.remove(index);
        }

    }

    @Override
    public void removeAllPage() {
        super.removeAllPage();
        mPageTitles.clear();
        mPageDatas.clear();
    }
    /**
     * Returns null when index is out of range: with 3 pages, index 3 or -1 both give null.
     */
    public String getPageTitle(int index) {
        String string = null;
        if (index >= 0 && index < mPageTitles.size()) {
            string = mPageTitles.get(index);
        }
        return string;
    }

    /**
     * Null means either an out-of-range index or a page added without data; callers cannot tell
     * these apart.
     */
    public Object getPageData(int index) {
        Object data = null;
        if (index >= 0 && index < mPageDatas.size()) {
            data = mPageDatas.get(index);
        }
        return data;
    }
}
