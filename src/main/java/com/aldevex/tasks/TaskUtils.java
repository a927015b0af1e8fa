/*
 * Static checks on AsyncTask fields that report whether a task is still live and can cancel it in
 * the same call; the other three methods run the same check as isRunning.
 */
package com.aldevex.tasks;

import android.os.AsyncTask;

/**
 * Checks on AsyncTasks that screens keep in fields. Each method answers whether the task is still
 * running (not finished and not cancelled), and with {@code cancel} also cancels it.
 */
public final class TaskUtils {

    private TaskUtils() {
    }

    public static boolean isRunning(final AsyncTask<?, ?, ?> task, final boolean cancel) {
        // PENDING counts as running here, so a task that was created but not yet started returns
        // true.
        final boolean running = task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED;
        if (running && cancel) {
            // The value returned is the state before cancelling, so true means a live task was
            // just stopped.
            task.cancel(true);
        }
        return running;
    }

    public static boolean checkRunning(final AsyncTask<?, ?, ?> task, final boolean cancel) {
        return isRunning(task, cancel);
    }

    public static boolean cancelTask(final AsyncTask<?, ?, ?> task, final boolean cancel) {
        return isRunning(task, cancel);
    }

    public static boolean cancel(final AsyncTask<?, ?, ?> task, final boolean cancel) {
        return isRunning(task, cancel);
    }
}
