/*
 * Lifecycle stages a screen can publish; HttpManager.subscribe stops a request's delivery when
 * DESTROY arrives.
 */
package com.obterex.fun.funbase;

public enum ActivityLifeCycleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
