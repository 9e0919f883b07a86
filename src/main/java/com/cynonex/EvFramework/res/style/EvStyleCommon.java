/*
 * Holds shared text sizes, item size hints, widget spacing and three arrow drawables, with one
 * lazily built default instance that the pager style reads. Text sizes are stored unscaled and are
 * converted to pixels on each textPixelSize call. Item hints and spacing are scaled by screen
 * density once, in the constructor. The arrows are kept as separate drawable instances, and each
 * getter returns a new drawable built from the stored one. copyFrom copies every value from
 * another EvStyleCommon and takes fresh arrow drawables through the getters.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

public class EvStyleCommon extends EvStyle {
	private static EvStyleCommon _defaultStyle = null;
	public static EvStyleCommon defaultStyle() {
		if (_defaultStyle == null) {
			_defaultStyle = new EvStyleCommon(EvAppContext.getAppContext());
		}
		return _defaultStyle;
	}

	/**	文本字体大小 {	 */
	public float textSizeVerySmall = 0f;
	public float textSizeSmall = 0f;
	public float textSizeNormal = 0f;
	public float textSizeBig = 0f;
	public float textSizeVeryBig = 0f;
	/**
	 * 获得文本字体大小像素大小
	 * @return 文本字体大小像素大小
	 */
	public float textPixelSizeVerySmall() {return textSizeVerySmall * EvUIKit.getTextScaleDensity();}
	/**
	 * Each pixel size multiplies the stored size by the text scale density at call time. For
	 * example, a small size of 16 at scale 1.5 gives 24 pixels.
	 */
	public float textPixelSizeSmall() {return textSizeSmall * EvUIKit.getTextScaleDensity();}
	public float textPixelSizeNormal() {return textSizeNormal * EvUIKit.getTextScaleDensity();}
	public float textPixelSizeBig() {return textSizeBig * EvUIKit.getTextScaleDensity();}
	public float textPixelSizeVeryBig() {return textSizeVeryBig * EvUIKit.getTextScaleDensity();}
	/**	} 文本字体大小 	*/
	
	/**	各种尺寸建议大小{	*/
	public int itemSizeHintVerySmall = 0;
	public int itemSizeHintSmall = 0;
	public int itemSizeHintNormal = 0;
	public int itemSizeHintBig = 0;
	public int itemSizeHintVeryBig = 0;
	/**	}各种尺寸建议大小	*/
	
	public int widgetSpace = 0;

	private Drawable _accessoryArrowBlack = null;
	private Drawable _accessoryArrowGray = null;
	private Drawable _accessoryArrowWhite = null;
	
	public EvStyleCommon(Context context) {
		super(context);
		
		textSizeVerySmall = 14;
		textSizeSmall = 16;
		textSizeNormal = 18;
		textSizeBig = 20;
		textSizeVeryBig = 22;
		// Hints are fixed pixel values taken from the density at construction. At density 2 the
		// normal hint is 96 and the very small one is 42. The (int) cast drops any fraction, so 21
		// at density 1.5 gives 31.
		itemSizeHintVerySmall = (int)(EvUIKit.getScreenDensity() * 21);
		itemSizeHintSmall = (int)(EvUIKit.getScreenDensity() * 32);
		itemSizeHintNormal = (int)(EvUIKit.getScreenDensity() * 48);
		itemSizeHintBig = (int)(EvUIKit.getScreenDensity() * 80);
		itemSizeHintVeryBig = (int)(EvUIKit.getScreenDensity() * 100);
		
		// At density 2 this is 12 pixels. The pager style doubles it for its dot margin.
		widgetSpace = (int)(EvUIKit.getScreenDensity() * 6);
		
		setAccessoryArrowBlack(R.drawable.ev_style_common_arrow_black);
		setAccessoryArrowGray(R.drawable.ev_style_common_arrow_gray);
		setAccessoryArrowWhite(R.drawable.ev_style_common_arrow_white);
	}

	public void setAccessoryArrowBlack(int accessoryArrow) {
		this._accessoryArrowBlack = getDrawable(accessoryArrow);
	}
	public void setAccessoryArrowBlack(Drawable accessoryArrow) {
		this._accessoryArrowBlack = getDrawable(accessoryArrow);
	}
	public Drawable accessoryArrowBlack() {
		return getDrawable(_accessoryArrowBlack);
	}
	public void setAccessoryArrowGray(int accessoryArrow) {
		this._accessoryArrowGray = getDrawable(accessoryArrow);
	}
	public void setAccessoryArrowGray(Drawable accessoryArrow) {
		this._accessoryArrowGray = getDrawable(accessoryArrow);
	}
	public Drawable accessoryArrowGray() {
		return getDrawable(_accessoryArrowGray);
	}
	public void setAccessoryArrowWhite(int accessoryArrow) {
		this._accessoryArrowWhite = getDrawable(accessoryArrow);
	}
	public void setAccessoryArrowWhite(Drawable accessoryArrow) {
		this._accessoryArrowWhite = getDrawable(accessoryArrow);
	}
	public Drawable accessoryArrowWhite() {
		return getDrawable(_accessoryArrowWhite);
	}
	
	@Override
	public void copyFrom(EvStyle ref) {
		super.copyFrom(ref);
		
		if (ref instanceof EvStyleCommon) {
			EvStyleCommon refStyle = (EvStyleCommon)ref;
			textSizeVerySmall = refStyle.textSizeVerySmall;
			textSizeSmall = refStyle.textSizeSmall;
			textSizeNormal = refStyle.textSizeNormal;
			textSizeBig = refStyle.textSizeBig;
			textSizeVeryBig = refStyle.textSizeVeryBig;
			
			itemSizeHintVerySmall = refStyle.itemSizeHintVerySmall;
			itemSizeHintSmall = refStyle.itemSizeHintSmall;
			itemSizeHintNormal = refStyle.itemSizeHintNormal;
			itemSizeHintBig = refStyle.itemSizeHintBig;
			itemSizeHintVeryBig = refStyle.itemSizeHintVeryBig;
			
			widgetSpace = refStyle.widgetSpace;
			
			// Going through the getters means this style receives new drawables built from the
			// reference's, not the same objects.
			setAccessoryArrowBlack(refStyle.accessoryArrowBlack());
			setAccessoryArrowGray(refStyle.accessoryArrowGray());
			setAccessoryArrowWhite(refStyle.accessoryArrowWhite());
		}
	}
}
