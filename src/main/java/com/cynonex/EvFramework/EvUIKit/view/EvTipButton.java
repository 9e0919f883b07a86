/*
 * Draws a badge over a normal EvButton, made of an optional image with optional text centred on
 * it. The badge is placed inside the view by an alignment flag and an outer margin. The setters
 * store tip settings and invalidate, so onDraw repaints with them. Every constructor runs init
 * after super, and init loads the defaults from EvStyleTipButton. onDraw sizes the badge as the
 * larger of the image size and the padded text size, aligns that box in the view, stretches the
 * image over it and centres the text inside it. Nothing appears until setTipVisible(true), which
 * init does not call.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.res.style.EvStyleTipButton;

public class EvTipButton extends EvButton{
    // data
    private Drawable _tipImage = null;
    /**
     * Holds the tip text colour and size, which init takes from the style. Changes made through
     * getTipTextPaint do not invalidate the view.
     */
    private TextPaint _tipTextPaint = new TextPaint();
    /**
     * Defaults to the inner top-right corner, and init then replaces it with style.tipAlign().
     */
    private int _tipAlign = EvAlign.TopInner | EvAlign.RightInner;
    private EvMargin _tipMargin = new EvMargin(EvStyleCommon.defaultStyle().widgetSpace);
    private EvMargin _tipTextMargin = new EvMargin(EvStyleCommon.defaultStyle().widgetSpace,EvStyleCommon.defaultStyle().widgetSpace/2,EvStyleCommon.defaultStyle().widgetSpace,EvStyleCommon.defaultStyle().widgetSpace/2);
    private boolean _tipVisible = false;
    private String _tipText = null;
    // onDraw cache
    private EvSize _onDraw_tipImageSizeCache = new EvSize();
    private EvSize _onDraw_tipTextSizeCache = new EvSize();
    private EvSize _onDraw_tipSizeCache = new EvSize();
    private Rect _onDraw_tmpRectCache = new Rect();
    // interface
    public void setTipImage(Drawable tipImage){
        _tipImage = tipImage;
        invalidate();
    }
    public Drawable getTipImage(){
        return _tipImage;
    }
    public TextPaint getTipTextPaint(){
        return _tipTextPaint;
    }
    public void setTipTextColor(int tipTextColor){
        _tipTextPaint.setColor(tipTextColor);
        invalidate();
    }
    public int getTipTextColor(){
        return _tipTextPaint.getColor();
    }
    public void setTipTextSize(float textSize){
        // Stored in scaled pixels: 10 at a text-scale density of 2 becomes 20, and getTipTextSize
        // divides back to 10. Unlike the other setters it does not invalidate.
        _tipTextPaint.setTextSize(textSize*EvUIKit.getTextScaleDensity());
    }
    public float getTipTextSize(){
        return _tipTextPaint.getTextSize()/EvUIKit.getTextScaleDensity();
    }
    public int getTipAlign() {
        return _tipAlign;
    }

    public void setTipAlign(int tipAlign) {
        _tipAlign = tipAlign;
        invalidate();
    }

    public EvMargin getTipMargin() {
        return _tipMargin;
    }

    public void setTipMargin(EvMargin tipMargin) {
        if (tipMargin == null) {
            // A null margin becomes EvMargin.Zero, so onDraw can read its fields without null
            // checks.
            _tipMargin = EvMargin.Zero;
        }
        else { 
            _tipMargin = tipMargin;
        }
        invalidate();
    }
    
    public EvMargin getTipTextMargin() {
        return _tipTextMargin;
    }

    public void setTipTextMargin(EvMargin tipTextMargin) {
        if (tipTextMargin == null) {
            _tipTextMargin = EvMargin.Zero;
        }
        else { 
            _tipTextMargin = tipTextMargin;
        }
        invalidate();
    }
    
    public boolean isTipVisible() {
        return _tipVisible;
    }

    public void setTipVisible(boolean tipVisible) {
        _tipVisible = tipVisible;
        invalidate();
    }
    
    public String getTipText() {
        return _tipText;
    }

    public void setTipText(String tipText) {
        _tipText = tipText;
        invalidate();
    }
    
    public EvTipButton(Context context) {
        super(context);
        init(context);
    }

    public EvTipButton(Context context, boolean autoSetIconFromCompoundDrawable) {
        super(context, autoSetIconFromCompoundDrawable);
        init(context);
    }

    public EvTipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvTipButton(Context context, AttributeSet attrs, boolean autoSetIconFromCompoundDrawable) {
        super(context, attrs, autoSetIconFromCompoundDrawable);
        init(context);
    }

    public EvTipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EvTipButton(Context context, AttributeSet attrs, int defStyle, boolean autoSetIconFromCompoundDrawable) {
        super(context, attrs, defStyle, autoSetIconFromCompoundDrawable);
        init(context);
    }
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(_tipVisible){
            if(_tipImage != null){
                // The image's intrinsic size is the smallest the badge can be.
                _onDraw_tipImageSizeCache.set(_tipImage.getIntrinsicWidth(), _tipImage.getIntrinsicHeight());
            }
            if(_tipText != null){
                // getTextBounds measures the tight glyph box of the whole string, not its advance
                // width.
                _tipTextPaint.getTextBounds(_tipText,0,_tipText.length(),_onDraw_tmpRectCache);
                _onDraw_tipTextSizeCache.set(_onDraw_tmpRectCache.width(), _onDraw_tmpRectCache.height());
            }
            _onDraw_tipSizeCache.set(_onDraw_tipImageSizeCache);
            if(_tipText != null){
                // The text size is padded by _tipTextMargin and the larger value is kept on each
                // axis. With a 20x20 image, 12x8 text and margins of 4 on left and right and 2 on
                // top and bottom, the box is 20x20. With 30x8 text it becomes 38x20.
                _onDraw_tipSizeCache.set(
                        Math.max(_onDraw_tipImageSizeCache.width, _onDraw_tipTextSizeCache.width+_tipTextMargin.left+_tipTextMargin.right),
                        Math.max(_onDraw_tipImageSizeCache.height, _onDraw_tipTextSizeCache.height+_tipTextMargin.top+_tipTextMargin.bottom)
                );
            }
            // The whole view, from (0,0) to its width and height, is the area the badge is aligned
            // in, inset by _tipMargin.
            _onDraw_tmpRectCache.set(0,0, getWidth(), getHeight());
            Rect tipRect = EvUIKit.calcAlign(_tipAlign,_onDraw_tmpRectCache,_onDraw_tipSizeCache,_tipMargin);

            if(_tipImage != null){// 仅当存在图片时才绘制图片
                _tipImage.setBounds(tipRect.left, tipRect.top, tipRect.right, tipRect.bottom);
                // Copying the button's drawable state lets a state-list image follow pressed or
                // checked looks.
                _tipImage.setState(getDrawableState());
                _tipImage.draw(canvas);
            }
            if(_tipText != null){
                Rect tipTextRect = EvUIKit.calcAlign(EvAlign.Center,tipRect,_onDraw_tipTextSizeCache,_tipTextMargin);
                // drawText takes a baseline y, so the bottom of the centred text box is used as
                // the baseline. The x position is moved left by EvUIKit.getScreenDensity() pixels.
                canvas.drawText(_tipText,tipTextRect.left-EvUIKit.getScreenDensity(),tipTextRect.bottom,_tipTextPaint);
            }
        }
    }
    // private method
    private void init(Context context){
        // Each setter here invalidates in turn, and setTipTextSize scales the style's size by the
        // text density.
        EvStyleTipButton style = EvStyleTipButton.defaultStyle();
        // 设定TipImage
        setTipImage(style.tipImage());
        // 设定TipTextColor
        setTipTextColor(style.tipTextColor());
        // 设定TipTextSize
        setTipTextSize(style.tipTextSize());
        // 设定TipAlign
        setTipAlign(style.tipAlign());
        // 设定TipMargin
        setTipMargin(style.tipMargin());
        // 设定TipTextMargin
        setTipTextMargin(style.tipTextMargin());
    }
}
