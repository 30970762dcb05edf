/* Stand-in for the AMap location SDK's AMapLocation: a position fix with AMap's error code (0 = located). */
package com.amap.api.location;

import android.location.Location;

/**
 * AMap's own AMapLocation extends android.location.Location, but this one does not, so Location
 * methods such as getAccuracy or getTime cannot be called on it and it cannot be passed where a
 * Location is expected.
 */
public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    /** No location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider gave a position. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private final String provider;
    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;
    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";

    public AMapLocation(Location location) {
        provider = location.getProvider();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        time = location.getTime();
    }

    public AMapLocation(String provider, int errorCode, String errorInfo) {
        this.provider = provider;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The fix as "key=value" pairs joined by "#". */
    public String toStr() {
        return "latitude=" + latitude + "#longitude=" + longitude + "#accuracy=" + accuracy + "#provider=" + provider
                + "#time=" + time + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo;
    }
}
