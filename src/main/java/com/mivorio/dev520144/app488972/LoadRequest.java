package com.mivorio.dev520144.app488972;

/**
 * Container class of Load Request.
 */
final class LoadRequest {
	/**
	 * Index into the icons array. When callback is null, nothing is delivered.
	 */
	public int position;
	public DrawableCallback callback;
	final ImageLoader loader;

	LoadRequest(ImageLoader loader) {
		this.loader = loader;
	}

}
