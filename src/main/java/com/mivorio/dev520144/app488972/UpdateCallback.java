/*
 * Reacts to an updated request by choosing the URL for the service's current item and scheduling
 * the next update check. A usable published URL replaces the item's URL and is reported through
 * onPublishedUrl. A missing, empty or "unspecified" one falls back to the default URL, counts a
 * retry and switches to the retry interval. No further check is scheduled once the retry count
 * reaches the limit for the current connectivity.
 */
package com.mivorio.dev520144.app488972;

final class UpdateCallback implements UpdateListener {

	private static final long MINIMUM_DELAY = 10000L;
	private static final long MAXIMUM_DELAY = 60000L;

	final AudioService service;

	UpdateCallback(AudioService service) {
		this.service = service;
	}

	/**
	 * @see com.mivorio.dev520144.app488972.UpdateListener#onRequestUpdated(java.lang.String, java.lang.String)
	 */
	@Override
	public final void onRequestUpdated(String publishedUrl, String defaultUrl) {
		boolean onNetwork = NetworkUtils.isOnline();
		long interval = onNetwork ? AudioService.UPDATE_INTERVAL_CONNECTED : AudioService.UPDATE_INTERVAL_DISCONNECTED;
		// Normal intervals are raised to at least 10 seconds; for example, a configured 5000 ms
		// becomes 10000.
		if (interval < MINIMUM_DELAY) {
			interval = MINIMUM_DELAY;
		}
		
		if ((publishedUrl == null) || ("".equals(publishedUrl)) || ("unspecified".equalsIgnoreCase(publishedUrl))) {
			// No published URI: fall back to the default source and retry sooner
			if ((defaultUrl != null) && (!"".equals(defaultUrl)) && (!"unspecified".equalsIgnoreCase(defaultUrl)) && (service.currentItem == null || (!defaultUrl.equals(service.currentItem.getUrl())))) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = defaultUrl;
				service.currentItem = builder.build();
				service.showNotification(service.buildNotification());
				service.notifyItemChanged();
			}
			service.updateRetries++;
			// The retry interval replaces the normal one and is capped at 60 seconds, with no
			// lower bound applied.
			interval = onNetwork ? AudioService.RETRY_INTERVAL_CONNECTED : AudioService.RETRY_INTERVAL_DISCONNECTED;
			if (interval > MAXIMUM_DELAY) {
				interval = MAXIMUM_DELAY;
			}
		} else {
			// The item is rebuilt only when the URL changes, so an unchanged URL sends no new
			// notification.
			if ((service.currentItem == null) || (!publishedUrl.equals(service.currentItem.getUrl()))) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = publishedUrl;
				service.currentItem = builder.build();
				service.showNotification(service.buildNotification());
				service.notifyItemChanged();
			}
			service.onPublishedUrl();
		}
		
		// Any pending check is cancelled before at most one new check of the current item, if any,
		// is scheduled. onUpdateFinished runs in either case.
		service.cancelUpdateCheck();
		int maxRetries = onNetwork ? AudioService.MAX_RETRIES_CONNECTED : AudioService.MAX_RETRIES_DISCONNECTED;
		// For example, with a limit of 3, updateRetries values 0 to 2 still schedule a check, and
		// a value of 3 stops scheduling.
		if ((service.currentItem != null) && (service.updateRetries < maxRetries)) {
			service.scheduleUpdateCheck(service.currentItem.getKey(), interval);
		}

		service.onUpdateFinished();
	}

}
