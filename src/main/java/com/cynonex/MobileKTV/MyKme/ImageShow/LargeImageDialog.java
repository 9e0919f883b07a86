/*
 * Shows one or more images full screen in a dialog, first as placeholder drawables and then as
 * bitmaps fetched from URLs, and lets the user tap to close it or save the first image to the
 * gallery. showDialog makes a new bitmap array, rebuilds the PhotoView, shows the dialog and
 * starts one load per non-empty URL; each load's listener fills the array slot for its index and
 * updates the view. A Fail result is posted to a Handler, which hides the dialog and shows a
 * toast. Every hide, whether from a tap, an outside touch or a failure, runs the hide listener,
 * which restores the overlay and labels and recycles the cached bitmaps. The array's identity
 * marks each showing, so results that arrive after a newer showing are dropped.
 */
package com.cynonex.MobileKTV.MyKme.ImageShow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.LargeImageLoader;
import com.cynonex.common.utils.EvStringUtil;

import photoview.PhotoView;
import photoview.PhotoViewAttacher.OnViewTapListener;

public class LargeImageDialog
{
    private static final String TAG = LargeImageDialog.class.getSimpleName();

    /**
     * What codes for mCallback; a load listener posts MSG_LOAD_FAILURE when a result has Fail
     * status.
     */
    private static final int  MSG_SHOW_DIALOG = 1001;
    private static final int  MSG_LOAD_FAILURE = 1002;

    private Context         mContext = null;
    private EvDialog        largeImageDialog = null;
    /**
     * One slot per URL, and at least one. Each slot holds a placeholder until a loaded bitmap
     * replaces it; showDialog makes a new array, and listeners compare this field with the array
     * they captured.
     */
    private Bitmap[]        largeImages = null;
    private LinearLayout   largeIamgeParentLayout = null;
    private PhotoView       largeImageView = null;
    /**
     * GL maximum texture size; when above 0, loads ask for a resize to it, and 0 means no resize.
     */
    private int             mHWAccelerateSize = 0;
    private RelativeLayout coverageLayer = null;
    private TextView        dialogTitle = null;
    private TextView        dialogDescribe = null;
    private ProgressBar     imgLoadProgressBar = null;
    private ImageView       saveLargeImgBtn = null;
    private String[]        imageUrls = null;
    private OnViewTapListener closeDialogListener = new OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            // Hiding runs hideListener, which frees the bitmaps.
            largeImageDialog.hide();
        }
    };

    /**
     * The page count follows imageUrls, and each page is a new PhotoView over
     * largeImages[position]; POSITION_NONE makes a pager rebuild every page on
     * notifyDataSetChanged.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter()
    {
        @Override
        public int getCount()
        {
            // Before the first showDialog no URLs exist, so there are no pages.
            if (imageUrls == null){
                return 0;
            }
            return imageUrls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // The slot may hold a placeholder, a loaded bitmap, or null after a hide.
            photoView.setImageBitmap(largeImages[position]);
            container.addView(photoView,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            return photoView;
        }
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity is enough.
            return view == object;
        }
    };

    /**mHandler 处理加载图片加载完成 是否显示大图对话框*/
    private Callback mCallback = new Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_SHOW_DIALOG:
                {
                    EvLog.i(TAG, "MSG_SHOW_DIALOG");
                    largeImageDialog.show();

                    break;
                }
                case MSG_LOAD_FAILURE:
                {
                    EvLog.i(TAG, "MSG_HIDE_DIALOG");
                    // The failure is ignored if the dialog is no longer showing, so no toast
                    // appears after the user has closed it.
                    if(largeImageDialog.isShow())
                    {
                        coverageLayer.setVisibility(View.GONE);
                        largeImageDialog.hide();
                        EvToast.show(mContext, "加载大图失败");
                    }
                    break;
                }
            }
            return false;
        }
    };

    private Handler mHandler = new Handler(mCallback);

    private EvDialog.OnHideListener hideListener = new EvDialog.OnHideListener()
    {
        @Override
        public void onHide(EvDialog dialog)
        {
            // Restores the state a new showing expects: labels and save button hidden, loading
            // overlay visible.
            dialogTitle.setVisibility(View.GONE);
            dialogDescribe.setVisibility(View.GONE);
            saveLargeImgBtn.setVisibility(View.GONE);
            coverageLayer.setVisibility(View.VISIBLE);
            if (largeImageView != null) {
                // The image is cleared before recycling so the view never draws a recycled bitmap.
                largeImageView.setImageResource(0);
                largeImageView.setBackgroundResource(0);
            }
            if (largeImages != null) {
                for(int i = 0; i < largeImages.length; i++) {
                    // Already recycled or null slots are skipped; recycled slots are nulled.
                    if (largeImages[i] != null && !largeImages[i].isRecycled()) {
                        largeImages[i].recycle();
                        largeImages[i] = null;
                    }
                }
            }
            EvLog.i(TAG, "hide, then call gc()");
            System.gc();
        }
    };

    /**
     * Stops a second save from starting while one runs.
     */
    private boolean isSaving = false;
    /**构造*/
    public LargeImageDialog(Context context)
    {
        mContext = context;
        InitDialog(mContext);
    }

    /**
     * Builds a full-screen, borderless, dimmed dialog with no show or hide animation, and caches
     * its views; the constructor runs it before any other member uses those fields.
     */
    private void InitDialog(Context context)
    {
        largeImageDialog = new EvDialog(context);
        largeImageDialog.setDialogHeight(LayoutParams.MATCH_PARENT);
        largeImageDialog.setDialogWidth(LayoutParams.MATCH_PARENT);
        largeImageDialog.setOnHideListener(hideListener);
        View view = LayoutInflater.from(mContext).inflate(R.layout.large_image_layout, null, false);
        coverageLayer = (RelativeLayout)view.findViewById(R.id.coverage_layer);
        largeIamgeParentLayout = (LinearLayout)view.findViewById(R.id.large_iamge_parent_layout);
        // Must follow the lookup of largeIamgeParentLayout, which it adds the view to.
        initLargeImageView();
        dialogTitle = (TextView) view.findViewById(R.id.img_title);
        dialogDescribe = (TextView) view.findViewById(R.id.img_describe);
        imgLoadProgressBar = (ProgressBar)view.findViewById(R.id.img_load_progressbar);

        saveLargeImgBtn = (ImageView)view.findViewById(R.id.save_large_imgview);
        saveLargeImgBtn.setOnClickListener(saveBtnListener);
        largeImageDialog.setContentView(view);
        largeImageDialog.setDialogBackgroundDrawable(null);
        largeImageDialog.setDialogMargin(new EvMargin(0, 0, 0, 0));
        largeImageDialog.setDialogContentMargin(new EvMargin(0, 0, 0, 0));
        // An outside touch hides the dialog and so also runs hideListener.
        largeImageDialog.setHideWhenTouchOutside(true);
        largeImageDialog.setAniShow(null);
        largeImageDialog.setAniHide(null);
        largeImageDialog.setDimBackground(true);
        // Returning true consumes each touch on the overlay, so while it shows during loading,
        // touches on it go no further.
        coverageLayer.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }

        });
    }

    @SuppressLint("NewApi")
    private void initLargeImageView()
    {
        // A fresh view on each call; showDialog removes the old one first so the parent holds just
        // one.
        largeImageView = new PhotoView(mContext);
        largeImageView.setAdjustViewBounds(true);//设置照片显示比例

        // The GL limit is read only on Honeycomb or later; older versions use 0, so no resize.
        if(KTVTool.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            mHWAccelerateSize = getMaxTextureSize();
        } else {
            mHWAccelerateSize = 0;
        }
        largeImageView.setOnViewTapListener(closeDialogListener);
        largeIamgeParentLayout.addView(largeImageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * mRoundEnable is set to false whatever RoundEnable holds.
     */
    private void LoadImg(final int index, final String Url, final boolean RoundEnable)
    {
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        // Captures the current showing's array; if showDialog later replaces the field, this
        // result belongs to an older showing.
        final Bitmap[] requestImages = largeImages;

        // The URL goes in exObject so the listener can check that the result matches this request.
        imageLoadParam.exObject = Url;
        imageLoadParam.url = Url;
        imageLoadParam.mRoundEnable = false;

        if (mHWAccelerateSize > 0)
        {
            imageLoadParam.mResizeEnable = true;
            imageLoadParam.mRequireSize = mHWAccelerateSize;
        } else {
            imageLoadParam.mResizeEnable = false;
        }

        imageLoadParam.listener = new IOnImageLoadListener()
        {
            public void onLoad(ImageLoadResult result)
            {
                if (result != null)
                {
                    if (result.status != ImageLoadStatus.ImageLoadStatus_Success)
                    {
                        // A result of a load for an earlier showing leaves the current one alone.
                        if (largeImages != requestImages)
                        {
                            return;
                        }
                        // A non-success result with a default resource puts the decoded resource
                        // in the slot, or null if decoding throws; the view itself is not changed.
                        if (result.defaultResId != 0)
                        {
                            try
                            {
                                largeImages[index] = BitmapFactory.decodeResource(mContext.getResources(), result.defaultResId);
                            }
                            catch (Exception e)
                            {
                                largeImages[index] = null;
                            }
                        }
                        // Only Fail reaches the handler; other non-success statuses just update
                        // the slot.
                        if(result.status == ImageLoadStatus.ImageLoadStatus_Fail) {
                            Message msg = mHandler.obtainMessage(MSG_LOAD_FAILURE);
                            mHandler.sendMessage(msg);
                        }
                    } else
                    {
                        if (result.exObject != null && result.exObject instanceof String)
                        {
                            // A bitmap for another URL or an older showing is recycled at once
                            // rather than kept.
                            if (!((String) result.exObject).equals(Url) || largeImages != requestImages)
                            {
                                if (!result.bitmap.isRecycled())
                                {
                                    result.bitmap.recycle();
                                    result.bitmap = null;
                                }
                            } else
                            {
                                // Each accepted result replaces the view's image, so with URLs [a,
                                // b] finishing a then b, b is shown. The first success also
                                // removes the overlay and reveals the save button.
                                largeImages[index] = result.bitmap;
                                largeImageView.setImageBitmap(largeImages[index]);
                                coverageLayer.setVisibility(View.GONE);
                                saveLargeImgBtn.setVisibility(View.VISIBLE);
                            }
                        } else
                        {
                            // A result without a String tag cannot be matched, so its bitmap is
                            // recycled.
                            if (!result.bitmap.isRecycled())
                            {
                                result.bitmap.recycle();
                                result.bitmap = null;
                            }
                        }
                    }
                }
            }
        };
        // The listener above receives the result for this request.
        LargeImageLoader.getInstance(mContext).DisplayImage(imageLoadParam);
    }

    /**设置对话框题目*/
    public void setTitle(String title){
        // hideListener hides the title again, so it must be set again for each showing.
        dialogTitle.setVisibility(View.VISIBLE);
        dialogTitle.setText(title);
    }

    public void setDescribe(String describe){
        dialogDescribe.setVisibility(View.VISIBLE);
        dialogDescribe.setText(describe);
    }

    /** 显示对话框*/
    public void showDialog(Drawable[] defaultImg, String[] largeImageUrls) {
        /* 初始化large images数组，以保持与大图数组size一致*/
        imageUrls = largeImageUrls;
        // Example: 3 URLs and 2 placeholders give 3 slots, the last null; no URLs still give 1
        // slot.
        largeImages = new Bitmap[Math.max(1, largeImageUrls.length)];/*是用来保存大图bitmap的*/
        imgLoadProgressBar.setVisibility(View.VISIBLE);
        // Stops at the shorter array so neither index runs out of range.
        for (int j = 0; j < Math.min(defaultImg.length, largeImageUrls.length); j++) {
            largeImages[j] = drawableToBitmap(defaultImg[j]);
        }
        // Replacing the view drops any image or zoom state left from the last showing.
        largeIamgeParentLayout.removeView(largeImageView);
        initLargeImageView();
        // defaultImg needs at least one element, or this index throws.
        largeImageView.setImageDrawable(defaultImg[0]);
        // Shown before loads start, so the placeholder, overlay and progress bar appear while
        // loading.
        largeImageDialog.show();

        for (int i = 0; i < imageUrls.length; i++) {
            // An empty URL starts no load and keeps its placeholder.
            if(!EvStringUtil.isEmpty(imageUrls[i])) {
                LoadImg(i, imageUrls[i], false);
            }
        }
    }

    /**
     * Draws the drawable at its intrinsic size; opaque ones use RGB_565 at 2 bytes per pixel,
     * others ARGB_8888 at 4, so 100x50 takes 10,000 or 20,000 bytes. createBitmap rejects a width
     * or height below 1, so the drawable needs a positive intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable){
        if(drawable == null){
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable
                .getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds, draw would not fill the bitmap.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private int getMaxTextureSize()
    {
        int[] maxTextureSize = new int[1];
        try {
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        } catch (Exception e) {
            e.printStackTrace();

            // 0 here means loads skip resizing.
            return 0;
        }
        EvLog.i(TAG, "maxTextureSize = " + maxTextureSize[0]);

        return maxTextureSize[0];
    }

    /**保存到相册*/
    private OnClickListener saveBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks while a save runs are ignored.
            if(!isSaving){
                new SaveAsyncTask().execute((Void) null);//开启task保存
            }
        }
    };
  
    class SaveAsyncTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            isSaving = true;
            EvToast.show(mContext, "图片正在保存...");
            // Saves only the first slot, titled with the current time in milliseconds and with an
            // empty description.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),largeImages[0], System.currentTimeMillis()+"", "");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EvToast.show(mContext, "图片已保存到相册了哦~");
            // Clearing the flag lets the next click save again.
            isSaving = false;
            super.onPostExecute(result);
        }
    }
}
