/*
 * Lifts a view, or a bitmap snapshot of it, into a full-screen EvFloatingView overlay and runs
 * another EvAnimation on it there, so the motion is not clipped by the view's own parent.
 * onUpdateAnimation prepares each run: it registers relay listeners on the inner animation,
 * creates the overlay once, picks the target rect and places the view or its snapshot in the
 * overlay's container. doStartAnimation shows the overlay and starts the inner animation. The
 * inner animation's repeat and stop events are reported as this animation's own, and
 * onStopAnimation removes the view, hides the overlay and frees the snapshot. Timing setters are
 * passed on to the inner animation while one is set.
 */
package com.cynonex.EvFramework.util.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;

import java.lang.ref.WeakReference;

public class EvFloatingAnimation extends EvAnimation {
	// ////////////////////////////////////////////////////////////
	// public methods
	// ////////////////////////////////////////////////////////////
	public EvFloatingAnimation() {

	}

	public EvFloatingAnimation(Activity activity) {
		setOwnerActivity(activity);
	}

	/**
	 * The overlay is always given the negated flag, both here and when it is created in
	 * onUpdateAnimation.
	 */
	public void setUserInteractionEnabled(boolean value) {
		_userInteractionEnabled = value;

		if (_floatingView != null) {
			_floatingView.setUserInteractionEnabled(!value);
		}
	}

	public boolean isUserInteractionEnabled() {
		return _userInteractionEnabled;
	}

	/**
	 * The inner animation does the actual motion and must be set before a run. The setters below
	 * forward only while it is set, so values set before this call stay on this object alone.
	 */
	public void setUsingAnimation(EvAnimation ani) {
		_usingAnimation = ani;
	}

	public EvAnimation getUsingAnimation() {
		return _usingAnimation;
	}

	/**
	 * Placement of the animated view inside the overlay. When null, the view's own position from
	 * EvUIKit.getViewPosInClientRect is used.
	 */
	public void setUsingRect(Rect value) {
		_usingRect = value;
	}

	public Rect getUsingRect() {
		return _usingRect;
	}

	/**
	 * True moves the real view into the overlay. False animates a bitmap copy and leaves the
	 * original view in its place.
	 */
	public void setUseViewToAnimateDirectly(boolean value) {
		_useViewToAnimateDirectly = value;
	}

	public boolean isUseViewToAnimateDirectly() {
		return _useViewToAnimateDirectly;
	}

	public void setOwnerActivity(Activity activity) {
		_ownerActivity = new WeakReference<Activity>(activity);
	}

	public Activity getOwnerActivity() {
		return _ownerActivity.get();
	}

	/**
	 * Each timing setter below updates this object and then the inner animation, if one is set, so
	 * that the two stay in step.
	 */
	@Override
	public void setRepeatCount(int value) {
		super.setRepeatCount(value);

		if (_usingAnimation != null) {
			_usingAnimation.setRepeatCount(value);
		}
	}

	@Override
	public void setRepeatMode(RepeatMode value) {
		super.setRepeatMode(value);

		if (_usingAnimation != null) {
			_usingAnimation.setRepeatMode(value);
		}
	}

	@Override
	public void setDelayTime(long value) {
		super.setDelayTime(value);

		if (_usingAnimation != null) {
			_usingAnimation.setDelayTime(value);
		}
	}

	@Override
	public void setDuration(long value) {
		super.setDuration(value);

		if (_usingAnimation != null) {
			_usingAnimation.setDuration(value);
		}
	}

	@Override
	public void setCurve(EvAnimationCurve value) {
		super.setCurve(value);

		if (_usingAnimation != null) {
			_usingAnimation.setCurve(value);
		}
	}

	// ////////////////////////////////////////////////////////////
	// protected methods
	// ////////////////////////////////////////////////////////////
	@Override
	protected void doStartAnimation() {
		// The start is announced before the overlay is shown. _floatingView and _usingAnimation
		// must already have been set by a successful onUpdateAnimation.
		notifyStart();

		_floatingView.show();

		_usingAnimation.startAnimationAfterDelay(10);
	}

	@Override
	protected void doStopAnimation() {
		_usingAnimation.stopAnimation();
	}

	@Override
	protected boolean onUpdateAnimation() {
		// Returns false when the base update fails, when no inner animation is set, or when no
		// Activity can be found to host the overlay.
		boolean isOK = false;

		if (super.onUpdateAnimation() && _usingAnimation != null) {
			// register
			_usingAnimation.addOnRepeatListener(_aniOnRepeat, true);
			_usingAnimation.addOnStopListener(_aniOnStop, true);

			// create the floating view if not created yet
			if (_floatingView == null) {
				// The explicit owner activity is tried first. Otherwise the view's context is used
				// if it is an Activity.
				Activity activity = null;
				if (_ownerActivity.get() != null) {
					activity = _ownerActivity.get();
				} else if (getViewToAnimate() != null
						&& getViewToAnimate().getContext() != null
						&& getViewToAnimate().getContext() instanceof Activity) {
					activity = (Activity) getViewToAnimate().getContext();
				}

				if (activity == null) {
					EvLog.e(getClass().getSimpleName(),
							"owner activity not set");

					return isOK;
				} else {
					// The overlay fills the screen, has no show or hide animation, no dim, no
					// margin and is not closed by outside touches. It and the wrapper view are
					// built once and reused on later runs.
					_floatingView = new EvFloatingView(activity);
					_floatingView.setUserInteractionEnabled(!isUserInteractionEnabled());
					_floatingView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
					_floatingView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
					_floatingView.setAniShow(null);
					_floatingView.setAniHide(null);
					_floatingView.setDimBackground(false);
					_floatingView.setHideWhenTouchOutside(false);
					_floatingView.setMargin(EvMargin.Zero);

					_container = new FrameLayout(activity);
					_floatingView.setContentView(_container);

					_wrapperAniView = new View(activity);
				}
			}

			Rect rect = null;
			if (_usingRect == null) {
				rect = EvUIKit.getViewPosInClientRect(getViewToAnimate());
			} else {
				rect = _usingRect;
			}

			// copy the image of the original view to the view used to animate
			if (!_useViewToAnimateDirectly) {
				// The drawing cache is copied into a mutable ARGB_8888 bitmap so the image
				// outlives destroyDrawingCache. The view's previous caching flag is then restored.
				boolean isOldDrawingCache = getViewToAnimate()
						.isDrawingCacheEnabled();
				getViewToAnimate().setDrawingCacheEnabled(true);
				_savedBitmap = getViewToAnimate().getDrawingCache().copy(
						Bitmap.Config.ARGB_8888, true);
				_wrapperAniView.setBackgroundDrawable(new BitmapDrawable(
						_savedBitmap));
				getViewToAnimate().setDrawingCacheEnabled(false);
				getViewToAnimate().destroyDrawingCache();
				getViewToAnimate().setDrawingCacheEnabled(isOldDrawingCache);

				_aniView = _wrapperAniView;
			} else {
				_aniView = getViewToAnimate();
			}

			// add view
			if (_aniView.getParent() != null) {
				// view should be removed from original parent
				((ViewGroup) _aniView.getParent()).removeView(_aniView);
			}
			// A view can have only one parent, so it is removed from its old parent before being
			// added to the container.
			_container.addView(_aniView);
			_usingAnimation.setViewToAnimate(_aniView);

			// Width, height and top-left margins place the view at the rect inside the full-screen
			// container, so the rect is in the container's coordinates.
			_aniView.getLayoutParams().width = rect.width();
			_aniView.getLayoutParams().height = rect.height();
			((FrameLayout.LayoutParams) _aniView.getLayoutParams()).leftMargin = rect.left;
			((FrameLayout.LayoutParams) _aniView.getLayoutParams()).topMargin = rect.top;

			isOK = true;
		}

		return isOK;
	}

	@Override
	protected void onStopAnimation() {
		// Teardown runs in the reverse order of setup. The bitmap is non-null only after a
		// snapshot run, and is recycled and cleared so the next run starts fresh.
		super.onStopAnimation();

		_usingAnimation.setViewToAnimate(null);
		((ViewGroup) _aniView.getParent()).removeView(_aniView);
		_floatingView.hide();
		_wrapperAniView.setBackgroundDrawable(null);

		if (_savedBitmap != null) {
			_savedBitmap.recycle();
			_savedBitmap = null;
		}
	}

	private boolean _userInteractionEnabled = false;

	private EvAnimation _usingAnimation = null;

	private Rect _usingRect = null;

	private boolean _useViewToAnimateDirectly = false;

	private WeakReference<Activity> _ownerActivity = new WeakReference<Activity>(
			null);

	private EvFloatingView _floatingView = null;

	private FrameLayout _container = null;

	private View _wrapperAniView = null;

	private Bitmap _savedBitmap = null;

	private View _aniView = null;

	/**
	 * Relays the inner animation's repeats and stops as this animation's own notifications. Both
	 * listeners are registered in onUpdateAnimation.
	 */
	private OnAnimationRepeatListener _aniOnRepeat = new OnAnimationRepeatListener() {

		public void onAnimationRepeat(EvAnimation animation) {
			// call notify
			notifyRepeat();
		}

	};

	private OnAnimationStopListener _aniOnStop = new OnAnimationStopListener() {

		public void onAnimationStop(EvAnimation animation) {
			// call notify
			notifyStop();
		}

	};
}
