/*
 * Draws a ListView, then paints over its top edge a copy of the header of the section that holds
 * the first visible row. On each dispatchDraw the code walks back from the first visible position
 * to find the header that applies. It keeps the cached header view while that section stays the
 * same, measures it to the list's inner width, and shifts it upward as the next header comes
 * close.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题固定在顶部的列表：滚动时当前分组的标题停在列表顶端，下一个标题到来时把它推上去。
 * 适配器实现 PinnedSectionListAdapter，说明哪种 viewType 是分组标题。
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * These three fields are rewritten on every draw; mPinnedPosition is -1 whenever no header is
     * shown.
     */
    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mPinnedOffset = 0;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        return adapter instanceof PinnedSectionListAdapter && position >= 0 && position < adapter.getCount()
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /** 找出第一个可见项所在分组的标题，生成固定在顶部的标题视图 */
    private void updatePinnedView() {
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks back to the nearest header at or above the first visible row; -1 means no header
        // comes before it.
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        // No copy is drawn when no header exists, when the list is empty, or when the header
        // itself is the first row and has not yet scrolled above the top padding.
        if (section < 0 || getChildCount() == 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        // A new header view is fetched only when the pinned section changes or no view is cached.
        if (section != mPinnedPosition || mPinnedView == null) {
            mPinnedView = getAdapter().getView(section, section == mPinnedPosition ? mPinnedView : null, this);
            mPinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
        // 下一个分组标题顶上来时，固定标题随之上移
        mPinnedOffset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(first + i)) {
                // This becomes negative once the next header is closer to the top padding than the
                // pinned header is tall. For example, a 40 px header with the next header 25 px
                // below the padding gives an offset of -15.
                int overlap = getChildAt(i).getTop() - getPaddingTop() - mPinnedView.getMeasuredHeight();
                mPinnedOffset = Math.min(0, overlap);
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (mPinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
