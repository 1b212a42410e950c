package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Least Recently Used based (LRU) application specific memory cache of drawables.
 */
public final class LruDrawableCache implements DrawableCache {

    /**
     * Keys are the decimal string of the int key, so 42 is stored as "42". Values are Bitmaps, not
     * Drawables.
     */
    private final LruCache lruCache;
	private WeakReference contextRef;

    /**
     * Constructor of <code>LruDrawableCache</code>.
     *
     * @param context The context.
     */
	public LruDrawableCache(Context context) {
        lruCache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    /**
     * Retrieve a value.
     * @param key The resource ID of the drawable.
     * @return The value currently held in the cache, otherwise <code>null</code>
     */
	@Override
	public final Drawable getDrawable(int key) {
		Bitmap value = (Bitmap) lruCache.get(Integer.toString(key));
		Context context;
		Resources resources = null;
		// Without a live context there are no Resources, so a cached bitmap is reported as a miss.
		if ((this.contextRef != null) && ((context = (Context)this.contextRef.get()) != null)) {
			resources = context.getResources();
		}
		if ((value != null) && (resources != null)) {
			return new BitmapDrawable(resources, value);
		} else {
			return null;
		}
	}

   /**
     * Stores a value in the cache.
     *
     * @param key The resource ID of the drawable.
     * @param drawable The value to store.
     */
	@Override
	public final void putDrawable(int key, Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		} else {
			int width = drawable.getIntrinsicWidth();
			// Non-bitmap drawables are drawn at their intrinsic size. A size of -1 or 0 becomes 1,
			// so a drawable with no intrinsic size yields a 1x1 bitmap.
			if (width <= 0) width = 1;
			int height = drawable.getIntrinsicHeight();
			if (height <= 0) height = 1;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0,  0,  canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if (bitmap != null) {
			lruCache.set(Integer.toString(key), bitmap);
		}
	}

	@Override
	public final boolean contains(int key) {
		// True as soon as a bitmap is cached, even when getDrawable would return null for lack of
		// a context.
		return (lruCache.get(Integer.toString(key)) != null);
	}

}
