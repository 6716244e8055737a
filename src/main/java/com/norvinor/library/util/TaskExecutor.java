/*
 * Process-wide singleton that runs submitted Runnables one at a time, in submission order, on a
 * single background thread created together with the instance.
 */
package com.norvinor.library.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private TaskExecutor() {

    }

    public static TaskExecutor getInstance() {
        return TaskExecutorHolder.INSTANCE;
    }

    private static class TaskExecutorHolder {
        final static TaskExecutor INSTANCE = new TaskExecutor();
    }

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(Runnable command) {
        if (executor != null) {
            executor.execute(command);
        }
    }
}
