/*
 * Process-wide state for running lock tasks: the synced task list that LockTaskThread reads and
 * prunes, and a map from lock MAC to the thread working on that lock.
 */
package com.zhuge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import link.here.btprotocol.http.api.bean.LockTaskBean;

/**
 * The pending lock tasks last synced from the platform, and the task thread running per lock MAC.
 */
public class LockTaskCache {
    public static LockTaskCache instance;

    /**
     * The synchronized wrapper makes single calls atomic, but iterating it still needs a
     * synchronized block on the list itself, as LockTaskThread does.
     */
    public final List<LockTaskBean> lockTasks = Collections.synchronizedList(new ArrayList<LockTaskBean>());
    /**
     * Keyed by MAC, so it holds at most one thread per lock; each LockTaskThread removes its own
     * entry when it ends.
     */
    public final Map<String, Thread> runningThreads = new ConcurrentHashMap<>();

    public static synchronized LockTaskCache getInstance() {
        if (instance == null) {
            instance = new LockTaskCache();
        }
        return instance;
    }

    public List<LockTaskBean> getLockTasks() {
        return lockTasks;
    }
}
