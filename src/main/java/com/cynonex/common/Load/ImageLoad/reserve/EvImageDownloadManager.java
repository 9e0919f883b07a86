/*
 * Downloads images by URL on a fixed-size worker pool and hands each decoded Bitmap to a listener
 * on the UI thread. loadImage records a per-request config and submits an ImageDownloadTask. The
 * task tries the file cache first, then HTTP; it writes the response body into the cache file and
 * decodes that file down-sampled toward 500 pixels. The result is posted through
 * BitmapDisplayerRunnable via the Activity's runOnUiThread. The config object is shared by the
 * caller's thread, the worker and the UI thread: cancelImage sets its isCanceled flag, which is
 * checked between stages so that cancelled work stops early, recycles any decoded bitmap and skips
 * the listener.
 */
package com.cynonex.common.Load.ImageLoad.reserve;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.EvFileCache;
import com.cynonex.common.Load.ImageLoad.EvImageLoadUtil;
import com.cynonex.common.utils.EvStringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EvImageDownloadManager
{
    /**
     * Payload passed to the listener's onEvent; bitmap is null when neither the cache nor the
     * network produced a decodable image.
     */
    public static class EvImageDownloadResultData
    {
        public String url           = null;
        public Bitmap bitmap        = null;
    }
    
    private final static String TAG                     = EvImageDownloadManager.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each is 30 seconds.
     */
    private final static int IMAGE_LOADER_TIME_OUT      = 30 * 1000;
    /**
     * Target edge length in pixels that decodeFile down-samples toward.
     */
    private final static int MAX_PIC_SIZE               = 500;
    
    private Map<String, IOnEventListener> mLoadUrlListenerMap = null;
    /**
     * Active requests by URL, touched from callers, worker threads and the UI thread. A later
     * loadImage for the same URL replaces the entry, so cancelImage then flags only the newest
     * request.
     */
    private Map<String, ImageDownloadConfig> mLoadUrlParamMap = null;
    
    private EvFileCache mFileCache                      = null;
    private ExecutorService mExecutorService            = null;
    private Context mContext                            = null;
    
    public EvImageDownloadManager(Context context)
    {
        mContext        = context;
        mFileCache      = new EvFileCache(context);
        mLoadUrlListenerMap        = new HashMap<String, IOnEventListener>(); 
        mLoadUrlParamMap = Collections.synchronizedMap(new HashMap<String, ImageDownloadConfig>());
        // At most MAX_IMAGE_DOWNLOAD_TASK_NUM downloads run at once; further submissions wait in
        // the pool's queue.
        mExecutorService= Executors.newFixedThreadPool(EvImageLoadUtil.MAX_IMAGE_DOWNLOAD_TASK_NUM);
    }
    
    /*************************************************************************
    **功能:       加载图片
    **输入:       String   url - 图片url
    **            IOnEventListener   listener -
    **输出:
    **返回:
    
    **备注:
    *************************************************************************/
    public void loadImage(String url, IOnEventListener listener)
    {
        EvLog.i(TAG, "here");
        mLoadUrlListenerMap.put(url, listener);
        
        // The same config instance goes into both the map and the task, so a flag set through the
        // map by cancelImage is seen by the running task.
        ImageDownloadConfig p = new ImageDownloadConfig(url,listener);
        mLoadUrlParamMap.put(url, p);
        
        // Returns at once; the listener is called later on the UI thread, never from inside this
        // method.
        mExecutorService.submit(new ImageDownloadTask(p));
    }
    
    /*************************************************************************
    **功能:       取消下载
    **输入:
    **输出:
    **返回:
    
    **备注:
    *************************************************************************/
    public void cancelImage(String url)
    {
        ImageDownloadConfig config = mLoadUrlParamMap.get(url);
        if (null != config)
        {
            // Only marks the request; a stream copy already in progress runs to its end, and the
            // flag is checked after it. A URL with no entry is ignored.
            config.isCanceled = true;
        }
        mLoadUrlParamMap.remove(url);
    }
    
    /**
     * Returns the bitmap from the cache or the network, or null when the request is cancelled or
     * both sources fail. The flag is checked before the cache read, before the network fetch and
     * after decoding, so a cancel arriving at any of these stages yields null and a decoded bitmap
     * is recycled instead of returned.
     */
    private Bitmap getBitmap(ImageDownloadConfig pdConfig)
    {
        File f      = mFileCache.getFile(pdConfig.url);
        Bitmap b    = null;
        
        if (pdConfig.isCanceled)
        {
            EvLog.w(TAG,"canceled");
        }
        else
        {
            //read from the file cache first
            b = getBitmapFromLocal(f);
            
            if (null == b)
            {        
                if (pdConfig.isCanceled)
                {
                    EvLog.w(TAG,"canceled");
                    return null;
                }
                
                // A cache miss, meaning no file or an undecodable one, falls through to the
                // network, which overwrites the same cache file.
                b = getBitmapFromNet(f,pdConfig);
            }
            
            if (pdConfig.isCanceled)
            {
                if (null !=b && !b.isRecycled())
                {
                    b.recycle();
                }
                
                EvLog.w(TAG,"canceled");
                b = null;
            }
        }
        
        return b;
    }
    
    private Bitmap getBitmapFromLocal(File f)
    {
        return decodeFile(f);
    }
    
    /**
     * Streams the HTTP body straight into the cache file and then decodes from disk, so the result
     * goes through the same down-sampling as a cache hit. Any exception, such as a malformed URL
     * or a timeout, is logged and yields null.
     */
    private Bitmap getBitmapFromNet(File f,ImageDownloadConfig pdConfig)
    {
        Bitmap b = null;
        try
        {
            URL imageUrl                = new URL(pdConfig.url);
            HttpURLConnection conn      = (HttpURLConnection) imageUrl.openConnection();
            
            conn.setConnectTimeout(IMAGE_LOADER_TIME_OUT);
            conn.setReadTimeout(IMAGE_LOADER_TIME_OUT);
            conn.setInstanceFollowRedirects(true);
            InputStream is  = null;
            OutputStream os = null;
            try
            {
                is  = conn.getInputStream();
                os = new FileOutputStream(f);

                EvImageLoadUtil.CopyStream(is, os);
            }
            finally
            {
                // The output is closed before decoding so the file is complete on disk, and the
                // connection is disconnected whether or not the copy succeeded.
                if (null != os)
                {
                    os.close();
                }
                if (null != is)
                {
                    is.close();
                }
                conn.disconnect();
            }

            // When cancelled during the download, the file stays in the cache but nothing is
            // decoded.
            if (pdConfig.isCanceled)
            {
                return null;
            }

            b = decodeFile(f);
        }
        catch (Exception ex)
        {
            EvLog.w(TAG, ex.toString());
        }

        return b;
    }
    
    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f)
    {
        Bitmap b = null;
        try
        {      
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode allocates no pixels; it just fills outWidth and outHeight.
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            try
            {
                BitmapFactory.decodeStream(boundsStream,null,o);
            }
            finally
            {
                boundsStream.close();
            }
            
            //Find the correct scale value. It should be the power of 2.
            int width_tmp           = o.outWidth;
        	int height_tmp          = o.outHeight;
        	int scale               = 1;
        	final int REQUIRED_SIZE = MAX_PIC_SIZE;
        	int dstWidth            = REQUIRED_SIZE;
        	int dstHeight           = REQUIRED_SIZE;
        	
        	if(width_tmp > MAX_PIC_SIZE || height_tmp > MAX_PIC_SIZE)
        	{
        		dstWidth    = MAX_PIC_SIZE;
        		dstHeight   = MAX_PIC_SIZE;
        	}
        
        	// Halves both sides until either falls below 500. For example, 2000x1200 becomes
        	// 1000x600 (scale 2), then 500x300 (scale 4), and stops because 300 < 500, so the
        	// bitmap decodes at 500x300. A 400x800 image skips the loop and keeps scale 1.
        	while(width_tmp >= dstWidth
        		&& height_tmp >= dstHeight)
        	{
        		width_tmp /= 2;
        		height_tmp /= 2;
        		 scale *= 2;
        	}
            
            //Decode with inSampleSize
            BitmapFactory.Options o2    = new BitmapFactory.Options();
            // The loop only produces powers of two, which BitmapFactory applies as an exact
            // per-axis sampling factor.
            o2.inSampleSize             = scale;
            o2.inPreferredConfig        = Bitmap.Config.ARGB_8888;
            o2.inPurgeable              = true;
            o2.inInputShareable         = true;
            FileInputStream decodeStream = new FileInputStream(f);
            try
            {
                b = BitmapFactory.decodeStream(decodeStream, null, o2);
            }
            finally
            {
                decodeStream.close();
            }
        }
        catch (FileNotFoundException e)
        {
            EvLog.w(TAG, e.toString());
            b = null;
        }
        catch (OutOfMemoryError ex)
        {
            EvLog.w(TAG, ex.toString());
            b = null;
        }
        catch (Exception ex2)
        {
            EvLog.w(TAG, ex2.toString());
            b = null;
        }
        
        return b;
    }
    
    public void clearCache()
    {
        mFileCache.clear();
    }
    
    public long getCacheSize()
    {
        return mFileCache.getCacheSize();
    }
    
    /**
     * Delegates to the file cache keyed by URL, the same key that getBitmap uses to find the
     * cached file.
     */
    public void removeFile(String url)
    {
        mFileCache.remove(url);
    }
    
    /**
     * Runs on the UI thread. It drops the request from the active map, then delivers the result
     * unless the request was cancelled after the worker posted it. A null bitmap is still
     * delivered, so listeners see a failed load as a null bitmap.
     */
    private class BitmapDisplayerRunnable implements Runnable
    {
        ImageDownloadConfig loadParam = null;
        Bitmap              bitmap  = null;
        
        public BitmapDisplayerRunnable(Bitmap b,ImageDownloadConfig p)
        {
            bitmap      = b;
            loadParam   = p;
        }

        @Override
        public void run()
        {
            if (null != loadParam)
            {
                // Removed whether or not the result is delivered, so a finished or cancelled
                // request no longer appears in the map.
                mLoadUrlParamMap.remove(loadParam.url);
            }
            
            if (null != loadParam
                && !loadParam.isCanceled
                && loadParam.listener != null)
            {
                EvImageDownloadResultData data = new EvImageDownloadResultData();
                data.url = loadParam.url;
                data.bitmap = bitmap;
                loadParam.listener.onEvent(data);
            }
            else
            {
                EvLog.w(TAG,"canceled");
            }
        }
    }
    
    /*************************************************************************
    **功能:       Image下载异步任务
    **说明:
    *************************************************************************/
    private class ImageDownloadTask implements Runnable
    {
        ImageDownloadConfig loadParam = null;
        
        ImageDownloadTask(ImageDownloadConfig loadParam)
        {
            this.loadParam = loadParam;
        }

        @Override
        public void run()
        {
            if (null == loadParam
                || EvStringUtil.isEmpty(loadParam.url)
                ||loadParam.isCanceled)
            {
                mLoadUrlParamMap.remove(loadParam.url);
                
                EvLog.w(TAG,"param error or canceled");
            }
            else
            {
                Bitmap bmp = getBitmap(loadParam);

                if (bmp == null)
                {
                    EvLog.w(TAG, "get bitmap fail!!!");
                }

                // Rechecked because a cancel can arrive after getBitmap's last check; the bitmap
                // is recycled here because no listener will receive it.
                if (loadParam.isCanceled)
                {
                    mLoadUrlParamMap.remove(loadParam.url);
                    
                    if ( null != bmp
                        && !bmp.isRecycled())
                    {
                        bmp.recycle();
                    }
                    
                    EvLog.w(TAG,"canceled");
                }
                else
                {
                    EvLog.i(TAG, "load url=" + loadParam.url);

                    BitmapDisplayerRunnable bd = new BitmapDisplayerRunnable(bmp,loadParam);
                    
                    // The context given to the constructor must be an Activity for this cast; it
                    // is used only to reach the UI thread.
                    Activity a = (Activity) mContext;
                    
                    a.runOnUiThread(bd);
                }
            }
        }
    }
    
    /**
     * Per-request state shared across threads. isCanceled only goes from false to true, and only
     * through cancelImage.
     */
    private class ImageDownloadConfig
    {
        public ImageDownloadConfig(String url,IOnEventListener listener)
        {
            this.url        = url;
            this.listener   = listener;
        }
        
        public String    url          = null;
        public IOnEventListener listener    = null;
        public boolean   isCanceled   = false;
    }
}
