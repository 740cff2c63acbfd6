/*
 * execute marks the task running and calls onPreExecute on the caller's thread, queues
 * doInBackground on EXECUTOR, and posts its return value to the main looper for onPostExecute; one
 * worker thread and an unbounded queue mean each task waits behind all tasks started earlier.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Work off the UI thread: onPreExecute and onPostExecute run on the UI thread, doInBackground on
 * the one background thread that all tasks share, one after another in the order started.
 */
public abstract class BackgroundTask {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Core and maximum size are both 1, and the unbounded queue never rejects a task; tests read
     * this queue and submit to it directly.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public volatile TaskStatus status = TaskStatus.PENDING;

    public final void execute(Void... params) {
        status = TaskStatus.RUNNING;
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onPostExecute(result);
                        } finally {
                            // In finally, so status still reaches FINISHED when onPostExecute
                            // throws.
                            status = TaskStatus.FINISHED;
                        }
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
