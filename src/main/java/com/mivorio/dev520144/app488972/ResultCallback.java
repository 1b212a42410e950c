/*
 * Handles a lookup result for the service, cancelling any pending result check first. An empty
 * result or one without a URL falls back to the channel's source. A published URL updates the
 * current item and schedules the next check.
 */
package com.mivorio.dev520144.app488972;

final class ResultCallback implements ResultListener {

	final AudioService service;

	ResultCallback(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onResult(Result result) {
		this.service.cancelResultCheck();
		
		if ((result == null) || (result == Result.empty())) {
			// No result: fall back to the channel's default source
			if (this.service.channel != null) {
				this.service.playSource(this.service.channel.getSourceUrl());
			}
		} else {
			String publishedUrl = result.getPublishedUrl();
			if ((publishedUrl == null) || ("".equals(publishedUrl))) {
				if (this.service.channel != null) {
					this.service.playSource(this.service.channel.getSourceUrl());
				}
			} else {
				// The item is rebuilt only when the URL has changed, so a repeated result sends no
				// redundant notification.
				if (this.service.currentItem == null || (!publishedUrl.equals(this.service.currentItem.getUrl()))) {
					AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
					builder.url = publishedUrl;
					this.service.currentItem = builder.build();
					this.service.showNotification(this.service.buildNotification());
					this.service.notifyItemChanged();
				}
				// The interval depends on connectivity; the fallback branches above schedule no
				// further check.
				long interval = NetworkUtils.isOnline() ? AudioService.RESULT_INTERVAL_CONNECTED : AudioService.RESULT_INTERVAL_DISCONNECTED;
				this.service.scheduleResultCheck(this.service.currentItem.getKey(), interval);
			}
		}
	}

}
