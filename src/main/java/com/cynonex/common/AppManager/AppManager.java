/*
 * Keeps one lazily created AppManager that owns a page manager and a data manager. It also offers
 * a teardown that drops that instance and calls destroy, fini or finish methods on singletons from
 * the net, utils, Load and DB packages.
 */
package com.cynonex.common.AppManager;

import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.Load.EvDownloadManager;
import com.cynonex.common.Load.EvUploadManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.EvNetworkChecker;
import com.cynonex.common.net.EvNetworkProxy;
import com.cynonex.common.net.Msg.MsgPacker;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.TcpNetworkProxy;
import com.cynonex.common.utils.EvAppState;

public class AppManager {

	private static AppManager 	s_instance = null;
	/**
	 * These are instance fields, created with each AppManager, so an instance built after
	 * destroyInstance gets new managers.
	 */
	private AppPageManager 		s_pageManager = new AppPageManager();
	private AppDataManager 		s_dataManager = new AppDataManager();
	
	public static AppManager getInstance() {
		
		if (s_instance == null) {
			s_instance = new AppManager();
		}
		
		return s_instance;
		
	}
	
	/**
	 * 清空所有的单例实例
	 */
	public static void destroyInstance() {
	  // With no instance the call does nothing, so the other singletons are torn down at most once
	  // per created AppManager.
	  if(null != s_instance)
	  {
	    s_instance = null;
	    TcpNetworkProxy.getInstance().destoryInstance();
	    EvNetworkProxy.getInstance().destoryInstance();
	    DataProxy.destoryInstance();
	    MsgPacker.destroyInstance();
	    EvNetworkChecker.destoryInstance();
	    NetState.destoryInstance();
	    EvAppState.destoryInstance();
	    EvDownloadManager.finiDownloadManager();
	    EvDownloadManager.finish();
	    EvUploadManager.finiUploadManager();
	    EvUploadManager.finish();
      DBManager.finiDBManager();
      OfflineDBManager.finiOfflineDBManager();
	  }
	}
	
	private AppManager() {
	}
	
	public AppPageManager getPageManager() {
		return s_pageManager;
	}
	
	public AppDataManager getDataManager() {
		return s_dataManager;
	}
	
}
