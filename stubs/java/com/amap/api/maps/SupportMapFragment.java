// Stand-in for AMap's SupportMapFragment (the map in a support-v4 fragment), outside code that no registry serves.
// Its view is an empty frame that shows the stand-in map's info windows.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final AMap mMap = new AMap();

	public AMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		mMap.setView(view);
		return view;
	}
}
