/*
 * Holds one podcast's tracks and the current place in them, and decides the next or previous
 * track. The text fields and tracks are copied once from a PlaylistExpander or PlaylistStore;
 * afterwards mainly the index, state, repeat mode and play order change. Besides setCurrentIndex,
 * only advance and previous move the index. Both read repeatMode, while only advance reads
 * playOrder and the static Random shared by all playlists.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

/**
 * The podcast's tracks with the current index, the player state, and the repeat mode and play
 * order that decide which track follows. Built by PlaylistExpander, or read back from a saved file
 * through PlaylistStore.
 */
public final class Playlist {

	/**
	 * Shared by every playlist for shuffle; checkInitialized creates it.
	 */
	private static Random random;

	String folder = "";
	String id = "";
	String title = "";
	String description = "";
	String author = "";
	String imageUrl = "";
	String link = "";
	String activityClassName = "";
	/**
	 * Holds AudioItem objects, cast on each read. The constructors add the source's items into
	 * this new list, so the source list itself is not shared.
	 */
	final ArrayList items = new ArrayList();
	/**
	 * -1 means no current track; both constructors start here, and the store constructor keeps it
	 * for a stored index that is out of range.
	 */
	int currentIndex = -1;
	PlayerState state = PlayerState.Stopped;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlayOrder playOrder = PlayOrder.SEQUENTIAL;

	/**
	 * Takes the expander's fields and tracks; no track is current until one is played.
	 */
	Playlist(PlaylistExpander expander) {
		folder = expander.folder;
		id = expander.id;
		title = expander.title;
		description = expander.description;
		author = expander.author;
		imageUrl = expander.imageUrl;
		link = expander.link;
		activityClassName = expander.trackType;
		items.addAll(expander.items);
		// Repeat mode and play order come from the expander; the store constructor leaves them at
		// OFF and SEQUENTIAL.
		repeatMode = expander.repeatMode;
		playOrder = expander.playOrder;
		checkInitialized();
	}

	/**
	 * The playlist a store has read. The context is not kept.
	 */
	public Playlist(PlaylistStore store, Context context) {
		folder = store.folder;
		id = store.id;
		title = store.title;
		description = store.description;
		author = store.author;
		imageUrl = store.imageUrl;
		link = store.link;
		activityClassName = store.activityClassName;
		items.addAll(store.items);
		// Goes through setCurrentIndex, so a saved index outside the loaded tracks leaves -1
		// rather than an index with no track.
		setCurrentIndex(store.currentIndex);
		checkInitialized();
	}

	/**
	 * True when the playlist is kept in a saved file: it is expanded from the app's track arrays
	 * (through the playlist manager) and saved after expanding, so a start first asks for the
	 * saved file and expands when there is none.
	 */
	public static boolean hasSaved(Context context) {
		// Depends only on the resource array: any entry in Podcast13440_track_files gives true.
		return context.getResources().getStringArray(R.array.Podcast13440_track_files).length > 0;
	}

	/**
	 * Makes sure the shared random source for shuffle exists.
	 */
	public static synchronized void checkInitialized() {
		if (random == null) {
			random = new Random();
		}
	}

	public final String getFolder() {
		return folder;
	}

	public final String getId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}

	public final String getAuthor() {
		return author;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final String getLink() {
		return link;
	}

	/**
	 * Full class name of the screen that shows a track of this playlist.
	 */
	public final String getActivityClassName() {
		return activityClassName;
	}

	/**
	 * The screen's class name without its package.
	 */
	public final String getActivityName() {
		// Example: "a.b.TrackScreen" gives "TrackScreen". For a name with no dot, lastIndexOf is
		// -1, so the whole string comes back.
		return activityClassName.substring(activityClassName.lastIndexOf('.') + 1);
	}

	public final int size() {
		return items.size();
	}

	public final boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	/**
	 * Null when the index is out of range.
	 */
	public final AudioItem getItem(int index) {
		return isValidIndex(index) ? (AudioItem) items.get(index) : null;
	}

	/**
	 * The key the cache keeps the track under: its URI. Null when the index is out of range.
	 */
	public final String getTrackKey(int index) {
		AudioItem item = getItem(index);
		return (item != null) ? item.getUrl() : null;
	}

	public final boolean canPlay(int index) {
		AudioItem item = getItem(index);
		// A track with an empty URL stays in the list but cannot be played.
		return (item != null) && (item.getUrl().length() > 0);
	}

	/**
	 * Index of the first track with this URI, or -1.
	 */
	public final int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// With duplicate URLs, the lowest index wins.
			if (((AudioItem) items.get(i)).getUrl().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of this very item object, or -1.
	 */
	public final int indexOfItem(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	public final boolean isCurrentIndex(int index) {
		return currentIndex == index;
	}

	/**
	 * Takes a valid index or -1 (no current track); other values are ignored.
	 */
	public final void setCurrentIndex(int index) {
		if ((index == -1) || isValidIndex(index)) {
			currentIndex = index;
		}
	}

	public final AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public final PlayerState getState() {
		return state;
	}

	public final void setState(PlayerState state) {
		this.state = state;
	}

	public final void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public final PlayOrder getPlayOrder() {
		return playOrder;
	}

	public final void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	/**
	 * Moves to the track that follows and returns its index, or returns -1 and leaves the index as
	 * it is when none follows. At a track's end (AUTOMATIC) ONE_TRACK stays on the same track; a
	 * manual advance always moves. SHUFFLE picks another track at random; SEQUENTIAL takes the
	 * next index. After the last track only ALL_TRACKS goes on, with the first.
	 */
	public final int advance(PlaylistAdvance advance) {
		int count = items.size();
		if (count == 0) {
			return -1;
		}

		int next;
		// ONE_TRACK repeats only at a natural end and only with a valid current track; otherwise
		// the order below applies.
		if ((advance == PlaylistAdvance.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK) && isValidIndex(currentIndex)) {
			next = currentIndex;
		} else if ((playOrder == PlayOrder.SHUFFLE) && (count > 1)) {
			checkInitialized();
			// Example: 5 tracks, current 2. nextInt(4) gives 0 to 3, and 2 or 3 shift up to 3 or
			// 4, so 0, 1, 3 and 4 are equally likely and the current track never repeats. This
			// branch never returns -1.
			next = random.nextInt(count - 1);
			if (next >= currentIndex && currentIndex >= 0) {
				next++;
			}
		} else {
			// A single track under SHUFFLE also lands here. Example: 3 tracks, current 2: next is
			// 3, which becomes 0 under ALL_TRACKS and otherwise gives -1 with the index kept.
			next = currentIndex + 1;
			if (next >= count) {
				if (repeatMode != RepeatMode.ALL_TRACKS) {
					return -1;
				}
				next = 0;
			}
		}

		currentIndex = next;
		return next;
	}

	/**
	 * Moves to the track before the current one and returns its index; before the first track
	 * ALL_TRACKS wraps to the last one, other modes stay on the first. -1 when the playlist is
	 * empty.
	 */
	public final int previous() {
		int count = items.size();
		if (count == 0) {
			return -1;
		}

		// Example with 3 tracks: current 1 gives 0, while current 0 or -1 gives 2 under ALL_TRACKS
		// and otherwise 0. Shuffle also steps back by index.
		int prev = currentIndex - 1;
		if (prev < 0) {
			prev = (repeatMode == RepeatMode.ALL_TRACKS) ? count - 1 : 0;
		}

		currentIndex = prev;
		return prev;
	}

	/**
	 * The same playlist object.
	 */
	public final boolean isEqualTo(Playlist other) {
		return this == other;
	}

	/**
	 * The same podcast playlist (the same id), whichever load or expansion produced it.
	 */
	public final boolean matches(Playlist other) {
		// A null other never matches; titles and tracks are not compared.
		return (other != null) && id.equals(other.id);
	}

	/**
	 * The same playlist with the same tracks in the same order.
	 */
	public final boolean hasSameContent(Playlist other) {
		// Returns early on a different id or track count; after that, each pair at the same index
		// must pass AudioItem.isSame.
		if (!matches(other) || (other.items.size() != items.size())) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame((AudioItem) items.get(i), (AudioItem) other.items.get(i))) {
				return false;
			}
		}
		return true;
	}
}
