/*
 * PlaylistStore and PlaylistExpander each keep one in a volatile field.
 */
package com.mivorio.dev520144.app488972;

/**
 * Progress of a playlist load, save or expansion.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	DONE,
	CANCELLED,
	ERROR
}
