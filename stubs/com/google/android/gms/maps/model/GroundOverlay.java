// Stand-in for Google Maps' GroundOverlay: an overlay added to the map (not drawn by the stand-in map).
package com.google.android.gms.maps.model;

public final class GroundOverlay {
}
