/*
 * Builds a dialog on top of an EvFloatingView that fills the window. The floating view hosts a
 * full-size _WindowLayout, which holds a _ContainerLayout, which holds the caller's content view.
 * init wires these three layers, installs default scale-and-fade show and hide animations, and
 * takes margins and background from EvStyleDialog's default style. show() and hide() drive the
 * floating view and animate the container; a hide with an animation leaves the floating view up
 * until that animation stops. Back-key handling runs through the container's dispatchKeyEvent.
 * Placement runs through the window layout's onLayout, which calls onLayoutDialog with the width,
 * height, align and margin fields.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleDialog;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.lang.ref.WeakReference;

/**
 * Every method that touches m_floatingView, m_windowView, m_containerView or
 * m_contentViewLayoutParams relies on init having created them, which the only constructor does
 * first.
 */
public class EvDialog {
	
	/** 对话框显示监听 */
	public interface OnShowListener {
		
		/**
		 * 对话框显示
		 * @param dialog 对话框对象
		 */
		public abstract void onShow( EvDialog dialog );
	}
	
	/** 对话框隐藏监听 */
	public interface OnHideListener {
		
		/**
		 * 对话框隐藏
		 * @param dialog 对话框对象
		 */
		public abstract void onHide( EvDialog dialog );
	}
	
	/** 对话框退出按钮事件监听 */
	public interface OnBackClickListener {
		
		/**
		 * 点击对话框退出按钮事件
		 * @param dialog 事件触发的对话框对象
		 * @return 是否处理了该事件
		 */
		public abstract boolean onBackClick( EvDialog dialog );
	}
	
	/** 按键事件监听 */
	public static interface OnKeyListener {
		
		/**
		 * 按键事件
		 * @param dialog 事件触发的对话框对象
		 * @param keyCode 按键值
		 * @param event 按键事件
		 * @return 是否处理了该按键事件
		 */
		public abstract boolean onKey( EvDialog dialog, int keyCode, KeyEvent event );
	}
	
	/**
	 * Shared by every EvDialog instance; onLayoutDialog refills both before each use, so their
	 * contents mean something only within a single call.
	 */
	private static Rect _onLayoutDialogRectCache = new Rect();		///< 用于刷新对话框布局的缓存变量
	private static EvSize _onLayoutDialogSizeCache = new EvSize();	///< 用于刷新对话框布局的缓存变量
	
	/**
	 * Copied into the container's layout params on every measure and layout pass; setDialogWidth
	 * itself requests no layout, so a change shows up at the next pass.
	 */
	private int _dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;		///< 对话框的宽度，LayoutParams.WRAP_CONTENT或LayoutParams.MATCH_PARENT表示与父对象大小相关
	private int _dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT; 		///< 对话框的高度，LayoutParams.WRAP_CONTENT或LayoutParams.MATCH_PARENT表示与父对象大小相关
	/**
	 * Passed to EvUIKit.calcAlign in onLayoutDialog; init replaces the initial 0 with
	 * EvAlign.Center.
	 */
	private int _dialogAlign = 0;								///< 对话框对齐方式，取值参见EvUIKit中以ALIGN_开头的常量，如EvUIKit.ALIGN_CENTER_HORIZONTAL
	/**
	 * Used twice: as the container's RelativeLayout margins in onMeasure and as the margin
	 * argument to calcAlign. setDialogMargin keeps it non-null.
	 */
	private EvMargin _dialogMargin = EvMargin.Zero;				///< 对话框边界
	private Drawable _dialogBackgroundDrawable = null;			///< 对话框背景图
	private EvMargin _dialogContentMargin = EvMargin.Zero;		///< 内容与对话框边框之间的空余
	
	private OnShowListener _listenerOnShow = null;				///< 对话框显示通知事件接口
	private OnHideListener _listenerOnHide = null;				///< 对话框隐藏通知事件接口
	/**
	 * Only forceHideView sets this to true, and only while the dialog is shown; show() and hide()
	 * reset it to false and make the window view visible again.
	 */
	private boolean _forceHideView = false;						///< 强制隐藏对话框区域，用于遮挡和置灰对象中的对话框区域判断
	/**
	 * Cleared by the floating view's hide callback in init, after OnHideListener has run, so a
	 * hide listener can still read the result.
	 */
	private Object _dialogResult = null;						///< 对话框返回值
	private EvAnimation _aniShow = null;						///< 对话框显示动画
	private EvAnimation _aniHide = null;						///< 对话框隐藏动画
	
	private OnBackClickListener _listenerOnBackClick = null;	///< 对话框退出按钮事件接口
	
	private OnKeyListener _onKeyListener = null;				///< 按键事件接口
	private boolean _autoHideWhenClickBack = true;				///< 退出按钮自动退出对话框
	
	/**
	 * _ContainerLayout 自定义对话框内容容器
	 * 用于动画播放及按键处理
	 */
	private static class _ContainerLayout extends LinearLayout {
		
		private WeakReference<EvDialog> owner = null;	///<保存对话框弱引用，避免对话框无法被释放导致内存泄露

		/**
		 * 构造函数
		 * @param context 安卓上下文对象
		 * @param owner 对话框对象
		 */
		public _ContainerLayout(Context context, EvDialog owner) {
			super(context);
			this.owner = new WeakReference<EvDialog>(owner);
		}
		
		/**
		 * Records whether the back key's ACTION_DOWN was consumed, so that the matching ACTION_UP
		 * is consumed too and the two halves of the press are never split between this view and
		 * its children.
		 */
		private boolean _backKeyProcessed = false;

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean r = false;
			if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
				if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
					r = owner.get().onBackClick();
					_backKeyProcessed = r;
				} else if ( event.getAction() == KeyEvent.ACTION_UP &&
						_backKeyProcessed ) {
					_backKeyProcessed = false;
					r = true;
				}
			}
			
			// The key listener sees every key event, including back events already handled above,
			// and can mark any of them as handled.
			if ( owner.get()._onKeyListener != null ) {
				if ( owner.get()._onKeyListener.onKey(owner.get(), event.getKeyCode(), event) ) {
					r = true;
				}
			}
			
			// Only events that neither the back handling nor the key listener consumed go on to
			// LinearLayout's normal dispatch to the children.
			if ( r ) {
				return r;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		
	}
	
	/**
	 * 作为_ContainerLayout对象的布局，用于调整对话框内容位置
	 */
	private static class _WindowLayout extends RelativeLayout {
		
		private WeakReference<EvDialog> owner = null;

		/**
		 * 构造函数
		 * @param context 安卓上下文对象
		 * @param owner 对话框对象
		 */
		public _WindowLayout(Context context, EvDialog owner) {
			super(context);
			this.owner = new WeakReference<EvDialog>(owner);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The dialog's current size and margins are pushed into the container's params before
			// RelativeLayout measures, so setter changes are picked up on each measure pass.
			owner.get().m_containerView.getLayoutParams().width = owner.get()._dialogWidth;
			owner.get().m_containerView.getLayoutParams().height = owner.get()._dialogHeight;
			((RelativeLayout.LayoutParams)owner.get().m_containerView.getLayoutParams()).setMargins(
					owner.get()._dialogMargin.left, 
					owner.get()._dialogMargin.top, 
					owner.get()._dialogMargin.right, 
					owner.get()._dialogMargin.bottom
					);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// super.onLayout is not called, so RelativeLayout's own child placement is skipped;
			// the container, the only child init adds, is placed solely by onLayoutDialog.
			owner.get().m_containerView.getLayoutParams().width = owner.get()._dialogWidth;
			owner.get().m_containerView.getLayoutParams().height = owner.get()._dialogHeight;
			// The window size comes from the bounds this layout was given; for example left 0 and
			// right 1080 give a width of 1080.
			owner.get().onLayoutDialog(right-left, bottom-top, owner.get().m_containerView);
		}
	}
	
	protected Context m_context = null;			///< 安卓上下文对象
	private EvFloatingView m_floatingView = null;	///< 对话框相关浮层对象
	
	private _WindowLayout m_windowView = null;			///< 所有对话框内容的布局对象
	private _ContainerLayout m_containerView = null;	///< 对话框的内容布局对象
	/**
	 * Created once in init with MATCH_PARENT in both directions. setDialogContentMargin edits its
	 * margins, and setContentView passes this same object to addView.
	 */
	private LinearLayout.LayoutParams m_contentViewLayoutParams = null;	///< 对话框内容的参数
	
	private View m_contentView = null;			///< 包含实际内容的对象
	
	/**
	 * 获取安卓上下文对象
	 */
	public Context getContext() {
		return m_context;
	}
	
	public View _getRootView() {
		return m_floatingView._getRootView();
	}
	
	/**
	 * 设置对话框的内容对象
	 */
	public void setContentView(View view) {
		// The previous content is removed first, so content set through this method never
		// accumulates in the container. Passing null only removes the old view.
		if ( m_contentView != null ) {
			m_containerView.removeView(m_contentView);
		}
		
		m_contentView = view;
		if ( view != null ) {
			m_containerView.addView(view, m_contentViewLayoutParams);
		}
	}
	
	/**
	 * 获取对话框的内容对象，不建议外部直接调整对话框内容参数
	 */
	public View getContentView() {
		return m_contentView;
	}
	
	/**
	 * 设置点触对话框外是否隐藏对话框
	 * @param bHideWhenTouchOutside 是否启用点触隐藏
	 */
	public void setHideWhenTouchOutside(boolean bHideWhenTouchOutside) {
		m_floatingView.setHideWhenTouchOutside(bHideWhenTouchOutside);
	}
	
	/**
	 * 获取点触对话框外是否隐藏对话框的状态
	 * @return 是否启用点触隐藏
	 */
	public boolean isHideWhenTouchOutside() {
		return m_floatingView.isHideWhenTouchOutside();
	}
	
	/**
	 * 设置是否置灰暗显示对话框背景
	 * @param bDimBackground true-置灰暗显示背景
	 */
	public void setDimBackground(boolean bDimBackground) {
		m_floatingView.setDimBackground(bDimBackground);
	}
	
	/**
	 * 获取是否置灰暗显示对话框背景
	 * @return true-置灰暗显示背景
	 */
	public boolean isDimBackground() {
		return m_floatingView.isDimBackground();
	}
	
	/**
	 * 面板是否全屏显示
	 * @param value true-全屏显示
	 */
	public void setFullScreen( boolean value ) {
		m_floatingView.setFullScreen(value);
	}
	
	/**
	 * 面板是否全屏显示
	 * @return 是否全屏
	 */
	public boolean isFullScreen() {
		return m_floatingView.isFullScreen();
	}
	
	/**
	 * 设置是否可获取焦点，即是否响应点触
	 * @param bFocusable true-可获取焦点，响应点触
	 */
	public void setFocusable(boolean bFocusable) {
		m_floatingView.setFocusable(bFocusable);
	}
	
	/**
	 * 获取对话框是否可获取焦点，即是否响应点触
	 * @return true-可获取焦点，响应点触
	 */
	public boolean isFocusable() {
		return m_floatingView.isFocusable();
	}
	
	/**
	 * 设置对话框是否显示在虚拟键盘上方
	 * @param value true-当前对话框位于软件键盘上面
	 */
	public void setShowOverInputMethod( boolean value ) {
		m_floatingView.setShowOverInputMethod(value);
	}
	
	/**
	 * 获取对话框是否显示在虚拟键盘上方
	 * @return true-当前对话框位于软件键盘上面
	 */
	public boolean isShowOverInputMethod() {
		return m_floatingView.isShowOverInputMethod();
	}
	
	/**
	 * 设置对话框的宽度
	 * @param width 对话框的宽度，LayoutParams.WRAP_CONTENT或LayoutParams.MATCH_PARENT表示与父对象大小相关
	 */
	public void setDialogWidth( int width ) {
		_dialogWidth = width;
	}
	
	/**
	 * 获取对话框的宽度
	 * @return width 对话框的宽度，LayoutParams.WRAP_CONTENT或LayoutParams.MATCH_PARENT表示与父对象大小相关
	 */
	public int getDialogWidth() {
		return _dialogWidth;
	}
	
	/**
	 * 设置对话框的高度
	 * @param height 对话框的高度，LayoutParams.WRAP_CONTENT或LayoutParams.MATCH_PARENT表示与父对象大小相关
	 */
	public void setDialogHeight( int height ) {
		_dialogHeight = height;
	}
	
	/**
	 * 获取对话框的高度
	 * @return height 对话框的高度，LayoutParams.WRAP_CONTENT或LayoutParams.MATCH_PARENT表示与父对象大小相关
	 */
	public int getDialogHeight() {
		return _dialogHeight;
	}
	
	/**
	 * 设置对话框对齐方式
	 * 取值参见EvUIKit中以ALIGN_开头的常量，如EvUIKit.ALIGN_CENTER_HORIZONTAL
	 * @param align 对齐方式
	 */
	public void setDialogAlign( int align ) {
		_dialogAlign = align;
	}
	
	/**
	 * 获取对话框对齐方式
	 * 取值参见EvUIKit中以ALIGN_开头的常量，如EvUIKit.ALIGN_CENTER_HORIZONTAL
	 * @return 对齐方式
	 */
	public int getDialogAlign() {
		return _dialogAlign;
	}
	
	/**
	 * 设置对话框边界
	 * @param margin 边界
	 */
	public void setDialogMargin( EvMargin margin ) {
		// null is replaced by EvMargin.Zero, so onMeasure and calcAlign never get a null margin.
		_dialogMargin = margin == null ? EvMargin.Zero : margin;
	}
	
	/**
	 * 获取对话框边界
	 * @return 边界
	 */
	public EvMargin getDialogMargin() {
		return _dialogMargin;
	}
	
	/**
	 * 设置对话框背景图
	 * @param drawable 背景图
	 */
	public void setDialogBackgroundDrawable( Drawable drawable ) {
		_dialogBackgroundDrawable = drawable;
		m_containerView.setBackgroundDrawable(drawable);
		// Setting a background drawable can give the view the drawable's own padding; resetting it
		// to zero leaves the content spacing to the content margin alone.
		m_containerView.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * 获取对话框背景图
	 * @return 背景图
	 */
	public Drawable getDialogBackgroundDrawable() {
		return _dialogBackgroundDrawable;
	}
	
	/**
	 * 设置内容与对话框边框之间的空余
	 * @param margin 空余
	 */
	public void setDialogContentMargin( EvMargin margin ) {
		// null becomes EvMargin.Zero; the margin is both stored and written into the shared
		// content layout params.
		margin = margin == null ? EvMargin.Zero : margin;
		_dialogContentMargin = margin;
		m_contentViewLayoutParams.setMargins(
				margin.left, 
				margin.top, 
				margin.right, 
				margin.bottom );
	}
	
	/**
	 * 获取内容与对话框边框之间的空余
	 * @return 空余
	 */
	public EvMargin getDialogContentMargin() {
		return _dialogContentMargin;
	}
	
	/**
	 * 设置对话框显示通知事件接口
	 * @param listener 对话框显示通知事件接口
	 */
	public void setOnShowListener( OnShowListener listener ) {
		_listenerOnShow = listener;
	}
	
	/**
	 * 获取对话框显示通知事件接口
	 * @return 对话框显示通知事件接口
	 */
	public OnShowListener getOnShowListener() {
		return _listenerOnShow;
	}
	
	/**
	 * 设置对话框隐藏通知事件接口
	 * @param listener 对话框隐藏通知事件接口
	 */
	public void setOnHideListener( OnHideListener listener ) {
		_listenerOnHide = listener;
	}
	
	/**
	 * 获取对话框隐藏通知事件接口
	 * @return 对话框隐藏通知事件接口
	 */
	public OnHideListener getOnHideListener() {
		return _listenerOnHide;
	}
	
	/**
	 * 显示对话框
	 */
	public void show() {
		if ( !isShow() ) {
			hide();
			
			// Undoes any forceHideView(true) left from an earlier showing, so the new showing
			// starts visible.
			m_windowView.setVisibility(View.VISIBLE);
			_forceHideView = false;

			// Focus goes to the container so that its dispatchKeyEvent receives the back key and
			// the OnKeyListener events.
			m_containerView.requestFocus();
			
			// The floating view is shown first and the container is then handed to the animation
			// and animated.
			if ( _aniShow != null ) {
				m_floatingView.show();
				_aniShow.setViewToAnimate(m_containerView);
				_aniShow.startAnimation();
			} else {
				m_floatingView.show();
			}
		}
	}
	
	/**
	 * 获取对话框是否正在显示
	 * @return 对话框是否正在显示
	 */
	public boolean isShow() {
		return m_floatingView.isShow();
	}
	
	/**
	 * Hides the floating view only when the hide animation stops, so the OnHideListener callback
	 * fires after the animation rather than at the hide() call.
	 */
	private EvAnimation.OnAnimationStopListener _onAniHideFinishListener = new EvAnimation.OnAnimationStopListener() {
		@Override
		public void onAnimationStop(EvAnimation anim) {
			m_floatingView.hide();
		}
	};
	
	/**
	 * 隐藏对话框
	 */
	public void hide() {
		if ( isShow() ) {
			
			m_windowView.setVisibility(View.VISIBLE);
			_forceHideView = false;
			
			// Moves focus off the content onto the window view before hiding.
			clearContentFocus();
			
			if ( _aniHide != null ) {
				// Removing the listener before adding it keeps it registered once on the
				// animation, even when hide() runs several times.
				_aniHide.removeOnStopListener(_onAniHideFinishListener);
				_aniHide.addOnStopListener(_onAniHideFinishListener, true);
				_aniHide.setViewToAnimate(m_containerView);
				_aniHide.startAnimation();
			} else {
				m_floatingView.hide();
			}
		}
	}
	
	/**
	 * 强制隐藏面板对象
	 * @param value true-强制隐藏面板对象
	 */
	public void forceHideView( boolean value ) {
		if ( isShow() ) {
			_forceHideView = value;
			// INVISIBLE keeps the window view's layout space while not drawing it, unlike GONE.
			m_windowView.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	/**
	 * 是否正在强制隐藏面板
	 * @return true-强制隐藏面板对象
	 */
	public boolean forceHideViewActivating() {
		return _forceHideView;
	}
	
	/**
	 * 设置返回值
	 * @param obj 返回值
	 */
	public void setDialogResult( Object obj ) {
		_dialogResult = obj;
	}
	
	/**
	 * 获取返回值
	 * @return obj 返回值
	 */
	public Object getDialogResult() {
		return _dialogResult;
	}
	
	/**
	 * 设置对话框显示动画，null-无动画
	 * @param anim 对话框显示动画
	 */
	public void setAniShow( EvAnimation anim ) {
		_aniShow = anim;
	}
	
	/**
	 * 获取对话框显示动画，null-无动画
	 * @return 对话框显示动画
	 */
	public EvAnimation getAniShow() {
		return _aniShow;
	}
	
	/**
	 * 设置对话框隐藏动画，null-无动画
	 * @param anim 对话框隐藏动画
	 */
	public void setAniHide( EvAnimation anim ) {
		_aniHide = anim;
	}
	
	/**
	 * 获取对话框隐藏动画，null-无动画
	 * @return 对话框隐藏动画
	 */
	public EvAnimation getAniHide() {
		return _aniHide;
	}
	
	/**
	 * 获取需要播放动画的对象
	 * @return 需要播放动画的对象
	 */
	protected View getViewToAnimate() {
		return m_contentView;
	}
	
	/**
	 * 获得对话框所在窗口的对象
	 * @return 对话框所在窗口的对象
	 */
	protected View getWindowView() {
		return m_windowView;
	}
	
	/**
	 * 将输入焦点设置在合适的可获取焦点的视图上
	 * 一般由于在显示时对象尚未创建完而未能获得焦点
	 */
	public void resetFocus() {
		m_containerView.requestFocus();
	}
	
	/**
	 * 取消对话框内容上的焦点
	 */
	protected void clearContentFocus() {
		// The window view is focusable in touch mode (set in init), so asking it for focus pulls
		// focus away from the content.
		m_windowView.requestFocus();
	}
	
	/**
	 * 设置对话框退出按钮事件的响应对象
	 * @param listener 对话框退出按钮事件的响应对象
	 */
	public void setOnBackClickListener( OnBackClickListener listener ) {
		_listenerOnBackClick = listener;
	}
	
	/**
	 * 获取对话框退出按钮事件的响应对象
	 * @return 对话框退出按钮事件的响应对象
	 */
	public OnBackClickListener getOnBackClickListener() {
		return _listenerOnBackClick;
	}
	
	/**
	 * 设置对话框按键事件的监听对象
	 * @param onKeyListener 按键事件的监听对象
	 */
	public void setOnKeyListener( OnKeyListener onKeyListener ) {
		_onKeyListener = onKeyListener;
	}
	
	/**
	 * 设置退出按钮自动退出对话框
	 * @param value true-自动退出对话框
	 */
	public void setAutoHideWhenClickBack( boolean value ) {
		_autoHideWhenClickBack = value;
	}
	
	/**
	 * 获取退出按钮自动退出对话框
	 * @return true-自动退出对话框
	 */
	public boolean isAutoHideWhenClickBack() {
		return _autoHideWhenClickBack;
	}
	
	/**
	 * 输出控件树，调试用
	 * @param prefix 输出前缀
	 */
	public void printViewTree( String prefix ) {
		m_floatingView.printViewTree(prefix);
	}
	
	/**
	 * 处理退出按钮
	 * @return 是否支持了该按钮，对话框控制器应该支持该按钮的处理
	 */
	protected boolean onBackClick() {
		// Auto-hide runs first, then the listener, and the results are ORed. For example, with
		// auto-hide off and a listener returning false the result is false, and the back event
		// falls through to normal dispatch. The listener is still called after an auto-hide.
		boolean r = false;
		if ( _autoHideWhenClickBack ) {
			hide();
			r = true;
		}
		
		if ( _listenerOnBackClick != null ) {
			r |= _listenerOnBackClick.onBackClick(this);
		}

		return r;
	}
	
	/**
	 * 对话框对象的布局调整，作为内部方法，在_WindowLayout中调用
	 * @param windowWidth 所处window对象的宽度
	 * @param windowHeight 所处window对象的高度
	 * @param dialog 对话框对象
	 * @hide
	 */
	protected void onLayoutDialog( int windowWidth, int windowHeight, View dialog ) {
		// The available area is the whole window, starting at the origin. The size is the
		// container's measured size, and calcAlign turns the area, size, alignment and margin into
		// the container's final bounds.
		_onLayoutDialogRectCache.set(0, 0, windowWidth, windowHeight);
		_onLayoutDialogSizeCache.set(dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
		Rect rect = EvUIKit.calcAlign(
				_dialogAlign,
				_onLayoutDialogRectCache, 
				_onLayoutDialogSizeCache, 
				_dialogMargin);
		dialog.layout(
				rect.left, 
				rect.top, 
				rect.right, 
				rect.bottom);
	}
	
	/**
	 * 初始化对话框
	 * @param context 安卓上下文对象
	 */
	private void init(Context context) {
		m_context = context;
		
		/*
		 * 底层为EvFloatingView
		 * 使用全屏大小
		 * 不使用默认的动画
		 */
		m_floatingView = new EvFloatingView(m_context);
		// The floating view's show and hide callbacks are forwarded to the dialog's own listeners,
		// passing the dialog rather than the floating view.
		m_floatingView.setOnShowListener(new EvFloatingView.OnShowListener() {
			@Override
			public void onShow(EvFloatingView floatingView) {
				if ( _listenerOnShow != null ) {
					_listenerOnShow.onShow(EvDialog.this);
				}
			}
		});
		m_floatingView.setOnHideListener(new EvFloatingView.OnHideListener() {
			@Override
			public void onHide(EvFloatingView floatingView) {
				if ( _listenerOnHide != null ) {
					_listenerOnHide.onHide(EvDialog.this);
				}
				// The result is reset after every hide, so it does not carry over into the next
				// showing.
				setDialogResult(null);
			}
		});
		
		/*
		 * 全屏尺寸的布局
		 */
		m_windowView = new _WindowLayout(m_context, this);
		// Clickable so that it takes touches across the full screen, and focusable so that
		// clearContentFocus has somewhere to move focus.
		m_windowView.setClickable(true);
		m_windowView.setFocusable(true);
		m_windowView.setFocusableInTouchMode(true);
		
		m_floatingView.setContentView(m_windowView);
		// The floating view fills its parent and has no animations of its own, so only the
		// dialog's container animations play.
		m_floatingView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		m_floatingView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		m_floatingView.setAlign(EvAlign.Center);
		m_floatingView.setMargin(EvMargin.Zero);
		m_floatingView.setAniShow(null);
		m_floatingView.setAniHide(null);
		
		m_windowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the clickable container are consumed by it, so this listener mostly
				// sees touches on the surrounding area. It consumes UP or OUTSIDE and hides when
				// touch-outside hiding is on. Otherwise it returns false and the window view
				// handles the touch normally.
				boolean r = true;
				
				if ( isHideWhenTouchOutside() &&
						( event.getAction() == MotionEvent.ACTION_UP ||
						event.getAction() == MotionEvent.ACTION_OUTSIDE ) ) {
					hide();
				} else {
					r = false;
				}
				
				return r;
			}
		});
		
		/*
		 * 对话框内容容器
		 */
		m_containerView = new _ContainerLayout(m_context, this);
		// These WRAP_CONTENT params are only a starting point; onMeasure overwrites width, height
		// and margins on every pass.
		m_windowView.addView(m_containerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		m_containerView.setFocusable(true);
		m_containerView.setFocusableInTouchMode(true);
		// Being clickable makes the container consume touches on the dialog itself, so they don't
		// reach the window view's hide-on-touch listener.
		m_containerView.setClickable(true);
		m_containerView.setPadding(0, 0, 0, 0);
		
		m_contentViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The default show animation starts from 0.2 scale and 0.2 alpha and lasts 200 ms. The
		// fields are set after setAniShow, which is fine because the dialog holds the same object.
		EvBasicAnimation aniShow = new EvBasicAnimation();
		setAniShow(aniShow);
		aniShow.scaleXFrom = 0.2f;
		aniShow.scaleYFrom = 0.2f;
		aniShow.alphaFrom = 0.2f;
		aniShow.setDuration(200L);
		
		// The default hide animation ends at 0.2 scale and 0.2 alpha and lasts 200 ms.
		EvBasicAnimation aniHide = new EvBasicAnimation();
		setAniHide(aniHide);
		aniHide.scaleXTo = 0.2f;
		aniHide.scaleYTo = 0.2f;
		aniHide.alphaTo = 0.2f;
		aniHide.setDuration(200L);
		
		// Defaults: no hide on outside touch, a dimmed background, focusable, and not shown over
		// the input method.
		setHideWhenTouchOutside(false);
		setDimBackground(true);
		setFocusable(true);
		setShowOverInputMethod(false);
		
		setDialogWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setDialogAlign(EvAlign.Center);
		// The margin, background and content margin come from EvStyleDialog's default style. Each
		// passes through its setter, so null margins become zero and the background padding is
		// reset.
		setDialogMargin(EvStyleDialog.defaultStyle().dialogMargin());
		setDialogBackgroundDrawable(EvStyleDialog.defaultStyle().backgroundImage());
		setDialogContentMargin(EvStyleDialog.defaultStyle().dialogContentMargin());
	}
	
	/**
	 * 构造函数
	 * @param context 安卓上下文对象
	 */
	public EvDialog(Context context) {
		init(context);
	}
}
