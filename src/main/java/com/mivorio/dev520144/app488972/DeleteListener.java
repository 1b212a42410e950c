/*
 * Callback from DeleteTask carrying one result: true when none of the given files remain.
 */
package com.mivorio.dev520144.app488972;

/**
 * Told by DeleteTask, on the main thread, whether its files were deleted.
 */
public interface DeleteListener {
	void onDeleted(boolean deleted);
}
