/*
 * Holds a single resource id for the loading hint, set by default from a drawable resource. It is
 * kept as an int, so no drawable is loaded here and copyFrom only copies the id. One default
 * instance is built lazily.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;

import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

public class EvStyleLoadingHintView extends EvStyle {

	private static EvStyleLoadingHintView _defaultStyle = null;

	public static EvStyleLoadingHintView defaultStyle() {
		if (_defaultStyle == null) {
			_defaultStyle = new EvStyleLoadingHintView(EvAppContext.getAppContext());
		}
		return _defaultStyle;
	}

	private int _gifSource = R.drawable.ev_style_loading_hint_view_bg;
	public EvStyleLoadingHintView(Context context) {
		super(context);
	}
	
	public void setGifSource(int gif) {
		_gifSource = gif;
	}
	
	public int gifSource() {
		return _gifSource;
	}
	@Override
	public void copyFrom(EvStyle ref) {
		super.copyFrom(ref);
		
		if (ref instanceof EvStyleLoadingHintView) {
			EvStyleLoadingHintView refStyle = (EvStyleLoadingHintView)ref;
			setGifSource(refStyle.gifSource());
		}
	}
}
