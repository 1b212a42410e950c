/*
 * Two ways to start a track that can be cached.
 */
package com.mivorio.dev520144.app488972;

/**
 * How a cacheable track starts: streamed from its URL, or downloaded into the cache first and
 * played from there (download mode).
 */
public enum PlayMode {
	STREAM,
	DOWNLOAD
}
