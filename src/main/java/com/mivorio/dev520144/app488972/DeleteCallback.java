package com.mivorio.dev520144.app488972;

final class DeleteCallback implements DeleteListener {

	final AudioCacheService service;
	final String uri;
	final String path;

	DeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	/**
	 * @see com.mivorio.dev520144.app488972.DeleteListener#onDeleted(boolean)
	 */
	@Override
	public final void onDeleted(boolean deleted) {
		// On success, the cached flag is cleared and the track returns to READY before the
		// broadcast. On failure, only an error naming the file is broadcast.
		if (deleted) {
			service.cache.putBoolean(uri, false);
			service.cache.putStateFor(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastErrorMessage(uri, service.getString(R.string.unable_to_delete_file, path));
		}
	}
}
