/*
 * Stand-in for SoLoader (it unpacks and loads an APK's native libraries, which this JVM host has none of):
 * init hands the native loader to the system's own library loading.
 */
package com.facebook.soloader;

import android.content.Context;

import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

public class SoLoader {
    /**
     * Both the boolean and the flags are ignored; either form only installs the system loader, and
     * only if NativeLoader is not yet initialized.
     */
    public static void init(Context context, boolean nativeExopackage) {
        init(context, 0);
    }

    /** Fresco's NativeCodeInitializer calls this form. */
    public static synchronized void init(Context context, int flags) {
        if (!NativeLoader.isInitialized()) {
            NativeLoader.init(new SystemDelegate());
        }
    }
}
