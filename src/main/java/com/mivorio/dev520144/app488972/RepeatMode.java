/*
 * The playlist manager receiver resets every loaded or expanded playlist to OFF.
 */
package com.mivorio.dev520144.app488972;

/**
 * What follows the end of a track: nothing after the last one, the same track again, or the
 * first track after the last one.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
