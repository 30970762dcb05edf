/*
 * Builds a route deep link for the Baidu, Amap or Tencent map packages, or a google.navigation
 * link for any other package, and starts it restricted to that package. convertCoordinate is a
 * separate helper that openMapApp does not call.
 */
package com.zhuge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obterex.fun.funbase.model.WebMapModel;

/**
 * Opens a route to a place in an installed map app.
 */
public class MapNavigator {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * GCJ-02 (the coordinates the pages send) to BD-09 (Baidu's): returns {longitude, latitude}.
     */
    public static double[] convertCoordinate(double lng, double lat) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    /**
     * Starts the route view of the map app named by its package, to the model's place.
     */
    public static void openMapApp(Context context, String packageName, WebMapModel model) {
        WebMapModel.DataBean data = model.getData();
        String lat = data.getLatitude();
        String lng = data.getLongitude();
        // The label falls back to the address when the name is null or empty, and it is
        // URI-encoded because it goes into a query string.
        String name = Uri.encode(TextUtils.isEmpty(data.getName()) ? data.getAddress() : data.getName());
        String uri;
        // Every scheme puts latitude before longitude, using the model's strings exactly as they
        // arrive.
        if ("com.baidu.BaiduMap".equals(packageName)) {
            uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + name
                    + "&coord_type=bd09ll&mode=driving";
        } else if ("com.autonavi.minimap".equals(packageName)) {
            uri = "amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dname=" + name + "&dev=0&t=0";
        } else if ("com.tencent.map".equals(packageName)) {
            uri = "qqmap://map/routeplan?type=drive&to=" + name + "&tocoord=" + lat + "," + lng;
        } else {
            // Any package not matched above gets a google.navigation link, and setPackage below
            // still requires that package to handle it.
            uri = "google.navigation:q=" + lat + "," + lng;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Restricting the intent to one package makes startActivity throw
        // ActivityNotFoundException when that app is missing or cannot handle the link.
        intent.setPackage(packageName);
        // NEW_TASK lets a context that is not an Activity start the map activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
