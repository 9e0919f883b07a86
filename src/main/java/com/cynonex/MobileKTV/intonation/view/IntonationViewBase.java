/*
 * Abstract Android view that paints an intonation chart in a virtual horizontal coordinate space:
 * evenly spaced separator lines, one bar per tone with overlays for the stretches already passed
 * and matched, optional dots spread along each bar, and a pointer for the current level.
 * Subclasses drive it. After a data source, pointer images and tone images are set, start() calls
 * onStart, and each accepted updateToVirtualStep call reaches onUpdateToVirtualStep, where the
 * subclass fills the shared ToneViewData list and pointer data that onDraw reads. Virtual x values
 * become pixels by scaling the width between the left and right content margins by the self
 * virtual size. Levels become y either on the separator lines or across the full height, and
 * pending setting changes reach onUpdateSetting only while started.
 */
package com.cynonex.MobileKTV.intonation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A virtual x of 0 maps to the left content margin and getSelfVirtualSize() to the right one;
 * tones are skipped only when wholly outside that span, the pointer whenever its x is outside it.
 */
public abstract class IntonationViewBase extends View implements VirtualStepProtocol
{
    
    /**
     * Only getToneLevelTotal is read in this class, by yForLevel when alignment to separator lines
     * is off; tone lookup is left to subclasses.
     */
    public static interface IntonationDataSource
    {
        public IntonationToneData getNextToneAfterVirtualOffset(long virtualOffset);
        public int getToneLevelTotal();
    }
    

    
    /**
     * Passed to onUpdatePointerLevel, where ForceMatch pins the level to the reference level and
     * ForceMismatch drops the reference.
     */
    public static enum PointerLevelMatchType
    {
        ByValue, /// 按数值判定是否匹配
        ForceMatch, /// 强制匹配
        ForceMismatch, /// 强制不匹配
    }
    
    
    /**
     * One instance per view, read by drawPointer and written by subclasses through
     * getPointerViewData and by onUpdatePointerLevel; the protected constructor keeps creation to
     * this package and subclasses.
     */
    public static class PointerViewData
    {
        /// 当前等级。
        public int level = -1;
        /// 参考等级，小于0表示无参考等级；否则根据与当前等级的偏差选择pointer图片。
        public int levelRef = -1;
        /// pointer当前水平位置。
        public long virtualX = 0;
        
        /// 避免直接创建PointerViewData
        protected PointerViewData()
        {
            
        }
    }

    
    /**
     * 每个唱音对应的显示数据及匹配区域。
     */
    public static class ToneViewData
    {
        /// 唱音数据。
        public IntonationToneData data = null;
        /// tone显示时的水平位置。
        public long virtualX = 0;
        /// 匹配区的起止点（成对存放），为空表示无匹配。
        final List<Long> _listKeyPointList = new ArrayList<Long>();
        /// 是否需要重新计算匹配区。
        boolean _bNeedUpdateKeyPoint = true;
                
        /**
         * True while a match interval is open; the last stored end point then moves forward with
         * each matching offset.
         */
        private boolean _bMatchOld = false;
        private long _offsetOld = -1;
        
        /**
         * Static, so shared by every ToneViewData of every view; setSelfVirtualSize overwrites
         * both, so the default size 5000 from init gives 5000 / 15 = 333 and 333 / 4 = 83, and the
         * last call from any view wins.
         */
        private static long TOLERANCE_FIRST = 200;
        private static long TOLERANCE_CENTER = 50;
        
        /**
         * Keeps the tone data by reference and starts with no match intervals; virtualX stays 0
         * until the subclass positions the tone.
         */
        public ToneViewData(IntonationToneData data)
        {
            this.data = data;
        }
        
        /**
         * Continues with the match state of the previous call, so an open interval keeps growing
         * and a closed one stays closed.
         */
        public void updateToVirtualOffset(long offset)
        {
            updateToVirtualOffset(offset, _bMatchOld);
        }
        
        /**
         * Records where the singing matched as start/end pairs of offsets relative to the tone
         * start, which drawTone paints with the match image and tests dots against. With
         * tolerances 333 and 83: matching at 100 on an empty list stores [0, 100], matching at 150
         * extends it to [0, 150], a mismatch at 200 closes it, matching at 220 is within 83 of 150
         * and reopens it to [0, 220], and matching later at 500 adds a pair, giving [0, 220, 500,
         * 500].
         */
        public void updateToVirtualOffset(long offset, boolean bMatch)
        {
            if (offset > _offsetOld)
            {
                // Reaching or passing the tone end stops recording; an interval still open is
                // extended exactly to virtualLength so it covers the tail of the tone.
                if (offset >= data.virtualLength)
                {
                    if (_offsetOld < data.virtualLength)
                    {
                        if (_bMatchOld && !_listKeyPointList.isEmpty())
                        {
                            _listKeyPointList.set(_listKeyPointList.size() - 1, data.virtualLength);
                            _bMatchOld = false;
                        }
                    }
                }
                else
                {
                    // An open interval either grows to this offset or is closed; a closed end
                    // point keeps the last matching offset.
                    if (_bMatchOld)
                    {
                        if (bMatch)
                        {
                            _listKeyPointList.set(_listKeyPointList.size() - 1, offset);
                        }
                        else
                        {
                            _bMatchOld = false;
                        }
                    }
                    else
                    {
                        if (bMatch)
                        {
                            if (_listKeyPointList.isEmpty())
                            {
                                // A first match close enough to the tone start counts as matching
                                // from offset 0.
                                if (offset <= TOLERANCE_FIRST)
                                {
                                    _listKeyPointList.add(0L);
                                }
                                else
                                {
                                    _listKeyPointList.add(offset);
                                }
                                _listKeyPointList.add(offset);
                            }
                            else
                            {
                                // A short gap after the previous interval is bridged by reopening
                                // that interval instead of adding a new pair.
                                if (offset - _listKeyPointList.get(_listKeyPointList.size() - 1) <= TOLERANCE_CENTER)
                                {
                                    _listKeyPointList.set(_listKeyPointList.size() - 1, offset);
                                }
                                else
                                {
                                    // New zero-length pair that later matching offsets extend;
                                    // every add comes in pairs, so the list length stays even.
                                    _listKeyPointList.add(offset);
                                    _listKeyPointList.add(offset);
                                }
                            }
                            _bMatchOld = true;
                        }
                    }
                }
            }
        }
    }

    
    // 数据源
    private IntonationDataSource _dataSource = null;
    
    // 布局
    private EvMargin _contentMargin = null;
    /**
     * Divides every virtual-to-pixel conversion, so it must not be 0 while drawing.
     */
    private long _selfVirtualSize = 0;
    /**
     * These three values are only stored and copied here; no code in this class reads them.
     */
    private long _virtualStepBeforeStart = 0;
    private long _virtualStepBeforeStartMin = 0;
    private long _virtualStepAfterStop = 0;
    /**
     * When true, levels map to separator line positions; when false, to an even split of the full
     * height by the data source's level total.
     */
    private boolean _alignToSeparatorLine = true;
    /**
     * Tones shorter than this virtual length are not drawn at all.
     */
    private long _toneMinLength = 80;
    /**
     * Indexed by the distance between pointer level and reference level; start() refuses to start
     * if both this list and the floating list are null or empty.
     */
    private List<Drawable> _pointerImageList = null;
    /**
     * Advanced one image every _floatingPointerUpdateInterval step changes and drawn just left of
     * the pointer.
     */
    private List<Drawable> _floatingPointerImageList = null;   
    private int _floatingPointerUpdateInterval = 4;
    private Drawable _pointerLineImage = null;
    /**
     * Divisor turning the level distance into a pointer image index; it must not be 0 while a
     * reference level is set.
     */
    private int _pointerOffsetTolerance = 1;
    private Drawable _toneImageNormal = null;
    private Drawable _toneImageMatch = null;
    private Drawable _toneImageMismatch = null;
    /**
     * Virtual distance between floating dots on a tone; 0 or less turns the dots off.
     */
    private long _floatingToneDotImageGap = 60;
    /**
     * Virtual widening of each match interval when deciding whether a dot counts as matched.
     */
    private long _floatingToneDotImageTolerance = 3;
    /**
     * Virtual space kept free of dots at each end of a tone.
     */
    private long _floatingToneDotImageMarginLeft = 12;
    private long _floatingToneDotImageMarginRight = 12;
    private Drawable _floatingToneDotImageNormal = null;
    private Drawable _floatingToneDotImageMatch = null;
    private Drawable _floatingToneDotImageMismatch = null;
    private Paint _separatorLineStyle = null;
    /**
     * At least 2 lines are needed; fewer leaves the separator array null, and onDraw then paints
     * nothing.
     */
    private int _separatorLineNum = 0;
    
    /**
     * Every constructor ends in init, which sets the defaults.
     */
    public IntonationViewBase(final Context context)
    {
        super(context);
        init(context);
    }

    public IntonationViewBase(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public IntonationViewBase(final Context context, final AttributeSet attrs,
            final int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * 从另一个view复制基本设置。
     */
    public void copySettingFrom(IntonationViewBase another)
    {
        // Setters only assign, so both views end up sharing the same Drawable, Paint and margin
        // objects; copying the self virtual size also resets the static match tolerances.
        this.setDataSource(another.getDataSource());

        this.setSelfVirtualSize(another.getSelfVirtualSize());
        this.setVirtualStepBeforeStart(another.getVirtualStepBeforeStart());
        this.setVirtualStepBeforeStartMin(another.getVirtualStepBeforeStartMin());
        this.setVirtualStepAfterStop(another.getVirtualStepAfterStop());
        this.setAlignToSeparatorLine(another.isAlignToSeparatorLine());

        this.setPointerImageList(another.getPointerImageList());
        this.setPointerLineImage(another.getPointerLineImage());
        this.setPointerOffsetTolerance(another.getPointerOffsetTolerance());
        this.setToneImage(another.getToneImageNormal(), another.getToneImageMatch(), another.getToneImageMismatch());
        this.setSeparatorLineStyle(another.getSeparatorLineStyle());
        this.setSeparatorLineNum(another.getSeparatorLineNum());
        
        this.setContentMargin(another.getContentMargin());

        this.setFloatingPointerImageList(another.getFloatingPointerImageList());
        this.setFloatingPointerUpdateInterval(another.getFloatingPointerUpdateInterval());
        this.setFloatingToneDotImageGap(another.getFloatingToneDotImageGap());
        this.setFloatingToneDotImageMargin(another.getFloatingToneDotImageMarginLeft(), another.getFloatingToneDotImageMarginRight());
        this.setFloatingToneDotImageTolerance(another.getFloatingToneDotImageTolerance());
        this.setFloatingToneDotImage(another.getFloatingToneDotImageNormal(), another.getFloatingToneDotImageMatch(), another.getFloatingToneDotImageMismatch());
    }

    
    /**
     * 设置数据源。
     */
    public void setDataSource(IntonationDataSource dataSource)
    {
        _dataSource = dataSource;
    }

    public IntonationDataSource getDataSource()
    {
        return _dataSource;
    }

    
    /**
     * 设置绘制区域相对边距。Top和Bottom对应上下两根分割线的位置，Left和Right对应有效绘制区域。
     */
    public void setContentMargin(EvMargin margin)
    {
        // A null margin becomes EvMargin.Zero, so drawing code can rely on a non-null margin after
        // this call.
        if (margin != null)
        {
            _contentMargin = margin;
        }
        else
        {
            _contentMargin = EvMargin.Zero;
        }
        // Separator positions depend on the margin, so they are recomputed at once.
        updateArraySeparatorLineY();
    }

    public EvMargin getContentMargin()
    {
        return _contentMargin;
    }

    
    /**
     * 设置自身对应的虚拟空间的横向宽度。
     */
    public void setSelfVirtualSize(long value)
    {
        _selfVirtualSize = value;
        // Both match tolerances scale with the visible span; ToneViewData shows the values for the
        // default size.
        ToneViewData.TOLERANCE_FIRST = value / 15;
        ToneViewData.TOLERANCE_CENTER = ToneViewData.TOLERANCE_FIRST / 4;
    }

    public long getSelfVirtualSize()
    {
        return _selfVirtualSize;
    }

    
    /**
     * 设置开始前的虚拟步长。
     */
    public void setVirtualStepBeforeStart(long value)
    {
        _virtualStepBeforeStart = value;
    }

    public long getVirtualStepBeforeStart()
    {
        return _virtualStepBeforeStart;
    }

    
    /**
     * 设置开始前虚拟步长的最小值。
     */
    public void setVirtualStepBeforeStartMin(long value)
    {
        _virtualStepBeforeStartMin = value;
    }

    public long getVirtualStepBeforeStartMin()
    {
        return _virtualStepBeforeStartMin;
    }

    
    public void setVirtualStepAfterStop(long value)
    {
        _virtualStepAfterStop = value;
    }

    public long getVirtualStepAfterStop()
    {
        return _virtualStepAfterStop;
    }

    
    /**
     * 设置是否显示的时候，将纵向位置对齐到分割线上面。
     */
    public void setAlignToSeparatorLine(boolean value)
    {
        _alignToSeparatorLine = value;
    }

    public boolean isAlignToSeparatorLine()
    {
        return _alignToSeparatorLine;
    }

    
    /**
     * 设置绘制Tone时，为了有效绘制而设置的绘制最小水平长度。
     */
    public void setToneMinLength(long value)
    {
        _toneMinLength = value;
    }

    public long getToneMinLength()
    {
        return _toneMinLength;
    }

    
    /**
     * 设置用于绘制Pointer的图片列表，根据level与levelRef的偏差选择其中的图片。
     */
    public void setPointerImageList(List<Drawable> value)
    {
        _pointerImageList = value;
    }

    public List<Drawable> getPointerImageList()
    {
        return _pointerImageList;
    }

    
    public void setFloatingPointerImageList(List<Drawable> value)
    {
        _floatingPointerImageList = value;
    }

    public List<Drawable> getFloatingPointerImageList()
    {
        return _floatingPointerImageList;
    }

    
    public void setFloatingPointerUpdateInterval(int value)
    {
        _floatingPointerUpdateInterval = value;
    }

    public int getFloatingPointerUpdateInterval()
    {
        return _floatingPointerUpdateInterval;
    }

    
    /**
     * 设置用于绘制pointer上的指示线。
     */
    public void setPointerLineImage(Drawable pointerLineImage)
    {
        _pointerLineImage = pointerLineImage;
    }

    public Drawable getPointerLineImage()
    {
        return _pointerLineImage;
    }

    
    /**
     * 设置吻合容差。
     */
    public void setPointerOffsetTolerance(int value)
    {
        _pointerOffsetTolerance = value;
    }

    public int getPointerOffsetTolerance()
    {
        return _pointerOffsetTolerance;
    }

    
    /**
     * 设置用于绘制唱音区的图片，分别对应普通、匹配、不匹配状态。
     */
    public void setToneImage(Drawable imageNormal, Drawable imageMatch, Drawable imageMismatch)
    {
        _toneImageNormal = imageNormal;
        _toneImageMatch = imageMatch;
        _toneImageMismatch = imageMismatch;
    }

    public Drawable getToneImageNormal()
    {
        return _toneImageNormal;
    }

    public Drawable getToneImageMatch()
    {
        return _toneImageMatch;
    }

    public Drawable getToneImageMismatch()
    {
        return _toneImageMismatch;
    }

    
    public void setFloatingToneDotImageGap(long value)
    {
        _floatingToneDotImageGap = value;
    }

    public long getFloatingToneDotImageGap()
    {
        return _floatingToneDotImageGap;
    }
    
    
    public void setFloatingToneDotImageTolerance(long value)
    {
        _floatingToneDotImageTolerance = value;
    }

    public long getFloatingToneDotImageTolerance()
    {
        return _floatingToneDotImageTolerance;
    }
    
    
    public void setFloatingToneDotImageMargin(long left, long right)
    {
        _floatingToneDotImageMarginLeft = left;
        _floatingToneDotImageMarginRight = right;
    }

    public long getFloatingToneDotImageMarginLeft()
    {
        return _floatingToneDotImageMarginLeft;
    }
    
    public long getFloatingToneDotImageMarginRight()
    {
        return _floatingToneDotImageMarginRight;
    }
    
    
    public void setFloatingToneDotImage(Drawable normal, Drawable match, Drawable mismatch)
    {
        _floatingToneDotImageNormal = normal;
        _floatingToneDotImageMatch = match;
        _floatingToneDotImageMismatch = mismatch;
    }

    public Drawable getFloatingToneDotImageNormal()
    {
        return _floatingToneDotImageNormal;
    }
    
    public Drawable getFloatingToneDotImageMatch()
    {
        return _floatingToneDotImageMatch;
    }
    
    public Drawable getFloatingToneDotImageMismatch()
    {
        return _floatingToneDotImageMismatch;
    }


    /**
     * 设置分割线绘制Paint。
     */
    public void setSeparatorLineStyle(Paint paint)
    {
        if (paint == null)
        {
            // A null paint is replaced by a new default paint with a fixed color, so
            // drawSeparatorLine always has a paint.
            _separatorLineStyle = new Paint();
            _separatorLineStyle.setColor(0x40888888);
        }
        else
        {
            _separatorLineStyle = paint;
        }
    }

    public Paint getSeparatorLineStyle()
    {
        return _separatorLineStyle;
    }


    /**
     * 设置分割线绘制数目。
     */
    public void setSeparatorLineNum(int separatorLineNum)
    {
        _separatorLineNum = separatorLineNum;
        // During init this runs before setContentMargin, while the margin is still null, so the
        // recompute is skipped then.
        if (_contentMargin != null)
        {
            updateArraySeparatorLineY();
        }
    }

    public int getSeparatorLineNum()
    {
        return _separatorLineNum;
    }


    /**
     * 开始绘制。
     */
    private boolean _bStart = false;
    public final void start()
    {
        // Starting needs a data source, at least one non-empty pointer image list and at least one
        // tone image; a missing one is only reported through EvLog.assertMsg, and the view stays
        // stopped.
        if (_bStart == false)
        {
            if (null == _dataSource)
            {
                EvLog.assertMsg(IntonationViewBase.class.getSimpleName(), "data source not set");
            }
            else if ((_pointerImageList != null && !_pointerImageList.isEmpty())
                    || (_floatingPointerImageList != null && !_floatingPointerImageList.isEmpty()))
            {
                if (_toneImageNormal == null && _toneImageMatch == null && _toneImageMismatch == null)
                {
                    EvLog.assertMsg(IntonationViewBase.class.getSimpleName(), "tone image not set");
                }
                else
                {
                    _bStart = true;
                    _virtualStepCur = 0;
                    _floatingPointerFrame = 0;
                    _floatingPointerImageIndex = 0;
                    // onStart sees the step at 0 and both floating pointer counters reset.
                    onStart();
        
                    /// 强制从0重新开始。
                    _virtualStepCur = -1;
                    // With the step at -1, the call below passes the change check without counting
                    // as a backward jump, so onReset is skipped while pending settings and
                    // onUpdateToVirtualStep(0) run.
                    updateToVirtualStep(0);
                                
                    requestUpdate();
                }
            }
            else
            {
                EvLog.assertMsg(IntonationViewBase.class.getSimpleName(), "pointer image not set");
            }
        }
    }
    
    
    /**
     * 是否已经开始。
     */
    public final boolean isStarted()
    {
        return _bStart;
    }
    
    
    /**
     * Holds -1 only briefly inside start() to force the first update.
     */
    private long _virtualStepCur = 0;
    @Override
    public final long getCurVirtualStep()
    {
        return _virtualStepCur;
    }
    
    
    @Override
    public final void updateToVirtualStep(long newVirtualStep)
    {
        // Ignored while stopped and when the step is unchanged.
        if (_bStart)
        {
            if (newVirtualStep != _virtualStepCur)
            {
                if (newVirtualStep < _virtualStepCur)
                {
                    // A backward jump lets the subclass drop state built for later steps before
                    // the new step is applied.
                    onReset();
                }
                
                _virtualStepCur = newVirtualStep;

                if (_floatingPointerImageList != null)
                {
                    // Counts step changes; with the default interval 4, every fourth change
                    // requests a redraw and moves the floating image index on, wrapping to 0 after
                    // the last image.
                    if (++_floatingPointerFrame >= _floatingPointerUpdateInterval)
                    {
                        _floatingPointerFrame = 0;

                        requestUpdate();

                        if (++_floatingPointerImageIndex >= _floatingPointerImageList.size())
                        {
                            _floatingPointerImageIndex = 0;
                        }
                    }
                }
                
                // Pending settings are applied before the subclass handles the new step.
                checkUpdateSetting();
                onUpdateToVirtualStep(newVirtualStep);
            }
        }
    }


    public final void setPointerLevel(int level)
    {
        setPointerLevel(level, PointerLevelMatchType.ByValue);
    }

    /**
     * Delegates to the overridable onUpdatePointerLevel.
     */
    public final void setPointerLevel(int level, PointerLevelMatchType matchType)
    {
        onUpdatePointerLevel(level, matchType);
    }

    
    /**
     * 结束绘制。
     */
    public final void stop()
    {
        // After stop, step updates and pending settings are ignored until start() runs again;
        // pointer and tone data are left as they are.
        if (_bStart)
        {
            _bStart = false;
            onStop();
            requestUpdate();
        }
    }
    
    
    /**
     * 子类如果改变了setting，调用此函数请求更新显示。
     */
    public final void updateSetting()
    {
        // The change is applied on the next step change or draw while started, not here.
        _bNeedUpdateSetting = true;
        requestUpdate();
    }

    
    private boolean _bNeedUpdateSetting = true;
    /**
     * The flag starts true, so onUpdateSetting runs once on the step update inside start() even if
     * updateSetting was never called.
     */
    private void checkUpdateSetting()
    {
        if (_bNeedUpdateSetting && _bStart)
        {
            onUpdateSetting();
            _bNeedUpdateSetting = false;
        }
    }

    
    /**
     * Hooks called from the final public methods: onStart inside start(), onStop inside stop(),
     * onReset on a backward step, onUpdateSetting for a pending updateSetting(), and
     * onUpdateToVirtualStep for each accepted step.
     */
    protected abstract void onStart();
    protected abstract void onStop();
    protected abstract void onReset();
    protected abstract void onUpdateSetting();
    protected abstract void onUpdateToVirtualStep(long newVirtualStep);

    
    /**
     * A redraw is requested only when the incoming level differs from the stored one. ForceMatch
     * adopts the incoming level as the reference if none exists and then sets level to the
     * reference, so the distance is 0 and the first pointer image is used. ForceMismatch drops the
     * reference, and with no reference drawPointer also uses the first image. ByValue leaves the
     * reference to the subclass.
     */
    protected void onUpdatePointerLevel(int level, PointerLevelMatchType matchType)
    {
        if (_pointerViewData.level != level)
        {
            requestUpdate();
        }
        _pointerViewData.level = level;
        
        switch (matchType)
        {
            case ForceMatch:
            {
                if (_pointerViewData.levelRef < 0)
                {
                    _pointerViewData.levelRef = level;
                }
                _pointerViewData.level = _pointerViewData.levelRef;
            }
            break;
            
            case ForceMismatch:
            {
                _pointerViewData.levelRef = -1;
            }
            break;
            
            default:
            {
                
            }
            break;
        }
    }


    /**
     * Goes through postInvalidate, which Android allows from threads other than the UI thread.
     */
    protected final void requestUpdate()
    {
        _requestUpdate();
    }
    
    
    private PointerViewData _pointerViewData = new PointerViewData();
    
    protected PointerViewData getPointerViewData()
    {
        return _pointerViewData;
    }
    

    /**
     * Step changes since the floating image last advanced, and the index of the floating image
     * that drawPointer shows.
     */
    private int _floatingPointerFrame = 0;
    private int _floatingPointerImageIndex = 0;

    
    /**
     * 分割线位置
     */
    private float[] _arraySeparatorLineY = null;
    /**
     * State seen by the last separator computation; any difference from the current state triggers
     * a new one.
     */
    private EvMargin _separatorLineYLastUpdateContentMargin = null;
    private int _separatorLineYLastUpdateLineNum = -1;
    private int _separatorLineYLastUpdateSelfWidth = -1;
    private int _separatorLineYLastUpdateSelfHeight = -1;

    private void updateArraySeparatorLineY()
    {
        if (_separatorLineYLastUpdateContentMargin != _contentMargin
                || _separatorLineNum != _separatorLineYLastUpdateLineNum
                || getWidth() != _separatorLineYLastUpdateSelfWidth
                || getHeight() != _separatorLineYLastUpdateSelfHeight)
        {
            _separatorLineYLastUpdateLineNum = _separatorLineNum;
            _separatorLineYLastUpdateSelfWidth = getWidth();
            _separatorLineYLastUpdateSelfHeight = getHeight();
            
            // Fewer than 2 lines would leave no gap to divide by, and a view shorter than its
            // margins has no room; either way the array is null and nothing is drawn.
            if (_separatorLineNum < 2
                    || getHeight() < _contentMargin.top + _contentMargin.bottom)
            {
                _arraySeparatorLineY = null;
            }
            else
            {
                _arraySeparatorLineY = new float[_separatorLineNum];

                final float height = getHeight() - _contentMargin.top - _contentMargin.bottom;
                final int numTmp = _separatorLineNum - 1;
                for (int i = 0; i < _separatorLineNum; i++)
                {
                    _arraySeparatorLineY[i] = _contentMargin.top + height * (numTmp - i) / numTmp;
                }
            }
        }
    }
    
    private float yForLevel(int level)
    {
        // Passes -1 when aligned or when there is no data source, which makes the two-argument
        // form use separator positions.
        return yForLevel(level, !_alignToSeparatorLine && _dataSource != null ? _dataSource.getToneLevelTotal() : -1);
    }
    
    /**
     * A level at or above the given total reads the separator array, so it must be below the
     * separator line count. Otherwise the full view height is split into total - 1 steps with
     * level 0 at the bottom: total 10 and height 180 put level 0 at 180 and level 9 at 0.
     */
    private float yForLevel(int level, int overrideTotalLevel)
    {
        final float y;
        if (overrideTotalLevel <= level)
        {
            y = _arraySeparatorLineY[level];
        }
        else
        {
            final int tmp = overrideTotalLevel - 1;
            y = getHeight() * (float)(tmp - level) / tmp;
        }
        return y;
    }

    
    /**
     * 唱音View数据。
     */
    private List<ToneViewData> _toneViewDataList = new ArrayList<ToneViewData>();
    
    private final void _requestUpdate()
    {
        postInvalidate();
    }

    /**
     * Entries are drawn in list order on every frame; subclasses add, position and remove them,
     * and the index accessors throw for out-of-range indices as ArrayList does.
     */
    protected final void addToneViewData(ToneViewData data)
    {
        _addToneViewData(data);
    }

    private final void _addToneViewData(ToneViewData data)
    {
        _toneViewDataList.add(data);
    }

    protected final void removeToneViewData(int index)
    {
        _removeToneViewData(index);
    }

    private final void _removeToneViewData(int index)
    {
        _toneViewDataList.remove(index);
    }
    
    protected final void removeAllToneViewData()
    {
        _removeAllToneViewData();
    }

    private final void _removeAllToneViewData()
    {
        _toneViewDataList.clear();
    }
    
    protected final ToneViewData getToneViewData(int index)
    {
        return _getToneViewData(index);
    }

    private final ToneViewData _getToneViewData(int index)
    {
        return _toneViewDataList.get(index);
    }
    
    protected final int getToneViewDataCount()
    {
        return _getToneViewDataCount();
    }

    private final int _getToneViewDataCount()
    {
        return _toneViewDataList.size();
    }

    
    /**
     * Values derived from the virtual size 5000: dot gap 5000 / 50 = 100, dot tolerance 100 / 20 =
     * 5 and dot margins 100 / 5 = 20 on each side. A later change of the virtual size does not
     * update them.
     */
    private void init(final Context context)
    {       
        setDataSource(null);
        setSelfVirtualSize(5000);
        setVirtualStepBeforeStart(10000);
        setVirtualStepBeforeStartMin(500);
        setVirtualStepAfterStop(500);
        setAlignToSeparatorLine(true);
        setPointerImageList(null);
        setPointerLineImage(null);
        setToneImage(null, null, null);
        setSeparatorLineStyle(null);
        setSeparatorLineNum(10);
        setContentMargin(new EvMargin(0, EvStyleCommon.defaultStyle().widgetSpace, 0, EvStyleCommon.defaultStyle().widgetSpace));
        
        _floatingPointerFrame = 0;
        _floatingPointerImageIndex = 0;
        setFloatingPointerImageList(null);
        setFloatingPointerUpdateInterval(4);
        setFloatingToneDotImageGap(getSelfVirtualSize() / 50);
        setFloatingToneDotImageTolerance(getFloatingToneDotImageGap() / 20);
        setFloatingToneDotImageMargin(getFloatingToneDotImageGap() / 5, getFloatingToneDotImageGap() / 5);
        setFloatingToneDotImage(null, null, null);
    }
    
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        
        // Separator positions depend on the view height, which is only known after layout.
        updateArraySeparatorLineY();
    }

    
    @Override
    protected void onDraw(Canvas canvas)
    {        
        // Applying pending settings here lets a started view pick them up even without a step
        // change.
        checkUpdateSetting();

        super.onDraw(canvas);

        // Without separator positions nothing is painted; tones and pointer also need a data
        // source.
        if (_arraySeparatorLineY != null)
        {
            drawSeparatorLine(canvas);
            if (_dataSource != null)
            {
                drawTone(canvas);
                drawPointer(canvas);
            }
        }
    }
    
    
    private void drawSeparatorLine(Canvas canvas)
    {
        for (int i = 0; i < _separatorLineNum; i++)
        {
            canvas.drawLine(0, _arraySeparatorLineY[i], getWidth(), _arraySeparatorLineY[i], _separatorLineStyle);
        }
    }
    

    /**
     * Bar height comes from the first non-null tone image in the order normal, match, mismatch;
     * without a positive height no tone is drawn.
     */
    private void drawTone(Canvas canvas)
    {
        float height = 0;
        if (_toneImageNormal != null)
        {
            height = _toneImageNormal.getIntrinsicHeight();
        }
        else if (_toneImageMatch != null)
        {
            height = _toneImageMatch.getIntrinsicHeight();
        }
        else if (_toneImageMismatch != null)
        {
            height = _toneImageMismatch.getIntrinsicHeight();
        }
        if (height <= 0)
        {
            return;
        }

        // Pixels per virtual unit: a content width of 500 px over the default 5000 units gives 0.1
        // px per unit.
        final float unit = (float)(getWidth() - _contentMargin.left - _contentMargin.right) / (float)_selfVirtualSize;
        for (int indexTone = 0; indexTone < _toneViewDataList.size(); indexTone++)
        {
            final ToneViewData td = _toneViewDataList.get(indexTone);
            // Tones wholly outside the span or shorter than _toneMinLength are skipped; partly
            // visible tones are not clipped to the margins.
            if (td.virtualX <= _selfVirtualSize
                    && td.virtualX + td.data.virtualLength >= 0
                    && td.data.virtualLength >= _toneMinLength)
            {
                final int y = (int)yForLevel(td.data.level);
                final int left = _contentMargin.left + (int)(td.virtualX * unit);
                final int right = (int)(left + td.data.virtualLength * unit);
                final int top = (int)(y - height / 2);
                final int bottom = (int)(top + height);

                // The normal image covers the whole bar.
                if (_toneImageNormal != null)
                {
                    canvas.save();
                    _toneImageNormal.setBounds(left, top, right, bottom);
                    canvas.clipRect(left, top, right, bottom);
                    _toneImageNormal.draw(canvas);
                    canvas.restore();
                }

                // The two clips intersect, so the mismatch image covers the bar only from its left
                // end up to the pointer x, the part already passed; matched parts are painted over
                // it next.
                if (_toneImageMismatch != null)
                {
                    canvas.save();
                    canvas.clipRect(left, top, right, bottom);
                    canvas.clipRect(left, top, left + (_pointerViewData.virtualX - td.virtualX) * unit, bottom);
                    _toneImageMismatch.setBounds(left, top, right, bottom);
                    _toneImageMismatch.draw(canvas);
                    canvas.restore();
                }

                // Each start/end pair becomes a REPLACE clip over that interval, so only that
                // slice of the full-bar match image shows.
                if (_toneImageMatch != null)
                {
                    for (int i = 1; i < td._listKeyPointList.size(); i+=2)
                    {
                        canvas.save();
                        final long virtualMatchLeft = td._listKeyPointList.get(i - 1) + td.virtualX;
                        final long virtualMatchRight = td._listKeyPointList.get(i) + td.virtualX;
                        canvas.clipRect(_contentMargin.left + virtualMatchLeft * unit, top, _contentMargin.left + virtualMatchRight * unit, bottom, Region.Op.REPLACE);
                        _toneImageMatch.setBounds(left, top, right, bottom);
                        _toneImageMatch.draw(canvas);
                        canvas.restore();
                    }
                }

                if (_floatingToneDotImageGap > 0
                        && (_floatingToneDotImageNormal != null || _floatingToneDotImageMatch != null || _floatingToneDotImageMismatch != null))
                {
                    // Dots are centred in the space left after the margins: length 1000, margins
                    // 20/20 and gap 100 leave 960 with remainder 60, half of which is 30, so dots
                    // sit at 50, 150, ... 950.
                    final long tmpGap = ((td.data.virtualLength - _floatingToneDotImageMarginLeft - _floatingToneDotImageMarginRight) % _floatingToneDotImageGap) / 2;
                    final long posEnd = td.data.virtualLength - _floatingToneDotImageMarginRight - tmpGap;
                    for (long pos = _floatingToneDotImageMarginLeft + tmpGap; pos <= posEnd; pos += _floatingToneDotImageGap)
                    {
                        // Long arithmetic multiplies before dividing so small positions keep their
                        // precision.
                        final int xTmp = (int)(_contentMargin.left + (getWidth() - _contentMargin.left - _contentMargin.right) * (td.virtualX + pos) / _selfVirtualSize);

                        // Dots whose absolute step, tone offset plus dot position, is at or before
                        // the current step are judged as matched or not; later dots show the
                        // normal image.
                        if (td.data.virtualOffset + pos <= _virtualStepCur)
                        {
                            boolean bMatch = false;
                            int iKeyPoint = 1;
                            while (iKeyPoint < td._listKeyPointList.size())
                            {
                                // A dot counts as matched if it lies in any interval widened by
                                // the tolerance on both sides; a match without a match image still
                                // suppresses the mismatch image.
                                if (pos >= td._listKeyPointList.get(iKeyPoint - 1) - _floatingToneDotImageTolerance
                                        && pos <= td._listKeyPointList.get(iKeyPoint) + _floatingToneDotImageTolerance)
                                {
                                    if (_floatingToneDotImageMatch != null)
                                    {
                                        final int xMatch = xTmp - _floatingToneDotImageMatch.getIntrinsicWidth() / 2;
                                        final int yMatch = y - _floatingToneDotImageMatch.getIntrinsicHeight() / 2;
                                        _floatingToneDotImageMatch.setBounds(xMatch, yMatch, _floatingToneDotImageMatch.getIntrinsicWidth() + xMatch, _floatingToneDotImageMatch.getIntrinsicHeight() + yMatch);
                                        _floatingToneDotImageMatch.draw(canvas);
                                    }
                                    bMatch = true;
                                    break;
                                }
                                else
                                {
                                    iKeyPoint += 2;
                                }
                            }
                            if (bMatch == false && _floatingToneDotImageMismatch != null)
                            {
                                final int xMismatch = xTmp - _floatingToneDotImageMismatch.getIntrinsicWidth() / 2;
                                final int yMismatch = y - _floatingToneDotImageMismatch.getIntrinsicHeight() / 2;
                                _floatingToneDotImageMismatch.setBounds(xMismatch, yMismatch, _floatingToneDotImageMismatch.getIntrinsicWidth() + xMismatch, _floatingToneDotImageMismatch.getIntrinsicHeight() + yMismatch);
                                _floatingToneDotImageMismatch.draw(canvas);
                            }
                        }
                        else if (_floatingToneDotImageNormal != null)
                        {
                            final int xNormal = xTmp - _floatingToneDotImageNormal.getIntrinsicWidth() / 2;
                            final int yNormal = y - _floatingToneDotImageNormal.getIntrinsicHeight() / 2;
                            _floatingToneDotImageNormal.setBounds(xNormal, yNormal, _floatingToneDotImageNormal.getIntrinsicWidth() + xNormal, _floatingToneDotImageNormal.getIntrinsicHeight() + yNormal);
                            _floatingToneDotImageNormal.draw(canvas);
                        }
                    }
                }
            }
        }
    }

    
    private void drawPointer(Canvas canvas)
    {
        // The level must be set (0 or more), and the pointer must lie within the visible span.
        if (_pointerViewData.level >= 0
                && _pointerViewData.virtualX >= 0
                && _pointerViewData.virtualX < _selfVirtualSize)
        {
            final float unit = (float)(getWidth() - _contentMargin.left - _contentMargin.right) / (float)_selfVirtualSize;
            final float x = _contentMargin.left + _pointerViewData.virtualX * unit;
            final float y = yForLevel(_pointerViewData.level);
            
            // The line image is centred on x and stretched over the full view height.
            if (_pointerLineImage != null)
            {
                _pointerLineImage.setBounds((int)(x - _pointerLineImage.getIntrinsicWidth() / 2), 0, (int)(x + _pointerLineImage.getIntrinsicWidth() / 2), getHeight());
                _pointerLineImage.draw(canvas);
            }
            
            Drawable imagePointer = null;
            if (_pointerImageList != null && !_pointerImageList.isEmpty())
            {
                if (_pointerViewData.levelRef < 0)
                {
                    imagePointer = _pointerImageList.get(0);
                }
                else
                {
                    // The distance in units of the tolerance picks the image, clamped to the last
                    // one: level 5, reference 3 and tolerance 1 give index 2.
                    final int levelOffset = Math.abs(_pointerViewData.level - _pointerViewData.levelRef) / _pointerOffsetTolerance;
                    if (levelOffset < _pointerImageList.size())
                    {
                        imagePointer = _pointerImageList.get(levelOffset);
                    }
                    else
                    {
                        imagePointer = _pointerImageList.get(_pointerImageList.size() - 1);
                    }
                }
            }
            if (imagePointer != null)
            {
                // The pointer box is as wide as the image is tall, ends at x and is centred on the
                // level y.
                imagePointer.setBounds((int)(x - imagePointer.getIntrinsicHeight()),
                        (int)(y - imagePointer.getIntrinsicHeight() / 2),
                        (int)(x),
                        (int)(y + imagePointer.getIntrinsicHeight() / 2));
                imagePointer.draw(canvas);
            }
            
            // The floating image ends at x and is centred on y; its index advances in
            // updateToVirtualStep.
            if (_floatingPointerImageList != null && _floatingPointerImageIndex < _floatingPointerImageList.size())
            {
                final Drawable floatingImage = _floatingPointerImageList.get(_floatingPointerImageIndex);
                final int xFloatingPointer = (int)(x - floatingImage.getIntrinsicWidth());
                final int yFloatingPointer = (int)(y - floatingImage.getIntrinsicHeight() / 2);
                floatingImage.setBounds(xFloatingPointer, yFloatingPointer, xFloatingPointer + floatingImage.getIntrinsicWidth(), yFloatingPointer + floatingImage.getIntrinsicHeight());
                floatingImage.draw(canvas);
            }
        }
    }
}
