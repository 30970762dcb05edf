/* Stand-in for React Native's ViewManager: makes a native view for a JavaScript component. */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
