/*
 * Lists the cache and playback states a track can show. Each constant carries the string resource
 * of its label, so labels follow the device locale.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;

/**
 * Cache and playback state of one track, as the list rows and the episode status line show it.
 */
public enum CacheState {
	/**
	 * The constant names are also sent in STATUS broadcast extras, which the episode cache
	 * receiver turns back into constants with valueOf, so renaming a constant breaks those
	 * broadcasts.
	 */
	NONE(R.string.cache_state_none),
	READY(R.string.cache_state_ready),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	CANCELLED(R.string.cache_state_cancelled),
	ERROR(R.string.cache_state_error),
	PLAYING(R.string.cache_state_playing),
	PAUSED(R.string.cache_state_paused),
	STOPPED(R.string.cache_state_stopped),
	STREAMING(R.string.cache_state_streaming);

	/**
	 * A resource id that is turned into text only when getLabel gets a Context.
	 */
	private final int labelResId;

	private CacheState(int labelResId) {
		this.labelResId = labelResId;
	}

	/**
	 * The label from the string resource cache_state_ + the lower-case constant name.
	 */
	public final String getLabel(Context context) {
		return context.getString(labelResId);
	}
}
