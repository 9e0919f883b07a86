/*
 * Fetches the singer picture addresses for the pick-song home, caches them in private shared
 * preferences and notifies registered listeners. requestSingerPic registers a static data
 * listener, marks a request as pending and sends it, adding a company code when a room is bound
 * and no demo is showing. The reply handler clears the pending flag and unregisters itself. Only a
 * success event stops later requests, so after a failure the next call sends again. Built URLs are
 * saved one at a time and then pushed to a copy of the listener list.
 */
package com.cynonex.MobileKTV.PickSong.PickSongHome;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;

public class PickSongHomeUtil {

	private static final String					CMDID					= "D358";
	private static final String					PATH_SINGER_PIC			= "PICKSONGHOME_PIC";
	private static final String					KEY_FORE_PIC_URL		= "FOREPICURL";
	private static final String					KEY_BG_PIC_URL			= "BGPICURL";

	/**
	 * Static flags shared across the process. The enable flag turns false after the first
	 * successful reply. The requesting flag blocks a second send while one is pending. The added
	 * flag keeps the data listener registered at most once.
	 */
	private static boolean						mSingerPicUrlRequestEnable		= true;
	private static boolean						mSingerPicUrlRequesting			= false;

	private static boolean						mIsDataListenerAdded			= false;
	private final static IDataListener			mDataListener					= new IDataListener() {
																							@Override
																							public void onDataEvent(int nEvent, ResultPacket recvInfo) {
																								// The message ID is checked before any state
																								// changes, so events for other commands leave the
																								// flags alone.
																								if (recvInfo.mMsgID.equals(CMDID)) {
																									mSingerPicUrlRequesting = false;
																									removeDataListener();

																									// 0 表示请求成功
																									if (nEvent == 0) {
																										// 不再请求点唱头像url
																										mSingerPicUrlRequestEnable = false;

																										// An empty head URL still counts as success. Nothing
																										// is saved, no listener is told, and no further
																										// request is sent.
																										String headPicUrl = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
																										if (!EvStringUtil.isEmpty(headPicUrl)) {
																											String foregroundPicId = recvInfo.mXmlInfo
																													.getBodyAttribute("forepicid");
																											String bgPicId = recvInfo.mXmlInfo
																													.getBodyAttribute("bgpicid");

																											// 保存有效的点唱图片url
																											String foreUrl = null;
																											String bgUrl = null;

																											// An empty or -1 ID is skipped and its URL stays
																											// null. For example, head H with fore ID 5 and bg ID
																											// -1 gives foreUrl H?fileid=5 and bgUrl null.
																											if (!EvStringUtil.isEmpty(foregroundPicId) && !foregroundPicId.equals("-1")) {
																												foreUrl = headPicUrl + "?fileid=" + foregroundPicId;
																												saveSingerForePicUrl(foreUrl);
																											}
																											if (!EvStringUtil.isEmpty(bgPicId) && !bgPicId.equals("-1")) {
																												bgUrl = headPicUrl + "?fileid=" + bgPicId;
																												saveSingerBgPicUrl(bgUrl);
																											}
																											// Listeners are told even when both URLs are null. A
																											// value saved earlier for a skipped ID is not
																											// overwritten.
																											updateSingerPic(foreUrl,bgUrl);
																										}
																									}
																								}
																							}
																						};

	/**
	 * 请求头像url
	 */
	public static void requestSingerPic() {
		if (!mSingerPicUrlRequestEnable)
			return;

		// A call while a request is pending does nothing; it neither queues nor resends.
		if (!mSingerPicUrlRequesting) {
			addDataListener();
			mSingerPicUrlRequesting = true;

			RequestParam pRqt = new RequestParam();
			pRqt.mMsgID = CMDID;

			// With no bound room, or while a demo is showing, the request goes out without a
			// company code.
			if (EvAppState.getInstance().getStbState().isBindRoom()
					&& !EvAppState.getInstance().getStbState().isDemoShowing()) {
				pRqt.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
			}

			DataProxy.getInstance().requestData(pRqt);
		}
	}

	private static void addDataListener() {
		if (!mIsDataListenerAdded) {
			DataProxy.getInstance().addDataEventListener(mDataListener, CMDID);
			mIsDataListenerAdded = true;
		}
	}

	private static void removeDataListener() {
		if (mIsDataListenerAdded) {
			DataProxy.getInstance().removeDataEventListener(mDataListener);
			mIsDataListenerAdded = false;
		}
	}

	/**
	 * 保存点唱头像url
	 * 
	 * @param picUrl
	 */
	private static void saveSingerForePicUrl(String picUrl) {
		Context context = EvAppContext.getAppContext();
		// With no application context the URL is dropped without error; the getters return null in
		// the same case.
		if (context == null)
			return;
		SharedPreferences settings;
		settings = context.getSharedPreferences(PATH_SINGER_PIC,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_FORE_PIC_URL, picUrl);
		editor.commit();
	}

	/**
	 * 读取点唱头像url
	 */
	public static String getSingerForePicUrl() {
		Context context = EvAppContext.getAppContext();
		if (context == null)
			return null;
		SharedPreferences settings;
		settings = context.getSharedPreferences(PATH_SINGER_PIC,
				Context.MODE_PRIVATE);
		// Stays null until a successful reply with a valid foreground ID has been saved.
		return settings.getString(KEY_FORE_PIC_URL, null);
	}
	
	/**
	 * 保存点唱背景图url
	 * 
	 * @param picUrl
	 */
	private static void saveSingerBgPicUrl(String picUrl) {
		Context context = EvAppContext.getAppContext();
		if (context == null)
			return;
		SharedPreferences settings;
		settings = context.getSharedPreferences(PATH_SINGER_PIC,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_BG_PIC_URL, picUrl);
		editor.commit();
	}

	/**
	 * 读取点唱背景图url
	 */
	public static String getSingerBgPicUrl() {
		Context context = EvAppContext.getAppContext();
		if (context == null)
			return null;
		SharedPreferences settings;
		settings = context.getSharedPreferences(PATH_SINGER_PIC,
				Context.MODE_PRIVATE);
		return settings.getString(KEY_BG_PIC_URL, null);
	}

	/****************** 歌手头像变更回调 *********************************/
	public interface IOnSingerPicChangedListener {
		public void onChanged(String forePicUrl,String bgPicUrl);
	}
	private static ArrayList<IOnSingerPicChangedListener>	mListeners					= null;

	public static void addListener(IOnSingerPicChangedListener listener) {
		if (null != listener) {
			if (null == mListeners)
				mListeners = new ArrayList<IOnSingerPicChangedListener>();
			// Duplicates are ignored, so each listener is called once per update.
			if (!mListeners.contains(listener))
				mListeners.add(listener);
		}
	}

	public static void removeListener(IOnSingerPicChangedListener listener) {
		if (null != listener && null != mListeners && 0 != mListeners.size()) {
			if (mListeners.contains(listener))
				mListeners.remove(listener);
		}
	}

	private static void updateSingerPic(String forePicUrl,String bgPicUrl) {
		if (null == mListeners || 0 == mListeners.size())
			return;

		// The loop runs over a copy, so a listener can add or remove listeners inside onChanged
		// without changing this iteration.
		ArrayList<IOnSingerPicChangedListener> tmpListeners = new ArrayList<IOnSingerPicChangedListener>(
				mListeners);
		for (int i = 0; i < tmpListeners.size(); i++) {
			tmpListeners.get(i).onChanged(forePicUrl, bgPicUrl);
		}
	}
}
