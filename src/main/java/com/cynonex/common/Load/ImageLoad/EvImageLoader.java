/*
 * Provides one process-wide loader through static fields, and each instance method forwards to an
 * ImageLoadCore. The core is built by the overridable initLoaderCore, which the constructor calls,
 * so a subclass can supply a different core. getInstance() with no argument returns null until
 * initInstance or getInstance(Context) has run, and again after finiImageLoader.
 */
package com.cynonex.common.Load.ImageLoad;

import android.content.Context;

import com.cynonex.common.Load.ImageLoad.Core.ImageLoadCore;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;

import java.util.List;

public class EvImageLoader {
	private static final String TAG = "EvImageLoader";
	
	private static EvImageLoader mInstance = null;
	private static Context mContext = null;
	protected ImageLoadCore mLoaderCore = null;
	/**
	 * initLoaderCore is virtual, so an override runs here before the subclass constructor body.
	 */
	public EvImageLoader(Context context){
		initLoaderCore(context);
	}

	protected void initLoaderCore(Context context) {
		mLoaderCore = new ImageLoadCore(context);
	}
	
	/**
	 * Replaces any existing instance without clearing the old one's memory cache.
	 */
	public static void initInstance(Context context) {
		mInstance = new EvImageLoader(context);
		mContext = context;
	}
	
	/**
	 * Clears the memory cache before dropping the instance, so later calls get null until it is
	 * created again.
	 */
	public static void finiImageLoader() {
		if ( mContext != null ) mContext = null;
		if ( mInstance != null ) {
			mInstance.clearMemCache();
			mInstance = null;	
		}
		
	}
	
	public static EvImageLoader getInstance () {
		return mInstance;
	}
	public static EvImageLoader getInstance (Context context) {
		if ( mInstance == null ) {
			initInstance(context);
		}
		return mInstance;
	}
	
	public void DisplayImage (ImageLoadParam data) {
		mLoaderCore.DisplayImage(data);
	}
	
	public void CancelImageLoad (String url) {
		mLoaderCore.CancelImageLoad(url);
	}
	
	public void clearCache() {
		mLoaderCore.clearCache();
	}
	
	public void clearMemCache () {
		mLoaderCore.clearMemCache();
	}
	
	
	public void recycleBitmap (List<String> urls) {
		mLoaderCore.recycleBitmap(urls);
	}
	
	public long getCacheSize () {
		return mLoaderCore.getCacheSize();
	}
	
}
