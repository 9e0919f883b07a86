/*
 * Keeps a static list of listeners and passes push data from the receiver to them. Adding,
 * removing and dispatching are all synchronized on the class, so they never run at the same time.
 * The list is created on the first add.
 */
package com.cynonex.MobileKTV.Push;

import java.util.ArrayList;
import java.util.Map;

/**
 *  推送消息接收者 和 Activity 通讯辅助类
 *
 */
public class BaiduPushUtil {

	//*****************************************************************监听更新消息*************************************************//
	
	
	/**
    *
    * listener回调接口,绑定状态和接受广播消息
    *
    */
   public interface IOnNewBaiduMsgListener {
		//监听到绑定信息和拦截到服务器广播数据回调处理
		public void onNewMsg(boolean isBindResult, Map<String, String> Params);
   }
   
   
   /**
    * Null until the first listener is added. Duplicates are never stored, because add checks
    * contains first.
    */
   private static ArrayList<IOnNewBaiduMsgListener> mBaiduMsgListeners = null;
   
   //是否使用listener交互
   public static final boolean USING_LISTENER_ENABLE = true;
   
   /**
    * 增加接收百度推送消息的监听
    * @param listen
    */
   public synchronized static void addOnNewBaiduMsgListener(final IOnNewBaiduMsgListener listen) {
	   if (listen == null) 
		   return;
	   if (mBaiduMsgListeners == null)
		   mBaiduMsgListeners = new ArrayList<IOnNewBaiduMsgListener>();
	   if (!mBaiduMsgListeners.contains(listen))
		   mBaiduMsgListeners.add(listen);
   }

   /**
    * 移除对activity中接受baidu数据的监听接口
    * @param listen
    */
   public synchronized static void removeOnNewBaiduMsgListener(final IOnNewBaiduMsgListener listen) {
		if (listen == null) 
			return;
		if (mBaiduMsgListeners == null || mBaiduMsgListeners.size() == 0)
			return;
		if (mBaiduMsgListeners.contains(listen))
			mBaiduMsgListeners.remove(listen);
	}
   
   /**
    * Dispatch happens only if there is at least one listener and Params is non-null and non-empty.
    * Listeners run in the order they were added, on the caller's thread, while the class lock is
    * held, and each receives the same map instance.
    */
   public synchronized static void updateNewMsg(final boolean bBindResult, final Map<String, String> Params) {
		
		if (mBaiduMsgListeners != null && mBaiduMsgListeners.size() > 0) {
			
			if (Params != null && !Params.isEmpty()) {
				
				for (int i=0; i < mBaiduMsgListeners.size(); i++) {
					mBaiduMsgListeners.get(i).onNewMsg(bBindResult, Params);
				}
				
			}
		}
		
	}
}
