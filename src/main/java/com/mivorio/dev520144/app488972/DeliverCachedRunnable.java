/*
 * Delivers a drawable that is already in the loader's cache to a request's callback.
 */
package com.mivorio.dev520144.app488972;

import android.graphics.drawable.Drawable;

final class DeliverCachedRunnable implements Runnable {

	final LoadQueueRunner runner;
	final LoadRequest request;

	DeliverCachedRunnable(LoadQueueRunner runner, LoadRequest request) {
		this.runner = runner;
		this.request = request;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			// The cache is read when the task runs, not when it is queued, so an entry removed in
			// between means nothing is delivered.
			Drawable drawable = runner.loader.cache.getDrawable(request.position);
			if (drawable != null) {
				request.callback.onDrawableReady(drawable);
			}
		}
	}

}
