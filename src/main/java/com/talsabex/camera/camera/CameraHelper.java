/*
 * Keeps the newest known device location so pictures can be tagged with it. start seeds the value
 * from the last fix of every enabled provider, then subscribes this object to updates, which
 * overwrite it through onLocationChanged. stop drops every subscription at once. getLocation
 * checks the location setting on every read, so turning saving off hides a held fix without a stop
 * call. register and unregister just forward to start and stop.
 */
package com.talsabex.camera.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The location that pictures are tagged with, while the camera or the preview is shown and the
 * user has location saving on.
 */
public class CameraHelper implements LocationListener {

    private final Activity activity;
    private final LocationManager locationManager;
    /**
     * Newest fix seen so far. stop does not clear it, so after a restart it still answers until a
     * newer fix arrives.
     */
    private Location location;
    /**
     * Guards against subscribing twice. It is only set once locationManager is known to be
     * non-null, so stop can call removeUpdates without its own null check.
     */
    private boolean started;

    public CameraHelper(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        // If any check fails, start returns and started stays false, so a later call (for example
        // after permission is granted) can try again.
        if (started || !CameraPaths.isPositionEnabled() || locationManager == null
                || activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        started = true;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the latest time across providers. For example, fixes timed 1000
            // and 2000 leave the 2000 one, in whatever order the providers are listed.
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
            // Asks for updates at most every 5000 ms and 10 m. The same listener is used for every
            // provider, so the one removeUpdates call in stop cancels them all.
            locationManager.requestLocationUpdates(provider, 5000, 10, this);
        }
    }

    public void stop() {
        if (started) {
            locationManager.removeUpdates(this);
            started = false;
        }
    }

    public void register() {
        start();
    }

    public void unregister() {
        stop();
    }

    /** The latest location, or null when none is known or location saving is off. */
    public Location getLocation() {
        return CameraPaths.isPositionEnabled() ? location : null;
    }

    @Override
    public void onLocationChanged(Location l) {
        // Replaces the held fix outright, without the time comparison that start uses.
        location = l;
    }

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
