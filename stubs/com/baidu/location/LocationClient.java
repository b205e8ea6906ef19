// Stand-in for the Baidu location SDK class LocationClient (the real SDK is not available here).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands on to Android's LocationManager (GPS when the option opens it, and the network provider)
 * and reports each fix to the registered listeners on the main looper.
 */
public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            int locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            BDLocation location = new BDLocation(fix, locType);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Asks for a fix every scanSpan milliseconds, or for one fix when scanSpan is below 1000. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            try {
                if (option.scanSpan >= 1000) {
                    locationManager.requestLocationUpdates(provider, option.scanSpan, 0, fixListener,
                            Looper.getMainLooper());
                } else {
                    locationManager.requestSingleUpdate(provider, fixListener, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // No location permission: this provider gives no fixes.
            }
        }
    }

    /** Ends the fixes that start() asked for. */
    public void stop() {
        started = false;
        locationManager.removeUpdates(fixListener);
    }

    /** Asks each provider for one more fix; does nothing before start(). */
    public void requestLocation() {
        if (!started) {
            return;
        }
        for (String provider : providers()) {
            try {
                locationManager.requestSingleUpdate(provider, fixListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // No location permission: this provider gives no fixes.
            }
        }
    }

    private List<String> providers() {
        List<String> all = locationManager.getAllProviders();
        List<String> used = new ArrayList<>();
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
            used.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            used.add(LocationManager.NETWORK_PROVIDER);
        }
        return used;
    }
}
