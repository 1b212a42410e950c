/*
 * Runs a one-shot HTTP read of a stream's headers and, when the server interleaves metadata, of
 * the first metadata block, all on a background thread. Only the text found is returned.
 * onPostExecute then hands that text to the callback on the main thread. Cancelling before then
 * drops the callback, so the result is discarded.
 */
package com.mivorio.dev520144.app488972;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads what a live (shoutcast) stream says about itself and hands it to the callback on the main
 * thread: the title now playing, from the first metadata block the server sends, or else the
 * station name from the icy-name header. Null when the stream tells neither or cannot be read.
 */
final public class UrlInfoTask extends AsyncTask implements Cancelable {
	/**
	 * Set once by the constructor and nulled by onCancelled; onPostExecute reads it on the main
	 * thread.
	 */
	private UrlInfoCallback callback;

	public UrlInfoTask(UrlInfoCallback callback) {
		this.callback = callback;
	}

	private final static String readStreamInfo(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Asks the server to put metadata blocks between the audio blocks.
			connection.setRequestProperty("Icy-MetaData", "1");
			// getHeaderField opens the connection, so the request property above must be set
			// before this line or the server would send no metadata.
			String streamInfo = connection.getHeaderField("icy-name");
			// Zero when the header is missing or not a number. In that case no body is read and
			// the icy-name value, which may itself be null, is returned as is.
			int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
			if (metaInterval > 0) {
				// The first metadata block follows metaInterval bytes of audio. Its first byte is its
				// length in units of 16 bytes; the text is padded with zero bytes.
				DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
				in.readFully(new byte[metaInterval]);
				// Example: a length byte of 3 gives a 48-byte block. A length byte of 0 gives an
				// empty block and no title, so the station name from the header stands.
				byte[] block = new byte[in.readUnsignedByte() * 16];
				in.readFully(block);
				String title = getStreamTitle(new String(block, "UTF-8"));
				if ((title != null) && (title.length() > 0)) {
					streamInfo = title;
				}
			}
			return streamInfo;
		} catch (IOException exc) {
			// Any read failure, including a stream that ends before the block is complete
			// (readFully throws EOFException), yields null for the callback.
			exc.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// Disconnecting also drops the rest of the audio, since only the headers and the
				// first block are wanted here.
				connection.disconnect();
			}
		}
	}

	/**
	 * Example: "StreamTitle='Artist - Song';StreamUrl='';" gives "Artist - Song". Null when the block
	 * has no StreamTitle.
	 */
	private final static String getStreamTitle(String block) {
		int start = block.indexOf("StreamTitle='");
		if (start == -1) {
			return null;
		}
		start += "StreamTitle='".length();
		int end = block.indexOf("';", start);
		if (end == -1) {
			// With no "';" terminator the last quote ends the title. If that quote is the opening
			// one, end is start minus 1 and null results; for example "StreamTitle='abc" gives
			// null.
			end = block.lastIndexOf('\'');
		}
		return (end >= start) ? block.substring(start, end).trim() : null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Runs off the main thread. Only the first param is read, and it must be the stream's URL.
		return readStreamInfo((String) params[0]);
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
		// The isCancelled check covers a cancel that arrives after the result is computed but
		// before this runs on the main thread.
		if ((!this.isCancelled()) && (callback != null)) {
			callback.onUrlInfo((String) result);
		}
	}

}
