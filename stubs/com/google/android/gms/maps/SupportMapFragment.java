// Stand-in for Google Play services' SupportMapFragment: a plain light view; a drag pans the map's camera.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private OnMapReadyCallback pending;
    private float downX, downY;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No child views: HomeFragment2 looks for the real map's view id 1.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4DC);
        // The camera moves once, on release, by the whole drag, whereas Google's map pans as the
        // finger moves and also zooms on a pinch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP && (event.getX() != downX || event.getY() != downY)) {
                    LatLng target = map.getCameraPosition().target;
                    // Latitude gets longitude's scale here, unlike Google's Mercator map, where
                    // degrees per pixel shrink toward the poles.
                    double degreesPerPixel = 360 / (256 * Math.pow(2, map.getCameraPosition().zoom)
                            * v.getResources().getDisplayMetrics().density);
                    map.moveCameraByGesture(new LatLng(target.latitude + (event.getY() - downY) * degreesPerPixel,
                            target.longitude - (event.getX() - downX) * degreesPerPixel));
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pending != null) {
            OnMapReadyCallback callback = pending;
            pending = null;
            callback.onMapReady(map);
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) callback.onMapReady(map);
        else pending = callback;
    }
}
