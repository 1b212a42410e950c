/*
 * Callback that receives a cache key together with its new CacheState.
 */
package com.mivorio.dev520144.app488972;

@SuppressWarnings("rawtypes")
public interface CacheListener {
	void onStateChanged(String key, CacheState state);
}
