/*
 * Holds the shared state for loading icon drawables: a request queue, a drawable cache, a handler
 * created on the constructing thread, and weak references to the context and the typed array of
 * icons. LoadQueueRunner drains the queue on loaderThread and posts its results through the
 * handler.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Application specific image loader. Instances of this class will load
 * drawable resources asynchronously.
 */
public final class ImageLoader {

	final Handler handler;
	final LoadQueueRunner loadRunnable;
	final ArrayList queue;
	final DrawableCache cache;
	WeakReference contextRef;
	WeakReference iconsRef;
	private int iconsResId;

	Thread loaderThread;


	ImageLoader(DrawableCache drawableCache, Context context) {
		// new Handler() binds to the constructing thread's Looper, so the loader must be built on
		// a thread that has one.
		handler = new Handler();
		loadRunnable = new LoadQueueRunner(this);
		contextRef = null;
		iconsRef = null;
		iconsResId = 0;
		loaderThread = new Thread(loadRunnable);
		this.cache = drawableCache;
		queue = new ArrayList();
		iconsResId = R.array.activity_000_icons;
		contextRef = new WeakReference(context);
		
		Resources resources = context.getResources();
		
		if (resources != null) {
			// The icon array is held only weakly; LoadQueueRunner rebuilds it through reloadIcons
			// once it has been collected.
			iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	/**
	 * After recycling, iconsRef still points at the recycled array until reloadIcons replaces it.
	 */
	public final void recycleIcons() {
		if (iconsRef != null) {
			TypedArray icons = (TypedArray)iconsRef.get();
			if (icons != null) {
				icons.recycle();
			}
		}
	}

	public final void reloadIcons(Resources resources) {
		recycleIcons();
		if (resources != null) {
			iconsRef = new WeakReference(resources.obtainTypedArray(iconsResId));
		}
	}

}
