/*
 * Writes a parcelled AudioCacheMap to a private app file on the IntentService worker thread
 * through AudioCacheMap.writeTo. It then broadcasts SAVED, CANCELLED or ERROR, each carrying the
 * file name.
 */
package com.mivorio.dev520144.app488972;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap of AUDIO_CACHE to FILENAME in the app's files and broadcasts SAVED. A
 * request without a file name or a map is CANCELLED; a failed write ends in ERROR.
 */
public final class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
		final AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev520144.app488972.extra.AUDIO_CACHE");
		if (file == null || file.length() == 0 || map == null) {
			// CANCELLED carries an empty name rather than null when none was given.
			broadcast("com.mivorio.dev520144.app488972.AudioCacheSaver.broadcast.CANCELLED", file != null ? file : "");
			return;
		}
		DataOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier file, so the file holds only the latest map.
			out = new DataOutputStream(openFileOutput(file, Context.MODE_PRIVATE));
			map.writeTo(out);
			// Closing inside the try flushes the data, so a failed flush reports ERROR. Setting
			// out to null then keeps finally from closing the stream twice.
			out.close();
			out = null;
		} catch (IOException e) {
			broadcast("com.mivorio.dev520144.app488972.AudioCacheSaver.broadcast.ERROR", file);
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the write failed already
				}
			}
		}
		broadcast("com.mivorio.dev520144.app488972.AudioCacheSaver.broadcast.SAVED", file);
	}

	private void broadcast(final String action, final String file) {
		final Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.FILENAME", file);
		sendBroadcast(intent);
	}
}
