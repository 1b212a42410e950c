/*
 * Callback for track metadata once a read has finished.
 */
package com.mivorio.dev520144.app488972;

/**
 * Receives the metadata a track info task has read, on the main thread.
 */
public interface MetadataListener {

	void onMetadata(Metadata metadata);
}
