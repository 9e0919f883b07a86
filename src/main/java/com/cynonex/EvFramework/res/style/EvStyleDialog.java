/*
 * Holds a dialog's outer margin, its content margin and a background drawable, with one lazily
 * built default instance. Both margins start at 12 density-scaled pixels. The setters turn null
 * into EvMargin.Zero, so the getters never return null. The background is kept as its own
 * drawable, and backgroundImage() returns a new one built from it on each call.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

public class EvStyleDialog extends EvStyle {
	private static EvStyleDialog _defaultStyle = null;
	public static EvStyleDialog defaultStyle() {
		if (_defaultStyle == null) {
			_defaultStyle = new EvStyleDialog(EvAppContext.getAppContext());
		}
		return _defaultStyle;
	}
	
	private EvMargin	_dialogMargin = EvMargin.Zero;
	private EvMargin	_dialogContentMargin = EvMargin.Zero;
	private Drawable	_backgroundImage = null;
	
	public EvStyleDialog(Context context) {
		super(context);
		
		// Truncated to int, so density 1.5 gives 18 and density 2 gives 24.
		_dialogMargin = new EvMargin((int)(12 * EvUIKit.getScreenDensity()));
		_dialogContentMargin = new EvMargin((int)(12 * EvUIKit.getScreenDensity()));
		
		setBackgroundImage(R.drawable.ev_style_dialog_bg);
	}
	
	public void setDialogMargin(EvMargin margin) {
		_dialogMargin = (margin == null) ? (EvMargin.Zero) : (margin);
	}
	public EvMargin dialogMargin() {
		return _dialogMargin;
	}
	public void setDialogContentMargin(EvMargin margin) {
		_dialogContentMargin = (margin == null) ? (EvMargin.Zero) : (margin);
	}
	public EvMargin dialogContentMargin() {
		return _dialogContentMargin;
	}
	public void setBackgroundImage(int resourceId) {
		_backgroundImage = getDrawable(resourceId);
	}
	public void setBackgroundImage(Drawable drawable) {
		_backgroundImage = getDrawable(drawable);
	}
	public Drawable backgroundImage() {
		return getDrawable(_backgroundImage);
	}
	
	@Override
	public void copyFrom(EvStyle ref) {
		super.copyFrom(ref);
		
		if (ref instanceof EvStyleDialog) {
			EvStyleDialog refStyle = (EvStyleDialog)ref;
			// The margin objects and the background drawable are shared with the reference, not
			// duplicated.
			_dialogMargin = refStyle._dialogMargin;
			_dialogContentMargin = refStyle._dialogContentMargin;
			_backgroundImage = refStyle._backgroundImage;
		}
	}
}
