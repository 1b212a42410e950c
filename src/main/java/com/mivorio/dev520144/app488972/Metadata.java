/*
 * Immutable set of a track's text tags, filled once from a MetadataBuilder. The constructor copies
 * the builder's fields, so later builder changes never reach a built object.
 */
package com.mivorio.dev520144.app488972;

/**
 * Tags read from a track by MediaMetadataRetriever, built by MetadataBuilder. A tag the track does
 * not have is null.
 */
public final class Metadata {

	/**
	 * The one instance that stands for "nothing read"; callers compare against it by reference.
	 */
	private static final Metadata EMPTY = new Metadata(new MetadataBuilder());

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	Metadata(MetadataBuilder builder) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
		duration = builder.duration;
		genre = builder.genre;
	}

	/**
	 * Returns that same object on every call; its tags are all null because its builder set none.
	 */
	public static Metadata empty() {
		return EMPTY;
	}

	public final String getTitle() {
		return title;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getYear() {
		return year;
	}

}
