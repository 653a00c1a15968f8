package com.obdano.multiscreenHelper.receiver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import com.obdano.multiscreenHelper.util.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Finds out once where the phone is (the province picks the local live channels): the last
 * known position of the network or GPS provider is turned into an {@link Address} by the
 * Geocoder and kept in {@link #address}. Runs on a plain thread (no Looper): nothing waits for
 * position updates, so without a known position, permission or Geocoder the address stays null.
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";

    /** Where the phone was last found; null until found. */
    public static volatile Address address;
    public static volatile Location location;

    /**
     * Looks up the position and its address (blocking: the Geocoder may go to the network).
     * @return the location manager, or null when the phone has none
     */
    public static LocationManager getLocationManager(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        if (!hasPermission(app)) {
            Logger.info(TAG, "no location permission");
            return manager;
        }
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER,
                    LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                if (!manager.getAllProviders().contains(provider)) {
                    continue;
                }
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            Logger.info(TAG, "location refused: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.info(TAG, "location provider missing: " + e.getMessage());
        }
        if (best == null) {
            Logger.info(TAG, "no known location");
            return manager;
        }
        location = best;
        address = geocode(app, best);
        if (address != null) {
            Logger.info(TAG, "location: " + address.getAdminArea() + " " + address.getLocality());
        }
        return manager;
    }

    private static boolean hasPermission(Context context) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static Address geocode(Context context, Location l) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(l.getLatitude(),
                    l.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            Logger.info(TAG, "geocoder failed: " + e);
            return null;
        }
    }
}
