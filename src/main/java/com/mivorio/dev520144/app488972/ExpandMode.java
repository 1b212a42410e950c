/*
 * Names the single mode for when a playlist template is filled with tracks.
 */
package com.mivorio.dev520144.app488972;

/**
 * When a playlist template gets its tracks. MANUAL: only when an EXPAND is asked for (from the
 * track arrays), so building the template adds no tracks.
 */
public enum ExpandMode {
	MANUAL
}
