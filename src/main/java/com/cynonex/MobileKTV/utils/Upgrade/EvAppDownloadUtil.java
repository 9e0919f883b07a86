package com.cynonex.MobileKTV.utils.Upgrade;

import java.util.ArrayList;

/**
 * Notifies registered listeners when a download finishes.
 */
public class EvAppDownloadUtil {
	/**
	 * Shared static list with no duplicates and no nulls, so each listener is called once per
	 * activeFinish.
	 */
	private static ArrayList<EvAppDownloadFinishListener> mFinishListeners=new ArrayList<EvAppDownloadFinishListener>();
	
	public static void addFinishListener(EvAppDownloadFinishListener listener){
		if(listener!=null&&!mFinishListeners.contains(listener)){
			mFinishListeners.add(listener);
		}
	}
	
	public static void removeFinishListener(EvAppDownloadFinishListener listener){
		if(listener!=null&&mFinishListeners.contains(listener)){
			mFinishListeners.remove(listener);
		}
	}
	
	public static void activeFinish(String filePath){
		// Iterates over a copy, so a listener can add or remove listeners inside onFinish without
		// disturbing this loop; callers pass null when a download failed.
		ArrayList<EvAppDownloadFinishListener> arrayList=new ArrayList<>(mFinishListeners);
		for(int i=0;i<arrayList.size();i++){
			arrayList.get(i).onFinish(filePath);
		}
	}
	
	public interface EvAppDownloadFinishListener{
		public void onFinish(String filePath);
	}
}
