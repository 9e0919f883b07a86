/*
 * Loads the signed-in customer's collected songs page by page through CollectSongOperation, and
 * deletes a collected song through the base model's collect-opt operation. List pages are merged
 * into the shared mData, and the inherited mUpdateFinishListener is then told the outcome. Delete
 * outcomes go to mOptFinishListener as a SongModelResultData. Each new list request first stops
 * the running one for the same owner, so only the latest request can append rows.
 */
package com.cynonex.MobileKTV.PickSong.Private;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.PickSong.CommonSongData;
import com.cynonex.MobileKTV.PickSong.CommonSongModel;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Operation.SongOperation.CollectSong.CollectSongOperation;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;

public class PrivateSongModel extends CommonSongModel {

	private static final String TAG = PrivateSongModel.class.getSimpleName();

	/**
	 * Handles a finished list page. Success needs both a Success result type and a non-null song
	 * list; anything else is reported as a failure and leaves mData untouched.
	 */
	final private EvOperation.EvOperationEventListener m_onGetCollectSongListFinishListener = new EvOperation.EvOperationEventListener()
	{
		@Override
		public void onEvent(EvOperation.EvOperationData operationData) {
			CollectSongOperation.CollectSongOperationResult res = (CollectSongOperation.CollectSongOperationResult) operationData.result;
			if (operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success && res.mSongInfos != null) {

				mGetDataEnable = false;
				// mClearEnable is one-shot. Only the first page after it is set replaces the rows;
				// later pages append.
				if (mClearEnable) {
					mClearEnable = false;
					mData.datas.clear();
				}
				
				mData.pkMatchUrlHead =  res.mPKMatchUrlHead;

				ArrayList<SongInfo> tmpList = res.mSongInfos;
				for (int i = 0; i < tmpList.size(); i++) {

					// Once set, isGradedSongExist stays true for the rest of the list. A song
					// counts as graded when its kp is non-empty and not "0".
					if (!mData.isGradedSongExist) {
						if (!EvStringUtil.isEmpty(tmpList.get(i).kp)
								&& !EvStringUtil.isEqual("0", tmpList.get(i).kp,
								false)) {
							mData.isGradedSongExist = true;
						}
					}

					mData.datas.add(tmpList.get(i));
				}

				// a short page means the list has ended
				if (res.mSongInfos.size() < DEFAULT_REQUEST_NUM) {
					// Pins total to the rows actually held. With a page size N, two full pages
					// followed by 3 songs give total = 2N + 3, whatever mTotalNum says.
					mData.total = mData.size();
				}
				else {
					// On a full page the server's count is kept, so more pages can still be
					// requested.
					mData.total = res.mTotalNum;
				}

				if (mUpdateFinishListener != null) {
					mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, res.mErrorMsg);
				}

			}
		else {
				if (mUpdateFinishListener != null) {
					mUpdateFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, res.mErrorMsg);
				}
			}
		}
	};

	/**
	 * Reports a delete result as a SongModelResultData tagged Opt_CollectSong_Del, carrying the
	 * server's error code and message when a result exists.
	 */
	private final EvOperation.EvOperationEventListener mOnCollectSongDelFinishListener = new EvOperation.EvOperationEventListener() {

		@Override
		public void onEvent(EvOperation.EvOperationData operationData) {

			CollectSongOptOperation.CollectSongOptOperationResult appResult;
			String msg = null;
			SongModelResultData data = null;
			if (operationData.result != null) {
				appResult = (CollectSongOptOperation.CollectSongOptOperationResult) operationData.result;
				msg = appResult.mErrorMsg;

				data = new SongModelResultData();
				data.optType = SongListOptType.Opt_CollectSong_Del;
				data.errorCode = appResult.mErrorCode;
				data.errorMsg = appResult.mErrorMsg;
			}

			// A null result is always treated as a failure.
			if (null != operationData.result
					&& operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
				if (mOptFinishListener != null) {

					if (msg == null) {
						// When the server sent no message, a default success text is used so the
						// view always has something to show.
						msg = "操作成功！";
					}

					data.errorMsg = msg;
					mOptFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, data);
				}
			}
			else {
				if (mOptFinishListener != null) {

					if (msg == null) {
						msg = "操作失败！";
					}

					// data is null only when the result itself was null; the rebuilt object then
					// has the op type but no error code.
					if (data == null) {
						data = new SongModelResultData();
						data.optType = SongListOptType.Opt_CollectSong_Del;
					}
					data.errorMsg = msg;
					mOptFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, data);
				}
			}

		}
	};

	public PrivateSongModel(CommonSongData data) {
		super(data);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void requestData(int startPos, int requestNum) {

		CollectSongOperation op = CollectSongOperation.getInstance();
		// Cancels any list request still running for this owner, so a stale page cannot be merged
		// after the new one.
		op.stop(getOwner());

		CollectSongOperation.CollectSongOperationParam param = new CollectSongOperation.CollectSongOperationParam();
		param.customId = EvAppState.getInstance().getCustomerState().getCustomID();
		param.collectionTypeId = mData.getCollectTypeId();
		param.startPos = startPos;
		// The page size is always DEFAULT_REQUEST_NUM. The listener's short-page check compares
		// against this same constant.
		param.requestNum = DEFAULT_REQUEST_NUM;

		CollectSongOperation.CollectSongOperationObserver observer = new CollectSongOperation.CollectSongOperationObserver();
		observer.setOwner(getOwner());
		// Routes completion to the list listener above, which merges the page into mData.
		observer.onFinishListener = m_onGetCollectSongListFinishListener;

		op.start(param, observer);
	}

	@Override
	public void stopOperation() {
		// Stops the list request before the base class stops its own operations.
		CollectSongOperation op = CollectSongOperation.getInstance();
		op.stop(getOwner());
		super.stopOperation();
	}

	@Override
	protected void deleteCollectSong(int index) {

		// Resolves the song id from the row at index. The row itself is removed by the view only
		// after a successful result comes back.
		super.startCollectSongOptOperation(CollectSongOptOperation.CollectOptType.CollectOptType_Del, mData.getSongId(index),
				mOnCollectSongDelFinishListener);
	}
}
