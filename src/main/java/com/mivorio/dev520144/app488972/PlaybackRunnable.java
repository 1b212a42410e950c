/*
 * Runnable that asks the service to update playback each time it runs.
 */
package com.mivorio.dev520144.app488972;

final class PlaybackRunnable implements Runnable {

	final AudioService service;

	PlaybackRunnable(AudioService service) {
		this.service = service;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		service.updatePlayback();
	}
}
