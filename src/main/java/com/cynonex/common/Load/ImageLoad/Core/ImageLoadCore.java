/*
 * Loads images in the background for callers that pass an ImageLoadParam. DisplayImage records the
 * request by url. When allowed, it answers at once from the memory cache; otherwise it reports
 * Loading and submits a PhotosLoader to a fixed thread pool. The worker reads the file cache,
 * downloads into it on a miss, decodes with downsampling and can round the corners. It then stores
 * the bitmap in memory and posts a BitmapDisplayer to the UI thread, which delivers Success or
 * Fail to the listener. Cancelling sets a flag on the shared param object, and the worker checks
 * that flag between its stages.
 */
package com.cynonex.common.Load.ImageLoad.Core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.ImageLoad.EvFileCache;
import com.cynonex.common.Load.ImageLoad.EvImageBitmapConverter;
import com.cynonex.common.Load.ImageLoad.EvImageLoadUtil;
import com.cynonex.common.Load.ImageLoad.LruMemoryCache;
import com.cynonex.common.net.NetState;
import com.cynonex.common.utils.CommonLogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载引擎 <br>
 * 
 */
public class ImageLoadCore {

	/**
	 * Must be an Activity whenever a download completes, because PhotosLoader casts it to post
	 * results to the UI thread.
	 */
	private Context mContext = null; // 运行环境
	private LruMemoryCache mMemoryCache = null; // 内存缓存
	private EvFileCache mFileCache = null; // 文件缓存
	/**
	 * Synchronized because caller threads and UI-thread displayers both add, read and remove
	 * entries; it holds the latest param per url so CancelImageLoad can find and flag it.
	 */
	private Map<String, ImageLoadParam> mImageMap = null; // url与相关属性的对应map
	private ExecutorService mExecutorService = null;

	// 默认的尺寸刷新开关
	private static final int DEFAULT_INT_SIZE = -100;
	// 默认圆角大小
	private static final int DEFAULT_ROUND_RADIAN = 5;
	private static final String TAG = "ImageLoadCore";
	private static final int IMAGE_LOADER_TIME_OUT = 30 * 1000; // 超时时间
	/**
	 * Upper bound on decoded width or height, and also the target size when a request gives no
	 * positive mRequireSize.
	 */
	protected static final int MAX_PIC_SIZE = 500; // 图片的宽或高的最大值

	public ImageLoadCore(Context context) {
		this(context, EvImageLoadUtil.DEFAULT_MEMORY_PERCENT_FOR_IMAGE_CACHE);
	}

	/**
	 * 构造函数<br>
	 * 看自己的项目实际情况, 如果你的应用比较大, 建议memoryCachePercent 设为12, 最低我们建议不要<=6
	 * 
	 * @param context
	 *            - android上下文
	 * @param memoryCachePercent
	 *            - 设置软引用可用于使用的堆比例,默认12<br>
	 *            传入大于0的数时，设置软引用中内存块在当前堆可用内存中的比值<br>
	 *            Eg:传入12,表示软引用可用占当前堆可用内存的百分之12
	 */
	public ImageLoadCore(Context context, int memoryCachePercent) {
		mContext = context;
		int cache_percent = memoryCachePercent <= 0 ? EvImageLoadUtil.DEFAULT_MEMORY_PERCENT_FOR_IMAGE_CACHE : memoryCachePercent;
		// Example: with a 256 MB heap limit and 12 percent, the memory cache gets about 30.7 MB; a
		// percent of zero or below falls back to the library default.
		int memoryCachedSize = (int) (Runtime.getRuntime().maxMemory() * (cache_percent / 100.0f));
		mMemoryCache = new LruMemoryCache(memoryCachedSize, true);
		mFileCache = new EvFileCache(context);
		// Entries are removed once a request is answered or cancelled; a newer request for
		// the same url replaces the older one.
		mImageMap = Collections.synchronizedMap(new WeakHashMap<String, ImageLoadParam>());
		// At most MAX_IMAGE_DOWNLOAD_TASK_NUM downloads run at once; later tasks wait in the
		// pool's queue.
		mExecutorService = Executors.newFixedThreadPool(EvImageLoadUtil.MAX_IMAGE_DOWNLOAD_TASK_NUM);
	}

	private void DisplayImageMethod(ImageLoadParam imageLoadParam) {
		// Recorded before anything else so CancelImageLoad can flag this param while its task is
		// queued or running.
		addLoadUrlMap(imageLoadParam.url, imageLoadParam);
		Bitmap bitmap = null;
		// The memory cache is consulted only when the request sets mUsingSoftRef.
		if (imageLoadParam.mUsingSoftRef) {
			bitmap = mMemoryCache.get(imageLoadParam.url);
		}
		if (bitmap != null && imageLoadParam.mUsingCacheEnable) { // bitmap不为空且使用缓存
			// 软引用中存在缓存
			removeLoadUrlMap(imageLoadParam.url);
			activeListener(imageLoadParam, bitmap, false);
		} else {
			// 认为sdcard上的图片不够用，从内存中移除sdcard上的图片
			if (bitmap != null) {
				mMemoryCache.remove(imageLoadParam.url);
				mFileCache.remove(imageLoadParam.url);
			}
			// Offline requests fail at once and no task is queued.
			if (!NetState.getInstance().isConnected()) { // 无网络，直接通知UI
				removeLoadUrlMap(imageLoadParam.url);
				activeListener(imageLoadParam, null, false);
				return;
			}
			// 加载目标url
			addLoadTask(imageLoadParam, imageLoadParam.url);
			// Loading is reported on the calling thread; the final outcome comes later from
			// BitmapDisplayer on the UI thread.
			activeListener(imageLoadParam, null, true);
		}
	}

	/**
	 * 下载并显示图片
	 * 
	 * @param imageLoadParam
	 *            - 下载请求的参数
	 */
	public void DisplayImage(ImageLoadParam imageLoadParam) {
		if (!isParamValid(imageLoadParam)) {
			return;
		}
		DisplayImageMethod(imageLoadParam);
	}

	/**
	 * 通过url停止图片的下载
	 * 
	 * @param loadUrl
	 */
	public void CancelImageLoad(String loadUrl) {
		if (loadUrl != null) {
			final ImageLoadParam loadData = getLoadUrlMap(loadUrl);
			if (loadData != null) {
				// The worker holds this same object, so it stops at its next check; only the param
				// currently mapped to this url is flagged, since a newer request for the url
				// replaces the older entry.
				loadData.mCanceled = true; // 进行下载取消标记
				removeLoadUrlMap(loadUrl); // 取消通知同时移除该url加载记录
			}
		}
	}

	// 用于同步加载队列和url对应下载任务的方法
	private boolean isParamValid(ImageLoadParam param) {
		boolean usable = true;
		// A null param or listener is dropped with no callback; an empty url gets an immediate
		// Fail callback.
		if (param == null || param.listener == null) {
			usable = false;
		} else if (param.url == null || param.url.length() == 0) {
			usable = false;
			activeListener(param, null, false);
		}
		return usable;
	}

	private ImageLoadParam getLoadUrlMap(String loadUrl) {
		if (loadUrl == null) {
			return null;
		}
		return mImageMap.get(loadUrl);
	}

	private void addLoadUrlMap(String loadUrl, ImageLoadParam loadData) {
		if (loadUrl == null) {
			return;
		}
		mImageMap.put(loadData.url, loadData);
	}

	private void removeLoadUrlMap(String loadUrl) {
		if (loadUrl == null) {
			return;
		}
		if (mImageMap.containsKey(loadUrl)) {
			mImageMap.remove(loadUrl);
		}
	}

	/**
	 * Runs on a worker thread: tries the file cache, then the network, and checks mCanceled before
	 * and after each stage, deleting the cached file on cancellation so the download is not
	 * reused.
	 */
	private Bitmap getBitmap(ImageLoadParam data) {
		Bitmap bitmap = null;
		File picLocalFile = mFileCache.getFile(data.url);
		int roundRadius = DEFAULT_ROUND_RADIAN;
		// The -100 sentinel means no radius was set, so corners default to 5; mRoundRadius -1
		// selects a circle and 0 leaves the image unrounded.
		if (data.mRoundRadius != DEFAULT_INT_SIZE) {
			roundRadius = data.mRoundRadius;
		}
		if (data.mCanceled) {
			mFileCache.remove(data.url);
			return bitmap;
		}
		Bitmap bp = getBitmapFromLocal(picLocalFile, data.mResizeEnable, data.mRequireSize);
		if (bp == null) {
			if (data.mCanceled) {
				mFileCache.remove(data.url);
				return bitmap;
			}
			bp = getBitmapFromNet(picLocalFile, data);
		}
		// A cancel that arrives during decoding still discards the result: the bitmap is recycled
		// and null is returned.
		if (data.mCanceled) {
			mFileCache.remove(data.url);
			if (bp != null && !bp.isRecycled()) {
				bp.recycle();
			}
		} else {
			// With no rounding requested, the decoded bitmap is returned as is, and it may be
			// null.
			if (roundRadius == 0 || data.mRoundEnable == false) {
				return bp;
			}
			if (roundRadius == ImageLoadParam.ROUND_RADIUS_CIRCLE) {
				bitmap = EvImageBitmapConverter.toRoundBitmap(bp);
			} else {
				bitmap = EvImageBitmapConverter.ConvertToRoundCorner(bp,
						roundRadius);
			}
			// The source bitmap is recycled because the rounded copy replaces it.
			if (bp != null) {
				bp.recycle();
			}
		}
		return bitmap;
	}

	private Bitmap getBitmapFromLocal(File targetFile, boolean resizeEnable, int requireSize) {
		Bitmap bitmap = null;
		bitmap = decodeFile(targetFile, resizeEnable, requireSize);
		return bitmap;
	}

	/**
	 * Saves the response into this url's file-cache file and decodes from that file, so the image
	 * stays on disk for later local reads; a connection failure, copy failure or cancel returns
	 * null, and the last two also delete the file.
	 */
	private Bitmap getBitmapFromNet(File picLocalFile, ImageLoadParam data) {
		Bitmap bitmap = null;
		BufferedInputStream inputStream = null;
		try {
			// 根据url获取InputStream
			URL imageUrl = new URL(data.url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			// The 30-second connect and read timeouts bound how long a worker thread can block on
			// one url.
			conn.setConnectTimeout(IMAGE_LOADER_TIME_OUT);
			conn.setReadTimeout(IMAGE_LOADER_TIME_OUT);
			conn.setInstanceFollowRedirects(true);
			inputStream = new BufferedInputStream(conn.getInputStream(), EvImageLoadUtil.BUFFER_SIZE);
		} catch (Exception e) {
			if (CommonLogUtil.IMAGELOADER_LOG_ENABLE)
				Log.w(TAG, e.toString());
			return bitmap;
		}
		if (data.mCanceled) {
			EvImageLoadUtil.closeSilently(inputStream);
			mFileCache.remove(data.url);
			return bitmap;
		} else {
			try {
				OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(picLocalFile), EvImageLoadUtil.BUFFER_SIZE);
				try {
					EvImageLoadUtil.CopyStream(inputStream, outputStream);
				} finally {
					EvImageLoadUtil.closeSilently(outputStream);
				}
			} catch (Exception ex) {
				if (CommonLogUtil.IMAGELOADER_LOG_ENABLE)
					Log.w(TAG, ex.toString());
				mFileCache.remove(data.url);
				return bitmap;
			} finally {
				// The input stream is closed whether the copy succeeded or threw.
				EvImageLoadUtil.closeSilently(inputStream);
			}
			if (data.mCanceled) {
				mFileCache.remove(data.url);
				return bitmap;
			} else {
				bitmap = decodeFile(picLocalFile, data.mResizeEnable, data.mRequireSize);
				return bitmap;
			}
		}
	}

	// 解码图片
	// @param resizeEnable 调整大小开关
	protected Bitmap decodeFile(File f, boolean resizeEnable, int requiredSize) {
		Bitmap b = null;
		try {
			// A non-positive requiredSize falls back to MAX_PIC_SIZE.
			int size = requiredSize > 0 ? requiredSize : MAX_PIC_SIZE;
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions without allocating pixels, so the sample
			// size can be chosen before the real decode.
			o.inJustDecodeBounds = true;
			FileInputStream boundsIn = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(boundsIn, null, o);
			} finally {
				EvImageLoadUtil.closeSilently(boundsIn);
			}
			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// 超过最大尺寸的图片强制缩放
			if (width_tmp > MAX_PIC_SIZE || height_tmp > MAX_PIC_SIZE) {
				resizeEnable = true;
				size = MAX_PIC_SIZE;
			}
			// Halves until either side drops below size. Example: 1200x800 with size 500 becomes
			// 600x400 at scale 2, then stops since 400 < 500.
			while (resizeEnable) {
				if (width_tmp < size || height_tmp < size)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// A sample size of 2 decodes every second pixel in each direction, so memory drops
			// about fourfold.
			o2.inSampleSize = scale;
			o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
			o2.inPurgeable = true;
			o2.inInputShareable = true;
			FileInputStream decodeIn = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(decodeIn, null, o2);
			} finally {
				EvImageLoadUtil.closeSilently(decodeIn);
			}
			return b;
		} catch (FileNotFoundException e) {
		} catch (OutOfMemoryError e) {
			if (CommonLogUtil.IMAGELOADER_LOG_ENABLE)
				Log.w("EvImageLoader", e.toString());
			// After running out of memory, a GC is requested and null is returned, which callers
			// treat as a failed load.
			System.gc();
		} catch (Exception e) {
		}
		return null;
	}

	// 缓存队列管理
	// 添加加载任务
	private void addLoadTask(ImageLoadParam param, String loadUrl) {
		LoadTaskData loadData = new LoadTaskData(loadUrl, param);
		// Each request becomes its own pool task, so two requests for one url that both miss the
		// cache download twice.
		mExecutorService.submit(new PhotosLoader(loadData));
	}

	private class LoadTaskData {
		public String url;
		public ImageLoadParam imageLoadParam;

		public LoadTaskData(String u, ImageLoadParam d) {
			url = u;
			imageLoadParam = d;
		}
	}

	// 图片加载器
	class PhotosLoader implements Runnable {
		LoadTaskData taskData;

		PhotosLoader(LoadTaskData photoToLoad) {
			this.taskData = photoToLoad;
		}

		@Override
		public void run() {
			if (taskData == null || taskData.imageLoadParam == null)
				return;
			// 下载前判断是否已经停止
			if (taskData.imageLoadParam.mCanceled) {
				// A request cancelled while still queued never touches the disk or the network.
				return;
			}
			Bitmap bmp = getBitmap(taskData.imageLoadParam);
			if (bmp == null && CommonLogUtil.IMAGELOADER_LOG_ENABLE)
				EvLog.w(TAG, "get bitmap fail!!!");

			// The bitmap enters the memory cache even if the request was cancelled meanwhile, so a
			// later request can reuse it.
			if (taskData.imageLoadParam.mUsingSoftRef && bmp != null) {
				mMemoryCache.put(taskData.url, bmp); // 缓存Image到SoftReference<Bitmap>
			}
			// 加载完成后，判断图片是否使用
			if (taskData.imageLoadParam.mCanceled) {
				// Recycled only when the memory cache does not hold it, since a cached bitmap must
				// stay usable.
				if (!taskData.imageLoadParam.mUsingSoftRef && bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			} else {
				// 使用图片通知UI显示
				BitmapDisplayer bd = new BitmapDisplayer(bmp, taskData);
				Activity a = (Activity) mContext;
				a.runOnUiThread(bd);
			}
		}
	}

	// 文件缓存显示
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		LoadTaskData taskData;

		public BitmapDisplayer(Bitmap bmp, LoadTaskData photoToLoad) {
			bitmap = bmp;
			taskData = photoToLoad;
		}

		public void run() {
			// Checked again because CancelImageLoad may run between posting and execution; a
			// cancelled request gets no final callback.
			if (taskData.imageLoadParam == null || taskData.imageLoadParam.mCanceled) {
				return;
			} else {
				removeLoadUrlMap(taskData.imageLoadParam.url);
				activeListener(taskData.imageLoadParam, bitmap, false);
			}
		}
	}

	// 通知监听者
	private void activeListener(ImageLoadParam param, Bitmap bitmap, boolean isLoading) {
		// Loading takes precedence over the bitmap; otherwise a null bitmap means Fail. The
		// listener runs on the calling thread for cache hits, invalid urls, offline and Loading,
		// and on the UI thread for downloads.
		ImageLoadResult result = new ImageLoadResult();
		result.url = param.url;
		result.defaultResId = param.resId;
		result.exObject = param.exObject;
		if (isLoading) {
			result.status = ImageLoadStatus.ImageLoadStatus_Loading;
		} else if (bitmap != null) {
			result.status = ImageLoadStatus.ImageLoadStatus_Success;
			result.bitmap = bitmap;
		} else {
			result.status = ImageLoadStatus.ImageLoadStatus_Fail;
		}
		param.listener.onLoad(result);
	}

	// 清空缓存
	public void clearCache() {
		// Clears only the file cache; clearMemCache clears memory.
		mFileCache.clear();
	}

	// 将软应用清空
	public void clearMemCache() {
		mMemoryCache.clear();
	}

	/***
	 * 回收选择的图片.
	 * 
	 * @param keyFilter
	 *            需要过滤的url key.
	 * @return none.
	 */
	public void recycleBitmap(List<String> keyFilter) {
		mMemoryCache.recycleBitmaps(keyFilter);
	}

	// 获取缓存信息
	public long getCacheSize() {
		// Reports the file cache only, not the memory cache.
		return mFileCache.getCacheSize();
	}
}
