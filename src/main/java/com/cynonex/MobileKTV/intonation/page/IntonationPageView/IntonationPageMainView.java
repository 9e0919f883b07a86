/*
 * Builds the karaoke intonation page by inflating a layout, looking up its child widgets, and
 * exposing setters that push song details, score, playback time, play-control state and click
 * listeners into them. Most setters also keep the last value in a field, so changeOrientation can
 * inflate a fresh layout, rebuild its resources and replay every cached value into the new
 * widgets. The intonation view and the karaoke lyric view are created in init, then detached from
 * the old containers and attached to the new ones on rebuild. updateGameMode switches those two
 * views between a floating-pointer style and a fixed-pointer style. A background task shows two
 * hint images in turn, and a countdown widget is started with a delay ahead of the next lyric.
 */
package com.cynonex.MobileKTV.intonation.page.IntonationPageView;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.CommonRes;
import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvCountDownView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProgressView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.intonation.R;
import com.cynonex.MobileKTV.intonation.view.IntonationView.IntonationViewTypeFlexiblePointer;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricView.KaraokeLyricViewTypeFlexiblePointer;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a View itself; callers place the root returned by view() into their own hierarchy.
 */
public class IntonationPageMainView {

	////////////////////////////////////////////////////////////////////////////////////
	
	private FrameLayout _view = null;
	
	/**
	 * prepareSubview reassigns the root, so after changeOrientation this returns a different
	 * object and callers must fetch it again.
	 */
	public View view() {
		return _view;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////
	
	private View _playCtrlMask = null;
			
	/**
	 * Cached so changeOrientation can reapply the downloading state to the rebuilt widgets.
	 */
	private boolean _bDownloading = false;
	/**
	 * While downloading, the mask covers the play controls and both time labels are hidden;
	 * clearing the flag reverses all three.
	 */
	public void setDownloading(boolean bDownloading) {
		_bDownloading = bDownloading;
		if(_bDownloading) {
			_playCtrlMask.setVisibility(View.VISIBLE);
			_songTimeCur.setVisibility(View.GONE);
			_songTimeTotal.setVisibility(View.GONE);
		} else {
			_playCtrlMask.setVisibility(View.GONE);
			_songTimeCur.setVisibility(View.VISIBLE);
			_songTimeTotal.setVisibility(View.VISIBLE);
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////
	
	public IntonationPageMainView(Context context) {
		super();
		// All widget lookup, sub-view creation and resource setup happen in init.
		init(context);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////
	
	private boolean _gameMode = true;
	
	/**
	 * Does nothing when the value is unchanged; because the field starts as true, the
	 * setGameMode(false) call in init is what first runs updateGameMode.
	 */
	public void setGameMode(boolean value) {
		if(_gameMode != value) {
			_gameMode = value;
			updateGameMode();
		}
	}
	
	public boolean isGameMode() {
		return _gameMode;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////
	
	private LinearLayout _intonationContainer = null;
	/**
	 * Kept across orientation changes: it is moved from the old container to the new one rather
	 * than recreated.
	 */
	private IntonationViewBase _intonationView = null;

	/**
	 * Both containers come from the inflated layout and are replaced every time prepareSubview
	 * runs.
	 */
	private LinearLayout _karaokeLyricContainer = null;
	private KaraokeLyricViewBase _karaokeLyricView = null;
	
	/**
	 * Used by updateGameMode to style the view; callers use it to feed the view its data.
	 */
	public IntonationViewBase intonationView() {
		return _intonationView;
	}

	public KaraokeLyricViewBase karaokeLyricView() {
		return _karaokeLyricView;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////
	
	private EvButton _backButton = null;
	/**
	 * Kept because the back button is recreated on rebuild and the listener must be set on the new
	 * one.
	 */
	private View.OnClickListener _backButtonOnClickListener = null;
	
	private TextView _songNameTextView = null;

	private TextView _singerNameTextView = null;

	private ImageView _songCoverImageView = null;
	/**
	 * Cached because the cover cannot be read back from the image view during a rebuild, unlike
	 * the text fields.
	 */
	private Drawable _songCoverDrawable = null;
	
	
	private IntonationPageBlinkImageView _statusImageView = null;
	/**
	 * Zero means hidden; any other value is the drawable that blinks.
	 */
	private int _statusDrawableId = 0;

	private TextView _feedBackTextView = null;

	/**
	 * Kept as an int so the score can be written again after a rebuild.
	 */
	private int _songScoreValue = 0;
	private TextView _songScoreTextView = null;
	
	public void setOnBackButtonClickListener(View.OnClickListener listener) {
		_backButtonOnClickListener = listener;
		_backButton.setOnClickListener(listener);
	}
	
	public void setSongName(String text) {
		_songNameTextView.setText(text);
	}
	
	public void setSingerName(String text) {
		_singerNameTextView.setText(text);
	}

	public void setSongCover(Drawable drawable) {
		_songCoverDrawable = drawable;
		_songCoverImageView.setImageDrawable(drawable);
	}
	
	/**
	 * @brief set status drawable resource id
	 * @param drawableId 0: for hiding, otherwise, will be used blinking display
	 */
	public void setStatusResId(int drawableId) {
		// Stored before the branch so changeOrientation can replay either the hidden or the
		// blinking state.
		_statusDrawableId = drawableId;
		// Blinking is stopped before hiding so the view is not left animating while gone.
		if(drawableId == 0) {
			_statusImageView.stopBlink();
			_statusImageView.setVisibility(View.GONE);
		} else {
			_statusImageView.setImageResource(drawableId);
			_statusImageView.setVisibility(View.VISIBLE);
			_statusImageView.startBlink();
		}
	}
	
	public void setFeedBack(String text) {
		_feedBackTextView.setText(text);
	}

	public void setSongScore(int score) {
		// Rendered with String.valueOf, so 87 shows as "87" with no padding.
		_songScoreValue = score;
		_songScoreTextView.setText(String.valueOf(_songScoreValue));
	}

	
	////////////////////////////////////////////////////////////////////////////////////	
	
	private TextView _songTimeTotal = null;
	private TextView _songTimeCur = null;
	private EvProgressView _songTimeProgress = null;
	/**
	 * Minus one marks a value that has not been set yet; setSongTimeCur skips progress updates
	 * until the total is positive.
	 */
	private long _songTimeTotalLast = -1;
	private long _songTimeTotalSecsLast = -1;
	private long _songTimeCurLast = -1;
	/**
	 * Holds the last whole second shown, so the text is rewritten only when the second changes.
	 */
	private long _songTimeCurSecsLast = -1;
	
	public void setSongTimeTotal(final long miliSecs) {
		_songTimeTotalLast = miliSecs;
		// Integer division truncates: 245300 ms gives 245 s, shown as "04:05"; minutes are not
		// wrapped, so 3600 s shows as "60:00".
		final long secs = _songTimeTotalLast / 1000;
		_songTimeTotalSecsLast = secs;
		_songTimeTotal.setText(String.format("%02d:%02d", (int)(secs / 60), (int)(secs % 60)));
	}
	
	public void setSongTimeCur(final long miliSecs) {
		_songTimeCurLast = miliSecs;
		final long secs = _songTimeCurLast / 1000;
		// Calls between 1000 and 1999 ms all give second 1, so only the first of them rewrites the
		// label.
		if(_songTimeCurSecsLast != secs) {
			_songTimeCurSecsLast = secs;
			_songTimeCur.setText(String.format("%02d:%02d", (int)(secs / 60), (int)(secs % 60)));
		}
		// Progress updates only when the total is known and the current time does not pass it,
		// which keeps the fraction within 0 to 1; for example 30000 of 120000 ms gives 0.25.
		if(_songTimeTotalLast > 0 && _songTimeCurLast <= _songTimeTotalLast) {
			_songTimeProgress.setProgress(((float)_songTimeCurLast) / _songTimeTotalLast);
		}
	}


	////////////////////////////////////////////////////////////////////////////////////	
	
	private Button _playCtrlBtnVocalOff = null;
	/**
	 * The two vocal buttons form a toggle pair: exactly one of them is visible at a time.
	 */
	private Button _playCtrlBtnVocalOn = null;
	private boolean _playCtrlVocalOn = false;
	private View.OnClickListener _playCtrlBtnVocalSwitchClickListener = null;
	
	public void setPlayCtrlBtnVocalEnabled(boolean enabled) {
		_playCtrlBtnVocalOff.setEnabled(enabled);
		_playCtrlBtnVocalOn.setEnabled(enabled);
	}
	
	/**
	 * With vocals on, the "off" button is shown as the next action, and the reverse when vocals
	 * are off.
	 */
	public void setPlayCtrlVocalOn(boolean bVocalOn) {
		_playCtrlVocalOn = bVocalOn;
		if(_playCtrlVocalOn) {
			_playCtrlBtnVocalOff.setVisibility(View.VISIBLE);
			_playCtrlBtnVocalOn.setVisibility(View.GONE);
		} else {
			_playCtrlBtnVocalOff.setVisibility(View.GONE);
			_playCtrlBtnVocalOn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both buttons get the same listener, so the listener has to decide the action from state it
	 * tracks itself.
	 */
	public void setPlayCtrlBtnVocalSwitchClickListener(View.OnClickListener listener) {
		_playCtrlBtnVocalSwitchClickListener = listener;
		_playCtrlBtnVocalOff.setOnClickListener(listener);
		_playCtrlBtnVocalOn.setOnClickListener(listener);
	}
	

	////////////////////////////////////////////////////////////////////////////////////	
	
	private Button _playCtrlBtnPause = null;
	private Button _playCtrlBtnPlay = null;
	/**
	 * Starts as true, so the pause button is the one shown until setPlayCtrlPlaying says
	 * otherwise.
	 */
	private boolean _playCtrlPlaying = true;
	private View.OnClickListener _playCtrlBtnPauseClickListener = null;

	/**
	 * While playing, only the pause button is visible; when stopped or paused, only the play
	 * button is.
	 */
	public void setPlayCtrlPlaying(boolean bPlaying) {
		_playCtrlPlaying = bPlaying;
		if(_playCtrlPlaying) {
			_playCtrlBtnPause.setVisibility(View.VISIBLE);
			_playCtrlBtnPlay.setVisibility(View.GONE);
		} else {
			_playCtrlBtnPause.setVisibility(View.GONE);
			_playCtrlBtnPlay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Play and pause share one listener, as the vocal buttons do.
	 */
	public void setPlayCtrlBtnPauseClickListener(View.OnClickListener listener) {
		_playCtrlBtnPauseClickListener = listener;
		_playCtrlBtnPause.setOnClickListener(listener);
		_playCtrlBtnPlay.setOnClickListener(listener);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////
	
	private Button _playCtrlBtnStop = null;
	private View.OnClickListener _playCtrlBtnStopClickListener = null;
	
	public void setPlayCtrlBtnStopClickListener(View.OnClickListener listener) {
		_playCtrlBtnStopClickListener = listener;
		// The listener is cached so changeOrientation can attach it to the recreated stop button.
		_playCtrlBtnStop.setOnClickListener(listener);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////
	
	private Button _playCtrlBtnVolume = null;
	private View.OnClickListener _playCtrlBtnVolumeClickListener = null;
	
	public void setPlayCtrlBtnVolumeClickListener(View.OnClickListener listener) {
		_playCtrlBtnVolumeClickListener = listener;
		// The listener is cached so changeOrientation can attach it to the recreated volume
		// button.
		_playCtrlBtnVolume.setOnClickListener(listener);
	}

	
	////////////////////////////////////////////////////////////////////////////////////	
	
	private IntonationPageVolumeCtrlView.OnVolumeChangedListener _volumeCtrlOnVolumeChangedListener = null;
	/**
	 * Created once in init rather than in prepareSubview, so it is not replaced on rebuild; its
	 * listener is still reapplied there.
	 */
	private IntonationPageVolumeCtrlWidget _volumeCtrlWidget = null;
	
	public void setOnVolumeChangedListener(IntonationPageVolumeCtrlView.OnVolumeChangedListener listener) {
		_volumeCtrlOnVolumeChangedListener = listener;
		_volumeCtrlWidget.setOnVolumeChangedListener(listener);
	}
	
	public void setCurrentVolume(float value) {
		if(_volumeCtrlWidget != null) {
			_volumeCtrlWidget.setVolume(value);
		}
	}
	
	public void showVolumeCtrl() {
		_volumeCtrlWidget.show();
	}
	
	public void hideVolumeCtrl() {
		_volumeCtrlWidget.hide();
	}

	
	////////////////////////////////////////////////////////////////////////////////////
	
	private final static long _HINTVIEW_ANI_DURATION = 200;				///< hint view 的动画时间长度
	private final static long _HINTVIEW_MIN_TIME = 1200;				///< 两个 hint view 显示的时间的最小总和
	private final static long _HINTVIEW_MAX_TIME = 6200;		///< 两个 hint view 显示的时间的最大总和
	private final static int _HINTVIEW_NUM = 2;		///< 显示的 hint view 个数
	/**
	 * The hint images are created on the first showHintView that passes the minimum-time check,
	 * then reused.
	 */
	private boolean _hintViewPrepared = false;
	/**
	 * Set to the current root at both show and hide time, so it follows the root that
	 * changeOrientation replaces.
	 */
	private FrameLayout _hintViewContainerView = null;
	private ImageView _hintView_IntonationPointer = null;
	private ImageView _hintView_Grade = null;
	/**
	 * How long the background thread sleeps after each hint; computed in showHintView.
	 */
	private long _hintViewDelayTimePerItem = 0;
	
	/**
	 * The run in progress; hideHintView flags it as cancelled and drops the reference.
	 */
	private _HintViewAsyncShow _hintViewAsyncShow = null;
	
	/**
	 * The background thread only stores the next item's parameters in fields, calls
	 * publishProgress and sleeps; all view changes happen in onProgressUpdate on the UI thread.
	 */
	private class _HintViewAsyncShow extends AsyncTask<Object, Object, Object> {

		/**
		 * A cooperative flag set by hideHintView; checked between steps and in every progress
		 * update, while a sleep already in progress still runs to its end.
		 */
		public boolean bCancelFlag = false;
		
		@Override
		protected Object doInBackground(Object... params) {
			// Receives the placed rectangle of each hint, so the next hint can animate from its
			// centre.
			Rect rectLastItem = new Rect();
			Point aniFrom = new Point();
			
			// align values are passed through to EvUIKit.calcAlign
			if (bCancelFlag == false) {
				// The pointer hint is centred on the intonation area and has no animation start
				// point, so it appears in place.
				showItem(_hintView_IntonationPointer, _intonationContainer,
						EvAlign.Center, null, rectLastItem);
				aniFrom.x = rectLastItem.centerX();
				aniFrom.y = rectLastItem.centerY();
			}
			if (bCancelFlag == false) {
				// The grade hint is aligned to the left of the score text and slides in from the
				// centre of the pointer hint.
				showItem(_hintView_Grade, _songScoreTextView,
						EvAlign.Left, aniFrom, rectLastItem);
				aniFrom.x = rectLastItem.centerX();
				aniFrom.y = rectLastItem.centerY();
			}
			// Runs even after cancellation; its update is then ignored by the flag check in
			// onProgressUpdate.
			finishShow();
			return null;
		}

		/**
		 * The hint now on screen; each update removes it first, so only one hint is visible at a
		 * time.
		 */
		private View _param_lastItem = null;
		private View _param_item = null;
		private View _param_refView = null;
		private int _param_align = 0;
		private Point _param_aniFrom = null;
		private Rect _param_outRectOrNull = null;

		/**
		 * Posting the update and then sleeping is what keeps each hint on screen for the per-item
		 * delay.
		 */
		private void showItem(View item, View refView, int align,
				Point aniFrom, Rect outRectOrNull) {
			_param_item = item;
			_param_refView = refView;
			_param_align = align;
			_param_aniFrom = aniFrom;
			_param_outRectOrNull = outRectOrNull;
			publishProgress();
			try {
				Thread.sleep(_hintViewDelayTimePerItem);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A null item makes the last update only remove the previous hint.
		 */
		private void finishShow() {
			_param_item = null;
			publishProgress();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);

			// A cancelled run changes nothing here; hideHintView removes the images itself.
			if (bCancelFlag == false) {
				if (_param_lastItem != null) {
					_hintViewContainerView.removeView(_param_lastItem);
				}
				_param_lastItem = _param_item;

				if (_param_item != null) {
					// UNSPECIFIED specs measure the image at its natural size, which calcAlign
					// then uses as the item size.
					_param_item.measure(
							View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED));
					// The reference view's rectangle is taken in the container's coordinates, so
					// the result can be used directly as margins in that container.
					Rect rectRef = EvUIKit.getViewPosInViewTree(_param_refView,
							_hintViewContainerView);
					Rect rectItem = EvUIKit.calcAlign(_param_align, rectRef,
							new EvSize(_param_item.getMeasuredWidth(),
									_param_item.getMeasuredHeight()));
					
					// Copies the result into the caller's rectangle; the background loop reads its
					// centre for the next animation.
					if(_param_outRectOrNull != null) {
						_param_outRectOrNull.left = rectItem.left;
						_param_outRectOrNull.top = rectItem.top;
						_param_outRectOrNull.right = rectItem.right;
						_param_outRectOrNull.bottom = rectItem.bottom;
					}

					_hintViewContainerView.addView(_param_item);
					_param_item.setVisibility(View.VISIBLE);

					// The item was just added to a FrameLayout, which is why the cast to
					// FrameLayout.LayoutParams holds; top-left gravity with margins gives an
					// absolute position.
					FrameLayout.LayoutParams lpTmp = (FrameLayout.LayoutParams)_param_item
							.getLayoutParams();
					lpTmp.gravity = Gravity.LEFT | Gravity.TOP;
					lpTmp.leftMargin = rectItem.left;
					lpTmp.topMargin = rectItem.top;
					lpTmp.width = rectItem.width();
					lpTmp.height = rectItem.height();

					// The start offset is the previous centre minus this centre: from (100,200) to
					// a centre at (300,200), the item starts 200 px to the left and slides into
					// place.
					if (_param_aniFrom != null) {
						EvBasicAnimation ani = new EvBasicAnimation();
						ani.translatePixelXFrom = _param_aniFrom.x - rectItem.centerX();
						ani.translatePixelYFrom = _param_aniFrom.y - rectItem.centerY();
						ani.setDuration(_HINTVIEW_ANI_DURATION);
						ani.setViewToAnimate(_param_item);
						ani.startAnimation();
					}
				}
			}
		}
	}

	/**
	 * For 3000 ms each hint gets (3000 - 200) / 2 = 1400 ms; 10000 ms is capped to 6200, giving
	 * 3000 ms each; below 1200 ms nothing is shown beyond the cleanup.
	 */
	public void showHintView(long maxDuration) {
		_hintViewContainerView = _view;
		
		// Any earlier run is cancelled and its images removed before a new run starts.
		hideHintView();

		if (maxDuration >= _HINTVIEW_MIN_TIME) {
			_hintViewDelayTimePerItem = (Math.min(maxDuration, _HINTVIEW_MAX_TIME) - _HINTVIEW_ANI_DURATION)
					/ _HINTVIEW_NUM;
			// Only the first successful call creates the hint images; later calls reuse them.
			if (_hintViewPrepared == false) {
				_hintViewPrepared = true;
				
				_hintView_IntonationPointer = new ImageView(m_context);
				_hintView_IntonationPointer
						.setImageResource(R.drawable.intonation_page_hint_intonation_pointer);
	
				_hintView_Grade = new ImageView(m_context);
				_hintView_Grade
						.setImageResource(R.drawable.intonation_page_hint_grade);
				
			}
			_hintViewAsyncShow = new _HintViewAsyncShow();
			_hintViewAsyncShow.execute();
		}
	}

	/**
	 * The null checks let this run before any hint images exist, as it does on the first
	 * showHintView.
	 */
	public void hideHintView() {

		_hintViewContainerView = _view;

		if(_hintViewAsyncShow != null) {
			_hintViewAsyncShow.bCancelFlag = true;
			_hintViewAsyncShow = null;
		}
		
		if (_hintView_IntonationPointer != null) {
			_hintView_IntonationPointer.clearAnimation();
			_hintViewContainerView.removeView(_hintView_IntonationPointer);
		}
		if (_hintView_Grade != null) {
			_hintView_Grade.clearAnimation();
			_hintViewContainerView.removeView(_hintView_Grade);
		}
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final long _COUNTDOWN_MIN_OFFSET = 10 * 1000;
	/**
	 * Taken from the layout, so it is replaced on rebuild; changeOrientation hides it beforehand.
	 */
	private EvCountDownView _countDownView = null;
	
	/**
	 * @brief 根据最近一段歌词的开始时间，来决定是否需要延时展示倒计时动画
	 * @param nextDataTimeOffset 最近一段歌词的开始时间，时间轴基准与 ITVWDataSource 开始的基准相同
	 */
	public void checkShowCountDown(long nextDataTimeOffset) {
		// A countdown that has already started is left alone, so repeated calls do not restart it.
		if(_countDownView.isStarted() == false) {
			// The lyric must be more than 10 s away; with an offset of 15000 and a duration of
			// 4000, the countdown starts after 11000 ms and ends when the lyric begins.
			if(nextDataTimeOffset > _COUNTDOWN_MIN_OFFSET) {
				_countDownView.setVisibility(View.VISIBLE);
				_countDownView.startAfterDelay(nextDataTimeOffset - _countDownView.duration());
				// When it finishes, the widget stops and hides itself through hideCountDown.
				_countDownView.setOnFinishListener(new EvCountDownView.OnFinishListener() {
					@Override
					public void onFinish(EvCountDownView widget) {
						hideCountDown();
					}
				});
			}
		}
	}
	
	/**
	 * Also called by changeOrientation so the old widget stops before the layout is replaced.
	 */
	public void hideCountDown() {
		_countDownView.stop();
		_countDownView.setVisibility(View.GONE);
	}
	
	public long countDownDuration() {
		return _countDownView.duration();
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void changeOrientation() {
		
		//////////////////////////////////////////////////////////////////////////////////
		// 将要销毁并重建的子 view 准备
		
		// 隐藏要销毁的子 view，停止逻辑
		
		hideVolumeCtrl();
		// Transient widgets are stopped and hidden first, because their state is not carried into
		// the new layout.
		hideHintView();
		hideCountDown();
		// The persistent views leave their old containers before reinflation, since an Android
		// view with a parent cannot be added to another container.
		_intonationContainer.removeView(_intonationView);
		_karaokeLyricContainer.removeView(_karaokeLyricView);
		
		// 要销毁的子 view 重要设置缓存，除特殊的以外，不需要缓存的属性，不应该在 View 中保存，因为可以从视图和逻辑生成的代码里去设置相应的属性
		// 要销毁的子 view 需要根据情况，缓存特殊的属性，如歌词文字、状态文字、可控制何时显示的各种遮罩、背景等
		
		String songNameText = _songNameTextView.getText().toString();
		String singerNameText = _singerNameTextView.getText().toString();
		String feedBackText = _feedBackTextView.getText().toString();
		
		//////////////////////////////////////////////////////////////////////////////////
		
		//////////////////////////////////////////////////////////////////////////////////
		// 子 view 重新生成
		
		prepareSubview(m_context);
		prepareResource(m_context);
		
		//////////////////////////////////////////////////////////////////////////////////

		//////////////////////////////////////////////////////////////////////////////////
		// 子 view 属性恢复
		
		updateGameMode();
		setDownloading(_bDownloading);
		setOnBackButtonClickListener(_backButtonOnClickListener);
		setSongName(songNameText);
		setSingerName(singerNameText);
		setSongCover(_songCoverDrawable);
		setStatusResId(_statusDrawableId);
		setFeedBack(feedBackText);
		setSongScore(_songScoreValue);
		// The total is rebuilt from whole seconds, so 245300 ms comes back as 245000, which
		// slightly shifts the later progress ratio.
		setSongTimeTotal(_songTimeTotalSecsLast * 1000);
		// the new time view is empty, so force setSongTimeCur to write its text
		long songTimeCurSecs = _songTimeCurSecsLast;
		_songTimeCurSecsLast = -1;
		// This also recomputes the progress bar against the restored total.
		setSongTimeCur(songTimeCurSecs * 1000);
		setPlayCtrlVocalOn(_playCtrlVocalOn);
		setPlayCtrlBtnVocalSwitchClickListener(_playCtrlBtnVocalSwitchClickListener);
		setPlayCtrlPlaying(_playCtrlPlaying);
		setPlayCtrlBtnPauseClickListener(_playCtrlBtnPauseClickListener);
		setPlayCtrlBtnStopClickListener(_playCtrlBtnStopClickListener);
		setPlayCtrlBtnVolumeClickListener(_playCtrlBtnVolumeClickListener);
		setOnVolumeChangedListener(_volumeCtrlOnVolumeChangedListener);
		
		//////////////////////////////////////////////////////////////////////////////////

		//////////////////////////////////////////////////////////////////////////////////
		// 把重新生成的子 view 添加回视图层级，因为销毁时，在某些层级也隐藏了
		
		_intonationContainer.addView(_intonationView, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The new containers start empty, so both persistent views are attached again with
		// full-size layout params.
		_karaokeLyricContainer.addView(_karaokeLyricView, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		
		// 更新视图的 size 参数，以便重建因变布局的逻辑
		_intonationView.updateSetting();
		_karaokeLyricView.updateSetting();
		
		//////////////////////////////////////////////////////////////////////////////////
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////

	private Context m_context = null;

	private void init(Context context) {
		// The context is kept for the hint images and the sub-views created later.
		m_context = context;
		
		// The volume widget is created before and apart from the layout, so orientation changes do
		// not recreate it.
		_volumeCtrlWidget = new IntonationPageVolumeCtrlWidget(context);
		
		prepareSubview(context);
		
		// 因为里面有试用到 EvUIKit，而横竖屏转换时，会刷新一次密度值，因此这里的构造顺序需要注意
		changeIntonationViewType(IntonationViewType.FlexiblePointer);
		changeKaraokeLyricViewType(KaraokeLyricViewType.FlexiblePointer);
		
		// 因为依赖上面构建的音准、歌词子 view，因此构建循序需要小心
		prepareResource(context);
		
		// Passing false while the field is still true forces the first updateGameMode and selects
		// the non-game style.
		setGameMode(false);
	}
	
	
	
	/**
	 * Each call inflates a new root and replaces every widget reference; the casts rely on the
	 * widget types declared in the layout.
	 */
	private void prepareSubview(Context context) {
		////////////////////////////////////////////////////////////////////////////
		// 以下所有的 _view.findViewById 相关代码，因为横竖屏切换时，不能隐藏，所以都要把对应的父 View 添加到 _view 中
		
		// 主界面内容
		_view = (FrameLayout)View.inflate(context, R.layout.intonation_page_main_view, null);

		_backButton = (EvButton)_view.findViewById(R.id.IntonationPageMainView_backButton);
		
		_songNameTextView = (TextView)_view.findViewById(R.id.IntonationPageMainView_songNameText);
		_singerNameTextView = (TextView)_view.findViewById(R.id.IntonationPageMainView_singerNameText);
		_songCoverImageView = (ImageView)_view.findViewById(R.id.IntonationPageMainView_songCoverImage);
		
		_statusImageView = (IntonationPageBlinkImageView)_view.findViewById(R.id.IntonationPageMainView_statusImage);
		
		_feedBackTextView = (TextView)_view.findViewById(R.id.IntonationPageMainView_feedBackText);
		
		_songScoreTextView = (TextView)_view.findViewById(R.id.IntonationPageMainView_scoreText);
		
		_intonationContainer = (LinearLayout)_view.findViewById(R.id.IntonationPageMainView_intonationContainer);
		_karaokeLyricContainer = (LinearLayout)_view.findViewById(R.id.IntonationPageMainView_karaokeLyricContainer);
		
		_countDownView = (EvCountDownView)_view.findViewById(R.id.IntonationPageMainView_countDownView);
		
		_playCtrlBtnVocalOff = (Button)_view.findViewById(R.id.IntonationPageMainView_playCtrlBtnVocalOff);
		_playCtrlBtnVocalOn = (Button)_view.findViewById(R.id.IntonationPageMainView_playCtrlBtnVocalOn);
		
		_playCtrlBtnPause = (Button)_view.findViewById(R.id.IntonationPageMainView_playCtrlBtnPause);
		_playCtrlBtnPlay = (Button)_view.findViewById(R.id.IntonationPageMainView_playCtrlBtnPlay);
		
		_playCtrlBtnStop = (Button)_view.findViewById(R.id.IntonationPageMainView_playCtrlBtnStop);
		_playCtrlBtnVolume = (Button)_view.findViewById(R.id.IntonationPageMainView_playCtrlBtnVolume);
		
		_playCtrlMask = _view.findViewById(R.id.IntonationPageMainView_playCtrlMask);
		_songTimeTotal = (TextView)_view.findViewById(R.id.IntonationPageMainView_songTimeTotal);
		_songTimeCur = (TextView)_view.findViewById(R.id.IntonationPageMainView_songTimeCur);
		_songTimeProgress = (EvProgressView)_view.findViewById(R.id.IntonationPageMainView_songTimeProgress);
	}
	

	private enum IntonationViewType {
		FlexiblePointer, 
	};
	
	/**
	 * In init there is no old view, so only creation and adding happen; on replacement the new
	 * view takes the old view's settings and playback position.
	 */
	private void changeIntonationViewType(IntonationViewType type) {
		IntonationViewBase oldView = _intonationView;
		switch (type) {
		case FlexiblePointer: {
			IntonationViewTypeFlexiblePointer viewTmp = new IntonationViewTypeFlexiblePointer(m_context);
			_intonationView = viewTmp;
			if(oldView != null) {
				// The 0.6 pointer tolerance is set only when an existing view is being replaced.
				viewTmp.setPointerTolerancePos(0.6f);
			}
			break;
		}
		default:
			EvLog.assertMsg(getClass().getSimpleName(),
					"should not reach here");
			break;
		}
		
		if(oldView != null) {
			_intonationView.copySettingFrom(oldView);
			// A running view is restarted on the new instance and moved to the old view's current
			// virtual step, so playback continues without a jump.
			if(oldView.isStarted()) {
				_intonationView.start();
				_intonationView.updateToVirtualStep(oldView.getCurVirtualStep());
			}
			// The old view is removed before the new one is added to the same container.
			_intonationContainer.removeView(oldView);
		}
		
		_intonationContainer.addView(_intonationView, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	
	private enum KaraokeLyricViewType {
		FlexiblePointer, 
	};
	
	/**
	 * Mirrors changeIntonationViewType for the lyric view: the new instance takes the old one's
	 * settings, running state and virtual step.
	 */
	private void changeKaraokeLyricViewType(KaraokeLyricViewType type) {
		KaraokeLyricViewBase oldView = _karaokeLyricView;
		switch (type) {
		case FlexiblePointer: {
			KaraokeLyricViewTypeFlexiblePointer viewTmp = new KaraokeLyricViewTypeFlexiblePointer(m_context);
			_karaokeLyricView = viewTmp;
			if(oldView != null) {
				viewTmp.setPointerTolerancePos(0.6f);
			}
			break;
		}
		default:
			EvLog.assertMsg(getClass().getSimpleName(),
					"should not reach here");
			break;
		}
		
		if(oldView != null) {
			_karaokeLyricView.copySettingFrom(oldView);
			if(oldView.isStarted()) {
				_karaokeLyricView.start();
				_karaokeLyricView.updateToVirtualStep(oldView.getCurVirtualStep());
			}
			_karaokeLyricContainer.removeView(oldView);
		}
		
		_karaokeLyricContainer.addView(_karaokeLyricView, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	
	private void prepareResource(Context context) {
		
		_backButton.setBackgroundResource(CommonRes.CommonRes_topview_btn_back);
		// The icon margin is 6 density-independent pixels turned into pixels, for example 12 px at
		// density 2.0.
		_backButton.setIconMargin(new EvMargin((int)(EvUIKit.getScreenDensity() * 6), 0, 0, 0));


		
		/////////////////////////////////////////////////////////////
		_songTimeProgress.setProgressBg(context.getResources().getDrawable(R.drawable.intonation_page_play_progress_bg));
		_songTimeProgress.setProgressFg(context.getResources().getDrawable(R.drawable.intonation_page_play_progress_fg));
		
		
		/////////////////////////////////////////////////////////////
		// 倒计时图片
		List<Drawable> countDownImageList = new ArrayList<Drawable>();
		countDownImageList.add(context.getResources().getDrawable(R.drawable.intonation_page_count_down_1));
		countDownImageList.add(context.getResources().getDrawable(R.drawable.intonation_page_count_down_2));
		countDownImageList.add(context.getResources().getDrawable(R.drawable.intonation_page_count_down_3));
		countDownImageList.add(context.getResources().getDrawable(R.drawable.intonation_page_count_down_ready));
		_countDownView.setImageList(countDownImageList);
		// The countdown length follows the image list, four images here including the ready image.
		_countDownView.setCountDownNum(countDownImageList.size());
	}
	
	private void updateGameMode() {
		IntonationViewBase iv = intonationView();
		KaraokeLyricViewBase kv = karaokeLyricView();
		// Both views are needed because the content margins below are shared; if either is
		// missing, only an assertion is logged.
		if (iv != null && kv != null) {
			// Game mode clears the fixed pointer, its line and the match tone image, and uses two
			// floating pointer frames and tone dots instead.
			if(_gameMode) {
				iv.setPointerImageList(null);
				iv.setToneImage(EvResourceManager.getDrawable(R.drawable.intonation_page_floating_tone_bg), null, null);
				iv.setPointerLineImage(null);
				
				iv.setFloatingPointerImageList(new ArrayList<Drawable>());
				iv.getFloatingPointerImageList().add(EvResourceManager.getDrawable(R.drawable.intonation_page_floating_pointer_0));
				iv.getFloatingPointerImageList().add(EvResourceManager.getDrawable(R.drawable.intonation_page_floating_pointer_1));
				iv.setFloatingPointerUpdateInterval(4);
				
				iv.setFloatingToneDotImageGap(100);
				// 按百分比计算，误差不得超过下面的值，大于的话，就按可出来，小于的话，按未出来来处理。
				iv.setFloatingToneDotImageTolerance(iv.getFloatingToneDotImageGap() / 20);
				// With a gap of 100, the tolerance is 100 / 20 = 5 and both dot margins are 100 /
				// 5 = 20.
				iv.setFloatingToneDotImageMargin(
						iv.getFloatingToneDotImageGap() / 5, 
						iv.getFloatingToneDotImageGap() / 5);
				iv.setFloatingToneDotImage(
						EvResourceManager.getDrawable(R.drawable.intonation_page_floating_tone_normal), 
						null, 
						EvResourceManager.getDrawable(R.drawable.intonation_page_floating_tone_normal));
				
				// Margins come from the first pointer frame: its full width on each side and half
				// its height above and below, so a 40x30 image gives (40, 15, 40, 15) for both
				// views.
				if (iv.getFloatingPointerImageList() != null
						&& !iv.getFloatingPointerImageList().isEmpty()) {
					Drawable image = iv.getFloatingPointerImageList().get(0);
					int marginX = image.getIntrinsicWidth();
					int marginY = image.getIntrinsicHeight()
							/ 2;
					iv.setContentMargin(new EvMargin(marginX, marginY, marginX, marginY));
					kv.setContentMargin(new EvMargin(marginX, marginY, marginX, marginY));
				}
				
			} else {
				
				// Normal mode uses three pointer frames, normal and match tone images and a
				// pointer line, and resets every floating setting so nothing from game mode is
				// left over.
				iv.setPointerImageList(new ArrayList<Drawable>());
				iv.getPointerImageList().add(EvResourceManager.getDrawable(R.drawable.intonation_page_intonation_pointer_0));
				iv.getPointerImageList().add(EvResourceManager.getDrawable(R.drawable.intonation_page_intonation_pointer_1));
				iv.getPointerImageList().add(EvResourceManager.getDrawable(R.drawable.intonation_page_intonation_pointer_2));
				iv.setToneImage(EvResourceManager.getDrawable(R.drawable.intonation_page_intonation_tone_normal), 
						EvResourceManager.getDrawable(R.drawable.intonation_page_intonation_tone_match), 
						null);
				iv.setPointerLineImage(EvResourceManager.getDrawable(R.drawable.intonation_page_intonation_pointer_line));
				
				iv.setFloatingPointerImageList(null);
				iv.setFloatingPointerUpdateInterval(0);
				iv.setFloatingToneDotImageGap(0);
				iv.setFloatingToneDotImageTolerance(0);
				iv.setFloatingToneDotImageMargin(0, 0);
				iv.setFloatingToneDotImage(null, null, null);
				
				if (iv.getPointerImageList() != null
						&& !iv.getPointerImageList().isEmpty()) {
					Drawable image = iv.getPointerImageList().get(0);
					int marginX = image.getIntrinsicWidth();
					int marginY = image.getIntrinsicHeight()
							/ 2;
					iv.setContentMargin(new EvMargin(marginX, marginY, marginX, marginY));
					kv.setContentMargin(new EvMargin(marginX, marginY, marginX, marginY));
				}
			}
			
			// The settings are applied on both views after every change, since the margins and
			// images affect the layout of each.
			iv.updateSetting();
			kv.updateSetting();
		} else {
			EvLog.assertMsg(getClass().getSimpleName(),
					"should not go here");
		}
	}
	
}
