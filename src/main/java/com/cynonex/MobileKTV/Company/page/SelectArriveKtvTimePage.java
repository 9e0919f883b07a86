/*
 * Lets the user pick an arrival time on a wheel and returns it to the caller through the
 * parameter's listener when the page is destroyed. onCreate validates the parameter and turns the
 * top bar's right button into a done button, which sets isSaveTime and closes the page. Each
 * onResume, after a 200 ms delay, limits the wheel's range, attaches the listener that keeps
 * mSelectedTime and the label current, and sets the initial selection. onDestroy hands back
 * mSelectedTime only if done was tapped, otherwise null.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Company.widget.KtvButton;
import com.cynonex.MobileKTV.Company.widget.TimePickerWheel;
import com.cynonex.MobileKTV.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SelectArriveKtvTimePage extends AppPage {

    private static final boolean DEBUG = false;
    private static final String TAG = SelectArriveKtvTimePage.class.getSimpleName();

    private Context mContext;
    private SelectArriveKtvTimePageParam mPageParam;

    private KtvButton mArriveKtvTime;
    private TimePickerWheel mTimePickerWheel;
    /**
     * Set only by the done button; every other way of closing reports null.
     */
    private boolean isSaveTime = false;
    /**
     * Updated only by the wheel's change listener. If that never fires, onResult gets null even
     * after done is tapped.
     */
    private Calendar mSelectedTime;



    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {

        super.onCreate(param);
        if (param instanceof SelectArriveKtvTimePageParam) {
            mPageParam = (SelectArriveKtvTimePageParam) param;
        } else {
            EvLog.e(TAG,
                    "param is not instance of " + SelectArriveKtvTimePageParam.class.getSimpleName());
            finish();
            return;
        }

        mContext = getContext();
        // Without a custom left item, the default back button is turned into a text close button.
        if (m_topView.getCustomLeftItem() == null) {
            m_topView.getLeftButton().setIcon(null);
            m_topView.getLeftButton().setText(R.string.close);
        }
        m_topView.getRightButton().setText(
                R.string.select_arrive_ktv_time_page_topView_rightButton_text_accomplish);
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isSaveTime = true;
                finish();
            }
        });
        setBottomViewVisible(false);
        setContentView(R.layout.page_select_arrive_ktv_time);

        mArriveKtvTime = (KtvButton) findViewById(R.id.arrive_ktv_time);
        mTimePickerWheel = (TimePickerWheel) findViewById(R.id.time_picker_wheel);

        setupAnimationForMovingUp();

    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {

        super.onResume(reason);
        final Handler handler = new Handler();
        // Runs 200 ms later and again on every resume, so the range, listener and selection are
        // reset each time the page comes back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Calendar calendarCur = Calendar.getInstance();
                Calendar calendarStart = mPageParam.calendarStart;
                // A start already in the past is replaced by the current time. For example, start
                // 18:00 with now 19:30 gives a range from 19:30. A null start is passed through
                // unchanged.
                if (calendarStart != null) {
                    if (calendarCur.compareTo(calendarStart) > 0) {
                        calendarStart = calendarCur;
                    }
                }
                mTimePickerWheel.setTimeScope(calendarStart, mPageParam.calendarEnd);
                mTimePickerWheel.setOnTimeChangedListener(
                        new TimePickerWheel.OnTimeChangedListener() {
                            @Override
                            public void onTimeChanged(TimePickerWheel timePickerWheel,
                                    Calendar calendar) {
                                // The label text uses a pattern from a string resource, so its
                                // layout can vary by locale.
                                SimpleDateFormat dateFormat = new SimpleDateFormat(mContext
                                        .getResources().getString(
                                                R.string.local_arrive_ktv_time_format));
                                mArriveKtvTime.setRightText(dateFormat.format(calendar.getTime()));
                                mSelectedTime = calendar;
                            }
                        });
                if (mPageParam.calendarSelect != null) {
                    mTimePickerWheel.setSelectTime(mPageParam.calendarSelect, true);
                } else {

                    mTimePickerWheel.setSelectTime(Calendar.getInstance(), true);
                }
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {

        // Runs however the page closes, and only when a listener was given.
        if (mPageParam != null && mPageParam.onResultListener != null) {
            if (isSaveTime) {
                mPageParam.onResultListener.onResult(mSelectedTime);
            } else {
                mPageParam.onResultListener.onResult(null);
            }
        }
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {

        // Relies on mContext, which onCreate assigns only after the parameter check passes.
        return mContext.getResources().getString(R.string.select_arrive_ktv_time_page_title);
    }

    /**
     * 该类实现了：SelectArriveKtvTimePage的参数类
     */
    public static class SelectArriveKtvTimePageParam extends AppPageParam {
        /* 可选择的开始时间 */
        public Calendar calendarStart;

        /* 可选择的结束时间 */
        public Calendar calendarEnd;

        /*
         * 需要被选择的时间
         * 如果为null，则选中当前时间
         */
        public Calendar calendarSelect;

        /* 获取结果的监听器 */
        public OnResultListener onResultListener;

        /**
         * SelectArriveKtvTimePage选择之后的结果监听器
         */
        public interface OnResultListener {

            /**
             * @param selectedTime 返回被选中的时间，未点击完成时为null
             */
            void onResult(Calendar selectedTime);
        }

        public SelectArriveKtvTimePageParam(int tabIndex) {

            super(tabIndex);
        }
    }
}
