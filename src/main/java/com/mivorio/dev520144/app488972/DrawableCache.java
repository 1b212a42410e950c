/*
 * Integer-keyed store of drawables that the icon loading queue checks, reads and fills.
 */
package com.mivorio.dev520144.app488972;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	public boolean contains(int key);
	public Drawable getDrawable(int key); 
	public void putDrawable(int key, Drawable drawable); 
}
