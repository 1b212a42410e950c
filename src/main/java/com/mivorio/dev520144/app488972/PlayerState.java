/*
 * Four player states, shared by the player and its playlist.
 */
package com.mivorio.dev520144.app488972;

/**
 * State of the audio player, also kept by the playlist it plays.
 */
public enum PlayerState {
	Preparing,
	Playing,
	Paused,
	Stopped
}
