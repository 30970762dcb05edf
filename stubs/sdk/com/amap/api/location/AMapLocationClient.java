/*
 * Stand-in for the AMap location SDK's AMapLocationClient (AMap's positioning needs its native library and
 * servers): it locates with Android's own LocationManager (the newest last-known fix of its providers) and
 * answers on the main thread with AMap's error codes.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Each startLocation answers once (the app asks for one fix). */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Each call gives exactly one answer, from the newest cached last-known fix, and the option is
     * ignored. AMap's client takes a fresh position and, unless the option asks for one fix, keeps
     * reporting until stopLocation.
     */
    public void startLocation() {
        handler.post(() -> {
            AMapLocation location = locate();
            if (listener != null) listener.onLocationChanged(location);
        });
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
        }
        return best == null
                ? new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no position from any provider")
                : new AMapLocation(best);
    }
}
