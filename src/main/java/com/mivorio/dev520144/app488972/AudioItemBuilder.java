/*
 * Mutable holder of AudioItem fields that package code sets directly before build passes it to the
 * AudioItem constructor. The no-argument form starts from empty strings, the URI source type and a
 * zero duration; the copy form takes every field of an existing item.
 */
package com.mivorio.dev520144.app488972;

/**
 * Builder class of AudioItem instance.
 */
public final class AudioItemBuilder {
	String key;
	String url;
	String title;
	SourceType sourceType;
	String artworkUrl;
	String album;
	String artist;
	int duration;

	public AudioItemBuilder() {
		key = "";
		url = "";
		title = "";
		sourceType = SourceType.URI;
		artworkUrl = "";
		album = "";
		artist = "";
		duration = 0;
	}

	/**
	 * A null original throws NullPointerException on the first field read.
	 */
	public AudioItemBuilder(AudioItem original) {
		key = original.key;
		url = original.url;
		title = original.title;
		sourceType = original.sourceType;
		artworkUrl = original.artworkUrl;
		album = original.album;
		artist = original.artist;
		duration = original.duration;
	}

	public final AudioItem build() {
		return new AudioItem(this);
	}

}
