package com.cynonex.EvFramework.EvUIKit.view.EvGifViewPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays a gif (android.graphics.Movie) in a loop, scaled to fit the view.
 * onCycleListener is told at the end of each loop.
 */
public class GifMovieView extends View
{
	public static interface GifMovieViewOnCycleListener
	{
		void onGifCycle(GifMovieView gifView);
	}

	/** a gif that states no duration plays one loop a second */
	private static final int DEFAULT_DURATION = 1000;

	public GifMovieViewOnCycleListener onCycleListener = null;

	private Movie _movie = null;
	private boolean _paused = false;
	private long _startTime = 0;	// uptime at which the current loop started
	/**
	 * Only read while paused; on resume it is turned back into a start time.
	 */
	private int _pausedTime = 0;	// position in the loop where playing was paused

	public GifMovieView(Context context)
	{
		super(context);
		// Movie is drawn by the software renderer only
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovie(Movie movie)
	{
		_movie = movie;
		// A new movie starts at position 0, and so shows its first frame when set while paused.
		_startTime = SystemClock.uptimeMillis();
		_pausedTime = 0;
		requestLayout();
		invalidate();
	}

	public Movie getMovie()
	{
		return _movie;
	}

	public void setPaused(boolean paused)
	{
		if (_paused == paused)
		{
			return;
		}
		_paused = paused;
		if (paused)
		{
			// Resuming moves _startTime back by this much, so pausing at 300ms resumes at 300ms.
			_pausedTime = (int) (SystemClock.uptimeMillis() - _startTime);
		}
		else
		{
			_startTime = SystemClock.uptimeMillis() - _pausedTime;
		}
		invalidate();
	}

	public boolean isPaused()
	{
		return _paused;
	}

	private int duration()
	{
		// Requires a non-null _movie; onDraw checks for one before calling.
		int d = _movie.duration();
		return d > 0 ? d : DEFAULT_DURATION;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = getSuggestedMinimumWidth();
		int h = getSuggestedMinimumHeight();
		if (_movie != null)
		{
			w = Math.max(w, _movie.width());
			h = Math.max(h, _movie.height());
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (_movie == null || _movie.width() <= 0 || _movie.height() <= 0)
		{
			return;
		}
		int d = duration();
		int pos = _pausedTime;
		boolean cycled = false;
		if (!_paused)
		{
			long elapsed = SystemClock.uptimeMillis() - _startTime;
			if (elapsed >= d)
			{
				// a loop has ended: the next one starts from where this one overran
				_startTime += elapsed - elapsed % d;
				elapsed %= d;
				cycled = true;
			}
			pos = (int) elapsed;
		}
		// The modulo also bounds a paused position taken after more than one loop without a
		// redraw.
		_movie.setTime(pos % d);

		// Fits the whole frame and keeps its aspect ratio: a 200x100 view with a 100x100 gif gives
		// scale 1, centred 50px from the left.
		float scale = Math.min((float) getWidth() / _movie.width(), (float) getHeight() / _movie.height());
		canvas.save();
		canvas.translate((getWidth() - _movie.width() * scale) / 2, (getHeight() - _movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		_movie.draw(canvas, 0, 0);
		canvas.restore();

		if (!_paused)
		{
			// Redrawing again straight away drives the animation; a paused view redraws only when
			// invalidated.
			invalidate();
		}
		if (cycled && onCycleListener != null)
		{
			onCycleListener.onGifCycle(this);
		}
	}
}
