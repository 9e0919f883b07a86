/*
 * Three album cover views inflated from one layout. Each starts invisible with a shared
 * placeholder cover, so callers fill one through getAlbumView and then make it visible. One click
 * listener serves all three, and the clicked view's item ID tells them apart.
 */
package com.cynonex.MobileKTV.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.MobileKTV.common.R;

/**
 * 推荐专辑的三个专辑封面显示界面
 * 
 * 
 */
public class RecommendAlbumPageView extends LinearLayout {
    private static final int ITEM_SUM = 3; // 展示推荐专辑个数

    private RecommendAlbumView[] mAlbumView = new RecommendAlbumView[ITEM_SUM];

    /**
     * @brief 推荐专辑的布局
     * 
     * @param context
     */
    public RecommendAlbumPageView(Context context) {
        super(context);
        initView();
    }

    public RecommendAlbumPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * @brief 初始化界面
     * 
     */
    private void initView() {
        View.inflate(getContext(), R.layout.recommend_page_view, this);
        mAlbumView[0] = (RecommendAlbumView) findViewById(R.id.albumview_1);
        mAlbumView[1] = (RecommendAlbumView) findViewById(R.id.albumview_2);
        mAlbumView[2] = (RecommendAlbumView) findViewById(R.id.albumview_3);
        // Setting the default picture here is required, because setItem with a URL does nothing
        // until a default is set.
        for (int i = 0; i < ITEM_SUM; i++) {
            mAlbumView[i].setDefaultPicID(R.drawable.recommend_album_bg);
            mAlbumView[i].setVisibility(INVISIBLE);
        }
    }

    public RecommendAlbumView getAlbumView(int nPos) {
        // Positions outside 0 to 2 return null, for example nPos 3.
        if (nPos >= 0 && nPos < ITEM_SUM) {
            return mAlbumView[nPos];
        } else {
            return null;
        }
    }

    public void setOnItemClickListener(OnClickListener Listener) {
        for (int i = 0; i < ITEM_SUM; i++) {
            mAlbumView[i].setOnClickListener(Listener);
        }
    }
}
