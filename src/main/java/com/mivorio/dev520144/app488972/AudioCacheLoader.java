/*
 * Deserializes the audio cache file on the IntentService worker thread and reports the outcome by
 * broadcast. onHandleIntent reads the file name and calls AudioCacheMap.readFrom. broadcast then
 * builds the reply, which always carries the file name and carries the parcelled map only on
 * success.
 */
package com.mivorio.dev520144.app488972;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap of FILENAME from the app's files and broadcasts it with LOADED. With no
 * file yet (a first start) the map is empty. A request without a file name is CANCELLED; a file
 * that cannot be read ends in ERROR.
 */
public final class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		final String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
		// A missing or empty name yields CANCELLED with an empty file name and no map.
		if (file == null || file.length() == 0) {
			broadcast("com.mivorio.dev520144.app488972.AudioCacheLoader.broadcast.CANCELLED", "", null);
			return;
		}
		AudioCacheMap map;
		DataInputStream in = null;
		try {
			in = new DataInputStream(openFileInput(file));
			map = AudioCacheMap.readFrom(in);
		} catch (FileNotFoundException e) {
			// A file that does not exist yet is not an error: LOADED goes out with an empty map.
			map = new AudioCacheMap();
		} catch (IOException e) {
			// Any other read failure sends ERROR with no map. This includes an unknown state name,
			// which readFrom turns into IOException.
			broadcast("com.mivorio.dev520144.app488972.AudioCacheLoader.broadcast.ERROR", file, null);
			return;
		} finally {
			// The stream is closed on every path. A failing close is ignored, because by then the
			// map is built or the error is already reported.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// already read
				}
			}
		}
		broadcast("com.mivorio.dev520144.app488972.AudioCacheLoader.broadcast.LOADED", file, map);
	}

	private void broadcast(final String action, final String file, final AudioCacheMap map) {
		final Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.FILENAME", file);
		if (map != null) {
			intent.putExtra("com.mivorio.dev520144.app488972.extra.AUDIO_CACHE", map);
		}
		sendBroadcast(intent);
	}
}
