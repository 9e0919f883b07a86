/*
 * Flips between two views using a serial group of two child EvBasicAnimations. The first child
 * turns the from view 90 degrees on one axis and shrinks it to 0.4, and the second turns the to
 * view in from the opposite sign and grows it from 0.4. onCreateAnimation builds the children, and
 * onUpdateAnimation binds both views, the alpha and the rotation axis, then hides the to view.
 * When the first child stops, onChildAniStop swaps the two views' visibility, and onStopAnimation
 * can detach the from view from its parent. Both views must be set before the group updates;
 * otherwise the update logs an error and returns false.
 */
package com.cynonex.EvFramework.util.animation;

import android.view.View;
import android.view.ViewGroup;

import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvAnimationGroup;
import com.cynonex.EvFramework.util.EvLog;

/**
 * 翻转动画视图<br />
 * 此动画会对FlipView进行自动的隐藏和显示处理
 */
public class EvAniFlip extends EvAnimationGroup
{
	/**
	 * 翻转起始面的朝向
	 */
	public enum FlipFrom
	{
		/**
		 * 左面（效果类似打开一本顺时针方向翻开的书）
		 */
		Left,
		/**
		 * 顶部
		 */
		Top,
		/**
		 * 右面（效果类似打开一本逆时针方向翻开的书）
		 */
		Right,
		/**
		 * 底部
		 */
		Bottom,
	}
	
	/**
	 * Selects the rotation axis and signs applied in onUpdateAnimation; the default is Right.
	 */
	private FlipFrom _flipFrom = FlipFrom.Right;

	private View _flipViewFrom = null;
	private View _flipViewTo = null;
	/**
	 * The two visibility flags are read in onUpdateAnimation and onAniStepFlipTo; the remove flag
	 * is read in onStopAnimation.
	 */
	private boolean _bAutoChangeVisibilityOfFlipViewFrom = true;
	private boolean _bAutoChangeVisibilityOfFlipViewTo = true;
	private boolean _bAutoRemoveFlipViewFromAfterFinish = true;
	
	/**
	 * The alpha at the halfway point: the from view ends at it and the to view starts from it, so
	 * the default 1 keeps both views opaque.
	 */
	private float _flipAlpha = 1.0f;
	
	/**
	 * Created in onCreateAnimation; onUpdateAnimation dereferences them, so it relies on
	 * onCreateAnimation having run first.
	 */
	private EvBasicAnimation _aniFrom = null;
	private EvBasicAnimation _aniTo = null;
	
	private void init()
	{
	}
	
	/**
	 * 空的构造方法
	 */
	public EvAniFlip()
	{
		super();
		this.init();
	}
	
	/**
	 * 参数初始化的构造方法<br />
	 * @param flipViewFrom 翻转起始的一面（这一面原本显示）
	 * @param flipViewTo 翻转结束后的一面（这一面翻转过程中为隐藏，翻转完毕后显示）
	 */
	public EvAniFlip(View flipViewFrom, View flipViewTo)
	{
		super();
		this.init();
		
		this.setFlipViewFrom(flipViewFrom);
		this.setFlipViewTo(flipViewTo);
	}
	
	/**
	 * 设置翻转起始面朝向
	 * @param flipFrom 翻转起始面朝向，{@link FlipFrom}取值
	 */
	public void setFlipFrom(FlipFrom flipFrom)
	{
		this._flipFrom = flipFrom;
	}
	
	/**
	 * 获取翻转起始面朝向
	 * @return 翻转起始面朝向，{@link FlipFrom}取值
	 */
	public FlipFrom getFlipFrom()
	{
		return this._flipFrom;
	}
	
	/**
	 * 设置翻转起始面（原本显示，翻转时显示此面）
	 * @param flipViewFrom 翻转起始面
	 */
	public void setFlipViewFrom(View flipViewFrom)
	{
		this._flipViewFrom = flipViewFrom;
	}
	
	/**
	 * 获取翻转起始面
	 * @return 翻转起始面
	 */
	public View getFlipViewFrom()
	{
		return this._flipViewFrom;
	}
	
	/**
	 * 设置翻转结束面（翻转完成后才显示，故初始状态为隐藏）
	 * @param flipViewTo 翻转结束面
	 */
	public void setFlipViewTo(View flipViewTo)
	{
		this._flipViewTo = flipViewTo;
	}
	
	/**
	 * 获取翻转结束面
	 * @return 翻转结束面
	 */
	public View getFlipViewTo()
	{
		return this._flipViewTo;
	}
	
	/**
	 * 设置是否自动更改起始面可见状态——翻转过程中为隐藏，默认为true
	 * @param value 是否自动更改起始面可见状态，默认为true
	 */
	public void setAutoChangeVisibilityOfFlipViewFrom(boolean value)
	{
		this._bAutoChangeVisibilityOfFlipViewFrom = value;
	}
	
	/**
	 * 获取是否自动更改起始面可见状态——翻转过程中为隐藏，默认为true
	 * @return 是否自动更改起始面可见状态，默认为true
	 */
	public boolean isAutoChangeVisibilityOfFlipViewFrom()
	{
		return this._bAutoChangeVisibilityOfFlipViewFrom;
	}
	
	/**
	 * 设置是否自动更改结束面可见状态——翻转结束时为可见，默认为true
	 * @param value 是否自动更改结束面可见状态，默认为true
	 */
	public void setAutoChangeVisibilityOfFlipViewTo(boolean value)
	{
		this._bAutoChangeVisibilityOfFlipViewTo = value;
	}
	
	/**
	 * 获取是否自动更改结束面可见状态——翻转结束时显示，默认为true
	 * @return 是否自动更改结束面可见状态，默认为true
	 */
	public boolean isAutoChangeVisibilityOfFlipViewTo()
	{
		return this._bAutoChangeVisibilityOfFlipViewTo;
	}
	
	/**
	 * 设置是否自动将起始面移除显示界面——翻转结束时将其移除，默认为true
	 * @param value 是否自动将起始面移除显示界面，默认为true
	 */
	public void setAutoRemoveFlipViewFromAfterFinish(boolean value)
	{
		this._bAutoRemoveFlipViewFromAfterFinish = value;
	}
	
	/**
	 * 获取是否自动将起始面移除显示界面——翻转结束时将其移除，默认为true
	 * @return 是否自动将起始面移除显示界面，默认为true
	 */
	public boolean isAutoRemoveFlipViewFromAfterFinish()
	{
		return this._bAutoRemoveFlipViewFromAfterFinish;
	}
	
	/**
	 * 设置翻面时的透明度
	 * @param flipAlpha 翻面时的透明度
	 */
	public void setFlipAlpha(float flipAlpha)
	{
		this._flipAlpha = flipAlpha;
	}
	
	/**
	 * 获取翻面时的透明度
	 * @return 翻面时的透明度
	 */
	public float getFlipAlpha()
	{
		return this._flipAlpha;
	}
	
	@Override
	protected void onCreateAnimation()
	{
		super.onCreateAnimation();
		// The shared edge-on scale: the from view shrinks to it and the to view grows from it, so
		// the two halves meet at the same size.
		float scale = 0.4f;
		
		this._aniFrom = new EvBasicAnimation();
		this.addAnimation(this._aniFrom);
		this._aniFrom.setCurve(EvAnimationCurve.EaseIn);
		this._aniFrom.scaleXTo = scale;
		this._aniFrom.scaleYTo = scale;
		
		this._aniTo = new EvBasicAnimation();
		this.addAnimation(this._aniTo);
		this._aniTo.setCurve(EvAnimationCurve.EaseOut);
		this._aniTo.scaleXFrom = scale;
		this._aniTo.scaleYFrom = scale;
		
		// Serial order makes the from child finish before the to child starts, which the
		// visibility swap in onChildAniStop depends on.
		this.setSerial(true);
		this.setAutoUpdateChildAnimationCurve(false);
		this.setAutoUpdateChildAnimationDuration(true);
	}
	
	@Override
	protected boolean onUpdateAnimation()
	{
		boolean bResult = false;
		// Views and angles are bound only when the base update succeeds; a missing view makes the
		// method return false.
		if (super.onUpdateAnimation())
		{
			if (null == this._flipViewFrom ||
					null == this._flipViewTo)
			{
				EvLog.e(this.getClass().getSimpleName(), "flip view not set");
			}
			else
			{
				// 设置Flip视图
				this._aniFrom.setViewToAnimate(this._flipViewFrom);
				this._aniFrom.alphaTo = this._flipAlpha;
				this._aniTo.setViewToAnimate(this._flipViewTo);
				this._aniTo.alphaFrom = this._flipAlpha;
				
				// 设置Flip方向
				switch (this._flipFrom)
				{
				case Left:
					this._aniFrom.rotateYTo = -90.0f;
					this._aniTo.rotateYFrom = 90.0f;
					break;
				case Top:
					this._aniFrom.rotateXTo = -90.0f;
					this._aniTo.rotateXFrom = 90.0f;
					break;
				case Right:
					this._aniFrom.rotateYTo = 90.0f;
					this._aniTo.rotateYFrom = -90.0f;
					break;
				case Bottom:
					this._aniFrom.rotateXTo = 90.0f;
					this._aniTo.rotateXFrom = -90.0f;
					break;
				default:
					break;
				}
				
				if (this._bAutoChangeVisibilityOfFlipViewTo)
				{
					// Keeps the to view out of sight while the first half runs; onAniStepFlipTo
					// shows it again.
					this._flipViewTo.setVisibility(View.GONE);
				}
				
				bResult = true;
			}
		}
		return bResult;
	}
	
	@Override
	protected void onChildAniStop(EvAnimation child)
	{
		super.onChildAniStop(child);
		// Only the first child's stop triggers the swap; the second child's stop adds nothing
		// here.
		if (child == this._aniFrom)
		{
			this.onAniStepFlipTo();
		}
	}
	
	/**
	 * Runs at the edge-on midpoint, where swapping the views is not visible; each change is gated
	 * by its own flag.
	 */
	private void onAniStepFlipTo()
	{
		// 交换A和B
		if (this._bAutoChangeVisibilityOfFlipViewFrom)
		{
			this._flipViewFrom.setVisibility(View.GONE);
		}
		if (this._bAutoChangeVisibilityOfFlipViewTo)
		{
			this._flipViewTo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStopAnimation()
	{
		// Detaches the from view only when its parent exists and is a ViewGroup, after the base
		// stop handling has run.
		super.onStopAnimation();

		// 移除冗余的FlipA
		if (this._bAutoRemoveFlipViewFromAfterFinish &&
				null != this._flipViewFrom.getParent() && 
				this._flipViewFrom.getParent() instanceof ViewGroup)
		{
			((ViewGroup) this._flipViewFrom.getParent()).removeView(this._flipViewFrom);
		}
	}
}
