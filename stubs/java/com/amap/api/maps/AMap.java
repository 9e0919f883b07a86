// Stand-in for AMap's map (com.amap.api.maps.AMap), outside code that no registry serves.
// It draws no tiles: it holds the markers put on it, "loads" at once (onMapLoaded
// comes on the main thread after the listener is set), and shows a marker's info window from the adapter in the
// map fragment's view.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private InfoWindowAdapter mInfoWindowAdapter = null;
	private OnInfoWindowClickListener mInfoWindowClickListener = null;
	private ViewGroup mView = null;
	private View mInfoWindow = null;
	private Marker mInfoMarker = null;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	void setView(ViewGroup view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	/** The markers now on the map. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public void clear() {
		for (Marker marker : getMapScreenMarkers()) {
			marker.remove();
		}
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/**
	 * The listener is dropped, so taps on markers reach nothing here; AMap calls it when a marker
	 * is tapped.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	/** Called by Marker. */
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		mMarkers.remove(marker);
	}

	/** Called by Marker: shows its info window in place of any other. */
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow(mInfoMarker);
		if (mInfoWindowAdapter == null || mView == null) {
			return;
		}
		View window = mInfoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = mInfoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			return;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoWindowClickListener != null) mInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		mView.addView(window);
		mInfoWindow = window;
		mInfoMarker = marker;
	}

	/** Called by Marker. */
	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == mInfoMarker) {
			if (mView != null) mView.removeView(mInfoWindow);
			mInfoWindow = null;
			mInfoMarker = null;
		}
	}

	/** Called by Marker. */
	public boolean isInfoWindowShown(Marker marker) {
		return marker != null && marker == mInfoMarker;
	}
}
