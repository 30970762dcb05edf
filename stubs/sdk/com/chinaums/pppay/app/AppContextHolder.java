/*
 * Stand-in for the ChinaUMS pay SDK (vendor AAR, not served): only the members the app's copied
 * key and preference helpers call.
 */
package com.chinaums.pppay.app;

import android.content.Context;

public class AppContextHolder {
    /** The running application, as the process's ActivityThread holds it. */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
