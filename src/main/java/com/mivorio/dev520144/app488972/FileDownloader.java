/*
 * Runs each queued download on the IntentService's one worker thread, so downloads never overlap,
 * while cancel requests are noted at once on the main thread. The shared cancelled set links the
 * two threads. onStartCommand adds a URI, the copy loop checks it before each write, and both the
 * finally block and the queued CANCEL intent remove it. Every outcome leaves as a broadcast built
 * by broadcastIntent, which receivers such as EpisodeFileDownloaderReceiver match by FROM_URI.
 */
package com.mivorio.dev520144.app488972;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request after another, broadcasting DOWNLOADING,
 * PROGRESS (at most every half second, and at the end), then DOWNLOADED, CANCELLED or ERROR, each
 * with FROM_URI. The body goes to TO_PATH.part and is renamed when complete. Without OVERWRITE an
 * existing TO_PATH counts as downloaded. The CANCEL action stops the running download of its
 * FROM_URI; it is taken in onStartCommand, because the worker is busy with that download.
 */
public final class FileDownloader extends IntentService {
	static final String ACTION_CANCEL = "com.mivorio.dev520144.app488972.FileDownloader.action.CANCEL";
	static final String EXTRA_FROM_URI = "com.mivorio.dev520144.app488972.extra.FROM_URI";
	static final String EXTRA_TO_PATH = "com.mivorio.dev520144.app488972.extra.TO_PATH";

	/**
	 * Written on the main thread and read on the worker, hence synchronized. The CANCEL intent is
	 * still passed on to the queue, so its own entry is removed when it reaches onHandleIntent.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			final String from = intent.getStringExtra(EXTRA_FROM_URI);
			if (from != null) {
				cancelled.add(from);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		final String from = intent.getStringExtra(EXTRA_FROM_URI);
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// The download it named has ended by now; a later one of the same URI goes ahead.
			cancelled.remove(from);
			return;
		}
		final String to = intent.getStringExtra(EXTRA_TO_PATH);
		if (from == null || from.length() == 0 || to == null || to.length() == 0) {
			return;
		}
		final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", false);
		final File target = new File(to);
		// An existing target counts as done without any request, and no DOWNLOADING or PROGRESS is
		// sent before DOWNLOADED.
		if (!intent.getBooleanExtra("com.mivorio.dev520144.app488972.extra.OVERWRITE", false) && target.exists()) {
			broadcastDownloaded(from, to, autoplay);
			return;
		}

		final Intent downloading = broadcastIntent("DOWNLOADING", from);
		downloading.putExtra(EXTRA_TO_PATH, to);
		sendBroadcast(downloading);

		// The body is written beside the target, so a broken download never leaves a partial file
		// at TO_PATH.
		final File part = new File(to + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(from).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			final String accept = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			final int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Any status but 200 is an error, e.g. "404 Not Found". The return still runs the
				// finally block, which disconnects and clears the cancel entry.
				broadcastError(from, code + " " + connection.getResponseMessage());
				return;
			}
			final ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev520144.app488972.extra.UNACCEPTABLE_MIME_TYPES");
			final String type = connection.getContentType();
			if (type != null && unacceptable != null) {
				// Parameters are cut off and the type is lower-cased: "Text/HTML; charset=UTF-8"
				// gives "text/html". List entries must therefore be lower case to match.
				final String mime = type.split(";")[0].trim().toLowerCase(Locale.US);
				if (unacceptable.contains(mime)) {
					broadcastError(from, getString(R.string.error_unacceptable_mime_type, mime));
					return;
				}
			}
			// getContentLength gives -1 when the length is unknown. That value goes out as
			// TOTAL_BYTES, and the receiver then shows only the bytes so far.
			final long total = connection.getContentLength();
			final File directory = target.getParentFile();
			if (directory != null) {
				// If the directory cannot be made, opening the stream below throws and the
				// download ends as ERROR.
				directory.mkdirs();
			}
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(part);
			long bytes = 0;
			long last = -1;
			try {
				final byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					// Cancel is seen only after a read returns, so up to one more 8 KiB buffer is
					// read. The partial file is removed, and CANCELLED is sent instead of
					// DOWNLOADED.
					if (cancelled.contains(from)) {
						out.close();
						part.delete();
						sendBroadcast(broadcastIntent("CANCELLED", from));
						return;
					}
					out.write(buffer, 0, count);
					bytes += count;
					final long now = SystemClock.elapsedRealtime();
					// Because last starts at -1, the first chunk is reported at once; after that,
					// at most one PROGRESS is sent per 500 ms of elapsedRealtime.
					if (last < 0 || now - last >= 500) {
						broadcastProgress(from, bytes, total);
						last = now;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Reports every byte read, even when the last chunk fell inside the 500 ms gap.
			broadcastProgress(from, bytes, total);
			// An older TO_PATH is removed first, because File.renameTo can fail when the target
			// exists. A failed rename becomes an IOException carrying the path.
			target.delete();
			if (!part.renameTo(target)) {
				throw new IOException(to);
			}
			broadcastDownloaded(from, to, autoplay);
		} catch (IOException e) {
			part.delete();
			// Timeouts, bad URLs and stream failures all land here. The partial file is removed,
			// and the exception's message, or its toString when there is none, becomes
			// ERROR_MESSAGE.
			broadcastError(from, e.getMessage() != null ? e.getMessage() : e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			cancelled.remove(from);
		}
	}

	private Intent broadcastIntent(final String name, final String from) {
		// Every action is the shared prefix plus the event name, e.g. the prefix plus "PROGRESS".
		final Intent intent = new Intent("com.mivorio.dev520144.app488972.FileDownloader.broadcast." + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, from);
		return intent;
	}

	private void broadcastProgress(final String from, final long bytes, final long total) {
		final Intent intent = broadcastIntent("PROGRESS", from);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.PROGRESS_BYTES", bytes);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.TOTAL_BYTES", total);
		sendBroadcast(intent);
	}

	private void broadcastDownloaded(final String from, final String to, final boolean autoplay) {
		final Intent intent = broadcastIntent("DOWNLOADED", from);
		intent.putExtra(EXTRA_TO_PATH, to);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	private void broadcastError(final String from, final String message) {
		final Intent intent = broadcastIntent("ERROR", from);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}
