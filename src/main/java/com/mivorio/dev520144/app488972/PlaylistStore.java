/*
 * Serializes a playlist's fields and items into a fixed binary layout: a format tag, the saved
 * time, the playlist strings, the current index, a track count and then each track. write and
 * readItem, together with load, must list fields in the same order and types, since nothing else
 * marks where one field ends. One store serves either direction: the constructor taking a Playlist
 * fills it for writing, and the empty one is filled by load.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes a playlist with the time it was saved to a data stream, and reads one back from a file of
 * the app. The state field tells the playlist manager how the task went; the manager sets it to
 * CANCELLED to stop a load between tracks.
 */
public final class PlaylistStore {

	/**
	 * First int of every playlist file; anything else is not one.
	 */
	private static final int FORMAT = 0x504C5331;

	/**
	 * Volatile so that a CANCELLED written by another thread is seen by the load loop before its
	 * next track.
	 */
	volatile TaskState state = TaskState.PENDING;

	/**
	 * Milliseconds since the epoch when the playlist was saved.
	 */
	long savedTime;

	String folder = "";
	String id = "";
	String title = "";
	String description = "";
	String author = "";
	String imageUrl = "";
	String link = "";
	String activityClassName = "";
	int currentIndex = -1;
	final ArrayList items = new ArrayList();

	/**
	 * An empty store for load.
	 */
	public PlaylistStore() {
	}

	/**
	 * A store holding the playlist to write, saved now.
	 */
	public PlaylistStore(Playlist playlist) {
		savedTime = System.currentTimeMillis();
		folder = playlist.folder;
		id = playlist.id;
		title = playlist.title;
		description = playlist.description;
		author = playlist.author;
		imageUrl = playlist.imageUrl;
		link = playlist.link;
		activityClassName = playlist.activityClassName;
		currentIndex = playlist.currentIndex;
		// The store gets its own list, though the AudioItem objects are shared with the playlist.
		items.addAll(playlist.items);
	}

	public final boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	/**
	 * Reads the file of the app into this store. A missing file throws FileNotFoundException; a
	 * damaged one throws IOException and leaves the state ERROR. A cancel stops before the next
	 * track and leaves the state CANCELLED.
	 */
	public final void load(Context context, String fileName) throws IOException {
		// Opened before the try, so a missing file leaves the state PENDING and there is no stream
		// to close.
		DataInputStream input = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
		try {
			state = TaskState.RUNNING;
			if (input.readInt() != FORMAT) {
				throw new IOException("Not a playlist file: " + fileName);
			}
			savedTime = input.readLong();
			folder = input.readUTF();
			id = input.readUTF();
			title = input.readUTF();
			description = input.readUTF();
			author = input.readUTF();
			imageUrl = input.readUTF();
			link = input.readUTF();
			activityClassName = input.readUTF();
			currentIndex = input.readInt();
			int count = input.readInt();
			// A negative count can only come from a damaged file; a count of zero loads an empty
			// playlist.
			if (count < 0) {
				throw new IOException("Bad track count in " + fileName);
			}
			for (int i = 0; i < count; i++) {
				if (isCancelled()) {
					// Leaves the tracks read so far in items and the state CANCELLED; the finally
					// block still closes the stream.
					return;
				}
				items.add(readItem(input));
			}
			// Keeps a CANCELLED set after the last track was read from being replaced.
			if (state == TaskState.RUNNING) {
				state = TaskState.DONE;
			}
		} catch (IOException e) {
			// A truncated file ends in EOFException, which is an IOException and lands here too.
			state = TaskState.ERROR;
			throw e;
		} catch (IllegalArgumentException e) {
			// An unknown source type name.
			state = TaskState.ERROR;
			throw new IOException("Bad track in " + fileName, e);
		} finally {
			input.close();
		}
	}

	/**
	 * Writes the saved time and the playlist; the caller flushes and closes the stream.
	 */
	public final void write(DataOutputStream output) throws IOException {
		output.writeInt(FORMAT);
		output.writeLong(savedTime);
		output.writeUTF(folder);
		output.writeUTF(id);
		output.writeUTF(title);
		output.writeUTF(description);
		output.writeUTF(author);
		output.writeUTF(imageUrl);
		output.writeUTF(link);
		output.writeUTF(activityClassName);
		output.writeInt(currentIndex);
		// writeUTF throws NullPointerException on a null string and UTFDataFormatException on one
		// over 65535 encoded bytes. Every string field here must therefore be non-null and within
		// that size.
		output.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			AudioItem item = (AudioItem) items.get(i);
			output.writeUTF(item.key);
			output.writeUTF(item.url);
			output.writeUTF(item.title);
			// Stored by name, so renaming a SourceType constant makes older files fail in readItem
			// with IllegalArgumentException, which load reports as IOException.
			output.writeUTF(item.sourceType.name());
			output.writeUTF(item.artworkUrl);
			output.writeUTF(item.album);
			output.writeUTF(item.artist);
			output.writeInt(item.duration);
			output.writeUTF(item.description);
			output.writeUTF(item.date);
		}
	}

	private static AudioItem readItem(DataInputStream input) throws IOException {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.key = input.readUTF();
		builder.url = input.readUTF();
		builder.title = input.readUTF();
		builder.sourceType = SourceType.valueOf(input.readUTF());
		builder.artworkUrl = input.readUTF();
		builder.album = input.readUTF();
		builder.artist = input.readUTF();
		builder.duration = input.readInt();
		String description = input.readUTF();
		String date = input.readUTF();
		return new AudioItem(builder, description, date);
	}
}
