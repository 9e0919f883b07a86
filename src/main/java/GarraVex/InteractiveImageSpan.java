/*
 * Records a press on ACTION_DOWN; on the following ACTION_UP it plays the click sound and calls
 * the listener, if one is set. ACTION_CANCEL clears the press without a click.
 */
package GarraVex;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * An image span that can be tapped: a touch that goes down and up on it calls its OnClickListener.
 * Touches reach it through InteractiveSpanMovementMethod.
 */
public class InteractiveImageSpan extends ImageSpan implements TouchableSpan {

    public interface OnClickListener {
        void onClick();
    }

    private OnClickListener mOnClickListener;
    /**
     * True from a DOWN until the UP or CANCEL that ends it. An UP that arrives with no DOWN before
     * it does not click.
     */
    private boolean mPressed = false;

    public InteractiveImageSpan(Drawable drawable) {
        super(drawable);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, TextView widget) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressed = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (mPressed && mOnClickListener != null) {
                    widget.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    mOnClickListener.onClick();
                }
                mPressed = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPressed = false;
                return true;
            // Other actions, such as moves, are claimed only while a press is in progress.
            default:
                return mPressed;
        }
    }
}
