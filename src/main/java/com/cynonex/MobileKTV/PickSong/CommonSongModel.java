/*
 * Base model for a song-list screen. update() turns a refresh type into a paged requestData call
 * that starts at 0 or at the current row count, and opt() dispatches a row action by list index.
 * Ordering or topping a song first records it in local ordered history and sends a user track
 * while a room is bound, then starts a set-top-box song operation; collecting a song starts a
 * collection operation. Each operation carries an owner key built from the tag and the creation
 * time, and stopOperation passes that key to both operations' stop. Results come back through the
 * two listener fields, which turn them into SongModelResultData for the opt-finish listener, with
 * one automatic retry on a particular failure.
 */
package com.cynonex.MobileKTV.PickSong;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.UserTrack.UserBehaviourConst;
import com.cynonex.common.UserTrack.UserBehaviourManager;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.utils.EvAppState;

public class CommonSongModel {
	/**
	 * Actions that opt() accepts. The box listener reports any Add-type operation as Opt_AddSong,
	 * so a forced-normal order comes back as Opt_AddSong rather than Opt_AddSong_Force_Normal.
	 */
	public enum SongListOptType {
		Opt_AddSong, // 点播
		Opt_AddSong_Force_Normal, // 强制点播普通音
		Opt_TopSong, // 置顶
		Opt_CollectSong_Add, // 收藏
		Opt_CollectSong_Del, // 删除收藏
	}

	/**
	 * Outcome handed to the opt-finish listener: errorCode and errorMsg are copied from the
	 * operation result, and on some failures errorMsg is replaced by a default text.
	 */
	public static class SongModelResultData {
		public SongListOptType optType;
		public int errorCode = 0;
		public String errorMsg = null;
	}

	/**
	 * Page size for every request that update() makes.
	 */
	protected static final int DEFAULT_REQUEST_NUM = 20;

	private static final String TAG = CommonSongModel.class.getSimpleName();
	protected CommonSongData mData = null;

	/**
	 * Owner key for this instance's operations: the tag followed by the creation time in
	 * milliseconds.
	 */
	protected String mRequestTag = null;

	protected CustomListeners.IUpdateFinishListener mUpdateFinishListener = null;
	protected CustomListeners.IOptFinishListener mOptFinishListener = null;
	private IOnEventListener mOnBindCodeErrorListener = null;
	/**
	 * Starts true and nothing here sets it false; when it is false, Update_FirstRequest is refused
	 * and update() returns false.
	 */
	protected boolean mGetDataEnable = true;
	/**
	 * Set to true by both first-page update types; nothing here reads it or resets it.
	 */
	protected boolean mClearEnable = false;

	public CommonSongModel(CommonSongData data) {
		mData = data;
		// getTag() is called from the constructor, so an override runs before subclass fields are
		// initialised. Two instances built in the same millisecond share a key.
		mRequestTag = getTag() + System.currentTimeMillis();
	}

	public void setUpdateFinishListener(CustomListeners.IUpdateFinishListener listener) {
		mUpdateFinishListener = listener;
	}

	public void setOptFinishListener(CustomListeners.IOptFinishListener listener) {
		mOptFinishListener = listener;
	}

	public void setOnBindCodeErrorListener(IOnEventListener listener) {
		mOnBindCodeErrorListener = listener;
	}

	protected String getTag() {
		return TAG;
	}

	protected Object getOwner() {
		return mRequestTag;
	}

	/**
	 * Does nothing here, so update() on the base class only sets flags; subclasses supply the
	 * actual fetch.
	 */
	protected void requestData(int startPos, int requestNum) {
	}

	public void stopOperation() {
		CollectSongOptOperation.getInstance().stop(getOwner());
		StbSongOptOperation.getInstance().stop(getOwner());
	}

	public boolean isFirstLoad() {
		return mGetDataEnable;
	}

	/**
	 * Returns false only when a first request is refused, and returns true for unhandled types
	 * without requesting anything. Example: with 40 rows loaded, Update_NextPage requests 20 rows
	 * starting at position 40.
	 */
	public boolean update(CustomListeners.ModelUpdateType type) {
		int requestNum = DEFAULT_REQUEST_NUM;
		int startPos = 0;
		switch (type) {
		case Update_FirstRequest:
			startPos = 0;
			if (!mGetDataEnable) {
				return false;
			}
			mClearEnable = true;
			break;
		case Update_FirstPageNewest:
			startPos = 0;
			mClearEnable = true;
			break;
		case Update_NextPage:
			startPos = mData.size();
			break;
		default:
			return true;
		}
		requestData(startPos, requestNum);
		return true;
	}

	/**
	 * Returns false only for a type outside the switch; index is passed on unchecked.
	 */
	public boolean opt(SongListOptType type, int index) {
		switch (type) {
		case Opt_AddSong:
			addSong(index, false);
			break;
		case Opt_AddSong_Force_Normal:
			addSong(index, true);
			break;
		case Opt_TopSong:
			topSong(index);
			break;
		case Opt_CollectSong_Add:
			collectSong(index);
			break;
		case Opt_CollectSong_Del:
			deleteCollectSong(index);
			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * History is saved before the box operation starts, so it is recorded even if the order later
	 * fails. Forcing normal sends flag "0" instead of the song's own flag.
	 */
	protected void addSong(int index, boolean forceNormalEnable) {
		saveOrderedHistory(index, forceNormalEnable);
		String ctrlValue = mData.getSongId(index);
		String pingfenFlag = forceNormalEnable ? "0" : mData.getPingfenFlagOnSTB(index);
		startStbSongOptOperation(
				StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add, ctrlValue,
				pingfenFlag, mData.datas.get(index),
				mOnStbSongOptFinishListener);
	}

	/**
	 * Same as addSong without forcing, but with the Top type, which makes startStbSongOptOperation
	 * attach the customer id when the user is logged in.
	 */
	protected void topSong(int index) {
		saveOrderedHistory(index, false);
		String ctrlValue = mData.getSongId(index);
		String pingfenFlag = mData.getPingfenFlagOnSTB(index);

		startStbSongOptOperation(
				StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top, ctrlValue,
				pingfenFlag, mData.datas.get(index),
				mOnStbSongOptFinishListener);
	}

	protected void collectSong(int index) {
		String ctrlValue = mData.getSongId(index);
		startCollectSongOptOperation(CollectSongOptOperation.CollectOptType.CollectOptType_Add,
				ctrlValue, mOnCollectSongAddFinishListener);
	}

	/**
	 * Empty here, so Opt_CollectSong_Del has no effect unless a subclass overrides this.
	 */
	protected void deleteCollectSong(int index) {
	}

	/**
	 * Records history only while a room is bound and the demo is not showing; an out-of-range
	 * index logs a warning and skips both the history entry and the track upload.
	 */
	protected void saveOrderedHistory(int index, boolean forceNormalEnable) {
		if (EvAppState.getInstance().getStbState().isBindRoom()
				&& !EvAppState.getInstance().getStbState().isDemoShowing()) {
			if (index >= 0 && index < mData.size()) {
				AppData.OrderedSongData orderedSongData = new AppData.OrderedSongData();
				orderedSongData.m_songId = mData.getSongId(index);
				orderedSongData.m_songName = mData.getSongName(index);
				orderedSongData.m_singerId = mData.getSingerId(index);
				orderedSongData.m_singerName = mData.getSingerName(index);
				orderedSongData.m_companyId = EvAppState.getInstance()
						.getStbState().getCompanyUUID();
				orderedSongData.m_companyType = EvAppState.getInstance()
						.getStbState().getCompanyType();
				// The stored song type depends on forceNormalEnable, so forced orders are stored
				// as a different type from normal ones.
				orderedSongData.m_songType = mData.getHistorySongType(index,
						forceNormalEnable);
				orderedSongData.m_modifyTime = System.currentTimeMillis();
				ResManager.getInstance().addOrderedSongData(orderedSongData);

				UserTrackManager.uploadUserTrackOnStbSong(
						mData.getSongId(index),
						mData.getPingfenFlagOnSTB(index),
						UserTrackManager.USER_TRACK_TYPE_ADD_SONG);
			} else {
				EvLog.w(getTag(), "index invalid:" + index);
			}
		}
	}

	protected void startStbSongOptOperation(
			StbSongOptOperation.StbSongOptCtrlType optType, String ctrlValue,
			String pingfenFlag, SongInfo songInfo,
			EvOperation.EvOperationEventListener listener) {
		// The bind code is read at call time, so a rebind between orders takes effect on the next
		// order.
		StbSongOptOperation.StbSongOptOperationParam param = new StbSongOptOperation.StbSongOptOperationParam();
		param.roomBindCode = EvAppState.getInstance().getStbState()
				.getRoomBindCode();
		param.type = optType;
		param.ctrlValue = ctrlValue;
		param.pingfenFlag = pingfenFlag;
		param.songInfo = songInfo;
		if ((optType == StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top)
				&& (EvAppState.getInstance().getCustomerState().isLogin())) {
			// 只有置顶时才需要带上 songusrid
			param.songusrId = EvAppState.getInstance().getCustomerState()
					.getCustomID();
		}
		// The match id is attached only for match-song lists.
		if (mData.isMatchSong()) {
			param.matchId = mData.getMatchId();
		}

		// Tagging the observer with this model's owner lets stopOperation match its pending
		// requests.
		StbSongOptOperation.StbSongOptOperationObserver tmpOb = new StbSongOptOperation.StbSongOptOperationObserver();
		tmpOb.setOwner(getOwner());
		tmpOb.onFinishListener = listener;

		StbSongOptOperation.getInstance().start(param, tmpOb);
	}

	protected void startCollectSongOptOperation(CollectSongOptOperation.CollectOptType type,
			String ctrlValue, EvOperation.EvOperationEventListener listener) {

		// Uses the current customer id whatever the login state.
		CollectSongOptOperation.CollectSongOptOperationParam param = new CollectSongOptOperation.CollectSongOptOperationParam();
		param.customId = EvAppState.getInstance().getCustomerState()
				.getCustomID();
		param.type = type;
		param.songId = ctrlValue;

		CollectSongOptOperation.CollectSongOptOperationObserver tmpOb = new CollectSongOptOperation.CollectSongOptOperationObserver();
		tmpOb.setOwner(getOwner());
		tmpOb.onFinishListener = listener;

		CollectSongOptOperation.getInstance().start(param, tmpOb);
	}

	private final EvOperation.EvOperationEventListener mOnCollectSongAddFinishListener = new EvOperation.EvOperationEventListener() {

		@Override
		public void onEvent(EvOperation.EvOperationData operationData) {
			// Maps the collection result onto Opt_CollectSong_Add and reports Success or Fail; if
			// no listener is set, the result is dropped.
			CollectSongOptOperation.CollectSongOptOperationResult tmpResult = (CollectSongOptOperation.CollectSongOptOperationResult) operationData.result;
			SongModelResultData modelResultData = new SongModelResultData();
			modelResultData.errorCode = tmpResult.mErrorCode;
			modelResultData.errorMsg = tmpResult.mErrorMsg;
			modelResultData.optType = SongListOptType.Opt_CollectSong_Add;

			// 通知操作成功 / 失败
			if (tmpResult.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
				if (mOptFinishListener != null) {
					mOptFinishListener.onFinish(
							CustomListeners.ModelResultType.Result_Fail, modelResultData);
				}
			} else {
				if (mOptFinishListener != null) {
					mOptFinishListener
							.onFinish(CustomListeners.ModelResultType.Result_Success, modelResultData);
				}
			}
		}

	};

	protected final EvOperation.EvOperationEventListener mOnStbSongOptFinishListener = new EvOperation.EvOperationEventListener() {

		@Override
		public void onEvent(EvOperation.EvOperationData operationData) {
			String msg = null;

			StbSongOptOperation.StbSongOptOperationResult stbResultData = null;
			SongModelResultData modelResultData = null;
			if (operationData.result != null) {
				stbResultData = (StbSongOptOperation.StbSongOptOperationResult) operationData.result;
				msg = stbResultData.mErrorMsg;
				// An empty message counts as absent, so the default texts further down can replace
				// it.
				if (msg != null && msg.length() == 0) {
					msg = null;
				}

				modelResultData = new SongModelResultData();
				StbSongOptOperation.StbSongOptOperationParam tmpParam = (StbSongOptOperation.StbSongOptOperationParam) operationData.param;

				// Any type other than Add, i.e. Top, is reported as Opt_TopSong.
				if (tmpParam.type == StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add) {
					modelResultData.optType = SongListOptType.Opt_AddSong;
				} else {
					modelResultData.optType = SongListOptType.Opt_TopSong;
				}

				modelResultData.errorCode = stbResultData.mErrorCode;
				modelResultData.errorMsg = stbResultData.mErrorMsg;
			}
			EvLog.v(getTag(), "stb song opt result...msg=" + msg);

			if ((operationData.result != null)
					&& (operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success)) {
				// The talent list uploads a TalentJoin behaviour before success is reported; match
				// songs upload nothing here.
				if (mData.isDarenbang()) {
					// 达人榜
					UserBehaviourManager
							.uploadUserBehaviour(UserBehaviourConst.UserBehaviourType.TalentJoin);

				} else if (mData.isMatchSong()) {
					// TODO 上报赛点歌
				}

				if (mOptFinishListener != null) {
					mOptFinishListener
							.onFinish(CustomListeners.ModelResultType.Result_Success, modelResultData);
				}
			} else if ((stbResultData != null)
					&& (stbResultData.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE)) {
				// 绑定码错误
				if (mOptFinishListener != null) {
					// modelResultData is non-null in this branch because stbResultData is
					// non-null. The bind-code listener is notified with a null event even when no
					// opt listener is set.
					if (msg == null) {
						msg = "绑定码错误";
					}
					modelResultData.errorMsg = msg;
					mOptFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail,
							modelResultData);
				}
				if (mOnBindCodeErrorListener != null) {
					mOnBindCodeErrorListener.onEvent(null);
				}
			} else {
				// Retry case: song-not-found error, an ordinary list (neither talent nor match),
				// and a TCP box connection.
				if ((operationData.result != null)
						&& (stbResultData.mErrorCode == PickSongUtil.ERRORCODE_KMSONG_NOT_EXIST)
						&& !mData.isDarenbang() && !mData.isMatchSong()
						&& EvAppState.getInstance().getStbState()
								.isStbNetType_TCP() && operationData.param != null
						&& operationData.param instanceof StbSongOptOperation.StbSongOptOperationParam) {
					StbSongOptOperation.StbSongOptOperationParam tmpParam = (StbSongOptOperation.StbSongOptOperationParam) operationData.param;
					// Reuses the same param with flag "0" and this same listener. After the
					// assignment the flag is the literal "0", so a second failure skips this block
					// and is reported.
					if (tmpParam.pingfenFlag != "0") {
						// 直接点歌模式，并且连接方式为TCP的时候，如果点带评分的歌曲失败，点普通歌曲
						tmpParam.pingfenFlag = "0";
						StbSongOptOperation.StbSongOptOperationObserver tmpOb = new StbSongOptOperation.StbSongOptOperationObserver();
						tmpOb.setOwner(getOwner());
						tmpOb.onFinishListener = mOnStbSongOptFinishListener;

						StbSongOptOperation.getInstance().start(tmpParam, tmpOb);
						// Returning here means the caller hears only the retry's outcome, not this
						// failure.
						return;
					}
				}

				// modelResultData is still null when the operation returned no result, so the
				// listener then receives null data with the "点歌失败！" text lost.
				if (mOptFinishListener != null) {
					if (msg == null) {
						msg = "点歌失败！";
					}
					if (modelResultData != null) {
						modelResultData.errorMsg = msg;
					}
					mOptFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail,
							modelResultData);
				}
			}
		}

	};
}
