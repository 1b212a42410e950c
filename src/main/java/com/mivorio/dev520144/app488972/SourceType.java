/*
 * Stored by name in playlist files, so renaming a constant stops older files from loading.
 */
package com.mivorio.dev520144.app488972;

/**
 * Where a track's audio comes from: a remote file (URI), a file on the device, an asset of the
 * app, an audio resource embedded in the app, or a live stream.
 */
public enum SourceType {
	URI,
	FILE,
	ASSET,
	EMBEDDED,
	LIVE_STREAM;

	public final boolean isLiveStream() {
		return this == LIVE_STREAM;
	}
}
