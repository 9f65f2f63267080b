/*
 * Turns android.os.AsyncTask into a template. execute first asks canExecute, then sets running. An
 * inner AsyncTask then runs the subclass's doInBackground on a worker thread and hands the result
 * to its onPostExecute on the main thread.
 */
package com.android.common.task;

import android.os.AsyncTask;

/**
 * An AsyncTask that asks canExecute() before it starts. doInBackground gets the params array as
 * it was passed to execute, off the main thread; onPostExecute gets its result on the main thread.
 */
public abstract class BaseAsyncTask {
	private boolean running;

	protected boolean canExecute() {
		return true;
	}

	protected abstract Object doInBackground(Object... params);

	protected void onPostExecute(Object result) {
	}

	/** True from execute until onPostExecute has run. */
	public boolean isRunning() {
		return running;
	}

	public void execute(Object... params) {
		if (!canExecute()) {
			return;
		}
		running = true;
		new AsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object... p) {
				return BaseAsyncTask.this.doInBackground(p);
			}

			@Override
			protected void onPostExecute(Object result) {
				BaseAsyncTask.this.onPostExecute(result);
				// Cleared only after the subclass callback returns, so isRunning is still true
				// inside onPostExecute.
				running = false;
			}
		}.execute(params);
	}
}
