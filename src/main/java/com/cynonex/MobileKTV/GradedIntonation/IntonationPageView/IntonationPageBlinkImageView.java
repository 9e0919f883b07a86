/*
 * An image view that blinks by leaving out its own drawing in every other half-period. startBlink
 * first stops any earlier blink, then runs a background task on the thread-pool executor that
 * flips the shared _bVisible flag, calls postInvalidate and sleeps half the period, in a loop.
 * onDraw draws while the view is not blinking or while that flag is set. stopBlink ends the loop
 * through the task's bRunning flag and redraws the view as visible.
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageView;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.cynonex.CommonUI.view.EvImageView;

public class IntonationPageBlinkImageView extends EvImageView {

    // 是否正在闪烁
    private boolean _bBlinkFlag = false;
    // 一次闪烁的半周期时间
    private long _blinkTime = 0;
    // 是否显示
    private boolean _bVisible = true;
    // 异步任务完成图标闪烁
    private _AsyncBlink _asyncBlink = null;

    public IntonationPageBlinkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public IntonationPageBlinkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public IntonationPageBlinkImageView(Context context) {
        super(context);

        init(context);
    }

    /**
     * 开始闪烁.<br>
     * 默认的闪烁周期为1000毫秒，即每500毫秒切换一次显示和消失.
     */
    public void startBlink() {
        startBlink(1000);
    }

    /**
     * 开始闪烁.
     * @param miliSecsDuration 闪烁周期时间，单位毫秒
     */
    public void startBlink(long miliSecsDuration) {
        stopBlink();

        // A period under 100 leaves the view stopped, since stopBlink has already run. Example:
        // 1000 gives a 500 sleep between flips, and 150 gives 75.
        if (miliSecsDuration >= 100) {
            // 开始闪烁
            _bBlinkFlag = true;
            _blinkTime = (miliSecsDuration) / 2;

            _asyncBlink = new _AsyncBlink();
            _asyncBlink.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 停止闪烁.
     */
    public void stopBlink() {
        if (_bBlinkFlag) {
            // 停止闪烁
            _bBlinkFlag = false;
            // The background loop reads this flag only when its current sleep ends, and then exits
            // without another flip.
            _asyncBlink.bRunning = false;
            _asyncBlink = null;

            // 恢复到可显示状态
            _bVisible = true;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is skipped only while blinking and in the hidden half-period.
        if (!_bBlinkFlag || _bVisible) {
            // 默认显示
            super.onDraw(canvas);
        }
    }

    // 初始化函数
    private void init(Context context) {
        // nothing to do
    }

    /* 私有内部类：异步闪烁 */
    private class _AsyncBlink extends AsyncTask<Object, Object, Object> {
        public boolean bRunning = true;

        @Override
        protected Object doInBackground(Object... params) {
            // 不停循环闪烁
            while (bRunning) {
                // postInvalidate is used because this loop runs off the UI thread.
                _bVisible = !_bVisible;
                postInvalidate();
                try {
                    Thread.sleep(_blinkTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
