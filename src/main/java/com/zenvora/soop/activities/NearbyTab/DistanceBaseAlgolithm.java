package com.zenvora.soop.activities.NearbyTab;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Clusters items by ground distance: taking the items in the order they were added, each item not
 * yet clustered starts a cluster that takes every free item within the cluster distance of it.
 * The cluster sits at the mean position of its items. The distance is the ground span of
 * CLUSTER_PX screen pixels (dp, the markers being 48 to 72 dp) at the seed's latitude and the zoom
 * asked for: about 3 km at zoom 12, the tab's starting zoom, in Seoul (3.8 km on the equator), so
 * clusters split up as the map zooms in.
 */
public class DistanceBaseAlgolithm<T extends ClusterItem> implements Algorithm<T> {

    /**
     * Radius of a cluster in screen pixels. At zoom 15 it spans 100 * 156543.03392 / 32768, about
     * 478 m on the equator.
     */
    private static final int CLUSTER_PX = 100;
    /** Metres per pixel at zoom 0 on the equator for 256-pixel map tiles. */
    private static final double METERS_PER_PX_ZOOM0 = 156543.03392;

    /**
     * A LinkedHashSet keeps the order items were added, which decides the seeds, and holds each
     * item once. All access locks on this set.
     */
    private final Collection<T> items = new LinkedHashSet<>();

    @Override
    public void addItem(T item) {
        synchronized (items) {
            items.add(item);
        }
    }

    @Override
    public void addItems(Collection<T> items) {
        synchronized (this.items) {
            this.items.addAll(items);
        }
    }

    @Override
    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    @Override
    public void removeItem(T item) {
        synchronized (items) {
            items.remove(item);
        }
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // Each zoom level halves the distance. At zoom 12 it is 100 * 156543.03392 / 4096, about
        // 3822 m.
        double distance = CLUSTER_PX * METERS_PER_PX_ZOOM0 / Math.pow(2, zoom);
        // Clustering works on a snapshot, so items added or removed meanwhile only show up in the
        // next call.
        ArrayList<T> free = new ArrayList<>(getItems());
        Set<StaticCluster<T>> clusters = new HashSet<>();
        // One buffer is reused for every pair; distanceBetween writes the distance in metres to
        // result[0].
        float[] result = new float[1];

        while (!free.isEmpty()) {
            // The seed is always its own member at distance 0, so each pass removes at least one
            // item, the loop ends, and members.size() is never 0.
            LatLng seed = free.get(0).getPosition();
            // Map pixels cover less ground toward the poles. At 37.5° cos is about 0.793, so 3822
            // m becomes about 3032 m.
            double span = distance * Math.cos(Math.toRadians(seed.latitude));
            ArrayList<T> members = new ArrayList<>();
            for (T item : free) {
                LatLng pos = item.getPosition();
                Location.distanceBetween(seed.latitude, seed.longitude, pos.latitude, pos.longitude, result);
                if (result[0] <= span)
                    members.add(item);
            }
            // An item joins only the first cluster that reaches it, even if a later seed is
            // nearer.
            free.removeAll(members);

            double lat = 0, lng = 0;
            for (T item : members) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            StaticCluster<T> cluster = new StaticCluster<T>(new LatLng(lat / members.size(), lng / members.size()));
            for (T item : members) {
                cluster.add(item);
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    @Override
    public Collection<T> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }
}
