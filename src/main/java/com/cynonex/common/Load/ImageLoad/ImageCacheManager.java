/*
 * Keeps a list of URLs in use order, most recent last, alongside an EvBitmapCache of their
 * bitmaps. addPicUrl moves a URL to the end, and once the list grows past the limit plus two it
 * cancels the loads for the two oldest URLs and recycles their bitmaps. recycledBitmaps tears the
 * manager down, setting both fields to null, after which saves are ignored and lookups return
 * null. Cancelling goes through the EvImageLoader singleton, which must be initialized.
 */
package com.cynonex.common.Load.ImageLoad;

import android.graphics.Bitmap;

import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageCacheManager {
	/**
	 * With this limit, mSavedNum + 2 stays below Integer.MAX_VALUE, so the eviction check cannot
	 * overflow.
	 */
	public static final int MAX_SAVED_BITMAP_NUM = Integer.MAX_VALUE - 20;
	private static final int DEFAULT_SAVED_BITMAP_NUM = 20;

	private EvBitmapCache mBitmapCache = null;
	private List<String> mLoadUrls = null;
	private int mSavedNum = DEFAULT_SAVED_BITMAP_NUM;

	/**
	 * The limit is not validated. With 0, any list of more than two URLs triggers eviction.
	 */
	public ImageCacheManager (int maxSavedBitmapNum) {
		mSavedNum = maxSavedBitmapNum;
		
		mBitmapCache = new EvBitmapCache();
		mLoadUrls = new ArrayList<String>();
	}
	
	public ImageCacheManager () {
		this(DEFAULT_SAVED_BITMAP_NUM);
	}
	
	/**
	 * Keeps the first bitmap for a url. A later bitmap for the same url is ignored, not recycled,
	 * and stays the caller's to manage.
	 */
	public void saveBitmapToCache (String url, Bitmap bitmap) {
		if ( mBitmapCache == null ) return;
		if ( mBitmapCache.isExist(url) ) return;
		mBitmapCache.put(url, bitmap);
	}
	
	public Bitmap getBitmapFromCache (String url) {
		if ( EvStringUtil.isEmpty(url)) return null;
		if ( !isExistInCache(url) ) return null;
		return mBitmapCache.get(url);
	}
	
	public boolean isExistInCache (String url) {
		if ( mBitmapCache == null || EvStringUtil.isEmpty(url) ) return false;
		return mBitmapCache.isExist(url);
	}
	
	/**
	 * Same walk as EvImageLoadUtil.recycleBitmap, but it recycles from this manager's own cache.
	 */
	private void recycleBitmap (List<String> urls, int start, int num) {
		if ( urls == null ) return;
		if ( start < 0 ) return;
		if ( mBitmapCache == null ) return;
		
		List<String> idlist = new ArrayList<String>();
		
		int i = 0;
		while ( i < num && start < urls.size() ) {
			EvImageLoader.getInstance().CancelImageLoad(urls.get(start));
			idlist.add(urls.get(start));
			urls.remove(start);
			i++;
		}
		mBitmapCache.recycleBitmaps(idlist);
	}
	
	public void addPagePicUrl (String url) {
		addPicUrl(url, true);
	}
	
	public void addPicUrl (String url, boolean recycleBitmapsEnable) {
		if ( EvStringUtil.isEmpty(url) ) return;
		if ( mLoadUrls == null ) return;
		
		// Removing before adding keeps each URL in the list only once and moves a repeated URL to
		// the newest end.
		mLoadUrls.remove(url);
		mLoadUrls.add(url);
		
		if ( recycleBitmapsEnable ) {
			// With a limit of 20, the 23rd distinct URL makes the size 23, which is greater than
			// 22, so indices 0 and 1 go and 21 remain. After that the size stays between 21 and
			// 23.
			if ( mLoadUrls.size() > mSavedNum + 2 ) {
				recycleBitmap(mLoadUrls, 0, 2);
			}
		}
	}
	
	public void recycledBitmaps () {
		if ( mLoadUrls != null ) {
			for ( int i = 0; i < mLoadUrls.size(); i++ ) {
				EvImageLoader.getInstance().CancelImageLoad(mLoadUrls.get(i));
			}
			mLoadUrls.clear();
			mLoadUrls = null;
		}
		
		if ( mBitmapCache != null ) {
			mBitmapCache.clearAndRecycleBitmaps();
			mBitmapCache = null;
		}
	}
	
	public void removeBitmap (String url) {
		if ( isExistInCache(url) ) mBitmapCache.remove(url);
	}
	
	/**
	 * For [a,b,c] with except list [b], a is removed while i stays 0, b is kept and i moves to 1,
	 * and c is removed, leaving [b]. A null except list removes every URL. Cached URLs are
	 * recycled, and the others have their loads cancelled.
	 */
	public void recycleBitmapsWithExceptlist (List<String> exceptUrls) {
		if ( exceptUrls != null && exceptUrls.size() == 0 ) {
		}
		
		if ( mLoadUrls == null ) return;
		if ( mLoadUrls.size() == 0 ) return;
		
		int num = 0;
		int i = 0;
		while ( i < mLoadUrls.size() ) {
			String url = mLoadUrls.get(i);
			if ( exceptUrls != null && exceptUrls.contains(url) ) {
				// in the except list
				i++;
				continue;
			}
			
			if ( isExistInCache(url) ) {
				mBitmapCache.remove(url);
			} else {
				EvImageLoader.getInstance().CancelImageLoad(url);
			}
			
			// removal shifts the next url into index i
			mLoadUrls.remove(i);
			num++;
		}
	}
}
