/*
 * Shows one emoticon cell, a thumbnail and a name inflated from a layout, with the thumbnail
 * decoded off the UI thread by an EmoticonLoadTask. setImageFilePath cancels any running decode,
 * recycles the previous bitmap, shows the placeholder and starts a new task. The task's listener
 * then stores the decoded bitmap in mBitmap, or shows the default resource when decoding gave
 * null. The placeholder is whatever mDefaultImageID holds at that moment, 0 until setDefaultPicID
 * is called. destoryView stops the task and recycles the bitmap when the cell is released.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.os.AsyncTaskCompat;

public class EmoticonGridItemView extends RelativeLayout
{
    private EvImageView mImageButton = null;
    private TextView mNameView = null;
    private String mFilePath = null;
    private int mDefaultImageID = 0;
    /**
     * Decoded thumbnail owned by this view. It is recycled before a new path loads and in
     * destoryView, so null means no decoded image is held.
     */
    private Bitmap mBitmap = null;

    /**
     * Current decode task. cancelLoadTask always drops this reference, so each load runs on a new
     * instance.
     */
    private EmoticonLoadTask mLoadImageTask = null;

    /**
     * Receives the task's result on completion. A null bitmap means the file could not be decoded,
     * so the default resource is shown instead.
     */
    private final EmoticonLoadTask.IOnDecodeFinishListener mDecodeFileListener = new EmoticonLoadTask.IOnDecodeFinishListener()
    {
        @Override
        public void onResult(Bitmap bitmap, String filePath)
        {
            mBitmap = bitmap;
            if (mBitmap == null)
            {
                mImageButton.setImageResource(mDefaultImageID);
            }
            else
            {
                mImageButton.setImageBitmap(mBitmap);
            }
        }
    };

    public EmoticonGridItemView(Context context) {
        super(context);
        init(context);
    }
    
    public EmoticonGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public EmoticonGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context)
    {
        setGravity(Gravity.CENTER);
        View.inflate(context, R.layout.emoticon_grid_view_item, this);
        
        mImageButton = (EvImageView)findViewById(R.id.thumb);
        // Non-clickable so taps are left to the whole cell, whose listener comes from
        // setImageClickListener.
        mImageButton.setClickable(false);
        mNameView = (TextView)findViewById(R.id.name);
    }

    public void setName(String name)
    {
        mNameView.setText(name);
    }
    
    public void setImageClickListener(OnClickListener l)
    {
        setOnClickListener(l);
    }
    
    public void setImageFilePath(String filePath)
    {
        // Cancel first so a decode of the previous path cannot deliver its bitmap after the new
        // path is set.
        cancelLoadTask();
        
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            // Swap in the placeholder before recycling so the image view never draws a recycled
            // bitmap.
            mImageButton.setImageResource(mDefaultImageID);
            mBitmap.recycle();
        }
        // Clearing mBitmap sends loadImage to its decoding branch for the new path.
        mBitmap = null;
        mFilePath = filePath;

        loadImage();
    }
    
    public void setDefaultPicID(int defaultImageID)
    {
        mDefaultImageID = defaultImageID;
    }
    
    /**
     * 加载图片，如果已经有加载好的图片且未回收则重用；否则重新创建异步加载图片
     */
    private void loadImage()
    {
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            EvLog.i("GridItemView", "loadImage from mBitmap");
            if (mBitmap == null)
            {
                mImageButton.setImageResource(mDefaultImageID);
            }
            else
            {
                mImageButton.setImageBitmap(mBitmap);
            }
        }
        else
        {
            // cancelLoadTask nulls the field, so checkTask builds a brand-new task for this path.
            mImageButton.setImageResource(mDefaultImageID);
            cancelLoadTask();
            checkTask();
            mLoadImageTask.start(mFilePath);
        }
    }
    
    /**
     * 检查加载对象是否存在，不存在则创建，避免重复创建
     */
    private void checkTask()
    {
        if (mLoadImageTask == null)
        {
            mLoadImageTask = new EmoticonLoadTask(mDecodeFileListener);
        }
    }
    
    /**
     * 停止图片加载task
     */
    private void cancelLoadTask()
    {
        // Only a running task is cancelled, but the reference is dropped in every case.
        if (mLoadImageTask != null && mLoadImageTask.getStatus() == AsyncTaskCompat.Status.RUNNING)
        {
            mLoadImageTask.cancel(true);
        }
        mLoadImageTask = null;
    }
    
    /**
     * 释放资源，回收已加载的图片，停止加载task，置空对象
     */
    public void destoryView()
    {
        EvLog.i("GridItemView", "destory view");
        cancelLoadTask();

        // The drawable is cleared before recycling so the image view never draws a recycled
        // bitmap.
        mImageButton.setImageResource(0);
        
        mImageButton.setImageBitmap(null);
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
