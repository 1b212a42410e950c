/*
 * Runs as a raw AsyncTask. The paths passed to execute are deleted on a background thread, and the
 * Boolean result comes back on the main thread to the optional listener.
 */
package com.mivorio.dev520144.app488972;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files whose paths it is given, off the main thread, and tells its listener whether
 * every one of them is gone.
 */
final class DeleteTask extends AsyncTask {
	final DeleteListener listener;

	DeleteTask(DeleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] paths) {
		boolean deleted = true;
		for (Object path : paths) {
			// Each argument must be a String, or the cast throws.
			File file = new File((String) path);
			// A failed delete counts only if the file still exists, so a path that never existed
			// counts as deleted. Two paths where one was missing still give true.
			if (!file.delete() && file.exists()) {
				deleted = false;
			}
		}
		return Boolean.valueOf(deleted);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// A null listener lets the task run with no callback.
		if (listener != null) {
			listener.onDeleted(((Boolean) result).booleanValue());
		}
	}
}
