// Stand-in for PhotoView (a zoomable image view), outside code that no registry serves in this package.
// It shows the image unzoomed; a tap on it reports the tap point to the view-tap listener.
package photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private float mTapX, mTapY;

	public PhotoView(Context context) {
		super(context);
	}

	public void setOnViewTapListener(final PhotoViewAttacher.OnViewTapListener listener) {
		setOnClickListener(listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onViewTap(v, mTapX, mTapY);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTapX = event.getX();
		mTapY = event.getY();
		return super.onTouchEvent(event);
	}
}
