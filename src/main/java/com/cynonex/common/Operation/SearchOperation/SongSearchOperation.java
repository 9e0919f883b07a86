/*
 * Abstract base for song search. It defines the search param (keyword, start index and page size
 * defaulting to 20) and the result (total count, song list, error fields, PK champion avatar URL
 * head). It keeps one replaceable instance, which getInstance creates as the network
 * implementation when none has been set.
 */
package com.cynonex.common.Operation.SearchOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.data.SongInfo;

import java.util.ArrayList;

public abstract class SongSearchOperation extends EvOperation{
	
	public static class SongSearchOperationObserver extends EvOperationObserver{
		
	}
	
	public static class SongSearchOperationParam extends EvOperationParam {
		public String searchKeyword = null;
		public int searchStartIndex = 0;   // 从0开始
		public int searchMaxSize = 20;
	}
	
	public static class SongSearchOperationResult extends EvOperationResult {
		public int searchTotalNum = 0;
		/**
		 * Stays null unless an implementation fills it on success.
		 */
		public ArrayList<SongInfo> searchResult = null;
		public int errCode = 0;
		public String errMsg = "";
		public String mDaleizhuUrlHead = null;//pk擂主头像地址头
	}
	
	/*******************************************************************************/
	

	private static SongSearchOperation _instance = null;
	public static void setInstance(SongSearchOperation instance)
	{
		_instance = instance;
	}
	
	/**
	 * When setInstance was never called, the first call creates a SongSearchOperationByNet.
	 */
	public static SongSearchOperation getInstance(){
		if(_instance == null)
			_instance = new SongSearchOperationByNet();
		return _instance;
	}
	
}
