/*
 * Works like EvBitmapCache, but each bitmap is wrapped in a SoftReference, so the garbage
 * collector may clear it under memory pressure. A cleared entry stays in the map, so isExist can
 * report true while get returns null. The remove and recycle methods recycle a bitmap only if its
 * reference still holds one.
 */
package com.cynonex.common.Load.ImageLoad;

import android.graphics.Bitmap;

import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EvMemoryCache {
	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	
	public boolean isExist(String id) {
		if (EvStringUtil.isEmpty(id) ) return false;
		return cache.containsKey(id);
	}
    /**
     * Returns null for an empty id, a missing id, or a reference the collector has cleared.
     */
    public Bitmap get(String id){
    	if (id == null || id.length() <= 0) return null;
    	Bitmap bitmap = null;
        if(cache.containsKey(id)){
            SoftReference<Bitmap> ref = cache.get(id);
            bitmap = ref.get();
        } 
        return bitmap;
    }
    
    /**
     * Wraps the bitmap in a new reference. A replaced bitmap is not recycled.
     */
    public void put(String id, Bitmap bitmap){
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
    
    /**
     * Clearing the reference after recycle makes any other holder of the same reference see null
     * instead of a recycled bitmap.
     */
    public void remove(String id) {
    	SoftReference<Bitmap> sr = cache.get(id);
    	if ( sr != null ) {
    		Bitmap bitmap = sr.get();
    		if ( bitmap != null && !bitmap.isRecycled() ) {
    			bitmap.recycle();
    			sr.clear();
    		}
    	}
    	
    	cache.remove(id);
    }
    
    
    public void clearAndRecycleBitmaps () {
    	Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = cache.entrySet().iterator();
    	int num = 0;
    	while (iter.hasNext()) {
    		Map.Entry<String, SoftReference<Bitmap>> entry = iter.next();
    		SoftReference<Bitmap> sr = entry.getValue();
    		if ( sr != null ) {
    			Bitmap bitmap = sr.get();
    			if ( bitmap != null && !bitmap.isRecycled() ) {
    				bitmap.recycle();
    				num++;
    			}
    		}
    	}
    	
    	cache.clear();
    }
    
    /**
     * Unlike EvBitmapCache, an entry is removed only when its bitmap was still live and not yet
     * recycled. If the collector already cleared "a", nothing is removed and the entry stays, yet
     * it still adds to recycled.
     */
    public void recycleBitmaps (List<String> ids) {
    	if ( ids == null ) return;
    	int size  = ids.size();
    	int recycled = 0;
    	int idInvalid = 0;
    	int idNotFound = 0;
    	int bitmapNull = 0;
    	for (int i = 0; i < size; i++) {
    		String id = ids.get(i);
    		if ( id == null || id.length() == 0 ) {
    			idInvalid++;
    			continue;
    		}
    		if ( !cache.containsKey(id) ) {
    			idNotFound++;
    		} else {
    			SoftReference<Bitmap> sr = cache.get(id);
    			if ( sr == null ) {
    				bitmapNull++;
    				continue;
    			}
    			Bitmap bitmap = sr.get();
    			if ( bitmap != null && !bitmap.isRecycled() ) {
    				bitmap.recycle();
    				sr.clear();
    				cache.remove(id);
    			}
    		}
    		recycled++;
    	}
    	
    }

}
