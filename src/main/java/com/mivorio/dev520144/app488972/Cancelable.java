/*
 * Lets a screen stop a running background job through one call without knowing its type.
 */
package com.mivorio.dev520144.app488972;

/**
 * A background task the screens can stop, such as the track info tasks. AsyncTask.cancel meets it.
 */
public interface Cancelable {

	boolean cancel(boolean mayInterruptIfRunning);
}
