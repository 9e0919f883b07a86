/*
 * Makes an ImageView blink by hiding and showing its image in turn. startBlink first stops any
 * earlier blink, then starts a background AsyncTask that flips the shared _bVisible flag every
 * half period and asks for a redraw. onDraw skips painting while blinking and hidden. stopBlink
 * tells the task to end, drops it and forces the image visible again.
 */
package com.cynonex.MobileKTV.intonation.page.IntonationPageView;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IntonationPageBlinkImageView extends ImageView
{
	public IntonationPageBlinkImageView(Context context)
	{
		super(context);
		init(context);
	}
	
	public IntonationPageBlinkImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public IntonationPageBlinkImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void startBlink()
	{
		startBlink(1000);
	}
	
	public void startBlink(long miliSecsDuration)
	{
		stopBlink();
		
		// Durations under 100 ms start nothing, and the earlier blink has already been stopped.
		// For example, 1000 gives 500 ms hidden, then 500 ms shown.
		if (miliSecsDuration >= 100)
		{
			_bBlinkFlag = true;
			_blinkTime = miliSecsDuration / 2;
			
			_asyncBlink = new _AsyncBlink();
			_asyncBlink.execute();
		}
	}
	
	public void stopBlink()
	{
		if (_bBlinkFlag)
		{
			_bBlinkFlag = false;
			
			_asyncBlink.bRunning = false;
			_asyncBlink = null;
			
			_bVisible = true;
			postInvalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// When not blinking, the image is always painted, so a stale _bVisible of false cannot
		// hide it.
		if (_bBlinkFlag == false || _bVisible)
		{
			super.onDraw(canvas);
		}
	}
	
	private void init(Context context)
	{
		
	}
	
	private boolean _bBlinkFlag = false;
	private long _blinkTime = 0;
	private boolean _bVisible = true;
	
	private class _AsyncBlink extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params) 
		{
			while(bRunning)
			{
				// _bVisible starts true, so the first toggle hides the image at once.
				_bVisible = !_bVisible;
				postInvalidate();
				try 
				{
					Thread.sleep(_blinkTime);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		/**
		 * Read by the background loop and cleared by stopBlink on the caller's thread.
		 */
		public boolean bRunning = true;
	}
	private _AsyncBlink _asyncBlink = null;
}
