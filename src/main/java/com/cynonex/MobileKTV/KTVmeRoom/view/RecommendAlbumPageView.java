/*
 * A recommendation pager page that inflates a layout holding three album cells. Each cell gets a
 * default background picture and stays hidden until a caller fills it. Callers fetch cells by
 * position and attach one click listener that all three share.
 */
package com.cynonex.MobileKTV.KTVmeRoom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.MobileKTV.R;

/** 推荐页item
* 这是一个 recommendpager item, 里面有三个item
*/
public class RecommendAlbumPageView extends LinearLayout {
	
	private static final int ITEM_SUM = 3;
	
	private RecommendAlbumView[] mAlbumView = new RecommendAlbumView[ITEM_SUM];
	
	public RecommendAlbumPageView(Context context) {
		super(context);
		initView();
	}

	public RecommendAlbumPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.recommend_page_view, this);
		
		mAlbumView[0] = (RecommendAlbumView) findViewById(R.id.albumview_1);
		mAlbumView[1] = (RecommendAlbumView) findViewById(R.id.albumview_2);
		mAlbumView[2] = (RecommendAlbumView) findViewById(R.id.albumview_3);
		
		// Cells start invisible, so whoever fills a cell through getAlbumView has to make it
		// visible.
		for (int i = 0; i < ITEM_SUM; i++) {
			mAlbumView[i].setDefaultPicID(R.drawable.recommend_album_bg);
			mAlbumView[i].setVisibility(View.INVISIBLE);
		}
	}
	
	public RecommendAlbumView getAlbumView(int nPos) {
		// Out-of-range positions such as 3 or -1 return null instead of throwing.
		if (nPos < 0 || nPos >= ITEM_SUM) return null;
		return mAlbumView[nPos];
	}
	
	public void setOnItemClickListener(OnClickListener listener) {
		for (int i = 0; i < ITEM_SUM; i++) {
			mAlbumView[i].setOnClickListener(listener);
		}
	}

	
}
