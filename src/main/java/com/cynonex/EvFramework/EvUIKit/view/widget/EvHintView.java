/*
 * Shows a hint view in a full-screen floating overlay, placed against a reference view, with a
 * tinted mask around that view. EvHintView only stores settings; the inner _FloatingViewContent
 * reads them through its owner when it measures and lays out. Size, align, margin, ref view and
 * auto-fix therefore take effect at the next layout, while the hint view and mask color are pushed
 * into the content as soon as they are set. Clicks on the mask call hide() according to the two
 * touch flags. Construction wires the overlay to fill its parent, fade in and out, and use a
 * half-transparent black mask.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.lang.ref.WeakReference;

public class EvHintView
{
	private View _refView = null;
	private View _hintView = null;
	private boolean _hintViewAutoFixPosition = true;
	private int _hintWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int _hintHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int _hintAlign = EvAlign.Top;
	private EvMargin _hintMargin = new EvMargin(EvMargin.Zero);
	private int _hintMaskColor = 0x00000000;
	private boolean _hideWhenTouchOutside = true;
	private boolean _hideWhenTouchInside = true;
	
	private EvFloatingView _floatingView = null;
	private _FloatingViewContent _floatingViewContent = null;
	
	public EvHintView(Context context)
	{
		init(context);
	}
	
	public void setRefView(View refView)
	{
		_refView = refView;
	}
	
	public View getRefView()
	{
		return _refView;
	}
	
	public void setHintView(View hintView)
	{
		_hintView = hintView;
		// Replaces any hint view already in the content; passing null just removes the old one.
		_floatingViewContent.changeHintView(_hintView);
	}
	
	public View getHintView()
	{
		return _hintView;
	}
	
	/**
	 * 设置是否自动修复提示框位置。当ref位置不居中时，容易出现提示框显示位置显示于可视区域外， 如果设置此项为true时，当出现位置不正确的情况时
	 * 会自动修复其位置到可视区域内。
	 */
	public void setHintViewAutoFixPosition(boolean value)
	{
		_hintViewAutoFixPosition = value;
	}
	
	public boolean isHintViewAutoFixPosition()
	{
		return _hintViewAutoFixPosition;
	}
	
	/**
	 * A width above zero is an exact pixel size; zero or a negative LayoutParams constant such as
	 * the default WRAP_CONTENT means at most the overlay width (see onMeasure). Height follows the
	 * same rule.
	 */
	public void setHintWidth(int width)
	{
		_hintWidth = width;
	}
	
	public int getHintWidth()
	{
		return _hintWidth;
	}
	
	public void setHintHeight(int height)
	{
		_hintHeight = height;
	}
	
	public int getHintHeight()
	{
		return _hintHeight;
	}
	
	/**
	 * 确定是要放在ref的哪个位置哪个方向
	 */
	public void setHintAlign(int align)
	{
		_hintAlign = align;
	}
	
	public int getHintAlign()
	{
		return _hintAlign;
	}
	
	public void setHintMargin(EvMargin margin)
	{
		_hintMargin = new EvMargin(margin);
	}
	
	public EvMargin getHintMargin()
	{
		return _hintMargin;
	}
	
	public void setHintMaskColor(int color)
	{
		_hintMaskColor = color;
		// Only the four outer masks are tinted, so the reference view stays visible through the
		// uncolored center mask.
		_floatingViewContent.changeHintMaskColor(_hintMaskColor);
	}
	
	public int getHintMaskColor()
	{
		return _hintMaskColor;
	}
	
	public void setHideWhenTouchOutside(boolean value)
	{
		_hideWhenTouchOutside = value;
	}
	
	public boolean isHideWhenTouchOutside()
	{
		return _hideWhenTouchOutside;
	}
	
	public void setHideWhenTouchInside(boolean value)
	{
		_hideWhenTouchInside = value;
	}
	
	public boolean isHideWhenTouchInside()
	{
		return _hideWhenTouchInside;
	}
	
	public void setOnShowListener(EvFloatingView.OnShowListener showListener)
	{
		_floatingView.setOnShowListener(showListener);
	}
	
	public void setOnHideListener(EvFloatingView.OnHideListener hideListener)
	{
		_floatingView.setOnHideListener(hideListener);
	}
	
	public void show()
	{
		_floatingView.show();
	}
	
	public void hide()
	{
		_floatingView.hide();
	}
	
	public boolean isShow()
	{
		return _floatingView.isShow();
	}
	
	/**
	 * The content must exist before setHintMaskColor runs, because that setter forwards to it.
	 */
	private void init(Context context)
	{
		_floatingViewContent = new _FloatingViewContent(context, this);
		_floatingView = new EvFloatingView(context);
		_floatingView.setContentView(_floatingViewContent);
		_floatingView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		_floatingView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		EvBasicAnimation aniShow = new EvBasicAnimation();
		aniShow.alphaFrom = 0.0f;
		_floatingView.setAniShow(aniShow);
		
		EvBasicAnimation aniHide = new EvBasicAnimation();
		aniHide.alphaTo = 0.0f;
		_floatingView.setAniHide(aniHide);
		
		// Alpha 128 of 255 gives a roughly half-transparent black mask by default.
		setHintMaskColor(Color.argb(128, 0, 0, 0));
	}
	
	private static class _FloatingViewContent extends ViewGroup
	{
		/**
		 * Held weakly. The owner is also kept reachable through _ownerHolder, so get() does not
		 * return null while this view exists.
		 */
		private WeakReference<EvHintView> owner = null;
		private EvHintView _ownerHolder = null;
		private View _hintViewSaved = null;
		private View _maskTop = null;
		private View _maskLeft = null;
		private View _maskRight = null;
		private View _maskBottom = null;
		private View _maskCenter = null;
		private OnClickListener _onClickListener = new OnClickListener()
		{
			@Override public void onClick(View view)
			{
				// Used by the four outer masks: a tap outside the reference view area.
				if (owner.get()._hideWhenTouchOutside)
				{
					owner.get().hide();
				}
			}
		};
		private OnClickListener _onClickInsideListener = new OnClickListener()
		{
			@Override public void onClick(View view)
			{
				// Used only by the center mask that sits over the reference view.
				if (owner.get()._hideWhenTouchInside)
				{
					owner.get().hide();
				}
			}
		};
		
		public _FloatingViewContent(Context context, EvHintView owner)
		{
			super(context);
			init(context);
			this.owner = new WeakReference<EvHintView>(owner);
			_ownerHolder = owner;
		}
		
		@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// The overlay always takes the full spec size, whatever the spec mode.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
			        MeasureSpec.getSize(heightMeasureSpec));
			// Only the hint view is measured; the mask views get explicit bounds in onLayout
			// without being measured.
			if (owner.get()._hintView != null)
			{
				int w;
				int h;
				
				if (owner.get()._hintWidth > 0)
				{
					w = MeasureSpec.makeMeasureSpec(owner.get()._hintWidth, MeasureSpec.EXACTLY);
				} else
				{
					w = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
					        MeasureSpec.AT_MOST);
				}
				
				if (owner.get()._hintHeight > 0)
				{
					h = MeasureSpec.makeMeasureSpec(owner.get()._hintHeight, MeasureSpec.EXACTLY);
				} else
				{
					h = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
					        MeasureSpec.AT_MOST);
				}
				
				owner.get()._hintView.measure(w, h);
			}
		}
		
		@Override protected void onLayout(boolean isChanged, int l, int t, int r, int b)
		{
			final int conentWidth = r - l;
			final int contentHeight = b - t;
			// With no reference view, the top mask covers the whole overlay, the other masks
			// collapse to zero size, and the hint is aligned inside the full overlay.
			if (owner.get()._refView == null)
			{
				_maskTop.layout(0, 0, conentWidth, contentHeight);
				_maskLeft.layout(0, 0, 0, 0);
				_maskRight.layout(0, 0, 0, 0);
				_maskBottom.layout(0, 0, 0, 0);
				_maskCenter.layout(0, 0, 0, 0);
				if (owner.get()._hintView != null)
				{
					Rect rRect = EvUIKit.calcAlign(owner.get()._hintAlign, new Rect(0, 0,
					        conentWidth, contentHeight), new EvSize(
					        owner.get()._hintView.getMeasuredWidth(),
					        owner.get()._hintView.getMeasuredHeight()), owner.get()._hintMargin);
					owner.get()._hintView.layout(rRect.left, rRect.top, rRect.right, rRect.bottom);
				}
			} else
			{
				// The reference rectangle splits the overlay: top and bottom strips span the full
				// width, left and right strips span only the rectangle's height, and the center
				// mask covers the rectangle itself.
				Rect sRect = EvUIKit.getViewPosInClientRect(owner.get()._refView);
				_maskTop.layout(0, 0, conentWidth, sRect.top);
				_maskLeft.layout(0, sRect.top, sRect.left, sRect.bottom);
				_maskRight.layout(sRect.right, sRect.top, conentWidth, sRect.bottom);
				_maskBottom.layout(0, sRect.bottom, conentWidth, contentHeight);
				_maskCenter.layout(sRect.left, sRect.top, sRect.right, sRect.bottom);
				
				if (owner.get()._hintView != null)
				{
					Rect rRect = EvUIKit.calcAlign(owner.get()._hintAlign, sRect, new EvSize(
					        owner.get()._hintView.getMeasuredWidth(),
					        owner.get()._hintView.getMeasuredHeight()), owner.get()._hintMargin);
					// Shifts the hint back inside the overlay without resizing it. For example,
					// with width 1080 and a hint at 900..1200, delta is 120 and the hint moves to
					// 780..1080. The left check runs after the right one, so a hint wider than the
					// overlay ends up pinned at left 0. Vertical fixing works the same way.
					if (owner.get()._hintViewAutoFixPosition)
					{
						if (rRect.right > conentWidth)
						{
							int delta = rRect.right - conentWidth;
							rRect.left -= delta;
							rRect.right -= delta;
						}
						if (rRect.left < 0)
						{
							int delta = -rRect.left;
							rRect.left += delta;
							rRect.right += delta;
						}
						
						if (rRect.bottom > contentHeight)
						{
							int delta = rRect.bottom - contentHeight;
							rRect.top -= delta;
							rRect.bottom -= delta;
						}
						if (rRect.top < 0)
						{
							int delta = -rRect.top;
							rRect.top += delta;
							rRect.bottom += delta;
						}
					}
					owner.get()._hintView.layout(rRect.left, rRect.top, rRect.right, rRect.bottom);
				}
			}
		}
		
		public void changeHintView(View hintView)
		{
			// The old hint view is removed first, so at most one hint view is a child of the
			// content at a time.
			if (_hintViewSaved != null)
			{
				removeView(_hintViewSaved);
			}
			_hintViewSaved = hintView;
			if (_hintViewSaved != null)
			{
				addView(_hintViewSaved);
			}
		}
		
		public void changeHintMaskColor(int color)
		{
			_maskTop.setBackgroundColor(color);
			_maskLeft.setBackgroundColor(color);
			_maskRight.setBackgroundColor(color);
			_maskBottom.setBackgroundColor(color);
		}
		
		/**
		 * The masks are added before any hint view, so a hint view added later draws above them.
		 */
		private void init(Context context)
		{
			_maskTop = new View(context);
			addView(_maskTop);
			_maskTop.setOnClickListener(_onClickListener);
			_maskLeft = new View(context);
			addView(_maskLeft);
			_maskLeft.setOnClickListener(_onClickListener);
			_maskRight = new View(context);
			addView(_maskRight);
			_maskRight.setOnClickListener(_onClickListener);
			_maskBottom = new View(context);
			addView(_maskBottom);
			_maskBottom.setOnClickListener(_onClickListener);
			_maskCenter = new View(context);
			addView(_maskCenter);
			_maskCenter.setOnClickListener(_onClickInsideListener);
		}
	}
}
