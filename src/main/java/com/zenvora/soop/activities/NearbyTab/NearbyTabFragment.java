/*
 * Shows a map centred on the device location with a position marker, a ground overlay image and
 * clustered markers for posts near that location, plus an advertisement strip. onCreate and
 * onFragmentStart request the post list by position through CommManager when GpsInfo has a
 * location. The delegate's postListResult fills the shared posts list and, once onMapReady has
 * built the ClusterManager, replaces its items. Lists that arrive earlier are added by onMapReady
 * itself. Tapping a cluster opens NearbyDetailActivity with every post id in it, and tapping a
 * single post opens PostDetailActivity. MyClusterRenderer draws both kinds of marker from inflated
 * layouts.
 */
package com.zenvora.soop.activities.NearbyTab;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.NearbyDetailActivity;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.SuperTabFrame;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Advertise.AdvertiseLayout;
import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.structs.MyClusterItem;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.GpsInfo;
import com.zenvora.soop.utils.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class NearbyTabFragment extends SuperTabFrame implements OnMapReadyCallback {

    /**
     * Set in initFragment; advertiseResult shows it only for an error-free, non-empty
     * advertisement list and hides it otherwise.
     */
    AdvertiseLayout lytAdvertise;

    /**
     * Stays null until onMapReady runs, so initFragment and onFragmentStart check it before
     * clearing.
     */
    private GoogleMap googleMap;
    /**
     * Created anew on each onMapReady; postListResult skips rebuilding the items while this is
     * still null.
     */
    private ClusterManager<MyClusterItem> mClusterManager;

    /**
     * Created in onCreate; onFragmentStart and onMapReady read it, so they depend on onCreate
     * having run first.
     */
    private GpsInfo m_gpsInfo;
    /**
     * Filled by postListResult and read by addClusterMaker, in onMapReady and again when a new
     * list arrives.
     */
    ArrayList<Post> posts = new ArrayList<>();

    public static NearbyTabFragment newInstance() {
        return new NearbyTabFragment();
    }

    @Override
    protected void initFragment(View v) {
        lytAdvertise = (AdvertiseLayout)v.findViewById(R.id.lyt_advertise);

        if (tbl != null) {
            tbl.updateNewCnt();
        }

        // Clearing removes the position marker, the overlay and all cluster markers; they come
        // back only on the next onMapReady.
        if (googleMap != null) {
            googleMap.clear();
        }
        getAdvertise();
    }

    @Override
    public void onFragmentStart() {
        if (tbl != null) {
            tbl.updateNewCnt();
        }

        if (googleMap != null) {
            googleMap.clear();
            SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.googleMap);
            // getMapAsync calls onMapReady again, which re-adds items from whatever posts already
            // holds until the new list arrives.
            mapFragment.getMapAsync(this);
        }

        if (m_gpsInfo.isGetLocation()) {
            MainApplication mainApplication = (MainApplication) (getOwnerActivity().getApplication());
            CommManager.getPostListByPos(delegate, 0, mainApplication.userInfo.userId, m_gpsInfo.getLatitude(), m_gpsInfo.getLongitude());
        } else {
            // No request is sent here, so posts keeps its previous contents.
            m_gpsInfo.showSettingsAlert();
        }

        // Advertisements are requested on every start, whether or not a location is available.
        getAdvertise();
    }

    @Override
    public void onFragmentHidden() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Same location check as in onFragmentStart. This request can finish before the map is
        // ready, in which case onMapReady adds the posts.
        m_gpsInfo = new GpsInfo(getContext());
        if (m_gpsInfo.isGetLocation()) {
            MainApplication mainApplication = (MainApplication) (getOwnerActivity().getApplication());
            CommManager.getPostListByPos(delegate, 0, mainApplication.userInfo.userId, m_gpsInfo.getLatitude(), m_gpsInfo.getLongitude());
        } else {
            m_gpsInfo.showSettingsAlert();
        }
    }

    /**
     * Called from initFragment and onFragmentStart; the reply arrives in the delegate's
     * advertiseResult.
     */
    public void getAdvertise(){
        MainApplication mainApplication = (MainApplication) (getOwnerActivity().getApplication());
        CommManager.getAdvertise(delegate, 0, mainApplication.userInfo.userId, "Nearby");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.frag_nearby_main);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button button = (Button)view.findViewById(R.id.button);
        // The button is hidden, so its listener only runs if something makes it visible again.
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnerActivity().pushNewActivityAnimated(NearbyDetailActivity.class);
            }
        });

        // The map fragment is looked up in the activity's fragment manager; getMapAsync leads to
        // onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.googleMap);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        LatLng myPosition = new LatLng(m_gpsInfo.getLatitude(), m_gpsInfo.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(myPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.mypos_marker)));

        // Zoom 12 with the camera centred on the same position as the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(m_gpsInfo.getLatitude(), m_gpsInfo.getLongitude()), 12));

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                getOwnerActivity().pushNewActivityAnimated(NearbyDetailActivity.class);
                return false;
            }
        });

        // Width and height are given in metres, so the image covers a 10 km by 10 km area around
        // the user, centred by the default anchor.
        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromResource(R.drawable.map_overlay))
                .position(myPosition, 10000, 10000);
        googleMap.addGroundOverlay(groundOverlayOptions);


        //mark the post
        mClusterManager = new ClusterManager<MyClusterItem>(getContext(), googleMap);
        mClusterManager.setRenderer(new MyClusterRenderer());
        mClusterManager.setAlgorithm(new DistanceBaseAlgolithm<MyClusterItem>());
        // After each camera move, markers outside the visible region are hidden and those inside
        // are shown. Both cluster markers and single-post markers are checked.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

            @Override
            public void onCameraIdle() {
                LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                for (Marker marker : mClusterManager.getClusterMarkerCollection().getMarkers()){
                    if(isInBounds(marker.getPosition(), bounds))
                        marker.setVisible(true);
                    else
                        marker.setVisible(false);
                }

                for (Marker marker : mClusterManager.getMarkerCollection().getMarkers()){
                    if(isInBounds(marker.getPosition(), bounds))
                        marker.setVisible(true);
                    else
                        marker.setVisible(false);
                }
            }
        });

        // Handing camera changes to the cluster manager lets it re-cluster as the zoom changes.
        googleMap.setOnCameraChangeListener(mClusterManager);



        // The map holds one marker-click listener, so this replaces the one set above. Taps now go
        // to the cluster and item listeners below.
        googleMap.setOnMarkerClickListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyClusterItem> cluster) {
                // Gathers the ids of every post in the tapped cluster; for example, a cluster of 3
                // posts yields a list of 3 id strings.
                ArrayList<String> postIds = new ArrayList<>();
                ArrayList<Post> posts = new ArrayList<>();

                for(int i = 0; i < cluster.getSize(); i ++ ){
                    MyClusterItem item = (MyClusterItem)cluster.getItems().toArray()[i];
                    // The id is turned into a String because the detail activity receives a string
                    // list.
                    postIds.add(item.getPost().post_id + "");
                    posts.add(item.getPost());

                }


                Bundle arguments = new Bundle();
                arguments.putStringArrayList(NearbyDetailActivity.KEY_POST_ID, postIds);

                ((SuperActivity)getActivity()).pushNewActivityAnimated(NearbyDetailActivity.class, arguments, 7);

                // Returning false leaves the map's default marker-click handling in effect as
                // well.
                return false;
            }
        });
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyClusterItem>() {
            @Override
            public boolean onClusterItemClick(MyClusterItem item) {
                Bundle arguments = new Bundle();
                // A single post opens its detail screen directly with the int id, not a list.
                arguments.putInt(PostDetailActivity.KEY_POST_ID, item.getPost().post_id);
                ((SuperActivity)getActivity()).pushNewActivityAnimated(PostDetailActivity.class, arguments, 7);
                return false;
            }
        });

        // Adds posts received before the map was ready; the manager is new here, so no earlier
        // items remain.
        addClusterMaker();


        // Nothing is drawn until cluster() runs.
        mClusterManager.cluster();

        googleMap.setBuildingsEnabled(false);
    }

    /**
     * A null bounds falls back to the currently visible region.
     */
    private Boolean isInBounds(LatLng position, LatLngBounds bounds) {
        if(bounds == null)
            bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        return bounds.contains(position);
    }

    /**
     * Adds one item per post and clears nothing. Callers must therefore start from an empty
     * manager, as onMapReady and postListResult do.
     */
    private void addClusterMaker() {

        MainApplication application = Util.getMainApplication(getContext());

        for( int i = 0 ; i < posts.size(); i ++ ){
            Post post = posts.get(i);

            mClusterManager.addItem(new MyClusterItem(post.pos_x, post.pos_y, post));

        }
    }


    /**
     * Receives the replies to the post-list and advertisement requests made by this fragment.
     */
    private CommDelegate delegate = new CommDelegate(){
        @Override
        public void postListResult(int result, String errString, ArrayList<Post> postList){
            super.postListResult(result, errString, postList);
            stopProgress();
            // The list is emptied before the result is checked, so a failed request removes all
            // post markers.
            posts.clear();
            if(result == CommErrMgr.ERRCODE_NONE) {
                posts.addAll(postList);
            }
            // Rebuilds markers only when the map is ready; otherwise onMapReady adds them later
            // from posts.
            if (mClusterManager != null) { mClusterManager.clearItems(); addClusterMaker(); mClusterManager.cluster(); }
        }
        @Override
        public void advertiseResult(int result, String errString, ArrayList<Advertise> advertise_list){
            super.advertiseResult(result, errString, advertise_list);
            // An error or an empty list hides the strip.
            if(result == CommErrMgr.ERRCODE_NONE && !advertise_list.isEmpty()){
                lytAdvertise.updateContent(advertise_list);
                lytAdvertise.setVisibility(View.VISIBLE);
            }else{
                lytAdvertise.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Draws post markers and cluster markers from inflated item layouts.
     * Clusters show their size; clusters of more than 20 items use the big layout.
     */
    private class MyClusterRenderer extends DefaultClusterRenderer<MyClusterItem> {
        private final IconGenerator mIconGenerator = new IconGenerator(FacebookSdk.getApplicationContext());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(FacebookSdk.getApplicationContext());
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        /**
         * Overwritten by each render call with the size for that marker kind, then used as the
         * layout's width and height.
         */
        private int mDimension;

        /**
         * The super call reads googleMap and mClusterManager, so the renderer must be built after
         * both are set, as in onMapReady.
         */
        public MyClusterRenderer() {
            super(FacebookSdk.getApplicationContext(), googleMap, mClusterManager);
            View multiProfile = getActivity().getLayoutInflater().inflate(R.layout.multi_middle_items, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

            mImageView = new ImageView(FacebookSdk.getApplicationContext());
            mDimension = (int) getResources().getDimension(R.dimen.custom_item_middle_image);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.custom_item_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(MyClusterItem item, MarkerOptions markerOptions) {
            // The single-post layout is measured without limits and laid out as a mDimension
            // square. Its drawing cache then becomes the marker bitmap.
            mDimension = (int) getResources().getDimension(R.dimen.custom_item_single_image);
            View multiProfile = getActivity().getLayoutInflater().inflate(R.layout.multi_single_items, null);
            multiProfile.setDrawingCacheEnabled(true);
            multiProfile.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
            multiProfile.layout(0, 0, mDimension, mDimension);
            // Without it the view will have a dimension of 0,0 and the bitmap will be null
            multiProfile.buildDrawingCache(true);
            // createBitmap copies the cache, so the icon survives the cache being turned off on
            // the next line.
            Bitmap bitmap = Bitmap.createBitmap(multiProfile.getDrawingCache());
            multiProfile.setDrawingCacheEnabled(false); // clear drawing cache
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }



        @Override
        protected void onBeforeClusterRendered(Cluster<MyClusterItem> cluster, MarkerOptions markerOptions) {
            mDimension = (int) getResources().getDimension(R.dimen.custom_item_middle_image);
            View multiProfile = getActivity().getLayoutInflater().inflate(R.layout.multi_middle_items, null);
            // The layout is chosen by size: a cluster of 21 uses the big layout and size, while
            // one of 20 keeps the middle one.
            if(cluster.getSize() > 20){
                mDimension = (int) getResources().getDimension(R.dimen.custom_item_big_image);
                multiProfile = getActivity().getLayoutInflater().inflate(R.layout.multi_big_items, null);

            }
            TextView amuText = (TextView)multiProfile.findViewById(R.id.amu_text);
            amuText.setVisibility(View.VISIBLE);
            // The badge text is the number of posts in the cluster.
            amuText.setText(cluster.getSize() + "");
            multiProfile.setDrawingCacheEnabled(true);
            multiProfile.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
            multiProfile.layout(0, 0, mDimension, mDimension);
            // Without it the view will have a dimension of 0,0 and the bitmap will be null
            multiProfile.buildDrawingCache(true);
            Bitmap bitmap = Bitmap.createBitmap(multiProfile.getDrawingCache());
            multiProfile.setDrawingCacheEnabled(false); // clear drawing cache
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more posts is drawn as a cluster, so only a lone post gets the
            // single-post icon.
            return cluster.getSize() > 1;
        }
    }
}
