/*
 * Holds shared constants for image loading, a stream copy, a quiet close and a batch recycle
 * helper. CopyStream copies in 32 KB chunks until read returns -1 and swallows any exception, so a
 * caller cannot tell a partial copy from a full one.
 */
package com.cynonex.common.Load.ImageLoad;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EvImageLoadUtil {
	public static final int BUFFER_SIZE = 1024*32;
	public static final int MAX_IMAGE_DOWNLOAD_TASK_NUM = 5;
	public static final int DEFAULT_MEMORY_PERCENT_FOR_IMAGE_CACHE = 12;	//分配给BitmapManager的内存百分比
	public static final int ROUND_RADIUS_CIRCLE = -1;	// 圆形
	public static final boolean USING_GLOBAL_BITMAP_MANAGER = true;	// 使用全局的bitmap管理
	public static final boolean RECYCLE_BITMAP_WHEN_REMOVED = true;	// 移除图片的时候需要回收

	public enum EvImageLoadStatus {
		Status_Idle,
		Status_Loading,
		Status_Success,
		Status_Fail,
	}
	
	public static void CopyStream (InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[BUFFER_SIZE];
			while ( true ) {
				int count = is.read(bytes, 0, BUFFER_SIZE);
				if ( count == -1 ) {
					break;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {}
	}
	
	
	/**
	 * A null argument raises NullPointerException inside the try and is swallowed like any close
	 * failure.
	 */
	public static void closeSilently (Closeable c) {
		try {
			c.close();
		} catch (Exception ex) {}
	}
	
	/**
	 * Each removal shifts the next url into index start. For [a,b,c,d] with start 1 and num 2, b
	 * and c are cancelled and recycled, leaving [a,d]. EvImageLoader.initInstance must run first,
	 * because getInstance() returns null before that.
	 */
	public static void recycleBitmap (List<String> urls, int start, int num) {
		if ( urls == null ) return;
		if ( start < 0 ) return;
		
		List<String> idlist = new ArrayList<String>();
		
		int i = 0;
		while ( i < num && start < urls.size() ) {
			EvImageLoader.getInstance().CancelImageLoad(urls.get(start));
			idlist.add(urls.get(start));
			urls.remove(start);
			i++;
		}
		EvImageLoader.getInstance().recycleBitmap(idlist);
	}
}
