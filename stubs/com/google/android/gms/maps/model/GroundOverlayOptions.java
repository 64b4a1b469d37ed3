// Stand-in for Google Maps' GroundOverlayOptions: an image laid on the ground (the stand-in map does not draw overlays).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        return this;
    }
}
