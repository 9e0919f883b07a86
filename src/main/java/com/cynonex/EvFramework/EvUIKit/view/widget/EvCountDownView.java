/*
 * Shows a countdown as a stack of centered child views, one per step, either TextViews holding
 * numbers or ImageViews holding supplied drawables, and plays an animation group over them
 * serially. Every configuration setter only marks the view dirty and requests layout; the children
 * and the built-in animations are rebuilt when startAfterDelay calls checkUpdate. When the active
 * group stops, the stop listener forwards to the OnFinishListener. A custom group replaces the
 * built-in fade-and-scale animations, but its animation count must equal the countdown number or
 * start refuses to run.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvAnimationGroup;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.util.ArrayList;
import java.util.List;

public class EvCountDownView extends RelativeLayout {

	
	// external
	private int _countDownNum = 3;
	/**
	 * Length of each step; also the duration of each built-in animation and, multiplied by the
	 * count, of the whole group.
	 */
	private long _durationPerFrame = 1000L;
	/**
	 * When non-null its size must equal _countDownNum (checked in checkValid); entry i is drawn on
	 * child i, so the last entry appears first and entry 0 last.
	 */
	private List<Drawable> _imageList = null;	// 优先级高于number
	/**
	 * When true the text children read 0..count-1 instead of 1..count, e.g. a count of 3 shows 2,
	 * 1, 0.
	 */
	private boolean _textIncludeZero = false;
	private float _textSize = 0.0f;
	private int _textColor = Color.WHITE;
	private int _textShadowColor = Color.LTGRAY;
	private EvAnimationGroup _customAnimationGroup = null;
	/**
	 * Passed to the group as the delay between consecutive animations and added count-1 times in
	 * duration(); the default -100 takes 100 off each transition there. Its setter does not mark
	 * the view dirty, so a new value reaches the group only at the next rebuild.
	 */
	private long _animationGap = -100L;
	private OnFinishListener _listenerOnFinish = null;
	
	
	/**
	 * Set only after a start passes checkValid and cleared only by stop(); it stays true after the
	 * animation finishes on its own.
	 */
	private boolean _bStartFlag = false;
	
	private Context m_context = null;

	/**
	 * _animationUsing points either at this built-in group or at the custom one; start() and
	 * stop() act on whichever it currently is.
	 */
	private EvAnimationGroup _animationGroup = new EvAnimationGroup();	// default animation
	private EvAnimationGroup _animationUsing = _animationGroup;			// using animation
	
	/**
	 * Children in creation order, index i matching image i or the number i + startNumber; the
	 * built-in animations are bound through it.
	 */
	private List<View> _viewListTmp = new ArrayList<View>();
	/**
	 * Starts true so the first start always builds the children.
	 */
	private boolean _bNeedUpdate = true;
	
	
	public interface OnFinishListener {
		public void onFinish(EvCountDownView view);
	}
	
	/**
	 * Registered on the active group at each start; turns the group's stop into a finish callback
	 * carrying this view.
	 */
	private EvAnimation.OnAnimationStopListener _onAnimationStopListener = new EvAnimation.OnAnimationStopListener() {
		
		@Override
		public void onAnimationStop(EvAnimation ani) {
			if (_listenerOnFinish != null) {
				_listenerOnFinish.onFinish(EvCountDownView.this);
			}
		}
	};
	
	
	
	
	public EvCountDownView(Context context) {
		super(context);
		
		init(context);
	}
	public EvCountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	public EvCountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}


	
	/**
	 * Only flags the rebuild; nothing is recreated until the next start calls checkUpdate.
	 */
	public void setNeedUpdate() {
		_bNeedUpdate = true;
		requestLayout();
	}
	
	public void setCountDownNum(int num) {
		_countDownNum = num;
		setNeedUpdate();
	}
	public int countDownNum() {
		return _countDownNum;
	}
	
	public void setDurationPerFrame(long duration) {
		_durationPerFrame = duration;
		setNeedUpdate();
	}
	public long durationPerFrame() {
		return _durationPerFrame;
	}
	/**
	 * Zero for a count of zero or less; otherwise count frames plus count-1 gaps, e.g. 3 × 1000 +
	 * 2 × (-100) = 2800.
	 */
	public long duration() {
		long duration = 
			_countDownNum <= 0 ?
					0 :
					_countDownNum * _durationPerFrame + (_countDownNum - 1) * _animationGap;
		
		return duration;
	}
	
	public void setImageList(List<Drawable> imageList) {
		_imageList = imageList;
		setNeedUpdate();
	}
	public List<Drawable> imageList() {
		return _imageList;
	}

	public void setTextIncludeZero(boolean texInclude) {
		_textIncludeZero = texInclude;
		setNeedUpdate();
	}
	public boolean isTextIncludeZero() {
		return _textIncludeZero;
	}
	
	public void setTextSize(float textSize) {
		_textSize = textSize;
		setNeedUpdate();
	}
	public float textSize() {
		return _textSize;
	}
	
	public void setTextColor(int textColor) {
		_textColor = textColor;
		setNeedUpdate();
	}
	public int textColor() {
		return _textColor;
	}
	
	public void setTextShadowColor(int shadowColor) {
		_textShadowColor = shadowColor;
		setNeedUpdate();
	}
	public int textShadowColor() {
		return _textShadowColor;
	}
	
	/**
	 * Null switches back to the built-in group; a custom group's size is checked only at start,
	 * not here.
	 */
	public void setCustomAnimationGroup(EvAnimationGroup customAnimationGroup) {
		_customAnimationGroup = customAnimationGroup;
	
		if (customAnimationGroup != null) {
			_animationUsing = customAnimationGroup;
		} else {
			_animationUsing = _animationGroup;
		}
		setNeedUpdate();
	}
	public EvAnimationGroup getCustomAnimationGroup() {
		return _customAnimationGroup;
	}
	
	public void setAnimationGap(long animationGap) {
		_animationGap = animationGap;
	}
	public long animationGap() {
		return _animationGap;
	}
	
	public void setOnFinishListener(OnFinishListener listenerFinish) {
		_listenerOnFinish = listenerFinish;
	}
	public OnFinishListener getOnFinishListener() {
		return _listenerOnFinish;
	}
	
	public void start() {
		startAfterDelay(0);
	}
	/**
	 * Restarts from scratch: any running countdown is stopped first, then an invalid configuration
	 * returns without setting the started flag or touching the group.
	 */
	public void startAfterDelay(long delayTime) {
		if (delayTime < 10) {	// 十毫秒都算没有delay
			delayTime = 0;
		}
		
		stop();
		
		// load check
		if (!checkValid()) {
			return;
		}
		
		_bStartFlag = true;
			
		//先做预处理，若参数更改会设置needUpdate标志，调用后会检查该标志，如果为true会重新加载view
		checkUpdate();
		
		// Removing before adding keeps repeated starts from registering the listener twice on the
		// same group.
		_animationUsing.removeOnStopListener(_onAnimationStopListener);
		_animationUsing.addOnStopListener(_onAnimationStopListener, true);
		_animationUsing.startAnimationAfterDelay(delayTime);
	}
	
	public boolean isStarted() {
		return _bStartFlag;
	}
	
	public void stop() {
		if (_bStartFlag) {
			_bStartFlag = false;
			_animationUsing.stopAnimation();
		}
	}
	
	
	
	/////////////////////////////////////////
	// private
	/////////////////////////////////////////
	private void init(Context context) {
		m_context = context;
		
		// In the layout editor the setters and padding are skipped, leaving only the field
		// defaults.
		if (isInEditMode()) {
			return;
		}
		
		// Repeats the field defaults through the setters, except that the text size comes from the
		// shared style instead of the field's 0.
		setCountDownNum(3);
		setDurationPerFrame(1000L);
		setImageList(null);
		setTextIncludeZero(false);
		setTextSize(EvStyleCommon.defaultStyle().textSizeVeryBig);
		setTextColor(Color.WHITE);
		setTextShadowColor(Color.LTGRAY);
		setCustomAnimationGroup(null);
		setAnimationGap(-100L);
		setOnFinishListener(null);
		
		// Children are not clipped, so the final frame's 1.5x scale can draw past the padding and
		// bounds.
		setClipChildren(false);
		setClipToPadding(false);
		
		int padding = EvStyleCommon.defaultStyle().widgetSpace;
		setPadding(padding, padding, padding, padding);
	}
	
	/**
	 * Logs through EvLog.assertMsg and returns false for a count of zero or less, an image list
	 * whose size differs from the count, or a custom group whose animation count differs from the
	 * count.
	 */
	private boolean checkValid() {
		if (_countDownNum <= 0) {
			EvLog.assertMsg(
					this.getClass().getSimpleName(),
					"wrong num: " + _countDownNum);
			return false;
		}
		
		if (_imageList != null && 
				_imageList.size() != _countDownNum) {
			EvLog.assertMsg(
					this.getClass().getSimpleName(),
					"image num " + _imageList.size() + " mismatch total num " + _countDownNum);
			return false;
		}
		
		if (_customAnimationGroup != null && 
				_customAnimationGroup.getAnimationCount() != _countDownNum) {
			EvLog.assertMsg(
					this.getClass().getSimpleName(),
					"animation num " + (_customAnimationGroup == null ? 0 : _customAnimationGroup.getAnimationCount()) + " mismatch total num " + _countDownNum);
			return false;
		}
		
		return true;
	}

	private void checkUpdate() {
		if (!_bNeedUpdate) {
			return;
		}
		_bNeedUpdate = false;
		
		// Discards the previous children and the built-in animations; a custom group's animations
		// are left as they are.
		removeAllViews();
		_viewListTmp.clear();
		_animationGroup.removeAllAnimation();
		
		// views
		int startNumber = 1;
		if (_imageList == null) {	// 优先使用image
			// 数字
			startNumber = _textIncludeZero ? 0 : 1;
			for (int i = 0; i < _countDownNum; ++i) {
				TextView textView = new TextView(m_context);
				_viewListTmp.add(textView);
				
				textView.setText(String.valueOf(i + startNumber));
				textView.setTextSize(_textSize);
				textView.setTextColor(_textColor);
				textView.setShadowLayer(10, 1, 1, _textShadowColor);
			}
		} else {
			for (int i = 0; i < _countDownNum; ++i) {
				ImageView imageView = new ImageView(m_context);
				_viewListTmp.add(imageView);
				
				imageView.setImageDrawable(_imageList.get(i));
			}
		}
		
		// add views
		for (int i = 0; i < _countDownNum; ++i) {
			// addView supplies RelativeLayout params, which the cast relies on; all children sit
			// centered on top of each other and stay invisible until their animation shows them.
			View view = _viewListTmp.get(i);
			
			addView(view);
			((LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			view.setVisibility(View.INVISIBLE);
		}
		
		// animation-----------
		if (_animationUsing == _animationGroup) {
			// The loop walks from the last child down to child 1, so with serial playback the
			// highest number shows first; each fades to 0.2 alpha and is hidden before and after
			// its turn. A count of 1 skips the loop.
			if (_countDownNum > 0) {
				// other view disappear first
				for (int i = _countDownNum - 1; i != 0; --i) {
					EvBasicAnimation aniTmp = new EvBasicAnimation();
					_animationUsing.addAnimation(aniTmp);
					
					aniTmp.setViewToAnimate(_viewListTmp.get(i));
					aniTmp.setDuration(_durationPerFrame);
					
					aniTmp.alphaTo = 0.2f;
					
					aniTmp.setHideTargetUntilStart(true);
					aniTmp.setHideTargetAfterStop(true);
				}
				
				// the final frame gets a special animation
				EvBasicAnimation aniTmp = new EvBasicAnimation();
				// Child 0 (showing 1, or 0 with _textIncludeZero) plays last, growing to 1.5x
				// while fading to 0.5.
				_animationUsing.addAnimation(aniTmp);
				
				aniTmp.setViewToAnimate(_viewListTmp.get(0));
				aniTmp.setDuration(_durationPerFrame);
				aniTmp.scaleXTo = 1.5f;
				aniTmp.scaleYTo = 1.5f;
				aniTmp.alphaTo = 0.5f;
				
				aniTmp.setHideTargetUntilStart(true);
				aniTmp.setHideTargetAfterStop(true);
			}
		}
			
		// global animation property
		_animationUsing.setDelayTimeBetweenEachAnimation(_animationGap);
		_animationUsing.setDuration(_durationPerFrame * _countDownNum);
		_animationUsing.setSerial(true);
	}
}
