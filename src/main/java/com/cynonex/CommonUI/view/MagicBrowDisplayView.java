/*
 * Shows a single image or animated GIF in a full-screen dimmed overlay that closes on a tap on its
 * content or outside it. The layout holds a progress bar, an ImageView for still images and a
 * GifView for animations. Each display method shows the overlay, then swaps the progress bar for
 * the matching view once the data is ready. Remote images go through Universal Image Loader with
 * disk caching only. Remote GIFs are downloaded the same way, and their raw bytes are read back
 * from the disk cache and handed to the GifView. Hiding cancels pending work and resets the views
 * to the loading state for the next call.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.R;
import com.cynonex.common.os.AsyncTaskCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class MagicBrowDisplayView extends EvFloatingView
{

    private ImageView mImageView;
    private GifView mGifView;
    private ProgressBar mProgressBar;

    /**
     * Bitmap decoded from a local file by displayLocalImage, kept so the hide listener can recycle
     * it.
     */
    private Bitmap mLocalBm;

    /**
     * Cancelled on hide when it is set and not yet finished.
     */
    private AsyncTaskCompat<Object, Object, ByteArrayOutputStream> mAsyncTask;

    public MagicBrowDisplayView(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setDimBackground(true);
        setHideWhenTouchOutside(true);
        setAniShow(null);
        setAniHide(null);

        setOnHideListener(new EvFloatingView.OnHideListener()
        {

            @Override
            public void onHide(EvFloatingView view)
            {
                // Stops an unfinished background task, if one is set, so it does not keep running
                // after the overlay closes.
                if (mAsyncTask != null
                        && mAsyncTask.getStatus() != AsyncTaskCompat.Status.FINISHED)
                {
                    mAsyncTask.cancel(true);
                }

                // 清理当前显示的图片内存
                mImageView.setImageDrawable(null);
                // Restores the starting state with only the progress bar shown, so the next
                // display call begins on a loading screen.
                mImageView.setVisibility(View.GONE);
                mGifView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                if (mLocalBm != null)
                {
                    // Frees the pixel memory of the locally decoded bitmap; the image view was
                    // cleared just above, so it no longer draws it.
                    mLocalBm.recycle();
                }
            }
        });

        //最大图片区域的宽
        int maxWidth = 0;
        Rect screenBounds = EvUIKit.getScreenBounds();
        if (screenBounds != null)
        {
            // Screen width, used below to size the GIF area; it stays 0 when bounds are
            // unavailable, which skips that sizing.
            maxWidth = screenBounds.right - screenBounds.left;
        }

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
                                                     .inflate(R.layout.magic_brow_display_view,
                                                              null);

        View.OnClickListener onClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                hide();
            }
        };
        // Tapping anywhere on the content closes the overlay, in addition to touches outside it.
        layout.setOnClickListener(onClickListener);
        setContentView(layout);

        mProgressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);

        mImageView = (EvImageView) layout.findViewById(R.id.image_view);
        mImageView.setAdjustViewBounds(true);
        // FIT_XY makes the image fill whatever size the view has; for remote images
        // resizeImageView sets that size with the bitmap's aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setVisibility(View.GONE);
        
        mGifView = (GifView) layout.findViewById(R.id.gif_view);
        mGifView.setVisibility(View.GONE);

        if (maxWidth > 0)
        {
            // Minimum box of two thirds of the screen width in both directions; the division runs
            // first, so 1080 gives 360 * 2 = 720 and 1000 gives 333 * 2 = 666.
            mGifView.setMinimumWidth(maxWidth / 3 * 2);
            mGifView.setMinimumHeight(maxWidth / 3 * 2);
        }
    }

    public void displayImage(String url)
    {
        show();
        // Disk cache only, so the full-screen bitmap is not kept in the memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
                                                                       .cacheOnDisk(true)
                                                                       .displayer(new SimpleBitmapDisplayer())
                                                                       .build();

        ImageLoader.getInstance().displayImage(url, mImageView, options, new ImageLoadingListener()
        {

            @Override
            public void onLoadingStarted(String imageUri, View view)
            {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                mProgressBar.setVisibility(View.GONE);
                EvToast.show(m_context, "下载失败");
                // On a failed download the overlay closes itself after the toast.
                hide();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bm)
            {
                if (bm != null)
                {
                    // Sizes the view to the downloaded bitmap before revealing it.
                    resizeImageView(bm.getWidth(), bm.getHeight());
                }
                
                mProgressBar.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
            }
        });
    }

    /**
     * Fits a width x height image into the screen bounds while keeping its aspect ratio, by taking
     * the smaller of the two scale factors and writing the result into the image view's layout
     * params. Returns without change when either input or either screen dimension is not positive.
     * Example: a 540x480 bitmap on a 1080x1920 screen gives scaleW 2.0 and scaleH 4.0, so the view
     * becomes 1080x960. The cast requires the image view's parent to be a RelativeLayout.
     */
    private void resizeImageView(int width, int height)
    {
        EvLog.i("T", width + "," + height);
        
        if (width <= 0 || height <= 0)
        {
            return;
        }

        //容器宽高
        int maxWidth = 0;
        int maxHeight = 0;
        Rect screenBounds = EvUIKit.getScreenBounds();
        if (screenBounds != null)
        {
            maxWidth = screenBounds.right - screenBounds.left;
            maxHeight = screenBounds.bottom - screenBounds.top;
        }
        
        if (maxWidth <= 0 || maxHeight <= 0)
        {
            return;
        }
        
        float scaleW = (float) maxWidth / width;
        float scaleH = (float) maxHeight / height;

        int resizeW = maxWidth;
        int resizeH = maxHeight;
        
        // The smaller factor decides which side reaches the screen edge; with equal factors the
        // else branch gives the same size up to rounding.
        if (scaleW < scaleH)
        {
            resizeW = maxWidth;
            resizeH = (int)(scaleW * height);
        }
        else
        {
            resizeW = (int)(scaleH * width);
            resizeH = maxHeight;
        }

        ((RelativeLayout.LayoutParams)mImageView.getLayoutParams()).width = resizeW;
        ((RelativeLayout.LayoutParams)mImageView.getLayoutParams()).height = resizeH;
        
        EvLog.i("T", resizeW + "," + resizeH);
    }

    public void displayLocalImage(String path)
    {
        show();
        mProgressBar.setVisibility(View.GONE);

        // decodeFile returns null for a missing or undecodable file, and the view then shows
        // nothing; the bitmap is decoded at full size.
        mLocalBm = BitmapFactory.decodeFile(path);
        mImageView.setImageBitmap(mLocalBm);
        mImageView.setVisibility(View.VISIBLE);
    }

    public void displayGif(String url)
    {
        show();
        // GifViewAware discards the decoded bitmap, so this call only gets the file downloaded
        // into the disk cache, from where the completion callback reads it.
        ImageLoader.getInstance().displayImage(url,
                new GifViewAware(mGifView),
                new DisplayImageOptions.Builder().cacheInMemory(false)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .build(),
                new ImageLoadingListener()
                {

                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view,
                                FailReason failReason)
                        {
                            mProgressBar.setVisibility(View.GONE);
                            // Unlike displayImage, a failed GIF download leaves the overlay open
                            // with neither image view shown.
                            EvToast.show(m_context, "下载失败");
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view,
                                Bitmap bitmap)
                        {
                            mProgressBar.setVisibility(View.GONE);

                            try
                            {
                                // 从磁盘缓存中读取原始gif数据
                                File cacheFile = DiskCacheUtils.findInCache(imageUri,
                                        ImageLoader.getInstance()
                                                .getDiskCache());
                                // If the URL is not in the disk cache, cacheFile is null and this
                                // constructor throws, which lands in the catch and shows the
                                // not-found toast.
                                InputStream is = new FileInputStream(cacheFile);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                int len = 0;
                                // Copies the whole cached file into memory in 512-byte chunks,
                                // because setGif(byte[]) needs the complete data.
                                byte buffer[] = new byte[512];
                                while ((len = is.read(buffer)) != -1)
                                {
                                    baos.write(buffer, 0, len);
                                }
                                
                                // setGif starts animating only when the GifView is VISIBLE; it is
                                // normally GONE here, so the next line's setVisibility is what
                                // starts the animation.
                                mGifView.setGif(baos.toByteArray()); 
                                mGifView.setVisibility(View.VISIBLE);
                                
                                baos.close();
                                is.close();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                EvToast.show(m_context, "找不到表情文件");
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view)
                        {
                        }
                });

    }

    public void displayLocalGif(String path)
    {
        show();

        InputStream is = null;
        try
        {
            is = new FileInputStream(path);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        // When the file could not be opened, nothing is loaded and the overlay stays open without
        // an image.
        if (is != null)
        {
            mGifView.setGif(is);
            mProgressBar.setVisibility(View.GONE);
            mGifView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 仅用于触发下载，不向控件设置图片
     * */
    private class GifViewAware extends ViewAware
    {

        public GifViewAware(View view)
        {
            super(view);
        }

        /**
         * Both overrides are empty, so the loader's result never reaches the GifView, which shows
         * only what setGif gives it.
         */
        @Override
        protected void setImageDrawableInto(Drawable drawable, View view)
        {

        }

        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view)
        {

        }
    }
}
