/*
 * Defines an abstract page that an owning controller drives through create, resume, pause and
 * destroy callbacks, each base implementation logging when LogLifeCycle is set and recording that
 * it ran. A page can host one embedded controller: setEmbededController brings it to the page's
 * lifecycle state and binds its main view as the page content, and the page's own callbacks are
 * then forwarded to it. Key and touch dispatch are swallowed while the owner disables user
 * interaction, and back and menu presses are tracked from down to up. Destruction can be held open
 * with delayedDestroyEnable until delayedDestroyNotifyFinish fires the registered listener.
 */
package com.cynonex.EvFramework.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

public abstract class EvPageBase
{
	public static final boolean enableAutoCleanupMember = false;
	
	private static final String LOG_TAG = EvPageBase.class.getSimpleName();
	/**
	 * Gates every lifecycle log line below; logging is off by default.
	 */
	public static boolean LogLifeCycle = false;

	/**
	 * Empty base type for the parameter handed to onCreate; the base onCreate only logs its class
	 * name and hash.
	 */
	public static class EvPageParamBase {
		
	}
	
	/**
	 * Held weakly so the page does not keep its owner alive; onDestroy sets it to null.
	 */
	WeakReference<EvPageControllerBase> _ownerController = null;

	final public EvPageControllerBase getOwnerController() {
		return _ownerController == null ? null : _ownerController.get();
	}

	/**
	 * Needs a live owner: once onDestroy has cleared the owner, getOwnerController() returns null.
	 */
	final public EvPageControllerBase getRootController() {
		return getOwnerController().getRootController();
	}

	/**
	 * The root controller is what serves as the Context for inflate, getDrawable and getString.
	 */
	final public Context getContext() {	
		return getRootController();
	}

	private EvPageControllerBase _embededController = null;
	public void setEmbededController(EvPageControllerBase embededController) {
		
		// The old controller is paused only if resumed and destroyed only if created, then
		// detached from this page and the root.
		if (_embededController != null) {
		    if (_embededController._embededIsResumed()) {
		    	_embededController._embededNotifyPause();
		    }
		    if (_embededController._embededIsCreated()) {
		    	_embededController._embededNotifyDestroy();
		    }
			
			_embededController._embededSetOwnerPage(null);
			_embededController._embededSetRootController(null);
		}
		
		// The new controller is always created, and resumed only when this page already reports
		// isResume(), so it enters at the page's current state.
		if (embededController != null) {
			embededController._embededSetOwnerPage(this);
			embededController._embededSetRootController(getRootController());
			embededController._embededNotifyCreate();
			if (this.isResume()) {
				embededController._embededNotifyResume();
			}
		}
		
		// Runs before the field is reassigned, so inside the hook _embededController still holds
		// the old controller. Passing the current controller again tears it down and then
		// re-creates it.
		onSetEmbededController(embededController, _embededController);
		_embededController = embededController;
	}
	
	public EvPageControllerBase getEmbededController() {
		return _embededController;
	}
	
	/**
	 * 当前框架不真正支持该方法，使用该方法的目的是为了与Activity兼容。<br>
	 * 该方法将直接调起一个真正的Activity，并在关闭返回后触发onPageControllerResult(...)回调
	 * @param intent
	 * @param requestCode
	 * @param listener
	 */
	public void startActivityForResult(Intent intent, int requestCode, EvPageControllerBase.OnPageControllerResultListener listener) {
		EvPageControllerBase.StartActivityForResultData requestData = new EvPageControllerBase.StartActivityForResultData();
		requestData.intent      = intent;
		requestData.requestCode = requestCode;
		requestData.listener    = listener;
		
		// The request is only packed here; the root controller launches the activity and later
		// calls the listener.
		getRootController().startActivityForResult(requestData);
	}
	
	/**
	 * 请求销毁当前页面
	 */
	final public void finish() {
		// Asks the owner to destroy this page instead of destroying it directly, so the lifecycle
		// callbacks come from the owner.
		getOwnerController().requestDestroy(this);
	}
	
    /**
     * 在嵌套Controller发生变化时调用
     * @param embededControllerNew 新的Controller
     * @param embededControllerOld 旧的Controller
     */
	// 注：此处通过setContentView()将Controller的主View与当前Page的View绑定
	protected void onSetEmbededController(EvPageControllerBase embededControllerNew, EvPageControllerBase embededControllerOld) {
		// A null controller clears the page content through the View overload.
		if (embededControllerNew != null) {
		    setContentView(embededControllerNew.onGetMainView());
		} else {
		    setContentView((View)null);
		}
	}

	/**
	 * 如果需要关闭该Page内容缓存的功能，请重载该方法并返回false
	 */
	protected boolean allowCacheAfterDestroy() {
		return true;
	}

	protected void onCreate(EvPageParamBase param) {
		if (LogLifeCycle) {
			String paramString = (param == null ? "null" : String.format("<%s %08X>", param.getClass().getSimpleName(), param.hashCode()));
			EvLog.aTrim(LOG_TAG, String.format("  onCreate:  %s, param: %s", this.getClass().getSimpleName(), paramString));
		}
		// The _on...Called flags are set only in these base methods, so an override that skips
		// super leaves its flag false.
		_onCreateCalled = true;
	}

	boolean _onCreateCalled = false;
	public enum ResumeReason {
		ByRequest,
		FromBackground,
		ByActivityResume,
		ByActivityRotate
	}
	boolean _onResumeCalled  = false;
	protected void onResume(ResumeReason reason) {
		if (LogLifeCycle) {
			EvLog.aTrim(LOG_TAG, String.format("  onResume:  %s, reason: %s", this.getClass().getSimpleName(), reason.toString()));
		}
		_onResumeCalled = true;
		
		// Keeps the embedded controller resumed alongside the page.
		if (_embededController != null)
			_embededController._embededNotifyResume();
	}

	boolean _isResume  = false;
	/**
	 * Read by setEmbededController to decide whether a newly embedded controller is also resumed.
	 */
	public boolean isResume() {
	    return _isResume;
	}

	public enum PauseReason {
		BeforeDestroy,
		SentToBackground,
		ByActivityPause,
		ByActivityRotate
	}
	boolean _onPauseCalled   = false;
	protected void onPause(PauseReason reason) {
		if (LogLifeCycle) {
			EvLog.aTrim(LOG_TAG, String.format("  onPause:   %s, reason: %s", this.getClass().getSimpleName(), reason.toString()));
		}
		_onPauseCalled   = true;

		if (_embededController != null)
			_embededController._embededNotifyPause();
	}

	boolean _onDestroyCalled = false;
	protected void onDestroy() {
		if (LogLifeCycle) {
			EvLog.aTrim(LOG_TAG, String.format("  onDestroy: %s", this.getClass().getSimpleName()));
		}
		_onDestroyCalled = true;

		// The embedded controller is destroyed and detached from both this page and the root
		// before the owner link and page result are dropped.
		if (_embededController != null) {
			_embededController._embededNotifyDestroy();
			_embededController._embededSetOwnerPage(null);
			_embededController._embededSetRootController(null);
			_embededController = null;
		}
	    
		_ownerController = null;
		_pageResult = null;
		
		// With the base autoCleanupMember, which returns false, this branch does not run unless a
		// subclass overrides it.
		if (autoCleanupMember()) {
			memoryCleanupMember(this);
		}
	}

	/**
	 * 是否自动回收成员变量防止内存泄露
	 */
	protected boolean autoCleanupMember() {
		return false && enableAutoCleanupMember;
	}
	/**
	 * getDeclaredFields returns only fields declared on the runtime class, not those it inherits.
	 * Views are released in a first pass while every field still holds its value; only the second
	 * pass sets fields to null.
	 */
	private static void memoryCleanupMember(Object obj) {
		Field[] fields = obj.getClass().getDeclaredFields();
		
		// 释放View相关的内存
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// Primitive and static fields are skipped in both passes.
			if (field.getType().isPrimitive() || Modifier.isStatic(field.getModifiers()))
				continue;
			
			Object entity = null;
			
			try {
				entity = field.get(obj);
			} catch (Exception e) {
				entity = null;
			}
			
			if (entity != null && entity instanceof View) {
				View view = (View)entity;
				memoryCleanupView(view);
			}
		}

		// 释放 Collection / Map / Reference 内存，并将成员置空
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if (field.getType().isPrimitive() || Modifier.isStatic(field.getModifiers()))
				continue;
			

			// 释放Field占用的内存
			boolean accessible = field.isAccessible();
			Object entity = null;
			
			try {
				entity = field.get(obj);
			} catch (Exception e) {
				entity = null;
			}
			
			if (entity != null) {
				field.setAccessible(true);

				// Collections and maps are emptied and references cleared before the field itself
				// is set to null.
				if (entity instanceof Collection) {
					Collection<?> list = (Collection<?>)entity;
					list.clear();
				} else if (entity instanceof Map) {
					Map<?, ?> map = (Map<?, ?>)entity;
					map.clear();
				} else if (entity instanceof Reference) {
					Reference<?> ref = (Reference<?>)entity;
					ref.clear();
				}
				
				// A field that cannot be written, such as a final one, keeps its value; the
				// exception is ignored.
				try {
					field.set(obj, null);
				} catch (Exception e) {
				
				}
				
				field.setAccessible(accessible);
			}
		}
	}

	/**
	 * Walks a view tree releasing drawables and listeners; only ViewGroups recurse, and their
	 * children are cleaned before removeAllViews detaches them.
	 */
	private static void memoryCleanupView(View view) {
		
		// 对于所有的View，都有的资源
		view.setBackgroundResource(0);
		// Guarded because some View subclasses throw from setOnClickListener.
		try {
			view.setOnClickListener(null);
		} catch (Exception e) {
			;
		}
		
		// 对于*ImageView*
		if (view instanceof ImageView) {
			ImageView imgView = (ImageView)view;
			imgView.setImageResource(0);
		}
		// 否则，*TextView的DrawableLeft Right Top Bottom*也有资源
		else if (view instanceof TextView) {
			TextView tvView = (TextView)view;
			tvView.setCompoundDrawables(null, null, null, null);
		} 
		// 否则，如果是ViewGroup，尝试级联调用
		else if (view instanceof ViewGroup) {
			ViewGroup vgView = (ViewGroup)view;
			for (int i = 0; i < vgView.getChildCount(); i++) {
				View vGroupChildView = vgView.getChildAt(i);
				memoryCleanupView(vGroupChildView);
			}
			try {
				vgView.removeAllViews();
			} catch (Exception e) {
				;
			}
		}
	}

	private Object _pageResult = null;
	public void setPageResult(Object pageResult) {
		_pageResult = pageResult;
	}
	public Object getPageResult() {
		return _pageResult;
	}
	
	boolean pageNeedDestroyFlag = false;
	boolean delayedDestroyIsEnabled = false;
	/** 延迟销毁结束时的回调 **/
	interface DelayedDestroyOnFinishListener {
		public void onDelayedDestroyFinish(EvPageBase ownerPage);
	}
	/**
	 * One-shot: delayedDestroyNotifyFinish calls it once and then sets it to null, so a second
	 * notify does nothing.
	 */
	DelayedDestroyOnFinishListener delayedDestroyOnFinishListener = null;
	// 启用延迟销毁
	protected final void delayedDestroyEnable() {delayedDestroyIsEnabled = true;};
	// 通知延迟销毁结束
	protected final void delayedDestroyNotifyFinish() {
		delayedDestroyIsEnabled = false;
		if (delayedDestroyOnFinishListener != null) {
			delayedDestroyOnFinishListener.onDelayedDestroyFinish(this);
			delayedDestroyOnFinishListener = null;
		}
	}
	
	/**
	 * By default only portrait is accepted.
	 */
	protected boolean allowOrientation(EvPageControllerBase.EvActivityOrientation desiredOrientation) {
		return desiredOrientation == EvPageControllerBase.EvActivityOrientation.Portrait;
	}
	
	protected View inflate(int layoutId) {
		return View.inflate(getContext(), layoutId, null);
	}
	
	protected Drawable getDrawable(int id) {
		return getContext().getResources().getDrawable(id);
	}

	protected String getString(int id) {
		return getContext().getResources().getString(id);
	}
	
	/**
	 * BackKey按下响应在Down至Up之间一致
	 */
	private boolean _backKeyDownProcessed = false;
	protected boolean onBackKeyClick() {
		return true;
	}
	
	/**
	 * MenuKey按下响应在Down至Up之间一致
	 */
	private boolean _menuKeyDownProcessed = false;
	protected boolean onMenuKeyClick() {
		return true;
	}
	
	protected boolean dispatchKeyEvent(KeyEvent event) {
		// While the owner disables interaction every key event is consumed, so no callback runs
		// and the down/up flags stay unchanged.
		if (getOwnerController().isEnableUserInteraction() == false) {
			return true;
		}

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Example: onBackKeyClick returns true on DOWN, so DOWN is consumed and the flag set;
			// the following UP is consumed too and clears it. If it returns false, DOWN and UP
			// both return false and pass on.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (onBackKeyClick()) {
					_backKeyDownProcessed = true;
					return true;
				}
			} else if (_backKeyDownProcessed){
				if (event.getAction() == KeyEvent.ACTION_UP) {
					_backKeyDownProcessed = false;
				}
				
				return true;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (onMenuKeyClick()) {
					_menuKeyDownProcessed = true;
					return true;
				}
			} else if (_menuKeyDownProcessed) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					_menuKeyDownProcessed = false;
				}
				
				return true;
			}
		}

		return false;
	}

	protected boolean dispatchTouchEvent(MotionEvent ev) {
		// Consumes every touch while interaction is disabled; otherwise touches are left to normal
		// dispatch.
		if (getOwnerController().isEnableUserInteraction() == false){
			return true;
		}

		return false;
	}

	// ------------------------------------------ abstract method ---------------------------------------------------
    /**
     * 当前页面所拥有的主View
     * @return 一般由 {@code inflate(int)} 加载
     */
	public abstract View onGetMainView();
	/**
	 * 设置当前View的布局层次
	 * 
	 * @param layoutResID
	 */
	protected abstract void setContentView(int layoutResID);

	/**
	 * 显示视图
	 * 
	 * @param view 要显示的视图
	 */
	protected abstract void setContentView(View view);

	/**
	 * Counterpart to the setContentView overloads that onSetEmbededController uses to bind the
	 * embedded view.
	 */
	protected abstract View getContentView();

}
