/*
 * Holds one track's cache record in package-private fields that same-package code sets directly,
 * with getters for the cached flag and the state.
 */
package com.mivorio.dev520144.app488972;

/**
 * One track's entry in an AudioCacheMap: its cache state, whether its file is downloaded, the
 * path of that file and the stored playback position.
 */
public final class CacheItem {
	/**
	 * It starts at NONE with an empty path, so a fresh or empty() item never gives null from
	 * getState or path.
	 */
	CacheState state = CacheState.NONE;
	boolean cached;
	String path = "";
	int position;

	CacheItem() {
	}

	/**
	 * Returns a new entry with no file, state NONE and position 0, for a track the cache does
	 * not hold.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public final boolean isCached() {
		return cached;
	}

	public final CacheState getState() {
		return state;
	}
}
