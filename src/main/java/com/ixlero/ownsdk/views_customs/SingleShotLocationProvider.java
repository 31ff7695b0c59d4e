/*
 * Checks for a location permission, picks a provider and registers a one-shot listener whose
 * Location is turned into GPSCoordinates for the caller's callback. No state is kept between
 * calls, so each call is an independent request, and an early return leaves the callback uncalled
 * with no error reported.
 */
package com.ixlero.ownsdk.views_customs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

/**
 * Asks the device once for its position (network provider when on, else GPS) and hands the fix to
 * the callback on the main thread. Does nothing without a location permission or provider.
 */
public class SingleShotLocationProvider {

    /**
     * Called at most once per request, and not at all when the permission or provider checks
     * return early.
     */
    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    /**
     * Latitude and longitude in degrees, copied from the Location fix.
     */
    public static class GPSCoordinates {
        public double latitude, longitude;

        public GPSCoordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    @SuppressWarnings("deprecation")
    public static void requestSingleUpdate(Context context, LocationCallback callback) {
        // Either fine or coarse permission is enough; only when both are missing does the request
        // stop here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network is preferred whenever it is on, so with network and GPS both enabled the network
        // provider is used; GPS is only the fallback.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) return;
        // Passing the main Looper makes the fix arrive on the main thread whatever thread called
        // this method.
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
            }

            // Only the fix itself matters, so the provider status callbacks do nothing.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
