/*
 * A single-method callback; each call delivers both URLs together, the current one first and then
 * the default.
 */
package com.mivorio.dev520144.app488972;

/**
 * Told the URL an item is published at now, and the default URL to fall back to.
 */
public interface UpdateListener {
	public void onRequestUpdated(String publishedUrl, String defaultUrl);
}
