/*
 * Supplies the tab strip of emoticon packages. Each item is an EmoticonTabItemView that shows a
 * new flag and the package icon, in colour for the selected tab and in grey for the others.
 * getDafaultData or updateTabData copies the tab data from EmoticonManager into tabList.
 * setSelection records the selected index, caches that tab's epId and emoji type for callers such
 * as the pager adapter, and clears the package's new flag in the manager. Views handed out by
 * getView are kept by position, so updateItem can redraw only the old and new selections, and
 * destoryView releases them all.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.emoticon.EmoticonTabData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmoticonTabAdapter extends BaseAdapter {
    private static final String TAG = EmoticonTabAdapter.class.getSimpleName();

    private int currentPosition = 0;// 当前选中的表情tab 默认值0
    private String currentEpId = "";  //当前选中的表情tab的EpId
    private int emojiType = -1;  // 动画表情输出的类型，对应表情tab的

    private List<EmoticonTabData> tabList = new ArrayList<>();// 表情tab数据
    private List<EmoticonTabData> tabListTemp = new ArrayList<>();// 表情tab数据temp

    /**
     * Maps each position to the view returned for it by getView. This lets updateItem repaint one
     * item directly.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, View> mLoadedViews = new HashMap<Integer, View>();

    private WeakReference<Context> mContextReference = null;

    public EmoticonTabAdapter(Context context) {
        mContextReference = new WeakReference<Context>(context);
    }

    public List<EmoticonTabData> getTabList() {
        return tabList;
    }

    //获取默认的tab数据文件
    public void getDafaultData() {
        EvLog.i(TAG, "getDafaultTabData");
        // The list is copied into tabList instead of being assigned, so a reference obtained from
        // getTabList keeps seeing the reloaded data.
        tabListTemp = EmoticonManager.getInstance().getDefaultTabDataList();
        tabList.clear();
        tabList.addAll(tabListTemp);
    }

    //更新tab界面数据
    public void updateTabData() {
        EvLog.i(TAG, "updateTabData");
        tabListTemp = EmoticonManager.getInstance().getTabDataList();
        tabList.clear();
        tabList.addAll(tabListTemp);
    }

    public EmoticonTabData getCurrentTabData() {

        // Returns null when the list is shorter than the selection, for example 3 tabs with
        // currentPosition 3.
        return tabList != null && tabList.size() > currentPosition ? tabList.get(currentPosition) : null;
    }

    /**
     * The caller must pass a position inside tabList whenever the list is non-empty. With an empty
     * list only currentPosition changes, and the cached epId and type keep their old values.
     */
    public void setSelection(int position) {
        currentPosition = position;
        if (tabList.size() > 0 && tabList.get(currentPosition) != null) {
            //找到currentTabData后设置全局变量
            currentEpId = tabList.get(currentPosition).getEpId();
            emojiType = tabList.get(currentPosition).getEmojiType();

            //把new按钮置为false，并从新写回manager数据文件
            if(tabList.get(currentPosition).isNew()){
                tabList.get(currentPosition).setNew(false);
                EmoticonManager.getInstance().updateNewState(tabList.get(currentPosition).getEpId());
            }

        }
    }

    public int getSelection() {
        return currentPosition;
    }

    public String getCurrentEpId() {
        return currentEpId;
    }

    public int getEmojiType() {
        return emojiType;
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public Object getItem(int position) {
        return tabList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView may still be stored under its previous position, which getView stored
     * as its id. That entry is removed by the old id before the view is stored under the new
     * position, so one view is never mapped twice.
     */
    private void addLoadedView(int position, View view) {
        if (view != null) {
            if (mLoadedViews.containsValue(view)) {
                mLoadedViews.remove(view.getId());
            }

            mLoadedViews.put(position, view);
        }
    }

    /**
     * Redraws only the previously selected tab and the newly selected tab, the only two whose
     * colour and icon depend on the selection change.
     */
    public void updateItem(int oldSelection, int newSelection) {
        updateItem(oldSelection);
        updateItem(newSelection);
    }

    public void updateItem(int position) {
        View view = mLoadedViews.get(position);
        if (view != null) {
            setItemImage(position, view);
        }
    }


    /**
     * A failed icon decode shows the default drawable. The size check skips views whose position
     * no longer exists after a data reload.
     */
    private void setItemImage(int position, View view) {
        EmoticonTabItemView contentView = (EmoticonTabItemView) view;
        contentView.setDefaultPicID(R.drawable.emoticon_tab_default);

        if (tabList.size() >= (position + 1)) {
            EmoticonTabData data = tabList.get(position);//从位置来读，所以需要判断
            //更新new图片
            contentView.showNew(tabList.get(position).isNew());

            // The selected tab gets a light grey background and the colour icon. Every other tab
            // gets a white background and the gray icon.
            if (currentPosition == position) {
                contentView.setImageBgColor(Color.parseColor("#D2D2D2"));
                contentView.setImageFilePath(EmoticonManager.getInstance().getColorFilePath(data.getEpId()));
            } else {
                contentView.setImageBgColor(Color.parseColor("#FFFFFF"));
                contentView.setImageFilePath(EmoticonManager.getInstance().getGrayFilePath(data.getEpId()));
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = new EmoticonTabItemView(mContextReference.get());
        }
        addLoadedView(position, view);
        // The id is set only after addLoadedView, because addLoadedView reads the old id to find
        // the stale map entry.
        view.setId(position);

        ((EmoticonTabItemView) view).showNew(tabList.get(position).isNew());
        setItemImage(position, view);

        return view;
    }

    /**
     * Releases the bitmap and decode task of every cached item view and then empties the map.
     * getView fills it again on the next layout.
     */
    public void destoryView() {
        for (Integer key : mLoadedViews.keySet()) {
            ((EmoticonTabItemView) mLoadedViews.get(key)).destoryView();
        }

        mLoadedViews.clear();
    }

}
