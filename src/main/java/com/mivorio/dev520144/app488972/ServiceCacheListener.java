/*
 * Relays cache state changes from the cache service: each change is broadcast, then passed to the
 * service's listener when one is set.
 */
package com.mivorio.dev520144.app488972;

@SuppressWarnings("rawtypes")
final class ServiceCacheListener implements CacheListener {

	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public final void onStateChanged(String key, CacheState state) {
		service.broadcastStatusChange(key, state);
		if (service.listener != null) {
			service.listener.onStateChanged(key, state);
		}
	}

}
