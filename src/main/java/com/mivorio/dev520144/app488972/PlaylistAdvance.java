/*
 * Passed by callers to tell a manual skip from the end of a track.
 */
package com.mivorio.dev520144.app488972;

/**
 * Why a playlist advances: the user asked for the next track (MANUAL), or a track ended
 * (AUTOMATIC). Only AUTOMATIC holds on the same track under RepeatMode.ONE_TRACK.
 */
public enum PlaylistAdvance {
	MANUAL,
	AUTOMATIC
}
