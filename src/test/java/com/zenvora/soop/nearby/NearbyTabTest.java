/*
 * Tests the Nearby tab under Robolectric. Each map test signs up a user, writes posts at fixed
 * coordinates, and opens the app from LogoActivity through nearbyTab, with or without a simulated
 * GPS fix. It then reaches the tab's GoogleMap through map and looks up markers by position with
 * marker. nearbyTab has to run before map, because the map fragment is only looked up in the
 * MainTabActivity it returns. The clustering test skips the UI and feeds hand-placed items to
 * DistanceBaseAlgolithm directly.
 */
package com.zenvora.soop.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.zenvora.soop.AppTestBase;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Launch.LogoActivity;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.NearbyTab.DistanceBaseAlgolithm;
import com.zenvora.soop.activities.Other.NearbyDetailActivity;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.structs.MyClusterItem;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/** Job 26: posts around my position on the Nearby tab's map, clustered, opening their detail. */
public class NearbyTabTest extends AppTestBase {

    @Test
    public void postsAroundMeClusteredOnTheMapOpenAPostOrAClustersList() {
        UserInfo me = signUpAndLogIn("nearby-main@test.example", "근처");
        Post a = writePost(me, "시청 앞", 36.3540f, 127.3845f);
        Post b = writePost(me, "공원", 36.3545f, 127.3850f);
        MainTabActivity main = nearbyTab(36.3504, 127.3845);
        GoogleMap map = map(main);
        // The posts at 36.3540 and 36.3545 share one cluster marker at their mean: (36.3540 +
        // 36.3545) / 2 = 36.35425 and (127.3845 + 127.3850) / 2 = 127.38475. Its presence shows
        // that the post list has been drawn.
        waitFor(() -> marker(map, 36.35425, 127.38475) != null);
        // The device's own position gets a separate marker at the simulated fix.
        assertNotNull("my position", marker(map, 36.3504, 127.3845));
        // The camera starts at zoom 12 exactly, centred on the fix.
        assertEquals(12, map.getCameraPosition().zoom, 0);
        assertEquals(36.3504, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_advertise).getVisibility());

        // a post written meanwhile is drawn when the tab shows again: its list arrives after onMapReady
        Post c = writePost(me, "역", 36.3240f, 127.3845f);
        // Leaving the tab and coming back is the step that draws the post written after the map
        // was first shown.
        click(main, R.id.btn_tab_home);
        click(main, R.id.btn_tab_nearby);
        // Post c lies about 0.03 degrees south of the pair, so it gets a marker of its own. The
        // pair's marker is checked again so the redraw is known to keep it.
        waitFor(() -> marker(map, 36.324, 127.3845) != null && marker(map, 36.35425, 127.38475) != null);

        // A marker holding one post starts PostDetailActivity directly, with that post's id as an
        // int extra.
        map.clickMarker(marker(map, 36.324, 127.3845));
        Intent single = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(c.post_id, single.getIntExtra("post_id", -1));

        // A cluster marker opens NearbyDetailActivity instead. Its ids are passed as a string
        // list, with b before a.
        map.clickMarker(marker(map, 36.35425, 127.38475));
        NearbyDetailActivity list = next(main);
        assertEquals(Arrays.asList(b.post_id + "", a.post_id + ""), list.getIntent().getStringArrayListExtra("post_id"));
        AdapterView<?> grid = list.findViewById(R.id.grid_post);
        // The grid fills asynchronously, so the test waits for both posts before reading it.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(b.post_id, ((Post) grid.getAdapter().getItem(0)).post_id);
        // The row at position 1 is post a, so its button must open a's detail.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn_item).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(a.post_id, opened.getIntExtra("post_id", -1));
    }

    @Test
    public void markersOutsideTheVisibleRegionHideAfterTheCameraMoves() {
        UserInfo me = signUpAndLogIn("nearby-pan@test.example", "이동");
        // The post is 0.0034 degrees north of the device, inside the first view.
        writePost(me, "광장", 35.1830f, 129.0756f);
        GoogleMap map = map(nearbyTab(35.1796, 129.0756));
        waitFor(() -> marker(map, 35.183, 129.0756) != null);
        Marker post = marker(map, 35.183, 129.0756), mine = marker(map, 35.1796, 129.0756);

        // Moving the centre to 35.35, about 0.17 degrees north at zoom 12, leaves the post outside
        // the visible region.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.35, 129.0756)));
        // Hiding happens after the camera settles, so the test polls rather than checking at once.
        waitFor(() -> !post.isVisible());
        assertTrue("my position is not the cluster manager's", mine.isVisible());
        // Returning to the start brings the post's marker back.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.1796, 129.0756)));
        waitFor(post::isVisible);
    }

    @Test
    public void withoutAPositionTheUserIsAskedToTurnLocationOn() {
        signUpAndLogIn("nearby-nogps@test.example", "위치");
        // No fix is simulated, so the app has no position when the tab opens.
        MainTabActivity main = nearbyTab(null, null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("위치 서비스 설정", shadowOf(alert).getTitle().toString());
        // The positive button leads to the system location settings. The looper is idled so the
        // posted click runs before the started intent is read.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Items within 100 dp of ground at the seed's latitude and the zoom form one cluster at their mean. */
    @Test
    public void clustersTakeTheItemsWithinTheirDistanceOfTheFirstFreeItem() {
        DistanceBaseAlgolithm<MyClusterItem> algo = new DistanceBaseAlgolithm<>();
        // at 37.5 degrees, zoom 12: 100 dp span 3.03 km of ground (0.0273 degrees of latitude)
        MyClusterItem seed = item(37.5, 127.0), in = item(37.526, 127.0), out = item(37.529, 127.0);
        algo.addItem(seed); algo.addItem(in); algo.addItem(out);
        Set<? extends Cluster<MyClusterItem>> clusters = algo.getClusters(12);
        // Seed to in is 0.026 degrees, under the 0.0273 limit; seed to out is 0.029, over it. So
        // seed takes in and out stays alone, giving 2 clusters.
        assertEquals(2, clusters.size());
        Cluster<MyClusterItem> pair = find(clusters, seed);
        // Items are kept in the order they were added.
        assertEquals(Arrays.asList(seed, in), new ArrayList<>(pair.getItems()));
        // The pair sits at its mean latitude: (37.5 + 37.526) / 2 = 37.513.
        assertEquals(37.513, pair.getPosition().latitude, 1e-9);
        assertEquals(1, find(clusters, out).getSize());
        // zoomed in one step the distance halves: the later pair is now the closer one
        clusters = algo.getClusters(13);
        // At zoom 13 the limit is about 0.01365 degrees. Seed to in (0.026) is over it, but in to
        // out (0.003) is under it.
        assertEquals(1, find(clusters, seed).getSize());
        assertEquals(2, find(clusters, out).getSize());

        // on the equator the same 100 dp span 3.82 km, so 3.5 km still clusters
        algo.clearItems();
        // 0.0315 degrees of latitude is about 3.5 km, under the 3.82 km that 100 dp spans here.
        algo.addItem(item(0, 127.0)); algo.addItem(item(0.0315, 127.0));
        assertEquals(1, algo.getClusters(12).size());
    }

    /**
     * Each item carries an empty Post, so only its coordinates count.
     */
    private static MyClusterItem item(double lat, double lon) {
        return new MyClusterItem(lat, lon, new Post());
    }

    /**
     * Returns the cluster whose items contain the given one, or null if there is none.
     */
    private static Cluster<MyClusterItem> find(Set<? extends Cluster<MyClusterItem>> clusters, MyClusterItem item) {
        for (Cluster<MyClusterItem> c : clusters) if (c.getItems().contains(item)) return c;
        return null;
    }

    /** The app from its launcher with the stored account, the device at lat, lon (no position if null), then the Nearby tab. */
    private static MainTabActivity nearbyTab(Double lat, Double lon) {
        // Both permissions are granted before launch, so the app finds them already held.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (lat != null) {
            LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
            // The GPS provider is enabled and given a fix stamped with the current time.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat); l.setLongitude(lon); l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
        LogoActivity logo = start(LogoActivity.class);
        // A one-element array lets the lambda store the intent LogoActivity starts. waitFor polls
        // until one appears.
        Intent[] started = {null};
        waitFor(() -> (started[0] = shadowOf(logo).getNextStartedActivity()) != null);
        // Launching that same intent keeps any extras LogoActivity put on it.
        MainTabActivity main = launch(started[0]);
        click(main, R.id.btn_tab_nearby);
        return main;
    }

    private static GoogleMap map(MainTabActivity main) {
        // getMapAsync delivers the map through a callback, so a one-element array carries it out
        // of the lambda until waitFor sees it.
        GoogleMap[] map = {null};
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Returns the first marker within 1e-4 degrees on both axes, about 11 m of latitude. This
     * tolerance absorbs the float rounding of coordinates passed to writePost.
     */
    private static Marker marker(GoogleMap map, double lat, double lon) {
        for (Marker m : map.getMarkers())
            if (Math.abs(m.getPosition().latitude - lat) < 1e-4 && Math.abs(m.getPosition().longitude - lon) < 1e-4) return m;
        return null;
    }
}
