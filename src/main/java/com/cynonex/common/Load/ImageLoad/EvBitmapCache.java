/*
 * Keeps bitmaps in a synchronized hash map keyed by id, holding strong references so an entry
 * stays until it is removed or cleared. The remove and recycle methods call Bitmap.recycle before
 * dropping entries, so a caller must not draw a bitmap after its id goes through them, while clear
 * only empties the map and leaves the bitmaps alive.
 */
package com.cynonex.common.Load.ImageLoad;

import android.graphics.Bitmap;

import com.cynonex.common.utils.EvStringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EvBitmapCache {
	/**
	 * The synchronized wrapper makes each single call atomic, but a containsKey followed by get is
	 * two separate calls.
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	
	
	public boolean isExist(String id) {
		if (EvStringUtil.isEmpty(id) ) return false;
		return cache.containsKey(id);
	}
    /**
     * Returns null for a null or empty id, for a missing id, and for an id stored with a null
     * bitmap.
     */
    public Bitmap get(String id){
    	if (id == null || id.length() <= 0) return null;
        if(!cache.containsKey(id)){
        	return null;
        }
        return cache.get(id);
    }
    
    /**
     * Replaces any bitmap already stored under the id without recycling it.
     */
    public void put(String id, Bitmap bitmap){
        cache.put(id, bitmap);
    }

    public void clear() {
        cache.clear();
    }
    
    public void remove(String id) {
    	Bitmap bitmap = cache.get(id);
    	if ( bitmap != null && !bitmap.isRecycled() ) {
    		bitmap.recycle();
    	}
    	cache.remove(id);
    }
    
    
    public void clearAndRecycleBitmaps () {
    	Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
    	int num = 0;
    	while (iter.hasNext()) {
    		Map.Entry<String, Bitmap> entry = iter.next();
    		Bitmap bitmap = entry.getValue();
    		if ( bitmap != null && bitmap != null && !bitmap.isRecycled() ) {
    			bitmap.recycle();
    			num++;
    		}
    	}
    	
    	cache.clear();
    }
    
    /**
     * For ["a", "", "b"] with only "a" cached: "a" is recycled and removed, "" counts as invalid,
     * and "b" counts as not found. The counters stay local.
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
    			Bitmap bitmap = cache.get(id);
    			if ( bitmap == null ) {
    				cache.remove(id);
    				bitmapNull++;
    				continue;
    			}
    			if ( bitmap != null && !bitmap.isRecycled() ) {
    				bitmap.recycle();
    			}
    			cache.remove(id);
    		}
    		recycled++;
    	}
    	
    }

}
