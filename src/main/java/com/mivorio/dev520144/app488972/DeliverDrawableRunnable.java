/*
 * Hands a freshly loaded drawable to a request's callback; LoadQueueRunner posts it to the
 * loader's handler, so delivery runs on that handler's thread.
 */
package com.mivorio.dev520144.app488972;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable {

	final LoadQueueRunner runner;
	final LoadRequest request;
	final Drawable drawable;

	DeliverDrawableRunnable(LoadQueueRunner runner, LoadRequest request, Drawable drawable) {
		this.runner = runner;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		// A request without a callback is dropped.
		if (request.callback != null) {
			request.callback.onDrawableReady(drawable);
		}
	}

}
