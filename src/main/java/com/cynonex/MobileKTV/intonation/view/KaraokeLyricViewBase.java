/*
 * Draws karaoke lyric words on a canvas, placing each word by a virtual position that is scaled to
 * the content area of the view. Subclasses give the line count and the lifecycle hooks. start()
 * runs onStart and then steps to 0. updateToVirtualStep calls onReset before any backward move,
 * applies pending settings, then calls onUpdateToVirtualStep. Subclasses add words per line, and
 * each word is wrapped with paints and measured once. onDraw maps positions to pixels and slides
 * animated words over 200 ms. It pushes overlapping words right, scrolls a line to keep the
 * highlight point visible, and clips the highlight paint to the word's highlight fraction.
 */
package com.cynonex.MobileKTV.intonation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

abstract public class KaraokeLyricViewBase extends FrameLayout implements VirtualStepProtocol
{
    /**
     * Global switch read in onDraw: when false, a word's pending animation is dropped and the word
     * appears at its target at once.
     */
    public static boolean bUseAnimation = true;
    /**
     * Slide length in milliseconds; onDraw also compares it against a distance in virtual steps on
     * the first line.
     */
    private final static long aniDuration = 200;
    
    public static interface KaraokeLyricDataSource
    {
        KaraokeLyricWordData getNextLyricAfterVirtualOffset(long virtualOffset);
    }
    
    /**
     * Style values are copied into Paint objects when a word is added, so later edits to a
     * LyricStyle don't change words already added; textSize is multiplied by the text scale
     * density.
     */
    public static class LyricStyle
    {
        public float textSize = EvStyleCommon.defaultStyle().textSizeNormal;;
        public int textColor = Color.WHITE;
        public int shadowColor = Color.LTGRAY;
        public float shadowOffsetX = 1.0f;
        public float shadowOffsetY = 1.0f;
    }
    
    /**
     * Per-word placement state owned by the subclass; every setter raises _bNeedUpdate. virtualX
     * and virtualY mark the word's centre in virtual units, and highlightPos is the fraction of
     * the word width drawn in the highlight paint (0.5 highlights the left half); the range is not
     * enforced.
     */
    public static class LyricWordViewData
    {
        public KaraokeLyricWordData data = null;
        
        long _virtualX = 0;
        long _virtualY = 0;
        float _highlightPos = 0;
        boolean _bNeedAnimation = false;
        long _aniOffsetX = 0;
        long _aniOffsetY = 0;
        LyricStyle _styleNormal = null;
        LyricStyle _styleHighlight = null;
        boolean _bNeedUpdate = true;
        
        public LyricWordViewData(KaraokeLyricWordData _da, LyricStyle _styleN, LyricStyle _styleH)
        {
            data = _da;
            _styleNormal = _styleN;
            _styleHighlight = _styleH;
            // Needs at least one style; with both null this only logs, and the word is measured
            // with a default paint and never drawn.
            if (_styleNormal == null && _styleHighlight == null)
            {
                EvLog.assertMsg(getClass().getSimpleName(), "text style must be set");
                EvLog.printStackTrace();
            }
        }
        public void setVirtualX(long value)
        {
            _bNeedUpdate = true;
            _virtualX = value;
        }
        public long virtualX()
        {
            return _virtualX;
        }
        public void setVirtualY(long value)
        {
            _bNeedUpdate = true;
            _virtualY = value;
        }
        public long virtualY()
        {
            return _virtualY;
        }
        public void setHighlightPos(float value)
        {
            _bNeedUpdate = true;
            _highlightPos = value;
        }
        public float highlightPos()
        {
            return _highlightPos;
        }
        /**
         * Requests a slide from (virtual + offset) to the virtual position; onDraw consumes the
         * request once. For example, with aniOffsetX 1000 the word is drawn at virtualX + 500
         * halfway through the slide.
         */
        public void setNeedAnimation(long aniOffsetX, long aniOffsetY)
        {
            _bNeedUpdate = true;
            _bNeedAnimation = true;
            _aniOffsetX = aniOffsetX;
            _aniOffsetY = aniOffsetY;
        }
    }
    
    /**
     * Cached drawing state for one word: paints, measured size and animation clock; onDraw keeps
     * its animation progress here.
     */
    private static class _LyricWordDrawingData
    {
        public LyricWordViewData data = null;
        public Paint textPaintNormal = null;
        public Paint textPaintHighlight = null;
        public float textWidth = 0;
        public float textHeight = 0;
        public float textBaseLine = 0;
        public boolean bAnimatingFlag = false;
        public long aniStartTime = 0;
        
        public _LyricWordDrawingData (LyricWordViewData _da)
        {
            data = _da;
            textPaintNormal = new Paint();
            textPaintNormal.setAntiAlias(true);
            if (data._styleNormal != null){
                textPaintNormal.setTextSize(data._styleNormal.textSize*EvUIKit.getTextScaleDensity());
                textPaintNormal.setColor(data._styleNormal.textColor);
                textPaintNormal.setShadowLayer(1.f, data._styleNormal.shadowOffsetX, data._styleNormal.shadowOffsetY, data._styleNormal.shadowColor);
            }
            textPaintHighlight = new Paint();
            textPaintHighlight.setAntiAlias(true);
            if (data._styleHighlight != null){
                textPaintHighlight.setTextSize(data._styleHighlight.textSize*EvUIKit.getTextScaleDensity());
                textPaintHighlight.setColor(data._styleHighlight.textColor);
                textPaintHighlight.setShadowLayer(1.f, data._styleHighlight.shadowOffsetX, data._styleHighlight.shadowOffsetY, data._styleHighlight.shadowColor);
            }
            // Width and height come from the normal paint even when only the highlight style is
            // set, and the highlight clip uses the same width.
            String lyricTmp = getFixedLyric(data.data.lyric);
            textWidth = EvUIKit.getTextWidth(lyricTmp, textPaintNormal);
            textHeight = EvUIKit.getTextHeight(lyricTmp, textPaintNormal);
            // The descent is kept so that onDraw can put the baseline at top + textHeight -
            // descent.
            textBaseLine = textPaintNormal.getFontMetrics().descent;
        }
        
        /**
         * Appends a space when the last character is an ASCII letter, so adjacent Latin words
         * drawn edge to edge stay apart: "love" becomes "love ", "ok!" is unchanged, and null or
         * empty input is returned as is.
         */
        public static String getFixedLyric(String rawLyric)
        {
            String lyric = rawLyric;
            if (lyric != null && lyric.length()>0)
            {
                char lastChar = lyric.charAt(lyric.length()-1);
                if ((lastChar>='a'&&lastChar<='z') || (lastChar>='A'&&lastChar<='Z')){
                    lyric = lyric + " ";
                }
            }
            return lyric;
        }
        
    };
    
    public KaraokeLyricViewBase(Context context) {
        super(context);
        init(context);
    }
    
    public KaraokeLyricViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KaraokeLyricViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Copies the data source, the virtual size, the step limits and the style references (shared,
     * not duplicated), but not the content margin or the min right space.
     */
    public void copySettingFrom(KaraokeLyricViewBase other)
    {
        setDataSource(other.getDataSource());
        setSelfVirtualSize(other.getSelfVirtualSize());
        setVirtualStepBeforeStart(other.getVirtualStepBeforeStart());
        setVirtualStepBeforeStartMin(other.getVirtualStepBeforeStartMin());
        setVirtualStepAfterStop(other.getVirtualStepAfterStop());
        setLyricStyleNormal(other.getLyricStyleNormal());
        setLyricStyleHighlight(other.getLyricStyleHighlight());
    }
    
    //settings
    
    private KaraokeLyricDataSource _dataSource = null;
    public void setDataSource(KaraokeLyricDataSource value){_dataSource=value;}
    public KaraokeLyricDataSource getDataSource(){return _dataSource;}
    
    private EvMargin _contentMargin = null;
    /**
     * Null is replaced by EvMargin.Zero, so onDraw can read the margin without null checks.
     */
    public void setContentMargin(EvMargin value)
    {
        if (value != null)
            _contentMargin = value;
        else
            _contentMargin = EvMargin.Zero;
    }
    public EvMargin getContentMargin()
    {
        return _contentMargin;
    }
    
    /**
     * Pixel gap kept to the right of the highlight point when onDraw scrolls a line; init sets it
     * to a fifth of the screen size.
     */
    private int _minRightSpace = 0;
    public void setMinRightSpace(int value){_minRightSpace=value;}
    public int getMinRightSpace(){return _minRightSpace;}
    
    /**
     * Number of virtual units that span the content width and, separately, the content height;
     * onDraw divides by it, so it must not be zero.
     */
    private long _selfVirtualSize = 0;
    public void setSelfVirtualSize(long value){_selfVirtualSize=value;}
    public long getSelfVirtualSize(){return _selfVirtualSize;}
    
    private long _virtualStepBeforeStart = 0;
    public void setVirtualStepBeforeStart(long value){_virtualStepBeforeStart=value;}
    public long getVirtualStepBeforeStart(){return _virtualStepBeforeStart;}

    private long _virtualStepBeforeStartMin = 0;
    public void setVirtualStepBeforeStartMin(long value){_virtualStepBeforeStartMin=value;}
    public long getVirtualStepBeforeStartMin(){return _virtualStepBeforeStartMin;}
    
    private long _virtualStepAfterStop = 0;
    public void setVirtualStepAfterStop(long value){_virtualStepAfterStop=value;}
    public long getVirtualStepAfterStop(){return _virtualStepAfterStop;}
    
    private LyricStyle _lyricStyleNormal = null;
    public void setLyricStyleNormal(LyricStyle value){_lyricStyleNormal=value;}
    public LyricStyle getLyricStyleNormal(){return _lyricStyleNormal;}
    
    private LyricStyle _lyricStyleHighlight = null;
    public void setLyricStyleHighlight(LyricStyle value){_lyricStyleHighlight=value;}
    public LyricStyle getLyricStyleHighlight(){return _lyricStyleHighlight;}
    
    //controls
    
    private boolean _bStart = false;
    private long _virtualStepCur = 0;
    /**
     * Starts true, so the first step after start runs onUpdateSetting.
     */
    private boolean _bNeedUpdateSetting = true;
    /**
     * onStart runs with the step at 0. The step is then set to -1 so that updateToVirtualStep(0)
     * passes its equality check; because 0 > -1, this runs the settings and step hooks without
     * calling onReset.
     */
    public final void start() 
    {
        if(_bStart==false)
        {
            _bStart=true;
            _virtualStepCur = 0;
            onStart();
            _virtualStepCur = -1;
            updateToVirtualStep(0);
            requestUpdate();
        }
    }
    
    public final boolean isStarted(){return _bStart;}
    
    public final long getCurVirtualStep(){return _virtualStepCur;}
    /**
     * Ignored when stopped or when the step is unchanged. Going backward, for example from 5000 to
     * 3000, calls onReset first, then onUpdateToVirtualStep(3000), so subclasses can rebuild from
     * scratch.
     */
    public final void updateToVirtualStep(long virtualStep)
    {
        if(_bStart && virtualStep!=_virtualStepCur)
        {
            if (virtualStep < _virtualStepCur)
            {
                onReset();
            }
            _virtualStepCur = virtualStep;
            checkUpdateSetting();
            onUpdateToVirtualStep(_virtualStepCur);
        }
    }
    
    /**
     * Runs onStop and redraws; the words already added stay in place.
     */
    public final void stop()
    {
        if (_bStart==true)
        {
            _bStart=false;
            onStop();
            requestUpdate();
        }
    }
    
    /**
     * Defers the change: onUpdateSetting runs at the next step or the next draw while started.
     */
    public final void updateSetting()
    {
        _bNeedUpdateSetting = true;
        requestUpdate();
    }
    
    /**
     * While stopped, the flag stays set, so the settings are applied after the next start.
     */
    private void checkUpdateSetting()
    {
        if(_bNeedUpdateSetting && _bStart)
        {
            onUpdateSetting();
            _bNeedUpdateSetting = false;
        }
    }
    
    //abstract
    abstract protected int getLyricLineNum();
    abstract protected void onStart();
    abstract protected void onReset();
    abstract protected void onStop();
    abstract protected void onUpdateSetting();
    abstract protected void onUpdateToVirtualStep(long virtualOffset);
    
    //inner API for derived class
    protected final void requestUpdate(){_requestUpdate();}
    /**
     * Line indexes must be below getLyricLineNum(), because the lists are plain ArrayLists; each
     * change posts a redraw.
     */
    protected final void addLyricWordViewData(int line, LyricWordViewData data){_addLyricWordViewData(line, data);}
    protected final void removeLyricWordViewData(int line, int index){_removeLyricWordViewData(line, index);}
    protected final void removeAllLyricWordViewData(int line){_removeAllLyricWordViewData(line);}
    protected final void removeAllLyricWordViewDataLine(){_removeAllLyricWordViewDataLine();}
    protected final LyricWordViewData getLyricWordViewData(int line, int index){return _getLyricWordViewData(line, index);}
    protected final int getLyricWordViewDataCount(int line){return _getLyricWordViewDataCount(line);}
    /**
     * Fills out with each word's width truncated to int and returns their sum. out needs at least
     * one slot per word; with null, the widths go to a temporary array and only the sum is
     * returned.
     */
    protected final int getLyricLineWidthInfo(int line, int[] outLyricWordWidthOrNull){return _getLyricLineWidthInfo(line, outLyricWordWidthOrNull);}
    
    //inner implementation
    private List<List<_LyricWordDrawingData>> _lyricLines = null;
    
    /**
     * Builds the empty line lists first, then sets the defaults: 5000 virtual units across the
     * content area and plain style objects.
     */
    private void init(Context context)
    {
        _prepareLineArray();
        
        setSelfVirtualSize(5000);
        setVirtualStepBeforeStart(10000);
        setVirtualStepBeforeStartMin(500);
        setVirtualStepAfterStop(300);
        setLyricStyleNormal(new LyricStyle());
        setLyricStyleHighlight(new LyricStyle());
        setBackgroundColor(Color.TRANSPARENT);
        setContentMargin(EvMargin.Zero);
        setMinRightSpace((int) (EvUIKit.getScreenSize()/5.0f));
    }
    
    /**
     * postInvalidate may be called from any thread; the draw happens later on the UI thread.
     */
    private void _requestUpdate()
    {
        postInvalidate();
    }
    
    private void _prepareLineArray()
    {
        _lyricLines = new ArrayList<List<_LyricWordDrawingData>>();
        removeAllLyricWordViewDataLine();
    }
    
    private void _addLyricWordViewData(int line, LyricWordViewData data)
    {
        _LyricWordDrawingData drawingData = new _LyricWordDrawingData(data);
        _lyricLines.get(line).add(drawingData);
        requestUpdate();
    }
    
    private void _removeLyricWordViewData(int line, int index)
    {
        _lyricLines.get(line).remove(index);
        requestUpdate();
    }    
    
    private void _removeAllLyricWordViewData(int line)
    {
        _lyricLines.get(line).clear();
        requestUpdate();
    }
    
    /**
     * Replaces all lines with getLyricLineNum() empty lists, which drops every word.
     */
    private void _removeAllLyricWordViewDataLine()
    {
        _lyricLines.clear();
        int lineNum = getLyricLineNum();
        for(int i=0;i<lineNum;i++)
        {
            _lyricLines.add(new ArrayList<_LyricWordDrawingData>());
        }
        requestUpdate();
    }
    
    private LyricWordViewData _getLyricWordViewData(int line, int index)
    {
        return _lyricLines.get(line).get(index).data;
    }
    
    private int _getLyricWordViewDataCount(int line)
    {
        return _lyricLines.get(line).size();
    }
    
    private int _getLyricLineWidthInfo(int line, int[] out)
    {
        List<_LyricWordDrawingData> lineData = _lyricLines.get(line);
        int num = lineData.size();
        
        int _out[] = out;
        if (_out == null)
        {
            _out = new int[num];
        }
        int lineWidth = 0;
        for(int i=0;i<num;i++)
        {
            _out[i] = (int) lineData.get(i).textWidth;
            lineWidth += _out[i];
        }
        
        return lineWidth;
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        checkUpdateSetting();
        
        super.onDraw(canvas);
        
        // Pixels per virtual unit. With width 1000, zero margins and size 5000 this gives 0.2, so
        // a word at virtualX 2500 is centred at 500 px.
        float fUnitX = (float)(getWidth()-getContentMargin().left-getContentMargin().right) / (float)getSelfVirtualSize();
        float fUnitY = (float)(getHeight()-getContentMargin().top-getContentMargin().bottom) / (float)getSelfVirtualSize();
        
        boolean bAniRedrawFlag = false;
        
        for(int line=0; line<_lyricLines.size(); line++)
        {
            // Right edge of the previous word on this line, which stops words from overlapping.
            float lastWordRight = Float.NEGATIVE_INFINITY;
            if (_lyricLines.get(line).size() > 0)
            {
                //calc word css
                int wordPosArrayX[] = new int[_lyricLines.get(line).size()];
                int wordPosArrayY[] = new int[_lyricLines.get(line).size()];
                for(int i=0;i<_lyricLines.get(line).size();i++)
                {
                    _LyricWordDrawingData drawingData = _lyricLines.get(line).get(i);
                    
                    float aniPercentage = 1.f;
                    if (drawingData.bAnimatingFlag == true)
                    {
                        bAniRedrawFlag = true;
                        // Elapsed fraction of the slide; 100 ms after the start it is 0.5. Once it
                        // passes 1, the value is clamped and the animation ends.
                        aniPercentage = (Calendar.getInstance().getTimeInMillis() - drawingData.aniStartTime) / (float)aniDuration;
                        if (aniPercentage>1.f)
                        {
                            aniPercentage = 1.f;
                            drawingData.bAnimatingFlag = false;
                        }
                    }
                    else if(drawingData.data._bNeedAnimation == true)
                    {
                        drawingData.data._bNeedAnimation = false;
                        boolean bUseAni = true;
                        if (bUseAnimation == false)
                        {
                            bUseAni = false;
                        }
                        else if (line == 0)
                        {
                            long aniStartOffset = _lyricLines.get(line).get(0).data.data.virtualOffset;
                            if (aniStartOffset - _virtualStepCur <= aniDuration)
                            {
                                bUseAni = false;
                            }
                        }
                        
                        if(bUseAni)
                        {
                            aniPercentage = 0.f;
                            bAniRedrawFlag = true;
                            drawingData.bAnimatingFlag = true;
                            drawingData.aniStartTime = Calendar.getInstance().getTimeInMillis();
                        }
                        else
                        {
                            aniPercentage = 1.f;
                        }
                    }
                    
                    // The remaining offset shrinks linearly to 0 as the progress reaches 1.
                    long adjustedX = (long) (drawingData.data._virtualX + drawingData.data._aniOffsetX*(1.f-aniPercentage));
                    long adjustedY = (long) (drawingData.data._virtualY + drawingData.data._aniOffsetY*(1.f-aniPercentage));
                    
                    // The virtual point is the word's centre, so half the measured width and
                    // height are subtracted.
                    float textX = getContentMargin().left + adjustedX*fUnitX - drawingData.textWidth/2.f;
                    float textY = getContentMargin().top + adjustedY*fUnitY - drawingData.textHeight/2.f;
                    // A word that would overlap its left neighbour is pushed right to that
                    // neighbour's edge, so the row never overlaps even if its virtual positions
                    // do.
                    if (textX < lastWordRight)
                        textX = lastWordRight;
                    lastWordRight = textX + drawingData.textWidth;
                    
                    wordPosArrayX[i] = (int) textX;
                    wordPosArrayY[i] = (int) textY;
                }
                //calc line offset
                int lineOffsetFix = 0;
                int highlightingIndex = -1;
                // Finds the last word with a nonzero highlight; the scrolling below follows that
                // word.
                for (int i=_lyricLines.get(line).size()-1; i!=-1; i--)
                {
                    if (_lyricLines.get(line).get(i).data.highlightPos()!=0.f)
                    {
                        highlightingIndex = i;
                        break;
                    }
                }
                // Scrolls only when the line overflows the right content edge.
                if (highlightingIndex!=-1 && lastWordRight>getWidth()-getContentMargin().right)
                {
                    _LyricWordDrawingData drawingData = _lyricLines.get(line).get(highlightingIndex);
                    int textHighlightPos = (int) (wordPosArrayX[highlightingIndex]
                        + drawingData.textWidth*drawingData.data.highlightPos());
                    // Example: width 1000, zero margins and minRightSpace 200 give a baseline of
                    // 800. A highlight point at 900 gives a shift of 100; if the last word ends at
                    // 1050, the shift is clamped to 50 so the line still ends at the right edge.
                    int baselinePos = getWidth()-getContentMargin().right-getMinRightSpace();
                    if (textHighlightPos > baselinePos)
                    {
                        lineOffsetFix = textHighlightPos - baselinePos;
                        if (lastWordRight - lineOffsetFix < getWidth()-getContentMargin().right)
                            lineOffsetFix = (int) (lastWordRight - (getWidth()-getContentMargin().right));
                    }
                }
                
                //show lyrics
                for(int i=0;i<_lyricLines.get(line).size();i++)
                {
                    wordPosArrayX[i] -= lineOffsetFix;
                    _LyricWordDrawingData drawingData = _lyricLines.get(line).get(i);
                    String lyricTmp = _LyricWordDrawingData.getFixedLyric(drawingData.data.data.lyric);
                    // Turns the top of the box into the text baseline by adding the height and
                    // subtracting the descent.
                    float textBaseLineY = wordPosArrayY[i] + drawingData.textHeight - drawingData.textBaseLine;
                    if (drawingData.data._styleNormal != null){
                        canvas.drawText(lyricTmp,
                            wordPosArrayX[i],
                            textBaseLineY,
                            drawingData.textPaintNormal);
                    }
                    if (drawingData.data._styleHighlight != null){
                        // The highlight copy is clipped to the first highlightPos fraction of the
                        // word box, drawn over the normal text and restored afterward.
                        canvas.save();
                        canvas.clipRect(wordPosArrayX[i], wordPosArrayY[i], wordPosArrayX[i]+drawingData.textWidth*drawingData.data._highlightPos, wordPosArrayY[i]+drawingData.textHeight);
                        canvas.drawText(lyricTmp,
                            wordPosArrayX[i],
                            textBaseLineY,
                            drawingData.textPaintHighlight);
                        canvas.restore();
                    }
                }
            }
        }
        
        // While any word is sliding, another frame is posted, so the animation runs without
        // outside triggers.
        if (bAniRedrawFlag)
        {
            postInvalidate();
        }
    }

}
