/*
 * Holds one record per track URL (state, downloaded flag, file path, playback position) in a
 * HashMap guarded by this object's lock. Setters create a record on first use through itemFor.
 * Getters return defaults for unknown keys without creating one. Only state changes reach the
 * listener. writeToParcel and the Parcel constructor share one field order, as do writeTo and
 * readFrom; each pair must change together.
 */
package com.mivorio.dev520144.app488972;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem per track URL (state, cached flag, file path, position). Files
 * go to the app's directory on the external storage. Every change of a track's state is told
 * to the listener set with addListener. The listener is not parcelled.
 */
public final class AudioCacheMap implements AudioCache, Parcelable {
	public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	/**
	 * Keyed by track URL. Records are created only through itemFor and are never removed by this
	 * class.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads the entries written by writeToParcel; used by AudioCacheMapCreator.
	 */
	AudioCacheMap(Parcel in) {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String key = in.readString();
			CacheItem item = new CacheItem();
			item.state = CacheState.valueOf(in.readString());
			item.cached = in.readInt() != 0;
			item.path = in.readString();
			item.position = in.readInt();
			items.put(key, item);
		}
	}

	@Override
	public final synchronized void addListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true when the map has an entry for the key.
	 */
	@Override
	public final synchronized boolean contains(String key) {
		return items.containsKey(key);
	}

	@Override
	public final synchronized CacheState getState(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.state : CacheState.NONE;
	}

	@Override
	public final synchronized void putStateFor(String key, CacheState state) {
		CacheItem item = itemFor(key);
		// The listener fires only on an actual change, so setting the same state twice notifies
		// once. It is called while this object's lock is held.
		if (item.state != state) {
			item.state = state;
			if (listener != null) {
				listener.onStateChanged(key, state);
			}
		}
	}

	/**
	 * Returns the cached flag: true while the track's file is downloaded (and so can be deleted).
	 */
	@Override
	public final synchronized boolean isCached(String key) {
		CacheItem item = items.get(key);
		return item != null && item.cached;
	}

	@Override
	public final String getPath(String key) {
		return getString(key);
	}

	/**
	 * Returns the path a download of the key goes to: the cache directory, the MD5 of the key and
	 * the extension of the URL's file name.
	 */
	@Override
	public final String getDownloadPath(String key) {
		// Example: a key whose path ends in /ep1.mp3 has the last segment ep1.mp3, a dot at 3 and
		// the extension .mp3. The result is the directory, a slash, 32 hex digits and .mp3.
		String name = Uri.parse(key).getLastPathSegment();
		int dot = name != null ? name.lastIndexOf('.') : -1;
		// dot > 0 excludes a leading dot, so a segment such as .mp3 alone, or a key with no path
		// segment, gets no extension.
		String extension = dot > 0 ? name.substring(dot) : "";
		return getDirectory() + File.separator + md5(key) + extension;
	}

	/**
	 * Stores the playback position of the key.
	 */
	@Override
	public final synchronized void putInt(String key, int value) {
		itemFor(key).position = value;
	}

	/**
	 * Stores the path of the key's file.
	 */
	@Override
	public final synchronized void putString(String key, String value) {
		// A null path is stored as empty, so writeTo's writeUTF and the getters never meet null.
		itemFor(key).path = value != null ? value : "";
	}

	/**
	 * Stores the playback position and the state of the key together.
	 */
	@Override
	public final synchronized void putState(String key, int position, CacheState state) {
		// The position is stored before the state, so a listener called from putStateFor already
		// sees the new position.
		itemFor(key).position = position;
		putStateFor(key, state);
	}

	/**
	 * Sets the cached flag of the key.
	 */
	@Override
	public final synchronized void putBoolean(String key, boolean value) {
		itemFor(key).cached = value;
	}

	@Override
	public final String getDirectory() {
		// Not synchronized, because it reads only the external storage root and none of the map.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/com.mivorio.dev520144.app488972/cache";
	}

	@Override
	public final synchronized CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// An unknown key gets CacheItem.empty() rather than null, and the map is left unchanged.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public final synchronized int getInt(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.position : 0;
	}

	@Override
	public final synchronized String getString(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.path : "";
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final synchronized void writeToParcel(Parcel out, int flags) {
		// The entry count comes first so the reader knows how many entries follow.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.state.name());
			out.writeInt(item.cached ? 1 : 0);
			out.writeString(item.path);
			out.writeInt(item.position);
		}
	}

	/**
	 * Writes the entries to the cache file (AudioCacheSaver).
	 */
	final synchronized void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			// A key or path whose modified UTF-8 form exceeds 65535 bytes makes writeUTF throw.
			// The saver reports that as ERROR.
			out.writeUTF(entry.getKey());
			out.writeUTF(item.state.name());
			out.writeBoolean(item.cached);
			out.writeUTF(item.path);
			out.writeInt(item.position);
		}
	}

	/**
	 * Reads a map written by writeTo (AudioCacheLoader).
	 */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// Entries are read in writeTo's order: key, state name, cached flag, path, position.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String key = in.readUTF();
			CacheItem item = new CacheItem();
			try {
				item.state = CacheState.valueOf(in.readUTF());
			} catch (IllegalArgumentException e) {
				// An unknown state name becomes IOException so the loader reports ERROR instead of
				// throwing an unchecked exception.
				throw new IOException("unknown cache state");
			}
			item.cached = in.readBoolean();
			item.path = in.readUTF();
			item.position = in.readInt();
			map.items.put(key, item);
		}
		return map;
	}

	/**
	 * Gets or creates a record. Every caller holds the lock, so two threads cannot create two
	 * records for one key.
	 */
	private CacheItem itemFor(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 makes toHexString give three digits, and dropping the first
				// digit keeps two: byte 0x0a becomes 0a. The 16 digest bytes give 32 characters.
				hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 or UTF-8 the name falls back to the hex hashCode, which is shorter and
			// can be equal for different keys.
			return Integer.toHexString(key.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return Integer.toHexString(key.hashCode());
		}
	}
}
