/* Stand-in for the AMap location SDK's AMapLocationClientOption: the app asks for one fix. */
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * The flag is ignored here, so every startLocation answers once whatever is set; AMap's option
     * stores it and its client follows it.
     */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }
}
