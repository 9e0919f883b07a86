/*
 * Shows karaoke lyrics in two rows: a showing row whose words highlight as time passes, and a
 * smaller, centred preview row that holds the next line. Each onUpdateToVirtualStep call first
 * replaces the showing line when it is empty or has finished. It takes the preview words if the
 * time falls in their span, or else loads a line from the data source, and then loads a new
 * preview line after it. It then creates view items for either row once that row's start is near,
 * scrolls a showing line that is too long so the current word stays at the pinned fraction, and
 * updates each showing word's highlight fraction. onStop and onReset clear all of this state,
 * while onUpdateSetting drops only the view items so the next update rebuilds them.
 */
package com.cynonex.MobileKTV.intonation.view.KaraokeLyricView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricWordData;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能说明 指针不动，歌词流动展示歌词
 */
public class KaraokeLyricViewTypeFlexiblePointer extends KaraokeLyricViewBase {
    // 指针固定的位置，[0 ~ 1]
    private float _pointerTolerancePos = 0.6f;
    // 预览歌词（普通状态）的样式
    private LyricStyle _lyricStylePreviewNormal = null;
    // 没有下一句歌词标志
    private boolean _bNoNextLyricFlag = false;

    //---------------------------------------------------------------------------------
    // 正在显示的歌词数据
    //---------------------------------------------------------------------------------
    private final static int LineIndexShowing = 0;
    /**
     * Row heights are fractions of getSelfVirtualSize(). The gap between the showing row at 0.3
     * and the preview row at 0.7 is the vertical animation distance for a newly shown line.
     */
    private float LineYShowing = 0.3f;
    private List<KaraokeLyricWordData> _listLyricWordDataShowing = new ArrayList<KaraokeLyricWordData>();
    /**
     * This shift is applied to the whole showing line when it scrolls. The preview row has no such
     * field because it is always centred.
     */
    private long _lineVirtualXShowing = 0;
    private long _lineVirtualOffsetShowing = 0;
    private long _lineVirtualLengthShowing = 0;
    private int _lineWidthShowing = 0;
    /**
     * Pixel widths of the showing words, indexed like the row's view items. They are measured when
     * those items are created and read again while scrolling.
     */
    private int[] _lineWordWidthShowing = null;

    //---------------------------------------------------------------------------------
    // 预览的歌词数据
    //---------------------------------------------------------------------------------
    private final static int LineIndexPreview = 1;
    private float LineYPreview = 0.7f;
    /**
     * Words of the next line, loaded ahead so they can be drawn below the showing line and moved
     * into it when their time arrives.
     */
    private List<KaraokeLyricWordData> _listLyricWordDataPreview = new ArrayList<KaraokeLyricWordData>();
    private long _lineVirtualOffsetPreview = 0;
    private long _lineVirtualLengthPreview = 0;
    private int _lineWidthPreview = 0;
    private int[] _lineWordWidthPreview = null;

    //---------------------------------------------------------------------------------
    // 构造函数
    //---------------------------------------------------------------------------------

    /**
     * @功能 构造函数
     * @参数 [in] context：上下文
     * @返回 NA
     */
    public KaraokeLyricViewTypeFlexiblePointer(Context context) {
        super(context);

        init(context);
    }

    /**
     * @功能 构造函数
     * @参数 [in] context：上下文
     * @参数 [in] attrs：属性
     * @返回 NA
     */
    public KaraokeLyricViewTypeFlexiblePointer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * @功能 构造函数
     * @参数 [in] context：上下文
     * @参数 [in] attrs：属性
     * @参数 [in] defStyle：默认样式
     * @返回 NA
     */
    public KaraokeLyricViewTypeFlexiblePointer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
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

    /**
     * @功能 预览歌词（普通状态）的样式
     * @参数 [in] style：歌词样式
     * @返回 NA
     */
    public void setLyricStylePreviewNormal(LyricStyle style) {
        _lyricStylePreviewNormal = style;
    }

    /**
     * @功能 预览歌词（普通状态）的样式
     * @参数 NA
     * @返回 值，歌词样式
     */
    public LyricStyle getLyricStylePreviewNormal() {
        return _lyricStylePreviewNormal;
    }

    //---------------------------------------------------------------------------------
    // 继承自KaraokeLyricViewBase
    //---------------------------------------------------------------------------------

    // 覆写父类的虚函数

    /**
     * @功能 获取歌词行数
     * @参数 NA
     * @返回 歌词行数
     */
    protected int getLyricLineNum() {
        // Two rows, matching the showing and preview row indexes.
        return 2;
    }

    /**
     * @功能 开始捕获麦克风信号
     * @参数 NA
     * @返回 NA
     */
    protected void onStart() {

    }

    /**
     * @功能 更新到虚拟时间点
     * @参数 [in] msec：虚拟时间点，单位：毫秒
     * @返回 NA
     */
    protected void onUpdateToVirtualStep(long msec) {

        // Before layout the size is zero, and the pixel-per-unit factor below could not be formed,
        // so nothing is loaded.
        if (this.getWidth() <= 0 || this.getHeight() <= 0) {
            return;
        }
        // 每个虚拟单位对应的像素宽度
        float fUnitX = (float) (this.getWidth() - this.getContentMargin().left - this.getContentMargin().right) / (float) this.getSelfVirtualSize();

        //------------------------------------------------------------------------
        // 当前显示的歌词
        //------------------------------------------------------------------------

        // 1、当前没有正在显示的歌词串，
        // 2、指定时间超过现在正在播放的歌词串的结束时间
        while (!_bNoNextLyricFlag &&
                (_listLyricWordDataShowing.isEmpty() ||
                        msec > _lineVirtualOffsetShowing + _lineVirtualLengthShowing + getVirtualStepAfterStop())) {
            // This pass runs when the showing line is empty, or when its end plus
            // getVirtualStepAfterStop() has passed. The loop ends once a load finds nothing,
            // because loadOneLine then sets the no-more flag.
            requestUpdate();
            // 正在显示的歌词
            _listLyricWordDataShowing.clear();
            // 删除正在显示的一行数据
            removeAllLyricWordViewData(LineIndexShowing);
            // 如果预览有歌词，并且当前时间命中预览的歌词
            if (!_listLyricWordDataPreview.isEmpty() &&
                    msec >= _lineVirtualOffsetPreview &&
                    msec <= _lineVirtualOffsetPreview + _lineVirtualLengthPreview + getVirtualStepAfterStop()) {
                // When the time lies within the preview line's span, its word objects are moved
                // into the showing list rather than fetched again.
                for (int i = 0; i < _listLyricWordDataPreview.size(); i++) {
                    _listLyricWordDataShowing.add(_listLyricWordDataPreview.get(i));
                }
            } else {
                // 加载新的一行数据
                loadOneLine(_listLyricWordDataShowing, msec);
            }

            // 基于控件的虚拟坐标X
            _lineVirtualXShowing = 0;
            // 虚拟起始偏移
            _lineVirtualOffsetShowing = 0;
            // 虚拟长度
            _lineVirtualLengthShowing = 0;
            if (!_listLyricWordDataShowing.isEmpty()) {
                // 虚拟起始偏移
                _lineVirtualOffsetShowing = _listLyricWordDataShowing.get(0).virtualOffset;
                // 虚拟长度
                KaraokeLyricWordData dataTmp = _listLyricWordDataShowing.get(_listLyricWordDataShowing.size() - 1);
                // The length runs from the first word's start to the last word's end. For example,
                // words at 1000 and 2600, with the last one 400 long, give 2000.
                _lineVirtualLengthShowing = (dataTmp.virtualOffset + dataTmp.virtualLength) - _lineVirtualOffsetShowing;
            }
            // 删除预览的歌词
            removeAllLyricWordViewData(LineIndexPreview);
            // 如果预览有歌词，说明命中了预览
            if (!_listLyricWordDataPreview.isEmpty()) {
                // The preview is emptied whenever it held words, whether or not it was promoted,
                // so the next block loads the line that follows the new showing line.
                _lineVirtualOffsetPreview = 0;
                _lineVirtualLengthPreview = 0;
                _listLyricWordDataPreview.clear();
            }
        }

        // 如果会继续显示下一句，则加载下一句到缓冲区
        if (!_bNoNextLyricFlag && _listLyricWordDataPreview.isEmpty()) {
            requestUpdate();
            // The preview line is searched for from one unit past the start of the showing line's
            // last word, so it never overlaps the showing line.
            loadOneLine(_listLyricWordDataPreview, _listLyricWordDataShowing.get(_listLyricWordDataShowing.size() - 1).virtualOffset + 1);
            // 虚拟起始偏移
            _lineVirtualOffsetPreview = 0;
            // 虚拟长度
            _lineVirtualLengthPreview = 0;
            if (!_listLyricWordDataPreview.isEmpty()) {
                // 虚拟起始偏移
                _lineVirtualOffsetPreview = _listLyricWordDataPreview.get(0).virtualOffset;
                // 虚拟长度
                KaraokeLyricWordData dataTmp = _listLyricWordDataPreview.get(_listLyricWordDataPreview.size() - 1);
                _lineVirtualLengthPreview = (dataTmp.virtualOffset + dataTmp.virtualLength) - _lineVirtualOffsetPreview;
            }
        }

        //------------------------------------------------------------------------
        // 更新已有正在显示的歌词
        //------------------------------------------------------------------------

        {
            // 如果当前没有显示正在显示的歌词，则开始显示正在显示的歌词
            if (getLyricWordViewDataCount(LineIndexShowing) == 0 && !_listLyricWordDataShowing.isEmpty()) {
                // Showing words get view items from getVirtualStepBeforeStart() before the line's
                // first word, using the normal and highlight styles.
                if (msec >= _lineVirtualOffsetShowing - getVirtualStepBeforeStart()) {
                    requestUpdate();
                    for (int i = 0; i < _listLyricWordDataShowing.size(); i++) {
                        LyricWordViewData viewData = new LyricWordViewData(_listLyricWordDataShowing.get(i), getLyricStyleNormal(), getLyricStyleHighlight());
                        addLyricWordViewData(LineIndexShowing, viewData);
                    }

                    // 获取每个字的宽度
                    _lineWordWidthShowing = new int[getLyricWordViewDataCount(LineIndexShowing)];
                    // 获取行宽度
                    _lineWidthShowing = getLyricLineWidthInfo(LineIndexShowing, _lineWordWidthShowing);
                    // 设置所有的点当前偏移
                    for (int i = 0; i < _listLyricWordDataShowing.size(); i++) {
                        LyricWordViewData viewData = getLyricWordViewData(LineIndexShowing, i);
                        // 设置当前偏移位置
                        viewData.setVirtualX((long) ((viewData.data.virtualOffset - _lineVirtualOffsetShowing) + _lineVirtualXShowing + _lineWordWidthShowing[i] / 2 / fUnitX));
                        // 设置Y位置
                        viewData.setVirtualY((long) (getSelfVirtualSize() * LineYShowing));
                    }
                    // 如果使用动画，设置动画参数
                    if (bUseAnimation) {
                        // 当前左边界位置
                        int tmpX = (getWidth() - _lineWidthShowing) / 2;
                        // With animation, each word receives the x difference between a centred
                        // layout and its timed x, and the vertical gap of 0.4 of the virtual size
                        // between the preview and showing rows.
                        long offsetY = (long) (getSelfVirtualSize() * (LineYPreview - LineYShowing));
                        // 设置所有的点当前偏移
                        for (int i = 0; i < _listLyricWordDataShowing.size(); i++) {
                            LyricWordViewData viewData = getLyricWordViewData(LineIndexShowing, i);
                            // 设置当前偏移位置
                            viewData.setNeedAnimation((long) ((tmpX + _lineWordWidthShowing[i] / 2) / fUnitX) - viewData.virtualX(), offsetY);
                            // 左边界位置调整
                            tmpX += _lineWordWidthShowing[i];
                        }
                    }
                }
            }
            // 如果最后一个点的结尾在当前显示的页面中无法显示，并且要显示的点已经到了指针的位置
            if ((_lineVirtualLengthShowing + _lineVirtualXShowing) > getSelfVirtualSize() &&
                    (msec - _lineVirtualOffsetShowing + _lineVirtualXShowing) > getSelfVirtualSize() * _pointerTolerancePos) {
                // Example with a view size of 10000 and a pin of 0.6: at 7000 into a 15000-long
                // line with no shift, the test sees 7000 > 6000 and sets the shift to -1000. At
                // 7100 it sees 6100 and sets -1100, so the current time stays at 6000 until shift
                // plus length fit the view.
                requestUpdate();
                // 重新设置整行的起始X
                _lineVirtualXShowing = (long) (getSelfVirtualSize() * _pointerTolerancePos) - (msec - _lineVirtualOffsetShowing);
                // 设置所有的点当前偏移
                for (int i = 0; i < getLyricWordViewDataCount(LineIndexShowing); i++) {
                    LyricWordViewData viewData = getLyricWordViewData(LineIndexShowing, i);
                    // 设置当前偏移位置
                    viewData.setVirtualX((long) ((viewData.data.virtualOffset - _lineVirtualOffsetShowing) + _lineVirtualXShowing + _lineWordWidthShowing[i] / 2 / fUnitX));
                }
            }
            // 设置所有的点颜色比例
            for (int i = 0; i < getLyricWordViewDataCount(LineIndexShowing); i++) {
                LyricWordViewData viewData = getLyricWordViewData(LineIndexShowing, i);
                // The fraction is the share of the word's span that has elapsed. For example, a
                // start of 1000, a length of 400 and a time of 1100 give 0.25. Before the start it
                // is 0, and after the end it is 1.
                float newHighlightPos = 0;
                // 如果偏移还没到开始点
                if (msec < viewData.data.virtualOffset) {
                    newHighlightPos = 0;
                } else if (msec >= viewData.data.virtualOffset &&
                        msec <= viewData.data.virtualOffset + viewData.data.virtualLength) {
                    newHighlightPos = (float) (msec - viewData.data.virtualOffset) / viewData.data.virtualLength;
                } else {
                    newHighlightPos = 1;
                }
                // 高亮比例有变化时更新
                if (newHighlightPos != viewData.highlightPos()) {
                    viewData.setHighlightPos(newHighlightPos);
                    requestUpdate();
                    // 如果当前点还没开始高亮，不需要继续刷下面的歌词点了
                    if (newHighlightPos == 0) {
                        // Words are loaded in start order, so once one word changes to 0, the
                        // later words are also before their start and the scan stops.
                        break;
                    }
                }
            }
        }
        //------------------------------------------------------------------------
        // 更新已有的预览歌词
        //------------------------------------------------------------------------

        {
            // 如果当前没有显示预览歌词，则开始显示预览歌词
            if (getLyricWordViewDataCount(LineIndexPreview) == 0 && !_listLyricWordDataPreview.isEmpty()) {
                if (msec >= _lineVirtualOffsetPreview - getVirtualStepBeforeStart()) {
                    requestUpdate();
                    for (int i = 0; i < _listLyricWordDataPreview.size(); i++) {
                        // Preview words get only the preview style and no highlight style, since
                        // the highlight loop covers only the showing row.
                        LyricWordViewData viewData = new LyricWordViewData(_listLyricWordDataPreview.get(i), getLyricStylePreviewNormal(), null);
                        addLyricWordViewData(LineIndexPreview, viewData);
                    }

                    // 获取每个字的宽度
                    _lineWordWidthPreview = new int[getLyricWordViewDataCount(LineIndexPreview)];
                    // 获取行宽度
                    _lineWidthPreview = getLyricLineWidthInfo(LineIndexPreview, _lineWordWidthPreview);
                    // 当前左边界位置
                    int tmpX = (this.getWidth() - getContentMargin().left - getContentMargin().right - _lineWidthPreview) / 2;
                    // 设置所有的点当前偏移
                    for (int i = 0; i < _listLyricWordDataPreview.size(); i++) {
                        LyricWordViewData viewData = getLyricWordViewData(LineIndexPreview, i);
                        // 设置当前偏移位置
                        viewData.setVirtualX((long) (((tmpX + _lineWordWidthPreview[i] / 2)) / fUnitX));
                        // 设置Y位置
                        viewData.setVirtualY((long) (getSelfVirtualSize() * LineYPreview));
                        // 左边界位置调整
                        tmpX += _lineWordWidthPreview[i];
                    }
                    // 如果使用动画，设置动画参数
                    if (bUseAnimation) {
                        // With animation, preview words get no horizontal offset and a vertical
                        // offset equal to the space below the preview row, 0.3 of the virtual
                        // size.
                        long offsetY = (long) (getSelfVirtualSize() * (1 - LineYPreview));
                        // 设置所有的点当前偏移
                        for (int i = 0; i < _listLyricWordDataPreview.size(); i++) {
                            LyricWordViewData viewData = getLyricWordViewData(LineIndexPreview, i);
                            // 设置当前偏移位置
                            viewData.setNeedAnimation(0, offsetY);
                        }
                    }
                }
            }
        }
    }

    /**
     * @功能 停止捕获麦克风信号
     * @参数 NA
     * @返回 NA
     */
    protected void onStop() {
        // Stop and reset clear the same state: both rows, both word lists, the no-more flag, and
        // the showing line's shift, start and length.
        removeAllLyricWordViewData(LineIndexShowing);
        removeAllLyricWordViewData(LineIndexPreview);
        _bNoNextLyricFlag = false;
        // 正在显示歌词数据顺序表
        _listLyricWordDataShowing.clear();
        _lineVirtualXShowing = 0;
        _lineVirtualOffsetShowing = 0;
        _lineVirtualLengthShowing = 0;
        // 预览歌词数据顺序表
        _listLyricWordDataPreview.clear();
        // 虚拟起始偏移
        _lineVirtualOffsetPreview = 0;
        // 虚拟长度
        _lineVirtualLengthPreview = 0;
    }

    /**
     * @功能 重置
     * @参数 NA
     * @返回 NA
     */
    protected void onReset() {
        removeAllLyricWordViewData(LineIndexShowing);
        removeAllLyricWordViewData(LineIndexPreview);
        _bNoNextLyricFlag = false;
        // 正在显示歌词数据顺序表
        _listLyricWordDataShowing.clear();
        _lineVirtualXShowing = 0;
        _lineVirtualOffsetShowing = 0;
        _lineVirtualLengthShowing = 0;
        // 预览歌词数据顺序表
        _listLyricWordDataPreview.clear();
        // 虚拟起始偏移
        _lineVirtualOffsetPreview = 0;
        // 虚拟长度
        _lineVirtualLengthPreview = 0;
    }

    /**
     * @功能 更新设置
     * @参数 NA
     * @返回 NA
     */
    protected void onUpdateSetting() {
        // Removing every row lets the update at the current step rebuild the items with the new
        // styles and sizes. The word lists are kept, so no data is fetched again.
        removeAllLyricWordViewDataLine();
        // 更新指针信息
        onUpdateToVirtualStep(getCurVirtualStep());
    }

    // 其它函数

    /**
     * 私有方法，用于初始化
     */
    private void init(Context context) {
        // 默认是在前0.6的位置进行停靠
        setPointerTolerancePos(0.6f);

        // 正在显示歌词（普通状态）
        LyricStyle styleShowingNormal = new LyricStyle();
        // Showing words use the very big text size, in grey when normal and blue when highlighted,
        // with a transparent shadow.
        styleShowingNormal.textSize = EvStyleCommon.defaultStyle().textSizeVeryBig;
        styleShowingNormal.textColor = Color.rgb(150, 150, 150);
        styleShowingNormal.shadowColor = Color.TRANSPARENT;
        setLyricStyleNormal(styleShowingNormal);

        // 正在显示歌词（高亮状态）
        LyricStyle styleShowingHighlight = new LyricStyle();
        styleShowingHighlight.textSize = EvStyleCommon.defaultStyle().textSizeVeryBig;
        styleShowingHighlight.textColor = Color.rgb(0, 168, 255);
        styleShowingHighlight.shadowColor = Color.TRANSPARENT;
        setLyricStyleHighlight(styleShowingHighlight);

        // 预览歌词（普通状态）
        LyricStyle stylePreviewNormal = new LyricStyle();
        // Preview words use the normal text size in a lighter grey.
        stylePreviewNormal.textSize = EvStyleCommon.defaultStyle().textSizeNormal;
        stylePreviewNormal.textColor = Color.rgb(180, 180, 180);
        stylePreviewNormal.shadowColor = Color.TRANSPARENT;
        setLyricStylePreviewNormal(stylePreviewNormal);
    }

    /**
     * @功能 加载一行数据
     * @参数 [in,out] listLyricWordData：一行数据
     * @参数 [in] msec：虚拟时间点，单位：毫秒
     * @返回 NA
     */
    private void loadOneLine(List<KaraokeLyricWordData> listLyricWordData, long msec) {
        // Appends words from the first one after msec up to and including the LastWord word. Each
        // next word is fetched from one unit past the previous start, and the list is not cleared
        // first.
        KaraokeLyricWordData data = getDataSource().getNextLyricAfterVirtualOffset(msec);
        while (data != null) {
            listLyricWordData.add(data);
            // 如果是最后一个，说明这行的歌词加载完成
            if (data.flag == KaraokeLyricWordData.WordFlag.LastWord) {
                break;
            }
            data = getDataSource().getNextLyricAfterVirtualOffset(data.virtualOffset + 1);
        }

        // 没有下一句了
        if (data == null) {
            // A null here means the source ran out, including when the first fetch found nothing.
            // No further lines are loaded until stop or reset clears the flag.
            _bNoNextLyricFlag = true;
        }
    }
}
