/*
 * Declares a keyed store of per-track cache state, file and download paths, and typed int, string
 * and boolean values, and lets CacheListener instances be registered.
 */
package com.mivorio.dev520144.app488972;

public interface AudioCache {

	void addListener(CacheListener listener);

	boolean contains(String key);

	CacheState getState(String key);

	void putStateFor(String key, CacheState state);

	boolean isCached(String key);

	String getPath(String key);

	String getDownloadPath(String key);

	void putInt(String key, int value);

	void putString(String key, String value);

	/**
	 * Unlike putStateFor, this form also takes a position alongside the key.
	 */
	void putState(String key, int position, CacheState state);

	void putBoolean(String key, boolean value);

	String getDirectory();

	CacheItem getItem(String key);

	int getInt(String key);

	String getString(String key);

}
