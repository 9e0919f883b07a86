/*
 * Shows a content view in its own application window above the activity. It does this by adding a
 * FrameLayout container to the WindowManager with a WindowManager.LayoutParams object built in
 * initLayoutParams. The constructor builds the container, the parameters and default grow and
 * shrink animations. The setters then edit the parameters' flags, size, gravity and offsets, which
 * reach the WindowManager when show() adds the container. show() adds the window, notifies the
 * show listener and runs the show animation; hide() either runs the hide animation and removes the
 * window in its stop callback, or removes it at once through doHide(). Key events go to the
 * subclass hook, then to the registered listeners, then to normal dispatch.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗口。
 * 显示为一个浮在上层最内容框
 */
public class EvFloatingView
{
	/**
	 * 显示监听
	 */
	static public interface OnShowListener
	{
		public void onShow(EvFloatingView floatingView);
	}
	
	/**
	 * 隐藏监听
	 */
	static public interface OnHideListener
	{
		public void onHide(EvFloatingView floatingView);
	}
	
	/**
	 * 键盘事件监听
	 */
	static public interface OnKeyEventListener
	{
		/**
		 * Returning true stops the event from reaching later listeners and the container's normal
		 * dispatch.
		 */
		public boolean onKeyEvent(KeyEvent event);	
	}
	
	static private final String LOG_TAG = EvFloatingView.class.getSimpleName();
	
	
	/**
	 * 内容视图
	 */
	protected View m_contentView = null;
	
	/**
	 * 显示动画
	 */
	private EvAnimation _aniShow = null;
	
	/**
	 * 隐藏动画
	 */
	private EvAnimation _aniHide = null;
	
	/**
	 * 布局四个方向的外边距
	 */
	private EvMargin _margin = EvMargin.Zero;
	
	/**
	 * 布局内部的对齐方式
	 */
	private int _align = 0;
	
	/**
	 * 点击外部的窗口内容区域后是否立即隐藏
	 */
	private boolean _bHideWhenTouchOutside = true;
	
	/**
	 * 显示监听
	 */
	private OnShowListener _listenerOnShow = null;
	
	/**
	 * 隐藏监听
	 */
	private OnHideListener _listenerOnHide = null;
	
	/**
	 * 键盘事件监听列表
	 */
	private List<OnKeyEventListener> _onKeyEventListeners = new ArrayList<OnKeyEventListener>();
	
	/**
	 * 是否显示的标记
	 */
	private boolean _bShowFlag = false;
	
	/**
	 * 隐藏动画结束监听
	 */
	private EvAnimation.OnAnimationStopListener _onAniHideFinishListener = new EvAnimation.OnAnimationStopListener()
	{
		// Runs when the hide animation stops, so the window is removed only after that animation
		// has played; hide() attaches this listener to the hide animation on each call.
		@Override
		public void onAnimationStop(EvAnimation animation)
		{
			doHide();
		}
	};
	
	
	/**
	 * 上下文对象
	 */
	protected Context m_context = null;
	
	/**
	 * 布局参数对象
	 */
	private LayoutParams _layoutParams = null;
	
	/**
	 * 容器视图
	 * 显示时会被addview到WindowManager
	 */
	private FrameLayout _containerView = null;
	
	/**
	 * Expects an Activity context; any other context is only logged in init and the object is
	 * still built.
	 */
	public EvFloatingView(Context context)
	{
		init(context);
	}
	
	/**
	 * 设置用户是否可交互
	 * @param value - true则用户可交互, false则用户不可交互
	 */
	public void setUserInteractionEnabled(boolean value)
	{
		// Interaction is stored inverted as FLAG_NOT_TOUCHABLE, so true clears the flag and false
		// sets it, and a window with the flag set receives no touch events.
		if(value)
		{
			setFlag(LayoutParams.FLAG_NOT_TOUCHABLE, false);
		}
		else
		{
			setFlag(LayoutParams.FLAG_NOT_TOUCHABLE, true);
		}
	}
	
	/**
	 * 获取用户是否可交互
	 * @return true则用户可交互, false则用户不可交互
	 */
	public boolean isUserInteractionEnabled()
	{
		return !isFlagSet(LayoutParams.FLAG_NOT_TOUCHABLE);
	}
	
	/**
	 * 获取container视图
	 * @return
	 */
	public View _getRootView()
	{
		return _containerView;
	}
	
	/**
	 * 设置contentView
	 * 设置Content后自动对齐容器
	 * @param view
	 */
	public void setContentView(View view)
	{
		// The old content is detached before the new one is added, so through this method the
		// container holds at most one content view; passing null just empties it, and show() then
		// refuses to run.
		if(m_contentView != null)
		{
			_containerView.removeView(m_contentView);
		}
		
		m_contentView = view;
		
		if(m_contentView != null)
		{
			_containerView.addView(view, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
	}
	
	/**
	 * 获取contentView
	 * @return
	 */
	public View getContentView()
	{
		return m_contentView;
	}
	
	/**
	 * 设置显示动画
	 * @param animation
	 */
	public void setAniShow(EvAnimation animation)
	{
		_aniShow = animation;
	}
	
	/**
	 * 获取显示动画
	 * @return
	 */
	public EvAnimation getAniShow()
	{
		return _aniShow;
	}
	
	/**
	 * 设置隐藏动画
	 * @param animation
	 */
	public void setAniHide(EvAnimation animation)
	{
		_aniHide = animation;
	}
	
	/**
	 * 获取隐藏动画
	 * @return
	 */
	public EvAnimation getAniHide()
	{
		return _aniHide;
	}
	
	/**
	 * 设置窗口宽度
	 * @param width
	 */
	public void setWidth(int width)
	{
		// Width and height are written only into _layoutParams, which show() hands to
		// WindowManager.addView; nothing here calls updateViewLayout, so set them before showing.
		_layoutParams.width = width;
	}
	
	/**
	 * 获取窗口宽度
	 * @return
	 */
	public int getWidth()
	{
		return _layoutParams.width;
	}
	
	/**
	 * 设置窗口高度
	 * @param height
	 */
	public void setHeight(int height)
	{
		_layoutParams.height = height;
	}
	
	/**
	 * 获取窗口高度
	 * @return
	 */
	public int getHeight()
	{
		return _layoutParams.height;
	}
	
	/**
	 * 设置窗口外边距
	 * @param margin
	 */
	public void setMargin(EvMargin margin)
	{
		// A null margin falls back to zero margins, and gravity and the x/y offsets are recomputed
		// at once from the current align.
		_margin = (margin != null ? margin : EvMargin.Zero);
		updateMarginAndAlign();
	}
	
	/**
	 * 获取窗口外边距
	 * @return
	 */
	public EvMargin getMargin()
	{
		return _margin;
	}
	
	/**
	 * 设置窗口位置的对齐方式
	 * @param align
	 */
	public void setAlign(int align)
	{
		// An align rejected by EvAlign.isAlignInner is logged with a stack trace and ignored,
		// leaving the previous align and offsets in place.
		if(!EvAlign.isAlignInner(align))
		{
			EvLog.assertMsg(LOG_TAG, "only support inner align");
			EvLog.printStackTrace();
		}
		else
		{
			_align = align;
			updateMarginAndAlign();
		}
	}
	
	/**
	 * 获取窗口位置的对其方式
	 * @return
	 */
	public int getAlign()
	{
		return _align;
	}
	
	/**
	 * 设置窗口焦点可获取
	 * @param bFocusable - true 焦点可获取, false 焦点不可获取
	 */
	public void setFocusable(boolean bFocusable)
	{
		//设置value要与Flag中理解相反
		setFlag(LayoutParams.FLAG_NOT_FOCUSABLE, !bFocusable);
	}
	
	/**
	 * 获取窗口焦点是可获取
	 * @return
	 */
	public boolean isFocusable()
	{
		return !isFlagSet(LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	
	/**
	 * 是否显示在有键盘的窗口之上
	 * @param value
	 */
	public void setShowOverInputMethod(boolean value)
	{
		// Sets or clears FLAG_ALT_FOCUSABLE_IM in the window flags; like the other flag setters it
		// only edits _layoutParams.
		setFlag(LayoutParams.FLAG_ALT_FOCUSABLE_IM, value);
	}
	
	/**
	 * 是否显示在有键盘的窗口之上
	 * @return
	 */
	public boolean isShowOverInputMethod()
	{
		return isFlagSet(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	/**
	 * 设置窗口范围以外的区域点击后是否立即隐藏窗口，默认为立即隐藏
	 * 窗口范围是指的CotnentView占用的区域，外边距的区域不算在内
	 * @param bHideWhenTouchOutside - true并且windowview没有失焦，点击到外层后立即隐藏
	 */
	public void setHideWhenTouchOutside(boolean bHideWhenTouchOutside)
	{
		// Read by the container's touch listener on each ACTION_OUTSIDE event; it decides only
		// whether hide() is called, since the outside event is consumed either way.
		_bHideWhenTouchOutside = bHideWhenTouchOutside;
	}
	
	/**
	 * 点击外部时是否立即隐藏
	 * @return true并且windowview没有失焦，点击到外层后立即隐藏
	 */
	public boolean isHideWhenTouchOutside()
	{
		return _bHideWhenTouchOutside;
	}
	
	/**
	 * 设置显示窗口后，是否让除了显示区域的区域变暗
	 * @param bDimBackground - true则窗口以外部分变暗， false则不变暗
	 */
	public void setDimBackground(boolean bDimBackground)
	{
		// The strength of the dimming is dimAmount, set to 0.5 in initLayoutParams; it applies
		// only while FLAG_DIM_BEHIND is set.
		setFlag(LayoutParams.FLAG_DIM_BEHIND, bDimBackground);
	}
	
	/**
	 * 窗口外部是否变暗
	 * @return
	 */
	public boolean isDimBackground()
	{
		return isFlagSet(LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * 设置为全屏显示
	 * @param value
	 */
	public void setFullScreen(boolean value)
	{
		setFlag(LayoutParams.FLAG_FULLSCREEN, value);
	}
	
	/**
	 * 是否全屏显示
	 * @return
	 */
	public boolean isFullScreen()
	{
		return isFlagSet(LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * 设置show监听
	 * @param listener
	 */
	public void setOnShowListener(OnShowListener listener)
	{
		_listenerOnShow = listener;
	}
	
	/**
	 * 设置hide监听
	 * @param listener
	 */
	public void setOnHideListener(OnHideListener listener)
	{
		_listenerOnHide = listener;
	}
	
	/**
	 * 新增键盘事件监听
	 * @param listener
	 */
	public void addOnKeyEventListener(OnKeyEventListener listener)
	{
		assert(listener != null);
		// Listeners are asked in the order they were added, and duplicates are kept, so a listener
		// added twice is called twice.
		_onKeyEventListeners.add(listener);
	}
	
	/**
	 * 移除键盘事件监听
	 * @param listener
	 */
	public void removeOnKeyEventListener(OnKeyEventListener listener)
	{
		// ArrayList.remove(Object) drops only the first matching entry when the same listener was
		// added more than once.
		_onKeyEventListeners.remove(listener);
	}
	
	/**
	 * 移除指定位置的监听
	 * @param pos
	 */
	public void removeOnKeyEventListener(int pos)
	{
		// Later listeners shift down one index, and an out-of-range pos makes the list throw
		// IndexOutOfBoundsException.
		_onKeyEventListeners.remove(pos);
	}
	
	/**
	 * 获取键盘事件监听个数
	 * @return
	 */
	public int getOnKeyEventListenerCount()
	{
		return _onKeyEventListeners.size();
	}
	
	/**
	 * 获取指定位置的键盘事件监听
	 * @param pos
	 * @return
	 */
	public OnKeyEventListener getOnKeyEventListener(int pos)
	{
		return _onKeyEventListeners.get(pos);
	}
	
	protected boolean dispatchKeyEvent(KeyEvent event)
	{
		// Base hook that handles nothing; a subclass can override it to take key events before any
		// registered listener sees them.
		return false;
	}
	
	/**
	 * 打印视图树
	 * @param offsetMsg
	 */
	public void printViewTree(String offsetMsg)
	{
		EvLog.printViewTree(offsetMsg, _containerView);
	}
	
	/**
	 * 显示窗口
	 */
	public void show()
	{
		// Without content the call is logged and ignored, and the window is not added.
		if(m_contentView == null)
		{
			EvLog.assertMsg(LOG_TAG, "contentView = null");
			EvLog.printStackTrace();
		}
		else
		{
			// The show flag keeps the same container from being added to the WindowManager a
			// second time while it is already shown.
			if(!_bShowFlag)
			{
				_bShowFlag = true;
				
				// Visibility must be restored here because doHide leaves the container GONE.
				_containerView.setVisibility(View.VISIBLE);
				WindowManager wm = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
				
				wm.addView(_containerView, _layoutParams);
				
				if(_listenerOnShow != null)
				{
					// The listener runs after the window is added but before the show animation
					// starts.
					_listenerOnShow.onShow(this);
				}
				
				if(_aniShow != null)
				{
					// The animation targets the content view, not the container, so only the
					// content is animated inside the window.
					_aniShow.setViewToAnimate(m_contentView);
					_aniShow.startAnimation();
				}
			}
		}
	}
	
	/**
	 * 是否已显示
	 * @return
	 */
	public boolean isShow()
	{
		return _bShowFlag;
	}
	
	/**
	 * 隐藏窗口
	 */
	public void hide()
	{
		// Calling hide while not shown does nothing; _bShowFlag stays true until doHide runs, so a
		// second hide during the hide animation goes through this branch again.
		if(_bShowFlag)
		{
			//当有隐藏动画的时候，等动画结束后才从宿主窗口中移除自己
			if(_aniHide != null)
			{
				_aniHide.setViewToAnimate(m_contentView);
				// The listener is removed before it is added, so a hide call made before the
				// animation stops does not leave it registered twice.
				_aniHide.removeOnStopListener(_onAniHideFinishListener);
				_aniHide.addOnStopListener(_onAniHideFinishListener, true);
				_aniHide.startAnimation();
			}
			//没有隐藏动画的时候，立即从宿主窗口中移除自己
			else
			{
				doHide();
			}
		}
	}
	
	/**
	 * 执行隐藏，隐藏真正在此处发生
	 */
	private void doHide()
	{
		// The flag is cleared first, so show() works again afterwards, including when called from
		// inside the hide listener.
		_bShowFlag = false;
		
		_containerView.setVisibility(View.GONE);
		WindowManager wm = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
		// The window is removed before the hide listener runs, so the listener always sees the
		// container detached.
		wm.removeView(_containerView);
		
		if(_listenerOnHide != null)
		{
			_listenerOnHide.onHide(this);
		}
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context)
	{
		if(!(context instanceof Activity))
		{
			EvLog.assertMsg(LOG_TAG, "context must be Activity");
			EvLog.printStackTrace();
		}
		
		m_context = context;
		
		// Key dispatch runs in a fixed order: this object's dispatchKeyEvent hook, then each key
		// listener in list order, stopping at the first that returns true, then FrameLayout's
		// normal dispatch.
		_containerView = new FrameLayout(context){
			@Override public boolean dispatchKeyEvent(KeyEvent event)
			{
				if(EvFloatingView.this.dispatchKeyEvent(event))
				{
					return true;
				}
				else
				{
					for(int i = 0; i < _onKeyEventListeners.size(); ++i)
					{
						if(_onKeyEventListeners.get(i).onKeyEvent(event))
						{
							return true;
						}
					}
				}
				
				return super.dispatchKeyEvent(event);
			}
		};
		// With clipping off, content animated beyond the container's bounds is still drawn.
		_containerView.setClipChildren(false);
		
		//点击到窗口之外时
		_containerView.setOnTouchListener(new View.OnTouchListener(){
			@Override public boolean onTouch(View v, MotionEvent event)
			{
				boolean bHandle = false;
				
				// ACTION_OUTSIDE arrives only because initLayoutParams sets
				// FLAG_WATCH_OUTSIDE_TOUCH; any other action returns false and is left to normal
				// handling.
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					if(_bHideWhenTouchOutside)
					{
						hide();
					}
					bHandle = true;
				}
				
				return bHandle;
			}
		});
		
		// Must run before the setters below, which all write into _layoutParams.
		initLayoutParams(context);
		
		// The default show animation starts the content at 0.2 scale and 0.2 alpha, and the hide
		// animation ends there, both with duration 200. Callers can replace either one, or set
		// null to show or hide without animation.
		EvBasicAnimation aniShow = new EvBasicAnimation();
		aniShow.scaleXFrom = 0.2f;
		aniShow.scaleYFrom = 0.2f;
		aniShow.alphaFrom = 0.2f;
		aniShow.setDuration(200);
		setAniShow(aniShow);
		
		EvBasicAnimation aniHide = new EvBasicAnimation();
		aniHide.scaleXTo = 0.2f;
		aniHide.scaleYTo = 0.2f;
		aniHide.alphaTo = 0.2f;
		aniHide.setDuration(200);
		setAniHide(aniHide);
		
		setFocusable(true);
		setShowOverInputMethod(true);
		setHideWhenTouchOutside(true);
		setDimBackground(false);
	}
	
	/**
	 * 初始化LayoutParams
	 * @param context
	 */
	private void initLayoutParams(Context context)
	{
		_layoutParams = new WindowManager.LayoutParams();
		
		// FLAG_NOT_TOUCH_MODAL lets touches outside the window go to the windows behind it, and
		// FLAG_WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE; together they make
		// hide-on-outside-touch work.
		_layoutParams.flags = 0;
		_layoutParams.flags |= LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		_layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// A translucent pixel format lets transparent parts of the content show what lies beneath,
		// and windowAnimations 0 leaves only the EvAnimation to animate the window.
		_layoutParams.format = PixelFormat.TRANSLUCENT;
		_layoutParams.windowAnimations = 0;
		_layoutParams.dimAmount = 0.5f;
		
		setUserInteractionEnabled(true);
		
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// setAlign and setMargin both call updateMarginAndAlign, so the window starts centred with
		// zero offsets.
		setAlign(EvAlign.Center);
		setMargin(EvMargin.Zero);
		setHideWhenTouchOutside(true);
		setFocusable(true);
		setDimBackground(false);
	}
	
	/**
	 * 更新外边距和对齐方式信息
	 * 对齐位：0x02 左，0x20 右，0x08 上，0x80 下
	 */
	private void updateMarginAndAlign()
	{
		// Turns the align bits and margins into gravity plus x/y. With RIGHT or BOTTOM gravity the
		// WindowManager measures x or y inward from that edge, so each margin is used as it
		// stands. For example, align 0x02|0x08 with margins left 10 and top 20 gives LEFT|TOP, x
		// 10 and y 20.
		int gravity = 0;
		int x = 0;
		int y = 0;
		// Align 0 centres both ways and offsets by half the margin difference, e.g. left 10 and
		// right 30 give x = -10.
		if(_align == 0)
		{
			gravity |= Gravity.CENTER;
			x = (_margin.left - _margin.right) / 2;
			y = (_margin.top - _margin.bottom) / 2;
		}
		else
		{
			if((_align & 0x02) != 0)
			{
				gravity |= Gravity.LEFT;
				x = _margin.left;
			}
			if((_align & 0x20) != 0)
			{
				gravity |= Gravity.RIGHT;
				// If both the left and right bits are set, both gravities are added and x ends as
				// the right margin because it is assigned last; bottom likewise wins over top for
				// y.
				x = _margin.right;
			}
			if((_align & 0x08) != 0)
			{
				gravity |= Gravity.TOP;
				y = _margin.top;
			}
			if((_align & 0x80) != 0)
			{
				gravity |= Gravity.BOTTOM;
				y = _margin.bottom;
			}
			
			// With neither left nor right bit set the window is centred horizontally and x takes
			// half the left minus right margin; the vertical case below does the same with top and
			// bottom.
			if((_align & 0x02) == 0 && (_align & 0x20) == 0)
			{
				gravity |= Gravity.CENTER_HORIZONTAL;
				x = (_margin.left - _margin.right) / 2;
			}
			if((_align & 0x08) == 0 && (_align & 0x80) == 0)
			{
				gravity |= Gravity.CENTER_VERTICAL;
				y = (_margin.top - _margin.bottom) / 2;
			}
		}
		
		_layoutParams.x = x;
		_layoutParams.y = y;
		_layoutParams.gravity = gravity;
	}
	
	/**
	 * 设置或去掉flags中的某个字段
	 * flags中指定取值时存在
	 * @param bSet
	 */
	private void setFlag(int flag, boolean bSet)
	{
		// Only the given bits change; every other flag in _layoutParams is kept.
		if(bSet)
		{
			_layoutParams.flags |= flag;
		}
		else
		{
			_layoutParams.flags &= ~flag;
		}
	}
	
	/**
	 * 检查定制的标记是否已设置
	 * flags中指定字段存在值时为设置，否则为去掉
	 * @param flag
	 * @return
	 */
	private boolean isFlagSet(int flag)
	{
		// A flag value with several bits counts as set if any one of them is present.
		return (_layoutParams.flags & flag) != 0;
	}
}
