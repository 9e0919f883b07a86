/*
 * Shows the result screen: song cover, score, record time, feedback text, and restart, share and
 * save buttons, all from one inflated layout. Setters update the widget and, for the cover, score,
 * time and listeners, also cache the value. changeOrientation re-inflates the layout and replays
 * those cached values, along with the feedback text and button enabled states it reads from the
 * old widgets.
 */
package com.cynonex.MobileKTV.intonation.page.IntonationPageView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.MobileKTV.intonation.R;

public class IntonationPageResultView 
{
	public IntonationPageResultView(Context context)
	{
		init(context);
	}
	
	public View view()
	{
		return _view;
	}
	
	public void setSongCover(Drawable drawable)
	{
		_songCoverDrawable = drawable;
		_songCoverImageView.setImageDrawable(drawable);
	}
	
	public void setSongScore(int nScore)
	{
		_songScoreValue = nScore;
		// Example: 85 shows as "85分".
		_songScoreTextView.setText(String.format("%d分", nScore));
	}
	
	public void setSongRecordTime(long nMiliSecs)
	{
		_songRecordMiliSecs = nMiliSecs;
		// Integer division drops the leftover milliseconds, and seconds are not zero padded.
		// Example: 125999 ms gives 125 s, shown as "2分5秒".
		_songRecordTimeTextView.setText(String.format("%d分%d秒", 
				(long)(nMiliSecs / 1000 / 60), 
				(long)((nMiliSecs / 1000) % 60)));
	}
	
	public void setFeedBack(String sFeedBack)
	{
		_feedBackTextView.setText(sFeedBack);
	}
	
	public String getFeedBack()
	{
		return _feedBackTextView.getText().toString();
	}
	
	public void setOnRestartButtonClickListener(View.OnClickListener listener)
	{
		_restartButtonClickListener = listener;
		_restartButton.setOnClickListener(listener);
	}

	public void setRestartButtonEnabled(boolean bEnable)
	{
		_restartButton.setEnabled(bEnable);
	}
	
	public void setOnShareButtonClickListener(View.OnClickListener listener)
	{
		_shareButtonClickListener = listener;
		_shareButton.setOnClickListener(listener);
	}
	
	public void setShareButtonEnabled(boolean bEnable)
	{
		_shareButton.setEnabled(bEnable);
	}
	
	public void setOnSaveButtonClickListener(View.OnClickListener listener)
	{
		_saveButtonClickListener = listener;
		_saveButton.setOnClickListener(listener);
	}
	
	public void setSaveButtonEnabled(boolean bEnable)
	{
		_saveButton.setEnabled(bEnable);
	}
	
	/***
	 * @brief 横竖向切换调用
	 ***/
	public void changeOrientation()
	{
		// 公共数据和资源
		String sFeedBackString = _feedBackTextView.getText().toString();
		// The enabled states have no fields, so they must be read before prepareSubview replaces
		// the buttons.
		boolean bRestartButtonEnabled = _restartButton.isEnabled();
		boolean bShareButtonEnabled = _shareButton.isEnabled();
		boolean bSaveButtonEnabled = _saveButton.isEnabled();
	
		// 公共布局
		prepareSubview(m_context);
		
		// 设置属性
		setSongCover(_songCoverDrawable);
		// Score and time come from cached fields. If the setters were never called, these show 0.
		setSongScore(_songScoreValue);
		setSongRecordTime(_songRecordMiliSecs);
		setFeedBack(sFeedBackString);
		
		// The new buttons start with no listeners, so the saved ones are set again. A null
		// listener stays null.
		setOnRestartButtonClickListener(_restartButtonClickListener);
		setRestartButtonEnabled(bRestartButtonEnabled);
		setOnShareButtonClickListener(_shareButtonClickListener);
		setShareButtonEnabled(bShareButtonEnabled);
		setOnSaveButtonClickListener(_saveButtonClickListener);
		setSaveButtonEnabled(bSaveButtonEnabled);
	}

	// ---------------------------------------------------------------------------------- private method and variables
	private void init(Context context)
	{
		m_context = context;
		prepareSubview(context);
	}
	
	private void prepareSubview(Context context)
	{	
		// Each call builds a new view tree, so callers must take the fresh view() after an
		// orientation change.
		_view = View.inflate(context, R.layout.intonation_page_result_view, null);
		
		_songCoverImageView = (ImageView)_view.findViewById(R.id.IntonationPageResultView_songCoverImage);
		_songScoreTextView = (TextView)_view.findViewById(R.id.IntonationPageResultView_songScoreText);
		_songRecordTimeTextView = (TextView)_view.findViewById(R.id.IntonationPageResultView_songRecordTimeText);
		_feedBackTextView = (TextView)_view.findViewById(R.id.IntonationPageResultView_feedBackText);
		
		_restartButton = (Button)_view.findViewById(R.id.IntonationPageResultView_restartButton);
		_shareButton = (Button)_view.findViewById(R.id.IntonationPageResultView_shareButton);
		_saveButton = (Button)_view.findViewById(R.id.IntonationPageResultView_saveButton);
	}
	
	private Context m_context = null;
	private View  _view = null;
	private ImageView _songCoverImageView = null;
	private Drawable  _songCoverDrawable  = null;
	private int       _songScoreValue     = 0;
	private TextView  _songScoreTextView  = null;
	private long      _songRecordMiliSecs = 0;
	private TextView _songRecordTimeTextView  = null;
	private TextView _feedBackTextView = null;
	private View.OnClickListener  _restartButtonClickListener = null;// 必须保存OnClickListener再刷新后重新设置
	private Button _restartButton = null;
	private View.OnClickListener  _shareButtonClickListener = null;
	private Button _shareButton = null;
	private View.OnClickListener _saveButtonClickListener = null;
	private Button _saveButton = null;
}
