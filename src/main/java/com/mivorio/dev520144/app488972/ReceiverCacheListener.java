/*
 * Forwards cache state changes through the receiver's service: each change is broadcast first,
 * then passed to the service's listener if one is set.
 */
package com.mivorio.dev520144.app488972;

final class ReceiverCacheListener implements CacheListener {

	final AudioCacheLoaderReceiver receiver;

	ReceiverCacheListener(AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void onStateChanged(String key, CacheState state) {
		receiver.service.broadcastStatusChange(key, state);
		if (receiver.service.listener != null) {
			receiver.service.listener.onStateChanged(key, state);
		}
	}

}
