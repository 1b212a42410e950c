package com.mivorio.dev520144.app488972;

/**
 * Per-track cache store keyed by string, with listeners added through addListener.
 */
public interface AudioCache {

	void addListener(CacheListener listener);

	boolean isReady(String key);

	CacheState getState(String key);

	void putStateFor(String key, CacheState state);

	boolean isDeleting(String key);

	String getPath(String key);

	String getUrl(String key);

	void putInt(String key, int value);

	void putString(String key, String value);

	void putState(String key, int state, CacheState busy);

	void putBoolean(String key, boolean value);

	String getDirectory();

	CacheItem getItem(String key);

	int getInt(String key);

	String getString(String key);

}
