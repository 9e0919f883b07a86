/*
 * Downloads images via HttpFileDownload and attaches a decoded Drawable to each successful result.
 * startLoadImage builds an ImageLoaderParam and an ImageLoaderObserver through the factory
 * methods, wires in the caller's finish and progress listeners, and calls start. When an operation
 * stops with success, or a cached result is found valid, the file at the result's local path is
 * decoded with BitmapDrawable.createFromPath unless a drawable is already set. Files go under an
 * "image_loader" folder in the EvFilePath storage directory. A lazily created instance is shared
 * through getInstance and getInstance_2.
 */
package com.cynonex.common.utils.Operation;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.EvFilePath;

import java.io.File;

/**
 *
 * @note 下载图片的类,对HttpFileDownload进行了扩展,增加了 setImageDrawable 方法 获取结果drawable
 */
public class ImageLoader extends  HttpFileDownload {
    private static ImageLoader _instance = null;

    /**
     * The return type is the base class; callers that need startLoadImage use getInstance_2, which
     * hands back the same object typed as ImageLoader.
     */
    public static HttpFileDownload getInstance() {
        return getInstance_2();
    }

    /**
     *
     * @param value
     * 注入的实例
     */
    public static void setInstance(ImageLoader value) {
        _instance = value;
    }

    /**
     * 得到单例的 ImageLoader
     * @return
     * 返回的单例
     */
    public static ImageLoader getInstance_2() {
        // Lazily created on first call; setInstance can replace it, and passing null makes the
        // next call build a new one.
        if (_instance == null) {
            _instance = new ImageLoader();
        }

        return _instance;
    }

    public ImageLoader() {
        super();

        // Downloads land in a subfolder of the storage directory, for example <storage
        // dir>/image_loader.
        setLocalDir(EvFilePath.getFileStorageDir() + File.separator + "image_loader");
    }

    /**
     *
     * @param imageURL
     * 图片的 URL
     * @param owner
     * 请求的属主
     * @param onFinishListener
     * 完成事件监听
     * @param onProgressUpdateListener
     * 更新回调
     * @return
     * 返回操作数
     * @note 开始下载一张图片
     */
    public long startLoadImage(String imageURL, Object owner, EvOperationObserver.OnFinishListener onFinishListener, ImageLoaderObserver.OnImageDownloadProgressUpdateListener onProgressUpdateListener) {
        // These casts hold because this class's onCreateParam and onCreateObserver return
        // ImageLoaderParam and ImageLoaderObserver; a subclass returning other types would make
        // them throw ClassCastException.
        ImageLoaderParam param = (ImageLoaderParam)onCreateParam();
        param.setImageURL(imageURL);

        // The owner and both listeners travel on the observer, and the value from start is
        // returned to the caller unchanged.
        ImageLoaderObserver observer = (ImageLoaderObserver)onCreateObserver();
        observer.owner = owner;
        observer.onFinishListener = onFinishListener;
        observer.setOnImageDownloadProgressUpdateListener(onProgressUpdateListener);

        return start(param, observer);
    }

    @Override
    protected EvOperationParam onCreateParam() {
        return new ImageLoaderParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new ImageLoaderResult();
    }

    @Override
    protected EvOperationObserver onCreateObserver() {
        return new ImageLoaderObserver();
    }

    @Override
    protected void onUpdateResult(EvOperationResult result) {
        super.onUpdateResult(result);
    }

    @Override
    protected void onStop(EvOperationParam param, EvOperationResult result, EvOperationObserver observer, boolean isAfterStart) {
        // The drawable is decoded before super.onStop runs, so whatever that call triggers already
        // sees it set; failed results keep a null drawable.
        if (result.resultType == EvOperationResult.EvOperationResultType.Success) {
            checkLoadImageDrawable((ImageLoaderResult)result);
        }

        super.onStop(param, result, observer, isAfterStart);
    }

    /**
     *
     * @param cacheData
     * 缓存中的数据
     * @return
     * 缓存是否有效. true 缓存数据有效, false 缓存数据无效
     * @note 判断缓存数据是否有效
     */
    protected boolean isCacheValid(EvOperationCache cacheData) {
        // A cache hit is also where the drawable is ensured, so results served from cache carry
        // one even if none was set when they were stored.
        boolean isValid = false;

        if (super.isCacheValid(cacheData)) {
            checkLoadImageDrawable((ImageLoaderResult)cacheData.result);
            isValid = true;
        }
        return isValid;
    }

    /**
     *
     * @param cacheData
     * 移除的缓存数据
     * @note 删除指定的缓存
     */
    protected void onRemoveCache(EvOperationCache cacheData) {
        // Runs before super.onRemoveCache, while the cached result is still in place.
        checkUnloadImageDrawable((ImageLoaderResult)cacheData.result);

        super.onRemoveCache(cacheData);
    }

    /**
     *
     * @param result
     * 查询到的结果
     * @note 设置 ImageDrawable
     */
    private void checkLoadImageDrawable(ImageLoaderResult result) {
        // Decodes at most once per result. createFromPath returns null when the file cannot be
        // decoded, and in that case the next check tries again.
        if (result.getImageDrawable() == null) {
            result.setImageDrawable(BitmapDrawable.createFromPath(result.getImageLocalPath()));
        }
    }

    private void checkUnloadImageDrawable(ImageLoaderResult result) {

    }

    /**
     *
     * @note ImageLoaderObserver 的定义
     */
    public static class ImageLoaderObserver extends HttpFileDownloadObserver {
        public interface OnImageDownloadProgressUpdateListener {
            void onImageDownloadProgressUpdate(ImageLoaderParam param, Object userData, long downloadedSize, long totalSize);
        }

        /**
         * Assigned only through setOnImageDownloadProgressUpdateListener; the bridge installed
         * there reads it on every progress update.
         */
        OnImageDownloadProgressUpdateListener _onImageDownloadProgressUpdateListener = null;

        /**
         *
         * @param value
         * 下载进度更新监听
         * @note 设置下载进度更新监听
         */
        public void setOnImageDownloadProgressUpdateListener(OnImageDownloadProgressUpdateListener value) {
            _onImageDownloadProgressUpdateListener = value;

            // Bridges the base file-progress callback to the image listener and casts the param to
            // ImageLoaderParam. Passing null clears the field but leaves any earlier bridge in
            // place, and that bridge then does nothing because it checks the field.
            if (value != null) {
                setOnFileDownloadProgressUpdateListener(new OnFileDownloadProgressUpdateListener() {
                    public void onFileDownloadProgressUpdate(HttpFileDownloadParam param, Object userData, long downloadedSize, long totalSize) {
                        if (_onImageDownloadProgressUpdateListener != null) {
                            _onImageDownloadProgressUpdateListener.onImageDownloadProgressUpdate((ImageLoaderParam)param, userData, downloadedSize, totalSize);
                        }
                    }
                });
            }
        }

        /**
         *
         * @return
         * 下载进度更新监听
         * @note 得到下载进度更新监听
         */
        public OnImageDownloadProgressUpdateListener getOnImageDownloadProgressUpdateListener() {
            return _onImageDownloadProgressUpdateListener;
        }
    }

    /**
     *
     * @note ImageLoaderParam 的定义
     */
    public static class ImageLoaderParam extends  HttpFileDownloadParam {
        public void setImageURL(String value) {
            // URL and local path live in the base download fields, so ImageLoaderParam and
            // ImageLoaderResult only rename access to them.
            setFileURL(value);
        }

        public String getImageURL() {
            return getFileURL();
        }
    }

    /**
     *
     * @note ImageLoaderResult 的定义
     */
    public static class ImageLoaderResult extends  HttpFileDownloadResult {
        public void setImageLocalPath(String value) {
            setFileLocalPath(value);
        }

        public String getImageLocalPath() {
            return  getFileLocalPath();
        }

        /**
         *
         * @param value 转换成 drawable 的数据
         * @note 设置图片数据
         */
        public void setImageDrawable(Drawable value) {
            _imageDrawable =  value;
        }

        /**
         *
         * @return
         * 返回的 drawable 数据
         * @note 得到图片数据
         */
        public Drawable getImageDrawable() {
            return  _imageDrawable;
        }

        private Drawable _imageDrawable = null;
    }
}
