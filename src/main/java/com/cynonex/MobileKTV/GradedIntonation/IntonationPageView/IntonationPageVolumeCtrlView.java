/*
 * Shows a horizontal volume control made of a left image, a seek bar that stretches between them,
 * and a right image. Volume is passed in and out as a fraction, the seek bar progress divided by
 * its maximum. Dragging the bar sends that fraction to the registered listener. Clicking the left
 * image lowers the volume by 0.1 and clicking the right image raises it by 0.1, and both clicks
 * notify the listener. Both constructors call init before anything else, because every other
 * method assumes the three child views exist.
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cynonex.MobileKTV.R;

/**
 * 用于控制音量
 */
public class IntonationPageVolumeCtrlView extends LinearLayout {
    private OnVolumeChangedListener _listenerOnVolumeChanged = null;
    private ImageView               _imageLeft               = null;
    private SeekBar                 _seekBar                 = null;
    private ImageView               _imageRight              = null;

    /**
     * Runs on every progress change, whether it came from a user drag or from setProgress, which
     * is why setVolume can detach it to make a change silently.
     */
    private SeekBar.OnSeekBarChangeListener _listenerOnSeekBarChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (_listenerOnVolumeChanged != null) {
                // Divides by the current maximum as a float, so with a maximum of 100 a progress
                // of 50 is reported as 0.5.
                _listenerOnVolumeChanged.onVolumeChanged((float) progress / seekBar.getMax());
            }
        }
    };

    public interface OnVolumeChangedListener {
        public void onVolumeChanged(float volume);
    }

    public IntonationPageVolumeCtrlView(Context context) {
        super(context);
        init(context);
    }

    public IntonationPageVolumeCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setVolume(float value) {
        setVolume(value, false);
    }

    /**
     * When bActivateListener is false, the change listener is removed around setProgress and then
     * put back, so a change made in code does not reach the volume listener. Reattaching always
     * installs the internal listener.
     */
    public void setVolume(float value, boolean bActivateListener) {
        if (!bActivateListener) {
            _seekBar.setOnSeekBarChangeListener(null);
        }
        // The int cast truncates, so with a maximum of 100 a value of 0.379 becomes progress 37.
        _seekBar.setProgress((int) (_seekBar.getMax() * value));
        if (!bActivateListener) {
            _seekBar.setOnSeekBarChangeListener(_listenerOnSeekBarChange);
        }
    }

    public float volume() {
        // The cast happens before the division, so a progress of 37 out of 100 reads back as 0.37
        // rather than 0.
        return (float) (_seekBar.getProgress()) / _seekBar.getMax();
    }

    public void setOnVolumeChangedListener(OnVolumeChangedListener listener) {
        _listenerOnVolumeChanged = listener;
    }

    public void setVolumeImage(int left, int right) {
        _imageLeft.setImageResource(left);
        _imageRight.setImageResource(right);
    }

    public void setVolumeImage(Drawable left, Drawable right) {
        _imageLeft.setImageDrawable(left);
        _imageRight.setImageDrawable(right);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        final int PADDING = context.getResources().getDimensionPixelSize(R.dimen.spacing_large);

        _imageLeft = new ImageView(context);
        _imageLeft.setPadding(PADDING, PADDING, PADDING, PADDING);
        LinearLayout.LayoutParams _imageLeftParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(_imageLeft, _imageLeftParam);
        _imageLeft.setBackgroundResource(0);
        _imageLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At 0.05 the step gives -0.05, which is clamped to 0. The change is applied with
                // the listener active, so the listener sees the new volume.
                float volume = volume();
                if (volume > 0.0f) {
                    volume -= 0.1f;
                    if (volume < 0.0f) {
                        volume = 0.0f;
                    }
                    setVolume(volume, true);
                }
            }
        });

        // Inflated with a null root and given zero width and weight 1, so the bar takes all the
        // space left between the two padded images.
        _seekBar = (SeekBar) View.inflate(getContext(), R.layout.intonation_volumectrl_seekbar,
                null);
        LinearLayout.LayoutParams _seekBarParam = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1.0f);
        addView(_seekBar, _seekBarParam);
        _seekBar.setOnSeekBarChangeListener(_listenerOnSeekBarChange);

        _imageRight = new ImageView(context);
        _imageRight.setPadding(PADDING, PADDING, PADDING, PADDING);
        LinearLayout.LayoutParams _imageRightParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(_imageRight, _imageRightParam);
        _imageRight.setBackgroundResource(0);
        _imageRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                float volume = volume();
                if (volume < 1.0f) {
                    volume += 0.1f;
                    if (volume > 1.0f) {
                        volume = 1.0f;
                    }
                    setVolume(volume, true);
                }
            }
        });

        // Starts at full volume without notifying anyone. No listener can be registered yet at
        // this point anyway.
        setVolume(1.0f);
    }
}
