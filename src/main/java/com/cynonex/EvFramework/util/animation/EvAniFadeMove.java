/*
 * A fade-and-move animation that moves a view along the line through its centre and a reference
 * point on the screen, fading to or from 0.2 alpha and scaling to or from `scale`. The direction
 * passed to the constructor decides which end, from or to, receives the computed offset, alpha and
 * scale; the other end is left to EvBasicAnimation. onUpdateSysAnimation recomputes the offset
 * from the view's current on-screen position, so the public tuning fields must be set before it
 * runs.
 */
package com.cynonex.EvFramework.util.animation;

import android.graphics.Rect;
import android.view.animation.Animation;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvAnimation;

/**
 * 淡入淡出移动动画<br />
 * 具体参数含义详见其中定义<br />
 * 默认动画时间-{@link EvAnimation#getDuration()}-：600ms
 */
public class EvAniFadeMove extends EvBasicAnimation
{
	@Override
	protected void onUpdateSysAnimation(Animation sysAnimation)
	{
		Rect viewFrameOnScreen = EvUIKit.getViewPos(getViewToAnimate());
		
		// 参照中心原点移动
		float screenWidth = EvUIKit.getScreenBounds().width();
		float screenHeight = EvUIKit.getScreenBounds().height();
		// With a 1080-pixel-wide screen, refCenterX 0.5 and a view centre at x 840, x = (840 −
		// 540) × 1.5 = 450 pixels.
		int x = (int) ((viewFrameOnScreen.exactCenterX() - this.refCenterX * screenWidth) * this.movePercentX);
		int y = (int) ((viewFrameOnScreen.exactCenterY() - this.refCenterY * screenHeight) * this.movePercentY);
		
		// 对齐到更大的移动分量
		int translatePixelXTmp;
		int translatePixelYTmp;
		// When alignment is on, the axis with the larger magnitude is kept; on a tie, such as x =
		// 100 and y = −100, y is kept and x becomes 0.
		boolean bAlignX = (Math.abs(x) > Math.abs(y));
		if (this.alignToXY)
		{
			translatePixelXTmp = bAlignX ? x : 0;
			translatePixelYTmp = bAlignX ? 0 : y;
		}
		else
		{
			translatePixelXTmp = x;
			translatePixelYTmp = y;
		}
		
		// 根据方向确定设置From还是To
		if (EvAniFadeMoveDirection.Out == this._direction)
		{
			this.translatePixelXTo = translatePixelXTmp;
			this.translatePixelYTo = translatePixelYTmp;
			this.scaleXTo = scale;
			this.scaleYTo = scale;
		}
		else
		{
			this.translatePixelXFrom = translatePixelXTmp;
			this.translatePixelYFrom = translatePixelYTmp;
			this.scaleXFrom = scale;
			this.scaleYFrom = scale;
		}
		
		// 父类功能
		super.onUpdateSysAnimation(sysAnimation);
	}
	
	/**
	 * 淡入淡出移动动画的方向
	 */
	public enum EvAniFadeMoveDirection
	{
		/**
		 * 从其他地方淡入进来到屏幕上
		 */
		In,
		/**
		 * 从屏幕上淡出走到其他位置
		 */
		Out,
	}
	
	/**
	 * 创建淡入淡出移动动画
	 * @param direction 淡入淡出移动动画的方向
	 */
	public EvAniFadeMove(EvAniFadeMoveDirection direction)
	{
		super();
		// Out eases in and hides the view after it stops; In eases out and keeps the view hidden
		// until it starts.
		this.setDuration(600);
		
		this._direction = direction;
		if (EvAniFadeMoveDirection.Out == direction)	// 淡出
		{
			this.setCurve(EvAnimationCurve.EaseIn);
			this.setHideTargetAfterStop(true);
			
			this.alphaTo = (0.2f);
		}
		else	// 淡入
		{
			this.setCurve(EvAnimationCurve.EaseOut);
			this.setHideTargetUntilStart(true);
			
			this.alphaFrom = (0.2f);
		}
	}
	
	private EvAniFadeMoveDirection _direction;
	/**
	 * 相对参照中心的x轴坐标（取0~1）
	 */
	public float refCenterX = 0.5f;
	/**
	 * 相对参照中心的y轴坐标（取0~1）
	 */
	public float refCenterY = 0.5f;
	/**
	 * 视图中心步进到参照中心的x轴方向坐标时，相对移动比例（取1为到达，1.5会越过参照中心线）
	 */
	public float movePercentX = 1.5f;
	/**
	 * 视图中心步进到参照中心的y轴方向坐标时，相对移动比例（取1为到达，1.5会越过参照中心线）
	 */
	public float movePercentY = 1.5f;
	/**
	 * x，y是否对齐到大小更大的一个
	 */
	public boolean alignToXY = false;
	/**
	 * 移动过程中的缩放比例范围（取1为不缩放）
	 */
	public float scale = 1.2f;
}
