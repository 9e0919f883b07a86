/*
 * Runs a repeating java.util.Timer whose task probes the MSTB host, and keeps the set-top box
 * authentication results that decide the auth state in MSTBState. start creates the timer once (6
 * s delay, 8 s period) and stop cancels it, while the mode flag and result flags are reset on
 * every start. Requests go out through UDPService with one of three listeners attached. Those
 * listeners record identity and auth results and re-arm retries, and authError turns the recorded
 * results into an auth state and stops the timer.
 */
package com.cynonex.common.mstb.net.udp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.MSTBState;
import com.cynonex.common.mstb.net.TSState;
import com.cynonex.common.mstb.net.protocol.HotMoveProtocolDef;
import com.cynonex.common.mstb.net.protocol.HotMoveRequestPackage;
import com.cynonex.common.mstb.net.protocol.MSTBRequestPackage;
import com.cynonex.common.mstb.net.protocol.UDPPacket;
import com.cynonex.common.mstb.service.UDPService;
import com.cynonex.common.net.NetState;

import java.util.Timer;
import java.util.TimerTask;

public class TimerThread {
	private static final int PERIOD_TIME = 8000;
	public static final int DELAY_TIME = 6000;

	/**
	 * Counters are measured in calls. The host check at 7 fires on every eighth timer run, which
	 * is every 64 s at 8 s per run, and the auth counter at 225 fires on every 226th call of
	 * checkStbAuthStatus.
	 */
	private static final int MSTB_TIME_CNT = 7;// MSTB心跳检测
	private static final int AUTH_TIME_CNT = 225;// 鉴权
	private static final int AUTH_RETRY_CNT = 3;// 失败重试

	private int mMstbCheckCnt = MSTB_TIME_CNT;
	private int mAuthCnt = AUTH_TIME_CNT;
	private int mAuthRetryCnt = AUTH_RETRY_CNT;
	private int mGetServerListRetryCnt = 3;
	private boolean mAuthRetryStatus = false;

	/**
	 * Results of the last identity and auth requests, written by the packet listeners and read by
	 * authError to choose the auth state.
	 */
	private boolean mStbIdentySendRet = false;
	private boolean mStbAuthSendRet = false;
	/**
	 * Guards only mAuthCnt, so sendInstantStbAuthRequest does not contend for the monitor of this
	 * object that start, stop, retryStbAuthRequest and authError use.
	 */
	private Object mSyncObject = new Object();

	private boolean mIsStop = false;
	private boolean mIsStart = false;
	private boolean mCntCheck = false;

	private Timer mTimer = null;
	private TimerTask mTimerTask = newTimerTask();

	private TimerTask newTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				checkMSTBHostState();
			}
		};
	}

	/**
	 * timer启动
	 * 
	 * @param type
	 *            1:STB版 ;2 MSTB版
	 */
	public void start(int type) {
		// Type 1 selects STB mode, where only the identity check is sent. Any other value selects
		// MSTB mode, which also sends the auth request and uses both results in authError.
		if (1 == type) {
			mCntCheck = false;
		} else {
			mCntCheck = true;
		}
		// These resets run on every call, even when the timer is already running, so start also
		// clears a previous auth round.
		mStbIdentySendRet = false;
		mStbAuthSendRet = false;

		mAuthRetryStatus = false;// 重检测失败恢复
		mAuthRetryCnt = AUTH_RETRY_CNT;// 失败重试3次

		synchronized (this) {
			// The timer is created only once per start/stop cycle; a second start only resets the
			// flags above.
			if (false == mIsStart) {
				mIsStart = true;
				mIsStop = false;
				EvLog.e("timer start!");
				mTimer = new Timer(false);
				// A fresh task is needed because a TimerTask that was scheduled or cancelled
				// cannot be scheduled again, and a cancelled Timer cannot be reused either.
				mTimerTask = newTimerTask();
				mTimer.schedule(mTimerTask, DELAY_TIME, PERIOD_TIME);
			}
		}

	}

	/**
	 * An already running timer keeps its schedule, and only the auth counter is pulled forward.
	 */
	public void restart(int type) {
		start(type);
		sendInstantStbAuthRequest();
	}

	public void stop() {
		synchronized (this) {
			if (mIsStart) {
				if (!mIsStop) {
					while (false == mTimerTask.cancel()) {
					}
					mTimer.cancel();
					mIsStop = true;
					EvLog.e("Timer Stop!");
				}
				// Cleared even when mIsStop was already set, so the next start builds a new Timer
				// and task.
				mIsStart = false;
			}
		}
	}

	/**
	 * 强制鉴权
	 */
	public void sendInstantStbAuthRequest() {
		synchronized (mSyncObject) {
			// With the post-decrement test in checkStbAuthStatus, 1 means the next call only drops
			// it to 0, and the call after that sends and reloads 225.
			mAuthCnt = 1;
		}
	}

	/**
	 * stb/mstb单次检测状态重试设置
	 * 
	 * @param bRetry
	 */
	public synchronized void retryStbAuthRequest(boolean bRetry) {
		// Turning retry off also refills the budget to 3. Turning it on keeps the current count,
		// so repeated failures share one budget.
		mAuthRetryStatus = bRetry;
		if (!bRetry) {
			mAuthRetryCnt = AUTH_RETRY_CNT;
		}
		EvLog.e("retryStbAuthRequest:" + mAuthRetryStatus
				+ ",cnt:" + mAuthRetryCnt);
	}

	/**
	 * 鉴权失败处理,重置p/mstb状态, 停止鉴权timer
	 */
	public synchronized void authError() {
		// In MSTB mode the state is 3 only when both identity and auth succeeded, else 1. In STB
		// mode it is 1 if the identity check failed, else 2. Either way the timer is stopped.
		if (mCntCheck) {
			// 单机和mstb鉴权失败
			if (mStbAuthSendRet && mStbIdentySendRet) {
				MSTBState.getInstance().setAuthState(3);
			} else {
				MSTBState
						.getInstance()
						.setAuthState(
								1);
			}
		} else {
			if (!mStbIdentySendRet) {
				MSTBState
						.getInstance()
						.setAuthState(
								1);
			} else {
				MSTBState.getInstance().setAuthState(
						2);
			}
		}
		stop();
	}

	/**
	 * 单机点播主机 鉴权
	 */
	private void checkStbAuthStatus() {
		// Only network type 1 goes on; for any other type the call just logs.
		if (NetState.getInstance().getNetworkType() != 1) {
			EvLog.e("Wifi Not Connected");
		} else if (TSState.getInstance().getCurrentServer() == null) {
			EvLog.e("Server Not Enabled--Cnt:"
					+ mGetServerListRetryCnt);
			// With no server known, the calls at count 3, 2 and 1 broadcast a request for the
			// server IP. At count 0 the auth state is set to 1 and the timer stops, and below 0
			// nothing more happens.
			if (mGetServerListRetryCnt > 0) {
				// 首先广播获取点播主机ip,没找到则继续广播
				UDPService.getInstance().sendPacket(
						HotMoveRequestPackage.getServerIPPacket());
			} else if (mGetServerListRetryCnt == 0) {
				// 鉴权失败,重置mstb网络状态
				MSTBState.getInstance().setAuthState(
						1);
				stop();
			}
			mGetServerListRetryCnt--;
		} else {
			boolean bSendable = false;
			synchronized (mSyncObject) {
				// Post-decrement test: starting from 225, the periodic send happens on the 226th
				// call.
				if (mAuthCnt-- <= 0) {
					// 定时鉴权
					mAuthCnt = AUTH_TIME_CNT;
					bSendable = true;
				}
			}
			
			// Trace from a budget of 3: the calls at 3 and 2 each send, and the call at 1 drops it
			// to 0 and ends in authError without sending. That gives two resends, then failure.
			if (mAuthRetryStatus && mAuthRetryCnt >= 0) {
				if (mAuthRetryCnt > 0) {
					bSendable = true;
				}
				mAuthRetryCnt--;
				if (mAuthRetryCnt == 0) {
					// 鉴权失败,重置mstb网络状态
					authError();
					return;
				}
			}
			
			if (bSendable) {
				UDPService service = UDPService.getInstance();
				if (null != service) {
					UDPPacket pkt = HotMoveRequestPackage
							.getStbIdentyCheckPacket();
					pkt.netEvent = mStbIdentyPackListener;
					service.sendPacket(pkt);
					// 类型鉴后,再鉴协议号
					if (mCntCheck) {
						UDPPacket pktAuth = HotMoveRequestPackage
								.getStbAuthPacket(
										HotMoveProtocolDef.STB_AUTH_R,
										HotMoveProtocolDef.STB_AUTH_FB);
						pktAuth.netEvent = mStbAuthPackListener;
						service.sendPacket(pktAuth);
					}
				}
			}
		}
	}

	/**
	 * MSTB链接状态检测
	 */
	private void checkMSTBHostState() {
		// Starting from 7, the test passes on the eighth run, 6 s + 7 × 8 s = 62 s after start,
		// then every 64 s. The probe goes out only while the MSTB state is 1.
		if (mMstbCheckCnt-- <= 0) {
			mMstbCheckCnt = MSTB_TIME_CNT;
			if (MSTBState.getInstance().getMstbState() == 1) {
				UDPPacket pkt = MSTBRequestPackage.getHostAlivePacket();
				pkt.netEvent = mMstbHostStateListener;
				UDPService.getInstance().sendPacket(pkt);
			}
		}
	}

	/**
	 * For event 1, userData[0] is read as a Boolean, as in the array UDPSendThread builds for
	 * EV_EVENT_NET_POST_SEND.
	 */
	private INetEventListener mStbIdentyPackListener = new INetEventListener() {
		@Override
		public boolean onEvent(int eventID, Object[] userData) {
			if (eventID == 1) {
				mStbIdentySendRet = (Boolean) userData[0];
			}

			// 仅仅是单机时，需要在鉴权成员时，设置此状态。mstb时需要在上线成功，鉴权也成功时
			// 再设置此状态为false

			if (!mCntCheck) {
				// Only in STB mode does the identity result alone decide: a success ends retrying,
				// and a failure re-arms it.
				mAuthRetryStatus = false;// 重检测失败恢复
				if (!mStbIdentySendRet) {
					retryStbAuthRequest(true);
				}
			}
			return true;
		}
	};

	private INetEventListener mStbAuthPackListener = new INetEventListener() {
		@Override
		public boolean onEvent(int eventID, Object[] userData) {
			if (eventID == 1) {
				mStbAuthSendRet = (Boolean) userData[0];
				// Retry is cleared here, then set again through retryStbAuthRequest when either
				// recorded result is false.
				mAuthRetryStatus = false;// 重检测失败恢复

				if (!mStbAuthSendRet || !mStbIdentySendRet) {
					retryStbAuthRequest(true);
				}
			}
			return true;
		}
	};

	private INetEventListener mMstbHostStateListener = new INetEventListener() {
		@Override
		public boolean onEvent(int eventID, Object[] userData) {
			if (eventID == 1) {
				boolean hostAlive = (Boolean) userData[0];
				// A reply maps to host state 1, and no reply maps to 2. Since checkMSTBHostState
				// probes only in state 1, a 2 stops further probes until state 1 is set again
				// elsewhere.
				int hostStatus = 2;
				if (hostAlive) {
					hostStatus = 1;
				}
				MSTBState.getInstance().setMstbState(hostStatus);
			}
			// When this listener is the UDPSync listener, returning false keeps the receive thread
			// from notifying, so the sender waits out its timeout.
			return false;
		}
	};
}
