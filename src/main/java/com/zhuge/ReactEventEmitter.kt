package com.zhuge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import kotlin.Pair

object ReactEventEmitter {

    private var reactContext: ReactContext? = null

    fun setReactContext(context: ReactContext?) {
        reactContext = context
    }

    fun emitEvent(eventName: String, vararg params: Pair<String, String>) {
        val map: WritableMap = Arguments.createMap()
        // Later pairs with a repeated key overwrite earlier ones.
        for ((key, value) in params) {
            map.putString(key, value)
        }
        // Events are dropped when no context is set, including after it is set to null.
        reactContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, map)
    }
}
