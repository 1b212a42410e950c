/*
 * Runnable that passes the stored url to the service's playSource when it is run.
 */
package com.mivorio.dev520144.app488972;

final class PauseRunnable implements Runnable {

	final AudioService service;
	final String url;

	PauseRunnable(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		service.playSource(url);
	}
}
