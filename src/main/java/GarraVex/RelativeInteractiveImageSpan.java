package GarraVex;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * An InteractiveImageSpan sized from the text around it: its height is the text size times scale,
 * its width that height times widthHeightProportion (or the height when the proportion is below 1).
 */
public class RelativeInteractiveImageSpan extends InteractiveImageSpan {
    private final float mScale;
    private final int mWidthHeightProportion;

    public RelativeInteractiveImageSpan(Drawable drawable, float scale, int widthHeightProportion) {
        super(drawable);
        mScale = scale;
        mWidthHeightProportion = widthHeightProportion;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: text size 40 and scale 1.5 give height 60, and proportion 2 gives width 120.
        // Bounds are set first because ImageSpan measures from them.
        int height = (int) (paint.getTextSize() * mScale);
        int width = height * Math.max(mWidthHeightProportion, 1);
        getDrawable().setBounds(0, 0, width, height);
        return super.getSize(paint, text, start, end, fm);
    }
}
