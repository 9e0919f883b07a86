/*
 * Draws a pitch guide for one line of tones at a time, with a pointer for the sung pitch that
 * stays at a fixed fraction of the view once a long line overflows. After onStart or onReset clear
 * the cached line, onUpdateToVirtualStep is called with advancing times. Each call loads a line
 * from the data source up to its LastWord tone, creates the tone view items, scrolls the line and
 * records which tone is under the pointer. onUpdatePointerLevel places the pointer at the current
 * time's x within the line and hides its level past the line end.
 */
package com.cynonex.MobileKTV.intonation.view.IntonationView;

import android.content.Context;
import android.util.AttributeSet;

import com.cynonex.MobileKTV.intonation.view.IntonationToneData;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 指针固定、歌词自动拉伸的音调分析曲线视图
 */
public class IntonationViewTypeFlexiblePointer extends IntonationViewBase {
    // 指针固定的位置，[0 ~ 1]
    private float _pointerTolerancePos = 0;
    // 没有后续音调级别数据标志
    private boolean _bNoNextToneDataFlag = false;
    // 当前行的音调级别数据
    private List<IntonationToneData> _listToneData = new ArrayList<IntonationToneData>();
    // 下一行的第一个音调级别数据
    private IntonationToneData _nextLineToneData = null;
    // 基于控件的虚拟坐标X
    private long _lineVirtualX = 0;
    // 虚拟起始偏移
    private long _lineVirtualOffset = 0;
    // 虚拟长度
    private long _lineVirtualLength = 0;

    /**
     * @功能 构造函数
     * @参数 [in] context：上下文
     * @返回 NA
     */
    public IntonationViewTypeFlexiblePointer(Context context) {
        super(context);

        // Every constructor ends here, so the default pin position is set however the view is
        // created.
        this.init(context);
    }

    /**
     * @功能 构造函数
     * @参数 [in] context：上下文
     * @参数 [in] attrs：属性
     * @返回 NA
     */
    public IntonationViewTypeFlexiblePointer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    /**
     * @功能 构造函数
     * @参数 [in] context：上下文
     * @参数 [in] attrs：属性
     * @参数 [in] defStyle：默认样式
     * @返回 NA
     */
    public IntonationViewTypeFlexiblePointer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.init(context);
    }

    /**
     * @功能 指针固定的位置，[0 ~ 1]
     * @参数 [in] [0 ~ 1]
     * @返回 NA
     */
    public void setPointerTolerancePos(float value) {
        _pointerTolerancePos = value;
    }

    /**
     * @功能 指针固定的位置，[0 ~ 1]
     * @参数 NA
     * @返回 值[0 ~ 1]
     */
    public float getPointerTolerancePos() {
        return _pointerTolerancePos;
    }

    // 继承自IntonationViewBase

    /**
     * @功能 开始捕获麦克风信号
     * @参数 NA
     * @返回 NA
     */
    protected void onStart() {
        _nextLineToneData = null;
        // The pointer starts at the middle of the level range before any line is loaded; for
        // example, 24 levels give level 12.
        setPointerLevel(getDataSource().getToneLevelTotal() / 2);

        // 没有后续音调级别数据标志
        _bNoNextToneDataFlag = false;
        // 音调级别
        _listToneData.clear();
        // 基于控件的虚拟坐标X
        _lineVirtualX = 0;
        // 虚拟起始偏移
        _lineVirtualOffset = 0;
        // 虚拟长度
        _lineVirtualLength = 0;
    }

    /**
     * @功能 更新到虚拟时间点
     * @参数 [in] msec: 虚拟时间点，单位：毫秒
     * @返回 NA
     */
    protected void onUpdateToVirtualStep(long msec) {
        // 如果有正在显示的音调级别数据，并且需要的时间超过了其结束时间，则立即删除当前行
        if (getToneViewDataCount() > 0) {
            // A shown line is dropped once the time passes its end by getVirtualStepAfterStop(),
            // so the loading loop below starts fresh.
            if (msec >= _lineVirtualOffset + _lineVirtualLength + getVirtualStepAfterStop()) {
                // 请求更新
                requestUpdate();
                // 清空音调级别数据
                _listToneData.clear();
                removeAllToneViewData();
            }
        }

        // 1、当前没有音调级别数据，
        // 2、指定时间超过现在正在播放的音调串的结束时间（之后再加一定的时长），
        // 3、指定时间已接近下一行的开始时间
        while (!_bNoNextToneDataFlag &&
                (_listToneData.isEmpty() ||
                        msec > _lineVirtualOffset + _lineVirtualLength + getVirtualStepAfterStop() ||
                        _nextLineToneData != null && msec >= _nextLineToneData.virtualOffset - getVirtualStepBeforeStartMin())) {
            // The loop reloads while no line is held, while the held line has ended, or while the
            // next line starts within getVirtualStepBeforeStartMin(). It ends once the source is
            // exhausted, because a pass that finds no tones sets the no-more flag.
            requestUpdate();
            _listToneData.clear();
            removeAllToneViewData();
            // 优先使用已缓存的下一行起点
            IntonationToneData td = _nextLineToneData;
            // The cached next-line start is reused unless the time is already past it, as after a
            // seek, in which case the source is searched from the current time.
            if (td == null || msec > td.virtualOffset) {
                td = getDataSource().getNextToneAfterVirtualOffset(msec);
            }
            // 加载一行，直到该行的最后一个音调
            for (; td != null; ) {
                _listToneData.add(td);
                if (td.flag != IntonationToneData.ToneFlag.LastWord) {
                    td = getDataSource().getNextToneAfterVirtualOffset(td.virtualOffset + 1);
                    continue;
                }
                // At the LastWord tone, the first tone of the following line is cached for the
                // early-switch test. A null here means there are no more lines.
                _nextLineToneData = getDataSource().getNextToneAfterVirtualOffset(td.virtualOffset + 1);
                if (_nextLineToneData == null) {
                    _bNoNextToneDataFlag = true;
                }
                break;
            }
            // A null here means the source ran out before a LastWord tone, so the partial line is
            // kept and no further loads are tried.
            if (td == null) {
                _bNoNextToneDataFlag = true;
            }
            _lineVirtualX = 0;
            _lineVirtualOffset = -1;
            _lineVirtualLength = -1;
            if (!_listToneData.isEmpty()) {
                // 虚拟起始偏移
                _lineVirtualOffset = _listToneData.get(0).virtualOffset;
                // 虚拟长度
                IntonationToneData tdLast = _listToneData.get(_listToneData.size() - 1);
                // For example, tones at 1000 and 2500, with the last one 500 long, give a length
                // of 2000.
                _lineVirtualLength = (tdLast.virtualOffset + tdLast.virtualLength) - _lineVirtualOffset;
            }
        }

        // 如果有音调级别数据，则更新其显示
        if (!_listToneData.isEmpty()) {
            // 如果当前没有显示音调级别数据
            if (getToneViewDataCount() == 0) {
                // Items appear from getVirtualStepBeforeStart() before the first tone. Each item's
                // x is its start relative to the line plus the current shift.
                if (msec >= _lineVirtualOffset - getVirtualStepBeforeStart()) {
                    requestUpdate();
                    for (int i = 0; i < _listToneData.size(); i++) {
                        IntonationToneData td = _listToneData.get(i);
                        ToneViewData tvd = new ToneViewData(td);
                        tvd.virtualX = (td.virtualOffset - _lineVirtualOffset) + _lineVirtualX;
                        addToneViewData(tvd);
                    }
                }
            }
            // 刷新指针级别
            getPointerViewData().levelRef = -1;
            // Only the first shown tone whose span contains the time sets levelRef. Between tones
            // it stays -1.
            for (int i = 0; i < getToneViewDataCount(); i++) {
                ToneViewData tvdTmp = getToneViewData(i);
                // 如果偏移在某个点之内
                if (msec >= tvdTmp.data.virtualOffset &&
                        msec <= tvdTmp.data.virtualOffset + tvdTmp.data.virtualLength) {
                    requestUpdate();
                    // 设置指针级别
                    getPointerViewData().levelRef = tvdTmp.data.level;
                    // 更新音调级别点数据
                    tvdTmp.updateToVirtualOffset(msec - tvdTmp.data.virtualOffset,
                            Math.abs(getPointerViewData().level - tvdTmp.data.level) / getPointerOffsetTolerance() == 0);
                    break;
                }
            }
            // 如果最后一个点的结尾在当前显示的页面中无法显示，并且要显示的点已经到了指针的位置
            if (_lineVirtualLength + _lineVirtualX > getSelfVirtualSize() &&
                    msec - _lineVirtualOffset > getSelfVirtualSize() * _pointerTolerancePos) {
                // Example: a view size of 10000 with a pin of 0.6 gives 6000. At 7000 into a
                // 15000-long line, the shift becomes -1000, so the tone being sung sits at 6000.
                // At 11000 in, the shift reaches -5000, the line end meets the right edge, and
                // scrolling stops.
                requestUpdate();
                // 重新设置整行的起始X
                _lineVirtualX = (long) (getSelfVirtualSize() * _pointerTolerancePos) - (msec - _lineVirtualOffset);
            }
            // 设置所有的点当前偏移
            for (int i = 0; i < getToneViewDataCount(); i++) {
                ToneViewData tvd = getToneViewData(i);
                // Every item is repositioned because the shift may have changed. Each item is
                // advanced by the time relative to its own start, which is negative before the
                // tone begins.
                tvd.virtualX = (getToneViewData(i).data.virtualOffset - _lineVirtualOffset) + _lineVirtualX;
                tvd.updateToVirtualOffset(msec - tvd.data.virtualOffset);
            }
            setPointerLevel(getPointerViewData().level);
        }
    }

    /**
     * @功能 更新唱歌级别
     * @参数 [in] level：级别
     * @参数 [in] matchType：级别匹配状态
     * @返回 NA
     */
    protected void onUpdatePointerLevel(int level, PointerLevelMatchType matchType) {
        if (getToneViewDataCount() == 0 || getCurVirtualStep() < getToneViewData(0).data.virtualOffset) {
            level = 0;
        }
        PointerViewData data = getPointerViewData();
        // For example, a time 500 before the line start with no shift gives -500, which is clamped
        // to 0.
        long newVirtualX = (getCurVirtualStep() - _lineVirtualOffset) + _lineVirtualX;
        if (newVirtualX < 0) {
            newVirtualX = 0;
        }
        // 超出当前行的结尾，不显示级别
        if(newVirtualX > _lineVirtualX + _lineVirtualLength){
            // Level -1 hides the pointer's level once its x passes the end of the line's last
            // tone.
            level = -1;
        }
        if (newVirtualX != data.virtualX) {
            data.virtualX = newVirtualX;
            requestUpdate();
        }
        super.onUpdatePointerLevel(level, matchType);
    }

    /**
     * @功能 停止捕获麦克风信号
     * @参数 NA
     * @返回 NA
     */
    protected void onStop() {
        // The loaded line is kept, so a later update with no items rebuilds them through the
        // zero-count branch.
        getPointerViewData().level = -1;
        removeAllToneViewData();
    }

    /**
     * @功能 重置
     * @参数 NA
     * @返回 NA
     */
    protected void onReset() {
        _nextLineToneData = null;
        _bNoNextToneDataFlag = false;
        _listToneData.clear();
        _lineVirtualX = 0;
        _lineVirtualOffset = 0;
        _lineVirtualLength = 0;
        getPointerViewData().level = -1;
        removeAllToneViewData();
    }

    /**
     * @功能 更新设置
     * @参数 NA
     * @返回 NA
     */
    protected void onUpdateSetting() {
        // Items are removed first so that the update at the current step recreates them with the
        // new settings.
        removeAllToneViewData();
        onUpdateToVirtualStep(getCurVirtualStep());
    }

    /**
     * 私有方法，用于初始化
     *
     * @param context
     */
    private void init(Context context) {
        // 默认是在前0.6的位置进行停靠
        setPointerTolerancePos(0.6f);
    }
}
