/*
 * Provides a second loader singleton, separate from EvImageLoader's, whose constructor builds a
 * LargeImageLoaderCore through the initLoaderCore override. Its static methods hide the parent's
 * rather than override them, so EvImageLoader.getInstance() still returns the parent's instance,
 * and the cancellations in EvImageLoadUtil and ImageCacheManager go to that instance.
 */
package com.cynonex.common.Load.ImageLoad;

import android.content.Context;

import com.cynonex.common.Load.ImageLoad.Core.LargeImageLoaderCore;

public class LargeImageLoader extends EvImageLoader {
	private static final int MAX_PIC_SIZE = 500;
	private static LargeImageLoader mInstance = null;
	private static Context mContext = null;
	public LargeImageLoader(Context context) {
		super(context);
	}
	
	public static void initInstance(Context context) {
		mInstance = new LargeImageLoader(context);
		mContext = context;
	}
	
	public static void finiImageLoader() {
		if ( mContext != null ) mContext = null;
		if ( mInstance != null ) {
			mInstance.clearMemCache();
			mInstance = null;	
		}
		
	}
	
	/**
	 * Returns the same object as LargeImageLoader, typed as its parent.
	 */
	public static EvImageLoader getInstance (Context context) {
		if ( mInstance == null ) {
			initInstance(context);
		}
		return mInstance;
	}

	@Override
	protected void initLoaderCore(Context context) {
		mLoaderCore = new LargeImageLoaderCore(context);
	}
	
	
	

}
