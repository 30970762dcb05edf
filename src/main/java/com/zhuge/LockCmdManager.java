/*
 * A lazily made singleton owns a queue and one daemon worker thread that waits on the manager's
 * monitor. The worker takes the head of the queue only while the task map is empty, records it
 * under its task key, then calls handleRequest outside the lock. finish and removeCmd empty the
 * map and wake the worker, and the enqueue methods wake it when new work arrives.
 */
package com.zhuge;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The lock command queue: one request runs at a time through UserInstructPresenter; the next starts
 * once it has its final result or is removed. The running request is kept in the task map under its
 * task key (the lock MAC).
 */
public class LockCmdManager {
    public static LockCmdManager instance;

    public final LinkedList<InstructRequest> queue = new LinkedList<>();
    public final Map<String, InstructRequest> taskMap = new ConcurrentHashMap<>();
    public Thread worker;

    public static synchronized LockCmdManager getInstance() {
        if (instance == null) {
            instance = new LockCmdManager();
        }
        return instance;
    }

    public Map<String, InstructRequest> getTaskMap() {
        return taskMap;
    }

    public synchronized void enqueueCmd(InstructRequest request) {
        queue.addLast(request);
        start();
    }

    public synchronized void enqueueCmdFront(InstructRequest request) {
        queue.addFirst(request);
        start();
    }

    /**
     * Drops the queued requests with this task key and ends the running one if it has it.
     */
    public synchronized void removeCmd(String taskKey) {
        // Walks backwards so that removing an entry does not shift the ones still to be checked.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (taskKey.equals(queue.get(i).getParams().getTaskKey())) {
                queue.remove(i);
            }
        }
        // Clearing the running entry lets the next request start, even though the removed one may
        // still report later.
        taskMap.remove(taskKey);
        notifyAll();
    }

    public synchronized void finish(InstructRequest request) {
        // The two-argument remove deletes the entry only while it still maps to this request, so a
        // late result from a removed request cannot end a newer one with the same key.
        taskMap.remove(request.getParams().getTaskKey(), request);
        notifyAll();
    }

    public final void start() {
        // notifyAll needs this object's monitor, so start must be called while holding it, as the
        // enqueue methods do.
        if (worker != null && worker.isAlive()) {
            notifyAll();
            return;
        }
        worker = new Thread("LockCmdManager") {
            @Override
            public void run() {
                try {
                    while (true) {
                        InstructRequest next;
                        synchronized (LockCmdManager.this) {
                            // Waits while nothing is queued or a request is still running.
                            while (queue.isEmpty() || !taskMap.isEmpty()) {
                                LockCmdManager.this.wait();
                            }
                            next = queue.removeFirst();
                            taskMap.put(next.getParams().getTaskKey(), next);
                        }
                        UserInstructPresenter.getInstance().handleRequest(next);
                    }
                } catch (InterruptedException e) {
                    // After an interrupt the thread ends, and the next start creates a new worker.
                    worker = null;
                }
            }
        };
        // Marked as a daemon so a pending wait never keeps the process alive.
        worker.setDaemon(true);
        worker.start();
    }
}
