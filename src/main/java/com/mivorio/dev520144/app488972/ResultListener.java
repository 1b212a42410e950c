/*
 * One callback method; implementers check for null and for an empty result themselves.
 */
package com.mivorio.dev520144.app488972;

/**
 * Told the outcome of a result check; a null or empty result means none was had.
 */
public interface ResultListener {
	public void onResult(Result result);
}
