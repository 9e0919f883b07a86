/*
 * Shows one recording's name, duration and score, and downloads its files while reporting
 * progress. onCreate reads the page parameters and builds a share-code id from the room timestamp
 * and the share code. It then checks the local database for a finished copy of that id. onResume
 * either shows the stored copy, asks the server for details through DataProxy, or starts the
 * download directly when a record id was passed in. Server replies go to m_dataListener, which
 * saves database rows and collects file URLs before calling downloadRecord. DownloadManager events
 * then drive m_status and the views through setLoadStatus, and onPause and onDestroy pause or
 * cancel the transfer by m_resId.
 */
package com.cynonex.CommonUI.page.Record;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProgressView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.DownloadManager;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadParam;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.R;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvTimeStamp;

import java.util.HashMap;
import java.util.Map;

public class RecordDownloadPage extends AppPage
{
	/**
	 * Input for the page; only shareCode, recordId, recordData, songId, songName, singerName,
	 * recordType and the two listeners change how the download runs.
	 */
	public static class RecordDownloadPageParam extends AppPage.AppPageParam
	{
		public RecordDownloadPageParam(int tabIndex)
		{
			super(tabIndex);
		
			// Field initializers run after super(tabIndex) returns, so without this line the field
			// below would stay -1.
			this.tabIndex = tabIndex; 
		}
		
		public int tabIndex = -1;
		
		/*录音Id*/
		public String recordId = null;
		/*分享码*/
		public String shareCode = null;
		
		/*录音信息*/
		public RecordUtil.MixData recordData = null;
		
		/*歌曲id*/
		public String songId = null;
		
		/*歌曲名*/
		public String songName = null;
		
		/* 演唱者姓名 */
		public String singerName = null;
		
		/*录音类型 （默认为演唱录音8，可选参数，0为欣赏录音）*/
		public String recordType = "8";
		
		/*点击更多录音按钮的回调*/
		public IOnClickBtnListener listener = null;
		
		/*下载完成处理*/
		public IOnEventListener finishListener = null;
		
		/*是否有更多录音按钮*/
		public boolean moreRecordEnable = true;
	}
	
	private static final String TAG = RecordDownloadPage.class.getSimpleName();
	
	/**
	 * m_status holds one of these; setLoadStatus writes it, and onCreate sets it to finished
	 * directly when a completed local copy is found.
	 */
	private static final int STATUS_IDLE       = 0;
	private static final int STATUS_BEFORE_LOAD = 1;
	
	private static final int STATUS_LOADING     = 2;
	private static final int STATUS_LOAD_FAIL  = 3;
	private static final int STATUS_LOAD_FINISH = 4;
	
	/* 歌名 */
	private TextView m_recordNameView = null;
	/* 时长 */
	private TextView m_recordDurationView = null;
	/* 分数 */
	private TextView m_recordScoreView = null;
	/* 下载状态 */
	private TextView m_loadStatusView = null;
	
	private EvProgressView m_progressBar = null;
	
	private Button m_btnMoreRecord = null;
	private Button m_btnCancel     = null;
	
	private Context m_context = null;
	private RecordDownloadPageParam m_param = null;
	
	/**
	 * Filled by setLoadStatus(STATUS_BEFORE_LOAD) just before getRecordDetail passes it to
	 * showHintView, so that call order matters.
	 */
	private String  m_processingHintText = "";
	
	/**
	 * False between onPause and the next onResume; showHintView checks it so no hint appears on a
	 * paused or destroyed page.
	 */
	private boolean m_isPageEnable = true;
	
	/**
	 * m_shareCodeId is the timestamp digits followed by the share code, e.g. timestamp 1234 and
	 * code "AB" give "1234AB"; it keys the database lookups and the share-code download.
	 */
	private String m_shareCode = null;
	private String m_shareCodeId = null;
	private String m_recordType = null;
	
	/**
	 * Maps a file-kind number to a URL for the share-code download; each detail reply clears and
	 * refills it.
	 */
	private Map<Integer, String> m_downloadFiles = null;
	
	/**
	 * Set by STATUS_LOADING and cleared by STATUS_LOAD_FINISH; onResume uses it to restart an
	 * interrupted download instead of fetching details again.
	 */
	private boolean m_loading = false;
	
	/**
	 * Database resource id of this recording, or -1 for none; pauseDownload and
	 * cancelDownloadAndDeleteFiles act only when it is 0 or more.
	 */
	private int m_resId = -1;
	
	private boolean isAlive = false;
	
	private RecordUtil.MixData mRecordDetailData = null;
	/**
	 * True only when the parameters carry a non-empty recordId; the details then come from
	 * recordData instead of the server.
	 */
	private boolean mLoadWithRecordId = false;
	
	private int m_status = STATUS_IDLE;
	
	@Override
	protected String getTitleText()
	{
		return "录音下载";
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param)
	{
		super.onCreate(param);
		
		isAlive = true;
		
		m_context = getContext();
		
		if (param instanceof RecordDownloadPageParam)
		{
			m_param = (RecordDownloadPageParam) param;
			
			m_shareCode = m_param.shareCode;
			m_shareCodeId = new StringBuilder(String.valueOf(EvTimeStamp.getRoomTimeStamp(m_context))).append(m_shareCode).toString();
			m_recordType = m_param.recordType;
		}
		
		// The views must exist before initRecordDetailData, which may write into them.
		initPageView();
		
		initRecordDetailData();
		
		m_downloadFiles  = new HashMap<Integer, String>();
		
		// checkExistLocal also sets m_resId as a side effect. On the record-id path, the id is
		// read back from the row that saveRecordInfoToDB wrote in initRecordDetailData.
		if (checkExistLocal(m_shareCodeId)) {
			m_status = STATUS_LOAD_FINISH;
		} else if (mLoadWithRecordId) {
			m_resId = ResManager.getInstance().getResIdWithRecordExtendId(mRecordDetailData.key);
		}
	}
	
	@Override
	protected void onResume(EvPageBase.ResumeReason reason)
	{
		super.onResume(reason);
		m_isPageEnable = true;
		
		setBottomViewVisible(false);
		
		// Registered on every resume and removed in onPause, so server replies are handled only
		// while the page is shown.
		DataProxy.getInstance().addDataEventListener(m_dataListener);
		
		if (m_status != STATUS_LOAD_FINISH)
		{
			// A first visit on the share-code path fetches details; a resume after a started
			// download, or the record-id path, goes straight to downloadRecord.
			if (!m_loading && !mLoadWithRecordId)
			{
				getRecordDetail(m_shareCode);
			}
			else
			{
				downloadRecord();
			}
		}
		else
		{
			// 已下载的显示录音信息
			DataItem dataItem = ResManager.getInstance().getResDetailWithResId(m_resId);
			if (dataItem != null) {
				m_recordNameView.setText(dataItem.getResName());
				m_recordDurationView.setText(formatSeconds(dataItem.getTimeLength()));
				// A negative stored score is shown as unknown rather than as a number.
				if (dataItem.getScore() < 0) {
					m_recordScoreView.setText("不详");
				}
				else {
					m_recordScoreView.setText("" + dataItem.getScore());
				}
			}
			
			setLoadStatus(STATUS_LOAD_FINISH, 0);
			// Cleared so that a later onPause or onDestroy does not pause or cancel the finished
			// download.
			m_resId = -1;
			
			if (m_param != null && m_param.finishListener != null)
			{
				m_param.finishListener.onEvent(this);
			}
		}
	}
	
	@Override
	protected void onPause(EvPageBase.PauseReason reason)
	{
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		
		hideHintView();
		m_isPageEnable = false;
		
		// Pauses the transfer; the TYPE_PAUSE event that follows restarts it only if the page is
		// resumed by then.
		pauseDownload();
		
		super.onPause(reason);
	}
	
	@Override
	protected void onDestroy()
	{
		// Makes repeated calls do nothing, so the download is cancelled and super.onDestroy runs
		// only once.
		if (isAlive) {
			isAlive = false;
			
			hideHintView();
			m_isPageEnable = false;
			
			cancelDownloadAndDeleteFiles();
			
			super.onDestroy();
		}
	}
	
	private void showHintView(String hint)
	{
		if (m_isPageEnable)
		{
			showProcessingHintView(hint);
		}
	}
	
	private void hideHintView()
	{
		hideProcessingHintView();
	}
	
	private void initPageView()
	{
		// Both buttons share one listener, which tells them apart by view id.
		LinearLayout contentView = (LinearLayout) EvResourceManager.inflate(R.layout.record_download_page);
		m_recordNameView = (TextView) contentView.findViewById(R.id.resname);
		m_recordDurationView = (TextView) contentView.findViewById(R.id.duration);
		m_recordScoreView = (TextView) contentView.findViewById(R.id.score);
		
		m_loadStatusView = (TextView) contentView.findViewById(R.id.load_status_view);
		
		m_progressBar = (EvProgressView) contentView.findViewById(R.id.progressView);
		
		m_btnMoreRecord = (Button) contentView.findViewById(R.id.btn_more_record);
		m_btnCancel = (Button) contentView.findViewById(R.id.btn_cancel_load);
		
		m_btnMoreRecord.setOnClickListener(m_onBtnClickListener);
		m_btnCancel.setOnClickListener(m_onBtnClickListener);
		
		setContentView(contentView);
		
		setLoadStatus(STATUS_IDLE, 0);
		
		m_topView.getRightButton().setVisibility(View.GONE);
		
		setBottomViewVisible(false);
	}
	
	/**
	 * Does nothing without parameters. Otherwise mRecordDetailData is never left null, so later
	 * reads of its fields do not fail.
	 */
	private void initRecordDetailData()
	{
		if (m_param != null) {
			if (m_param.recordId != null && m_param.recordId.length() > 0)
			{
				mLoadWithRecordId = true;
			}
			else
			{
				mLoadWithRecordId = false;
			}
			
			if (mLoadWithRecordId)
			{
				mRecordDetailData = m_param.recordData;
				setRecordDetailViewValue();
				// 保存到录音库
				saveRecordInfoToDB();
			}
			
			if (mRecordDetailData == null)
			{
				mRecordDetailData = new RecordUtil.MixData();
			}
		}
	}
	
	/**
	 * Uses resName, falling back to songName. Duration is shown only when it is 0 or more. A score
	 * of 85 shows as "85分" unless the record type is "0", where it shows as unknown.
	 */
	private void setRecordDetailViewValue()
	{
		if (mRecordDetailData.resName != null)
		{
			m_recordNameView.setText(mRecordDetailData.resName);
		}
		else
		{
			m_recordNameView.setText(mRecordDetailData.songName);
		}
		
		if (mRecordDetailData.duration >= 0)
		{
			m_recordDurationView.setText(formatSeconds(mRecordDetailData.duration));
		}
		
		if (mRecordDetailData.score >= 0)
		{
			if (!RecordUtil.matchString(m_recordType, "0"))
			{
				m_recordScoreView.setText(new StringBuilder(String.valueOf(mRecordDetailData.score)).append("分").toString());
			}
			else
			{
				m_recordScoreView.setText("不详");//欣赏录音不显示分数
			}
		}
		else
		{
			m_recordScoreView.setText("不详");
		}
	}
	
	/**
	 * Each insert runs only when its lookup returns -1, so opening the same record or song again
	 * adds no duplicate rows.
	 */
	private void saveRecordInfoToDB()
	{
		RecordUtil.MixData recordData = mRecordDetailData;
		
		if (ResManager.getInstance().getResIdWithRecordExtendId(recordData.key) == -1)
		{
			DataItem resDetail = new DataItem(recordData.resName, recordData.songId, 1, 0);
			int resId = (int) ResManager.getInstance().addResData(resDetail);
			
			DataItem recordItemDetail = new DataItem(resId, recordData.key, recordData.duration,
	                recordData.recordTime, recordData.score, EvAppState.getInstance().getCustomID());
			recordItemDetail.setShareCodeID(recordData.shareCodeId);
			ResManager.getInstance().InsertResDetail(recordItemDetail);
		}
		
		if (ResManager.getInstance().getResIdWithSongId(recordData.songId, DataItem.RESTYPE_SONG) == -1)
		{
			DataItem songDetail = new DataItem(recordData.songId, recordData.songName, null, recordData.singerName);
			ResManager.getInstance().InsertSongInfo(songDetail);
		}
	}
	
	/**
	 * Only an id above 0 counts as a completed local copy.
	 */
	private boolean checkExistLocal(String shareCodeId) {
		m_resId = ResManager.getInstance().getResIdOfCompletedItemWithShareCodeId(shareCodeId);
		EvLog.v("resid="+m_resId);
		return m_resId > 0;
	}
	
	/**
	 * The request is sent on a background thread; onPostExecute does nothing, and the reply
	 * arrives later through m_dataListener.
	 */
	private void getRecordDetail(final String shareCode)
	{
		setLoadStatus(STATUS_BEFORE_LOAD, 0);
		showHintView(m_processingHintText);
		
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Object... params)
			{
				RequestParam reqParam = new RequestParam();
				reqParam.mMsgID = "E414";
				reqParam.mRequestMap.put("sharecode", shareCode);
				DataProxy.getInstance().requestData(reqParam);
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result)
			{
			}
			
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
			}
		}.execute();
	}
	
	/**
	 * Handles two replies in sequence: the detail reply saves rows and asks for the feature file,
	 * and the feature-file reply starts the download.
	 */
	private IDataListener m_dataListener = new IDataListener()
	{
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
		{
			if (recvInfo.mMsgID.equals("E414"))
			{
				if (nErrorCode != 0)
				{
					// 获取录音信息错误
					EvToast.show(m_context, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
					hideHintView();
					
					doOnFail();
				}
				else
				{
					String recordName = recvInfo.mXmlInfo.getBodyAttribute("recordname");
					String duration = recvInfo.mXmlInfo.getBodyAttribute("recordtime");
					String recordScore = recvInfo.mXmlInfo.getBodyAttribute("recordscore");
					String recordUrl = recvInfo.mXmlInfo.getBodyAttribute("mixrecordfile");
					
					String recordFeatureUrl = recvInfo.mXmlInfo.getBodyAttribute("recordfeaturesfile");
					
					// The score stays -1 unless a non-negative value arrives for a record type
					// other than "0". For example, "92" with type "8" shows "92.0分" and saves
					// 92.0.
					float score = -1;
					if (recordName != null)
					{
						m_recordNameView.setText(recordName);
					}
					else
					{
						m_recordNameView.setText(m_param.songName);
					}
					
					if (duration != null && duration.length() > 0)
					{
						m_recordDurationView.setText(formatSeconds(Integer.valueOf(duration)));
					}
					
					if (recordScore != null && recordScore.length() > 0)
					{
						score = Float.valueOf(recordScore);
						if (score < 0 || RecordUtil.matchString(m_recordType, "0"))
						{
							score = -1;
							m_recordScoreView.setText("不详");
						}
						else
						{
							m_recordScoreView.setText(new StringBuilder(String.valueOf(score)).append("分").toString());
						}
					}
					else
					{
						m_recordScoreView.setText("不详");
					}
					
					// Must run before the download starts, because pause and cancel find the
					// transfer by this id.
					m_resId = saveRecordDataToDB(recordName, duration, score);
					
					m_downloadFiles.clear();
					// Only the mixed recording URL is required; without it the page shows a
					// failure toast and closes.
					if (recordUrl != null && recordUrl.length() > 0)
					{
						if (recordFeatureUrl != null && recordFeatureUrl.length() > 0)
						{
							m_downloadFiles.put(4, recordFeatureUrl);
						}
						m_downloadFiles.put(6, recordUrl);
						
						m_progressBar.setProgress(0);
						
						// The download does not start yet; it waits for the feature-file reply.
						getErcFile();
					}
					else
					{
						hideHintView();
						
						doOnFail();
					}
				}
			}
			else if (recvInfo.mMsgID.equals("D504"))
			{
				// A failed feature-file request is ignored, and the download goes on without that
				// entry.
				if (nErrorCode != 0)
				{
					// 获取特征文件错误，继续下载录音
				}
				else
				{
					String ercFile = recvInfo.mXmlInfo.getBodyAttribute("audiofeaturesfile");
					if (ercFile != null && ercFile.length() > 0)
					{
						m_downloadFiles.put(2, ercFile);
					}
				}
				
				downloadRecord();
			}
		}
	};
	
	/**
	 * Updates m_status and the status text, Cancel button and progress bar for the given state;
	 * the progress argument is used only by STATUS_LOADING.
	 */
	private void setLoadStatus(int loadStatus, int progress)
	{
		m_status = loadStatus;
		
		switch (loadStatus)
		{
			case STATUS_IDLE:
			{
				m_loadStatusView.setText("");
				m_btnCancel.setEnabled(false);
				
				m_progressBar.setVisibility(View.GONE);
				m_progressBar.setProgress(0);
			}
			break;
			case STATUS_BEFORE_LOAD:
			{
				m_loadStatusView.setText("正在加载录音信息...");
				m_processingHintText = "正在加载录音信息...";
				
				m_btnCancel.setEnabled(false);
				
				m_progressBar.setVisibility(View.GONE);
			}
			break;
			
			case STATUS_LOADING:
			{
				m_loading = true;
				// 显示下载进度
				m_loadStatusView.setText("正在下载  " + progress + "%");
				m_btnCancel.setEnabled(true);
				m_btnCancel.setText("取消");
				
				m_progressBar.setVisibility(View.VISIBLE);
				// Converts the 0–100 percentage to the fraction the bar takes, e.g. 45 becomes
				// 0.45.
				m_progressBar.setProgress(progress / 100.0F);
			}
			break;
			case STATUS_LOAD_FAIL:
			{
				m_loadStatusView.setText("下载出错！");
				m_btnCancel.setEnabled(true);
				// The Cancel button becomes a retry button; the click listener checks for this
				// status and calls downloadRecord again.
				m_btnCancel.setText("重试");
			}
			break;
			case STATUS_LOAD_FINISH:
			{
				m_loading = false;
				m_loadStatusView.setText("下载成功");
				m_progressBar.setVisibility(View.GONE);
				
				// The "more recordings" button appears only on success and only when the
				// parameters allow it.
				if (m_param != null && m_param.moreRecordEnable)
				{
					m_btnMoreRecord.setVisibility(View.VISIBLE);
				}
				
				m_btnCancel.setEnabled(false);
			}
			break;
		}
	}
	
	private void getErcFile()
	{
		RequestParam reqParam = new RequestParam();
		reqParam.mMsgID = "D504";
		// The reply is matched by message id in m_dataListener.
		reqParam.mRequestMap.put("songid", m_param.songId);
		
		DataProxy.getInstance().requestData(reqParam);
	}
	
	/**
	 * Examples: 59 gives "59秒", 125 gives "2分5秒".
	 */
	private String formatSeconds(int seconds)
	{
		if (seconds < 60)
		{
			return seconds + "秒";
		}
		else
		{
			return seconds / 60 + "分" + seconds % 60 + "秒";
		}
	}
	
	/**
	 * Files are deleted only when the database holds no record extend id for m_resId; otherwise
	 * the download is cancelled and its files are kept.
	 */
	private void cancelDownloadAndDeleteFiles()
	{
		if (m_resId >= 0)
		{
			boolean deleteFiles = true;
			String extendId = ResManager.getInstance().getRecordExtendIdWithResId(m_resId);
			if (extendId != null)
			{
				deleteFiles = false;
			}
			DownloadManager.getInstance().cancelDownload(m_resId, deleteFiles);
		}
	}
	
	private void pauseDownload()
	{
		if (m_resId >= 0)
		{
			DownloadManager.getInstance().pauseDownload(m_resId);
		}
	}
	
	/**
	 * On the record-id path the download is keyed by the record key and gets no file map. On the
	 * share-code path it uses m_shareCodeId and the collected URLs. A null unit from
	 * DownloadManager sets the failed state; otherwise the bar starts at 0%.
	 */
	private void downloadRecord()
	{
		m_loadStatusView.setText("正在下载...");
		
		new AsyncTask<Object, Object, Object>()
		{
			LoadUnit unit = null;
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Object... params)
			{
				LoadParam.DownloadRecordParam downloadRecordParam = new LoadParam.DownloadRecordParam();
				if (mLoadWithRecordId)
				{
					downloadRecordParam.key = mRecordDetailData.key;
					downloadRecordParam.recordType = m_recordType;
					downloadRecordParam.prioLevel = 0;
					downloadRecordParam.listener = m_onLoadListener;
					downloadRecordParam.isRecordId = true;
				}
				else
				{
					downloadRecordParam.key = m_shareCodeId;
					downloadRecordParam.recordType = m_recordType;
					downloadRecordParam.prioLevel = 0;
					downloadRecordParam.listener = m_onLoadListener;
					downloadRecordParam.isRecordId = false;
					downloadRecordParam.files = m_downloadFiles;
				}
				unit = DownloadManager.getInstance().downloadRecord(downloadRecordParam);
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result)
			{
				hideHintView();
				
				if (unit == null)
				{
					setLoadStatus(STATUS_LOAD_FAIL, 0);
				}
				else
				{
					// 显示下载进度
					setLoadStatus(STATUS_LOADING, 0);
				}
			}
			
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
			}
		}.execute();
	}
	
	/**
	 * Events arrive with a status type. For progress, e.g. 300 of 1200 bytes gives
	 * setLoadStatus(STATUS_LOADING, 25).
	 */
	private LoadEventHandler.IOnLoadListener m_onLoadListener = new LoadEventHandler.IOnLoadListener()
	{
		@Override
		public void onLoadUpdate(LoadEventHandler.UpdateType eventType, LoadUnit.KeyData keyData, long curValue, long totalValue, String msg)
		{
			if (eventType == LoadEventHandler.UpdateType.TYPE_UPDATE)
			{
				// 显示下载进度
				setLoadStatus(STATUS_LOADING, (int) (curValue * 100 / totalValue));
			}
			else if (eventType == LoadEventHandler.UpdateType.TYPE_PAUSE)
			{
				// A pause caused by onPause is left alone while the page is hidden; onResume
				// restarts the download later.
				if (isResume()) {
					downloadRecord();
				}
			}
			else if (eventType == LoadEventHandler.UpdateType.TYPE_COMPLETE)
			{
				// 下载完成
				setLoadStatus(STATUS_LOAD_FINISH, 0);
				// Like the finished branch of onResume, this clears m_resId and then notifies
				// finishListener.
				m_resId = -1;
				
				if (m_param != null && m_param.finishListener != null)
				{
					m_param.finishListener.onEvent(RecordDownloadPage.this);
				}
			}
			else if (eventType == LoadEventHandler.UpdateType.TYPE_ERROR)
			{
				setLoadStatus(STATUS_LOAD_FAIL, 0);
			}
		}
	};
	
	/**
	 * Looks up the resource by m_shareCodeId and inserts the resource and detail rows only if none
	 * exists. It returns the existing or new id. The song row is added separately when the song is
	 * missing.
	 */
	private int saveRecordDataToDB(String recordName, String duration, float score)
	{
		int resId = ResManager.getInstance().getResIdWithShareCodeId(m_shareCodeId);
		
		if (resId == -1)
		{
			EvLog.v(TAG, "not exist:sharecodeid="+m_shareCodeId);
			DataItem resItemDetail = new DataItem(recordName, m_param.songId, 1, 0);
			resId = (int) ResManager.getInstance().addResData(resItemDetail);
			EvLog.v(TAG, "resid="+resId);
			String downloadTime = DateFormat.format("yyyy.MM.dd kk:mm:ss", System.currentTimeMillis()).toString();
			int durationValue = 0;
			if (duration != null && duration.length() > 0)
			{
				durationValue = Integer.valueOf(duration);
			}
			DataItem recordItemDetail = new DataItem(resId, null, durationValue, downloadTime, score, EvAppState.getInstance().getCustomID());
			recordItemDetail.setShareCode(m_param.shareCode);
			recordItemDetail.setShareCodeID(m_shareCodeId);
			recordItemDetail.setCompanyCode(EvAppState.getInstance().getStbState().getCompanyCode());
			
			// A null type is inferred from the score: a negative score gives "0", anything else
			// "8".
			if (m_recordType == null)
			{
				if (score < 0)
				{
					m_recordType = "0";
				}
				else
				{
					m_recordType = "8";
				}
			}
			
			recordItemDetail.setRecordType(m_recordType);
			ResManager.getInstance().InsertResDetail(recordItemDetail);
		}
		
		if (ResManager.getInstance().getResIdWithSongId(m_param.songId, DataItem.RESTYPE_SONG) == -1)
		{
			DataItem songInfoDetail = new DataItem(m_param.songId, m_param.songName, null, m_param.singerName);
			ResManager.getInstance().InsertSongInfo(songInfoDetail);
		}
		
		return resId;
	}
	
	/**
	 * Shows a failure toast and closes the page; it is used when details cannot be loaded or have
	 * no recording URL.
	 */
	private void doOnFail()
	{
		// 录音不可用
		EvToast.show(m_context, "加载录音失败！", Toast.LENGTH_SHORT);
		finish();
	}
	
	/**
	 * 按钮点击回调
	 */
	private View.OnClickListener m_onBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view.getId() == R.id.btn_cancel_load)
			{
				// After a failure this button retries the download; in any other state it cancels,
				// deletes the files and closes.
				if (m_status == STATUS_LOAD_FAIL) {
					downloadRecord();
				} else {
					cancelDownloadAndDeleteFiles();
					// 点击了取消
					
					finish();
				}
			}
			else if (view.getId() == R.id.btn_more_record)
			{
				// 更多录音
				if (m_param.listener != null)
				{
					m_param.listener.onClick();
				}
				
				// The page closes whether or not a listener was supplied.
				finish();
			}
		}
	};
	
	/**
	 * Callback for the "more recordings" button, called just before the page closes.
	 */
	public interface IOnClickBtnListener
	{
		void onClick();
	}
}
