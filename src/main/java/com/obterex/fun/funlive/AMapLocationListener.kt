/*
 * Implements the AMap SDK's listener interface of the same name and relays each fix to a Kotlin
 * callback. initLocationClient must run before startLocating, which does nothing while the client
 * is null. The once-location option makes each start yield a single fix. That fix goes as given,
 * null included, to whichever callback was set last.
 */
package com.obterex.`fun`.funlive

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.zhuge.CommonUtils

/**
 * The project's wrapper around the AMap location client: one fix per startLocating, handed to the
 * callback set last.
 */
class AMapLocationListener : com.amap.api.location.AMapLocationListener {
    private var locationClient: AMapLocationClient? = null
    private var locationCallback: ((AMapLocation?) -> Unit)? = null

    fun initLocationClient() {
        locationClient = AMapLocationClient(CommonUtils.getAppContext()).also {
            it.setLocationOption(AMapLocationClientOption().setOnceLocation(true))
            it.setLocationListener(this)
        }
    }

    fun setLocationCallback(callback: (AMapLocation?) -> Unit) {
        locationCallback = callback
    }

    fun startLocating() {
        locationClient?.startLocation()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        locationCallback?.invoke(location)
    }
}
