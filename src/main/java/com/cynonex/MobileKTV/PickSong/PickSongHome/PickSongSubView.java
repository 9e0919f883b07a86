/*
 * Lays out a pick-song home panel. The left side holds a singer picture made of a background, a
 * foreground and a click cover. Rank and special tiles sit on the right, with a
 * local-song/favourite tile and a history tile below and two shadows under those. init inflates
 * the layout, attaches one click listener to the clickable tiles, shows the current singer
 * pictures from PickSongHomeUtil and registers for picture changes; onLayout scales fixed
 * source-image sizes to fit the view. Clicks become ClickViewType values for the listener given to
 * setOnClickViewListener. Singer pictures pass through loadImage, which drops stale results, and
 * updateSingerPic, which swaps bitmaps; finish unregisters and releases images.
 */
package com.cynonex.MobileKTV.PickSong.PickSongHome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.Home.EmbededPage.EmbededUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.utils.EvStringUtil;

/**
 * @ingroup PickSongHomeSubView
 * @brief 点歌首页子View，做多个图标展示
 */
public class PickSongSubView extends RelativeLayout {
	/**
	 * Used only when logging a discarded, stale image result.
	 */
	private static final String TAG = "PickSongSubView";
	
	/** 歌星背景图 */
	private EvImageView mSingerBgView = null;
	/**
	 * Set only after a load succeeds, so updateSingerPic compares against the picture actually
	 * shown and skips reloading it.
	 */
	private String mSingerBgPicUrl = null;
	/**
	 * Owned by this view: recycled when a newer picture replaces it or in finish.
	 */
	private Bitmap mSingerBgPicBitmap = null;
	/** 歌星前景图 */
	private EvImageView mSingerForeView = null;
	private String mSingerForePicUrl = null;
	private Bitmap mSingerForePicBitmap = null;
	/** 歌星点击覆盖图层 */
	private View mSingerCoverView = null;
	/** 排行 */
	private ImageView mRankImageView = null;
	/** 专题 */
	private ImageView mSpecialImageView = null;
	/** 历史 */
	private ImageView mHistoryImageView = null;
	/** 本地点歌或收藏 */
	private ImageView mLocalSongImageView = null;
	/** 底部阴影 */
    private ImageView mLeftShadowView = null;
    private ImageView mRightShadowView = null;
	
	/**
	 * Null before setOnClickViewListener and after finish; clicks are then ignored.
	 */
	private EmbededUtil.IOnClickViewListener mOnClickViewListener = null;
	private View mContainer = null;
	/** 本地点歌是否可用,本地点歌可用时需要隐藏收藏图标。本地点歌不可用时，收藏图标可用 */
	private boolean mShowLocalSongEntryEnable = true;
	
	public PickSongSubView(Context context) {
		super(context);
		init(context);
	}
	public PickSongSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		
		// Inflated without a parent and added with MATCH_PARENT; its children are positioned by
		// hand in onLayout, not by the layout file.
		mContainer = View.inflate(context, R.layout.picksonghome_subview, null);
		this.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		mSingerBgView = (EvImageView)mContainer.findViewById(R.id.picksong_singer_bg);
		mSingerForeView = (EvImageView)mContainer.findViewById(R.id.picksong_singer_fb);
		mSingerCoverView = mContainer.findViewById(R.id.picksong_singer_cover);
		// Foreground and cover both report View_Singer; the background view gets no listener.
		mSingerForeView.setOnClickListener(mOnClickListener);
		mSingerCoverView.setOnClickListener(mOnClickListener);
		
		mRankImageView = (ImageView)mContainer.findViewById(R.id.picksong_rank);
		mRankImageView.setOnClickListener(mOnClickListener);

		mSpecialImageView = (ImageView)mContainer.findViewById(R.id.picksong_zhuangti);
		mSpecialImageView.setOnClickListener(mOnClickListener);

		mHistoryImageView = (ImageView)mContainer.findViewById(R.id.picksong_history);
		mHistoryImageView.setOnClickListener(mOnClickListener);

		mLocalSongImageView = (ImageView)mContainer.findViewById(R.id.picksong_localsong);
		mLocalSongImageView.setOnClickListener(mOnClickListener);
		
		mLeftShadowView = (ImageView)mContainer.findViewById(R.id.picksong_left_shadow);
		mRightShadowView = (ImageView)mContainer.findViewById(R.id.picksong_right_shadow);
		
		//初始化歌星图片
		updateSingerPic(PickSongHomeUtil.getSingerForePicUrl(),
				PickSongHomeUtil.getSingerBgPicUrl());
		// finish removes this listener again, so finish must be called when the view is no longer
		// used.
		PickSongHomeUtil.addListener(mOnSingerPicChangedListener);
	}

	// 各个元素的位置/大小必须按图片实际来设置，直接按相对于父View的大小做缩放没有意义，否则图形就乱了
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are laid out relative to the container, which is placed at 0,0 with this view's
		// full size.
		mContainer.layout(0, 0, r - l, b - t);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Margins are given in dp and converted to pixels through the screen density.
		int centerViewLeftMargin = (int) (10 * EvUIKit.getScreenDensity());
		int centerViewRightMargin = centerViewLeftMargin;
		int centerViewTopMargin = 0;
		int centerViewBottomMargin = (int) (30 * EvUIKit.getScreenDensity());
		// 图片原始大小
		int picWidth = 494;				// 一张图的宽
		// Tiles are separated by twice this value, 24 source pixels.
		int picHalfMargin = 12; 		// 图间距的一半
		int singerBgPicHeight = 620;    // 歌星背景图高
		int singerFgPicHeight = 646;    // 歌星前景图高
		int rankPicHeight = 298;        // 排行和专题图高
		int favPicHeight = 256;         // 收藏和历史图高
		int shadowPicHeight = 42;       // 阴影图高
		
		// Gap, in source pixels, between the bottom tiles and their shadows.
		int shadowMargin = 4;

		float remainWidth = width - centerViewLeftMargin - centerViewRightMargin;
		float remainHeight = height - centerViewTopMargin - centerViewBottomMargin;

		// 整体布局的原始宽高
		int xCount = 1012;
		// Design height: 26 (foreground overhang) + 298 + 24 + 298 + 24 + 256 + 4 + 42 = 972, just
		// as the width is 494 + 24 + 494 = 1012.
		int yCount = 972;

		// 要求: [xCount : yCount = realWidth : realHeight]
		float xyDiff = (float) yCount / (float) xCount - remainHeight / remainWidth;
		float realWidth;
		// A non-negative difference means the available area is relatively wider than the design,
		// so height limits the size. Example: remaining 1000x500 gives 0.96 - 0.5 >= 0, so
		// realWidth = 500 * 1012 / 972 ≈ 520.6.
		if (xyDiff >= 0.0f) {
			// 可用空间偏宽，按高度缩放
			realWidth = remainHeight * (float) xCount / (float) yCount;
		} else {
			// Otherwise width limits the size and the whole remaining width is used.
			realWidth = remainWidth;
		}
		
		// Source-to-screen factor, e.g. 520.6 / 1012 ≈ 0.514.
		float scale = realWidth / (float) xCount;
		// Each compound assignment truncates to int separately, so scaled pieces can add up to a
		// few pixels less than realWidth.
		picWidth *= scale;
		singerBgPicHeight *= scale;
		singerFgPicHeight *= scale;
		rankPicHeight *= scale;
		favPicHeight *= scale;
		picHalfMargin *= scale;
		shadowPicHeight *= scale;
		shadowMargin *= scale;

		// Centres both columns in the full width rather than remainWidth. Example with width 1040
		// and scale 0.514: picWidth 253, picHalfMargin 6, hMargin (1040 - 506 - 12) / 2 = 261.
		int hMargin = (int)((width - picWidth * 2 - picHalfMargin * 2) / 2.f);
		// 左侧/歌星
		int left = hMargin;
		// The foreground is 26 source pixels taller than the background, so the background and
		// cover start lower and share the foreground's bottom edge.
		int top = centerViewTopMargin + (singerFgPicHeight - singerBgPicHeight);
		mSingerBgView.layout(left, top, left + picWidth, top + singerBgPicHeight);
		left = hMargin;
		top = centerViewTopMargin;
		mSingerForeView.layout(left, top, left + picWidth, top + singerFgPicHeight);
		left = hMargin;
		top = centerViewTopMargin + (singerFgPicHeight - singerBgPicHeight);
		mSingerCoverView.layout(left, top, left + picWidth, top + singerBgPicHeight);

		// 右侧/排行,专题
		left = hMargin + picWidth + picHalfMargin * 2;
		// The rank tile starts at the same offset as the singer background, so their top edges
		// align.
		top = centerViewTopMargin + (singerFgPicHeight - singerBgPicHeight);
		mRankImageView.layout(left, top, left + picWidth, top + rankPicHeight);
		top += picHalfMargin * 2 + rankPicHeight;
		mSpecialImageView.layout(left, top, left + picWidth, top + rankPicHeight);

		// 底下/收藏,历史
		left = hMargin;
		// Uses the right column's running top, so the bottom row starts one gap below the special
		// tile.
		top += rankPicHeight + picHalfMargin * 2;
		mLocalSongImageView.layout(left, top, left + picWidth, top + favPicHeight);
		left += (picWidth + picHalfMargin * 2);
		mHistoryImageView.layout(left, top, left + picWidth, top + favPicHeight);

		// 阴影
		left = hMargin;
		// Shadows sit shadowMargin below the bottom row.
		top += (favPicHeight + shadowMargin);
		mLeftShadowView.layout(left, top, left + picWidth, top + shadowPicHeight);
		left += (picWidth + picHalfMargin * 2);
		mRightShadowView.layout(left, top, left + picWidth, top + shadowPicHeight);
	}

	/**
	 * @brief 设置点击某一区域的响应事件
	 * @param listener 点击某一区域的响应事件
	 */
	public void setOnClickViewListener(EmbededUtil.IOnClickViewListener listener)
	{
		// Replaces any earlier listener; passing null disables click reporting.
		mOnClickViewListener = listener;
	}
	
	/**
	 * @brief 设置显示模式为显示收藏，还是显示本地点歌模块
	 * @param showLocalSongEnable true-显示本地点歌曲（需要隐藏收藏） false-显示收藏不显示本地点歌曲
	 */
	public void setShowLocalSongEntryEnable(boolean showLocalSongEnable) {
		// The drawable changes only on a mode change, so a first call with true keeps the
		// background the inflated layout gave the tile.
		if (showLocalSongEnable != mShowLocalSongEntryEnable) {
			mShowLocalSongEntryEnable = showLocalSongEnable;
			if (showLocalSongEnable) {
				mLocalSongImageView.setBackgroundResource(R.drawable.wan_picksong_local);
			} else {
				mLocalSongImageView.setBackgroundResource(R.drawable.wan_picksong_fav);
			}
		}
    }
	
    /**
     * @brief 切换View时的处理，如果需要刷新需调用此函数
     */
	public void doOnResume() {
		// updateSingerPic skips URLs that are already shown, so repeated resumes do not reload
		// unchanged pictures.
		PickSongHomeUtil.requestSingerPic();
	}
	
	/**
	 * @brief 该View不在使用时调用
	 */
	public void finish() {
		// Unregistered first so that no picture change reaches views that are being cleared.
		PickSongHomeUtil.removeListener(mOnSingerPicChangedListener);
		mOnClickViewListener = null;
		
		if ( mSingerBgView != null ) {
			// Views drop their drawables before the bitmaps below are recycled, so none of them
			// draws a recycled bitmap.
			mSingerBgView.setImageResource(0);
			mSingerBgView.setBackgroundResource(0);
		}
		
		if ( mSingerForeView != null ) {
			mSingerForeView.setImageResource(0);
			mSingerForeView.setBackgroundResource(0);
		}
		
		if ( mRankImageView != null ) {
			mRankImageView.setImageResource(0);
			mRankImageView.setBackgroundResource(0);
		}
		
		if ( mSpecialImageView != null ) {
			mSpecialImageView.setImageResource(0);
			mSpecialImageView.setBackgroundResource(0);
		}
		
		if ( mHistoryImageView != null ) {
			mHistoryImageView.setImageResource(0);
			mHistoryImageView.setBackgroundResource(0);
		}
		
		if ( mLocalSongImageView != null ) {
			mLocalSongImageView.setImageResource(0);
			mLocalSongImageView.setBackgroundResource(0);
		}
		
		if ( mLeftShadowView != null ) {
			mLeftShadowView.setImageResource(0);
	        mLeftShadowView.setBackgroundResource(0);
		}
		
		if ( mRightShadowView != null ) {
			mRightShadowView.setImageResource(0);
			mRightShadowView.setBackgroundResource(0);
		}
		
		// The URL fields are not cleared here, only the bitmaps.
		if ( mSingerBgPicBitmap != null && !mSingerBgPicBitmap.isRecycled() ) {
			mSingerBgPicBitmap.recycle();
			mSingerBgPicBitmap = null;
		}
		
		if ( mSingerForePicBitmap != null && !mSingerForePicBitmap.isRecycled() ) {
			mSingerForePicBitmap.recycle();
			mSingerForePicBitmap = null;
		}
	}
	
	/**
	 * @ingroup PickSongSubView
	 * @brief 触发图片点击事件
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener every click is ignored.
            if (mOnClickViewListener != null) {
                switch (v.getId()) {
                case R.id.picksong_singer_fb:
                case R.id.picksong_singer_cover:
                    mOnClickViewListener.onClick(
                            EmbededUtil.ClickViewType.View_Singer);
                    break;
                case R.id.picksong_rank:
                    mOnClickViewListener.onClick(EmbededUtil.ClickViewType.View_Rank);
                    break;
                case R.id.picksong_zhuangti:
                    mOnClickViewListener.onClick(EmbededUtil.ClickViewType.View_Special);
                    break;
                case R.id.picksong_localsong:
                	// One tile reports either of two types, depending on the mode last set through
                	// setShowLocalSongEntryEnable.
                	if (mShowLocalSongEntryEnable) {
                		mOnClickViewListener.onClick(EmbededUtil.ClickViewType.View_LocalSong);
                	} else {
                		mOnClickViewListener.onClick(EmbededUtil.ClickViewType.View_Collect);
                	}
                    break;
                case R.id.picksong_history:
                    mOnClickViewListener
                            .onClick(EmbededUtil.ClickViewType.View_History);
                    break;
                default:
                    break;
                }
            }
        }
    };
    
    /**
     * @ingroup PickSongSubView
     * @brief 歌星图片发生变化后的切换
     */
	private PickSongHomeUtil.IOnSingerPicChangedListener mOnSingerPicChangedListener = new PickSongHomeUtil.IOnSingerPicChangedListener() {

		@Override
		public void onChanged(String singerFgPicUrl, String singerBgPicUrl) {
			// Empty URLs and URLs already shown are skipped inside updateSingerPic.
			updateSingerPic(singerFgPicUrl, singerBgPicUrl);
		}
		
	};
	
	/**
	 * @ingroup PickSongSubView
	 * @brief Image Bitmap Data
	 */
	static class ImageBitmapData {
		/**
		 * Carries the URL and bitmap from loadImage's callback to the handlers in updateSingerPic.
		 */
		public String url = null;
		public Bitmap bitmap = null;
	}
	
	/**
	 * @ingroup PickSongSubView
	 * @brief 更新图片
	 * @param forePicUrl 歌星前景图片url
	 * @param bgPicUrl 歌星背景图片url
	 */
	private void updateSingerPic(final String forePicUrl, final String bgPicUrl) {
		// The stored URL changes only on success, so after a failed load the same URL is requested
		// again on the next call.
		if ( !EvStringUtil.isEmpty(forePicUrl) && !EvStringUtil.isEqual(mSingerForePicUrl, forePicUrl, true) ) {
			loadImage(mSingerForeView, forePicUrl, new IOnEventListener() {

				@Override
				public void onEvent(Object arg) {
					if ( arg != null && arg instanceof ImageBitmapData ) {
						ImageBitmapData data = (ImageBitmapData)arg;
						
						// The old bitmap is kept until the new one is set as the background, and
						// is recycled only afterwards.
						Bitmap tmpBitmap = mSingerForePicBitmap;
						mSingerForePicBitmap = data.bitmap;
						mSingerForePicUrl = data.url;
						mSingerForeView.setBackgroundDrawable(new BitmapDrawable(mSingerForePicBitmap));
						if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
							tmpBitmap.recycle();
						}
					}
				}
				
			});
		}
		
		// Same rules as the foreground: skip empty or already-shown URLs, and update state only on
		// success.
		if ( !EvStringUtil.isEmpty(bgPicUrl) && !EvStringUtil.isEqual(mSingerBgPicUrl, bgPicUrl, true) ) {
			loadImage(mSingerBgView , bgPicUrl, new IOnEventListener() {

				@Override
				public void onEvent(Object arg) {
					if ( arg != null && arg instanceof ImageBitmapData ) {
						ImageBitmapData data = (ImageBitmapData)arg;
						
						// Swap first, recycle the old bitmap after the view no longer uses it.
						Bitmap tmpBitmap = mSingerBgPicBitmap;
						mSingerBgPicBitmap = data.bitmap;
						mSingerBgPicUrl = data.url;
						mSingerBgView.setBackgroundDrawable(new BitmapDrawable(mSingerBgPicBitmap));
						if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
							tmpBitmap.recycle();
						}
					}
				}
				
			});
		}
	}
	
	/**
	 * @brief 图片加载，成功后通过回调返回Bitmap实例
	 * @param imageView 加载图片所对应的ImageView
	 * @param url 图片url
	 * @param listener 图片加载成功后的回调
	 */
	private void loadImage(final ImageView imageView, final String url, final IOnEventListener listener) {
		ImageLoadParam imageLoadParam = new ImageLoadParam();
		imageLoadParam.url = url;
		imageLoadParam.mRoundEnable = false;
		imageLoadParam.mUsingCacheEnable = true;
		// The tag records the latest URL requested for this view; a later request overwrites it,
		// so older callbacks fail the check below.
		imageView.setTag(url);
		imageLoadParam.listener = new IOnImageLoadListener() {

			@Override
			public void onLoad(ImageLoadResult result) {
				// A null or unsuccessful result invokes no callback, so the current picture stays.
				if ( result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
					// If the view's tag no longer matches this request's URL, a newer request was
					// made and this bitmap is dropped.
					String saved = (String) imageView.getTag();
					String cur = url;

					// 已请求了其他图片，丢弃过期结果
					if (!cur.equals(saved)) {
						EvLog.i(TAG, "saved="+saved+",cur="+cur);
						return;
					}
					
					if ( listener != null ) {
						ImageBitmapData data = new ImageBitmapData();
						data.url = url;
						data.bitmap = result.bitmap;
						listener.onEvent(data);
					}
				}
			}
		};
		
		// The result reaches updateSingerPic only through the listener set above.
		EvImageLoader.getInstance().DisplayImage(imageLoadParam);
	}
	
}
