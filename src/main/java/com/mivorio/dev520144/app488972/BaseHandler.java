/*
 * Sets the contract each ad handler fills for Dispatcher. Dispatcher asks only handlers whose
 * isEnabled is true and orders them by getPriority. It offers screen launches through isHandled
 * and content layouts through isGroupHandled, and the first handler that returns true ends the
 * search.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network of the Dispatcher's mediation. A handler that claims a screen launch takes over
 * the screen's runnable; one that claims a layout puts its view into it through the LayoutCallback.
 * Enabled handlers are asked in order of falling priority.
 */
public abstract class BaseHandler {
	protected abstract boolean isEnabled();

	public abstract boolean isHandled(Activity activity);

	protected abstract boolean isViewHandled(Activity activity, View actionbarTitleLayout);

	/**
	 * Returning true claims the layout. The handler then adds its view through the callback's
	 * onViewReady, which appends it to parent.
	 */
	public abstract boolean isGroupHandled(Activity activity, ViewGroup parent, LayoutCallback group);

	protected abstract int getMode();

	/**
	 * Larger values are asked first, and handlers with equal priority keep their order in
	 * Dispatcher's table.
	 */
	protected abstract int getPriority();
}
