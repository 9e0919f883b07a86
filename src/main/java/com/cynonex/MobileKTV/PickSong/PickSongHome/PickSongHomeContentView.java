/*
 * Shows the song-picking home content: a bind-room bar, a search bar and a PickSongSubView stacked
 * inside one inflated layout. Taps on the bind cover or the search field are mapped to click types
 * for one outside listener, and that same listener is handed down to the sub view. Resume and
 * finish calls are forwarded to the sub view. The bind bar's visibility is set at construction and
 * can be changed later.
 */
package com.cynonex.MobileKTV.PickSong.PickSongHome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.MobileKTV.Home.EmbededPage.EmbededUtil;
import com.cynonex.MobileKTV.R;

public class PickSongHomeContentView extends LinearLayout {
	private static final String TAG = "PickSongHomeView";

	private View									mBindLayout					= null;
	private View									mBindBtnCover				= null;
	private View									mSearchView					= null;
	private boolean									mBindBtnVisible				= true;
	private PickSongSubView							mSubView					= null;
	private EmbededUtil.IOnClickViewListener		mOnClickViewListener		= null;

	/**
	 * 绑定包间按钮监听
	 */
	private View.OnClickListener		mOnClickListener			= new View.OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			if (null != mOnClickViewListener) {
																				switch (v.getId()) {
																					case R.id.picksong_bind_btn_cover:	//绑定包间
																						mOnClickViewListener.onClick(EmbededUtil.ClickViewType.View_Bind);
																						break;
																					case R.id.searchbar_editview:		//搜索歌曲
																						mOnClickViewListener.onClick(EmbededUtil.ClickViewType.View_Search);
																						break;
																					default:
																						break;
																				}
																			}
																		}
																	};

	public PickSongHomeContentView(Context context) {
		super(context);
		init(context);
	}

	public PickSongHomeContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PickSongHomeContentView(Context context, boolean bindBtnVisible) {
		super(context);
		// Must be stored before init, which reads it to set the bind bar's starting visibility.
		mBindBtnVisible = bindBtnVisible;
		init(context);
	}

	public void doOnResume() {
		if (mSubView != null) {
			mSubView.doOnResume();
		}
	}

	/**
	 * 关闭此视图
	 */
	public void finish() {
		if (mSubView != null) {
			mSubView.finish();
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文对象
	 */
	private void init(Context context) {
		LinearLayout mainLayout = (LinearLayout) View.inflate(context, R.layout.picksonghome_view, null);
		// Attached before the lookups below, because findViewById on this view only searches
		// children that are already added.
		addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mBindLayout = findViewById(R.id.picksong_bind_layout);
		mBindBtnCover = findViewById(R.id.picksong_bind_btn_cover);
		mBindBtnCover.setOnClickListener(mOnClickListener);
		mBindLayout.setVisibility(mBindBtnVisible ? View.VISIBLE : View.GONE);

		mSearchView = findViewById(R.id.searchbar_editview);
		mSearchView.setOnClickListener(mOnClickListener);

		// Appended at the end of the inflated layout, after the bind and search bars.
		mSubView = new PickSongSubView(context);
		mainLayout.addView(mSubView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置点击事件监听
	 */
	public void setOnClickViewListener(EmbededUtil.IOnClickViewListener listener) {
		// The same value, including null, is also passed down to the sub view.
		mOnClickViewListener = listener;

		if (mSubView != null) {
			mSubView.setOnClickViewListener(listener);
		}
	}

	public void showBindBtn(boolean visible) {
		mBindLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Depends on mSubView, which init creates in every constructor.
	 */
	public void setShowLocalSongEntryEnable(boolean showLocalSongEnable) {
		mSubView.setShowLocalSongEntryEnable(showLocalSongEnable);
	}
}
