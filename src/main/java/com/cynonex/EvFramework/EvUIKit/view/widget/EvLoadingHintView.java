package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;

import com.cynonex.EvFramework.EvUIKit.view.EvGifView;
import com.cynonex.EvFramework.res.style.EvStyleLoadingHintView;

/**
 * The "loading" spinner: plays the gif of the default EvStyleLoadingHintView while animating.
 */
public class EvLoadingHintView extends EvGifView
{
	public EvLoadingHintView(Context context)
	{
		super(context);
		loadGif(EvStyleLoadingHintView.defaultStyle().gifSource());
	}
}
