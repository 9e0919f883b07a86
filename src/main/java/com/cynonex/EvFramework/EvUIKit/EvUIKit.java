/*
 * Static helpers for screen metrics, view positions, rectangle alignment, text measurement and
 * bitmap or Drawable handling. Screen queries load the default display's metrics through the
 * application context into one shared DisplayMetrics. Some methods return shared cached Rects,
 * which the next call of the same method overwrites. The calcAlign overloads place a box of a
 * given size against a reference rectangle by EvAlign flags, and watermarkedImage uses them to
 * position one bitmap over another.
 */
package com.cynonex.EvFramework.EvUIKit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cynonex.EvFramework.util.EvAppContext;

public class EvUIKit
{
	/**
	 * Reused scratch objects shared by all callers; getScreenBounds and getUIBounds hand these
	 * exact Rects back, so copy them before calling again.
	 */
	private static DisplayMetrics _displayMetricsCache    = new DisplayMetrics();
	private static Rect           _screenBoundsCache      = new Rect();
	private static Rect           _uiBoundsCache          = new Rect();
	private static Rect           _viewPosInClientRectTmpCache = new Rect(); 
	
	/**
	 * Default Paint for text measurement when the caller passes none, so results reflect its
	 * default text size.
	 */
	private static final Paint _textSizeRefPaint = new Paint();//计算文字用

	//屏幕属性
	public static Rect getScreenBounds()
	{
		// Metrics are re-read on every call, so the result reflects the display at call time;
		// values are in pixels.
		Context context = EvAppContext.getAppContext();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(_displayMetricsCache);
		_screenBoundsCache.set(0, 0, _displayMetricsCache.widthPixels, _displayMetricsCache.heightPixels);
		return _screenBoundsCache;
	}
	
	/**
	 * Returns the shorter screen side in pixels, e.g. 1080 x 1920 gives 1080.0.
	 */
	public static float getScreenSize()
	{
		Context context = EvAppContext.getAppContext();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(_displayMetricsCache);
		return (float)Math.min(_displayMetricsCache.widthPixels, _displayMetricsCache.heightPixels);
	}
	
	public static int getScreenDensityDpi() 
	{
		Context context = EvAppContext.getAppContext();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(_displayMetricsCache);
		return _displayMetricsCache.densityDpi;
	}
	
	public static float getScreenDensity() {
		Context context = EvAppContext.getAppContext();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(_displayMetricsCache);
		return _displayMetricsCache.density;
	}
	
	//文本缩放系数
	public static float getTextScaleDensity()
	{
		Context context = EvAppContext.getAppContext();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(_displayMetricsCache);
		return _displayMetricsCache.scaledDensity;
	}
	
    /**
     * Returns the content view's edges relative to its parent in the shared cached Rect; before
     * layout they are all 0.
     */
    public static Rect getUIBounds(Activity activity) 
    {
    	View v = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
    	_uiBoundsCache.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    	return _uiBoundsCache;
    }
   
    //UI
	public static Rect getViewPos(View v)
	{
	    // A fresh Rect on each call, in root coordinates, covering only the visible part of the
	    // view.
	    Rect myViewRect = new Rect();
		v.getGlobalVisibleRect(myViewRect);
		return myViewRect;
	}
	
	public static Rect getViewPosInClientRect(View v)
	{
		Rect myViewRect = getViewPos(v);
		v.getWindowVisibleDisplayFrame(_viewPosInClientRectTmpCache);
		// Shifts by the top of the visible display frame only when the view starts below y = 0,
		// e.g. top 300 with a frame top of 75 becomes 225.
		if (myViewRect.top > 0)
		{
			myViewRect.top -= _viewPosInClientRectTmpCache.top;
			myViewRect.bottom -= _viewPosInClientRectTmpCache.top;
		}
		return myViewRect;
	}
	
	//得到View在View树中的相对位置
	public static Rect getViewPosInViewTree(View v) 
	{
	    return getViewPosInViewTree(v, null);
	}
    /**
     * Adds each view's left/top offset up the parent chain and stops before ancestor or at a
     * parent that is not a View, so the result is relative to ancestor; with null it climbs to the
     * topmost View and includes that View's own offset.
     */
    public static Rect getViewPosInViewTree(View v, View ancestor)
    {
        int left = v.getLeft();
        int top = v.getTop();
        
        View iter = v;
        while(iter.getParent() != null && iter.getParent() != ancestor && iter.getParent() instanceof View)
        {
        	iter = (View)iter.getParent();
        	left += iter.getLeft();
        	top += iter.getTop();
        }
        return new Rect(left, top, left + v.getWidth(), top + v.getHeight());
    }
	
	//矩形框的计算
	/**
	 * 计算一个矩形框的对齐方式
	 */
	public static Rect calcAlign(int align, Rect rect_ref, EvSize size_src) 
	{
		return calcAlign(align, rect_ref, size_src, 0, 0);
	}

	/**
	 * 计算一个矩形框的对齐方式
	 */
	public static Rect calcAlign( int align
									  , Rect rect_ref
									  , EvSize size_src
									  , int offset_x
									  , int offset_y)
	{
		// Horizontal flags are tested in the order Left, LeftInner, Right, RightInner, which
		// differs from EvAlign.setupRelativeLayoutParam, so with both Left and LeftInner set the
		// box goes outside.
		Rect new_rect = new Rect();
		   
		if ((align & EvAlign.Left) != 0)
		{
		    new_rect.left = rect_ref.left - size_src.width - offset_x;
		}
		else if ((align & EvAlign.LeftInner) != 0)
		{
		    new_rect.left = rect_ref.left + offset_x;
		}
		else if ((align & EvAlign.Right) != 0)
		{
		    new_rect.left = rect_ref.left + rect_ref.width() + offset_x;
		}
		else if ((align & EvAlign.RightInner) != 0)
		{
		    new_rect.left = rect_ref.left + rect_ref.width() - size_src.width - offset_x;
		}
		else
		{
		    new_rect.left = rect_ref.left + ( rect_ref.width() - size_src.width ) / 2;
		}

		if ((align & EvAlign.Top) != 0)
		{
		    new_rect.top = rect_ref.top - size_src.height - offset_y;
		}
		else if ((align & EvAlign.TopInner) != 0)
		{
		    new_rect.top = rect_ref.top + offset_y;
		}
		else if ((align & EvAlign.Bottom) != 0)
		{
		    new_rect.top = rect_ref.top + rect_ref.height() + offset_y;
		}
		else if ((align & EvAlign.BottomInner) != 0)
		{
		    new_rect.top = rect_ref.top + rect_ref.height() - size_src.height - offset_y;
		}
		else
		{
		    new_rect.top = rect_ref.top + ( rect_ref.height() - size_src.height ) / 2;
		}

		// E.g. ref (0,0,100,50), size 20x10, RightInner with offset 5 gives left 75, and with no
		// vertical flag top is (50-10)/2 = 20, giving (75,20,95,30).
		new_rect.right = new_rect.left + size_src.width;
		new_rect.bottom = new_rect.top +  size_src.height;
		return new_rect;
	}

	/**
	 * 计算一个矩形框的对齐方式
	 */
	public static Rect calcAlign( int align
								, Rect rect_ref
								, EvSize size_src
								, int u_margin_top
								, int u_margin_left
								, int u_margin_bottom
								, int u_margin_right)
	{
		// Margins arrive in top, left, bottom, right order; outer Left uses the right margin as
		// the gap and outer Right uses the left margin, since those sides face the reference edge.
		Rect new_rect = new Rect();
	    
		if ((align & EvAlign.Left) != 0)
		{
		    new_rect.left = rect_ref.left - size_src.width - u_margin_right;
		}
		else if ((align & EvAlign.LeftInner) != 0)
		{
		    new_rect.left = rect_ref.left + u_margin_left;
		}
		else if ((align & EvAlign.Right) != 0)
		{
		    new_rect.left = rect_ref.left + rect_ref.width() + u_margin_left;
		}
		else if ((align & EvAlign.RightInner) != 0)
		{
		    new_rect.left = rect_ref.left + rect_ref.width() - size_src.width - u_margin_right;
		}
		else
		{
		    // Centres inside the reference shrunk by both margins, e.g. width 100, left 10, right
		    // 30 and size 20 give 10 + (100-10-30-20)/2 = 30.
		    new_rect.left = rect_ref.left + u_margin_left 
		        + ( rect_ref.width() - u_margin_left - u_margin_right - size_src.width ) / 2;
		}

		if ((align & EvAlign.Top) != 0)
		{
		    new_rect.top = rect_ref.top - size_src.height - u_margin_bottom;
		}
		else if ((align & EvAlign.TopInner) != 0)
		{
		    new_rect.top = rect_ref.top + u_margin_top;
		}
		else if ((align & EvAlign.Bottom) != 0)
		{
		    new_rect.top = rect_ref.top + rect_ref.height() + u_margin_top;
		}
		else if ((align & EvAlign.BottomInner) != 0)
		{
		    new_rect.top = rect_ref.top + rect_ref.height() - size_src.height - u_margin_bottom;
		}
		else
		{
		    new_rect.top = rect_ref.top + u_margin_top 
		        + ( rect_ref.height() - u_margin_top - u_margin_bottom - size_src.height ) / 2;
		}
		
		new_rect.right = new_rect.left + size_src.width;
		new_rect.bottom = new_rect.top + size_src.height;
		return new_rect;
	}
	
	public static Rect calcAlign( int align
								, Rect rect_ref
								, EvSize size_src
								, EvMargin margin)
	{
		// A null margin falls back to the shared Zero instance.
		if (margin == null)
			margin = EvMargin.Zero;
	    return calcAlign(align, rect_ref, size_src, margin.top, margin.left, margin.bottom, margin.right);
	}
	
	//计算字符串的大小
	public static float getTextWidth(String text) {
		return getTextWidth(text, null);
	}
	public static float getTextWidth(String text, Paint refpaint) {
		// Null selects the shared default Paint; measureText returns the advance width in pixels.
		Paint paint = refpaint == null ? _textSizeRefPaint : refpaint;
		return paint.measureText(text);
	}
	public static float getTextHeight(String text) {
		return getTextHeight(text, null);
	}
	public static float getTextHeight(String text, Paint refpaint) {
		Paint paint = refpaint == null ? _textSizeRefPaint : refpaint;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent - ascent is the full line extent, taken from the paint's
		// font metrics and rounded up, e.g. ascent -11.2 and descent 2.9 give 15.
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	//图片操作
	public static Bitmap scaledImage(Bitmap image_src, EvSize nsize_target)
    {
        // The true flag enables filtering while scaling; the target size must be positive or
        // Bitmap.createScaledBitmap throws.
        return Bitmap.createScaledBitmap(image_src, nsize_target.width, nsize_target.height, true);
	}
	
	private static Rect _watermarkedImageRectCache = new Rect();
	private static EvSize _watermarkedImageSizeCache = new EvSize();
	public static Bitmap watermarkedImage(Bitmap image_src, Bitmap image_wat)
	{
		return watermarkedImage(image_src, image_wat, EvAlign.RightInner | EvAlign.BottomInner, EvMargin.Zero);
	}
	public static Bitmap watermarkedImage(Bitmap image_src, Bitmap image_wat
										, int dwAlign, EvMargin margin)
	{
		// If either bitmap is null, the source object itself is returned as is.
		if((null == image_src) || (null == image_wat)) 
			return image_src;
		
		int src_width = image_src.getWidth();
		int src_height = image_src.getHeight();
		int wat_width = image_wat.getWidth();
		int wat_height = image_wat.getHeight();
		
		_watermarkedImageRectCache.set(0, 0, src_width, src_height);
		_watermarkedImageSizeCache.set(wat_width, wat_height);
		
		Rect rect = calcAlign(dwAlign, _watermarkedImageRectCache, _watermarkedImageSizeCache, margin);
		
		// Draws onto a new ARGB_8888 bitmap the size of the source, so neither input is changed;
		// the watermark is drawn second so it lands on top, and any part outside the bounds is cut
		// off.
		Bitmap result = Bitmap.createBitmap(src_width, src_height,	Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(image_src, 0,	0, null);
		canvas.drawBitmap(image_wat, rect.left, rect.top, null);
		
		return result;
	}
    
	//Drawable操作 
	/**
	 * 对一个Drawable进行clone
	 */
    public static Drawable mutateDrawable(Drawable src) {
        if(src == null) return null;

        // Returns a new mutated Drawable with its own copy of the constant state; without a
        // constant state the source itself is mutated and returned.
        Drawable.ConstantState state = src.getConstantState();
        if (state == null) return src.mutate();
        return state.newDrawable().mutate();
    }
}
