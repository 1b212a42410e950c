/*
 * Receives focus gains and losses; isTransient is true for losses that allow ducking.
 */
package com.mivorio.dev520144.app488972;

public interface FocusListener {
	public void onFocusGained();

	public void onFocusLost(boolean isTransient);
}
