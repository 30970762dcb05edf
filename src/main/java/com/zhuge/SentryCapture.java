/*
 * Single entry point for sending a finished event; it only passes the event to Sentry's static
 * capture.
 */
package com.zhuge;

import io.sentry.Sentry;
import io.sentry.event.Event;

/**
 * Sends a built event through Sentry's stored client. Sentry reads its DSN from its own settings
 * (the sentry.dsn system property, the SENTRY_DSN environment variable or sentry.properties);
 * without one, events are dropped.
 */
public class SentryCapture {

    public static void capture(Event event) {
        Sentry.capture(event);
    }
}
