/*
 * Collects a playlist's fields through chained setters, then build hands this expander to the
 * Playlist constructor and records the outcome in state. addTracks turns parallel arrays into
 * AudioItems and guesses each source type from its file's scheme. build refuses to produce a
 * playlist after a cancel, after a missing files array, or with an empty id. state is volatile, so
 * cancel may be called from another thread, and the track loop sees it before the next track.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;

import java.util.ArrayList;

/**
 * Builds a playlist. From a file name and a context it builds the podcast's template (folder, id
 * and title, no tracks while the expand mode is MANUAL); from an id and a title plus the track
 * arrays (files, titles, descriptions, track types) it builds the expanded playlist. cancel stops
 * a build between tracks, and build then returns null.
 */
public final class PlaylistExpander {

	/**
	 * Moves from PENDING to RUNNING on the first addTracks, to DONE or ERROR in build, and to
	 * CANCELLED from cancel at any time.
	 */
	private volatile TaskState state = TaskState.PENDING;

	private Context context;
	private ExpandMode expandMode = ExpandMode.MANUAL;
	/**
	 * Set only by addTracks on a null files array and never cleared, so every later build returns
	 * null.
	 */
	private boolean failed;

	String folder = "";
	String id = "";
	String title = "";
	String description = "";
	String author = "";
	String imageUrl = "";
	String link = "";
	String trackType = "";
	RepeatMode repeatMode = RepeatMode.OFF;
	PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	final ArrayList items = new ArrayList();

	/**
	 * For the template; the context gives its title (the app's label).
	 */
	public PlaylistExpander(Context context) {
		this.context = context;
	}

	/**
	 * For the expansion of the template with this id and title.
	 */
	public PlaylistExpander(String id, String title) {
		this.id = (id != null) ? id : "";
		this.title = (title != null) ? title : "";
	}

	/**
	 * "folder/id": the part before the last slash is the folder, the rest the id.
	 */
	public final PlaylistExpander setFileName(String fileName) {
		// Example: "shows/weekly" gives folder "shows" and id "weekly". "weekly" has no slash
		// (-1), giving folder "" and id "weekly". "shows/" leaves an empty id, which build
		// rejects. fileName must not be null.
		int slash = fileName.lastIndexOf('/');
		folder = (slash >= 0) ? fileName.substring(0, slash) : "";
		id = fileName.substring(slash + 1);
		return this;
	}

	public final PlaylistExpander setContext(Context context) {
		this.context = context;
		return this;
	}

	public final PlaylistExpander setExpandMode(ExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	public final PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	public final PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * Class name of the screen that shows a track.
	 */
	public final PlaylistExpander setTrackType(String trackType) {
		this.trackType = (trackType != null) ? trackType : "";
		return this;
	}

	public final PlaylistExpander setDescription(String description) {
		this.description = (description != null) ? description : "";
		return this;
	}

	public final PlaylistExpander setAuthor(String author) {
		this.author = (author != null) ? author : "";
		return this;
	}

	public final PlaylistExpander setImageUrl(String imageUrl) {
		this.imageUrl = (imageUrl != null) ? imageUrl : "";
		return this;
	}

	public final PlaylistExpander setLink(String link) {
		this.link = (link != null) ? link : "";
		return this;
	}

	/**
	 * One track per file, with the title and description at the same index (empty where the
	 * array is shorter). The track types name the screen of the tracks; the first one given
	 * becomes the playlist's. A missing files array fails the build.
	 */
	public final PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		if (files == null) {
			failed = true;
			return this;
		}
		// Only a pending task becomes running; a later call does not undo DONE, ERROR or
		// CANCELLED.
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
		// The cancel check runs before each track, so a cancel keeps the tracks already added and
		// build then returns null.
		for (int i = 0; (i < files.length) && !isCancelled(); i++) {
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.key = files[i];
			builder.url = files[i];
			builder.title = element(titles, i);
			builder.sourceType = sourceTypeOf(files[i]);
			items.add(new AudioItem(builder, element(descriptions, i), ""));

			// element never returns null, so trackTypes[i] is non-null here. Example: with no
			// trackType set and trackTypes {"", "Player"}, the second track sets "Player" and
			// later entries are ignored. A type given through setTrackType is kept.
			if ((trackType.length() == 0) && (element(trackTypes, i).length() > 0)) {
				trackType = trackTypes[i];
			}
		}
		return this;
	}

	/**
	 * Null when cancelled, when the tracks could not be added, or without an id.
	 */
	public final Playlist build() {
		if (isCancelled() || failed || (id.length() == 0)) {
			// A cancel keeps its CANCELLED state; the other refusals mark the task ERROR.
			if (!isCancelled()) {
				state = TaskState.ERROR;
			}
			return null;
		}
		// An explicit title wins; the app label only fills an empty one.
		if ((context != null) && (title.length() == 0)) {
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		Playlist playlist = new Playlist(this);
		state = TaskState.DONE;
		return playlist;
	}

	public final void cancel() {
		state = TaskState.CANCELLED;
	}

	public final boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public final boolean isPending() {
		return state == TaskState.PENDING;
	}

	public final boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	private static String element(String[] array, int index) {
		// Null arrays, short arrays and null entries all read as "", which keeps the track loop
		// free of index and null checks.
		return ((array != null) && (index < array.length) && (array[index] != null)) ? array[index] : "";
	}

	/**
	 * From the URL's scheme: device files, app resources and streaming protocols; a name without
	 * a scheme is an asset under the playlist's folder; otherwise a remote file.
	 */
	private static SourceType sourceTypeOf(String url) {
		if (url.startsWith("file:") || url.startsWith("/")) {
			return SourceType.FILE;
		} else if (url.startsWith("android.resource:")) {
			return SourceType.EMBEDDED;
		} else if (url.startsWith("rtsp:") || url.startsWith("mms:")) {
			return SourceType.LIVE_STREAM;
		} else if (url.indexOf(':') < 0) {
			return SourceType.ASSET;
		}
		return SourceType.URI;
	}
}
