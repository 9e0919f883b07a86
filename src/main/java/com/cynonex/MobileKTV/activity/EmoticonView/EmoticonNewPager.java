/*
 * Shows an emoticon package's introduction: a preview image decoded by an EmoticonLoadTask, the
 * package name, and a button labelled 更新 for an update or 详情 for details. setImageFilePath cancels
 * the running decode, recycles the old bitmap and starts a new task. The task's listener stores
 * the result, or falls back to the default resource when decoding gave null. Unlike the grid cell,
 * no placeholder is shown while decoding; only an old held bitmap is cleared to resource 0.
 * destoryView stops the task and recycles the bitmap.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.os.AsyncTaskCompat;

public class EmoticonNewPager extends RelativeLayout
{

    private EvImageView mImageButton = null;

    private TextView mPacketNameView = null;

    private Button mLinkDetailBtn = null;

    private String mFilePath = null;

    private int mDefaultImageID = 0;

    /**
     * Decoded preview owned by this view, recycled before a new path loads and in destoryView.
     */
    private Bitmap mBitmap = null;

    /**
     * Replaced by a new task for each load, since cancelLoadTask always drops the reference.
     */
    private EmoticonLoadTask mLoadImageTask = null;

    /**
     * A null bitmap from the task means decoding failed, so the default resource is shown.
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

    public EmoticonNewPager(Context context) {
        super(context);
        init(context);
    }

    public EmoticonNewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public EmoticonNewPager(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        View.inflate(context, R.layout.emoticon_intro_view_item, this);

        mImageButton = (EvImageView)findViewById(R.id.list);
        mPacketNameView = (TextView)findViewById(R.id.package_name);
        mLinkDetailBtn = (Button)findViewById(R.id.detail);
    }

    public void setPacketName(String name)
    {
        mPacketNameView.setText(name);
    }

    /**
     * true labels the button for an update, false for details.
     */
    public void setPacketState(boolean isUpdate)
    {
        if (isUpdate)
        {
            mLinkDetailBtn.setText("更新");
        }
        else
        {
            mLinkDetailBtn.setText("详情");
        }
    }

    /**
     * Only the detail button gets a click listener here; the preview image has none.
     */
    public void setLinkDetailBtnClickListener(OnClickListener l)
    {
        mLinkDetailBtn.setOnClickListener(l);
    }

    public void setImageFilePath(String filePath)
    {
        cancelLoadTask();

        // The image is cleared before recycling so the view never draws a recycled bitmap.
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mImageButton.setImageResource(0);
            mBitmap.recycle();
        }
        // Clearing mBitmap sends loadImage to its decoding branch.
        mBitmap = null;
        mFilePath = filePath;

        loadImage();
    }

    public void setDefaultPicID(int defaultImageID)
    {
        mDefaultImageID = defaultImageID;
    }

    private void loadImage()
    {
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            EvLog.i("EmoticonNewPager", "loadImage from mBitmap");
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
            // cancelLoadTask nulls the field, so checkTask creates a new task for this path.
            cancelLoadTask();
            checkTask();
            mLoadImageTask.start(mFilePath);
        }
    }

    private void checkTask()
    {
        if (mLoadImageTask == null)
        {
            mLoadImageTask = new EmoticonLoadTask(mDecodeFileListener);
        }
    }

    private void cancelLoadTask()
    {
        // Only a running task is cancelled, but the reference is always dropped.
        if (mLoadImageTask != null && mLoadImageTask.getStatus() == AsyncTaskCompat.Status.RUNNING)
        {
            mLoadImageTask.cancel(true);
        }
        mLoadImageTask = null;
    }

    public void destoryView()
    {
        EvLog.i("EmoticonNewPager", "destory view");
        cancelLoadTask();

        // Both clears happen before recycling so the image view holds no recycled bitmap.
        mImageButton.setImageResource(0);

        mImageButton.setImageBitmap(null);
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
