/*
 * An EventBuilderHelper that adds the app's version name as the release, the OS version and device
 * model as tags, and the package name as an extra. apply is a direct alias for helpBuildingEvent.
 */
package com.zhuge;

import android.content.Context;
import android.os.Build;

import io.sentry.event.EventBuilder;
import io.sentry.event.helper.EventBuilderHelper;

/**
 * Adds the app and device details to an event before it is sent.
 */
public class SentryEventHelper implements EventBuilderHelper {

    private final Context context;

    public SentryEventHelper(Context context) {
        this.context = context;
    }

    public void apply(EventBuilder eventBuilder) {
        helpBuildingEvent(eventBuilder);
    }

    @Override
    public void helpBuildingEvent(EventBuilder eventBuilder) {
        eventBuilder.withRelease(CommonUtils.getVersionName(context))
                .withTag("os.version", Build.VERSION.RELEASE)
                .withTag("device.model", Build.MODEL)
                .withExtra("package", context.getPackageName());
    }
}
