/*
 * Shows a hint bar that appears, stays for a set delay and then takes itself down, either added
 * into a given ViewGroup or placed in an EvFloatingView at a position on screen. Both show methods
 * set _showing, build the shared _HintView and its two animations once in checkInit, and start
 * _aniShow. When _aniShow stops it starts _showDelayTask, whose timeout starts _aniHide, and when
 * _aniHide stops it calls doHide. doHide stops all three, hides the floating view, posts the
 * hint's removal from its parent to a Handler and clears _showing. While _showing is set, further
 * show calls are ignored.
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvDelayedTask;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.lang.ref.WeakReference;

public class IntonationPageRecommendHeadsetHint {

    // 是否使用动画效果
    private static boolean useAnimation = false;

    // 提示文本
    private static String hintString = null;

    // 外部context
    private WeakReference<Context> _context = null;
    // 是否显示
    private boolean _showing = false;
    // 浮动视图
    private EvFloatingView _floatingView = null;
    // 显示在此视图中
    private ViewGroup _showInThisView = null;
    // 等待延后移除视图的母视图
    private ViewGroup _removingFrom = null;

    // 要显示的视图，始终使用同一个实例
    private _HintView _view = null;

    // 动画控制
    private EvBasicAnimation _aniShow = null;
    private EvBasicAnimation _aniHide = null;

    // 延时控制
    private EvDelayedTask _showDelayTask = null;

    // 显示提示到视图树中，视图宽度根据母视图确定为match_parent，高度根据子视图确定为wrap_content
    // 达到横屏竖屏功能正常、切换时提示条宽度自动适应的目的
    public ViewGroup.LayoutParams show(ViewGroup inThisView, String hint) {
        // Returns null and changes nothing when a hint is already showing or the hint is null.
        if (_showing || hint == null) return null;

        hintString = hint;

        _showing = true;

        checkInit();

        _showInThisView = inThisView;
        // A removal still queued from doHide is done here at once, because _view can have only one
        // parent; clearing _removingFrom makes the queued runnable skip its removal.
        if (_removingFrom != null) {
            _removingFrom.removeView(_view);
            _removingFrom = null;
        }
        _showInThisView.addView(_view);
        // 设置初始宽高值：宽度根据母视图确定为match_parent，高度根据子视图确定为wrap_content
        // 达到横屏竖屏功能正常、切换时提示条宽度自动适应的目的
        _view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        _view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        _aniShow.stopAnimation();
        _aniHide.stopAnimation();

        _aniShow.startAnimation();

        return _view.getLayoutParams();
    }

    // 以浮动视图的方式显示提示视图到指定位置
    public void show(Rect refRectInScreen, String hint) {
        if (_showing || hint == null) return;

        hintString = hint;

        _showing = true;

        checkInit();

        // The floating view is built once and then reused with the same content view, so only its
        // margin changes from call to call.
        if (_floatingView == null) {
            _floatingView = new EvFloatingView(_context.get());
            _floatingView.setAniShow(null); // 禁止EvFloatingView的动画，使用自定义动画
            _floatingView.setAniHide(null); // 禁止EvFloatingView的动画，使用自定义动画
            _floatingView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            _floatingView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            _floatingView.setAlign(EvAlign.TopInner);
            _floatingView.setContentView(_view);
        }

        _aniShow.stopAnimation();
        _aniHide.stopAnimation();

        // Only the top margin follows the reference rect, by dividing its pixel top by the screen
        // density; for example a top of 300 at density 2.0 gives 150.
        _floatingView.setMargin(
                new EvMargin(
                        0, (int) (refRectInScreen.top / EvUIKit.getScreenDensity()),
                        0, 0
                )
        );
        _floatingView.show();

        _aniShow.startAnimation();
    }

    /**
     * 隐藏.
     */
    public void hide() {
        // Does nothing when no hint is showing.
        if (_showing) doHide();
    }

    /**
     * 是否显示中.
     * @return 是否显示中
     */
    public boolean isShow() {
        return _showing;
    }

    /**
     * 构造函数
     */
    public IntonationPageRecommendHeadsetHint(Context context) {
        _context = new WeakReference<Context>(context);
    }

    // 检查和初始化控制代码
    private void checkInit() {
        // Everything is built on the first show only; later shows reuse _view, both animations and
        // the delay task.
        if (_view == null) {
            _view = new _HintView(_context.get());

            _aniShow = new EvBasicAnimation();
            if (!useAnimation) {
                _aniShow.setDummyAnimation(true);
            }
            _aniShow.setViewToAnimate(_view.getViewToAnimate());
            _aniShow.translateYFrom = -1;
            _aniShow.setCurve(EvAnimation.EvAnimationCurve.EaseOut);
            _aniShow.setHideTargetUntilStart(true);
            _aniShow.addOnStopListener(new EvAnimation.OnAnimationStopListener() {
                @Override
                public void onAnimationStop(EvAnimation animation) {
                    // Keeps the hint on screen for _showDelayTask.delay after the show animation
                    // ends.
                    _showDelayTask.start();
                }
            });

            _aniHide = new EvBasicAnimation();
            if (!useAnimation) {
                _aniHide.setDummyAnimation(true);
            }
            _aniHide.setViewToAnimate(_view.getViewToAnimate());
            _aniHide.translateYTo = -1;
            _aniHide.setCurve(EvAnimation.EvAnimationCurve.EaseIn);
            _aniHide.setHideTargetAfterStop(true);
            _aniHide.addOnStopListener(new EvAnimation.OnAnimationStopListener() {
                @Override
                public void onAnimationStop(EvAnimation animation) {
                    // The end of the hide animation closes the cycle through doHide.
                    doHide();
                }
            });

            _showDelayTask = new EvDelayedTask();
            _showDelayTask.setOnDelayTimeoutListener(new EvDelayedTask.OnDelayTimeoutListener() {
                @Override
                public void onDelayTimeout(EvDelayedTask task, Object lparam) {
                    // 动画隐藏
                    _aniHide.startAnimation();
                }
            });
            _showDelayTask.delay = 2000;
        }
    }

    // 执行隐藏动作，把视图类从视图树中移除
    private void doHide() {
        // Cancelling the delay task here keeps a pending timeout from starting the hide animation
        // after an early hide().
        _aniShow.stopAnimation();
        _showDelayTask.cancel();
        _aniHide.stopAnimation();

        if (_floatingView != null) {
            _floatingView.hide();
        }

        if (_showInThisView != null) {
            // 缓存_showInThisView，通过Handler延后移除视图
            final ViewGroup tmp = _showInThisView;
            _removingFrom = tmp;
            // new Handler() binds to the calling thread's Looper, so doHide must run on a thread
            // that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The identity check skips the removal if show has already taken the view out
                    // of tmp and cleared _removingFrom.
                    if (_removingFrom == tmp) {
                        tmp.removeView(_view);
                        _removingFrom = null;
                    }
                }
            });
            _showInThisView = null;
        }

        // _showing drops at once; if show runs before the posted removal, show removes _view from
        // _removingFrom itself.
        _showing = false;
    }

    // 提示视图
    private static class _HintView extends FrameLayout {
        private RelativeLayout _containerView = null;

        public _HintView(Context context) {
            super(context);
            init(context);
        }

        // 获取要执行动画的视图
        public View getViewToAnimate() {
            return _containerView;
        }

        // 初始化
        private void init(Context context) {
            _containerView = new RelativeLayout(context);
            addView(_containerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            _containerView.setBackgroundColor(Color.argb(254, 223, 223, 226));

            // 提示文本
            TextView hintTextView = new TextView(context);
            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp0.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            _containerView.addView(hintTextView, lp0);
            // The text is taken from the static hintString at the moment the view is built.
            hintTextView.setText(hintString);
            hintTextView.setTextColor(0xff3c3c3c);
            hintTextView.setGravity(Gravity.CENTER);
            // The minimum height is 48 scaled by screen density, for example 96 pixels at density
            // 2.0.
            hintTextView.setMinHeight((int) (48 * EvUIKit.getScreenDensity()));
        }
    }
}
