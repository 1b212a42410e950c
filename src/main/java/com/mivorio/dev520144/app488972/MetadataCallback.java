/*
 * Applies fetched metadata to the playing item: a non-empty result replaces the current item's
 * title, then refreshes the notification and notifies item listeners.
 */
package com.mivorio.dev520144.app488972;

final class MetadataCallback implements MetadataListener {

	final AudioService service;

	MetadataCallback(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onMetadata(Metadata md) {
		if ((md != null) && (md != Metadata.empty())) {
			AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
			builder.title = md.getTitle();
			this.service.currentItem = builder.build();
			this.service.showNotification(this.service.buildNotification());
			this.service.notifyItemChanged();
		}

		// Runs whether or not any metadata was applied.
		this.service.onMetadataChecked();
	}

}
