/*
 * Tracks the device position through the network provider and, when GPS is enabled, also the GPS
 * provider, with both listeners running the same LocationReceiver logic. Each fix is compared with
 * a static best fix by isBetterLocation. An accepted fix replaces the best fix and goes to the
 * static callback, and the coordinates of every fix are copied into AppState as strings. Because
 * lastLocation and callback are static, all instances share them, and the last non-null callback
 * passed in receives fixes from every registered listener. requestLocation must run before any fix
 * arrives; stopLocation unregisters both listeners, and a GPS fix unregisters the network one.
 */
package com.hl.mromrs.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.hl.mromrs.model.AppState;

public class LocationHelper {
    /**
     * Kept across stopLocation and later requests, so after a restart new fixes are still judged
     * against the old best one.
     */
    private static Location           lastLocation;
    private static LocationCallback   callback;
    private        LocationListener   gpsListener = new LocationReceiver();
    private        LocationListener   networkListener = new LocationReceiver();
    private        Context            context;
    private        LocationManager    locationManager;
    /**
     * Minimum time between updates, passed to the platform.
     */
    private static final long minTimeMs      = 3000; //毫秒
    /**
     * Zero distance means updates are limited only by minTimeMs.
     */
    private static final float minDistance   = 0; //米
    /**
     * Thirty seconds: a fix newer than the best by more than this always wins, and one older by
     * more always loses.
     */
    private static final int staleWindowMs   = 1000 * 30;


    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocation(LocationCallback callback) {
        this.requestLocationUpdates(context, minTimeMs, minDistance, callback);
    }

    public void requestLocationUpdates(Context context, long minTimeMs, float minDistance,
                                       LocationCallback callback) {
        // A null callback keeps the one already stored.
        if (callback != null)LocationHelper.callback = callback;
        if (gpsListener == null) {
            networkListener = new LocationReceiver();
            gpsListener = new LocationReceiver();
        }
        //Android6.0运行时权限
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without coarse or fine permission nothing is registered and no error is shown, so
            // the stored callback simply receives no fixes.
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, minDistance, networkListener);
            // The network provider is always requested, while GPS is added only when
            // NetworkUtils.isGpsEnabled returns true.
            if (NetworkUtils.isGpsEnabled(context)) locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistance, gpsListener);
        } catch (Exception ex) {
            // Any exception from registering becomes a toast instead of reaching the caller.
            ToastUtil.showToast(context,"定位模块未启动");
        }
    }
    public void removeListener(LocationListener listener) {
        // A null listener is ignored, and removeUpdates is guarded by the same permission check as
        // registration.
        if (listener != null) {
            //Android6.0运行时权限
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * Unregisters both listeners; requestLocation registers them again.
     */
    public void stopLocation() {
        removeListener(gpsListener);
        removeListener(networkListener);
    }

    /**
     * Chooses by age first, then accuracy, then provider. Example: a fix 10 s newer with accuracy
     * 50 m against a best fix of 40 m gives accuracyDelta 10, so it is less accurate but not by
     * over 200 m, and it wins only if both fixes come from the same provider.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation){
        if (currentBestLocation == null) return true;

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > staleWindowMs;
        boolean isSignificantlyOlder = timeDelta < -staleWindowMs;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // The float difference is truncated toward zero, so accuracies less than 1 m apart, such
        // as 20.4 and 20.9, count as neither more nor less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = equalProviders(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private boolean equalProviders(String provider1, String provider2) {
        // Two null providers count as equal; a null provider never equals a named one.
        if (provider1 == null) return provider2 == null;
        return provider1.equals(provider2);
    }

    public interface LocationCallback {
        void onLocation(Location location);
    }

    /**
     * Both listeners write the same static fields, so fixes from either provider compete for the
     * one best fix.
     */
    private class LocationReceiver implements LocationListener {
        public void onLocationChanged(Location location) {
            // The first fix is taken without comparison.
            if (lastLocation != null) {
                if (isBetterLocation(location, lastLocation)) {
                    lastLocation = location;
                    if (callback != null) callback.onLocation(lastLocation);
                }
            } else {
                lastLocation = location;
                if (callback != null) callback.onLocation(lastLocation);
            }
            // Runs for every fix, even one isBetterLocation rejected, so AppState can hold
            // coordinates that differ from lastLocation.
            AppState.latitude = String.valueOf(location.getLatitude());
            AppState.longitude = String.valueOf(location.getLongitude());
            //当GPS定位成功，关闭网络定位
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                // The network listener is registered again only by a later requestLocationUpdates
                // call.
                removeListener(networkListener);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            DebugLog.logError("定位状态",s+","+bundle.toString());
        }

        @Override
        public void onProviderEnabled(String s) {
            DebugLog.logError("定位提供者Enabled",s);
        }

        @Override
        public void onProviderDisabled(String s) {
            DebugLog.logError("定位提供者Enabled",s);
        }
    }
}
