package com.tordemex.konotor.asynctask.image;

import java.util.concurrent.Callable;

/** Work run on a background thread with the parameters it was given. */
abstract class WorkerCallable implements Callable<Object> {

    Object[] params;
}
