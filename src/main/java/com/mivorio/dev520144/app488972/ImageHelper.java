/*
 * Stateless helper that puts a drawable resource into an ImageView.
 */
package com.mivorio.dev520144.app488972;

import android.content.res.Resources;
import android.widget.ImageView;

public final class ImageHelper {
	private ImageHelper() {
	}

	/** Shows the drawable resource in the view. */
	public static void loadInto(ImageView view, Resources resources, int drawableId) {
		view.setImageDrawable(resources.getDrawable(drawableId));
	}
}
