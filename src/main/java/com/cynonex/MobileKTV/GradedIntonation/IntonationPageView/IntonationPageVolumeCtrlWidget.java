/*
 * Shows the volume control view inside an EvDialog that sits near the top of the screen, fades in
 * and out, and closes when the user touches outside it. An auto-hide task closes the dialog after
 * a delay. Touching the content pauses that countdown, and lifting the finger restarts it. While
 * the dialog receives key events, the hardware volume keys change the music stream by one step and
 * mirror the new level into the view. setVolume only updates the view, so values set in code never
 * reach the volume listener.
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageView;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.util.EvDelayedTask;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.R;

/**
 * 音量控制控件, 使用EvDialog实现.
 */
public class IntonationPageVolumeCtrlWidget {
    private EvDialog                     _containerView           = null;
    private IntonationPageVolumeCtrlView _volumeCtrlView          = null;

    private Context mContext;
    /**
     * Calls hide when it times out. It is built with 1000 ms, but init replaces that with 3000 ms.
     */
    private EvDelayedTask _autoHideDelayTask    = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener() {

        @Override
        public void onDelayTimeout(EvDelayedTask task, Object param) {
            hide();
        }
    }, 1000);

    public IntonationPageVolumeCtrlWidget(Context context) {
        super();
        mContext = context;
        init(context);
    }

    /**
     * 为音量控件VolumeCtrlView设置改变监听器
     * 
     * @param listener 改变监听器的引用
     */
    public void setOnVolumeChangedListener(IntonationPageVolumeCtrlView.OnVolumeChangedListener listener) {
        _volumeCtrlView.setOnVolumeChangedListener(listener);
    }

    /**
     * 设置自动隐藏延迟时间，单位为毫秒
     * @param miliSecs 要设置的自动隐藏延迟时间，单位为毫秒
     */
    public void setAutoHideDelay(long miliSecs) {
        // Writes the delay field on the task directly, and autoHideDelay reads the same field
        // back.
        _autoHideDelayTask.delay = miliSecs;
    }

    /**
     * 获取音量控件VolumeCtrlView的自动隐藏延迟时间
     * @return _autoHideDelayTask 音量控件VolumeCtrlView的自动隐藏延迟时间，单位为毫秒
     */
    public long autoHideDelay() {
        return _autoHideDelayTask.delay;
    }

    /**
     * Cancels any pending countdown before showing and starts it again afterwards, so repeated
     * show calls each begin a fresh countdown.
     */
    public void show() {
        _autoHideDelayTask.cancel();
        _containerView.show();
        _autoHideDelayTask.start();
    }

    public void hide() {
        // Cancels the countdown so that a pending timeout does not call hide a second time after a
        // manual hide.
        _autoHideDelayTask.cancel();
        _containerView.hide();
    }

    /**
     * 设置当前音量
     * 
     * @param value 当前音量值
     */
    public void setVolume(float value) {
        if (_volumeCtrlView != null) {
            // Goes through the one-argument setVolume, so the seek bar moves without notifying the
            // volume listener.
            _volumeCtrlView.setVolume(value);
        }
    }

    private void init(Context context) {

        _containerView = new EvDialog(context);
        _containerView.setDialogBackgroundDrawable(null);
        // Combined with the top margin of 40 dp, TopInner positions the dialog.
        _containerView.setDialogAlign(EvAlign.TopInner);
        // Converts 40 dp to pixels with the screen density. At density 2.0 this is a top margin of
        // 80 px.
        _containerView.setDialogMargin(new EvMargin(0, (int) (40 * EvUIKit.getScreenDensity()), 0, 0));
        _containerView.setDialogWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        _containerView.setDialogHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        _containerView.setDimBackground(false);
        _containerView.setHideWhenTouchOutside(true);

        EvBasicAnimation aniShow = new EvBasicAnimation();
        aniShow.alphaFrom = 0.2f;
        aniShow.setDuration(200);
        _containerView.setAniShow(aniShow);

        EvBasicAnimation aniHide = new EvBasicAnimation();
        aniHide.alphaTo = 0.2f;
        aniHide.setDuration(200);
        _containerView.setAniHide(aniHide);

        _containerView.setOnKeyListener(new EvDialog.OnKeyListener() {

            @Override
            public boolean onKey(EvDialog dialog, int keyCode, KeyEvent event) {
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    // If the dialog is already visible, only the countdown is restarted. Otherwise
                    // show opens the dialog and starts the countdown itself.
                    if (_containerView.isShow()) {
                        _autoHideDelayTask.cancel();
                        _autoHideDelayTask.start();
                    } else {
                        show();
                    }

                    AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                    // Reads the current and maximum index of the music stream from the system on
                    // every key event, rather than taking them from the seek bar.
                    int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            		switch (keyCode) {
            			case KeyEvent.KEYCODE_VOLUME_UP :
            				// Only a key press changes the level, but the release is still
            				// reported as handled.
            				if (event.getAction() == KeyEvent.ACTION_DOWN) {
            					curVolume += 1;
            					// With a maximum of 15, a level of 14 becomes 15, and a level
            					// already at 15 becomes 16 and is clamped back to 15.
            					curVolume = curVolume > maxVolume ?maxVolume:curVolume;
            					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
            					// Maps the index back to a fraction for the view, so 7 out of 15
            					// becomes about 0.47.
            					setVolume((float)curVolume/maxVolume);
            				}
            				handled = true;
            				break;
            			case KeyEvent.KEYCODE_VOLUME_DOWN :
            				if (event.getAction() == KeyEvent.ACTION_DOWN) {
            					curVolume -= 1;
            					// At level 0 the step gives -1, which is clamped to 0, so the
            					// stream never goes below mute.
            					curVolume = curVolume < 0 ? 0 : curVolume;
            					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
            					setVolume((float)curVolume/maxVolume);
            				}
	                    	handled = true;
	                    	break;
            		}
                }

                // True only for the two volume keys. Every other key returns false.
                return handled;
            }
        });

        // Overrides touch dispatch so the dialog stays open while a finger is down: every event
        // cancels the countdown, and only ACTION_UP starts it again.
        final LinearLayout layoutContainer = new LinearLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                _autoHideDelayTask.cancel();
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    _autoHideDelayTask.start();
                }

                return super.dispatchTouchEvent(ev);
            }
        };
        _containerView.setContentView(layoutContainer);

        // Keeps the container at least seven eighths of the value returned by
        // EvUIKit.getScreenSize().
        layoutContainer.setMinimumWidth((int) (EvUIKit.getScreenSize() * 7.0f / 8));

        _volumeCtrlView = new IntonationPageVolumeCtrlView(context);
        // Zero width with weight 1 makes the control fill the container's width.
        layoutContainer.addView(_volumeCtrlView, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        _volumeCtrlView.setBackgroundResource(R.drawable.volume_control_bg);
        _volumeCtrlView.setVolumeImage(R.drawable.intonation_page_volumectrl_min,
                R.drawable.intonation_page_volumectrl_max);

        // Sets the final auto-hide delay of 3000 ms, replacing the 1000 ms the task was built
        // with.
        setAutoHideDelay(3000);
    }
}
