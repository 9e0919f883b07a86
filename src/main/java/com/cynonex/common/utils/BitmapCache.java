/*
 * Reference-counts bitmaps stored under string keys, so that a bitmap is recycled once nothing
 * displays or caches it. setIsDisplayed and setIsCached create an entry on the first positive call
 * and adjust its display or cache count. Each then calls checkState, which recycles and drops the
 * entry once both counts are at or below zero and the entry has been displayed at least once. All
 * map access synchronizes on the instance. recycleAllBitmaps recycles every live bitmap and
 * empties the map regardless of counts.
 */
package com.cynonex.common.utils;

import android.graphics.Bitmap;

import com.cynonex.EvFramework.util.EvLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 管理 {@link Bitmap#}的缓存和使用,并在没有地方使用RefBitmap对应的 {@link Bitmap#}时自动释放该 {@link Bitmap#}的内存。
 * <em>
 * Bitmap的使用一般有两种，一种是用来做显示，被 {@link android.widget.ImageView}使用，另外一种是用来缓存中进行缓存。
 * 我们只需知道Bitmap在哪里被使用，有缓存引用或显示引用时，就不释放该 {@link Bitmap#}。
 * </em>
 */
public class BitmapCache {
    private static final String TAG = BitmapCache.class.getSimpleName();

    //缓存 Bitmap#信息的map {@link #RefBitmap}
    private Map<String, RefBitmap> mBitmapMap = new HashMap<String, RefBitmap>();

    /**
     * @param key             bitmap对应的唯一key
     * @param hasBeenDisplayed 是否使用该bitmap做显示
     * @param bitmap           对应的{@link Bitmap#},允许为null
     * @return 无。
     */
    public void setIsDisplayed(String key, boolean hasBeenDisplayed, Bitmap bitmap) {
        synchronized (this) {
            if (null == key) {
                EvLog.e(TAG, "key can not be null");
                return;
            }
            RefBitmap addToCacheBitmap = mBitmapMap.get(key);
            // An unknown key with hasBeenDisplayed false is ignored, so a release never creates an
            // entry. The bitmap argument is stored only when the entry is created and is ignored
            // for an existing key.
            if (null == addToCacheBitmap) {
                if (!hasBeenDisplayed) {
                    return;
                }

                addToCacheBitmap = new RefBitmap();
                addToCacheBitmap.bitmap = bitmap;
                mBitmapMap.put(key, addToCacheBitmap);
            }

            // Example: display(k,true,b) gives display 1; cache(k,true) gives cache 1;
            // display(k,false) gives display 0, but cache 1 keeps the entry; cache(k,false) gives
            // cache 0, so checkState recycles b and removes k.
            if (hasBeenDisplayed) {
                addToCacheBitmap.displayRefCount++;
                addToCacheBitmap.hasBeenDisplayed = true;
            } else {
                addToCacheBitmap.displayRefCount--;
            }
        }

        // Runs after the lock is released, and checkState re-locks and re-reads the entry, so it
        // judges the counts as they stand at that moment.
        checkState(key);
    }

    /**
     * @param key       bitmap对应的唯一key
     * @param isCached  是否使用该bitmap做缓存
     * @param bitmap    对应的 {@link Bitmap}，允许为null
     * @return 无。
     */
    public void setIsCached(String key, boolean isCached, Bitmap bitmap) {
        synchronized (this) {
            if (null == key) {
                EvLog.e(TAG, "key can not be null");
                return;
            }

            RefBitmap addToCacheBitmap = mBitmapMap.get(key);
            if (null == addToCacheBitmap) {
                if (!isCached) {
                    return;
                }

                addToCacheBitmap = new RefBitmap();
                addToCacheBitmap.bitmap = bitmap;
                mBitmapMap.put(key, addToCacheBitmap);
            }

            // Extra releases can push the count below zero; checkState treats any value at or
            // below zero as unused.
            if (isCached) {
                addToCacheBitmap.cacheRefCount++;
            } else {
                addToCacheBitmap.cacheRefCount--;
            }
        }

        checkState(key);
    }

    /**
     * 获取key对应的bitmap对象
     *
     * @param key bitmap对应的唯一key
     * @return key对应的bitmap，不存在时返回null。
     */
    public Bitmap getBitmap(String key) {
        synchronized (this) {
            RefBitmap bitmapItem = mBitmapMap.get(key);
            return null == bitmapItem ? null : bitmapItem.bitmap;
        }
    }

    /**
     * 释放所有的bitmap
     *
     * @return 无。
     */
    public void recycleAllBitmaps() {
        synchronized (this) {
            Set<Map.Entry<String, RefBitmap>> allEntries = mBitmapMap.entrySet();
            for (Map.Entry<String, RefBitmap> entry : allEntries) {
                RefBitmap bitmapItem = entry.getValue();
                if (null == bitmapItem) {
                    continue;
                }
                if (hasValidBitmap(bitmapItem.bitmap)) {
                    bitmapItem.bitmap.recycle();
                    bitmapItem.bitmap = null;
                }
            }
            // Clearing after the loop rather than inside it leaves the entry set unchanged while
            // it is being iterated.
            mBitmapMap.clear();
        }
    }

    /**
     * 检查当前bitmap的使用状态，如果bitmap无任何地方使用，则回收该bitmap的内存
     *
     * @param key bitmap对应的唯一key
     * @return 无。
     */
    private void checkState(String key) {
        synchronized (this) {
            RefBitmap bitmapItem = mBitmapMap.get(key);
            // Because of the hasBeenDisplayed condition, an entry that was only ever cached stays
            // in the map even at zero counts until recycleAllBitmaps runs.
            if (null != bitmapItem && bitmapItem.cacheRefCount <= 0 && bitmapItem.displayRefCount <= 0
                    && bitmapItem.hasBeenDisplayed) {
                if (hasValidBitmap(bitmapItem.bitmap)) {
                    bitmapItem.bitmap.recycle();
                }

                mBitmapMap.remove(key);
            }
        }
    }

    /**
     * 保存bitmap的引用个数
     */
    private class RefBitmap {
        //此bitmap被作为缓存的个数
        public int cacheRefCount;

        //此bitmap被已显示的个数
        public int displayRefCount;

        //此bitmap是否曾经被显示过
        public boolean hasBeenDisplayed;

        //此bitmap的引用
        public Bitmap bitmap;

        public RefBitmap() {
            cacheRefCount = 0;
            displayRefCount = 0;
            hasBeenDisplayed = false;
            bitmap = null;
        }
    }

    /**
     * 判断bitmap对象是否可用，非 null且未被释放
     *
     * @param bitmap 待判断的bitmap
     * @return true 可用；false 不可用
     */
    private boolean hasValidBitmap(Bitmap bitmap) {
        boolean isValid = false;
        // Guards every recycle call, so a null or already recycled bitmap is skipped.
        if ((null != bitmap) && (!bitmap.isRecycled())) {
            isValid = true;
        }
        return isValid;
    }
}
