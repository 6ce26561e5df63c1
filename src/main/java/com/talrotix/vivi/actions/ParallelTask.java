package com.talrotix.vivi.actions;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the thread pool, so tasks don't wait for each other.
 */
public abstract class ParallelTask<R> extends AsyncTask<Void, Void, R> {

    public void execute() {
        // The default execute runs AsyncTasks one at a time. The thread pool lets requests
        // overlap.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
