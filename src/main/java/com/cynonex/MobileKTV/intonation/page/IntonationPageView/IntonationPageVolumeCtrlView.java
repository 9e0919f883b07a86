/*
 * A horizontal volume control with a left button, a seek bar filling the space between, and a
 * right button. Volume is a float from 0 to 1, mapped to seek bar progress over its max. The seek
 * bar listener reports progress divided by max to OnVolumeChangedListener. Setting the volume from
 * code detaches that listener by default, so no callback fires. The two buttons step the volume by
 * 0.1 with the listener left on.
 */
package com.cynonex.MobileKTV.intonation.page.IntonationPageView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cynonex.MobileKTV.intonation.R;

public class IntonationPageVolumeCtrlView extends LinearLayout
{
	public interface OnVolumeChangedListener
	{
		public void onVolumeChanged(float volume);
	}
	
	public IntonationPageVolumeCtrlView(Context context)
	{
		super(context);
		
		init(context);
	}
	
	public IntonationPageVolumeCtrlView(Context context, AttributeSet attrs) 
    {  
        super(context, attrs);  
        
        init(context);
    } 
	
	public void setVolume(float fVolume)
	{
		setVolume(fVolume, false);
	}
	
	public void setVolume(float fVolume, boolean bActivateListener)
	{ 
		if (!bActivateListener) _seekBar.setOnSeekBarChangeListener(null);// 关闭监听，除非特意允许
		// The product is truncated, not rounded. For example, with a max of 100, 0.559 becomes 55,
		// and volume() then reads back 0.55.
		_seekBar.setProgress((int)(_seekBar.getMax() * fVolume));
		if (!bActivateListener) _seekBar.setOnSeekBarChangeListener(_listenerOnSeekBarChange);
	}
	
	public float volume()
	{
		return (float)_seekBar.getProgress() / _seekBar.getMax();
	}
	
	public void setOnVolumeChangedListener(OnVolumeChangedListener listener)
	{
		_listenerOnVolumeChanged = listener;
	}
	
	public void setVolumeImage(int resIdLeft, int resIdRight)
	{
		_imageLeft.setImageResource(resIdLeft);
		_imageRight.setImageResource(resIdRight);
	}
	
	public void setVolumeImage(Drawable drawableLeft, Drawable drawableRight)
	{
		_imageLeft.setImageDrawable(drawableLeft);
		_imageRight.setImageDrawable(drawableRight);
	}
	
	private void init(Context context)
	{
		setOrientation(HORIZONTAL);
		
		_imageLeft = new ImageButton(context);
		LinearLayout.LayoutParams _imageLeftParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_imageLeftParam.gravity = Gravity.CENTER_VERTICAL;
		addView(_imageLeft, _imageLeftParam);
		_imageLeft.setBackgroundDrawable(null);
		
		_imageLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				float fVolume = volume();
				// Steps down only when above zero, and clamps at 0. For example, 0.05 minus 0.1
				// gives -0.05, which is set to 0.
				if (fVolume > 0.0f)
				{
					fVolume -= 0.1f;
					if (fVolume < 0.0f) fVolume = 0.0f;
					setVolume(fVolume, true);
				}
			}
		});
		
		_seekBar = (SeekBar)View.inflate(getContext(), R.layout.intonation_volumectrl_seekbar, null);
		// A width of 0 with weight 1 lets the seek bar take all the width the two buttons leave
		// over.
		LinearLayout.LayoutParams _seekBarParam = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		_seekBarParam.gravity = Gravity.CENTER_VERTICAL;
		addView(_seekBar, _seekBarParam);
		_seekBar.setOnSeekBarChangeListener(_listenerOnSeekBarChange);
		
		_imageRight = new ImageButton(context);
		LinearLayout.LayoutParams _imageRightParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_imageRightParam.gravity = Gravity.CENTER_VERTICAL;
		addView(_imageRight, _imageRightParam);
		_imageRight.setBackgroundDrawable(null);
		
		_imageRight.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				float fVolume = volume();
				// Steps up only when below one, and clamps at 1. For example, 0.95 plus 0.1 gives
				// 1.05, which is set to 1.
				if (fVolume < 1.0f)
				{
					fVolume += 0.1f;
					if (fVolume > 1.0f) fVolume = 1.0f;
					setVolume(fVolume, true);
				}
			}
		});
		
		// Starts at full volume without notifying; no volume listener can be set yet at this point
		// anyway.
		setVolume(1.0F);//初始化音量
	}
	
	private OnVolumeChangedListener _listenerOnVolumeChanged = null;
	
	private ImageButton _imageLeft = null;
	private SeekBar _seekBar = null;
	private ImageButton _imageRight = null;
	
	private SeekBar.OnSeekBarChangeListener _listenerOnSeekBarChange = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}
		
		@Override
		public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser)
		{
			// fromUser is ignored, so this fires for drags and for setVolume calls with
			// bActivateListener true alike.
			if (_listenerOnVolumeChanged != null)
			{
				_listenerOnVolumeChanged.onVolumeChanged((float)progress / seekBar.getMax());
			}
		}
	};
}
