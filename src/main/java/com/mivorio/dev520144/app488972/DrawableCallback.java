package com.mivorio.dev520144.app488972;

import android.graphics.drawable.Drawable;

/**
 * Listener interface handling delivery of Drawable resources.
 */
public interface DrawableCallback {

	/**
	 * Drawable resource has been loaded and is ready
	 * 
	 * @param drawable
	 *            Drawable object
	 */
	public void onDrawableReady(Drawable drawable);
	
}
