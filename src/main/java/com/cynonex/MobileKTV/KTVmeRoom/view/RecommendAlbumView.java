/*
 * One recommendation cell showing an image above a name label. The image can come from a URL
 * through the shared image loader, with the default resource used as placeholder and failure
 * fallback. It can also be set directly from a drawable, bitmap or resource id. setDefaultPicID
 * must be called before the URL variant, and an item id can be kept alongside for callers.
 */
package com.cynonex.MobileKTV.KTVmeRoom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;

/**
* 这是 recommendpager 一个item
*/
public class RecommendAlbumView extends LinearLayout {

	private ImageView mImageView = null;
	private TextView mTextView = null;
	
	private String mItemID = null;
	private int mDefaultImageID = 0;
	
	private String mImageUrl = null;
	
	public RecommendAlbumView(Context context) {
		super(context);
		View.inflate(getContext(), R.layout.recommend_imageview, this);
		initView();
	}
	
	public RecommendAlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(getContext(), R.layout.recommend_imageview, this);
		initView();
	}

	private void initView() {
		mImageView = (ImageView) findViewById(R.id.picImage);
		
		// Center-crop fills the frame and trims any overflow, so pictures of any aspect ratio keep
		// the cell's size.
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		mTextView = (TextView) findViewById(R.id.nameText);
	}
	
	public String getItemID() {
		return mItemID;
	}
	
	public String getItemName() {
		return mTextView.getText().toString();
	}
	
	public void setItemID(String id) {
		mItemID = id;
	}
	
	public void setDefaultPicID(int picID) {
		mDefaultImageID = picID;
	}

	// 从网络取图片
	public void setItem(String picUrl, String text) {
		// Without a default resource the URL load is skipped entirely, leaving the label, image
		// and stored URL untouched.
		if (mDefaultImageID == 0) {
			EvLog.w("没有设置默认图片");
			return;
		}
		
		// 设置标题
		if (text != null) {
			mTextView.setText(text);
		} else {
			// A null text hides the label instead of clearing its contents.
			mTextView.setVisibility(INVISIBLE);
		}
		
		ImageLoadParam imageLoadParam = new ImageLoadParam();
		imageLoadParam.url = picUrl;
		// The default resource goes to the loader, which hands it back as defaultResId for the
		// failure branch below.
		imageLoadParam.resId = mDefaultImageID;
		imageLoadParam.mRoundEnable = false;
		imageLoadParam.mUsingSoftRef = true;
		
		imageLoadParam.listener = new IOnImageLoadListener() {

			@Override
			public void onLoad(ImageLoadResult result) {
				if (result != null) {
					// Any non-success status shows the fallback resource, while a null result
					// leaves the current image as it is.
					if (result.status != ImageLoadStatus.ImageLoadStatus_Success) {
						mImageView.setImageResource(result.defaultResId);
					} else {
						mImageView.setImageBitmap(result.bitmap);
					}
				}
			}
		};
		EvImageLoader.getInstance().DisplayImage(imageLoadParam);
		
		// Recorded only after the load is requested, so getImageUrl reports the last URL passed to
		// this method.
		mImageUrl = picUrl;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	// 从本地取图片
	public void setItem(Drawable d, String text) {
		
		if (text != null) {
			mTextView.setText(text);
		} else {
			mTextView.setVisibility(INVISIBLE);
		}
		mImageView.setImageDrawable(d);
	}
	
	public void setItem(Bitmap b, String text) {
		
		if (text != null) {
			mTextView.setText(text);
		} else {
			mTextView.setVisibility(INVISIBLE);
		}
		mImageView.setImageBitmap(b);
	}
	
	public void setItem(int rID, String text) {
		
		if (text != null) {
			mTextView.setText(text);
		} else {
			mTextView.setVisibility(INVISIBLE);
		}
		mImageView.setImageResource(rID);
	}
}
