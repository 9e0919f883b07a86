/*
 * Runs the room binding sequence as a single-instance state machine driven by messages on a
 * Handler. startBind or rebindWhenNetworkChanged stores the code in the shared set-top state, then
 * a worker thread runs the initial operation. Its result chooses an internal check on Wi-Fi or an
 * external check otherwise, and the internal check falls back to external when it reports -1. Each
 * outcome updates the shared bind flags, clears mIsBinding and posts a result message, which the
 * handler turns into calls on each registered listener.
 */
package com.cynonex.common.net.RoomBind;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.EvNetworkChecker;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.NetState.InternalMode;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.RoomBind.EvRoomBindChecker.IBindCheckListener;
import com.cynonex.common.net.RoomBind.EvRoomBindChecker.IInitOperationListener;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil.BindResultType;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil.EvRoomBindFinishListener;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;

// 绑定房间的管理类
public class EvRoomBindManager {
	private static final String TAG = "EvRoomBindManager";

	// 用于钩子消息传递的消息号
	private static final int MSG_ACTIVE_SUCCESS = 170;
	private static final int MSG_ACTIVE_NETWORK_CHECHING = 171;
	private static final int MSG_ACTIVE_FAIL = 172;
	private static final int MSG_ACTIVE_CANCEL = 173;

	// 取得绑定内网的网络状态消息号
	private static final int MSG_CHECK_INTERNAL = 174;

	// 取得绑定外网的网络状态消息号
	private static final int MSG_CHECK_EXTERNAL = 175;

	// 开始绑定(先取得绑定内网需要的bindtoken)消息号
	private static final int MSG_GET_BINDTOKEN = 176;

	/**
	 * Tag passed both as the request's exMsg and to the checker calls.
	 */
	private static final String EXMSG = "checker";

	private static EvRoomBindManager mInstance = null;

	/**
	 * Set by init and handed to the internal check, so init should run before a bind reaches that
	 * step.
	 */
	private static Context mContext = null;

	/**
	 * Reset at the start of each bindStbRoom call, so a cancel only affects the bind in progress.
	 */
	private boolean mIsCanceled = false;

	/**
	 * Guards against overlapping binds. It is set under the lock in bindStbRoom and cleared at
	 * each failure, cancel and success outcome, or by clearBindStatus.
	 */
	private boolean mIsBinding = false;

	private ArrayList<EvRoomBindFinishListener> mListeners = null;

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates the single instance without locking. The handler field binds to the creating
	 * thread's Looper, so the first call must come from a thread that has one.
	 */
	public static EvRoomBindManager getInstance() {
		if (null == mInstance) {
			mInstance = new EvRoomBindManager();
		}
		return mInstance;
	}

	public EvRoomBindManager() {
		mListeners = new ArrayList<EvRoomBindUtil.EvRoomBindFinishListener>();
	}

	public boolean isBinding() {
		return mIsBinding;
	}

	public void clearBindStatus() {
		mIsBinding = false;
	}

	/**
	 * Only raises the flag and forwards to the checker; the pending step reports RESULT_CANCEL
	 * when it next reads the flag.
	 */
	public void cancelBindStbRoom() {
		mIsCanceled = true;
		EvRoomBindChecker.cancelBind();
	}

	private boolean isCanceled() {
		return mIsCanceled;
	}

	/** 绑定房间入口 <param bindCode 要绑定的房间码> */
	public void startBind(String bindCode) {
		bindStbRoom(bindCode, true);
	}

	/**
	 * Passes false so the stored code is bound again even though it equals the current one,
	 * instead of being reported as already bound.
	 */
	public void rebindWhenNetworkChanged() {
		if (EvAppState.getInstance().getStbState().isBindRoom()) {
			bindStbRoom(EvAppState.getInstance().getStbState().getRoomBindCode(), false);
		}
	}

	/** 绑定房间入口 <param bindCode 要绑定的房间码> <param compareWithCurrentCodeEnable 写入roomBindCode前，如果房间绑定成功，则和当前的roomBinCode比较> */
	private void bindStbRoom(String bindCode, boolean compareWithCurrentCodeEnable) {
		// Checks in order: a null code; a running network check, reported as
		// RESULT_NETWORK_CHECKING; a bind already running, which is ignored without a message;
		// and, when comparison is enabled, the same code already bound outside demo mode, which is
		// reported as success.
		mIsCanceled = false;
		if (null == bindCode) {
			EvLog.w(TAG, "bindCode is null");
		} else {
			EvLog.i(TAG, "1===>to bind stb room ...");

			if (EvNetworkChecker.getInstance().isNetworkChecking()) { // 如果网络正在检测中
				EvLog.i(TAG, "network checking ...");
				sendMsg(MSG_ACTIVE_NETWORK_CHECHING, -1);
			} else if (mIsBinding) { // 如果正在绑定房间
				EvLog.i(TAG, "already binding ...");
			} else if (compareWithCurrentCodeEnable && EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing() && EvStringUtil.isEqual(EvAppState.getInstance().getStbState().getRoomBindCode(), bindCode, false)) { // 如果在成功绑定房间后，已经绑定成功(绑定的码相同)
				EvLog.i(TAG, "already success ...");
				sendMsg(MSG_ACTIVE_SUCCESS, 0);
			} else { // 尝试绑定房间
				// The network check is repeated inside the lock because it may have started after
				// the first test. mIsBinding is set before parsing so a second caller sees it.
				synchronized (this) {
					if (EvNetworkChecker.getInstance().isNetworkChecking()) { // 如果网络正在检测中
						EvLog.i(TAG, "network checking ...");
						sendMsg(MSG_ACTIVE_NETWORK_CHECHING, -1);
					} else {
						mIsBinding = true;
						EvLog.i(TAG, "2===>to bind stb room ...");
						// 解析房间码
						parseRoomBindCode(bindCode);
					}
				}
			}
		}
	}

	// 解析房间码
	private void parseRoomBindCode(String bindCode) {
		// A false return from setRoomBindCode ends the bind with RESULT_FAIL. Otherwise the next
		// step is posted through the handler rather than called directly.
		boolean isSucc = EvAppState.getInstance().getStbState().setRoomBindCode(bindCode);
		if (!isSucc) {
			EvLog.w(TAG, "roombindcode format error " + bindCode);
			sendMsg(MSG_ACTIVE_FAIL, -1);
			mIsBinding = false;
		} else {
			sendMsg(MSG_GET_BINDTOKEN, -1);
		}
	}

	/** 在子线程中取得绑定token后开始检测网络 */
	private void getBindToken() {
		// Uses a new thread for each bind because the token request is synchronous and must not
		// block the handler thread.
		new Thread(new GetBindTokenThread()).start();
	}

	private class GetBindTokenThread implements Runnable {

		@Override
		public void run() {
			// 取绑定token的请求当前关闭
            boolean bGetBindTokenEnable = false;
			// With the flag false, the token request is skipped and only the cancel check decides
			// between stopping and starting the initial operation.
			if (bGetBindTokenEnable && !getValidateCode(EvAppState.getInstance().getStbState().getCompanyCode())) { 
				// 如果取得绑定token失败
				EvAppState.getInstance().getStbState().clearRoomBindCode();
				EvAppState.getInstance().getStbState().setBindRoom(false);
				// 绑定状态设置成false
				EvAppState.getInstance().getStbState().setBindingStatus(false);
				sendMsg(MSG_ACTIVE_FAIL, -1);
				mIsBinding = false;
				EvLog.w(TAG, "D000 get bind token failed! ");
			} else if (isCanceled()) { // 如果已经取消了绑定
				EvLog.i(TAG, "canceled");
				EvAppState.getInstance().getStbState().clearRoomBindCode();
				EvAppState.getInstance().getStbState().setBindRoom(false);
				// 绑定状态设置成false
				EvAppState.getInstance().getStbState().setBindingStatus(false);
				sendMsg(MSG_ACTIVE_CANCEL, -1);
				mIsBinding = false;
			} else { // 取得内网状态
				// The outcome arrives later through mOnBindCheckListener.
				EvRoomBindChecker.InitOperation(mOnBindCheckListener);
			}

		}
	}

	/*
	 * 取得内网服务器地址操作结果回调
	 */
	private IInitOperationListener mOnBindCheckListener = new IInitOperationListener() {
		@Override
		public void onResult(boolean bSuccess) {
			// Cancel wins over the result: the stored code and bind flags are cleared before
			// anything else happens.
			if (isCanceled()) {
				EvLog.i(TAG, "canceled");
				EvAppState.getInstance().getStbState().clearRoomBindCode();
				EvAppState.getInstance().getStbState().setBindRoom(false);
				// 绑定状态设置成false
				EvAppState.getInstance().getStbState().setBindingStatus(false);
				sendMsg(MSG_ACTIVE_CANCEL, -1);
				mIsBinding = false;
			} else {
				EvLog.i(TAG, "init " + bSuccess + ",nettype " + NetState.getInstance().getNetworkType());
				if (bSuccess) {
					NetState.getInstance().setInternalMode(InternalMode.IM_INTERNAL);

					// Only a Wi-Fi connection tries the internal check. Any other network type
					// switches the mode to external and goes straight to the external check.
					if (NetState.getInstance().getNetworkType() == ConnectivityManager.TYPE_WIFI) {
						sendMsg(MSG_CHECK_INTERNAL, 0);
					} else {
						NetState.getInstance().setInternalMode(InternalMode.IM_EXTERNAL);
						sendMsg(MSG_CHECK_EXTERNAL, 0);
					}

				} else {
					// A failed initial operation ends the bind with RESULT_FAIL and clears the
					// stored code.
					EvAppState.getInstance().getStbState().clearRoomBindCode();
					EvAppState.getInstance().getStbState().setBindRoom(false);
					// 绑定状态设置成false
					EvAppState.getInstance().getStbState().setBindingStatus(false);
					sendMsg(MSG_ACTIVE_FAIL, -1);
					mIsBinding = false;
				}
			}

		}
	};

	/*
	 * 取得内外网服务器地址后操作结果回调
	 */
	private IBindCheckListener mInternalBindCheckListener = new IBindCheckListener() {
		@Override
		public void onCheck(int arg) {
			EvLog.v(TAG, "after get check internalIP");
			boolean isTest = false;
            // An arg of 0 means bound internally, and any other value except -1 is a failure. -1
            // leads to the cancel check and, if the bind is not canceled, to the external check.
            if (0 == arg && !isTest) { // 绑定内网成功
				NetState.getInstance().setInternalMode(InternalMode.IM_INTERNAL);
				EvAppState.getInstance().getStbState().setBindRoom(true);
				// 绑定状态设置成false
				EvAppState.getInstance().getStbState().setBindingStatus(false);
				sendMsg(MSG_ACTIVE_SUCCESS, 0);
				mIsBinding = false;
            } else if (-1 != arg && !isTest) { // 绑定内网失败
				EvAppState.getInstance().getStbState().clearRoomBindCode();
				EvAppState.getInstance().getStbState().setBindRoom(false);
				// 绑定状态设置成false
				EvAppState.getInstance().getStbState().setBindingStatus(false);
				NetState.getInstance().setInternalMode(InternalMode.IM_EXTERNAL);
				sendMsg(MSG_ACTIVE_FAIL, -1);
				mIsBinding = false;
            } else if (isCanceled()) { // 如果已经取消了绑定
				EvLog.i(TAG, "canceled");
				EvAppState.getInstance().getStbState().clearRoomBindCode();
				EvAppState.getInstance().getStbState().setBindRoom(false);
				// 绑定状态设置成false
				EvAppState.getInstance().getStbState().setBindingStatus(false);
				sendMsg(MSG_ACTIVE_CANCEL, -1);
				mIsBinding = false;
            } else { // 绑定外网
				NetState.getInstance().setInternalMode(InternalMode.IM_EXTERNAL);
				sendMsg(MSG_CHECK_EXTERNAL, 0);
			}
		}
	};

	private IBindCheckListener mExternalBindCheckListener = new IBindCheckListener() {
		@Override
		public void onCheck(int arg) {
			// Only 0 counts as success. Every other value clears the stored code and reports
			// RESULT_FAIL; there is no cancel check at this step.
			if (0 == arg) { // 绑定外网成功
				EvAppState.getInstance().getStbState().setBindRoom(true);
				// 绑定状态设置成false
				EvAppState.getInstance().getStbState().setBindingStatus(false);
				sendMsg(MSG_ACTIVE_SUCCESS, 0);
				mIsBinding = false;
            } else {
				EvAppState.getInstance().getStbState().clearRoomBindCode();
				EvAppState.getInstance().getStbState().setBindRoom(false);
				// 绑定状态设置成false
				EvAppState.getInstance().getStbState().setBindingStatus(false);
				sendMsg(MSG_ACTIVE_FAIL, -1);
				mIsBinding = false;
			}
		}
	};

	/**
	 * Sends the D000 request synchronously, so it must run off the handler thread. A null packet
	 * is treated as a timeout and a nonzero error code as a failure; both return false without
	 * touching stored values.
	 */
	private boolean getValidateCode(String companyCode) {
		boolean bResult = false;
		RequestParam param = new RequestParam();
		param.mMsgID = "D000";
		param.exMsg = EXMSG;
		param.mResendTims = EvNetworkConst.ROOM_BIND_RESEND_TIMES;
		param.mForceTimeout = EvNetworkConst.FORCE_TIMEOUT * 1000;
		param.mRequestMap.put("appid", EvAppState.getInstance().getAppId());
		param.mRequestMap.put("appkey", EvAppState.getInstance().getAppKey());
		param.mRequestMap.put("companycode", companyCode);
		ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
		if (resultPacket == null) {
			EvLog.w(TAG, "网络超时");
		} else if (resultPacket.mErrorCode == 0) {
			EvLog.v(TAG, "getValidateCode succ");
			// token and bindtoken are stored whenever the error code is 0, even if empty.
			// validatecode and serverip are stored only together, when both are non-empty.
			String token = resultPacket.mXmlInfo.getBodyAttribute("token");
			// 存储单独的绑定Token
			String bindToken = resultPacket.mXmlInfo.getBodyAttribute("bindtoken");
			EvAppState.getInstance().setToken(token);
			EvAppState.getInstance().getStbState().setBindToken(bindToken);
			
			String validateCode = resultPacket.mXmlInfo.getBodyAttribute("validatecode");
			String serverIP = resultPacket.mXmlInfo.getBodyAttribute("serverip");
			if (!EvStringUtil.isEmpty(validateCode) && !EvStringUtil.isEmpty(serverIP)) {
				EvAppState.getInstance().setValidCode(validateCode);
				EvAppState.getInstance().setDCIP(serverIP);
			}
			// 获取DC下发的DeviceTag
			String deviceTag = resultPacket.mXmlInfo.getBodyAttribute("devicetag");
			if (!EvStringUtil.isEmpty(deviceTag)) {
				EvAppState.getInstance().setDeviceTagGotFromDC(deviceTag);
			}
			// 获取DC下发的灰度测试标识
			String grayTestFlag = resultPacket.mXmlInfo.getBodyAttribute("grayscaletest");
			// Gray testing is turned on only when the flag is exactly "0"; any other value, or a
			// missing one, turns it off.
			if (EvStringUtil.isEqual("0", grayTestFlag, false)) {
				EvAppState.getInstance().setGrayTest(true);
			} else {
				EvAppState.getInstance().setGrayTest(false);
			}

			bResult = true;
		} else {
			EvLog.w(TAG, "error:" + resultPacket.mErrorMsg);

		}
		return bResult;
	}

	/** 添加绑定成功/绑定失败的接口 */
	public void addOnBindFinishListener(EvRoomBindFinishListener listener) {
		// Ignores null and duplicates, so each listener is notified at most once per result.
		if (null == listener) {
			EvLog.i(TAG, "listener null");
		} else {
			if (mListeners.contains(listener)) {
				EvLog.i(TAG, "already exist");
			} else {
				mListeners.add(listener);
			}
		}
	}

	/** 移除绑定成功/绑定失败的接口 */
	public void removeOnBindFinishListener(EvRoomBindFinishListener listener) {
		if (null == listener) {
			EvLog.i(TAG, "listener null");
		} else {
			if (!mListeners.contains(listener)) {
				EvLog.i(TAG, "not exist");
			} else {
				mListeners.remove(listener);
			}
		}
	}

	private void activeBindListener(BindResultType type) {
		synchronized (this) {
			@SuppressWarnings("unchecked")
			ArrayList<EvRoomBindFinishListener> currentRoomBindFinishListeners = (ArrayList<EvRoomBindFinishListener>) mListeners.clone();
			for (int i = 0; i < currentRoomBindFinishListeners.size(); i++) {
				EvRoomBindFinishListener listenerChecker = currentRoomBindFinishListeners.get(i);
				if (mListeners.contains(listenerChecker)) {
					if (null != listenerChecker) {
						listenerChecker.onBindFinish(type, null);
					}
				}
			}
		}
	}

	/**
	 * Posting instead of calling moves each result and step onto the handler's thread.
	 */
	private void sendMsg(final int type, final int arg1) {
		if (null != mRoomBindHandler) {
			Message msg = mRoomBindHandler.obtainMessage(type);
			msg.arg1 = arg1;
			mRoomBindHandler.sendMessage(msg);
		}
	}

	/**
	 * Uses the constructing thread's Looper. Result messages notify listeners, MSG_GET_BINDTOKEN
	 * starts the worker thread, and the two check messages start the checker with their matching
	 * listeners.
	 */
	private Handler mRoomBindHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACTIVE_SUCCESS: // 让房间绑定成功的监听者知道
				activeBindListener(BindResultType.RESULT_SUCCESS);
				break;
			case MSG_ACTIVE_FAIL: // 让房间绑定失败的监听者知道
				activeBindListener(BindResultType.RESULT_FAIL);
				break;
			case MSG_ACTIVE_NETWORK_CHECHING: // 让房间绑定网络检测时的监听者知道
				activeBindListener(BindResultType.RESULT_NETWORK_CHECKING);
				break;
			case MSG_ACTIVE_CANCEL: // 让房间绑定取消时的监听者知道
				activeBindListener(BindResultType.RESULT_CANCEL);
				break;
			case MSG_GET_BINDTOKEN: // 取得绑定token
				getBindToken();
				break;
			case MSG_CHECK_INTERNAL: // 绑定内网
				EvRoomBindChecker.CheckRoomBind_Int(mInternalBindCheckListener, EXMSG, mContext);
				break;
			case MSG_CHECK_EXTERNAL: // 绑定外网
				EvRoomBindChecker.CheckRoomBind_Ext(mExternalBindCheckListener, EXMSG);
				break;
			default:
				break;
			}
			return false;
		}
	});
}
