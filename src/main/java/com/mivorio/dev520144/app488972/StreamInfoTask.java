/*
 * execute takes one String URI. doInBackground reads the tags off the main thread, and
 * onPostExecute hands them to the callback on the main thread unless the task was cancelled.
 */
package com.mivorio.dev520144.app488972;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset, from its URI (an http or https URL, or a local
 * path or URI), and hands them to the callback on the main thread.
 */
final public class StreamInfoTask extends AsyncTask implements Cancelable {
	/**
	 * Not final, so that onCancelled can drop it.
	 */
	private MetadataListener callback;

	public StreamInfoTask(MetadataListener callback) {
		this.callback = callback;
	}

	/**
	 * A null URI or a failure while reading yields Metadata.empty(),
	 * and the retriever is always released.
	 */
	private final static Metadata extractMetadata(String uri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Metadata metadata = Metadata.empty();
		if (uri != null) {
			try {
				if (uri.startsWith("http://") || uri.startsWith("https://")) {
					// Network sources are only read through the variant that takes headers.
					retriever.setDataSource(uri, new HashMap());
				} else {
					retriever.setDataSource(uri);
				}
				metadata = MetadataTask.readTags(retriever);
			} catch (RuntimeException exc) {
				exc.printStackTrace();
			} finally {
				// release is declared to throw IOException; that is logged, so the metadata
				// already read is still returned.
				try {
					retriever.release();
				} catch (IOException exc) {
					exc.printStackTrace();
				}
			}
		}
		return metadata;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Runs off the main thread. Only the first param is read, and it must be a String. The
		// caller's execute(String) hands it over in an Object array, so it is cast alone.
		return extractMetadata((String) params[0]);
	}

	/**
	 * Cancelling drops the callback, and onPostExecute also checks isCancelled, so a cancelled
	 * task never reports.
	 */
	@Override
	protected final void onCancelled() {
		callback = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast holds because doInBackground only returns the result of extractMetadata.
		final Metadata retval = (Metadata) result;
		if ((!this.isCancelled()) && (callback != null)) {
			callback.onMetadata(retval);
		}
	}

}
