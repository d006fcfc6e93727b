package com.tordemex.konotor.asynctask.image;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background image job: execute runs doInBackground on a pool thread through an ImageTaskWorker,
 * then onPostExecute gets the result on the main thread.
 */
public abstract class ImageTask {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    final AtomicBoolean running = new AtomicBoolean();

    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object result) {
    }

    Object postResult(final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
        return result;
    }

    public final Future<Object> execute(Object... params) {
        ImageTaskWorker worker = new ImageTaskWorker(this);
        worker.params = params;
        FutureTask<Object> future = new FutureTask<Object>(worker);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(future);
        return future;
    }
}
