/*
 * Drives a download screen built from an inflated layout. The caller sets an id and type.
 * downloadStart then registers a listener with IntonationResManager and starts the download, and
 * downloadStop unregisters it and stops. The pause and resume buttons call those same two methods.
 * Progress callbacks update the percent text and bar, and finish callbacks pass the success flag
 * to the caller's listener. changeOrientation re-inflates the layout, so it reads the visible
 * state first and reapplies it afterwards.
 */
package com.cynonex.MobileKTV.intonation.page.IntonationPageView;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.CommonUI.CommonRes;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProgressView;
import com.cynonex.MobileKTV.intonation.R;
import com.cynonex.MobileKTV.intonation.data.IntonationResManager;
import com.cynonex.common.Load.LoadUnit;

public class IntonationPageDownloadingView 
{
	// --------------------------------------------------------------
	public interface OnDownloadFinishListener
	{
		public void onDownloadFinish(boolean bSuccess);
	}
	
	// --------------------------------------------------------------
	public IntonationPageDownloadingView(Context context)
	{
		init(context);
	}
	
	public View view()
	{
		return _view;
	}
	
	public void setOnDownloadFinishListener(OnDownloadFinishListener listener)
	{
		_listenerOnDownloadFinish = listener;
	}
	
	public void setOnBackButtonClickListener(View.OnClickListener listener)
	{
    	_backButtonOnClickListener = listener;
		_backButton.setOnClickListener(listener);
	}

	/**
	 * Call this before downloadStart, which passes these values to the manager. RECORD and
	 * RECORD_NORMAL pick the record hint, and every other type picks the song hint.
	 */
	public void setDownloadId(String sDownloadId, IntonationResManager.DownloadIdType idType)
	{
		_downloadId = sDownloadId;
		_downloadIdType = idType;

		if (idType == IntonationResManager.DownloadIdType.RECORD || idType == IntonationResManager.DownloadIdType.RECORD_NORMAL)
		{
			_downloadHintText.setText(R.string.downloading_hint_record);
		}
		else
		{
			_downloadHintText.setText(R.string.downloading_hint_song);	
		}
	}
	
	public void showUseWifiHint(boolean bShow)
	{
		_useWifiHintView.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
	
	public void showDownloadFailedHintView(boolean bShow)
	{
		_downloadFailedHintView.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
	
	public void showDownloadingHintView(boolean bShow)
	{
		_downloadingHintView.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Returns the manager's LoadUnit only on the call that actually starts. While a download is
	 * already started it returns null and changes nothing. The listener is registered before
	 * starting so that early progress callbacks reach this view.
	 */
	public LoadUnit downloadStart()
	{
		LoadUnit loadUnit = null;
		
		// 当前是否已经点击开始
		if (!_downloadStartFlag)
		{
			_downloadStartFlag = true;
			setDownloadPause(false);
			showDownloadingHintView(true);
			showDownloadFailedHintView(false);
			
			IntonationResManager.instance().setOnDownloadListener(_downloadId, _downloadListener); // 先设置再开始
			loadUnit = IntonationResManager.instance().downloadStart(_downloadId, _downloadIdType);
		}
		
		return loadUnit;
	}
	
	/**
	 * Does nothing unless a download was started. Clearing the listener first keeps later progress
	 * from updating this view, and the resume button becomes visible.
	 */
	public void downloadStop()
	{
		if (_downloadStartFlag)
		{
			_downloadStartFlag = false;
			setDownloadPause(true);
			
			IntonationResManager.instance().setOnDownloadListener(_downloadId, null);
			IntonationResManager.instance().downloadStop(_downloadId, _downloadIdType);
		}
	}
	
	/***
	 * @brief 横竖向切换调用
	 ***/
	public void changeOrientation()
	{
		// 公共数据和资源
		// 横竖向都有影响的属性值
		boolean bPaused = (_downloadResumeBtn.getVisibility() == View.VISIBLE);
		// Paused state has no field of its own: it is read from whether the resume button is
		// visible.
		float fProgress = _downloadProgressView.getProgress();
		boolean bShowUseWifiHintView  = (_useWifiHintView.getVisibility() == View.VISIBLE);
		boolean bShowDownloadFailedHintView = (_downloadFailedHintView.getVisibility() == View.VISIBLE);
		boolean bShownDownloadingHintView = (_downloadingHintView.getVisibility() == View.VISIBLE);
		String sDownloadHintText = _downloadHintText.getText().toString();
		
		// 重新初始化布局
		prepareSubview(m_context);
		prepareResource(m_context);
		
		// 设置公共属性
		setOnBackButtonClickListener(_backButtonOnClickListener);
		setDownloadPause(bPaused);
		setDownloadProgress(fProgress);
		showUseWifiHint(bShowUseWifiHintView);
		showDownloadingHintView(bShownDownloadingHintView);
		showDownloadFailedHintView(bShowDownloadFailedHintView);
		_downloadHintText.setText(sDownloadHintText);
	}

	/// ----------------------------------------- private method and variables
	private void init(Context context)
	{
		m_context = context;
		prepareSubview(context);
		prepareResource(context);
	}
	
	private void prepareSubview(Context context)
	{
		_view = View.inflate(context, R.layout.intonation_page_downloading_view, null);
	
		_backButton = (Button)_view.findViewById(R.id.IntonationPageDownloadingView_backButton);
		_downloadProgressText = (TextView)_view.findViewById(R.id.IntonationPageDownloadingView_downloadProgressText);
		_downloadProgressView = (EvProgressView)_view.findViewById(R.id.IntonationPageDownloadingView_downloadProgressView);
		_downloadPauseBtn = (Button)_view.findViewById(R.id.IntonationPageDownloadingView_downloadPauseBtn);
		_downloadResumeBtn = (Button)_view.findViewById(R.id.IntonationPageDownloadingView_downloadResumeBtn);
		
		_downloadPauseBtn.setOnClickListener(_listenerOnDownloadPauseClick);
		_downloadResumeBtn.setOnClickListener(_listenerOnDownloadResumeClick);
	
		// "使用wifi"提示
		_useWifiHintView = _view.findViewById(R.id.IntonationPageDownloadingView_useWifiHintView);
		// 下载错误提示页面
		_downloadFailedHintView = _view.findViewById(R.id.IntonationPageDownloadingView_downloadFailedHintView);
		// 下载中提示页面
		_downloadingHintView = _view.findViewById(R.id.IntonationPageDownloadingView_downloadingHintView);
		// 下载提示文字
		_downloadHintText = (TextView)_view.findViewById(R.id.IntonationPageDownloadingView_downloadingHintText);
	}

	private void prepareResource(Context context)
	{
		_backButton.setBackgroundResource(CommonRes.CommonRes_topview_btn_back);
	}
	
	private void setDownloadProgress(float progress)
	{
		// Example: 0.456 gives (int)45.6 = 45, shown as " 45%". The width of 3 leaves room for
		// 100.
		_downloadProgressText.setText(String.format("%3d%%", (int)(100 * progress)));
		_downloadProgressView.setProgress(progress);
	}
	
	/**
	 * Exactly one of the two buttons is visible. A visible resume button means paused, which
	 * changeOrientation relies on.
	 */
	private void setDownloadPause(boolean bPause)
	{
		if (bPause)
		{
			_downloadPauseBtn.setVisibility(View.GONE);
			_downloadResumeBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			_downloadPauseBtn.setVisibility(View.VISIBLE);
			_downloadResumeBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Kept so changeOrientation can inflate the layout again.
	 */
	private Context m_context = null;
	private View     _view = null;
	private OnDownloadFinishListener _listenerOnDownloadFinish = null;
	private Button   _backButton = null;
	private View.OnClickListener _backButtonOnClickListener = null; // 必须保存onClickListener再刷新布局后使用
	
	private String _downloadId = null;
	private IntonationResManager.DownloadIdType _downloadIdType;
	private TextView _downloadHintText;
	private View     _useWifiHintView = null;
	private View     _downloadFailedHintView = null;
	private View     _downloadingHintView = null;
	private TextView _downloadProgressText = null;
	private EvProgressView _downloadProgressView = null;
	private Button _downloadPauseBtn = null;
	private Button _downloadResumeBtn = null;
	
	/**
	 * Set by downloadStart and cleared only by downloadStop. A finish callback leaves it set, so a
	 * later downloadStart does nothing until downloadStop runs.
	 */
	private boolean _downloadStartFlag = false;
	private View.OnClickListener _listenerOnDownloadPauseClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			downloadStop();
		}
	};
	
	private View.OnClickListener _listenerOnDownloadResumeClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			downloadStart();
		}
	};
	
	/**
	 * The download id in both callbacks is ignored; the view only shows the one download it
	 * registered for.
	 */
	private IntonationResManager.OnDownloadListener _downloadListener = new IntonationResManager.OnDownloadListener()
	{
		@Override
		public void onDownloadProgress(String sDownloadId, float fProgress) 
		{
			setDownloadProgress(fProgress);
		}
		
		@Override
		public void onDownloadFinish(String sDownloadId, boolean bSuccess) 
		{
			if (_listenerOnDownloadFinish != null)
			{
				_listenerOnDownloadFinish.onDownloadFinish(bSuccess);
			}
		}
	};
}
