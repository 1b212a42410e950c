/*
 * Carries UrlInfoTask's result back into the Podcast13440 screen. It holds the screen and the
 * stream's item, and when the result arrives it writes the screen's track info fields in place
 * before the dialog that reads them opens.
 */
package com.mivorio.dev520144.app488972;

/**
 * Fills the track info fields of a live stream from what UrlInfoTask read, closes dialog 3 and
 * shows dialog 2.
 */
final class UrlInfoCallback
{

	final Podcast13440 podcast;
	final AudioItem item;

	UrlInfoCallback(Podcast13440 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	/**
	 * A live stream has no artist, album or year: those stay empty. Null stream info (nothing read)
	 * leaves the shoutcast field empty too, and is tracked under a separate label.
	 */
	public final void onUrlInfo(String streamInfo)
	{
		podcast.removeDialog(3);
		// Loading is ended and the earlier dialog removed before any field changes, so nothing
		// shows while the fields are half written.
		podcast.endTrackInfoLoading();
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = (streamInfo != null) ? streamInfo : "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.prepareTrackInfoDialog();
		podcast.showingTrackInfo = true;
		podcast.releaseTrackInfoTask();
		// showDialog(2) runs only after every field is filled and prepared, so the dialog opens
		// with this item's values rather than ones left from an earlier item.
		podcast.showDialog(2);
		ActivityTracker.trackEvent("Podcast", "Show Track Info", (streamInfo != null) ? "Shoutcast" : "Error (Shoutcast)");
	}

}
