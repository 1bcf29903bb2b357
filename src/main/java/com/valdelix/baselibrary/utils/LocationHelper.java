package com.valdelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationHelper {
    private final LocationManager locationManager;

    /**
     * The caller must hold location permission; otherwise getLastKnownLocation can throw
     * SecurityException.
     */
    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Get the last known location. Returns null if no location is available.
     *
     * @return Location object or null if not available.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        // Returns the first non-null fix in provider order, not the newest or the most accurate
        // one.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}
