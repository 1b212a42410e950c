/*
 * Runnable that defers service.play for the stored url until it is run.
 */
package com.mivorio.dev520144.app488972;

final class PlayRunnable implements Runnable {

	final AudioService service;
	final String url;

	PlayRunnable(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		service.play(url);
	}
}
