/*
 * Keeps one shared registry of MelriRex image filters, each with an id, a display name and a
 * preview drawable, and applies one of them by id to a bitmap. filterImage runs synchronously,
 * while filterImageInBackground wraps it in an AsyncTask and cancels the previous task before
 * starting the next. The task reports completion, an out-of-memory error or cancellation to a
 * listener, and it may recycle the source bitmap once its background work has ended.
 * generatePreviewImage renders every registered filter over the original preview drawable and
 * writes each result as a JPEG named by the filter id.
 */
package com.cynonex.common;

import MelriRex.ImageFilter.BannerFilter;
import MelriRex.ImageFilter.BrightContrastFilter;
import MelriRex.ImageFilter.GradientMapFilter;
import MelriRex.ImageFilter.IImageFilter;
import MelriRex.ImageFilter.Image;
import MelriRex.ImageFilter.OilPaintFilter;
import MelriRex.ImageFilter.OldPhotoFilter;
import MelriRex.ImageFilter.OriginalFilter;
import MelriRex.ImageFilter.PixelateFilter;
import MelriRex.ImageFilter.RadialDistortionFilter;
import MelriRex.ImageFilter.RainBowFilter;
import MelriRex.ImageFilter.RectMatrixFilter;
import MelriRex.ImageFilter.ReflectionFilter;
import MelriRex.ImageFilter.SaturationModifyFilter;
import MelriRex.ImageFilter.SepiaFilter;
import MelriRex.ImageFilter.VideoFilter;
import MelriRex.ImageFilter.VignetteFilter;
import MelriRex.ImageFilter.VintageFilter;
import MelriRex.ImageFilter.WaterWaveFilter;
import MelriRex.ImageFilter.ZoomBlurFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageFilter {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static ImageFilter sInstance = null;

    public interface ImageFilterListener {

        /**
         * Passed to onError when the background filter catches an OutOfMemoryError.
         */
        int ERROR_CODE_OUT_OF_MEMORY = 1;
        String ERROR_MSG_OUT_OF_MEMORY = "内存不足";

        void onCancel();

        void onError(int errorCode, String errorMsg);

        void onComplete(Bitmap filteredBitmap);
    }

    /**
     * One task per filter request; owner is held weakly, and the started and running flags decide
     * whether cancellation notifies the listener and whether the bitmap can be released yet.
     */
    private static class _AsyncFilterTask extends AsyncTask<Void, Void, Bitmap> {
        public WeakReference<ImageFilter> owner = null;
        public Bitmap srcBitmap = null;
        public boolean srcBitmapNeedRecycle = false;
        public String filterId = null;
        public ImageFilterListener listener = null;

        private boolean started = false;
        /**
         * Volatile because doInBackground writes it on a worker thread while checkCleanup reads it
         * on the thread that cancels or receives results.
         */
        private volatile boolean running = false;
        private boolean hasOutOfMemoryError;

        public void startFilter(
                ImageFilter owner,
                Bitmap srcBitmap,
                boolean srcBitmapNeedRecycle,
                String filterId,
                ImageFilterListener listener) {
            this.owner = new WeakReference<ImageFilter>(owner);
            this.srcBitmap = srcBitmap;
            this.srcBitmapNeedRecycle = srcBitmapNeedRecycle;
            this.filterId = filterId;
            this.listener = listener;

            // Both flags are set before execute, so a cancel that arrives before doInBackground
            // starts still notifies the listener and keeps the bitmap until onCancelled.
            started = true;
            running = true;

            // AsyncTask.execute may run only once per task, which is why each request gets a fresh
            // task.
            execute();
        }

        public void cancelFilter() {
            // started is false once onPostExecute has run, so cancelling a finished task sends no
            // onCancel.
            if (started) {
                started = false;
                if (listener != null)
                    listener.onCancel();
                checkCleanup();
            }

            // Interrupts the worker if it is running; AsyncTask then delivers onCancelled instead
            // of onPostExecute.
            this.cancel(true);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            running = true;

            Bitmap result = null;

            // Only OutOfMemoryError is caught; the result stays null and the flag routes
            // onPostExecute to onError.
            hasOutOfMemoryError = false;
            try {
                result = owner.get().filterImage(srcBitmap, filterId);
            } catch (OutOfMemoryError e) {
                hasOutOfMemoryError = true;
                e.printStackTrace();
            }
            // Cleared before returning so that the cleanup in onCancelled or onPostExecute can
            // release the bitmap.
            running = false;

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Clearing started means a later cancelFilter on this task sends no onCancel.
            started = false;
            if (listener != null) {
                // A null result without an out-of-memory error, such as one from an unknown filter
                // id, still reaches onComplete.
                if (hasOutOfMemoryError == false) {
                    listener.onComplete(result);
                } else {
                    listener.onError(
                            ImageFilterListener.ERROR_CODE_OUT_OF_MEMORY,
                            ImageFilterListener.ERROR_MSG_OUT_OF_MEMORY
                    );
                }
            }

            checkCleanup();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Called once the background work has ended or will never run.
            running = false;
            checkCleanup();
        }

        private void checkCleanup() {
            // The listener and id are dropped on every call, whether or not the work has ended.
            filterId = null;
            listener = null;

            // The source bitmap and owner are kept while doInBackground may still use them; they
            // are released by the cleanup in onCancelled once that work has ended.
            if (running == false) { // avoid race condition
                owner = null;
                // The source bitmap is recycled only when the caller passed srcBitmapNeedRecycle;
                // otherwise the reference is simply cleared.
                if (srcBitmapNeedRecycle &&
                        srcBitmap != null && srcBitmap.isRecycled() == false) {
                    srcBitmap.recycle();
                }
                srcBitmap = null;
            }
        }
    }

    /**
     * The background task most recently started, or null after cancellation.
     */
    private _AsyncFilterTask mFilterTask = null;

    public static class FilterData {
        public String filterId;
        public String filterName;
        public int filterPreviewResId;

        public FilterData(String filterId, String filterName, int filterPreviewResId) {
            this.filterId = filterId;
            this.filterName = filterName;
            this.filterPreviewResId = filterPreviewResId;
        }
    }

    /**
     * Adds the filter instance to the public FilterData; getFilter returns it typed as FilterData.
     */
    private static class _FilterDataPrivate extends FilterData {
        public IImageFilter filter;

        public _FilterDataPrivate(String filterId, String filterName, int filterPreviewResId, IImageFilter filter) {
            super(filterId, filterName, filterPreviewResId);
            this.filter = filter;
        }
    }

    /**
     * Source image for generatePreviewImage, separate from the per-filter preview drawables.
     */
    private int mOriginalPreviewResId = com.cynonex.common.ImageFilterLib.R.drawable.image_filter_original;
    private List<_FilterDataPrivate> mFilterArray;

    private ImageFilter() {
        mFilterArray = new ArrayList<_FilterDataPrivate>();

        prepareFilters();
    }

    public static ImageFilter getInstance() {
        if (sInstance == null) {
            sInstance = new ImageFilter();
        }

        return sInstance;
    }

    public int getOriginalPreviewResId() {
        return mOriginalPreviewResId;
    }

    public int getFilterCount() {
        return mFilterArray.size();
    }

    /**
     * The index follows the registration order in prepareFilters, where 0 is the original filter;
     * an out-of-range index throws from the list.
     */
    public FilterData getFilter(int i) {
        return mFilterArray.get(i);
    }

    public Bitmap filterImage(Bitmap srcBitmap, String filterId) {
        Bitmap resultBitmap = null;

        // Returns null when the bitmap or id is null or when no filter has that id.
        if (srcBitmap != null && filterId != null) {

            Image img = new Image(srcBitmap);

            _FilterDataPrivate filter = null;
            // Linear search; the first filter whose id equals filterId wins.
            for (int i = 0; i < mFilterArray.size(); i++) {
                _FilterDataPrivate filterTmp = mFilterArray.get(i);
                if (filterTmp.filterId.compareTo(filterId) == 0) {
                    filter = filterTmp;
                    break;
                }
            }
            if (filter != null) {
                // The filter processes the Image wrapper, and its pixel buffer is copied back
                // before the result bitmap is taken from it.
                img = filter.filter.process(img);
                img.copyPixelsFromBuffer();

                img.image = null;

                resultBitmap = img.getImage();
            }
        }

        return resultBitmap;
    }

    public void filterImageInBackground(
            Bitmap srcBitmap,
            boolean srcBitmapNeedRecycle,
            String filterId,
            ImageFilterListener listener) {
        // Cancels the previous request first, and its listener gets onCancel if it had not
        // completed, so only the newest request reports results.
        if (mFilterTask != null) {
            mFilterTask.cancelFilter();
            mFilterTask = null;
        }

        mFilterTask = new _AsyncFilterTask();
        mFilterTask.startFilter(this, srcBitmap, srcBitmapNeedRecycle, filterId, listener);
    }

    /**
     * The listener gets onCancel unless the task has already completed.
     */
    public void cancelFilterImageInBackground() {
        if (mFilterTask != null) {
            mFilterTask.cancelFilter();
            mFilterTask = null;
        }
    }

    public void generatePreviewImage(Context context, String outputDirectory) {
        File file = new File(outputDirectory);
        // mkdir creates only the last path element, so a missing parent directory makes this
        // return early.
        if (file.exists() == false) {
            if (file.mkdir() == false) {
                Log.e(ImageFilter.class.getSimpleName(), "mkdir fail");
                return;
            }
        }

        // Decoded once and reused as the input for every filter.
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), getOriginalPreviewResId());

        for (int i = 0; i < getFilterCount(); i++) {
            FilterData filterData = getFilter(i);

            // The filter id doubles as the file name, for example
            // outputDirectory/sepia_filter.jpg.
            String filepath = outputDirectory + "/" + filterData.filterId;
            Log.e(ImageFilter.class.getSimpleName(), "generating " + filepath);
            // An existing file is only logged; it is still overwritten below.
            if (new File(filepath).exists()) {
                Log.e(ImageFilter.class.getSimpleName(), "already exist");
            }

            Bitmap bitmap = filterImage(originalBitmap, filterData.filterId);
            // Written as JPEG at quality 100; any failure stops generation of the remaining
            // previews.
            try (FileOutputStream stream = new FileOutputStream(filepath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * The parameter order here is name then id, while the constructors take id then name.
     */
    private void _addFilter(String filterName, String filterId, int imageResId, IImageFilter filter) {
        _FilterDataPrivate filterData = new _FilterDataPrivate(filterId, filterName, imageResId, filter);
        mFilterArray.add(filterData);
    }

    /**
     * Registration order is the index order seen by getFilter and generatePreviewImage; ids need
     * to stay distinct because filterImage takes the first match.
     */
    private void prepareFilters() {
        _addFilter("原图", "original_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.original_filter, new OriginalFilter());

        _addFilter("彩虹", "rainbow_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.rainbow_filter, new RainBowFilter());
        _addFilter("饱和", "saturationmodify_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.saturationmodify_filter, new SaturationModifyFilter());
        _addFilter("褐色", "sepia_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.sepia_filter, new SepiaFilter());
        _addFilter("光晕", "vignette_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.vignette_filter, new VignetteFilter());

        _addFilter("镜像", "reflection1_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.reflection1_filter, new ReflectionFilter(false));
        _addFilter("变焦模糊", "zoomblur_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.zoomblur_filter, new ZoomBlurFilter(30));

        _addFilter("视频", "video_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.video_filter, new VideoFilter(VideoFilter.VIDEO_TYPE.VIDEO_TRIPED));
        _addFilter("扭曲", "radialdistortion_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.radialdistortion_filter, new RadialDistortionFilter());

        _addFilter("复古", "vintage_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.vintage_filter, new VintageFilter());
        _addFilter("加亮", "brightcontrast_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.brightcontrast_filter, new BrightContrastFilter());

        _addFilter("渐变映射", "gradientmap_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.gradientmap_filter, new GradientMapFilter());

        _addFilter("油画", "oilpaint_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.oilpaint_filter, new OilPaintFilter());

        _addFilter("老照片", "oldphoto_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.oldphoto_filter, new OldPhotoFilter());
        _addFilter("马赛克", "Pixelate.jpg", com.cynonex.common.ImageFilterLib.R.drawable.pixelate_filter, new PixelateFilter());
        _addFilter("水波", "waterwave_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.waterwave_filter, new WaterWaveFilter());

        _addFilter("竖条", "banner_filter2.jpg", com.cynonex.common.ImageFilterLib.R.drawable.banner_filter2, new BannerFilter(20, false));
        _addFilter("矩阵", "rectmatrix_filter.jpg", com.cynonex.common.ImageFilterLib.R.drawable.rectmatrix_filter, new RectMatrixFilter());
    }


}
