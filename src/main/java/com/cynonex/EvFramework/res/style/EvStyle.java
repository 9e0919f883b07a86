/*
 * Base for style objects that keep a Context and hand out drawables: getDrawable(int) loads a
 * resource and returns null for id 0, and getDrawable(Drawable) builds a new instance from the
 * source's constant state.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class EvStyle {
	private Context	m_context = null;
	
	public EvStyle(Context context) {
		m_context = context;
	}
	
	protected Context getContext() {
		return m_context;
	}
	
	protected Drawable getDrawable(int resourceId) {
		Drawable drawable = null;
		if (resourceId != 0) {
			drawable = m_context.getResources().getDrawable(resourceId);
		}
		return drawable;
	}
	
	protected Drawable getDrawable(Drawable sourceDrawable) {
		return (sourceDrawable == null) ? (null) : (sourceDrawable.getConstantState().newDrawable());
	}
	
	public void copyFrom(EvStyle ref) {
		
	}
}
