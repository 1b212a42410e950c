/*
 * Two orders for choosing the next playlist track.
 */
package com.mivorio.dev520144.app488972;

/**
 * Order in which a playlist advances: by index, or to a random other track.
 */
public enum PlayOrder {
	SEQUENTIAL,
	SHUFFLE
}
