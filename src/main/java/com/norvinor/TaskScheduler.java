/*
 * Runs one-shot and repeating tasks on a single shared background thread, reached through a lazily
 * created singleton, so tasks run one at a time and a slow task delays the others.
 */
package com.norvinor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is built on the first getInstance call, and class initialization makes that
     * creation thread-safe.
     */
    private static class InstanceHolder {
        static final TaskScheduler instance = new TaskScheduler();
    }

    public void schedule(Runnable runnable, long delay) {
        if (executor != null) {
            executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        }
    }

    public void scheduleRepeating(Runnable runnable, long delay) {
        if (executor != null) {
            // The first run starts immediately, and delay is the period in milliseconds between
            // run starts. If a run throws, later runs are cancelled.
            executor.scheduleAtFixedRate(runnable, 0, delay, TimeUnit.MILLISECONDS);
        }
    }
}
