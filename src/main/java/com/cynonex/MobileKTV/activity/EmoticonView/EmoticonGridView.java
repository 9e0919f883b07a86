/*
 * Shows one page of an emoticon list as a 4-column grid, with the page chosen by the index passed
 * to the constructor. setEmoticonInfos copies the full list and refreshes the inner adapter. The
 * adapter works out how many entries fall on this page and binds each EmoticonGridItemView to the
 * entry at pos plus page times page size. Every item view it creates is also remembered in
 * mLoadedViews, so destoryView can release each one's bitmap and task after detaching the adapter.
 * Taps on a cell are forwarded, with the thumbnail view, entry and type, to the listener set by
 * setOnClickEmojiListener.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.emoticon.EmoticonBarData;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.utils.EvAppState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 此类负责表情包展示效果，每个gridview作为一个viewpager的子控件，负责一表情包的展示
 */
public class EmoticonGridView extends GridView
{
    private static final String TAG = EmoticonGridView.class.getSimpleName();
    /** 单页显示的个数 */
    private int mItemSizePerPage = 8;
    /** 行显示个数 */
    private int mItemSizePerLine = 4;

    /**
     * Holds the whole emoticon list, not only this page's slice; the adapter picks this page's
     * entries by offset.
     */
    private List<EmoticonBarData> mEmoticonList = new ArrayList<EmoticonBarData>();
    private GridViewAdapter mAdapter = null;
    /** 防止潜在的内存泄漏 */
    private WeakReference<Context> mContextReference = null;
    /** 保存所有载入的view，用于释放 */
    private LinkedList<View> mLoadedViews = new LinkedList<View>();
    /** 每个gridview的page索引号 */
    private int mCurrentPage = 0;
    /** 表情包类型 */
    private int mImageType = 0;
    /** 点击事件监听 */
    private EmoticonViewPagerAdapter.IOnClickEmojiListener mOnClickEmojiListener = null;

    public EmoticonGridView(Context context) {
        super(context);
    }

    /**
     * pageIndex selects which slice of the list this grid shows; type is passed unchanged to the
     * click listener.
     */
    public EmoticonGridView(Context context, int pageIndex, int type){
        super(context);
        
        mContextReference = new WeakReference<Context>(context);
        mCurrentPage = pageIndex;
        mImageType = type;
        init();
    }

    private void init()
    {
        setVerticalScrollBarEnabled(false);
        // Four columns with eight items per page give two rows per page.
        setNumColumns(mItemSizePerLine);
        setSelector(R.color.emoticon_bar_bg);
        mAdapter = new GridViewAdapter();
        setAdapter(mAdapter);
    }
    
    /**
     * 填充跟当前页面相关的表情包数据集合
     *
     * @param infos 表情包数据集合
     */
    public void setEmoticonInfos(List<EmoticonBarData> infos)
    {
        // A null list leaves the current data in place. Otherwise the entries are copied, so later
        // changes to the caller's list are not seen until this is called again.
        if (infos != null)
        {
            mEmoticonList.clear();;
            mEmoticonList.addAll(infos);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 释放资源，置空gridAdapter，清掉缓存的已加载的view集合
     */
    public void destoryView()
    {
        // Detaching the adapter first stops further binding while the item views are released.
        setAdapter(null);
        mAdapter = null;
        // Each remembered item view is destroyed and then removed from the head until the list is
        // empty.
        while (mLoadedViews.size() > 0)
        {
            View view = mLoadedViews.get(0);
            if (view != null && view instanceof EmoticonGridItemView)
            {
                EmoticonGridItemView gridItemView = (EmoticonGridItemView)view;
                gridItemView.destoryView();
            }
            mLoadedViews.remove(0);
        }
    }

    /**
     * 添加已加载的view到缓存集合
     *
     * @param view 准备添加view的对象
     */
    private void addLoadedView(View view)
    {
        // The contains check keeps a view from being listed, and later destroyed, twice.
        if (view != null && !mLoadedViews.contains(view))
        {
            mLoadedViews.add(view);
        }
    }

    /**
     * 调用表情包点击事件监听处理
     *
     * @param button 被点击的button
     * @param info   被点击的表情包数据对象
     * @param type   表情包类型
     * @param flag   传给监听的标志
     */
    private void sendMagicFace(View button, EmoticonBarData info, int type, boolean flag)
    {
        // With no listener set, taps do nothing.
        if (mOnClickEmojiListener != null)
        {
            mOnClickEmojiListener.onClick(button, info, type, flag);
        }
    }

    /**
     * 向外部提供点击事件监听
     *
     * @param l 接收表情点击的事件监听
     */
    public void setOnClickEmojiListener(EmoticonViewPagerAdapter.IOnClickEmojiListener l)
    {
        mOnClickEmojiListener = l;
    }

    class GridViewAdapter extends BaseAdapter
    {
        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        @Override
        public Object getItem(int pos)
        {
            return null;
        }

        @Override
        public int getCount()
        {
            // With 8 per page and 19 entries: page 0 has 19 remaining and page 1 has 11, both more
            // than 8, so each shows 8. Page 2 has 19 - 16 = 3 left and shows 3. A page starting
            // exactly at the end, such as page 2 with 16 entries, shows 0.
            int count = 0;
            if (mEmoticonList.size() - mItemSizePerPage < 0)
            {
                count = mEmoticonList.size();
            }
            
            if (mEmoticonList.size() - mCurrentPage * mItemSizePerPage > mItemSizePerPage)
            {
                // 至少存在下一页的情况
                count = mItemSizePerPage;
            }
            else
            {
                // 最后一页，要算出总的数是在这一页当中
                count = mEmoticonList.size() - mCurrentPage * mItemSizePerPage;
            }
            EvLog.i(TAG, "number = " + count);
            
            return count;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup parent)
        {
            // Maps the grid position into the full list, e.g. pos 2 on page 1 reads entry 2 + 1 *
            // 8 = 10.
            final int index = pos + mCurrentPage * mItemSizePerPage;
            EvLog.i(TAG, "GridViewAdpater currentPage = " + mCurrentPage);
            
            View view = v;
            // New cells are created only when the grid offers no view to reuse. Reused cells get
            // the new path, which cancels their old decode and recycles their old bitmap.
            if (view == null)
            {
                view = new EmoticonGridItemView(mContextReference.get());
                addLoadedView(view);
            }
            ((EmoticonGridItemView)view).setImageFilePath(EmoticonManager.getInstance().getFilePath(mEmoticonList.get(index).getEpId(), mEmoticonList.get(index).getThumb()));
            ((EmoticonGridItemView)view).setName(mEmoticonList.get(index).getName());
            ((EmoticonGridItemView)view).setImageClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (EvAppState.getInstance().getStbState().isBindRoom())
                    {
                    }
                    // v is the cell itself. Its thumbnail is looked up by id and passed on as the
                    // button, with true as the flag.
                    sendMagicFace(v.findViewById(R.id.thumb), mEmoticonList.get(index), mImageType, true);
                }
            });

            return view;
        }
    }

    /**
     * 播放表情点击启动的表情动画
     *
     * @param button 被点击的表情图标
     * @param path   播放的动画文件路径
     */
    private void startAnimation(View button, String path)
    {
        EvLog.i(TAG, "startAnimation");
        // Hides any animation still showing before reusing the shared instance for this button and
        // file path.
        EmoticonSendAnimation.getInstance(mContextReference.get()).hide();
        EmoticonSendAnimation.getInstance(mContextReference.get()).initAnimationView(button, path).startAnimation();
    }
}
