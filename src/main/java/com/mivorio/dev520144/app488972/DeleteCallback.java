package com.mivorio.dev520144.app488972;

final class DeleteCallback implements DeleteListener {

	final AudioCacheService service;
	final String path;
	final String name;

	DeleteCallback(AudioCacheService service, String path, String name) {
		this.service = service;
		this.path = path;
		this.name = name;
	}

	/**
	 * @see com.mivorio.dev520144.app488972.DeleteListener#onDeleted(boolean)
	 */
	@Override
	public final void onDeleted(boolean deleted) {
		// On success, the deleting flag is cleared and the track returns to READY before the
		// broadcast. On failure, only an error naming the file is broadcast.
		if (deleted) {
			service.cache.putBoolean(path, false);
			service.cache.putStateFor(path, CacheState.READY);
			service.broadcastDeleted(path, name);
		} else {
			service.broadcastErrorMessage(path, service.getString(R.string.unable_to_delete_file, name));
		}
	}
}
