/*
 * AsyncTask that reads title, artist, album, year, duration and genre tags from an asset file
 * descriptor in the background and hands the result to a MetadataListener on completion. A null
 * descriptor or a failed read yields Metadata.empty(). Cancelling the task clears the listener, so
 * no result is delivered.
 */
package com.mivorio.dev520144.app488972;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

final public class MetadataTask extends AsyncTask implements Cancelable {
	private MetadataListener callback;

	public MetadataTask(MetadataListener callback) {
		this.callback = callback;
	}

	/**
	 * Only the first descriptor is read.
	 */
	private final static Metadata extractMetadata(AssetFileDescriptor... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Metadata metadata = Metadata.empty();
		if (params[0] != null) {
			try {
				AssetFileDescriptor file = params[0];
				// The start offset and length limit reading to the asset's slice of the underlying
				// file.
				retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				metadata = readTags(retriever);
			} catch (IllegalArgumentException exc) {
				exc.printStackTrace();
			} catch (RuntimeException exc) {
				exc.printStackTrace();
			} finally {
				try {
					// The retriever is released on every path through the try, including after a
					// failed read.
					retriever.release();
				} catch (IOException exc) {
					exc.printStackTrace();
				}
			}
		}
		return metadata;
	}

	/**
	 * The tags of the retriever's source; the album artist stands in for a missing artist.
	 */
	static Metadata readTags(MediaMetadataRetriever retriever) {
		// The artist tag takes precedence over the album artist; for example, a file with no
		// artist tag but album artist X gets artist X.
		return (new MetadataBuilder())
				.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
				.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The cast succeeds only when the params array's runtime type is AssetFileDescriptor[], so
		// callers must pass such an array rather than loose arguments.
		return extractMetadata((AssetFileDescriptor[]) params);
	}

	@Override
	protected final void onCancelled() {
		callback = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Metadata retval = (Metadata) result;
		if ((!this.isCancelled()) && (callback != null)) {
			callback.onMetadata(retval);
		}
	}

}
