// Stand-in for Google Maps' SupportMapFragment (support-v4): a fragment showing the stand-in GoogleMap's view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    private GoogleMap getMap() {
        if (map == null)
            map = new GoogleMap(getActivity());
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getMap().getView();
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap googleMap = getMap();
        // Ready as soon as the caller's step ends, before any answer already queued.
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }
}
