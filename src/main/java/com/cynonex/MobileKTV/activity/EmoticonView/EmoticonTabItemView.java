/*
 * Draws one tab of the emoticon tab strip: an icon that takes no clicks, a new badge and a
 * settable background. Each call to setImageFilePath cancels any running decode, recycles the
 * previous bitmap and starts a new EmoticonLoadTask. Its listener shows the decoded bitmap, or the
 * default drawable when the result is null. destoryView cancels the decode, clears the background
 * and the image, and recycles the bitmap.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.os.AsyncTaskCompat;

public class EmoticonTabItemView extends RelativeLayout {
	private EvImageView mImageButton = null;//表情图标控件
	private ImageView mNewView = null;//new标志控件

	private String mFilePath = null;//表情图标地址
	private Bitmap mBitmap = null;

	private int mDefaultImageID = 0;

	private EmoticonLoadTask mLoadImageTask = null;


	public EmoticonTabItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EmoticonTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmoticonTabItemView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER);
		inflate(context, R.layout.emoticon_tab_item, this);
		mImageButton = (EvImageView)findViewById(R.id.index);//表情图标控件
		// Made non-clickable so the icon does not consume taps meant for the enclosing tab item.
		mImageButton.setClickable(false);
		mNewView = (EvImageView)findViewById(R.id.new_flag);//new标志控件
	}

	//根据tabData的isNew显示或隐藏new flag
	public void showNew(boolean isNew){
		int visible = View.GONE;
		if(isNew){
			visible = View.VISIBLE;
		}
		mNewView.setVisibility(visible);
	}

	public void setImageFilePath(String filePath) {
		cancelLoadTask();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			// Shows the default drawable in place of the old bitmap before recycling it. This way
			// the view never draws a recycled bitmap while the new decode runs.
			mImageButton.setImageResource(mDefaultImageID);
			mBitmap.recycle();
		}
		mBitmap = null;

		mFilePath = filePath;
		loadImage();
	}
	
	public void setDefaultPicID(int picID) {
		mDefaultImageID = picID;
	}
	

	public void setImageBgColor(int color) {
	    mImageButton.setBackgroundColor(color);
	}

	public void setImageBgResId(int resId) {
	    mImageButton.setBackgroundResource(resId);
	}

	/**
	 * Reuses a live bitmap when there is one. Otherwise it starts a new decode of mFilePath, whose
	 * result arrives in mDecodeFileListener.
	 */
	private void loadImage() {
	    if (mBitmap != null && !mBitmap.isRecycled()) {
			EvLog.i("EmoticonTabItemView", "loadImage from mBitmap");
	       if (mBitmap != null) {
               mImageButton.setImageBitmap(mBitmap);
           } else {
               mImageButton.setImageResource(mDefaultImageID);
           }
	    } else {
	        cancelLoadTask();
	        checkTask();
	        mLoadImageTask.start(mFilePath);
	    }
	}

	private void checkTask() {
	    if (mLoadImageTask == null) {
	        mLoadImageTask = new EmoticonLoadTask(mDecodeFileListener);
	    }
	}

	/**
	 * Interrupts the task only while it is RUNNING. It then clears the field, so checkTask builds
	 * a new task on the next load.
	 */
	private void cancelLoadTask() {
	    if (mLoadImageTask != null && mLoadImageTask.getStatus() == AsyncTaskCompat.Status.RUNNING) {
	        mLoadImageTask.cancel(true);
	    }

	    mLoadImageTask = null;
	}
	
	/**
	 * A null result falls back to mDefaultImageID, which EmoticonTabAdapter sets before each call
	 * to setImageFilePath.
	 */
	private final EmoticonLoadTask.IOnDecodeFinishListener mDecodeFileListener = new EmoticonLoadTask.IOnDecodeFinishListener() {

		@Override
		public void onResult(Bitmap bitmap, String filePath) {
			mBitmap = bitmap;

			if (mBitmap != null) {
                mImageButton.setImageBitmap(mBitmap);
            } else {
                mImageButton.setImageResource(mDefaultImageID);
            }
		}
	};

	public void destoryView() {
		EvLog.i("EmoticonTabItemView", "destory view");
		cancelLoadTask();
		
		// Clears both the colour background and the resource background set by setImageBgColor and
		// setImageBgResId before releasing the bitmap.
		mImageButton.setBackgroundColor(0);
		mImageButton.setBackgroundResource(0);
		mImageButton.setImageResource(0);
	    mImageButton.setImageBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
		    mBitmap.recycle();
		}

		mBitmap = null;
	}
}
