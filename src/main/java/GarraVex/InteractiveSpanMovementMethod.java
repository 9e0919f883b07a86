/*
 * Sends every event of a gesture that starts on a TouchableSpan to that span, and leaves all other
 * gestures to LinkMovementMethod. The span under the finger is looked up once, on ACTION_DOWN,
 * from the widget's layout. It is kept in mTouchedSpan until that gesture's UP or CANCEL.
 */
package GarraVex;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A movement method that hands touches on a TouchableSpan to that span; other touches behave as
 * in LinkMovementMethod.
 */
public class InteractiveSpanMovementMethod extends LinkMovementMethod {
    private static InteractiveSpanMovementMethod sInstance;
    /**
     * getInstance hands out one object, so this field is shared by every widget that uses that
     * instance.
     */
    private TouchableSpan mTouchedSpan;

    public static InteractiveSpanMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new InteractiveSpanMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchedSpan = findSpan(widget, buffer, event);
        }
        if (mTouchedSpan != null) {
            // Copied to a local before the field is cleared, so the ending UP or CANCEL still
            // reaches the span.
            TouchableSpan span = mTouchedSpan;
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mTouchedSpan = null;
            }
            return span.onTouchEvent(event, widget);
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private TouchableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts view coordinates to layout coordinates. For example, a touch at x=50 with 10 px
        // of left padding and 5 px scrolled gives 45.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // A zero-length range finds the spans that cover the offset. If several overlap, the first
        // one returned wins.
        TouchableSpan[] spans = buffer.getSpans(offset, offset, TouchableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
