/*
 * Adapts a Post for the maps clustering library. The position is fixed at construction from the
 * given coordinates, and the marker drawable id defaults to one resource but stays public so it
 * can be changed.
 */
package com.zenvora.soop.structs;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.zenvora.soop.R;

public class MyClusterItem implements ClusterItem {
    private final LatLng mPosition;
    private Post m_post;
    public int itemImage;

    public MyClusterItem(double lat, double lng, Post a_post) {
        mPosition = new LatLng(lat, lng);
        m_post = a_post;
        itemImage = R.drawable.marker_near_map;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public Post getPost() {
        return m_post;
    }
}
