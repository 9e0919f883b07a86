// Stand-in for PhotoView's PhotoViewAttacher (its tap listener), outside code that no registry serves in this package.
package photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
