/*
 * Moves a view from a start point to an end point given in screen coordinates, using separate
 * easing on x and y so the path can bend. The defaults, linear x with ease-in y, keep a steady
 * horizontal speed while the vertical speed increases, like an object thrown sideways and falling.
 * onSysAnimationFrameInit turns both points into offsets from the view's current centre, and each
 * onSysAnimationFrameUpdate adds a translation to the matrix after the base class has set its own.
 * The points are read only at frame init, so they must be set before the animation starts.
 */
package com.cynonex.EvFramework.util.animation;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.Transformation;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;

/**
 * 抛物线移动动画<br />
 * 默认动画时间-{@link EvAnimation#getDuration()}-：700ms
 */
public class EvAniParabola extends EvBasicAnimation
{
	private EvAnimationCurve _xCurve;
	private EvAnimationCurve _yCurve;
	
	/**
	 * 默认构造方法
	 */
	public EvAniParabola()
	{
		super();
		// Together with the 700 ms duration, these are the defaults the class documents.
		this._xCurve = EvAnimationCurve.Linear;
		this._yCurve = EvAnimationCurve.EaseIn;
		
		this.setDuration(700);
	}
	
	/**
	 * 设置X轴曲线类型
	 * @param value X轴曲线类型，取值{@link EvAnimationCurve#Linear}、{@link EvAnimationCurve#EaseIn}、{@link EvAnimationCurve#EaseOut}<br />
	 * 默认值为{@link EvAnimationCurve#Linear}
	 */
	public void setParabolaXCurve(EvAnimationCurve value)
	{
		this._xCurve = value;
	}
	
	/**
	 * 获取X轴曲线类型
	 * @return X轴曲线类型，取值{@link EvAnimationCurve#Linear}、{@link EvAnimationCurve#EaseIn}、{@link EvAnimationCurve#EaseOut}<br />
	 */
	public EvAnimationCurve getParabolaXCurve()
	{
		return this._xCurve;
	}
	
	/**
	 * 设置Y轴曲线类型
	 * @param value Y轴曲线类型，取值{@link EvAnimationCurve#Linear}、{@link EvAnimationCurve#EaseIn}、{@link EvAnimationCurve#EaseOut}<br />
	 * 默认值为{@link EvAnimationCurve#EaseIn}
	 */
	public void setParabolaYCurve(EvAnimationCurve value)
	{
		this._yCurve = value;
	}
	
	/**
	 * 获取Y轴曲线类型
	 * @return Y轴曲线类型，取值{@link EvAnimationCurve#Linear}、{@link EvAnimationCurve#EaseIn}、{@link EvAnimationCurve#EaseOut}<br />
	 */
	public EvAnimationCurve getParabolaYCurve()
	{
		return this._yCurve;
	}
	
	/**
	 * The setters copy coordinates in, and a null argument resets the point to (0, 0); the getter
	 * returns this same Point, so changing it changes the animation.
	 */
	private Point _parabolaFrom = new Point();
	
	/**
	 * 设置抛物线起点
	 * @param value 抛物线动画起点
	 */
	public void setParabolaFrom(Point value)
	{
		if (null != value)
		{
			this._parabolaFrom.set(value.x, value.y);
		}
		else
		{
			this._parabolaFrom.set(0, 0);
		}
	}
	/**
	 * 设置抛物线起点
	 * @param x 抛物线动画起点x坐标
	 * @param y 抛物线动画起点y坐标
	 */
	public void setParabolaFrom(int x, int y)
	{
		this._parabolaFrom.set(x, y);
	}
	/**
	 * 获取抛物线起点
	 * @return 抛物线起点
	 */
	public Point getParabolaFrom()
	{
		return this._parabolaFrom;
	}
	
	private Point _parabolaTo = new Point();
	/**
	 * 设置抛物线终点
	 * @param value 抛物线动画终点
	 */
	public void setParabolaTo(Point value)
	{
		if (null != value)
		{
			this._parabolaTo.set(value.x, value.y);
		}
		else
		{
			this._parabolaTo.set(0, 0);
		}
	}
	/**
	 * 设置抛物线终点
	 * @param x 抛物线动画终点x坐标
	 * @param y 抛物线动画终点y坐标
	 */
	public void setParabolaTo(int x, int y)
	{
		this._parabolaTo.set(x, y);
	}
	/**
	 * 获取抛物线终点
	 * @return 抛物线动画终点
	 */
	public Point getParabolaTo()
	{
		return this._parabolaTo;
	}

	/**
	 * Computed once in onSysAnimationFrameInit; each frame update reads only these values.
	 */
	private int m_initFromX = 0;
	private int m_initFromY = 0;
	private int m_rangeX = 0;
	private int m_rangeY = 0;
	
	@Override
	protected void onSysAnimationFrameInit(int width, int height)
	{
		super.onSysAnimationFrameInit(width, height);
		Rect viewFrame = EvUIKit.getViewPos(this.getViewToAnimate());
		
		// With the view centre at (300, 500), from (100, 100) and to (400, 900), initFrom is
		// (−200, −400) and range is (300, 800).
		this.m_initFromX = this.getParabolaFrom().x - viewFrame.centerX();
		this.m_initFromY = this.getParabolaFrom().y - viewFrame.centerY();
		this.m_rangeX = this.getParabolaTo().x - this.getParabolaFrom().x;
		this.m_rangeY = this.getParabolaTo().y - this.getParabolaFrom().y;
	}
	
	@Override
	protected void onSysAnimationFrameUpdate(float interpolatedTime, Transformation t, int width, int height)
	{
		super.onSysAnimationFrameUpdate(interpolatedTime, t, width, height);
		
		Matrix matrix = t.getMatrix();
		
		int x = 0, y = 0;
		
		// Linear uses t, EaseIn uses t to the fourth power and EaseOut uses the fourth root of t;
		// at t = 0.5 with rangeX 300 these add 150, 18 and 252 pixels.
		switch (this.getParabolaXCurve())
		{
		case Linear:
			x = this.m_initFromX + (int)(this.m_rangeX * interpolatedTime);
			break;
		case EaseIn:
			x = this.m_initFromX + (int)(this.m_rangeX 
					* interpolatedTime * interpolatedTime* interpolatedTime* interpolatedTime);
			break;
		case EaseOut:
			x = this.m_initFromX + (int)(this.m_rangeX
					* Math.sqrt(Math.sqrt(interpolatedTime)));
			break;
		default:
			// An unexpected curve is logged and leaves x at 0, so the view gets no translation on
			// that axis.
			EvLog.shouldNotGoHere(this.getClass().getSimpleName());
			break;
		}
		
		switch (this.getParabolaYCurve())
		{
		case Linear:
			y = this.m_initFromY + (int)(this.m_rangeY * interpolatedTime);
			break;
		case EaseIn:
			y = this.m_initFromY + (int)(this.m_rangeY 
					* interpolatedTime * interpolatedTime* interpolatedTime* interpolatedTime);
			break;
		case EaseOut:
			y = this.m_initFromY + (int)(this.m_rangeY
					* Math.sqrt(Math.sqrt(interpolatedTime)));
			break;
		default:
			EvLog.shouldNotGoHere(this.getClass().getSimpleName());
			break;
		}
		
		// At t = 1 in the earlier example x = −200 + 300 = 100, which moves the centre from 300 to
		// 400, the end point; postTranslate adds this after the base transform, so the shift is
		// not scaled.
		matrix.postTranslate(x, y);
	}
}
