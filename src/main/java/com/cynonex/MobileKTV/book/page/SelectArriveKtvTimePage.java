/*
 * Lets the user pick an arrival time within a range on a TimePickerWheel, and shows the chosen
 * time, formatted, on a KtvButton. The caller passes bounds, an optional preselected time and a
 * result listener. The result is sent only from onDestroy: the last wheel time if the top-right
 * finish button was tapped, otherwise null, so closing the page any other way reports null. Wheel
 * setup is posted 200 ms after each resume. The page slides in on its own animations and gives
 * sibling pages dummy animations.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.widget.KtvButton;
import com.cynonex.MobileKTV.book.widget.TimePickerWheel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 *  选择到店时间界面
 */
public class SelectArriveKtvTimePage extends AppPage {
    private static final String TAG = SelectArriveKtvTimePage.class.getSimpleName();
    private static final boolean DEBUG = false;

    private SelectArriveKtvTimePageParam mPageParam;
    private Context mContext;
    /**
     * The row that shows the currently picked time as its right-hand text.
     */
    private KtvButton mArriveKtvTime;
    private TimePickerWheel mTimePickerWheel;
    /**
     * Written only by the wheel's change listener. If that listener never fires, it stays null and
     * a saved result is still null.
     */
    private Calendar mSelectedTime;
    /**
     * Set only by the right top-bar button just before finish(); onDestroy reads it to pick
     * between the selected time and null.
     */
    private boolean isSaveTime = false;


    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        if (param instanceof SelectArriveKtvTimePageParam) {
            mPageParam = (SelectArriveKtvTimePageParam) param;
        } else {
            EvLog.e(TAG, "param is not instance of " + SelectArriveKtvTimePageParam.class.getSimpleName());
            finish();
            return;
        }

        mContext = getContext();

        // The left button is replaced only when no custom left item is installed. Auto update is
        // turned off so the close text and background set here are kept, and tapping it finishes
        // without saving.
        if (m_topView.getCustomLeftItem() == null) {
            m_topView.setLeftButtonAutoUpdate(false);
            m_topView.getLeftButton().setBackgroundResource(R.drawable.topview_right_btn);
            m_topView.getLeftButton().setText(R.string.close);
            m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        m_topView.getRightButton().setText(R.string.select_arrive_ktv_time_page_topView_rightButton_text_accomplish);
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSaveTime = true;
                finish();
            }
        });

        // The page is drawn without the bottom bar.
        setBottomViewVisible(false);
        setContentView(R.layout.page_select_arrive_ktv_time);

        mArriveKtvTime = (KtvButton) findViewById(R.id.arrive_ktv_time);
        mTimePickerWheel = (TimePickerWheel) findViewById(R.id.time_picker_wheel);

        // Animations are set up at the end of onCreate, after the views exist.
        prepareSelfAnimation();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // This runs on every resume, so returning to the page rebuilds the range and resets the
        // selection to calendarSelect or to now. The Handler posts to the looper of the thread
        // calling onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Calendar calendarCur = Calendar.getInstance();
                Calendar calendarStart = mPageParam.calendarStart;
                // A start time already in the past is moved up to now. For example, with start
                // 18:00 and now 19:30, the wheel starts at 19:30. A null start stays null, and the
                // end is never adjusted.
                if (calendarStart != null && calendarCur.compareTo(calendarStart) > 0) {
                    calendarStart = calendarCur;
                }
                mTimePickerWheel.setTimeScope(calendarStart, mPageParam.calendarEnd);
                mTimePickerWheel.setOnTimeChangedListener(new TimePickerWheel.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePickerWheel view, Calendar calendar) {
                        // The pattern comes from a string resource, and a new formatter is built
                        // on each change.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                mContext.getResources().getString(R.string.local_arrive_ktv_time_format));
                        mArriveKtvTime.setRightText(dateFormat.format(calendar.getTime()));

                        mSelectedTime = calendar;
                    }
                });
                // Without a preselected time, the wheel is set to the current moment.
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
        // mPageParam is null when onCreate rejected the parameter, so no callback is made then.
        // The listener is notified before the superclass tears the page down.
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
        // Uses mContext, which is assigned in onCreate after the parameter check.
        return mContext.getResources().getString(R.string.select_arrive_ktv_time_page_title);
    }

    //---------- 动画相关

    /**
     * 准备亲自的动画
     */
    private void prepareSelfAnimation() {
        // The first animation object, with translateYFrom 1f, serves both show cases. The second,
        // with translateYTo 1f, serves both hide cases and hides the view once it stops.
        EvBasicAnimation ani;

        ani = new EvBasicAnimation();
        ani.translateYFrom = 1f;
        setAniShowByRequest(ani);
        setAniShowFromBackground(ani);

        ani = new EvBasicAnimation();
        ani.translateYTo = 1f;
        setAniHideSentToBackground(ani);
        setAniHideBeforeDestroy(ani);
        ani.setHideTargetAfterStop(true);
    }

    @Override
    public void onPrepareAnimationOnSiblingPageResume(EvPage siblingPage, EvPageBase.ResumeReason reason) {
        // On resumes not caused by the activity resuming or rotating, the sibling page gets a
        // dummy animation with delay in place of its own.
        if (reason != EvPageBase.ResumeReason.ByActivityResume
                && reason != EvPageBase.ResumeReason.ByActivityRotate) {
            EvAnimation ani = new EvAnimation();
            ani.setDummyAnimation(true);
            ani.setDummyAnimationUseDelay(true);
            siblingPage.setAnimation(ani);
        }
    }

    @Override
    public void onPrepareAnimationOnSiblingPagePause(EvPage siblingPage, EvPageBase.PauseReason reason) {
        // Same rule for pauses: pauses caused by the activity pausing or rotating leave the
        // sibling page's animation unchanged.
        if (reason != EvPageBase.PauseReason.ByActivityPause
                && reason != EvPageBase.PauseReason.ByActivityRotate) {
            EvAnimation ani = new EvAnimation();
            ani.setDummyAnimation(true);
            ani.setDummyAnimationUseDelay(true);
            siblingPage.setAnimation(ani);
        }
    }

    @Override
    public EvPage.EvPageAnimationPriority onGetAnimationPriority() {
        // Very high priority makes this page's animation win over those of other pages.
        return EvPage.EvPageAnimationPriority.VeryHigh;
    }

    /**
     *
     * 页面间传递的参数
     */
    public static class SelectArriveKtvTimePageParam extends AppPageParam {
        // 开始时间
        public Calendar calendarStart;
        // 结束时间
        public Calendar calendarEnd;
        // 当前原先已经选择的时间
        public Calendar calendarSelect;
        // 回调函数
        public OnResultListener onResultListener;

        public SelectArriveKtvTimePageParam(int n) {
            super(n);
        }

        /**
         * Called exactly once from onDestroy, with the picked Calendar or with null.
         */
        public interface OnResultListener {
            void onResult(Calendar calendar);
        }
    }
}
