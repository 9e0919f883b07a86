/*
 * Shows a volume control view in a borderless, undimmed dialog near the top of the screen and
 * hides it after a period of inactivity. show() cancels any pending hide task and starts a new
 * one. Volume key presses and touches inside the content restart that countdown, and hide()
 * cancels it. Volume keys received by the dialog's key listener change the music stream by one
 * step, clamped to 0..max, and pass the new fraction to the view. The auto-hide is a background
 * task that sleeps for the delay and then hides the dialog, unless its cancel flag was set first.
 */
package com.cynonex.MobileKTV.intonation.page.IntonationPageView;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.intonation.R;

public class IntonationPageVolumeCtrlWidget {
	/**
	 * Milliseconds before a shown dialog hides itself; a value of 0 or less turns auto-hide off
	 * because startAutoHideDelay then schedules nothing. init sets it to 3000.
	 */
	private long					_autoHideDelay		= 0;
	private EvDialog				_containerView		= null;
	private IntonationPageVolumeCtrlView		_volumeCtrlView		= null;
	/**
	 * Only the latest pending hide task is tracked here, or null when none; earlier tasks are
	 * abandoned by setting their cancel flag.
	 */
	private _AsyncAutoHide			_asyncAutoHide		= null;
	private Context mContext;

	/**
	 * The whole dialog is built here, so setters such as setOnVolumeChangedListener can be used
	 * right after construction.
	 */
	public IntonationPageVolumeCtrlWidget(Context baseContext) {
		mContext = baseContext;
		init(baseContext);
	}

	public void setOnVolumeChangedListener (IntonationPageVolumeCtrlView.OnVolumeChangedListener listener) {
		_volumeCtrlView.setOnVolumeChangedListener(listener);
	}

	public void setAutoHideDelay(long miliSecs) {
		_autoHideDelay = miliSecs;
	}

	public long autoHideDelay() {
		return _autoHideDelay;
	}

	/**
	 * Each call launches a new task, so callers stop the previous one first; otherwise an older
	 * task could hide the dialog after the countdown restarted. With 3000 the dialog hides about 3
	 * s after the last show, key press or touch release.
	 */
	private void startAutoHideDelay() {
		if(_autoHideDelay > 0) {
			_asyncAutoHide = new _AsyncAutoHide();
			_asyncAutoHide.delay = _autoHideDelay;
			_asyncAutoHide.execute();
		}
	}

	/**
	 * Cancelling is cooperative: a task that is already sleeping finishes its delay, but
	 * onPostExecute sees the flag and skips hide(). Clearing the reference lets the next start
	 * create a fresh task.
	 */
	private void stopAutoHideDelay() {
		if(_asyncAutoHide != null) {
			_asyncAutoHide.bCancelFlag = true;
			_asyncAutoHide = null;
		}
	}

	public void show() {
		stopAutoHideDelay();
		_containerView.show();
		startAutoHideDelay();
	}

	public void hide() {
		stopAutoHideDelay();
		_containerView.hide();
	}

	public void setVolume (float value) {
		if (_volumeCtrlView != null) {
			_volumeCtrlView.setVolume (value);
		}
	}

	private void init(final Context context) {
		_containerView = new EvDialog(context);
		_containerView.setDialogBackgroundDrawable(null);
		_containerView.setDialogAlign(EvAlign.TopInner);
		// Top margin of 40 density-independent units converted to pixels; for example, density 2.0
		// gives 80 px.
		_containerView.setDialogMargin(new EvMargin (0, (int)(40.0f * EvUIKit.getScreenDensity()), 0, 0));
		_containerView.setDialogWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		_containerView.setDialogHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		_containerView.setDimBackground(false);
		_containerView.setHideWhenTouchOutside(true);

		EvBasicAnimation aniShow = new EvBasicAnimation();
		// The dialog fades in from 20% opacity and out to 20% opacity, taking 200 ms each way.
		aniShow.alphaFrom = 0.2f;
		aniShow.setDuration(200);
		_containerView.setAniShow(aniShow);

		EvBasicAnimation aniHide = new EvBasicAnimation();
		aniHide.alphaTo = 0.2f;
		aniHide.setDuration(200);
		_containerView.setAniHide(aniHide);

		_containerView.setOnKeyListener (new EvDialog.OnKeyListener() {
			@Override
			public boolean onKey(EvDialog dialog, int keyCode, KeyEvent event) {
				boolean handleFlag = false;
				// Only the two volume keys are consumed; any other key leaves handleFlag false.
				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					// A key press while the dialog is visible just restarts the countdown; while
					// it is hidden, show() displays it and starts one.
					if (_containerView.isShow()) {
						stopAutoHideDelay();
						startAutoHideDelay();
					} else {
						show();
					}

					AudioManager mAudioManager;
					mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
					int streamType = AudioManager.STREAM_MUSIC;
					int curVolume = mAudioManager.getStreamVolume(streamType);
					int maxVolume = mAudioManager.getStreamMaxVolume(streamType);
					switch (keyCode) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						// Both the down and the up event are reported as handled, but only the
						// down event changes the volume, so one press is one step. For example,
						// with a current volume of 7 and a max of 15, a press sets 8 and the view
						// gets 8/15 ≈ 0.53. Flag 0 asks for no system volume UI or sound.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							curVolume++;
							if (curVolume > maxVolume) curVolume = maxVolume;
							mAudioManager.setStreamVolume(streamType, curVolume, 0);
							setVolume ((float)curVolume / (float)maxVolume);
						}
						handleFlag = true;
						break;
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							curVolume--;
							// Clamp at 0 so repeated presses at the bottom keep the stream silent,
							// and the view gets 0.0.
							if (curVolume < 0) curVolume = 0;
							mAudioManager.setStreamVolume(streamType, curVolume, 0);
							setVolume ((float)curVolume / (float)maxVolume);
						}
						handleFlag = true;
						break;
					}
				}
				return handleFlag;
			}
		});

		// Any touch reaching the content pauses auto-hide, and lifting the finger restarts it, so
		// the dialog stays up while a finger drags the control.
		LinearLayout layoutContainer = new LinearLayout(context) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				stopAutoHideDelay();
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					startAutoHideDelay();
				}
				return super.dispatchTouchEvent(ev);
			}
		};
		_containerView.setContentView(layoutContainer);

		// Minimum width is 7/8 of EvUIKit.getScreenSize().
		layoutContainer.setMinimumWidth((int)(EvUIKit.getScreenSize() * 7.0f /8.0f));

		_volumeCtrlView = new IntonationPageVolumeCtrlView(context);
		layoutContainer.addView(_volumeCtrlView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		// ARGB black with alpha 0x30, about 19% opacity, behind the control.
		_volumeCtrlView.setBackgroundColor(0x30000000);
		_volumeCtrlView.setVolumeImage(R.drawable.intonation_page_volumectrl_min, R.drawable.intonation_page_volumectrl_max);

		setAutoHideDelay(3000);
	}

	private class _AsyncAutoHide extends AsyncTask<Object, Object, Object> {
		public boolean	bCancelFlag	= false;
		public long		delay		= 0;

		@Override
		protected Object doInBackground(Object... params) {
			// The flag is also checked before sleeping, so a task cancelled before it runs returns
			// at once.
			if (bCancelFlag == false) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// 如果没有被取消，就隐藏音量控件
			if (bCancelFlag == false) {
				hide();
			}
		}
	}
}
