// Stand-in for Google Maps' GoogleMap (Play services maps can't run here): keeps markers and camera in memory and draws the markers on a plain view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    /** The view that shows this map. */
    public View getView() {
        return view;
    }

    /** The markers the map holds, lowest first. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /**
     * The options are ignored and the returned overlay is neither kept nor drawn, unlike the
     * library, which shows the image on the map.
     */
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay();
    }

    public void clear() {
        markers.clear();
        view.postInvalidate();
    }

    /**
     * Has no effect in this stub: every map type gets the same drawing and no buildings are drawn.
     */
    public void setMapType(int type) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        double[] c = world(camera.target);
        double scale = Math.pow(2, camera.zoom), halfW = widthDp() / 2 / scale, halfH = heightDp() / 2 / scale;
        LatLng sw = latLng(c[0] - halfW, Math.min(256, c[1] + halfH));
        LatLng ne = latLng(c[0] + halfW, Math.max(0, c[1] - halfH));
        if (halfW >= 128) {
            sw = new LatLng(sw.latitude, -180);
            ne = new LatLng(ne.latitude, 179.999999);
        }
        return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double[] sw = world(b.southwest), ne = world(b.northeast);
            double spanX = ne[0] - sw[0] < 0 ? ne[0] - sw[0] + 256 : ne[0] - sw[0], spanY = sw[1] - ne[1];
            // A view not yet laid out counts as 320 dp square here, where the library throws for a
            // bounds update made before layout.
            float pad = 2 * update.padding / view.getResources().getDisplayMetrics().density;
            double zoom = Math.min(log2((widthDp() - pad) / spanX), log2((heightDp() - pad) / spanY));
            camera = new CameraPosition(latLng(sw[0] + spanX / 2, (sw[1] + ne[1]) / 2), clampZoom((float) zoom));
        } else {
            camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : clampZoom(update.zoom));
        }
        view.postInvalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null)
                    onCameraChangeListener.onCameraChange(camera);
                if (onCameraIdleListener != null)
                    onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Delivers a tap on the marker: to the listener, else (or if it returns false) the camera centres on the marker. */
    public boolean clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker))
            return true;
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }

    /** When a test sets it, snapshots come without a bitmap, as the real map's can. */
    public boolean noSnapshot;

    public void snapshot(final SnapshotReadyCallback callback) {
        int w = view.getWidth() > 0 ? view.getWidth() : (int) dp(320), h = view.getHeight() > 0 ? view.getHeight() : (int) dp(320);
        // The bitmap holds only what the view draws, the flat background and markers, not map
        // imagery as in the library.
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.drawMap(new Canvas(bitmap), w, h);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(noSnapshot ? null : bitmap);
            }
        });
    }

    private float dp(float v) {
        return v * view.getResources().getDisplayMetrics().density;
    }

    private double widthDp() {
        return (view.getWidth() > 0 ? view.getWidth() : dp(320)) / dp(1);
    }

    private double heightDp() {
        return (view.getHeight() > 0 ? view.getHeight() : dp(320)) / dp(1);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Float.isNaN(zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Web Mercator position at zoom 0, in dp (the world is 256 wide). */
    private static double[] world(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return new double[]{(p.longitude + 180) / 360 * 256, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256};
    }

    private static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 256)))), x / 256 * 360 - 180);
    }

    /** Screen position in px of a point, in a view of width w and height h. */
    private float[] screen(LatLng p, int w, int h) {
        double[] c = world(camera.target), q = world(p);
        double scale = Math.pow(2, camera.zoom), dx = q[0] - c[0];
        if (dx > 128)
            dx -= 256;
        if (dx < -128)
            dx += 256;
        return new float[]{w / 2f + dp((float) (dx * scale)), h / 2f + dp((float) ((q[1] - c[1]) * scale))};
    }

    private class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(229, 227, 223));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawMap(canvas, getWidth(), getHeight());
        }

        void drawMap(Canvas canvas, int w, int h) {
            // A flat colour stands in for map tiles, so roads, labels and terrain are never drawn.
            canvas.drawColor(Color.rgb(229, 227, 223));
            for (Marker marker : markers) {
                if (!marker.isVisible())
                    continue;
                float[] s = screen(marker.getPosition(), w, h);
                Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getResources()) : null;
                if (icon != null) {
                    canvas.drawBitmap(icon, s[0] - icon.getWidth() / 2f, s[1] - icon.getHeight(), paint);
                } else {
                    // Markers without an icon get a plain red circle instead of the library's
                    // default pin image.
                    paint.setColor(Color.rgb(219, 68, 55));
                    canvas.drawCircle(s[0], s[1] - dp(8), dp(8), paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only taps on markers are handled here, so drags and pinches neither pan nor zoom the
            // camera as they do on the library's map.
            if (event.getAction() != MotionEvent.ACTION_UP)
                return true;
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (!marker.isVisible())
                    continue;
                float[] s = screen(marker.getPosition(), getWidth(), getHeight());
                Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getResources()) : null;
                float halfW = icon != null ? icon.getWidth() / 2f : dp(8), height = icon != null ? icon.getHeight() : dp(16);
                if (Math.abs(event.getX() - s[0]) <= halfW && event.getY() <= s[1] && event.getY() >= s[1] - height) {
                    clickMarker(marker);
                    break;
                }
            }
            return true;
        }
    }
}
