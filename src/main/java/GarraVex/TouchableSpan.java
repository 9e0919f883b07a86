package GarraVex;

import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Spans implementing this receive raw touch events together with the TextView that holds them.
 */
public interface TouchableSpan {
    /**
     * Called when TouchableSpan receives the touch event.
     * @param event The motion event that describes the touch.
     * @param widget The TextView receiving the event.
     * @return Return <code>true</code> if the event is handled, <code>false</code> otherwise.
     */
    public boolean onTouchEvent(MotionEvent event, TextView widget);
}
