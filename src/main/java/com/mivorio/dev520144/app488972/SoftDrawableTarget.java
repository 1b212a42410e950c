/*
 * Drawable callback that sets the image on an ImageView only if the view still exists and its tag
 * still holds this target's position.
 */
package com.mivorio.dev520144.app488972;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class SoftDrawableTarget implements DrawableCallback {

	private final SoftReference viewRef;
	private final int position;

	public SoftDrawableTarget(ImageView view, int position) {
		this.viewRef = new SoftReference(view);
		this.position = position;
	}

	@Override
	public final void onDrawableReady(Drawable drawable) {
		ImageView image = (ImageView) viewRef.get();
		if (image != null) {
			Object tag = image.getTag();
			if ((tag != null) && (tag instanceof Integer)) {
				int position = (Integer) tag;
				if (position == this.position) {
					// Clearing the tag makes later deliveries for the same position be ignored,
					// while a view reused for another position keeps its new tag and is left
					// alone.
					image.setTag(null);
					image.setImageDrawable(drawable);
				}
			}
		}
	}

}
