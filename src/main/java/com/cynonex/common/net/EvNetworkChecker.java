/*
 * Runs the app's network check. A background thread sends the D000 validation request
 * synchronously, stores the token, bind token, validation code, DC address, device tag and
 * gray-test flag from the reply, and reports the outcome to checker listeners. initNetwork races
 * that thread against a one-second tick timer. A shared token ensures that only whichever finishes
 * first reports Check_InitNetwork. After initNetwork has run once, each NetState network-change
 * event triggers recheckNetwork, which repeats the check, rebinds a bound room and reports
 * Check_RecheckNetwork through a Handler. The shared mIsChecking flag stops a new check from
 * starting while one is marked in progress.
 */
package com.cynonex.common.net;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IBaseEvent;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.Vector;

public class EvNetworkChecker {

	public enum CheckType {
		Check_InitNetwork,					// 手机网络连接
		Check_BindRoom,						// 绑定到机顶盒
		Check_BindRoom_Network_Checking,		// 由于机顶盒变化，引起网络检测
		Check_RecheckNetwork,    // 重新检测网络
		Check_MAX
	};

	public interface INetworkCheckerListener {

		void onCheckResult(CheckType type,boolean bRet);
	}

	/**
	 * Handler message that carries a recheck result; arg1 is 1 for success and 0 for failure.
	 */
	private static final int MSG_ACTIVE_RECHECKER = 160;
	private static final String mExMsg = "checker";
	private static final String tag = EvNetworkChecker.class.getName();
	private static EvNetworkChecker mInstance = null;
	private boolean mIsInitNetworkSucc = false;
	private Vector<INetworkCheckerListener> mCheckerListeners = null;
	private boolean mIsChecking = false;
	/**
	 * Static so that isInited can answer without creating the instance; the constructor sets it
	 * and destoryInstance clears it.
	 */
	private static boolean mInited = false;
	/**
	 * Set by the first initNetwork call; until then, network-change events are ignored.
	 */
	private boolean mIsInitFlag = false;
	/**
	 * Identity token of the current init attempt. The init thread and the timeout each compare
	 * their captured copy with it under the lock, and the first to match sets it to null, so the
	 * other one stays silent.
	 */
	private Object mInitToken = null;

	public boolean isInitNetworkSucc() {
		return mIsInitNetworkSucc;
	}

	private EvNetworkChecker() {
		mCheckerListeners = new Vector<INetworkCheckerListener>();
		mInited = true;
		NetState.getInstance().addNetworkChangeListener(mNetworkChangeEvent);
	}

	public void addCheckerListener(INetworkCheckerListener listener) {
		if (listener == null)
			return;
		// The contains check skips a listener that is already registered.
		if (!mCheckerListeners.contains(listener)) {
			mCheckerListeners.add(listener);
		}
	}

	public void removeCheckerListener(INetworkCheckerListener listener) {
		if (listener == null)
			return;
		if (mCheckerListeners.contains(listener)) {
			mCheckerListeners.remove(listener);
		}
	}

	private void activeCheckerListener(CheckType type, boolean bRet) {
		synchronized (this) {
			// Copying lets a listener unregister during dispatch; the contains check then skips
			// any listener that an earlier callback in the same pass removed. The lock is held for
			// all callbacks.
			Vector<INetworkCheckerListener> listeners = new Vector<INetworkCheckerListener>(mCheckerListeners);
			for (int i = 0; i < listeners.size(); i++) {
				INetworkCheckerListener listener = listeners.get(i);
				if (mCheckerListeners.contains(listener) && (listener != null)) {
					listener.onCheckResult(type, bRet);
				}
			}
		}
	}

	/**
	 * The first call constructs the checker, which registers with NetState. Its field Handlers
	 * bind to the calling thread's Looper, so the first call must come from a thread that has one.
	 */
	public static synchronized EvNetworkChecker getInstance() {
		if (null == mInstance) {
			mInstance = new EvNetworkChecker();
		}
		return mInstance;
	}

	public static boolean isInited() {
		return mInited;
	}

	private boolean getValidateCode() {
		String companyCode = null;
		// The company code is sent only while a room is bound outside demo mode; otherwise null
		// goes into the request map.
		if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
			companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
		}
		
		return getValidateCode(companyCode);
	}

	/***
	 * 获取验证码,返回true表示网络连接成功
	 * 
	 * @return
	 */
	private boolean getValidateCode(String companycode) {
		boolean bRet = false;
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D000";

		requestParam.exMsg = mExMsg;
		// ROOM_BIND_RESEND_TIMES is 2, so by EvNetworkConst's rule the request may be sent up to
		// three times; the forced timeout is 8 * 1000 = 8000 ms.
		requestParam.mResendTims = EvNetworkConst.ROOM_BIND_RESEND_TIMES;
		requestParam.mForceTimeout = EvNetworkConst.FORCE_TIMEOUT * 1000; // 8秒的超时时间

		requestParam.mRequestMap.put("appid", EvAppState.getInstance().getAppId());
		requestParam.mRequestMap.put("appkey", EvAppState.getInstance().getAppKey());
		requestParam.mRequestMap.put("companycode", companycode);
		// Blocks this worker thread; a null result is treated as a network timeout.
		ResultPacket packet = DataProxy.getInstance().requestDataSync(requestParam);
		if (packet == null) {
			EvLog.w(tag, "网络超时");
		} else if (packet.mErrorCode == 0) {
			EvLog.v(tag, "getValidateCode succ");

			String sdk_validatecode = null;
			String bindToken = null;

			// 获取token
			sdk_validatecode = packet.mXmlInfo.getBodyAttribute("token");
			// The same local first holds the token and is then reused for the validation code; the
			// token and the bind token are stored with whatever value the reply gives.
			bindToken = packet.mXmlInfo.getBodyAttribute("bindtoken");
			EvAppState.getInstance().setToken(sdk_validatecode);
			EvAppState.getInstance().getStbState().setBindToken(bindToken);
			
			// 获取验证码和DC地址
			sdk_validatecode = packet.mXmlInfo.getBodyAttribute("validatecode");
			String strDcip = packet.mXmlInfo.getBodyAttribute("serverip");
			// The validation code and the DC address are stored only as a pair, when both are
			// non-empty; otherwise the earlier values are kept.
			if (!EvStringUtil.isEmpty(sdk_validatecode) && !EvStringUtil.isEmpty(strDcip)) {
				EvAppState.getInstance().setValidCode(sdk_validatecode);
				EvAppState.getInstance().setDCIP(strDcip);
			}

			// 获取DeviceTag
			String deviceTag = packet.mXmlInfo.getBodyAttribute("devicetag");
			if (!EvStringUtil.isEmpty(deviceTag)) {
				EvAppState.getInstance().setDeviceTagGotFromDC(deviceTag);
			}

			String grayScaleTest = packet.mXmlInfo.getBodyAttribute("grayscaletest");
			// A grayscaletest value of "0" enables gray testing; any other value, including a
			// missing one, disables it.
			if (EvStringUtil.isEqual("0", grayScaleTest, false)) {
				EvAppState.getInstance().setGrayTest(true);
			} else {
				EvAppState.getInstance().setGrayTest(false);
			}

			// Returns true for error code 0, whichever of the attributes above were present.
			bRet = true;
		} else {
			EvLog.w(tag, "error:" + packet.mErrorMsg);
		}

		return bRet;
	}

	/**
	 * Created on the thread that builds the checker; it only relays recheck results, so
	 * Check_RecheckNetwork listeners run on that thread.
	 */
	private Handler mNetworkCheckHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean bRet = false;
			switch (msg.what) {
			case MSG_ACTIVE_RECHECKER:
				bRet = (msg.arg1 == 1);
				activeCheckerListener(CheckType.Check_RecheckNetwork,bRet);
				break;

			default:
				break;
			}

			return false;
		}
	});

	private IBaseEvent mNetworkChangeEvent = new IBaseEvent() {

		@Override
		public void onEvent(Object arg1, Object arg2) {
			// Ignored until initNetwork has been called at least once.
			if (mIsInitFlag) {
				recheckNetwork();
			}
		}
	};

	private void sendMsg(int msgid, int arg1) {
		if (mNetworkCheckHandler != null) {
			Message msg = mNetworkCheckHandler.obtainMessage(msgid);
			msg.arg1 = arg1;
			mNetworkCheckHandler.sendMessage(msg);
		}
	}

	/**
	 * 后台检查网络，会绑定点歌机
	 */
	private boolean recheckNetworkInBackground() {
		boolean bRet = initNetworkInBackground();
		// mIsChecking is cleared before the rebind and the result notification, so another check
		// can start while the rebind is still running.
		mIsChecking = false;
		// 已绑定包房则重新绑定
		EvLog.i(tag, "here 1");
		if (EvAppState.getInstance().getStbState().isBindRoom()) {
			EvLog.i(tag, "here 2");
			EvRoomBindManager.getInstance().rebindWhenNetworkChanged();
		}
		// Unlike the init path, the result is posted to mNetworkCheckHandler rather than passed to
		// listeners from this worker thread.
		sendMsg(MSG_ACTIVE_RECHECKER, bRet ? 1 : 0);

		return bRet;
	}

	public boolean isNetworkChecking() {
		return mIsChecking;
	}

	/**
	 * 初始化实际操作方法，内部有多线程，获取验证码，但是不绑定点歌机
	 */
	public void initNetwork() {
		synchronized (this) {
			// Both entry points refuse to start while mIsChecking is set, so a call during an
			// active check is dropped, not queued.
			if (mIsChecking) {
				return;
			}
			mIsInitFlag = true;
			mIsChecking = true;
			EvLog.i(tag, "initnetwork:" + System.currentTimeMillis());
			// The new token must exist before InitNetWorkThread is constructed and the timer
			// starts, because both capture it at that moment.
			mInitToken = new Object();
			Thread thread = new Thread(new InitNetWorkThread());
			thread.start();
			// Runs on the caller's thread, and its CustomTimer Handler binds to that thread's
			// Looper.
			startTimeoutThread();
		}
	}

	/**
	 * 重新检查,后台进行,包含绑定点歌机
	 */
	public void recheckNetwork() {
		synchronized (this) {
			if (mIsChecking) {
				return;
			}

			mIsChecking = true;
			Thread thread = new Thread(new ReCheckNetWorkThread());
			thread.start();
		}
	}

	private boolean initNetworkInBackground() {
		// Each attempt resets the main DC address to the default host, sets the proxy's reconnect
		// flags and switches NetState to external mode before requesting the validation code.
		EvAppState.getInstance().setMainDCIP(EvNetworkConst.TCP_MAIN_DC_URL);
		EvNetworkProxy.getInstance().setReconnectFlags();
		NetState.getInstance().setInternalMode(NetState.InternalMode.IM_EXTERNAL);
		EvLog.i(tag, "getvalidatecode:" + System.currentTimeMillis());
		boolean bSucc = getValidateCode();
		mIsInitNetworkSucc = bSucc;
		return bSucc;
	}

	private class ReCheckNetWorkThread implements Runnable {
		@Override
		public void run() {
			recheckNetworkInBackground();
			mIsChecking = false;
		}
	}

	private class InitNetWorkThread implements Runnable {
		/**
		 * This field initializer runs when initNetwork constructs the runnable, capturing that
		 * attempt's token.
		 */
		private final Object mToken = mInitToken;

		@Override
		public void run() {

			EvLog.v(tag, "before init");
			boolean bSucc = initNetworkInBackground();
			synchronized (EvNetworkChecker.this) {
				// A mismatch means the timeout has already reported failure for this attempt, so
				// the late result is not reported and mIsChecking is not touched.
				if (mToken != mInitToken) {
					EvLog.w(tag, "init return, but timeout...");
					return;
				}
				mInitToken = null;
			}
			EvLog.v(tag, "end init");
			// Listeners are called directly on this worker thread.
			activeCheckerListener(CheckType.Check_InitNetwork, bSucc);
			if (bSucc) {
				EvLog.i(tag, "网络初始化成功");
			} else {
				EvLog.w(tag, "网络初始化失败");
			}

			mIsChecking = false;
		}
	}

	private class CustomTimer {
		private Handler mHandler;
		private int PERIOD_MS = 1000;
		private int TIMEOUT_S = 8;

		private IOnEventListener mOnTimerListener = null;

		private int mTimeOut = TIMEOUT_S;

		public CustomTimer() {
			// Handler() binds to the Looper of the constructing thread, and the ticks are posted
			// there.
			mHandler = new Handler();
		}

		public void start(IOnEventListener listener) {
			if (listener == null) {
				return;
			}

			mOnTimerListener = listener;
			mTimeOut = TIMEOUT_S;
			// The first tick runs one second after start. Each tick with mTimeOut above zero
			// decrements it and reposts, so from 8 the ticks at 1 s to 8 s count down to 0, and
			// the ninth tick, about 9 s after start, fires the listener.
			mHandler.postDelayed(mRunnable, PERIOD_MS);
		}

		public void reset() {
			mTimeOut = TIMEOUT_S;
		}

		public void stop() {
			mHandler.removeCallbacks(mRunnable);
		}

		private Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				EvLog.i(tag, "mTimeOut=" + mTimeOut);
				// Once mIsChecking is false, the chain ends without reposting, so a check that
				// finished in time stops the timer on its next tick.
				if (mIsChecking) {
					if (mTimeOut <= 0) {
						EvLog.i(tag, "TimeOut...");
						if (mOnTimerListener != null) {
							// After firing, nothing is reposted, so the listener runs at most once
							// per start.
							mOnTimerListener.onEvent(null);
						}
					} else {
						mTimeOut--;
						mHandler.postDelayed(this, PERIOD_MS);
					}
				}
			}
		};
	}

	public static void destoryInstance() {
		// The next getInstance builds a new checker, which registers another NetState listener.
		mInited = false;
		mInstance = null;
	}

	public void startTimeoutThread() {
		CustomTimer timer = new CustomTimer();
		final Object token = mInitToken;
		timer.start(new IOnEventListener() {

			@Override
			public void onEvent(Object arg) {
				synchronized (EvNetworkChecker.this) {
					// The same token rule as in the init thread applies: only the first of the two
					// to clear mInitToken reports.
					if (token != mInitToken) {
						return;
					}
					mInitToken = null;
				}
				// The timeout reports failure and frees mIsChecking while the init thread may
				// still be blocked in its request.
				activeCheckerListener(CheckType.Check_InitNetwork, false);
				EvLog.w(tag, "网络初始化失败:" + System.currentTimeMillis());
				mIsChecking = false;
			}
		});
	}

}
