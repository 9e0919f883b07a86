/*
 * Provides a replaceable singleton for song-search operations, lazily created as a
 * CommonSongOnlineOperation unless setInstance installed another subclass first. It also supplies
 * CommonSongOperationParam and CommonSongOperationResult instances that subclasses cast to.
 */
package com.cynonex.common.utils.Operation.SongOperation.CommonSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.online.CommonSongOnlineOperation;

/**
 * 搜索歌曲操作的基类
 */
public class CommonSongOperation extends EvOperation{
	
	private static CommonSongOperation mInstance = null;
    
    public static CommonSongOperation getInstance() {
     	if (null == mInstance) {
     		mInstance = new CommonSongOnlineOperation();
    	 } 	
    	 		
    	return mInstance;
    }
     
    public static void setInstance(CommonSongOperation mgr) {
    	mInstance =  mgr;
    }
     
    @Override 
    protected EvOperationParam onCreateParam() {
        return new CommonSongOperationParam();
    }
     
    @Override 
    protected EvOperationResult onCreateResult() {
        return new CommonSongOperationResult();
    }
}
