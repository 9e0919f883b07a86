/*
 * Holds button size settings and a background drawable, with one default instance built lazily
 * from the application context. The sizes are scaled by screen density once, in the constructor.
 * The background is kept as its own drawable, and each backgroundImage() call returns a new
 * drawable built from it. copyFrom shares the reference's drawable and size objects rather than
 * duplicating them.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

public class EvStyleButton extends EvStyle {
	private static EvStyleButton _defaultStyle = null;
	/**
	 * Built on the first call and returned as the same instance afterward.
	 */
	public static EvStyleButton defaultStyle() {
		if (_defaultStyle == null) {
			_defaultStyle = new EvStyleButton(EvAppContext.getAppContext());
		}
		return _defaultStyle;
	}
	
	private Drawable		_backgroundImage = null;
	
	private EvSize			_minSize = new EvSize();
	private EvSize			_hintSize = new EvSize();
	private EvSize			_maxSize = new EvSize();
	
	public EvStyleButton(Context context) {
		super(context);
		
		float scaleDensity = EvUIKit.getScreenDensity();
		// At density 2 the minimum becomes (120, 96) and the hint (160, 96). The maximum is (0, 0)
		// at any density.
		_minSize = new EvSize((int)(60 * scaleDensity), (int)(48 * scaleDensity));
		_hintSize = new EvSize((int)(80 * scaleDensity), (int)(48 * scaleDensity));
		_maxSize	= new EvSize((int)(0 * scaleDensity), (int)(0 * scaleDensity));
		
		setBackgroundImage(R.drawable.ev_style_button_bg);
	}
	
	public void setBackgroundImage(int backgroundImage) {
		this._backgroundImage = getDrawable(backgroundImage);
	}
	
	public void setBackgroundImage(Drawable backgroundImage) {
		this._backgroundImage = getDrawable(backgroundImage);
	}
	
	public Drawable backgroundImage() {
		return getDrawable(_backgroundImage);
	}
	
	public void setMinSize(EvSize minSize) {
		// A null argument is replaced by a new EvSize, so this getter and the other size getters
		// never return null.
		this._minSize = (minSize == null) ? (new EvSize()) : (minSize);
	}
	
	public EvSize minSize() {
		return this._minSize;
	}
	
	public void setHintSize(EvSize hintSize) {
		this._hintSize = (hintSize == null) ? (new EvSize()) : (hintSize);
	}
	
	public EvSize hintSize() {
		return this._hintSize;
	}
	
	public void setMaxSize(EvSize maxSize) {
		this._maxSize = (maxSize == null) ? (new EvSize()) : (maxSize);
	}
	
	public EvSize maxSize() {
		return this._maxSize;
	}
	
	@Override
	public void copyFrom(EvStyle ref) {
		super.copyFrom(ref);
		
		if (ref instanceof EvStyleButton) {
			EvStyleButton refStyle = (EvStyleButton)ref;
			_backgroundImage = refStyle._backgroundImage;
			_minSize = refStyle._minSize;
			_hintSize = refStyle._hintSize;
			_maxSize = refStyle._maxSize;
		}
	}
}
