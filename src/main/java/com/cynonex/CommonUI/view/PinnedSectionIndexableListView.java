/*
 * Adds a tappable strip of section labels along the right edge of the pinned-section list. Labels
 * come from the adapter only when it implements SectionIndexer and the strip has been turned on
 * through setFastScrollEnabled. Drawing and touch handling both read the labels through
 * getSections, so an empty array switches the strip off for both. A touch that starts inside the
 * strip keeps control until it ends, and moves the list to the section under the finger.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

/**
 * 带索引条的分组固定列表：右侧列出适配器（SectionIndexer）的分组名，按住索引条跳到对应分组。
 * setFastScrollEnabled 打开或关闭这条索引条（代替系统的快速滚动条）。
 */
public class PinnedSectionIndexableListView extends PinnedSectionListView {
    private final Paint mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mIndexWidth;
    /**
     * Decided on ACTION_DOWN and kept for the whole gesture, so later moves keep jumping even
     * after the finger leaves the strip.
     */
    private boolean mIndexing = false;
    private boolean mIndexEnabled = false;

    public PinnedSectionIndexableListView(Context context) {
        this(context, null);
    }

    public PinnedSectionIndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mIndexWidth = 20 * density;
        mIndexPaint.setColor(0xFF666666);
        mIndexPaint.setTextSize(11 * density);
        mIndexPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIndexEnabled = enabled;
        invalidate();
    }

    /**
     * Returns an empty array rather than null, so callers only test the length.
     */
    private Object[] getSections() {
        if (mIndexEnabled && getAdapter() instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) getAdapter()).getSections();
            return sections == null ? new Object[0] : sections;
        }
        return new Object[0];
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (sections.length == 0) {
            return;
        }
        float step = (float) getHeight() / sections.length;
        float x = getWidth() - mIndexWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            // Each label is centred in an equal slice of the height. With height 600 and 10
            // sections, step is 60 and label i has its baseline at 60*i + (60 + text size)/2.
            canvas.drawText(String.valueOf(sections[i]), x, step * i + (step + mIndexPaint.getTextSize()) / 2, mIndexPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = getSections();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIndexing = sections.length > 0 && ev.getX() >= getWidth() - mIndexWidth;
        }
        if (!mIndexing) {
            return super.onTouchEvent(ev);
        }
        // For example, height 600 with 10 sections maps y=125 to section 2, and that section's
        // first adapter position becomes the selection.
        int section = (int) (ev.getY() * sections.length / getHeight());
        // Clamping keeps a finger above, below or exactly on the bottom edge inside the valid
        // section range.
        section = Math.max(0, Math.min(sections.length - 1, section));
        setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mIndexing = false;
        }
        return true;
    }
}
