/*
 * Process-wide flag that starts as true; volatile, so a change written on one thread is seen by
 * reads on other threads.
 */
package com.zhuge;

/**
 * Whether the door-lock platform is taken as healthy. NetworkCheckInterceptor marks it unhealthy
 * after a server-side failure; HealthCheckThread marks it healthy again.
 */
public class ServerState {

    private static volatile boolean healthy = true;

    public static boolean isHealthy() {
        return healthy;
    }

    public static void setHealthy(boolean healthy) {
        ServerState.healthy = healthy;
    }
}
