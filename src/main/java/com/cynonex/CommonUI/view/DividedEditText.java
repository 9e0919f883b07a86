/*
 * Numeric EditText that draws its own content. onDraw replaces the default rendering: it strips
 * any divider from the trimmed text, re-inserts the divider after every mNumOfGroup characters,
 * and then draws a cursor line itself. getCursorPos maps the real selection index into the grouped
 * string so the cursor lines up with the drawn characters. drawCursor toggles the line every
 * mFlashDelay ms by scheduling redraws.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

public class DividedEditText extends EditText
{
    private Rect                 mRect;
    private Paint                mPaint;
    /**
     * Blink state: whether the cursor line is drawn this frame, toggled in drawCursor.
     */
    boolean                      mIsDrawTime      = true;

    long                         mFlashDelay      = 500;
    long                         mLastFlash       = SystemClock.uptimeMillis();

    private static final String DIV_STRING = "-";
    private static final int    NUMOFGROUP = 4;

    private String               mDiv             = DIV_STRING;
    private int                  mNumOfGroup      = NUMOFGROUP;

    public DividedEditText(Context context)
    {
        super(context);
        init();
    }

    public DividedEditText(Context context, AttributeSet attr)
    {
        // The attributes are passed to super, so XML attributes apply to this view.
        super(context, attr);
        init();
    }

    private void init()
    {
        mRect = new Rect();
        // Uses the view's own text paint, so the drawn text and the cursor share its size and
        // color.
        mPaint = getPaint();

        // 只允许输入数字和小数点，光标由onDraw自行绘制
        DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false, true);
        setKeyListener(numericOnlyListener);
        setCursorVisible(false);
        setSingleLine(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // super.onDraw is not called, so this drawing replaces the widget's normal text output.
        String text = getText().toString().trim();
        text = getStringWithoutDiv(text);
        text = getStringWithDiv(text);

        Rect r = mRect;
        Paint paint = mPaint;

        // 绘制带分隔符的文本
        int baseline = getLineBounds(0, r);
        canvas.drawText(text, 0, text.length(), r.left, baseline + 1, paint);
        // 计算光标的x坐标
        int curPos = getCursorPos();
        float[] widths = new float[text.length()];
        // Widths are measured only for the first curPos characters, which getCursorPos keeps
        // within the grouped text length.
        paint.getTextWidths(text, 0, curPos, widths);
        float curX = r.left;
        for (int i = 0; i < curPos; ++i)
        {
            curX = curX + widths[i];
        }
        drawCursor(canvas, curX, r.top, r.bottom);
    }

    private int getCursorPos()
    {
        int canvasPos = getSelectionStart();
        // The prefix is taken from the trimmed text, as in onDraw, so it matches the drawn text.
        String fullText = getText().toString();
        String trimmed = fullText.trim();
        int lead = fullText.indexOf(trimmed);
        int start = Math.min(Math.max(canvasPos - lead, 0), trimmed.length());
        String tmpString = trimmed.substring(0, start);
        int oldLen = tmpString.length();
        tmpString = getStringWithoutDiv(tmpString);
        tmpString = getStringWithDiv(tmpString);
        int newLen = tmpString.length();
        // Example with group 4: text 123456789 with the cursor at 6 gives prefix 123456, grouped
        // as 1234-56, so the cursor moves to index 7. With the cursor at 4 the prefix stays 1234,
        // and the cursor sits before the divider.
        return start + (newLen - oldLen) * mDiv.length();
    }

    public void drawCursor(Canvas canvas, float x, int top, int botton)
    {
        // 画光标
        if (mIsDrawTime)
        {
            // 定义画笔
            Paint paint = mPaint;
            canvas.drawLine(x, top, x, botton, paint);
        }
        long currentTime = SystemClock.uptimeMillis();
        // A toggle only happens when a redraw arrives at least mFlashDelay after the last toggle,
        // and each toggle posts the next redraw, which keeps the blink going.
        if (currentTime - mLastFlash >= mFlashDelay)
        {
            mIsDrawTime = !mIsDrawTime;
            postInvalidateDelayed(mFlashDelay);
            mLastFlash = currentTime;
        }
    }

    // 设置分割标记
    public void setDivideToken(char c)
    {
        mDiv = String.valueOf(c);
    }

    // 获取分割标记
    private String getDivideToken()
    {
        return mDiv;
    }

    // 设置分组数量
    public void setNumOfGroup(int num)
    {
        // Expects a positive value, because the grouping loop removes this many characters on each
        // pass.
        mNumOfGroup = num;
    }

    // 获取分组数量
    private int getNumOfGroup()
    {
        return mNumOfGroup;
    }

    /**
     * 根据分组数量自动分割字符串
    * @param plain	要分割的字符串
    * @return  分割后的字符串
     */
    private String getStringWithDiv(String plain)
    {
        int len = plain.length();
        int restOfLen = len;
        String lastString = plain;
        String retString = "";
        // Example with group 4: 123456789 becomes 1234-5678-9, while exactly eight characters give
        // 1234-5678 with no trailing divider; shorter or empty input is returned unchanged.
        while (restOfLen > (getNumOfGroup()))
        {
            restOfLen = restOfLen - getNumOfGroup();
            retString = retString + lastString.substring(0, getNumOfGroup());
            retString = retString + getDivideToken();
            lastString = lastString.substring(getNumOfGroup());
        }
        retString = retString + lastString;
        return retString;
    }

    // 获取非分隔符字符串
    private String getStringWithoutDiv(String plain)
    {
        // Removes every occurrence of the divider, so input that already contains it is not
        // divided twice.
        plain = plain.replace(getDivideToken(), "");
        return plain;
    }


}
