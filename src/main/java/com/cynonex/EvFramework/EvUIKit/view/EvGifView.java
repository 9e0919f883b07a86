/*
 * Plays an animated GIF by wrapping one GifMovieView child and forwarding measure, layout, minimum
 * size and pause state to it. GIF data from a stream, a raw resource or a byte array is decoded
 * with android.graphics.Movie. The static helpers return that Movie as an untyped token that
 * setGifToken accepts. Each loadGif call leaves the view paused, so startAnimating must follow to
 * play it. The child's per-cycle callback is relayed to the OnGifCycleFinishListener.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.content.Context;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cynonex.EvFramework.EvUIKit.view.EvGifViewPackage.GifMovieView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EvGifView extends ViewGroup
{
	static public interface OnGifCycleFinishListener
	{
		void onGifCycleFinish(EvGifView gifView);
	}
	
	private OnGifCycleFinishListener _onGifCycleFinishListener = null;

	private GifMovieView _gifView = null;
	
	/**
	 * Reads the whole stream into memory before decoding, since Movie.decodeByteArray takes one
	 * complete byte array; the Movie it returns is the token.
	 */
	static public Object gifTokenWithData(InputStream is)
	{
		byte[] buf = null;
		try
		{
			// The stream is read in chunks until its end, since available() need not be the full
			// stream length and a single read() may fill less than the buffer.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = is.read(chunk)) != -1)
			{
				bos.write(chunk, 0, n);
			}
			buf = bos.toByteArray();
		}
		catch(IOException e)
		{
			buf = null;
		}
		
		return Movie.decodeByteArray(buf, 0, buf.length);
	}
	
	/**
	 * 获取token
	 * @param context
	 * @param resId
	 * @return
	 */
	static public Object gifTokenWithRes(Context context, int resId)
	{
		return gifTokenWithData(context.getResources().openRawResource(resId));
	}
	
	public EvGifView(Context context)
	{
		super(context);
		init(context);
	}

	public EvGifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public EvGifView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setOnGifCycleFinishListener(OnGifCycleFinishListener listener)
	{
		_onGifCycleFinishListener = listener;
	}
	
	public OnGifCycleFinishListener getOnGifCycleFinishListener()
	{
		return _onGifCycleFinishListener;
	}
	
	/**
	 * 设置token
	 * @param gifToken
	 */
	public void setGifToken(Object gifToken)
	{
		// The token must be a Movie, as returned by the static helpers or getGifToken; any other
		// type throws ClassCastException here.
		_gifView.setMovie((Movie)gifToken);
	}
	
	/**
	 * 获取token
	 * @return
	 */
	public Object getGifToken()
	{
		return _gifView.getMovie();
	}
	
	public void loadGif(InputStream is)
	{
		// Pausing before and after swapping the movie leaves the new GIF paused whatever state the
		// child was in, so callers must call startAnimating to play it.
		stopAnimating();
		_gifView.setMovie((Movie)gifTokenWithData(is));
		stopAnimating();
	}
	
	public void loadGif(int resId)
	{
		stopAnimating();
		_gifView.setMovie((Movie) gifTokenWithRes(getContext(), resId));
		stopAnimating();
	}
	
	public void loadGif(byte[] buf)
	{
		stopAnimating();
		_gifView.setMovie(Movie.decodeByteArray(buf, 0, buf.length));
		stopAnimating();
	}
	
	public void startAnimating()
	{
		_gifView.setPaused(false);
	}
	
	public void stopAnimating()
	{
		_gifView.setPaused(true);
	}
	
	public boolean isAnimating()
	{
		return !_gifView.isPaused();
	}
	
	@Override
	public void setMinimumWidth(int minWidth)
	{
		super.setMinimumWidth(minWidth);
		// The null check covers calls made before init has created the child.
		if (_gifView != null)
		{
			_gifView.setMinimumWidth(minWidth);
		}
	}

	@Override
	public void setMinimumHeight(int minHeight)
	{
		super.setMinimumHeight(minHeight);
		if (_gifView != null)
		{
			_gifView.setMinimumHeight(minHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The wrapper takes exactly the size the child measures, so the child decides the
		// wrapper's size.
		_gifView.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(_gifView.getMeasuredWidth(), _gifView.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The child is laid out at the wrapper's local origin and fills its whole area.
		_gifView.layout(0, 0, right - left, bottom - top);
	}
	
	private void init(Context context)
	{
		_gifView = new GifMovieView(context);
		addView(_gifView);
		// Each cycle reported by the child is passed on with this wrapper as the source, if a
		// listener is set.
		_gifView.onCycleListener = new GifMovieView.GifMovieViewOnCycleListener()
		{
			@Override
			public void onGifCycle(GifMovieView gifView)
			{
				if(_onGifCycleFinishListener != null)
				{
					_onGifCycleFinishListener.onGifCycleFinish(EvGifView.this);
				}
			}
		};
	}
}
