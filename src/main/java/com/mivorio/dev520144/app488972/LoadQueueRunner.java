/*
 * Drains the ImageLoader queue in order. A request is served from the drawable cache when
 * possible; otherwise the icon at its position is decoded, cached and posted for delivery on the
 * loader's handler. Each run holds this runner's lock, so two concurrent runs process the queue
 * one after the other.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Responsible for loading drawables from queue.
 */
final class LoadQueueRunner implements Runnable {

	final ImageLoader loader;


	LoadQueueRunner(ImageLoader loader) {
		this.loader = loader;
	}


	@Override
	public final void run() {
		synchronized (this) {
			while (loader.queue.size() > 0) {
				LoadRequest request = (LoadRequest) loader.queue.remove(0);
				if (request != null) {
					// A cache hit is posted as DeliverCachedRunnable, which reads the cache again
					// at delivery time.
					if ((loader.cache.contains(request.position)) && (loader.cache.getDrawable(request.position) != null)) {
						loader.handler.post(new DeliverCachedRunnable(this, request));
						continue;
					}
					
					Context context = null;
					if (loader.contextRef != null) {
						context = (Context) loader.contextRef.get();
					}
					
					TypedArray icons = null;
					if (loader.iconsRef != null) {
						icons = ((TypedArray) loader.iconsRef.get());
					}
					
					// A collected icon array is rebuilt from the context's resources before use.
					if ((icons == null) && (context != null)) {
						loader.reloadIcons(context.getResources());
						if (loader.iconsRef != null) {
							icons = ((TypedArray) loader.iconsRef.get());
						}
					}
					
					// The position must fall within 0..icons.length()-1 and below 16777215. For
					// example, position 5 with 10 icons loads, while position 10 is skipped with
					// no callback.
					if ((context != null) && (icons != null) && (request != null) && (request.position >= 0) && (request.position < 16777215) && (request.position < icons.length())) {

						// A missing resource, or a null drawable, is neither cached nor delivered,
						// so that request gets no callback.
						try {
							Drawable newInstance = icons.getDrawable(request.position);
							if (newInstance != null) {
								loader.cache.putDrawable(request.position, newInstance);
								loader.handler.post(new DeliverDrawableRunnable(this, request, newInstance));
							}
						} catch (Resources.NotFoundException exc) {
						}
					}
				}
			}
		}
	}
}
