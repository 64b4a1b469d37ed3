/*
 * Tracks the device's latitude and longitude by registering itself as a LocationListener with the
 * GPS and network providers at construction. It seeds the values from a last known fix when one
 * exists. Every later callback overwrites lat and lon and sets isGetLocation, so the getters
 * return whichever fix arrived last. Callers check isGetLocation before trusting a 0, 0 position.
 * showSettingsAlert lets the user open the system location settings when no fix is available.
 */
package com.zenvora.soop.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device position from the GPS or network provider: the last known fix at creation, then
 * updates while the object lives. Without a fix isGetLocation is false and the position is 0, 0.
 */
public class GpsInfo implements LocationListener {

    /**
     * Updates come at most every 60 seconds (60 * 1000 ms) and only after the device has moved at
     * least 10 metres.
     */
    private static final long MIN_TIME_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_UPDATES = 10;

    private Context mContext;
    private boolean isGetLocation = false;
    private double lat = 0;
    private double lon = 0;

    public GpsInfo(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // GPS comes first, so when both providers are enabled the seed is GPS's last known
            // fix. The network provider's cached fix is read only if GPS had none.
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                // Registration happens for every enabled provider, whether or not a fix is already
                // present, so both keep delivering updates.
                manager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
                if (!isGetLocation) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null) {
                        onLocationChanged(location);
                    }
                }
            }
        } catch (SecurityException e) {
            // no location permission: stays without a fix
            e.printStackTrace();
        }
    }

    public boolean isGetLocation() {
        return isGetLocation;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }

    // Asks the user to turn location on, offering the system's location settings.
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("위치 서비스 설정")
                .setMessage("위치 정보를 가져올 수 없습니다. 설정 화면에서 위치 서비스를 켜시겠습니까?")
                .setPositiveButton("설정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called by the providers and also directly from getLocation with a cached fix. The last
        // call wins: a network update arriving after a GPS fix replaces it.
        lat = location.getLatitude();
        lon = location.getLongitude();
        isGetLocation = true;
    }

    /**
     * Status and enable/disable events are ignored. When a provider is disabled, the last fix it
     * gave remains in lat and lon.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
