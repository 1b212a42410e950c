/*
 * Collects tags field by field and turns them into Metadata; a tag that is never set stays null.
 */
package com.mivorio.dev520144.app488972;

/**
 * Builder of Metadata. Each setter takes the tag as the retriever gives it (null when absent) and
 * returns the builder for chaining.
 */
public final class MetadataBuilder {
	String title;
	String artist;
	String album;
	String year;
	String duration;
	String genre;

	public final MetadataBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public final MetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	public final MetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	public final MetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	/**
	 * The duration in milliseconds, as the retriever's decimal string.
	 */
	public final MetadataBuilder setDuration(String duration) {
		this.duration = duration;
		return this;
	}

	public final MetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * Each call makes a new Metadata from the fields as they stand, so one builder can be changed
	 * and built again without touching earlier results.
	 */
	public final Metadata build() {
		return new Metadata(this);
	}

}
