/*
 * Maps each URL to a file named by the decimal string of url.hashCode(). The file sits in the
 * buffer directory when an SD card directory is available, and in the app cache directory
 * otherwise, so URLs with equal hashes share one file. A null url throws NullPointerException
 * wherever the hash is taken.
 */
package com.cynonex.common.Load.ImageLoad;

import android.content.Context;

import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvFilePath;

import java.io.File;

public class EvFileCache {
	private File cacheDir;

	public EvFileCache(Context context){
		//Find the dir to save cached images
		if (EvFilePath.getSDCardDir() != null)
			cacheDir=new File(EvFilePath.getBufferFileDir());
		else
			cacheDir=context.getCacheDir();
		if(!cacheDir.exists())
			cacheDir.mkdirs();
	}
	
	/**
	 * Picks the directory the same way as the constructor so the path matches getFile. The context
	 * is needed only when there is no SD card directory, and null is returned if it is missing
	 * then.
	 */
	public static String getLocalFilePathWithUrl(Context context, String url) {
		File saveDir;
		if (EvFilePath.getSDCardDir() != null)
			saveDir=new File(EvFilePath.getBufferFileDir());
		else {
			if ( context == null ) return null;
			saveDir=context.getCacheDir();
		}
		if(!saveDir.exists())
			saveDir.mkdirs();
		return saveDir.getAbsolutePath() + "/" + String.valueOf(url.hashCode());
	}
	
	
    public File getFile(String url){
        String filename=String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }
    
    public void clear(){
        File[] files=cacheDir.listFiles();
        if (files != null) {
        	for(File f:files)
        		f.delete();
        }
    }

    public void remove(String url) {
    	String filename = String.valueOf(url.hashCode());
    	EvFile.delete(EvFilePath.getBufferFileDir() + filename);
    }
    
    /**
     * Adds up the length of each direct entry of the directory. A failed listing gives 0.
     */
    public long getCacheSize(){
    	long length = 0;
        File[] files=cacheDir.listFiles();
        if (files == null) return 0;
        
        for(File f:files) {
    		length += f.length();
        }

        return length;
    }

}
