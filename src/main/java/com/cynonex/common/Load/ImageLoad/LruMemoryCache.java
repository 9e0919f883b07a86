/*
 * Holds bitmaps by key and keeps a running total of their getByteCount bytes. After each put it
 * drops entries from the map's eldest end until the total fits. Every method locks the cache; get
 * needs the lock too, since in access order a read moves the entry.
 */
package com.cynonex.common.Load.ImageLoad;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 内存缓存: 总字节数超过上限时丢掉最久未用(accessOrder 为 false 时为最早放入)的图片
 */
public class LruMemoryCache {
	private final LinkedHashMap<String, Bitmap> mMap;
	private final int mMaxSize;
	private int mSize = 0;

	public LruMemoryCache(int maxSize, boolean accessOrder) {
		mMaxSize = maxSize;
		mMap = new LinkedHashMap<String, Bitmap>(16, 0.75f, accessOrder);
	}

	public synchronized Bitmap get(String key) {
		return key == null ? null : mMap.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		Bitmap old = mMap.put(key, bitmap);
		// Replacing a key subtracts the old bitmap's bytes, e.g. swapping 4 MB for 1 MB lowers the
		// total by 3 MB.
		mSize += bitmap.getByteCount() - (old == null ? 0 : old.getByteCount());
		Iterator<Bitmap> it = mMap.values().iterator();
		// May drop the entry just put if it alone exceeds the limit. Evicted bitmaps leave the map
		// without being recycled, unlike remove.
		while (mSize > mMaxSize && it.hasNext()) {
			mSize -= it.next().getByteCount();
			it.remove();
		}
	}

	/** 移除并回收 */
	public synchronized void remove(String key) {
		Bitmap bitmap = mMap.remove(key);
		if (bitmap != null) {
			mSize -= bitmap.getByteCount();
			if (!bitmap.isRecycled()) bitmap.recycle();
		}
	}

	public synchronized void clear() {
		mMap.clear();
		mSize = 0;
	}

	public synchronized void recycleBitmaps(List<String> keys) {
		if (keys == null) return;
		for (String key : keys) {
			remove(key);
		}
	}
}
