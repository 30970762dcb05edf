package com.zhuge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import kotlin.Pair

object ReactEventEmitter {

    private var reactContext: ReactContext? = null

    // Events emitted while no context is set (a push opening the app on a cold start), sent once one is.
    private val pendingEvents = ArrayList<Pair<String, WritableMap>>()

    @Synchronized
    fun setReactContext(context: ReactContext?) {
        reactContext = context
        if (context != null) {
            pendingEvents.forEach { (name, map) -> emit(context, name, map) }
            pendingEvents.clear()
        }
    }

    private fun emit(context: ReactContext, eventName: String, map: WritableMap) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, map)
    }

    @Synchronized
    fun emitEvent(eventName: String, vararg params: Pair<String, String>) {
        val map: WritableMap = Arguments.createMap()
        // Later pairs with a repeated key overwrite earlier ones.
        for ((key, value) in params) {
            map.putString(key, value)
        }
        // Without a context the event waits for the next one set.
        reactContext?.let { emit(it, eventName, map) } ?: pendingEvents.add(eventName to map)
    }
}
