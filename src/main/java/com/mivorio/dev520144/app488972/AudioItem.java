/*
 * Holds one track's data, copied from an AudioItemBuilder and optionally given a description and
 * date, and passes between components as a Parcelable. The source type decides the derived tests:
 * which items have cache entries, which can be downloaded, and which have an enclosure. Track
 * identity is the url alone, since isSame and isSameAs compare nothing else.
 */
package com.mivorio.dev520144.app488972;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where its audio is (url and source type) and what is shown about it.
 * Text fields are never null. Built by AudioItemBuilder, parcelled through AudioItemCreator.
 */
public final class AudioItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	String key;
	String url;
	String title;
	SourceType sourceType;
	String artworkUrl;
	String album;
	String artist;
	int duration;
	String description;
	String date;

	/**
	 * Reads the builder's fields; the builder carries no description or date, so both are empty.
	 */
	AudioItem(AudioItemBuilder builder) {
		this(builder, "", "");
	}

	/**
	 * The builder's fields plus the description and date a playlist file or the track arrays give.
	 */
	AudioItem(AudioItemBuilder builder, String description, String date) {
		key = builder.key;
		url = builder.url;
		title = builder.title;
		sourceType = builder.sourceType;
		artworkUrl = builder.artworkUrl;
		album = builder.album;
		artist = builder.artist;
		duration = builder.duration;
		// Null becomes empty, so these two getters and the parcel never carry null.
		this.description = (description != null) ? description : "";
		this.date = (date != null) ? date : "";
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	AudioItem(Parcel source) {
		key = source.readString();
		url = source.readString();
		title = source.readString();
		// The source type travels as its enum name. A name unknown to SourceType makes valueOf
		// throw.
		sourceType = SourceType.valueOf(source.readString());
		artworkUrl = source.readString();
		album = source.readString();
		artist = source.readString();
		duration = source.readInt();
		description = source.readString();
		date = source.readString();
	}

	/**
	 * An item with empty fields, which is the same as no real track.
	 */
	public static AudioItem empty() {
		return new AudioItemBuilder().build();
	}

	/**
	 * True when both are null, or both name the same track.
	 */
	public static boolean isSame(AudioItem first, AudioItem second) {
		// The identity test covers two nulls and the same object. Otherwise first must be
		// non-null, and a null second gives false through isSameAs.
		return (first == second) || ((first != null) && first.isSameAs(second));
	}

	public final boolean isSameAs(AudioItem other) {
		// Only the url is compared, so two items with different titles but one url count as the
		// same track.
		return (other != null) && url.equals(other.url);
	}

	public final String getKey() {
		return key;
	}

	public final String getUrl() {
		return url;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}

	public final String getDate() {
		return date;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getArtist() {
		return artist;
	}

	/**
	 * In seconds; zero when unknown.
	 */
	public final int getDuration() {
		return duration;
	}

	public final SourceType getSourceType() {
		return sourceType;
	}

	/**
	 * A file on the device, played from its path.
	 */
	public final boolean isLocal() {
		return sourceType == SourceType.FILE;
	}

	/**
	 * An audio resource inside the app.
	 */
	public final boolean isEmbedded() {
		return sourceType == SourceType.EMBEDDED;
	}

	/**
	 * An asset of the app, found under the playlist's folder.
	 */
	public final boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	public final boolean isLiveStream() {
		// Delegates to the source type, so which types count as live streams is decided there.
		return sourceType.isLiveStream();
	}

	/**
	 * Remote tracks have cache entries (state, position); only remote files can be downloaded.
	 */
	public final boolean isCacheable() {
		// LIVE_STREAM items have cache entries for state and position but are not downloadable,
		// because isDownloadable accepts only URI.
		return (sourceType == SourceType.URI) || (sourceType == SourceType.LIVE_STREAM);
	}

	public final boolean isDownloadable() {
		return (sourceType == SourceType.URI) && (url.length() > 0);
	}

	/**
	 * An enclosure is the media file behind the track: a remote or a local file.
	 */
	public final boolean hasEnclosure() {
		// A FILE item with a path has an enclosure marked downloaded, and a URI item with a url
		// has one not downloaded. EMBEDDED, ASSET and items with an empty url have none.
		return ((sourceType == SourceType.URI) || (sourceType == SourceType.FILE)) && (url.length() > 0);
	}

	/**
	 * Null when the item has no enclosure.
	 */
	public final Enclosure getEnclosure() {
		return hasEnclosure() ? new Enclosure(sourceType == SourceType.FILE) : null;
	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(url);
		dest.writeString(title);
		// Fields are written in exactly the order the Parcel constructor reads them, so adding a
		// field means adding it to both.
		dest.writeString(sourceType.name());
		dest.writeString(artworkUrl);
		dest.writeString(album);
		dest.writeString(artist);
		dest.writeInt(duration);
		dest.writeString(description);
		dest.writeString(date);
	}

	/**
	 * The media file of an item. A local file is already downloaded; a remote one is fetched into
	 * the cache.
	 */
	static final class Enclosure {
		private final boolean downloaded;

		Enclosure(boolean downloaded) {
			this.downloaded = downloaded;
		}

		final boolean isDownloaded() {
			return downloaded;
		}
	}
}
