/*
 * Runs an ImageTask body on a worker thread: marks the task running, lowers the thread to
 * background priority, then passes doInBackground's result through postResult and returns it.
 */
package com.tordemex.konotor.asynctask.image;

import android.os.Process;

class ImageTaskWorker extends WorkerCallable {

	final ImageTask task;

	ImageTaskWorker(final ImageTask task) {
		this.task = task;
	}

	@Override
	public Object call() {
		task.running.set(true);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		return task.postResult(task.doInBackground(params));
	}

}
