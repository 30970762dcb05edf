/*
 * Registers BridgeModule with React Native as the only native module of this package, with no view
 * managers.
 */
package com.obterex.`fun`.rn.bridge

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class BridgePackage : ReactPackage {

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()

    /**
     * Each call builds a new BridgeModule, which registers its own listeners on the given context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf<NativeModule>().also {
            it.add(BridgeModule(reactContext))
        }
    }
}
