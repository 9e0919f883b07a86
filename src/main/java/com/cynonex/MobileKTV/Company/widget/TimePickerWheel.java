/*
 * A horizontal row of three wheels (day, hour and minute) that picks a time on a five-minute grid
 * within a start and end bound. setTimeScope must run first: it aligns and stores the bounds and
 * installs the adapters, and every later step reads mCalendarStart and mCalendarEnd. Each wheel
 * change, or the end of a scroll, runs the same sequence. updateWheel recomputes which hours and
 * minutes are enabled, getChangedTime rebuilds a Calendar from the three indices, and that time is
 * clamped into range and passed to the listener. The flag mTimeScrolled is shared by the listeners
 * and setSelectTime, and it suppresses change handling while a scroll or a batch of programmatic
 * moves is in progress.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.wheel.OnWheelChangedListener;
import com.cynonex.CommonUI.view.wheel.OnWheelClickedListener;
import com.cynonex.CommonUI.view.wheel.OnWheelScrollListener;
import com.cynonex.CommonUI.view.wheel.WheelView;
import com.cynonex.CommonUI.view.wheel.adapters.AbstractWheelTextAdapter;
import com.cynonex.MobileKTV.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerWheel extends LinearLayout {
    private static final String TAG                = TimePickerWheel.class.getSimpleName();
    private static final boolean DEBUG             = false;

    private static final int    MINUTE_STEP        = 5;     // 时间选择器的分钟间隔
    private static final int    HOUR_STEP          = 1;     // 时间选择器的小时间隔
    private static final int    MINUTES_PER_HOUR   = 60;
    private static final int    HOURS_PER_DAY      = 24;
    private static final int    DEFAULT_DAY_SETP   = 30;
    private static final long   ONE_DAY_IN_MILLIS  = 86400000L;

    /**
     * These flags say whether the day wheel sits on the first day, a middle day or the last day of
     * the range; updateWheel uses them to choose hour and minute limits.
     */
    private static final int    FLAG_START_DAY     = 0;
    private static final int    FLAG_CENTER_DAY    = 1;
    private static final int    FLAG_END_DAY       = 2;

    private Calendar            mCalendarStart;         // 时间选择开始时间
    private Calendar            mCalendarEnd;           // 时间选择结束时间
    /**
     * Captured once in init and used only to label the matching day item as today.
     */
    private Calendar            mCalendarCurrent;       // 当前时间

    private WheelView           mDay, mHour, mMinute;
    /**
     * These inclusive bounds are in hour and minute values, not indices, and are rewritten by
     * updateWheel; the adapters only style items outside them as disabled, so the listeners still
     * have to clamp a selection.
     */
    private int                 mHourStart = 0, mHourEnd = 23;
    private int                 mMinuteStart = 0,mMinuteEnd = 55;

    /**
     * True while the user is scrolling, or while setSelectTime moves the wheels without animation,
     * so onChanged skips work on intermediate states.
     */
    private boolean             mTimeScrolled = false;

    private OnTimeChangedListener mOnTimeChangedListener;

    /**
     * One instance is shared by all three wheels, so any index change runs the full update, clamp
     * and notify sequence.
     */
    private OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
            if (!mTimeScrolled) {
                updateWheel();
                Calendar selectTime = getChangedTime();
                // For example, with the start on day index 0 at 14:35, picking hour 10 on that day
                // gives 10:00, which is earlier than the start; the wheels jump to 14:35, and the
                // listener receives mCalendarStart itself rather than a copy.
                if (selectTime.compareTo(mCalendarStart) < 0) {
                    selectTime = mCalendarStart;
                    setSelectTime(selectTime, true);
                } else if (selectTime.compareTo(mCalendarEnd) > 0) {
                    selectTime = mCalendarEnd;
                    setSelectTime(selectTime, true);
                }

                if (null != mOnTimeChangedListener) {
                    mOnTimeChangedListener.onTimeChanged(TimePickerWheel.this, selectTime);
                }
            }
        }
    };

    /**
     * A tap on an item animates its wheel to that item, which then reaches onChanged like any
     * other index change.
     */
    private OnWheelClickedListener mWheelClickedListener = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(WheelView wheel, int itemIndex) {
            wheel.setCurrentItem(itemIndex, true);
        }
    };

    /**
     * Changes are deferred during a drag, and the full sequence runs once when the wheel settles.
     */
    private OnWheelScrollListener mWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            mTimeScrolled = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            mTimeScrolled = false;
            updateWheel();
            Calendar selectTime = getChangedTime();
            // 超出范围时切换到时间的开始或者结束。主要用于滚动时。
            if (selectTime.compareTo(mCalendarStart) < 0) {
                selectTime = mCalendarStart;
                setSelectTime(selectTime, true);
            } else if (selectTime.compareTo(mCalendarEnd) > 0) {
                selectTime = mCalendarEnd;
                setSelectTime(selectTime, true);
            }

            if (null != mOnTimeChangedListener) {
                mOnTimeChangedListener.onTimeChanged(TimePickerWheel.this, selectTime);
            }
        }
    };

    public TimePickerWheel(Context context) {
        super(context);
        init(context);
    }

    public TimePickerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A null argument keeps the previous bound. The given Calendars are kept by reference and
     * aligned in place, so the caller's objects change: a start of 14:32 becomes 14:35 and an end
     * of 18:07 becomes 18:05. The adapters are rebuilt so the day count matches the new range.
     */
    public void setTimeScope(Calendar start, Calendar end) {
        if (null != start) {
            mCalendarStart = start;
            alignAfterTime(mCalendarStart);
        }

        if (null != end) {
            mCalendarEnd = end;
            alignBeforeTime(mCalendarEnd);
        }

        mDay.setViewAdapter(new DayWheelAdapter(getContext()));
        mHour.setViewAdapter(new HourWheelAdapter(getContext()));
        mMinute.setViewAdapter(new MinuteWheelAdapter(getContext()));

        updateWheel();
    }

    /**
     * The argument is cloned and rounded up to the grid, so the caller's Calendar is not modified;
     * the clamped result may become the bound object itself.
     */
    public void setSelectTime(Calendar selectTime, boolean animated) {
        if (null != selectTime) {
            Calendar selectTimeClone = (Calendar) selectTime.clone();
            // 将选择的时间向上对齐，即为实际的选择时间。
            alignAfterTime(selectTimeClone);

            // 超出范围时切换到时间的开始或者结束。
            if (selectTimeClone.compareTo(mCalendarStart) < 0) {
                selectTimeClone = mCalendarStart;
            } else if (selectTimeClone.compareTo(mCalendarEnd) > 0) {
                selectTimeClone = mCalendarEnd;
            }

            // 日期从mCalendarStart 开始算，与mCalendarStart 同一天时
            // day索引值为 0
            boolean scrolled = mTimeScrolled;
            // Raising the flag makes each setCurrentItem below skip onChanged, so a half-updated
            // mix such as a new day with an old hour is never clamped.
            if (!animated) {
                mTimeScrolled = true;
            }
            // getDays counts both ends, so a selection on the start date gives 1 and index 0; a
            // selection two dates later gives index 2.
            int dayIndex = getDays(mCalendarStart, selectTimeClone) - 1;
            mDay.setCurrentItem(dayIndex, animated);

            int hour = selectTimeClone.get(Calendar.HOUR_OF_DAY);
            // With HOUR_STEP 1 the index equals the hour, for example 14 becomes 14.
            int hourIndex = (hour + HOUR_STEP - 1) / HOUR_STEP;
            mHour.setCurrentItem(hourIndex, animated);

            int minute = selectTimeClone.get(Calendar.MINUTE);
            // The minute is already a multiple of five after alignment, so this is exact: 35
            // becomes (35+4)/5 = 7.
            int minuteIndex = (minute + MINUTE_STEP - 1) / MINUTE_STEP;
            mMinute.setCurrentItem(minuteIndex, animated);
            // The flag is restored before one direct onChanged call, which refreshes the bounds
            // and notifies the listener once for the whole change.
            if (!animated) {
                mTimeScrolled = scrolled;
                mWheelChangedListener.onChanged(mMinute, minuteIndex, minuteIndex);
            }
        }
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePickerWheel picker, Calendar calendar);
    }

    /**
     * The day wheel gets weight 3 and the hour and minute wheels weight 1 each. Only hour and
     * minute wrap around. No adapters are set here; they wait for setTimeScope.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        mCalendarCurrent = Calendar.getInstance();

        mDay = new WheelView(context);
        LinearLayout.LayoutParams dayLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        addView(mDay, dayLayoutParams);

        mHour = new WheelView(context);
        mHour.setCyclic(true);
        LinearLayout.LayoutParams hourLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        addView(mHour, hourLayoutParams);

        mMinute = new WheelView(context);
        mMinute.setCyclic(true);
        LinearLayout.LayoutParams minuteLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        addView(mMinute, minuteLayoutParams);

        addListener();
    }

    /**
     * Item index n is the start date plus n days. Items are built in getItem, so getItemText
     * returns an empty string.
     */
    private class DayWheelAdapter extends AbstractWheelTextAdapter {
        protected DayWheelAdapter(Context context) {
            super(context, R.layout.time_picker_wheel_day,
                    0);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            Calendar newCalendar = (Calendar) mCalendarStart.clone();
            rollDayValue(newCalendar, index);

            View view = super.getItem(index, cachedView, parent);
            TextView monthday = (TextView) view.findViewById(R.id.monthday);
            TextView weekday = (TextView) view.findViewById(R.id.weekday);
            // The date matching mCalendarCurrent shows the today string in the highlight color
            // with an empty month-day field. Other dates use the resource date pattern and the
            // short weekday name from the pattern E.
            if (dayAndYearEquals(newCalendar, mCalendarCurrent)) {
                monthday.setText("");
                weekday.setText(R.string.time_picker_wheel_today);
                weekday.setTextColor(getContext()
                        .getResources()
                        .getColor(R.color.time_picker_wheel_weekday_highlight_textColor));
            } else {
                DateFormat simpleDayDateFormat = new SimpleDateFormat(getContext()
                        .getResources()
                        .getString(R.string.time_picker_wheel_day_format));
                monthday.setText(simpleDayDateFormat.format(newCalendar.getTime()));
                DateFormat simpleWeekdayDateFormat = new SimpleDateFormat("E");
                weekday.setText(simpleWeekdayDateFormat.format(newCalendar.getTime()));
                weekday.setTextColor(getContext()
                        .getResources()
                        .getColor(R.color.time_picker_wheel_weekday_normal_textColor));
            }

            return view;
        }

        @Override
        public int getItemsCount() {
            // This is the inclusive number of calendar dates in the range, so a range within one
            // day still has one item.
            return getDays(mCalendarStart, mCalendarEnd);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }

    /**
     * There are 24 items, and each index times HOUR_STEP is the hour shown as two digits; hours
     * outside [mHourStart, mHourEnd] get the disabled style.
     */
    private class HourWheelAdapter extends AbstractWheelTextAdapter {
        protected HourWheelAdapter(Context context) {
            super(context, com.cynonex.MobileKTV.R.layout.time_picker_wheel_text_item,
                    0);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View currentView = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) currentView.findViewById(R.id.text);
            index *= HOUR_STEP;
            if (index >= mHourStart && index <= mHourEnd) {
                textView.setTextAppearance(getContext(),
                        R.style.time_picker_wheel_textAppearance);
            } else {
                textView.setTextAppearance(getContext(),
                        R.style.time_picker_wheel_disabled_textAppearance);
            }
            textView.setText(String.format("%02d", index));
            return currentView;
        }

        @Override
        public int getItemsCount() {
            return HOURS_PER_DAY;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }

    /**
     * There are 60 / 5 = 12 items labelled 00 to 55; an item is disabled when its minute value
     * falls outside [mMinuteStart, mMinuteEnd].
     */
    private class MinuteWheelAdapter extends AbstractWheelTextAdapter {
        protected MinuteWheelAdapter(Context context) {
            super(context, com.cynonex.MobileKTV.R.layout.time_picker_wheel_text_item,
                    0);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View currentView = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) currentView.findViewById(R.id.text);
            index *= MINUTE_STEP;
            if (index >= mMinuteStart && index <= mMinuteEnd) {
                textView.setTextAppearance(getContext(),
                        R.style.time_picker_wheel_textAppearance);
            } else {
                textView.setTextAppearance(getContext(),
                        R.style.time_picker_wheel_disabled_textAppearance);
            }
            textView.setText(String.format("%02d", index));
            return currentView;
        }

        @Override
        public int getItemsCount() {
            return MINUTES_PER_HOUR / MINUTE_STEP;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }
    /**
     * 获取day的个数, 包括开始和结束
     * 
     * @param calendarStart 开始时间
     * @param calendarEnd 结束时间
     * @return 天数
     */
    private int getDays(Calendar calendarStart, Calendar calendarEnd) {
        // Both sides are rebuilt from year and day-of-year alone, so time of day is ignored. The
        // loop then steps one day at a time, which makes the count linear in the span. For
        // example, March 30 to April 1 gives 3. If the end date is before the start date, the
        // result is 0.
        Calendar _start = Calendar.getInstance();
        _start.clear();
        _start.set(Calendar.YEAR, calendarStart.get(Calendar.YEAR));
        _start.set(Calendar.DAY_OF_YEAR, calendarStart.get(Calendar.DAY_OF_YEAR));
        Calendar _end = Calendar.getInstance();
        _end.clear();
        _end.set(Calendar.YEAR, calendarEnd.get(Calendar.YEAR));
        _end.set(Calendar.DAY_OF_YEAR, calendarEnd.get(Calendar.DAY_OF_YEAR));

        int daysCount = 0;
        while (_start.compareTo(_end) <= 0) {
            // _start <= _end ， 继续往上滚，计数
            daysCount++;
            // 向前滚一个day
            rollDayValue(_start, 1);
        }

        return daysCount;
    }

    /**
     * 比较day和year是否相等
     * 
     * @param a
     * @param b
     * @return 年份和一年中的第几天都相等时为true
     */
    private boolean dayAndYearEquals(Calendar a, Calendar b) {
        // 获取一年中的第几天
        int aYear = a.get(Calendar.YEAR);
        int aDayOfYear = a.get(Calendar.DAY_OF_YEAR);
        int bYear = b.get(Calendar.YEAR);
        int bDayOfYear = b.get(Calendar.DAY_OF_YEAR);

        return (aYear == bYear) && (aDayOfYear == bDayOfYear);
    }

    /**
     * 将时间向后移动指定的天数
     * 
     * @param calendar
     * @param days
     */
    private void rollDayValue(Calendar calendar, int days) {
        // Adds calendar days, so the wall-clock hour stays the same across a clock shift.
        calendar.add(Calendar.DAY_OF_MONTH, days);
    }

    /**
     * The Calendar is cleared first, so seconds and milliseconds are zero. The date is set to the
     * start date and only then advanced by the day index, so month and year changes come from
     * Calendar.add. For example, a start of December 31 with day index 1 gives January 1 of the
     * next year.
     */
    private Calendar getChangedTime() {
        Calendar changedTime = Calendar.getInstance();
        changedTime.clear();
        changedTime.set(Calendar.MINUTE, mMinute.getCurrentItem() * MINUTE_STEP);
        changedTime.set(Calendar.HOUR_OF_DAY, mHour.getCurrentItem() * HOUR_STEP);
        changedTime.set(Calendar.YEAR, mCalendarStart.get(Calendar.YEAR));
        // 日期从开始时间开始算
        changedTime.set(Calendar.DAY_OF_YEAR, mCalendarStart.get(Calendar.DAY_OF_YEAR));
        rollDayValue(changedTime, mDay.getCurrentItem());
        return changedTime;
    }

    /**
     * This must run after setTimeScope, because it reads both bounds and the day adapter's item
     * count.
     */
    private void updateWheel() {
        Calendar c = getChangedTime();

        int dayFlag = FLAG_CENTER_DAY;
        int hourStart = 0, hourEnd = 23;
        int minuteStart = 0, minuteEnd = 55;

        // When the range covers a single date, index 0 takes this first branch, so only the start
        // limits are applied here.
        if (mDay.getCurrentItem() == 0) {
            dayFlag = FLAG_START_DAY;
            // With a start of 14:35, hours 14 to 23 are enabled on the first day.
            hourStart = (mCalendarStart.get(Calendar.HOUR_OF_DAY) + HOUR_STEP - 1) / HOUR_STEP * HOUR_STEP;
            hourEnd = 23;
        } else if (mDay.getCurrentItem() == (mDay.getViewAdapter().getItemsCount() - 1)) {
            dayFlag = FLAG_END_DAY;
            hourStart = 0;
            hourEnd = mCalendarEnd.get(Calendar.HOUR_OF_DAY) / HOUR_STEP * HOUR_STEP;
        } else {
            dayFlag = FLAG_CENTER_DAY;
            hourStart = 0;
            hourEnd = 23;
        }

        mHourStart = hourStart;
        mHourEnd = hourEnd;

        // The hour wheel is redrawn so the adapter restyles its items from the new bounds.
        mHour.invalidateWheel(false);

        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        // Minute limits depend on the hour the wheel currently shows. On the first day, an hour
        // before the start hour gets the sentinel pair 61 and -1, which disables every minute. The
        // start hour itself enables minutes from the start minute rounded up: with a start of
        // 14:35, hour 14 enables 35 to 55. The last day mirrors this with the end hour and end
        // minute.
        if (dayFlag == FLAG_START_DAY && currentHour <= mHourStart) {
            if (currentHour < mHourStart) {
                minuteStart = 61;
                minuteEnd = -1;
            } else {
                minuteStart = (mCalendarStart.get(Calendar.MINUTE) + MINUTE_STEP - 1) / MINUTE_STEP * MINUTE_STEP;
                minuteEnd = 55;
            }
        } else if (dayFlag == FLAG_END_DAY && currentHour >= mHourEnd) {
            if (currentHour > mHourEnd) {
                minuteStart = 61;
                minuteEnd = -1;
            } else {
                minuteStart = 0;
                minuteEnd = mCalendarEnd.get(Calendar.MINUTE) / MINUTE_STEP * MINUTE_STEP;
            }
        } else {
            minuteStart = 0;
            minuteEnd = 55;
        }

        mMinuteStart = minuteStart;
        mMinuteEnd = minuteEnd;

        mMinute.invalidateWheel(false);
    }

    /**
     * The same three listener instances are attached to each wheel, so their handling does not
     * depend on which wheel fired.
     */
    private void addListener() {
        mDay.addChangingListener(mWheelChangedListener);
        mDay.addClickingListener(mWheelClickedListener);
        mDay.addScrollingListener(mWheelScrollListener);

        mHour.addChangingListener(mWheelChangedListener);
        mHour.addClickingListener(mWheelClickedListener);
        mHour.addScrollingListener(mWheelScrollListener);

        mMinute.addChangingListener(mWheelChangedListener);
        mMinute.addClickingListener(mWheelClickedListener);
        mMinute.addScrollingListener(mWheelScrollListener);
    }

    private void removeListener() {
        mDay.removeChangingListener(mWheelChangedListener);
        mDay.removeClickingListener(mWheelClickedListener);
        mDay.removeScrollingListener(mWheelScrollListener);

        mHour.removeChangingListener(mWheelChangedListener);
        mHour.removeClickingListener(mWheelClickedListener);
        mHour.removeScrollingListener(mWheelScrollListener);

        mMinute.removeChangingListener(mWheelChangedListener);
        mMinute.removeClickingListener(mWheelClickedListener);
        mMinute.removeScrollingListener(mWheelScrollListener);
    }

    /**
     * The minute rounds up to the next multiple of five, and 56 to 59 carry into the hour as
     * minute 0. An hour that reaches 24 becomes 00:00 of the next day. For example, 14:32 becomes
     * 14:35, 14:35 stays as it is, and 23:57 becomes 00:00 the next day. Seconds are left
     * untouched.
     */
    private void alignAfterTime(Calendar calendar) {
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // 分钟向上对齐，满一小时时向小时进位
        if (minute + MINUTE_STEP > MINUTES_PER_HOUR) {
            calendar.set(Calendar.MINUTE, 0);
            hour++;
        } else {
            calendar.set(Calendar.MINUTE, (minute + MINUTE_STEP - 1) / MINUTE_STEP * MINUTE_STEP);
        }

        // 小时向上对齐，满一天时向前进位.
        if (hour + HOUR_STEP > HOURS_PER_DAY) {
            // 将时间设置为下一天的零点
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            rollDayValue(calendar, 1);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, (hour + HOUR_STEP - 1) / HOUR_STEP * HOUR_STEP);
        }
    }

    /**
     * The minute rounds down to a multiple of five, so 18:07 becomes 18:05. With HOUR_STEP 1 the
     * hour is unchanged, and no carry into the day can occur.
     */
    private void alignBeforeTime(Calendar calendar) {
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        calendar.set(Calendar.MINUTE, minute / MINUTE_STEP * MINUTE_STEP);
        calendar.set(Calendar.HOUR_OF_DAY, hour / HOUR_STEP * HOUR_STEP);
    }
}
