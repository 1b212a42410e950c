/*
 * Loading and expanding each have start, success, error and cancel values; saving has no cancelled
 * value. Renaming a constant breaks names already stored.
 */
package com.mivorio.dev520144.app488972;

/**
 * Status of the playlist manager's last LOAD, EXPAND or SAVE, stored by name in its shared
 * preferences and sent as the STATUS extra of its broadcasts.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
